/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): points, punch cards, gift cards, rebates and premium offers.
 * Its seed data is under "rewards" in data.json. Points live in the core User (AccountEndpoints.addPoints); each user's
 * punches, gift-card entries, rebates account and offer redemptions live in User.state.
 */
package standin;

import standin.WebServiceStandIn.Call;
import standin.WebServiceStandIn.Failure;
import standin.WebServiceStandIn.User;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RewardEndpoints {

	private RewardEndpoints() {
	}

	@SuppressWarnings("unchecked")
	static void register(WebServiceStandIn s) {
		Map<String, Object> data = s.map("rewards");
		Map<String, Object> punchCodes = (Map<String, Object>) data.get("punch_codes");
		int[] nextId = { 1 };

		s.route("rewards/transfer", c -> {
			User user = c.user();
			User to = s.userByEmail(c.required("email"));
			int points = number(c.required("points"));
			if (to == null) {
				throw new Failure(6, "No account uses this email.");
			}
			if (points < 1 || points > user.points) {
				throw new Failure(1, "You do not have enough points.");
			}
			AccountEndpoints.addPoints(user, -points, "Points sent to " + to.email());
			AccountEndpoints.addPoints(to, points, "Points from " + user.email());
			c.message = "You sent " + points + " points to " + to.email() + ".";
			return null;
		});

		s.route("rewards/redeem_options", c -> {
			c.user();
			return data.get("redeem_options");
		});

		s.route("legal/get", c -> data.get("legal"));

		s.route("punch_cards/cards", c -> {
			User user = c.user();
			List<Object> cards = new ArrayList<>();
			for (Map<String, Object> card : (List<Map<String, Object>>) data.get("punch_cards")) {
				if (card.get("shop_number").equals(s.storeNumber(user))) {
					Map<String, Object> item = new LinkedHashMap<>(card);
					item.put("user", progress(user, card));
					cards.add(item);
				}
			}
			return cards;
		});

		s.route("punch_cards/punch", c -> {
			Map<String, Object> card = card(s, data, c);
			if (!c.required("verify_code").equals(punchCodes.get(card.get("shop_number")))) {
				throw new Failure(1, "The verification code is not valid.");
			}
			punch(card, progress(c.user(), card), number(c.required("count")), nextId);
			c.message = "Punched!";
			return null;
		});

		s.route("punch_cards/exchange_points", c -> {
			User user = c.user();
			Map<String, Object> card = card(s, data, c);
			int cost = number((String) card.get("points"));
			if (user.points < cost) {
				throw new Failure(1, "You do not have enough points for this punch.");
			}
			AccountEndpoints.addPoints(user, -cost, "Punch for " + card.get("name"));
			punch(card, progress(user, card), 1, nextId);
			return null;
		});

		s.route("punch_cards/redeem", c -> {
			User user = c.user();
			for (Map<String, Object> card : (List<Map<String, Object>>) data.get("punch_cards")) {
				Map<String, Object> progress = progress(user, card);
				List<Map<String, Object>> full = (List<Map<String, Object>>) progress.get("redeemable_cards");
				for (Map<String, Object> done : full) {
					if (done.get("punch_card_user_id").equals(c.arg)) {
						if (!c.required("verify_code").equals(punchCodes.get(card.get("shop_number")))) {
							throw new Failure(1, "The verification code is not valid.");
						}
						full.remove(done);
						((Map<String, Object>) progress.get("redeemed")).put("isRedeemed", Boolean.TRUE);
						((Map<String, Object>) progress.get("redeemed")).put("redeemedOn", LocalDate.now().toString());
						return null;
					}
				}
			}
			throw new Failure(5, "This card can not be redeemed.");
		});

		s.route("gift_cards/get", c -> {
			User user = c.user();
			Map<String, Object> gifts = (Map<String, Object>) data.get("gift_cards");
			Map<String, Object> current = new LinkedHashMap<>((Map<String, Object>) gifts.get("current"));
			current.put("user_entries", String.valueOf(user.state.getOrDefault("gift_entries", 0)));
			current.put("reward_points_converted", String.valueOf(user.state.getOrDefault("gift_points", 0)));
			Map<String, Object> contents = new LinkedHashMap<>();
			contents.put("currentCard", current);
			contents.put("pastCards", gifts.get("past"));
			return contents;
		});

		s.route("gift_cards/get_redeemp_points_options", c -> {
			c.user();
			return data.get("gift_options");
		});

		s.route("gift_cards/redeem_reward_points_for_entries", c -> {
			User user = c.user();
			String points = c.required("points");
			for (Map<String, Object> option : (List<Map<String, Object>>) data.get("gift_options")) {
				if (points.equals(option.get("reward_points_required"))) {
					int cost = number(points);
					int entries = number((String) option.get("gift_card_entires_received"));
					if (user.points < cost) {
						throw new Failure(1, "You do not have enough points for this redemption.");
					}
					AccountEndpoints.addPoints(user, -cost, "Gift card entries");
					user.state.merge("gift_entries", entries, (a, b) -> (Integer) a + (Integer) b);
					user.state.merge("gift_points", cost, (a, b) -> (Integer) a + (Integer) b);
					c.message = "You received " + entries + " gift card entries!";
					return null;
				}
			}
			throw new Failure(5, "No such redemption option.");
		});

		s.route("rebates/login", c -> {
			rebatesAccount(c);
			return null;
		});

		s.route("rebates/register", c -> {
			User user = c.user();
			if (user.state.containsKey("rebates_account")) {
				throw new Failure(1, "You already have a rebates account.");
			}
			Map<String, Object> account = new LinkedHashMap<>();
			account.put("id", String.valueOf(nextId[0]++));
			account.put("app_user_id", user.profile.get("user_id"));
			fillAccount(c, account);
			user.state.put("rebates_account", account);
			c.message = "Your rebates account is ready.";
			return null;
		});

		s.route("rebates/update-account", c -> {
			fillAccount(c, rebatesAccount(c));
			c.message = "Your rebates account is updated.";
			return null;
		});

		s.route("rebates/me", c -> {
			Map<String, Object> me = new LinkedHashMap<>(rebatesAccount(c));
			me.remove("password");
			Map<String, Object> rebates = new LinkedHashMap<>();
			rebates.put("person", c.user().list("rebate_submissions"));
			me.put("rebates", rebates);
			return me;
		});

		s.route("rebates/miscellaneous", c -> {
			c.user();
			return data.get("rebates_misc");
		});

		s.route("rebates/offers", c -> {
			User user = c.user();
			List<Object> offers = new ArrayList<>();
			for (Map<String, Object> offer : (List<Map<String, Object>>) data.get("rebate_offers")) {
				Map<String, Object> item = new LinkedHashMap<>(offer);
				for (Map<String, Object> sent : user.list("rebate_submissions")) {
					if (sent.get("offerId").equals(offer.get("offer_id"))) {
						item.put("submitted", "1");
						item.put("status", sent.get("status"));
					}
				}
				offers.add(item);
			}
			return offers;
		});

		s.route("rebates/request", c -> {
			rebatesAccount(c);
			for (Map<String, Object> offer : (List<Map<String, Object>>) data.get("rebate_offers")) {
				if (offer.get("offer_id").equals(c.arg)) {
					List<String> receipts = c.saveFiles("upload");
					if (receipts.isEmpty()) {
						throw new Failure(2, "An image of your receipt is required for all rebate submissions");
					}
					Map<String, Object> sent = new LinkedHashMap<>(offer);
					sent.put("submissionId", String.valueOf(nextId[0]++));
					sent.put("offerId", offer.get("offer_id"));
					sent.put("offerNumber", offer.get("offer_number"));
					sent.put("storeNumber", s.storeNumber(c.user()));
					sent.put("submissionDate", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
					sent.put("submissionType", "app");
					sent.put("status", "pending");
					sent.put("statusDetail", "Your receipts are being reviewed.");
					sent.put("receipts", receipts);
					c.user().list("rebate_submissions").add(sent);
					c.message = "Your rebate request has been submitted.";
					return null;
				}
			}
			throw new Failure(5, "No such rebate offer.");
		});

		s.route("states", c -> data.get("states"));

		s.route("premium_offers/get", c -> {
			User user = c.user();
			List<Object> current = new ArrayList<>();
			for (Map<String, Object> offer : (List<Map<String, Object>>) data.get("premium_offers")) {
				if (offer.get("shop_number").equals(s.storeNumber(user))) {
					Map<String, Object> item = new LinkedHashMap<>(offer);
					item.put("redeemed", String.valueOf(redemptions(user, offer)));
					current.add(item);
				}
			}
			Map<String, Object> contents = new LinkedHashMap<>();
			contents.put("current", current);
			contents.put("history", user.list("premium_redemptions"));
			return contents;
		});

		s.route("premium_offers/redeem", c -> {
			User user = c.user();
			Map<String, Object> offer = premiumOffer(s, data, c);
			String staff = c.required("staff");
			if (redemptions(user, offer) >= number((String) offer.get("max_redeems"))) {
				throw new Failure(1, "You have already redeemed this offer.");
			}
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("redeemed_id", String.valueOf(nextId[0]++));
			row.put("offer_id", offer.get("id"));
			row.put("shop_number", offer.get("shop_number"));
			row.put("shop_name", s.store((String) offer.get("shop_number")).get("display_name"));
			row.put("campaign_title", offer.get("title"));
			row.put("filename", offer.get("filename"));
			row.put("filepath", offer.get("filepath"));
			row.put("staff_name", staff);
			row.put("redeem_date", LocalDate.now().toString());
			user.list("premium_redemptions").add(0, row);
			return null;
		});

		s.route("premium_offers/share", c -> {
			User user = c.user();
			Map<String, Object> offer = premiumOffer(s, data, c);
			List<Map<String, Object>> contacts = (List<Map<String, Object>>) Json.parse(c.required("contacts"));
			if (contacts.isEmpty()) {
				throw new Failure(2, "No Contact Selected");
			}
			for (Map<String, Object> contact : contacts) {
				Map<String, Object> share = new LinkedHashMap<>(contact);
				share.put("offer_id", offer.get("id"));
				user.list("offer_shares").add(share);
			}
			return null;
		});

		s.route("app/update_share_count", c -> {
			c.user();
			int count = number(c.required("count"));
			((Map<String, Object>) data.computeIfAbsent("share_counts", k -> new LinkedHashMap<>()))
					.merge(c.required("shop_number"), count, (a, b) -> (Integer) a + (Integer) b);
			return null;
		});
	}

	static int number(String text) throws Failure {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			throw new Failure(2, "Not a number: " + text);
		}
	}

	/** The punch card of the call's id at the user's shop. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> card(WebServiceStandIn s, Map<String, Object> data, Call c) throws Failure {
		for (Map<String, Object> card : (List<Map<String, Object>>) data.get("punch_cards")) {
			if (card.get("id").equals(c.arg) && card.get("shop_number").equals(s.storeNumber(c.user()))) {
				return card;
			}
		}
		throw new Failure(5, "No such punch card.");
	}

	/** The user's progress on a card, in the shape of the card's "user" object. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> progress(User user, Map<String, Object> card) {
		Map<String, Object> all = (Map<String, Object>) user.state.computeIfAbsent("punch_cards", k -> new LinkedHashMap<>());
		return (Map<String, Object>) all.computeIfAbsent((String) card.get("id"), k -> {
			Map<String, Object> progress = new LinkedHashMap<>();
			Map<String, Object> redeemed = new LinkedHashMap<>();
			redeemed.put("isRedeemed", Boolean.FALSE);
			redeemed.put("redeemedOn", null);
			progress.put("current_punches", 0);
			progress.put("cardRedeemable", Boolean.FALSE);
			progress.put("redeemed", redeemed);
			progress.put("redeemable_cards", new ArrayList<Map<String, Object>>());
			return progress;
		});
	}

	/**
	 * Adds punches. A card that takes punches ("ignore_punches" "0") turns each full round into a
	 * completed card to redeem and starts again; any other card stops when full.
	 */
	@SuppressWarnings("unchecked")
	static void punch(Map<String, Object> card, Map<String, Object> progress, int count, int[] nextId) throws Failure {
		int needed = number((String) card.get("punches"));
		int now = (Integer) progress.get("current_punches") + count;
		boolean rounds = "0".equals(card.get("ignore_punches"));
		while (rounds && now >= needed) {
			now -= needed;
			Map<String, Object> done = new LinkedHashMap<>();
			done.put("punch_card_user_id", String.valueOf(nextId[0]++));
			done.put("shop_number", card.get("shop_number"));
			done.put("title", card.get("name"));
			done.put("description", card.get("disclaimer"));
			done.put("number", card.get("punches"));
			done.put("name", card.get("name"));
			done.put("card_added_date", LocalDate.now().toString());
			((List<Map<String, Object>>) progress.get("redeemable_cards")).add(done);
		}
		progress.put("current_punches", Math.min(now, needed));
		progress.put("cardRedeemable", !rounds && now >= needed);
	}

	/** The user's rebates account; none refuses the call. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> rebatesAccount(Call c) throws Failure {
		Map<String, Object> account = (Map<String, Object>) c.user().state.get("rebates_account");
		if (account == null) {
			throw new Failure(5, "You have no rebates account yet.");
		}
		return account;
	}

	static void fillAccount(Call c, Map<String, Object> account) throws Failure {
		for (String field : new String[] { "first_name", "last_name", "address1", "city", "state", "zip", "email", "password", "phone" }) {
			account.put(field, c.required(field));
		}
		account.put("address2", c.param("address2"));
	}

	/** The premium offer of the call's "id" at the user's shop. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> premiumOffer(WebServiceStandIn s, Map<String, Object> data, Call c) throws Failure {
		String id = c.required("id");
		for (Map<String, Object> offer : (List<Map<String, Object>>) data.get("premium_offers")) {
			if (offer.get("id").equals(id) && offer.get("shop_number").equals(s.storeNumber(c.user()))) {
				return offer;
			}
		}
		throw new Failure(5, "No such offer.");
	}

	static int redemptions(User user, Map<String, Object> offer) {
		int count = 0;
		for (Map<String, Object> row : user.list("premium_redemptions")) {
			count += row.get("offer_id").equals(offer.get("id")) ? 1 : 0;
		}
		return count;
	}
}
