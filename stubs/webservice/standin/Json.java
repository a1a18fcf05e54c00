/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): a small JSON reader
 * and writer, so that the stand-in needs the JDK alone. Objects are LinkedHashMaps, arrays
 * ArrayLists, numbers Long or Double, JSON null is Java null.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	public static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.value();
		json.space();
		if (json.pos != text.length()) {
			throw json.error("trailing text");
		}
		return value;
	}

	private Object value() {
		space();
		char c = peek();
		if (c == '{') {
			pos++;
			Map<String, Object> map = new LinkedHashMap<>();
			space();
			if (peek() == '}') {
				pos++;
				return map;
			}
			do {
				space();
				String key = string();
				space();
				expect(':');
				map.put(key, value());
				space();
			} while (next() == ',');
			pos--;
			expect('}');
			return map;
		}
		if (c == '[') {
			pos++;
			List<Object> list = new ArrayList<>();
			space();
			if (peek() == ']') {
				pos++;
				return list;
			}
			do {
				list.add(value());
				space();
			} while (next() == ',');
			pos--;
			expect(']');
			return list;
		}
		if (c == '"') {
			return string();
		}
		if (text.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		}
		if (text.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		}
		if (text.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		int start = pos;
		// Any run of the characters +-0123456789.eE counts as a number, so forms that standard
		// JSON refuses, such as +1, 01 or 1., are read here, and a run that neither Long nor
		// Double can parse, such as 1.2.3, throws NumberFormatException.
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String number = text.substring(start, pos);
		if (number.isEmpty()) {
			throw error("unexpected character");
		}
		if (number.contains(".") || number.contains("e") || number.contains("E")) {
			return Double.valueOf(number);
		}
		return Long.valueOf(number);
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		char c;
		while ((c = next()) != '"') {
			if (c == '\\') {
				c = next();
				switch (c) {
				case 'n': sb.append('\n'); break;
				case 't': sb.append('\t'); break;
				case 'r': sb.append('\r'); break;
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'u':
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				// An unknown escape such as \q gives the character itself here, where standard
				// JSON refuses it.
				default: sb.append(c);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void space() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private char peek() {
		if (pos >= text.length()) {
			throw error("unexpected end");
		}
		return text.charAt(pos);
	}

	private char next() {
		char c = peek();
		pos++;
		return c;
	}

	private void expect(char c) {
		if (next() != c) {
			throw error("expected " + c);
		}
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException(what + " at " + pos);
	}

	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(value, sb);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(Object value, StringBuilder sb) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(e.getKey(), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object item : (List<Object>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(item, sb);
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			// NaN and infinite doubles are written as NaN or Infinity, which standard JSON does
			// not allow.
			sb.append(value);
		} else {
			quote(value.toString(), sb);
		}
	}

	private static void quote(String s, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
