/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): choosing the user's shop (search by code, phone, zip, city or location), the map directions, the user's profile and notification settings.
 * Its seed data is under "centers" in data.json.
 */
package standin;

import standin.WebServiceStandIn.Failure;
import standin.WebServiceStandIn.Raw;
import standin.WebServiceStandIn.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class CenterEndpoints {

	/** How far from a searched point (miles) the stores found may be. */
	private static final double RADIUS_MILES = 50;

	private CenterEndpoints() {
	}

	@SuppressWarnings("unchecked")
	static void register(WebServiceStandIn s) {
		Map<String, Object> seed = s.map("centers");

		s.route("centers/get_by_code_or_phone", c -> {
			String phone = c.param("phone");
			String number = c.param("store_number");
			for (Map<String, Object> store : s.list("stores")) {
				if (phone != null && !phone.isEmpty() ? phone.replaceAll("\\D", "").equals(store.get("main_phone"))
						: number != null && number.trim().equals(store.get("number"))) {
					return items(store);
				}
			}
			throw new Failure(5, "No AutoCare center matches this location code or phone number.");
		});

		s.route("centers/get_by_type", c -> near(s, point(c.required("latitude"), c.required("longitude")), c.required("type")));

		s.route("centers/get_stores_by_gps", c -> near(s, point(c.required("latitude"), c.required("longitude")), null));

		s.route("centers/get_stores_by_zip", c -> {
			String zip = c.required("value");
			return near(s, centre(s, store -> zip.equals(store.get("zip")), "zip code " + zip), null);
		});

		s.route("centers/get_stores_by_city", c -> {
			String city = c.required("value").replaceFirst(",.*", "").trim();
			String state = c.param("state_abbr");
			return near(s, centre(s, store -> city.equalsIgnoreCase((String) store.get("city_name"))
					&& (state == null || state.equalsIgnoreCase((String) store.get("state_abbr"))), city), null);
		});

		s.route("cities/get", c -> {
			String typed = c.required("city_name").toLowerCase(Locale.US);
			Set<String> seen = new LinkedHashSet<>();
			List<Object> cities = new ArrayList<>();
			for (Map<String, Object> store : s.list("stores")) {
				String city = (String) store.get("city_name");
				if (city.toLowerCase(Locale.US).startsWith(typed) && seen.add(city + store.get("state_abbr"))) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("city", city);
					item.put("state_code", store.get("state_abbr"));
					cities.add(item);
				}
			}
			return cities;
		});

		s.route("user/update_store", c -> {
			User user = c.user();
			Map<String, Object> store = s.store(c.required("number"));
			if (store == null) {
				throw new Failure(5, "This AutoCare center is not known.");
			}
			user.profile.put("user_center", store);
			return null;
		});

		s.route("user/update", c -> {
			User user = c.user();
			String email = c.required("email");
			User other = s.userByEmail(email);
			if (other != null && other != user) {
				throw new Failure(1, "An account with this email already exists.");
			}
			user.profile.put("email", email);
			user.profile.put("first_name", c.required("first_name"));
			user.profile.put("last_name", c.required("last_name"));
			user.profile.put("full_name", c.param("first_name").trim() + " " + c.param("last_name").trim());
			user.profile.put("phone", c.param("phone"));
			if (c.param("password") != null && !c.param("password").isEmpty()) {
				user.password = c.param("password");
			}
			user.state.put("recommended_reminder", "1".equals(c.param("recommended_reminder")) ? 1 : 0);
			return s.userResponse(user, false);
		});

		s.route("districts/get", c -> seed.get("districts"));

		s.route("notifications/get", c -> notifications(c.user(), seed));

		s.route("notifications/update", c -> {
			User user = c.user();
			Map<String, Object> settings = notifications(user, seed);
			for (Map<String, Object> item : (List<Map<String, Object>>) settings.get("item")) {
				Map<String, Object> values = (Map<String, Object>) item.get("values");
				for (String channel : new String[] { "phone", "push", "email" }) {
					String value = c.param(item.get("key") + "_" + channel);
					if (value != null) {
						values.put(channel, "1".equals(value) ? 1 : 0);
					}
				}
			}
			String phone = c.param("phone");
			if (phone != null) {
				settings.put("phone", phone);
				user.profile.put("phone", phone);
			}
			return settings;
		});

		s.route("maps/api/directions/xml", c -> directions(s, c.required("origin"), c.required("destination")));
	}

	/** The contents that carry one store (StoreinfoParser) or a list of centers (AutoCenterParser). */
	private static Map<String, Object> items(Object item) {
		Map<String, Object> items = new LinkedHashMap<>();
		items.put("item", item instanceof List ? item : Collections.singletonList(item));
		Map<String, Object> contents = new LinkedHashMap<>();
		contents.put("items", items);
		return contents;
	}

	/** The user's notification settings: the seeded ones until the user changes them. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> notifications(User user, Map<String, Object> seed) {
		return (Map<String, Object>) user.state.computeIfAbsent("notifications", k -> {
			Map<String, Object> settings = new LinkedHashMap<>();
			settings.put("phone", user.profile.get("phone"));
			List<Object> items = new ArrayList<>();
			for (Map<String, Object> item : (List<Map<String, Object>>) seed.get("notifications")) {
				Map<String, Object> copy = new LinkedHashMap<>(item);
				copy.put("values", new LinkedHashMap<>((Map<String, Object>) item.get("values")));
				items.add(copy);
			}
			settings.put("item", items);
			return settings;
		});
	}

	private static double[] point(String latitude, String longitude) throws Failure {
		try {
			return new double[] { Double.parseDouble(latitude), Double.parseDouble(longitude) };
		} catch (NumberFormatException e) {
			throw new Failure(2, "Invalid location.");
		}
	}

	private static double coordinate(Map<String, Object> store, String key) {
		return ((Number) store.get(key)).doubleValue();
	}

	/** The middle of the stores that match, as the point a zip or city search looks around. */
	private static double[] centre(WebServiceStandIn s, Predicate<Map<String, Object>> match, String what)
			throws Failure {
		double lat = 0, lng = 0;
		int n = 0;
		for (Map<String, Object> store : s.list("stores")) {
			if (match.test(store)) {
				lat += coordinate(store, "latitude");
				lng += coordinate(store, "longitude");
				n++;
			}
		}
		if (n == 0) {
			throw new Failure(5, "No AutoCare centers found for " + what + ".");
		}
		return new double[] { lat / n, lng / n };
	}

	/** The centers within the radius of the point, nearest first, of that type or of any. */
	private static Map<String, Object> near(WebServiceStandIn s, double[] from, String type) throws Failure {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> store : s.list("stores")) {
			double miles = miles(from[0], from[1], coordinate(store, "latitude"), coordinate(store, "longitude"));
			if (miles <= RADIUS_MILES && (type == null || type.equals(store.get("store_type")))) {
				Map<String, Object> center = new LinkedHashMap<>();
				for (String key : new String[] { "number", "display_name", "main_phone", "address_1", "address_2", "city_name",
						"state_name", "zip", "state_abbr", "latitude", "longitude", "store_type" }) {
					center.put(key, store.get(key));
				}
				center.put("filename", store.get("logo_path"));
				center.put("distance", String.format(Locale.US, "%.2f", miles));
				center.put("pin_type", "1".equals(store.get("is_registered")) ? "registered" : "non_registered");
				found.add(center);
			}
		}
		if (found.isEmpty()) {
			throw new Failure(5, "No AutoCare centers found near this location.");
		}
		found.sort(Comparator.comparingDouble(center -> Double.parseDouble((String) center.get("distance"))));
		return items(found);
	}

	/** Great-circle distance in miles (haversine). */
	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * The directions service's XML answer: one route of one leg from the origin to the
	 * destination, the straight segment split into four steps, each with its encoded polyline.
	 */
	private static Raw directions(WebServiceStandIn s, String origin, String destination) throws Failure {
		String[] o = origin.split(","), d = destination.split(",");
		double[] from = point(o[0], o.length > 1 ? o[1] : ""), to = point(d[0], d.length > 1 ? d[1] : "");
		// Unlike the public directions service, which follows roads, this stub splits the straight
		// line between the two points into four equal steps, interpolating latitude and longitude.
		// Each step reports the whole haversine length divided by four and rounded down, so a
		// 1,003 m trip shows four steps of 250 m under a leg of 1,003 m.
		int steps = 4;
		long metres = Math.round(miles(from[0], from[1], to[0], to[1]) * 1609.344);
		// The public service also accepts addresses as origin and destination, and reports a
		// failed route in the status element. Here the status is always OK, and anything other
		// than two numbers in "lat,lng" form ends the call with a Failure of code 2 from point,
		// for example "12.5" with no comma or a name of a place.
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse><status>OK</status><route><leg>");
		for (int i = 0; i < steps; i++) {
			double[] a = along(from, to, (double) i / steps), b = along(from, to, (double) (i + 1) / steps);
			xml.append("<step><travel_mode>DRIVING</travel_mode>").append(location("start_location", a))
					.append(location("end_location", b)).append("<polyline><points>").append(encode(a, b))
					.append("</points></polyline>").append(distance(metres / steps)).append("</step>");
		}
		xml.append(distance(metres)).append(location("start_location", from)).append(location("end_location", to))
				.append("<start_address>").append(address(s, from)).append("</start_address><end_address>")
				.append(address(s, to)).append("</end_address></leg></route></DirectionsResponse>");
		return new Raw("application/xml; charset=UTF-8", xml.toString());
	}

	private static double[] along(double[] from, double[] to, double f) {
		return new double[] { from[0] + (to[0] - from[0]) * f, from[1] + (to[1] - from[1]) * f };
	}

	private static String location(String tag, double[] p) {
		return "<" + tag + "><lat>" + p[0] + "</lat><lng>" + p[1] + "</lng></" + tag + ">";
	}

	private static String distance(long metres) {
		return "<distance><value>" + metres + "</value><text>" + String.format(Locale.US, "%.1f km", metres / 1000.0) + "</text></distance>";
	}

	/** The address of a store at that point (within 100 m), else the coordinates. */
	private static String address(WebServiceStandIn s, double[] p) {
		for (Map<String, Object> store : s.list("stores")) {
			if (miles(p[0], p[1], coordinate(store, "latitude"), coordinate(store, "longitude")) < 0.062) {
				return store.get("address_1") + ", " + store.get("city_name") + ", " + store.get("state_abbr") + " " + store.get("zip");
			}
		}
		return String.format(Locale.US, "%.5f,%.5f", p[0], p[1]);
	}

	/** The points in the encoded polyline format: 1e-5 degree deltas, zig-zag signed, 5-bit chunks offset by 63. */
	private static String encode(double[]... points) {
		StringBuilder out = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : points) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			for (long delta : new long[] { lat - lastLat, lng - lastLng }) {
				long v = delta < 0 ? ~(delta << 1) : delta << 1;
				while (v >= 0x20) {
					out.append((char) ((0x20 | (v & 0x1f)) + 63));
					v >>= 5;
				}
				out.append((char) (v + 63));
			}
			lastLat = lat;
			lastLng = lng;
		}
		return out.toString();
	}
}
