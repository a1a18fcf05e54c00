/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): accident reports and the places search.
 * Its seed data is under "safety" in data.json: the places the places search knows, and the reports
 * each user already filed, by email. Stands in also for the maps places service (autocomplete and
 * details, in that service's own JSON), which the app reaches through the same base address.
 */
package standin;

import standin.WebServiceStandIn.Call;
import standin.WebServiceStandIn.Failure;
import standin.WebServiceStandIn.Raw;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SafetyEndpoints {

	private SafetyEndpoints() {
	}

	private static final String[] MEDIA = { "image", "insurance", "audio" };

	@SuppressWarnings("unchecked")
	static void register(WebServiceStandIn s) {
		Map<String, Object> safety = s.map("safety");
		List<Map<String, Object>> places = (List<Map<String, Object>>) safety.get("places");
		int[] nextId = { 1 };
		Map<String, Object> seeded = (Map<String, Object>) safety.get("reports");
		for (String email : seeded.keySet()) {
			for (Map<String, Object> report : (List<Map<String, Object>>) seeded.get(email)) {
				s.userByEmail(email).list("accident_reports").add(report);
				nextId[0] = Math.max(nextId[0], Integer.parseInt((String) report.get("report_id")) + 1);
				for (String kind : MEDIA) {
					for (Map<String, Object> media : (List<Map<String, Object>>) ((Map<String, Object>) report.get("media")).get(kind)) {
						nextId[0] = Math.max(nextId[0], Integer.parseInt((String) media.get("media_id")) + 1);
					}
				}
			}
		}

		s.route("accident_reports/get", c -> {
			List<Map<String, Object>> reports = new ArrayList<>();
			for (Map<String, Object> report : c.user().list("accident_reports")) {
				Map<String, Object> row = new LinkedHashMap<>(report);
				Map<String, Object> media = (Map<String, Object>) row.remove("media");
				row.put("image_count", String.valueOf(((List<?>) media.get("image")).size()));
				row.put("audio_count", String.valueOf(((List<?>) media.get("audio")).size()));
				row.put("insurance_count", String.valueOf(((List<?>) media.get("insurance")).size()));
				row.put("document_count", row.get("insurance_count"));
				reports.add(row);
			}
			Map<String, Object> contents = new LinkedHashMap<>();
			contents.put("reports", reports);
			return contents;
		});

		s.route("accident_reports/add", c -> {
			Map<String, Object> report = new LinkedHashMap<>();
			report.put("report_id", String.valueOf(nextId[0]++));
			report.put("date_submitted", LocalDate.now().toString());
			report.put("status", "Submitted");
			Map<String, Object> media = new LinkedHashMap<>();
			for (String kind : MEDIA) {
				media.put(kind, new ArrayList<Map<String, Object>>());
			}
			report.put("media", media);
			fill(report, c, nextId);
			c.user().list("accident_reports").add(report);
			c.message = "Your accident report was sent.";
			return null;
		});

		s.route("accident_reports/details", c -> report(c));

		s.route("accident_reports/update", c -> {
			Map<String, Object> report = report(c);
			fill(report, c, nextId);
			List<String> removed = Arrays.asList(c.param("delete_media") == null ? new String[0] : c.param("delete_media").split(","));
			for (String kind : MEDIA) {
				((List<Map<String, Object>>) ((Map<String, Object>) report.get("media")).get(kind))
						.removeIf(m -> removed.contains(m.get("media_id")));
			}
			c.message = "Your accident report was updated.";
			return null;
		});

		s.route("accident_reports/delete", c -> {
			c.user().list("accident_reports").remove(report(c));
			return null;
		});

		s.route("maps/api/place/autocomplete/json", c -> {
			// No key parameter is checked, and a missing input gives ZERO_RESULTS, while the real
			// places service refuses a request without a key with REQUEST_DENIED and one without
			// input with INVALID_REQUEST; predictions here come only from the seeded places whose
			// description contains the input, ignoring case, and carry just description and
			// reference, with no place_id.
			String input = c.param("input") == null ? "" : c.param("input").toLowerCase();
			List<Map<String, Object>> predictions = new ArrayList<>();
			for (Map<String, Object> place : places) {
				if (!input.isEmpty() && ((String) place.get("description")).toLowerCase().contains(input)) {
					Map<String, Object> prediction = new LinkedHashMap<>();
					prediction.put("description", place.get("description"));
					prediction.put("reference", place.get("reference"));
					predictions.add(prediction);
				}
			}
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
			reply.put("predictions", predictions);
			return new Raw("application/json; charset=utf-8", Json.write(reply));
		});

		s.route("maps/api/place/details/json", c -> {
			// No key is checked here either; an unknown or missing reference gives NOT_FOUND, and
			// a match returns the seeded place map itself as the result.
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("status", "NOT_FOUND");
			for (Map<String, Object> place : places) {
				if (place.get("reference").equals(c.param("reference"))) {
					reply.put("status", "OK");
					reply.put("result", place);
				}
			}
			return new Raw("application/json; charset=utf-8", Json.write(reply));
		});
	}

	/** The user's report of the call's report_id. */
	private static Map<String, Object> report(Call c) throws Failure {
		String id = c.required("report_id");
		for (Map<String, Object> report : c.user().list("accident_reports")) {
			if (id.equals(report.get("report_id"))) {
				return report;
			}
		}
		throw new Failure(4, "This accident report was not found.");
	}

	/** Sets the posted fields of a report and adds its posted files. */
	@SuppressWarnings("unchecked")
	private static void fill(Map<String, Object> report, Call c, int[] nextId) throws Failure {
		String location = c.required("location");
		String claimNumber = c.required("claim_number");
		report.put("comments", c.required("comments"));
		report.put("location", location);
		report.put("claim_number", claimNumber);
		report.put("my_center", c.param("my_center"));
		Map<String, Object> company = new LinkedHashMap<>();
		company.put("name", c.param("company_name"));
		company.put("phone", c.param("company_phone"));
		company.put("email", c.param("company_email"));
		report.put("company_info", company);
		Map<String, Object> media = (Map<String, Object>) report.get("media");
		String[][] parts = { { "image", "image" }, { "insurance_card", "insurance" }, { "audio", "audio" } };
		for (String[] part : parts) {
			for (String url : c.saveFiles(part[0])) {
				Map<String, Object> file = new LinkedHashMap<>();
				file.put("media_id", String.valueOf(nextId[0]++));
				file.put("filename", url);
				((List<Map<String, Object>>) media.get(part[1])).add(file);
			}
		}
	}
}
