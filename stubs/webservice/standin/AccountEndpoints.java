/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): accounts and sessions,
 * the side menu and its badges, the points for screens, the specials of the home banner, and the
 * catalogue of services that several screens choose from.
 */
package standin;

import standin.WebServiceStandIn.Call;
import standin.WebServiceStandIn.Failure;
import standin.WebServiceStandIn.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class AccountEndpoints {

	private AccountEndpoints() {
	}

	@SuppressWarnings("unchecked")
	static void register(WebServiceStandIn s) {
		for (Map<String, Object> seed : s.list("users")) {
			User user = s.addUser((String) seed.get("email"), (String) seed.get("password"),
					(String) seed.get("first_name"), (String) seed.get("last_name"), (String) seed.get("phone"));
			if (seed.get("store") != null) {
				user.profile.put("user_center", s.store((String) seed.get("store")));
			}
			user.points = ((Number) seed.get("points")).intValue();
		}

		s.route("xauth/register", c -> {
			String email = c.required("email");
			if (s.userByEmail(email) != null) {
				throw new Failure(1, "An account with this email already exists.");
			}
			User user = s.addUser(email, c.required("password"), c.required("first_name"),
					c.required("last_name"), c.param("phone"));
			user.state.put("recommended_reminder", "1".equals(c.param("recommended_reminder")) ? 1 : 0);
			c.message = "Your account is ready.";
			return null;
		});

		s.route("xauth/login", c -> {
			User user = s.userByEmail(c.required("xauth_identifier"));
			if (user == null || !user.password.equals(c.param("xauth_password"))) {
				throw new Failure(1, "Invalid email or password.");
			}
			user.token = UUID.randomUUID().toString();
			user.secret = UUID.randomUUID().toString();
			return s.userResponse(user, true);
		});

		s.route("xauth/logout", c -> {
			c.user().token = null;
			c.message = "You are logged out.";
			return null;
		});

		s.route("xauth/check_email", c -> {
			String email = c.required("email");
			User user = s.userByEmail(email);
			Map<String, Object> person = user == null ? null : user.profile;
			for (Map<String, Object> known : s.list("people")) {
				if (person == null && email.equalsIgnoreCase((String) known.get("email"))) {
					person = known;
				}
			}
			if (person == null) {
				throw new Failure(6, "This email is not known.");
			}
			Map<String, Object> contents = new LinkedHashMap<>();
			contents.put("first_name", person.get("first_name"));
			contents.put("last_name", person.get("last_name"));
			contents.put("phone", person.get("phone"));
			return contents;
		});

		s.route("xauth/forgot", c -> {
			User user = s.userByEmail(c.required("email"));
			if (user == null) {
				throw new Failure(6, "No account uses this email.");
			}
			user.state.put("password_reset_requested", Boolean.TRUE);
			c.message = "We sent the instructions to reset your password to " + user.email() + ".";
			return null;
		});

		s.route("user/get", c -> s.userResponse(c.user(), false));

		s.route("user/update_device", c -> {
			c.user().state.put("device_token", c.required("regid"));
			return null;
		});

		s.route("menu/get_v3", c -> {
			User user = c.userOrNull();
			Set<String> seen = user == null ? new HashSet<>() : (Set<String>) user.state.computeIfAbsent("badges_seen", k -> new HashSet<String>());
			List<Object> categories = new ArrayList<>();
			for (Map<String, Object> category : s.list("menu")) {
				List<Object> children = new ArrayList<>();
				for (Map<String, Object> option : (List<Map<String, Object>>) category.get("options")) {
					Object when = option.get("when");
					if ("in".equals(when) && user == null || "out".equals(when) && user != null) {
						continue;
					}
					Map<String, Object> child = new LinkedHashMap<>(option);
					child.remove("when");
					child.put("show_item", Boolean.TRUE);
					Number count = (Number) option.get("badge");
					child.remove("badge");
					Map<String, Object> badges = new LinkedHashMap<>();
					boolean shown = user != null && count != null && !seen.contains(option.get("id"));
					badges.put("include_badges", shown);
					badges.put("count", shown ? count : 0);
					child.put("badges", badges);
					children.add(child);
				}
				if (children.isEmpty()) {
					continue;
				}
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("id", category.get("id"));
				item.put("title", category.get("title"));
				Map<String, Object> wrapper = new LinkedHashMap<>();
				wrapper.put("child", children);
				item.put("children", wrapper);
				categories.add(item);
			}
			return categories;
		});

		s.route("user_badges/user_view", c -> {
			((Set<String>) c.user().state.computeIfAbsent("badges_seen", k -> new HashSet<String>())).add(c.arg);
			return null;
		});

		s.route("rewards/available_tags", c -> {
			c.user();
			return new ArrayList<>(s.map("reward_tags").keySet());
		});

		s.route("rewards/award_points", c -> {
			User user = c.user();
			String slug = c.required("slug");
			Number points = (Number) s.map("reward_tags").get(slug);
			Set<String> awarded = (Set<String>) user.state.computeIfAbsent("awarded_once", k -> new HashSet<String>());
			if (points == null || s.list("reward_once").contains(slug) && !awarded.add(slug)) {
				throw new Failure(5, "No points for this.");
			}
			addPoints(user, points.intValue(), (String) s.map("reward_names").getOrDefault(slug, slug));
			Map<String, Object> contents = new LinkedHashMap<>();
			contents.put("awarded", String.valueOf(points));
			contents.put("new_total", String.valueOf(user.points));
			contents.put("return_text", "You earned " + points + " points!");
			return contents;
		});

		s.route("rewards/user_points", c -> {
			User user = c.user();
			Map<String, Object> contents = new LinkedHashMap<>();
			contents.put("total_points", String.valueOf(user.points));
			contents.put("user_points", user.pointsHistory);
			return contents;
		});

		s.route("specials/get", c -> s.list("specials"));

		s.route("services/get", c -> {
			User user = c.userOrNull();
			String store = user == null ? null : s.storeNumber(user);
			List<Object> offered = store == null ? new ArrayList<>() : (List<Object>) s.map("services_at_store").get(store);
			List<Object> services = new ArrayList<>();
			for (Map<String, Object> service : s.list("services")) {
				Map<String, Object> item = new LinkedHashMap<>(service);
				item.put("available_service_at_center", offered != null && offered.contains(service.get("id")) ? "1" : "0");
				services.add(item);
			}
			return services;
		});
	}

	/** Adds (or, negative, takes) points and writes the history row the points screen lists. */
	static void addPoints(User user, int points, String name) {
		user.points += points;
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("points", String.valueOf(points));
		row.put("point_name", name);
		user.pointsHistory.add(0, row);
	}
}
