/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): the user's documents with their images.
 * Its seed data is under "documents" in data.json: the documents of each user, by email.
 */
package standin;

import standin.WebServiceStandIn.Call;
import standin.WebServiceStandIn.Failure;
import standin.WebServiceStandIn.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DocumentEndpoints {

	private static final String[] FIELDS = { "company", "contact", "description", "mobile", "notes", "reference", "work" };

	private DocumentEndpoints() {
	}

	@SuppressWarnings("unchecked")
	static void register(WebServiceStandIn s) {
		int[] lastId = { 100 };
		for (Map.Entry<String, Object> seed : s.map("documents").entrySet()) {
			User user = s.userByEmail(seed.getKey());
			for (Map<String, Object> doc : (List<Map<String, Object>>) seed.getValue()) {
				Map<String, Object> copy = new LinkedHashMap<>(doc);
				copy.put("id", String.valueOf(++lastId[0]));
				copy.put("user_id", user.profile.get("user_id"));
				copy.put("media", new ArrayList<>((List<Object>) doc.get("media")));
				user.list("documents").add(copy);
			}
		}

		s.route("user_documents/get", c -> c.user().list("documents"));

		s.route("user_documents/add", c -> {
			User user = c.user();
			c.required("description");
			Map<String, Object> doc = new LinkedHashMap<>();
			doc.put("id", String.valueOf(++lastId[0]));
			doc.put("user_id", user.profile.get("user_id"));
			doc.put("created_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			doc.put("media", new ArrayList<>(c.saveFiles("upload")));
			setFields(doc, c);
			user.list("documents").add(doc);
			c.message = "Document added.";
			return null;
		});

		s.route("user_documents/update", c -> {
			Map<String, Object> doc = document(c, c.param("id"));
			c.required("description");
			setFields(doc, c);
			((List<Object>) doc.get("media")).addAll(c.saveFiles("upload"));
			return null;
		});

		s.route("user_documents/delete", c -> {
			c.user().list("documents").remove(document(c, c.param("id")));
			return null;
		});

		s.route("user_documents/images/delete", c -> {
			String image = c.required("image");
			if (!((List<String>) document(c, c.param("doc_id")).get("media")).removeIf(m -> m.replace("{base}", s.url()).equals(image))) {
				throw new Failure(4, "This image is not in the document.");
			}
			return null;
		});
	}

	private static void setFields(Map<String, Object> doc, Call c) {
		for (String field : FIELDS) {
			doc.put(field, c.param(field) == null ? "" : c.param(field).trim());
		}
	}

	/** The caller's document of that id; another user's or an unknown one refuses the call. */
	private static Map<String, Object> document(Call c, String id) throws Failure {
		for (Map<String, Object> doc : c.user().list("documents")) {
			if (doc.get("id").equals(id)) {
				return doc;
			}
		}
		throw new Failure(4, "This document was not found.");
	}
}
