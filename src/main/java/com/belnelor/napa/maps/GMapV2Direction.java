package com.belnelor.napa.maps;

import com.belnelor.utils.Constants;
import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Fetches a route between two points from the Directions service (XML format) and reads its
 * points, distance and addresses.
 */
public class GMapV2Direction {

	public Document getDocument(LatLng start, LatLng end, String mode)
			throws IOException, ParserConfigurationException, SAXException {
		String url = "https://maps.googleapis.com/maps/api/directions/xml?"
				+ "origin=" + start.latitude + "," + start.longitude
				+ "&destination=" + end.latitude + "," + end.longitude
				+ "&sensor=false&units=metric&mode=" + mode;
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.serviceUrl(url)).openConnection();
		try {
			InputStream in = conn.getInputStream();
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The first route's path: for each step its start, the points of its encoded polyline and its
	 * end. Empty when the answer has no steps.
	 */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			points.add(getLocation(getChild(step, "start_location")));
			Element polyline = getChild(step, "polyline");
			if (polyline != null) {
				points.addAll(decodePoly(getChildText(polyline, "points")));
			}
			points.add(getLocation(getChild(step, "end_location")));
		}
		return points;
	}

	/**
	 * The first leg's distance in metres.
	 */
	public int getDistanceValue(Document doc) {
		Element leg = (Element) doc.getElementsByTagName("leg").item(0);
		return Integer.parseInt(getChildText(getChild(leg, "distance"), "value"));
	}

	public String getStartAddress(Document doc) {
		return doc.getElementsByTagName("start_address").item(0).getTextContent();
	}

	public String getEndAddress(Document doc) {
		return doc.getElementsByTagName("end_address").item(0).getTextContent();
	}

	private LatLng getLocation(Element location) {
		return new LatLng(Double.parseDouble(getChildText(location, "lat")),
				Double.parseDouble(getChildText(location, "lng")));
	}

	/**
	 * The first direct child with that name, or null.
	 */
	private Element getChild(Element parent, String name) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}

	private String getChildText(Element parent, String name) {
		return getChild(parent, name).getTextContent().trim();
	}

	/**
	 * Decodes an encoded polyline (the published polyline algorithm: 1e-5 degree steps, zig-zag
	 * signed deltas in 5-bit chunks offset by 63).
	 */
	private ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
