/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): the vehicle catalogue, the user's vehicles, recommended maintenance and service records.
 * Its seed data is under "vehicles" in data.json.
 */
package standin;

import standin.WebServiceStandIn.Call;
import standin.WebServiceStandIn.Failure;
import standin.WebServiceStandIn.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A user's garage is the "user_vehicles" list of the profile (the fields user/get sends); what the
 * profile does not show (catalogue id, reminder frequency) is kept by vehicle id in the user's
 * "vehicle_extra" state, and the service records in the "service_records" list.
 */
final class VehicleEndpoints {

	private static final String CHOOSE = "Please choose your vehicle's year, make and model, or enter its VIN.";

	private VehicleEndpoints() {
	}

	@SuppressWarnings("unchecked")
	static void register(WebServiceStandIn s) {
		Map<String, Object> data = s.map("vehicles");
		List<Map<String, Object>> catalogue = (List<Map<String, Object>>) data.get("catalogue");
		int[] next = { 501 };

		for (Map.Entry<String, Object> garage : ((Map<String, Object>) data.get("garages")).entrySet()) {
			User user = s.userByEmail(garage.getKey());
			for (Map<String, Object> seed : (List<Map<String, Object>>) garage.getValue()) {
				Map<String, Object> v = addVehicle(user, next, find(catalogue, "vehicle_id", (String) seed.get("catalogue_id")),
						(String) seed.get("nickname"), (String) seed.get("vin"), (String) seed.get("mileage"), null);
				extra(user, v).put("frequency", seed.get("frequency"));
				for (Map<String, Object> r : (List<Map<String, Object>>) seed.get("records")) {
					Map<String, Object> record = new LinkedHashMap<>();
					record.put("service_record_id", String.valueOf(next[0]++));
					record.put("vehicle_id", v.get("vehicle_id"));
					fillRecord(s, record, r::get, new ArrayList<>());
					user.list("service_records").add(record);
				}
			}
		}

		s.route("vehicles/get_years", c -> {
			c.user();
			List<Object> years = new ArrayList<>();
			for (String year : new TreeSet<>(values(catalogue, "year", null, null, null, null)).descendingSet()) {
				years.add(item("model_year", year));
			}
			return years;
		});

		s.route("vehicles/get_makes", c -> {
			c.user();
			List<Object> makes = new ArrayList<>();
			for (String make : values(catalogue, "make", "year", c.required("year"), null, null)) {
				makes.add(item("make_name", make));
			}
			return makes;
		});

		// A model's id is its first vehicle's; get_submodels then tells its vehicles apart.
		s.route("vehicles/get_models", c -> {
			c.user();
			List<Object> models = new ArrayList<>();
			String year = c.required("year");
			String make = c.required("make");
			for (String model : values(catalogue, "model", "year", year, "make", make)) {
				for (Map<String, Object> v : catalogue) {
					if (v.get("year").equals(year) && v.get("make").equals(make) && v.get("model").equals(model)) {
						Map<String, Object> item = item("id", v.get("vehicle_id"));
						item.put("model_name", model);
						models.add(item);
						break;
					}
				}
			}
			return models;
		});

		s.route("vehicles/get_submodels", c -> {
			c.user();
			List<Object> submodels = new ArrayList<>();
			for (Map<String, Object> v : catalogue) {
				if (v.get("year").equals(c.required("year")) && v.get("make").equals(c.required("make"))
						&& v.get("model").equals(c.required("model"))) {
					Map<String, Object> item = item("vehicle_id", v.get("vehicle_id"));
					item.put("model_year", v.get("year"));
					item.put("make_name", v.get("make"));
					item.put("model_name", v.get("model"));
					item.put("sub_model_name", v.get("submodel"));
					submodels.add(item);
				}
			}
			return submodels;
		});

		s.route("vehicles/vin", c -> {
			c.user();
			Map<String, Object> v = find(catalogue, "vin", c.required("vin").toUpperCase());
			if (v == null) {
				throw new Failure(4, "We could not find a vehicle with this VIN.");
			}
			Map<String, Object> contents = new LinkedHashMap<>(v);
			contents.remove("vin");
			contents.remove("schedule");
			return contents;
		});

		s.route("user/add_vehicle", c -> {
			User user = c.user();
			addVehicle(user, next, known(catalogue, c.param("vehicle_id")), c.required("nickname"), c.param("vin"),
					c.param("mileage"), c.saveFile("upload"));
			return s.userResponse(user, false);
		});

		s.route("user/update_vehicle", c -> {
			User user = c.user();
			updateVehicle(c, vehicle(user, c.param("vehicle_id")));
			return s.userResponse(user, false);
		});

		s.route("user/remove_vehicle", c -> {
			User user = c.user();
			Map<String, Object> v = vehicle(user, c.param("vehicle_id"));
			garage(user).remove(v);
			((Map<String, Object>) user.state.get("vehicle_extra")).remove(v.get("vehicle_id"));
			user.list("service_records").removeIf(r -> r.get("vehicle_id").equals(v.get("vehicle_id")));
			c.message = "The vehicle was removed.";
			return null;
		});

		s.route("vehicle_maintenance/my_vehicles", c -> {
			User user = c.user();
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> v : garage(user)) {
				Map<String, Object> extra = extra(user, v);
				Map<String, Object> shown = item("name", v.get("make_model"));
				shown.put("nickname", v.get("nickname"));
				shown.put("image_path", v.get("image"));
				shown.put("mileage", v.get("milage"));
				shown.put("vin", v.get("vin"));
				Map<String, Object> frequency = new LinkedHashMap<>();
				for (String months : Arrays.asList("1", "3", "6", "12", "0")) {
					frequency.put(months, months.equals(extra.get("frequency")));
				}
				List<Object> due = new ArrayList<>();
				Map<String, Object> schedule = schedule(data, find(catalogue, "vehicle_id", (String) extra.get("catalogue_id")), v);
				for (Map<String, Object> group : (List<Map<String, Object>>) schedule.get("mileage")) {
					if (group.get("mileage_value").equals(schedule.get("jump_to_mileage"))) {
						for (Map<String, Object> type : (List<Map<String, Object>>) group.get("operation_types")) {
							for (Map<String, Object> service : (List<Map<String, Object>>) type.get("services")) {
								Map<String, Object> r = item("interval_id", service.get("item_num"));
								r.put("mileage_interval", service.get("mileage_interval"));
								r.put("component", type.get("operation_type") + " " + service.get("component"));
								due.add(r);
							}
						}
					}
				}
				Map<String, Object> item = item("id", v.get("vehicle_id"));
				item.put("vehicle_id", extra.get("catalogue_id"));
				item.put("user_id", user.profile.get("user_id"));
				item.put("vehicle_type", "car");
				item.put("vehicle", shown);
				item.put("is_scheduled", Boolean.FALSE);
				item.put("recommended_services", due);
				item.put("frequency", frequency);
				list.add(item);
			}
			return list;
		});

