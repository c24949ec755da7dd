/*
 * API stand-in: the signed-in user's "Me" delta. Each hashed section is sent whole when the app's
 * hash of its cached copy differs, else with no Data; LMS course items are sent when modified
 * after the time the app gives per course (all of them when it gives none).
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

final class Me {
	private static final String[][] HASHED = {
		{ "CourseSections", "courseSections" },
		{ "DragonCardAccounts", "dragonCardAccounts" },
		{ "Holds", "holds" },
		{ "Interviews", "interviews" },
		{ "LeaveBalances", "leaveBalances" },
		{ "MealPlans", "mealPlans" },
	};

	static void register(ApiServer server) {
		server.route("POST", "d1m/Me/Delta", true, request -> {
			JsonObject user = server.user(request.user);
			JsonObject ask = request.json().getAsJsonObject();
			JsonObject delta = new JsonObject();

			delta.add("Announcements", data(ApiServer.render(list(user, "announcements"))));

			for (String[] section : HASHED) {
				JsonArray items = ApiServer.render(list(user, section[1])).getAsJsonArray();
				String hash = sha1(items.toString());
				JsonObject answer = new JsonObject();
				if (!ask.has(section[0] + "Hash") || !hash.equals(ask.get(section[0] + "Hash").getAsString())) {
					JsonObject changed = new JsonObject();
					changed.add("Data", items);
					changed.addProperty("Hash", hash);
					answer.add("Data", changed);
				}
				delta.add(section[0], answer);
			}

			Map<String, Long> since = new HashMap<String, Long>();
			for (JsonElement pair : ask.getAsJsonArray("LmsCourseDataSince"))
				since.put(pair.getAsJsonObject().get("Key").getAsString(), ApiServer.millis(pair.getAsJsonObject().get("Value").getAsString()));
			JsonArray courses = new JsonArray();
			JsonObject lms = user.has("lms") ? ApiServer.render(user.get("lms")).getAsJsonObject() : new JsonObject();
			for (Map.Entry<String, JsonElement> course : lms.entrySet()) {
				if (!since.isEmpty() && !since.containsKey(course.getKey()))
					continue;
				long after = since.isEmpty() ? Long.MIN_VALUE : since.get(course.getKey());
				JsonObject data = new JsonObject();
				data.addProperty("CrnTerm", course.getKey());
				for (String kind : new String[] { "Announcements", "CalendarEntries", "GradebookEntries" }) {
					JsonArray modified = new JsonArray();
					for (JsonElement item : course.getValue().getAsJsonObject().getAsJsonArray(kind)) {
						if (ApiServer.millis(item.getAsJsonObject().get("LastModified").getAsString()) > after)
							modified.add(item);
					}
					data.add(kind, data(modified));
				}
				courses.add(data);
			}
			delta.add("LmsCourseData", data(courses));
			return ApiServer.json(delta);
		});
	}

	/** The user's list under that name (empty when the user has none). */
	static JsonArray list(JsonObject user, String name) {
		return user.has(name) ? user.getAsJsonArray(name) : new JsonArray();
	}

	/** {"Data": items}, the envelope most of the API's lists come in. */
	static JsonObject data(JsonElement items) {
		JsonObject envelope = new JsonObject();
		envelope.add("Data", items);
		return envelope;
	}

	static String sha1(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%040x", new BigInteger(1, digest));
	}
}
