/*
 * A Robolectric shadow that replaces the device Geocoder, answering only from places a test
 * registers with add into one static list that every instance shares. Name lookups pass their
 * matches to the listener; point lookups return them directly. Both return at most max places, in
 * the order they were added.
 */
package com.belnelor.napa;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder, knowing the places a test gives it: an address line finds its place,
 * and a point finds the place within about 100 m of it.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

	static final List<Address> places = new ArrayList<>();

	/**
	 * Each place gets the same state and country, so only the line, city and coordinates tell
	 * places apart.
	 */
	static void add(String line, String city, double latitude, double longitude) {
		Address place = new Address(Locale.US);
		place.setAddressLine(0, line);
		place.setLocality(city);
		place.setAdminArea("Georgia");
		place.setCountryName("United States");
		place.setLatitude(latitude);
		place.setLongitude(longitude);
		places.add(place);
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
			double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
		List<Address> found = new ArrayList<>();
		for (Address place : places) {
			// The name is trimmed and lowercased and then matched as a substring of "line, city",
			// so "  main st" finds "12 Main St, Macon". The bounding box arguments play no part.
			if (found.size() < max && (place.getAddressLine(0) + ", " + place.getLocality()).toLowerCase().contains(name.trim().toLowerCase())) {
				found.add(place);
			}
		}
		listener.onGeocode(found);
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int max) {
		List<Address> found = new ArrayList<>();
		for (Address place : places) {
			// The sum of the latitude and longitude differences must be under 0.001 degrees. For
			// example, 0.0004 plus 0.0005 gives 0.0009 and is found, while 0.0006 plus 0.0005
			// gives 0.0011 and is not.
			if (found.size() < max && Math.abs(place.getLatitude() - latitude) + Math.abs(place.getLongitude() - longitude) < 0.001) {
				found.add(place);
			}
		}
		return found;
	}
}