		s.route("vehicle_maintenance/my_vehicles_add", c -> {
			User user = c.user();
			Map<String, Object> v = addVehicle(user, next, known(catalogue, c.param("mitchell1_id")), c.required("nickname"),
					c.param("vin"), c.param("mileage"), c.saveFile("upload"));
			extra(user, v).put("frequency", c.param("frequency"));
			c.message = "Your vehicle was added.";
			return null;
		});

		s.route("vehicle_maintenance/my_vehicles_update", c -> {
			User user = c.user();
			Map<String, Object> v = vehicle(user, c.param("id"));
			updateVehicle(c, v);
			extra(user, v).put("frequency", c.param("frequency"));
			c.message = "Your vehicle was updated.";
			return null;
		});

		s.route("vehicle_maintenance/remove_vehicle_image", c -> {
			Map<String, Object> v = vehicle(c.user(), c.param("id"));
			v.put("thumbnail", null);
			v.put("image", null);
			c.message = "The photo was removed.";
			return null;
		});

		s.route("vehicle_maintenance/get_all", c -> {
			User user = c.user();
			Map<String, Object> v = vehicle(user, c.param("vehicle_id"));
			return schedule(data, find(catalogue, "vehicle_id", (String) extra(user, v).get("catalogue_id")), v);
		});

