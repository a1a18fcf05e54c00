/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): appointment requests, questions to the shop, and the service assistant's pages.
 * Its seed data is under "service" in data.json.
 *
 * Each appointment request and question is kept in its user's state lists "appointments" and
 * "questions": what was posted, plus "id", "store_number", "created_on" and "media", the saved
 * files as [{media_id, filename (the file's address), filetype ("image"|"video"|"audio")}].
 * A question also keeps "question" and the shop's "answer" (null until the shop answers).
 */
package standin;

import standin.WebServiceStandIn.Call;
import standin.WebServiceStandIn.Failure;
import standin.WebServiceStandIn.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ServiceEndpoints {

	private ServiceEndpoints() {
	}

	@SuppressWarnings("unchecked")
	static void register(WebServiceStandIn s) {
		Map<String, Object> data = s.map("service");
		int[] nextId = { 1 };

		s.route("forms/request_appointment", c -> {
			User user = c.user();
			String vehicleId = c.required("vehicle_id");
			boolean known = false;
			for (Map<String, Object> vehicle : (List<Map<String, Object>>) user.profile.get("user_vehicles")) {
				known |= vehicleId.equals(String.valueOf(vehicle.get("vehicle_id")));
			}
			if (!known) {
				throw new Failure(1, "This vehicle is not in your garage.");
			}
			c.required("datetime_1");
			Map<String, Object> request = newRecord(s, c, user, nextId);
			request.put("media", saveMedia(c, nextId));
			user.list("appointments").add(request);
			c.message = "Your appointment request was sent to your shop.";
			return null;
		});

		s.route("forms/ask_mechanic", c -> {
			User user = c.user();
			c.required("question");
			Map<String, Object> question = newRecord(s, c, user, nextId);
			question.put("answer", null);
			question.put("media", saveMedia(c, nextId));
			user.list("questions").add(question);
			c.message = "Your question was sent to your shop.";
			return null;
		});

		s.route("forms/ask_mechanic_update", c -> {
			Map<String, Object> question = question(c);
			question.put("question", c.required("question"));
			List<String> removed = Arrays.asList(String.valueOf(c.param("delete_media")).split(","));
			List<Map<String, Object>> media = (List<Map<String, Object>>) question.get("media");
			media.removeIf(m -> removed.contains(m.get("media_id")));
			media.addAll(saveMedia(c, nextId));
			c.message = "Your question was updated.";
			return null;
		});

		s.route("forms/ask_mechanic_delete", c -> {
			c.user().list("questions").remove(question(c));
			c.message = "Your question was deleted.";
			return null;
		});

		s.route("forms/get_ask_mechanic_list", c -> {
			List<Object> items = new ArrayList<>();
			for (Map<String, Object> question : c.user().list("questions")) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("id", question.get("id"));
				item.put("question", question.get("question"));
				item.put("answer", question.get("answer"));
				item.put("created_on", question.get("created_on"));
				// The app reads the files from the first element of "media".
				item.put("media", Arrays.asList(question.get("media")));
				items.add(item);
			}
			Map<String, Object> list = new LinkedHashMap<>();
			list.put("item", items);
			Map<String, Object> contents = new LinkedHashMap<>();
			contents.put("items", list);
			return contents;
		});

		List<Map<String, Object>> categories = (List<Map<String, Object>>) data.get("assistant_categories");

		s.route("service_assistant/categories", c -> {
			List<Object> list = new ArrayList<>();
			for (Map<String, Object> category : categories) {
				Map<String, Object> item = new LinkedHashMap<>(category);
				item.remove("options");
				list.add(item);
			}
			return list;
		});

		s.route("service_assistant/options", c -> {
			for (Map<String, Object> category : categories) {
				if (category.get("id").equals(c.arg)) {
					List<Object> items = new ArrayList<>();
					for (Map<String, Object> option : (List<Map<String, Object>>) category.get("options")) {
						Map<String, Object> item = new LinkedHashMap<>(option);
						item.remove("content");
						item.remove("youtube_video_id");
						items.add(item);
					}
					Map<String, Object> contents = new LinkedHashMap<>();
					contents.put("items", items);
					return contents;
				}
			}
			throw new Failure(5, "No such category.");
		});

		s.route("service_assistant/details", c -> {
			for (Map<String, Object> category : categories) {
				for (Map<String, Object> option : (List<Map<String, Object>>) category.get("options")) {
					if (option.get("id").equals(c.arg)) {
						Map<String, Object> contents = new LinkedHashMap<>(option);
						contents.put("category_name", category.get("name"));
						contents.put("category_slug", category.get("slug"));
						contents.put("category_id", category.get("id"));
						return contents;
					}
				}
			}
			throw new Failure(5, "No such article.");
		});

		Map<String, Map<String, Object>> pages = (Map<String, Map<String, Object>>) data.get("pages");
		s.route("app/repair_estimator", c -> pages.get("repair_estimator"));
		// The page's own address, "page" below the call, serves its HTML.
		s.route("app/dashboard_lights", c -> c.arg.equals("page")
				? new WebServiceStandIn.Raw("text/html; charset=utf-8", (String) pages.get("dashboard_lights").get("post_body"))
				: pages.get("dashboard_lights"));
	}

	/** What the call posted, with a new id, the user's shop and the time. */
	private static Map<String, Object> newRecord(WebServiceStandIn s, Call c, User user, int[] nextId) throws Failure {
		String store = s.storeNumber(user);
		if (store == null) {
			throw new Failure(1, "Please choose your shop first.");
		}
		Map<String, Object> record = new LinkedHashMap<>(c.params);
		record.put("id", String.valueOf(nextId[0]++));
		record.put("user_id", user.profile.get("user_id"));
		record.put("store_number", store);
		record.put("created_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return record;
	}

	/** Saves the files posted as upload[0], upload[1], ... */
	private static List<Map<String, Object>> saveMedia(Call c, int[] nextId) {
		List<Map<String, Object>> media = new ArrayList<>();
		for (String url : c.saveFiles("upload")) {
			String ext = url.substring(url.lastIndexOf('.') + 1).toLowerCase();
			Map<String, Object> file = new LinkedHashMap<>();
			file.put("media_id", String.valueOf(nextId[0]++));
			file.put("filename", url);
			file.put("filetype", Arrays.asList("mp4", "3gp", "mov").contains(ext) ? "video"
					: Arrays.asList("mp3", "wav", "m4a", "aac", "amr").contains(ext) ? "audio" : "image");
			media.add(file);
		}
		return media;
	}

	/** The user's question of the posted id. */
	private static Map<String, Object> question(Call c) throws Failure {
		String id = c.required("id");
		for (Map<String, Object> question : c.user().list("questions")) {
			if (id.equals(question.get("id"))) {
				return question;
			}
		}
		throw new Failure(5, "This question was not found.");
	}
}
