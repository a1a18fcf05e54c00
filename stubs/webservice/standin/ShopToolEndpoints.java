/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): the shop staff's tools: pictures, customer contacts and customer requests.
 * Its seed data is under "shop_tools" in data.json: the shops' customers with their contact
 * permissions, the menu board's pictures, and the documents that push messages link to.
 *
 * The customer requests are the appointment requests and questions that the users' apps stored
 * (see ServiceEndpoints), for the shop whose number the call names. The shop's actions keep a
 * request's "status" ("Open" or "Closed") and "viewed" in the same record, or delete it.
 */
package standin;

import standin.WebServiceStandIn.Call;
import standin.WebServiceStandIn.Failure;
import standin.WebServiceStandIn.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopToolEndpoints {

	private ShopToolEndpoints() {
	}

	@SuppressWarnings("unchecked")
	static void register(WebServiceStandIn s) {
		Map<String, Object> data = s.map("shop_tools");
		int[] nextId = { 1 };

		s.route("pictures/post", c -> {
			String store = store(s, c.user());
			if (!"1".equals(c.param("menu_board")) && !"1".equals(c.param("about_us"))) {
				throw new Failure(2, "Please choose the menu board or the About Us page.");
			}
			String url = c.saveFile("upload[0]");
			if (url == null) {
				throw new Failure(2, "Please add a picture.");
			}
			Map<String, Object> picture = new LinkedHashMap<>();
			picture.put("id", String.valueOf(nextId[0]++));
			picture.put("store_number", store);
			picture.put("filename", url.substring(url.lastIndexOf('/') + 1));
			picture.put("image_url", url);
			picture.put("type", "image");
			picture.put("youtube_video_id", "");
			picture.put("text", c.param("text"));
			if ("1".equals(c.param("menu_board"))) {
				((List<Object>) data.get("menu_board")).add(picture);
			}
			if ("1".equals(c.param("about_us"))) {
				((List<Object>) ((Map<String, Object>) s.map("content").get("about_us")).get("store_media")).add(picture);
			}
			c.message = "Your picture was posted.";
			return null;
		});

		s.route("contact_customers/get", c -> {
			c.user();
			shop(s, c.arg);
			List<Object> customers = new ArrayList<>();
			for (Map<String, Object> customer : (List<Map<String, Object>>) data.get("customers")) {
				if (c.arg.equals(customer.get("store_number"))) {
					Map<String, Object> item = new LinkedHashMap<>(customer);
					item.remove("store_number");
					customers.add(item);
				}
			}
			return customers;
		});

		s.route("requests/get", c -> {
			c.user();
			shop(s, c.arg);
			List<Map<String, Object>> items = new ArrayList<>();
			for (User user : s.users) {
				for (String type : TYPES) {
					for (Map<String, Object> request : user.list(list(type))) {
						if (c.arg.equals(request.get("store_number"))) {
							Map<String, Object> item = new LinkedHashMap<>();
							item.put("icon_path", "");
							item.put("id", request.get("id"));
							item.put("user_id", user.profile.get("user_id"));
							item.put("first_name", user.profile.get("first_name"));
							item.put("last_name", user.profile.get("last_name"));
							item.put("text_string", type.equals("appointment") ? "Appointment request for " + request.get("datetime_1")
									: request.get("question"));
							item.put("record_type", type);
							item.put("created_on", request.get("created_on"));
							item.put("viewed", request.getOrDefault("viewed", "0"));
							items.add(item);
						}
					}
				}
			}
			// Newest first; the ids of both kinds come from one counter.
			items.sort((a, b) -> Integer.parseInt((String) b.get("id")) - Integer.parseInt((String) a.get("id")));
			return items;
		});

		s.route("requests/details", c -> {
			User owner = owner(s, c);
			Map<String, Object> request = request(owner, c);
			request.put("viewed", "1");
			boolean open = !"Closed".equals(request.get("status"));
			Map<String, Object> contents = new LinkedHashMap<>();
			contents.put("record_id", request.get("id"));
			contents.put("record_type", c.param("record_type"));
			contents.put("request_date", request.get("created_on"));
			contents.put("user", customer(owner, request));
			Map<String, Object> buttons = new LinkedHashMap<>();
			if (c.param("record_type").equals("appointment")) {
				Map<String, Object> details = new LinkedHashMap<>();
				details.put("notes", blankToNull(request.get("additional_notes")));
				details.put("vehicle_dropoff", "1".equals(request.get("drop_off")) ? "Yes" : "No");
				details.put("status", open ? "Open" : "Closed");
				Map<String, Object> dates = new LinkedHashMap<>();
				dates.put("preferred_date", request.get("datetime_1"));
				dates.put("secondary_date", blankToNull(request.get("datetime_2")));
				details.put("dates", dates);
				List<Object> vehicles = new ArrayList<>();
				for (Map<String, Object> v : (List<Map<String, Object>>) owner.profile.get("user_vehicles")) {
					if (v.get("vehicle_id").equals(request.get("vehicle_id"))) {
						Map<String, Object> vehicle = new LinkedHashMap<>();
						vehicle.put("id", v.get("vehicle_id"));
						vehicle.put("make_model", v.get("make_model"));
						vehicle.put("nickname", v.get("nickname"));
						vehicle.put("vin", v.get("vin"));
						vehicle.put("mileage", v.get("milage"));
						vehicle.put("services", serviceNames(s, (String) request.get("services")));
						vehicles.add(vehicle);
					}
				}
				details.put("vehicles", vehicles);
				contents.put("appointment_details", details);
				if (!open) {
					buttons.put("open", button("Open", "open"));
				}
			} else {
				Map<String, Object> question = new LinkedHashMap<>();
				question.put("value", request.get("question"));
				contents.put("question", question);
				List<Object> media = new ArrayList<>();
				for (Map<String, Object> m : (List<Map<String, Object>>) request.get("media")) {
					String url = (String) m.get("filename");
					Map<String, Object> file = new LinkedHashMap<>();
					file.put("id", m.get("media_id"));
					file.put("filetype", m.get("filetype"));
					file.put("filename", url.substring(url.lastIndexOf('/') + 1));
					try {
						file.put("filesize", String.valueOf(s.fileAt(url).length));
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
					file.put("filepath", url);
					media.add(file);
				}
				contents.put("media", media);
			}
			if (open) {
				buttons.put("close", button("Close", "close"));
			}
			buttons.put("delete", button("Delete", "delete"));
			contents.put("action_buttons", buttons);
			return contents;
		});

		s.route("requests/action", c -> {
			String action = c.required("action");
			User owner = owner(s, c);
			Map<String, Object> request = request(owner, c);
			if (action.equals("open") || action.equals("close")) {
				request.put("status", action.equals("open") ? "Open" : "Closed");
			} else if (action.equals("delete")) {
				owner.list(list(c.param("record_type"))).remove(request);
			} else {
				throw new Failure(2, "Unknown action " + action + ".");
			}
			return null;
		});

		// The documents that push messages link to, e.g. push_documents/winter-check.pdf.
		s.route("push_documents", c -> {
			String document = (String) ((Map<String, Object>) data.get("documents")).get(c.arg);
			// A document it doesn't hold is answered 404, as a file server does.
			return document == null ? new WebServiceStandIn.Raw(404, "text/plain", "")
					: new WebServiceStandIn.Raw("application/pdf", document);
		});
	}

	private static final List<String> TYPES = Arrays.asList("appointment", "ask_mechanic");

	/** The user state list that keeps requests of that record_type. */
	private static String list(String type) {
		return type.equals("appointment") ? "appointments" : "questions";
	}

	private static String store(WebServiceStandIn s, User user) throws Failure {
		String store = s.storeNumber(user);
		if (store == null) {
			throw new Failure(1, "Please choose your shop first.");
		}
		return store;
	}

	private static void shop(WebServiceStandIn s, String number) throws Failure {
		if (s.store(number) == null) {
			throw new Failure(5, "No such shop.");
		}
	}

	/** The user who made the request of the posted record_id and record_type, at the caller's shop. */
	private static User owner(WebServiceStandIn s, Call c) throws Failure {
		String store = store(s, c.user());
		String type = c.required("record_type");
		if (!TYPES.contains(type)) {
			throw new Failure(2, "Unknown record type.");
		}
		for (User user : s.users) {
			for (Map<String, Object> request : user.list(list(type))) {
				if (request.get("id").equals(c.param("record_id")) && store.equals(request.get("store_number"))) {
					return user;
				}
			}
		}
		throw new Failure(5, "This request was not found.");
	}

	private static Map<String, Object> request(User owner, Call c) {
		for (Map<String, Object> request : owner.list(list(c.param("record_type")))) {
			if (request.get("id").equals(c.param("record_id"))) {
				return request;
			}
		}
		throw new IllegalStateException();
	}

	/** The customer as the request screens read it: name, place and how the shop may reach them. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> customer(User owner, Map<String, Object> request) {
		Map<String, Object> profile = owner.profile;
		Map<String, Object> address = (Map<String, Object>) profile.get("user_address");
		Map<String, Object> user = new LinkedHashMap<>();
		user.put("id", profile.get("user_id"));
		user.put("first_name", profile.get("first_name"));
		user.put("last_name", profile.get("last_name"));
		Map<String, Object> location = new LinkedHashMap<>();
		location.put("city", blankToNull(address.get("city")));
		location.put("state", blankToNull(address.get("state_abbr")));
		location.put("zipcode", blankToNull(address.get("zip_code")));
		user.put("location", location);
		// An appointment request carries the contact details the customer confirmed.
		Object email = blankToNull(request.getOrDefault("email", profile.get("email")));
		Object phone = blankToNull(request.getOrDefault("phone", profile.get("phone")));
		Map<String, Object> contact = new LinkedHashMap<>();
		contact.put("email", contactButton("Email", email));
		contact.put("call", contactButton("Call", phone));
		contact.put("text", contactButton("Text", phone));
		user.put("contact_buttons", contact);
		return user;
	}

	private static Map<String, Object> contactButton(String label, Object value) {
		Map<String, Object> button = new LinkedHashMap<>();
		button.put("label", label);
		button.put("contact", value != null);
		button.put("value", value);
		return button;
	}

	private static Map<String, Object> button(String label, String action) {
		Map<String, Object> button = new LinkedHashMap<>();
		button.put("label", label);
		button.put("action", action);
		return button;
	}

	private static String serviceNames(WebServiceStandIn s, String ids) {
		List<String> names = new ArrayList<>();
		List<String> chosen = Arrays.asList(ids == null ? new String[0] : ids.replace(" ", "").split(","));
		for (Map<String, Object> service : s.list("services")) {
			if (chosen.contains(service.get("id"))) {
				names.add((String) service.get("title"));
			}
		}
		return String.join(", ", names);
	}

	private static Object blankToNull(Object value) {
		return value == null || value.toString().trim().isEmpty() ? null : value;
	}
}