		// Each vehicle with its records, grouped by date in the order they were entered.
		s.route("service_records/get", c -> {
			User user = c.user();
			if (garage(user).isEmpty()) {
				throw new Failure(1, "No results.");
			}
			String only = c.param("vehicle_id");
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> v : only == null ? garage(user) : Arrays.asList(vehicle(user, only))) {
				Map<String, List<Object>> byDate = new LinkedHashMap<>();
				for (Map<String, Object> r : user.list("service_records")) {
					if (r.get("vehicle_id").equals(v.get("vehicle_id"))) {
						byDate.computeIfAbsent((String) r.get("datestamp"), k -> new ArrayList<>()).add(r);
					}
				}
				List<Object> dates = new ArrayList<>();
				for (List<Object> company : byDate.values()) {
					dates.add(item("company", company));
				}
				Map<String, Object> item = item("vehicle_id", v.get("vehicle_id"));
				item.put("nickname", v.get("nickname"));
				item.put("name", v.get("make_model"));
				item.put("vin", v.get("vin"));
				item.put("mileage", v.get("milage"));
				item.put("thumbnail", v.get("thumbnail"));
				item.put("service_dates", dates);
				list.add(item);
			}
			return list;
		});

		s.route("service_records/add", c -> {
			User user = c.user();
			Map<String, Object> record = item("service_record_id", String.valueOf(next[0]++));
			record.put("vehicle_id", vehicle(user, c.param("vehicle_id")).get("vehicle_id"));
			List<Object> media = new ArrayList<>();
			for (String url : c.saveFiles("upload")) {
				media.add(media(next, url));
			}
			fillRecord(s, record, c::param, media);
			user.list("service_records").add(0, record);
			c.message = "The record was added.";
			return null;
		});

		s.route("service_records/update", c -> {
			Map<String, Object> record = record(c.user(), c.param("service_record_id"));
			List<Map<String, Object>> media = (List<Map<String, Object>>) ((Map<String, Object>) record.get("details")).get("media");
			List<String> removed = Arrays.asList(String.valueOf(c.param("remove_media")).split("\\s*,\\s*"));
			media.removeIf(m -> removed.contains(m.get("id")));
			for (String url : c.saveFiles("upload")) {
				media.add(media(next, url));
			}
			fillRecord(s, record, c::param, media);
			c.message = "The record was updated.";
			return null;
		});

		s.route("service_records/delete", c -> {
			User user = c.user();
			user.list("service_records").remove(record(user, c.param("service_record_id")));
			c.message = "The record was deleted.";
			return null;
		});

		// No mail goes out: the request is kept, with the addresses it names.
		s.route("service_records/send_pdf", c -> {
			User user = c.user();
			Map<String, Object> v = vehicle(user, c.param("vehicle_id"));
			List<String> emails = new ArrayList<>();
			for (String email : c.required("email").split(",")) {
				if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					throw new Failure(2, "Please enter valid email addresses.");
				}
				emails.add(email.trim());
			}
			Map<String, Object> request = item("vehicle_id", v.get("vehicle_id"));
			request.put("emails", emails);
			user.list("service_history_sent").add(request);
			c.message = "The service history was sent.";
			return null;
		});
	}

	interface Params {
		Object get(String name);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> garage(User user) {
		return (List<Map<String, Object>>) user.profile.get("user_vehicles");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> extra(User user, Map<String, Object> vehicle) {
		Map<String, Object> extras = (Map<String, Object>) user.state.computeIfAbsent("vehicle_extra", k -> new LinkedHashMap<String, Object>());
		return (Map<String, Object>) extras.computeIfAbsent((String) vehicle.get("vehicle_id"), k -> new LinkedHashMap<String, Object>());
	}

	static Map<String, Object> vehicle(User user, String id) throws Failure {
		for (Map<String, Object> v : garage(user)) {
			if (v.get("vehicle_id").equals(id)) {
				return v;
			}
		}
		throw new Failure(7, "This vehicle is not in your garage.");
	}

	static Map<String, Object> record(User user, String id) throws Failure {
		for (Map<String, Object> r : user.list("service_records")) {
			if (r.get("service_record_id").equals(id)) {
				return r;
			}
		}
		throw new Failure(7, "This service record does not exist.");
	}

	static Map<String, Object> known(List<Map<String, Object>> catalogue, String id) throws Failure {
		Map<String, Object> v = id == null ? null : find(catalogue, "vehicle_id", id);
		if (v == null) {
			throw new Failure(2, CHOOSE);
		}
		return v;
	}

	static Map<String, Object> addVehicle(User user, int[] next, Map<String, Object> model, String nickname, String vin,
			String mileage, String image) {
		Map<String, Object> v = item("vehicle_id", String.valueOf(next[0]++));
		v.put("nickname", nickname);
		v.put("make_model", model.get("year") + " " + model.get("make") + " " + model.get("model") + " " + model.get("submodel"));
		v.put("vin", vin == null || vin.trim().isEmpty() ? null : vin.trim().toUpperCase());
		v.put("milage", mileage);
		v.put("thumbnail", image);
		v.put("image", image);
		garage(user).add(v);
		extra(user, v).put("catalogue_id", model.get("vehicle_id"));
		return v;
	}

	/** A blank VIN (the edit forms may not show it) keeps the one known. */
	static void updateVehicle(Call c, Map<String, Object> v) throws Failure {
		v.put("nickname", c.required("nickname"));
		v.put("milage", c.param("mileage"));
		if (c.param("vin") != null && !c.param("vin").trim().isEmpty()) {
			v.put("vin", c.param("vin").trim().toUpperCase());
		}
		String image = c.saveFile("upload");
		if (image != null) {
			v.put("thumbnail", image);
			v.put("image", image);
		}
	}

	@SuppressWarnings("unchecked")
	static void fillRecord(WebServiceStandIn s, Map<String, Object> record, Params p, List<?> media) {
		record.put("datestamp", p.get("datestamp"));
		record.put("center_name", p.get("name"));
		List<Object> services = new ArrayList<>();
		for (String id : String.valueOf(p.get("services")).split("\\s*,\\s*")) {
			for (Map<String, Object> service : s.list("services")) {
				if (service.get("id").equals(id)) {
					Map<String, Object> chosen = item("service_id", id);
					chosen.put("service_name", service.get("title"));
					services.add(chosen);
				}
			}
		}
		Map<String, Object> details = item("additional_services", "");
		details.put("description", p.get("description"));
		details.put("notes", p.get("description"));
		details.put("mileage_at_time", p.get("mileage"));
		details.put("cost", p.get("cost"));
		details.put("services", services);
		details.put("media", media);
		record.put("details", details);
	}

	static Map<String, Object> media(int[] next, String url) {
		Map<String, Object> m = item("id", String.valueOf(next[0]++));
		m.put("filename", url);
		return m;
	}

	/**
	 * The recommended maintenance of a catalogue vehicle: every schedule_step miles up to
	 * schedule_to, the items whose interval divides that mileage, by operation type. It jumps to
	 * the first mileage past the vehicle's; a vehicle without a schedule gets no mileages.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> schedule(Map<String, Object> data, Map<String, Object> model, Map<String, Object> v) {
		long step = (Long) data.get("schedule_step");
		String digits = String.valueOf(v.get("milage")).replaceAll("\\D", "");
		long driven = digits.isEmpty() ? 0 : Long.parseLong(digits);
		String jump = "";
		List<Object> mileages = new ArrayList<>();
		for (long miles = step; Boolean.TRUE.equals(model.get("schedule")) && miles <= (Long) data.get("schedule_to"); miles += step) {
			Map<String, Map<String, Object>> types = new LinkedHashMap<>();
			for (Map<String, Object> m : (List<Map<String, Object>>) data.get("maintenance")) {
				if (miles % (Long) m.get("interval") == 0) {
					Map<String, Object> service = new LinkedHashMap<>(m);
					service.remove("interval");
					service.remove("operation_type");
					service.put("mileage_interval", String.valueOf(m.get("interval")));
					Map<String, Object> type = types.computeIfAbsent((String) m.get("operation_type"), k -> item("operation_type", k));
					((List<Object>) type.computeIfAbsent("services", k -> new ArrayList<>())).add(service);
				}
			}
			if (jump.isEmpty() && miles > driven) {
				jump = String.valueOf(miles);
			}
			Map<String, Object> group = item("mileage_value", String.valueOf(miles));
			group.put("mileage_display_text", String.format("%,d Miles", miles));
			group.put("operation_types", new ArrayList<>(types.values()));
			mileages.add(group);
		}
		Map<String, Object> shown = new LinkedHashMap<>(v);
		shown.remove("thumbnail");
		shown.remove("image");
		Map<String, Object> contents = item("jump_to_mileage", jump);
		contents.put("vehicle", shown);
		contents.put("mileage", mileages);
		return contents;
	}

	/** The distinct values of key among the entries whose k1 and k2 (when given) match. */
	static List<String> values(List<Map<String, Object>> catalogue, String key, String k1, String v1, String k2, String v2) {
		List<String> values = new ArrayList<>();
		for (Map<String, Object> v : catalogue) {
			if ((k1 == null || v.get(k1).equals(v1)) && (k2 == null || v.get(k2).equals(v2)) && !values.contains(v.get(key))) {
				values.add((String) v.get(key));
			}
		}
		return values;
	}

	static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
		for (Map<String, Object> item : list) {
			if (String.valueOf(item.get(key)).equals(value)) {
				return item;
			}
		}
		return null;
	}

	static Map<String, Object> item(String key, Object value) {
		Map<String, Object> item = new LinkedHashMap<>();
		item.put(key, value);
		return item;
	}
}
