/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): the shop's pages, reviews, feedback forms, contacts and social links.
 * Its seed data is under "content" in data.json.
 */
package standin;

import standin.WebServiceStandIn.Call;
import standin.WebServiceStandIn.Failure;
import standin.WebServiceStandIn.Raw;
import standin.WebServiceStandIn.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ContentEndpoints {

	private ContentEndpoints() {
	}

	@SuppressWarnings("unchecked")
	static void register(WebServiceStandIn s) {
		Map<String, Object> content = s.map("content");
		Map<String, Map<String, Object>> pages = (Map<String, Map<String, Object>>) content.get("pages");
		// What the forms post: store feedback, corporate feedback and messages to the shop's staff.
		List<Map<String, Object>> inbox = (List<Map<String, Object>>) content.get("inbox");

		for (String name : pages.keySet()) {
			s.route("app/" + name, c -> page(s, c, name, pages.get(name)));
		}

		// The addresses the pages, links and menu options (web_url) give: a plain page of that name.
		s.route("pages", c -> {
			Map<String, Object> page = pages.get(c.arg);
			Object title = page == null ? c.arg : page.get("title");
			for (Map<String, Object> category : s.list("menu")) {
				for (Map<String, Object> option : (List<Map<String, Object>>) category.get("options")) {
					title = option.get("id").equals(c.arg) ? option.get("title") : title;
				}
			}
			Map<String, Object> store = c.param("store") == null ? null : s.store(c.param("store"));
			title = title + (store == null ? "" : " - " + store.get("display_name"));
			return new Raw("text/html; charset=utf-8", "<html><body><h1>" + title + "</h1>"
					+ (page == null ? "" : page.get("post_body")) + "</body></html>");
		});

		s.route("app/about_us", c -> {
			Map<String, Object> about = (Map<String, Object>) content.get("about_us");
			String number = userStore(s, c.userOrNull());
			Map<String, Object> contents = page(s, c, "about_us", about);
			List<Object> media = new ArrayList<>();
			for (Map<String, Object> item : (List<Map<String, Object>>) about.get("store_media")) {
				if (item.get("store_number").equals(number)) {
					media.add(item);
				}
			}
			contents.put("store_media", media);
			return contents;
		});

		s.route("app/instructions", c -> content.get("instructions"));

		s.route("user_guide/get", c -> content.get("user_guide"));

		s.route("app/warranty", c -> {
			String number = userStore(s, c.userOrNull());
			Map<String, Object> store = number == null ? nearest(s, c.param("latitude"), c.param("longitude")) : s.store(number);
			Map<String, Object> contents = new LinkedHashMap<>();
			contents.put("name", store.get("display_name"));
			contents.put("number", store.get("main_phone"));
			contents.put("image", null);
			contents.put("warranty", content.get("warranty"));
			return contents;
		});

		s.route("app/roadside_assistance", c -> {
			String number = requiredStore(s, c);
			Map<String, Object> roadside = (Map<String, Object>) content.get("roadside");
			Map<String, Object> towing = (Map<String, Object>) ((Map<String, Object>) roadside.get("towing")).get(number);
			Map<String, Object> contents = new LinkedHashMap<>();
			contents.put("text", roadside.get("text"));
			contents.put("phone_number", towing == null ? s.store(number).get("main_phone") : towing.get("phone_number"));
			contents.put("towing_company", towing == null ? null : towing.get("towing_company"));
			return contents;
		});

		s.route("centers/get_contacts", c -> {
			Object groups = ((Map<String, Object>) content.get("contacts")).get(c.required("store_number"));
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("contacts", groups == null ? new ArrayList<>() : groups);
			List<Object> items = new ArrayList<>();
			items.add(item);
			Map<String, Object> wrapper = new LinkedHashMap<>();
			wrapper.put("item", items);
			Map<String, Object> contents = new LinkedHashMap<>();
			contents.put("items", wrapper);
			return contents;
		});

		s.route("forms/submit_contact", c -> {
			User user = c.user();
			Map<String, Object> message = post(inbox, "contact", user.email());
			message.put("to_email", c.required("to_email"));
			message.put("subject", c.param("subject"));
			message.put("comment", c.required("comment"));
			c.message = "Your message was sent.";
			return null;
		});

		s.route("forms/submit_store_feedback", c -> {
			String number = requiredStore(s, c);
			Map<String, Object> feedback = post(inbox, "store_feedback", c.user().email());
			feedback.put("store_number", number);
			feedback.put("message", c.required("message"));
			c.message = "Thank you for your feedback.";
			return null;
		});

		// The app sends it logged out too, with no token.
		s.route("forms/submit_corporate_feedback", c -> {
			Map<String, Object> feedback = post(inbox, "corporate_feedback", c.param("email"));
			feedback.put("first_name", c.param("first_name"));
			feedback.put("last_name", c.param("last_name"));
			feedback.put("message", c.required("message"));
			c.message = "Thank you for your feedback.";
			return null;
		});

		s.route("reviews/get", c -> {
			c.user();
			String number = c.required("store_number");
			Map<String, Object> reviews = reviews(content, number);
			Map<String, Object> contents = new LinkedHashMap<>(reviews);
			contents.put("store_number", number);
			return contents;
		});

		s.route("reviews/submit", c -> {
			User user = c.user();
			String number = c.required("store_number");
			if (s.store(number) == null) {
				throw new Failure(5, "This shop is not known.");
			}
			double rating = Double.parseDouble(c.required("rating"));
			if (rating < 0.5 || rating > 5) {
				throw new Failure(1, "A rating is from half a star to five stars.");
			}
			List<Map<String, Object>> list = (List<Map<String, Object>>) reviews(content, number).get("reviews");
			Map<String, Object> review = new LinkedHashMap<>();
			review.put("id", String.valueOf(list.size() + 1));
			review.put("source", "App");
			review.put("store_number", number);
			review.put("author", user.profile.get("full_name"));
			review.put("rating", String.valueOf(rating));
			review.put("review", c.required("review"));
			review.put("time", new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).format(new Date()));
			list.add(0, review);
			c.message = "Thank you for your review.";
			return null;
		});

		Map<String, Object> social = (Map<String, Object>) content.get("social");
		s.route("social/get_corporate", c -> social.get("corporate"));

		s.route("social/get_store", c -> {
			Object links = ((Map<String, Object>) social.get("stores")).get(requiredStore(s, c));
			if (links == null) {
				throw new Failure(5, "Your shop has no social pages.");
			}
			return links;
		});
	}

	/** The page of that name as the app's page parsers read it; the shop's own when the user has one. */
	private static Map<String, Object> page(WebServiceStandIn s, Call c, String name, Map<String, Object> page) {
		String number = userStore(s, c.userOrNull());
		Map<String, Object> contents = new LinkedHashMap<>();
		contents.put("id", page.get("id"));
		contents.put("title", page.get("title"));
		Object url = page.get("url");
		contents.put("url", url != null && number != null && Boolean.TRUE.equals(page.get("per_shop")) ? url + "?store=" + number : url);
		contents.put("slug", name);
		contents.put("post_body", page.get("post_body"));
		contents.put("store_number", number);
		contents.put("created_on", "2026-01-05 09:00:00");
		contents.put("mofified_on", "2026-01-05 09:00:00");
		contents.put("deleted_on", null);
		return contents;
	}

	private static String userStore(WebServiceStandIn s, User user) {
		return user == null ? null : s.storeNumber(user);
	}

	/** The user's shop number; a call without a user or a shop is refused. */
	private static String requiredStore(WebServiceStandIn s, Call c) throws Failure {
		String number = s.storeNumber(c.user());
		if (number == null) {
			throw new Failure(5, "Please choose your shop first.");
		}
		return number;
	}

	/** The shop nearest to the point. */
	private static Map<String, Object> nearest(WebServiceStandIn s, String latitude, String longitude) {
		double lat = latitude == null ? 0 : Double.parseDouble(latitude);
		double lng = longitude == null ? 0 : Double.parseDouble(longitude);
		Map<String, Object> nearest = null;
		double best = Double.MAX_VALUE;
		for (Map<String, Object> store : s.list("stores")) {
			double dLat = ((Number) store.get("latitude")).doubleValue() - lat;
			double dLng = ((Number) store.get("longitude")).doubleValue() - lng;
			if (dLat * dLat + dLng * dLng < best) {
				best = dLat * dLat + dLng * dLng;
				nearest = store;
			}
		}
		return nearest;
	}

	/** The shop's ratings and reviews, none for a shop without any. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> reviews(Map<String, Object> content, String number) {
		return ((Map<String, Map<String, Object>>) content.get("reviews")).computeIfAbsent(number, k -> {
			Map<String, Object> none = new LinkedHashMap<>();
			none.put("google_place_rating", null);
			none.put("yelp_rating", null);
			none.put("reviews", new ArrayList<Map<String, Object>>());
			return none;
		});
	}

	private static Map<String, Object> post(List<Map<String, Object>> inbox, String form, String from) {
		Map<String, Object> post = new LinkedHashMap<>();
		post.put("form", form);
		post.put("from", from);
		inbox.add(post);
		return post;
	}
}
