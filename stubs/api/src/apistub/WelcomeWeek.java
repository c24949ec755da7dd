/*
 * API stand-in: welcome-week orientations for a role (fetched unsigned), an orientation's sessions,
 * the full ones, tracks, colleges and locations, the signed-in user's college, registrations (by
 * their session's start) and small-group advising (SGA) appointment; registering for a session and
 * dropping it change the user's registrations and the session's count.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import apistub.ApiServer.Reply;

final class WelcomeWeek {
	static void register(ApiServer server) {
		// Every orientation when no role is asked for
		server.route("GET", "duapp4/ww/Orientations", false, request -> {
			JsonArray found = new JsonArray();
			for (JsonElement orientation : ww(server).getAsJsonArray("orientations")) {
				if (!request.query.containsKey("role") || string(orientation, "role").equals(request.query.get("role")))
					found.add(orientation);
			}
			return ApiServer.json(found);
		});

		for (String list : new String[] { "sessions", "tracks", "colleges", "locations" })
			server.route("GET", "duapp4/ww/orientations/{orientation}/" + list, true, request -> ApiServer.json(of(server, list, request.param("orientation"))));

		server.route("GET", "duapp4/ww/orientations/{orientation}/sessions/are_full", true, request -> {
			JsonArray full = new JsonArray();
			for (JsonElement session : of(server, "sessions", request.param("orientation"))) {
				if (isFull(session.getAsJsonObject())) {
					JsonObject id = new JsonObject();
					id.add("id", session.getAsJsonObject().get("id"));
					full.add(id);
				}
			}
			return ApiServer.json(full);
		});

		server.route("GET", "duapp4/ww/users/{user}/orientations/{orientation}/registrations", true, request -> {
			Map<String, String> starts = new HashMap<String, String>();
			for (JsonElement session : of(server, "sessions", request.param("orientation")))
				starts.put(string(session, "id"), ApiServer.render(session.getAsJsonObject().get("start")).getAsString());
			List<JsonElement> found = new ArrayList<JsonElement>();
			for (JsonElement registration : mine(server, "registrations", request.user)) {
				if (starts.containsKey(string(registration, "sessionId")))
					found.add(registration);
			}
			found.sort(Comparator.comparing(registration -> starts.get(string(registration, "sessionId"))));
			JsonArray sorted = new JsonArray();
			found.forEach(sorted::add);
			return ApiServer.json(sorted);
		});

		server.route("GET", "duapp4/ww/users/{user}/college", true, request -> {
			JsonObject colleges = ww(server).getAsJsonObject("userColleges");
			return ApiServer.json(colleges.has(request.user) ? colleges.get(request.user) : new JsonObject());
		});

		// A full session takes the user on its waitlist (the app offers Register only where there is room)
		server.route("POST", "duapp4/ww/orientations/{orientation}/sessions/{session}/registrations", true, request -> {
			JsonObject session = find(of(server, "sessions", request.param("orientation")), "id", request.param("session"));
			if (session == null)
				return new Reply(404, "Not found: session " + request.param("session"));
			JsonArray registrations = mine(server, "registrations", request.user);
			boolean full = isFull(session);
			JsonObject registration = new JsonObject();
			registration.addProperty("id", "r-" + UUID.randomUUID());
			registration.addProperty("sessionId", request.param("session"));
			registration.addProperty("studentId", request.user);
			registration.addProperty("status", full ? "Waitlisted" : "Registered");
			registrations.add(registration);
			if (!full)
				session.addProperty("registrationCount", session.get("registrationCount").getAsInt() + 1);
			return new Reply(201, registration);
		});

		server.route("DELETE", "duapp4/ww/orientations/{orientation}/sessions/{session}/registrations/{user}", true, request -> {
			JsonArray registrations = mine(server, "registrations", request.user);
			JsonObject registration = find(registrations, "sessionId", request.param("session"));
			if (registration == null)
				return new Reply(404, "Not found: no registration for " + request.param("session"));
			registrations.remove(registration);
			JsonObject session = find(of(server, "sessions", request.param("orientation")), "id", request.param("session"));
			if (string(registration, "status").equals("Registered"))
				session.addProperty("registrationCount", session.get("registrationCount").getAsInt() - 1);
			return ApiServer.json(registration);
		});

		server.route("GET", "d1m/WelcomeWeek/SGAAppointment", true, request -> ApiServer.json(mine(server, "sgaAppointments", request.user)));
	}

	private static JsonObject ww(ApiServer server) {
		return server.store.getAsJsonObject("welcomeWeek");
	}

	/** The items of a welcome-week list that belong to the orientation. */
	private static JsonArray of(ApiServer server, String list, String orientation) {
		JsonArray items = new JsonArray();
		for (JsonElement item : ww(server).getAsJsonArray(list)) {
			if (string(item, "orientationId").equals(orientation))
				items.add(item);
		}
		return items;
	}

	/** The user's list in a per-user section (made empty when the user has none). */
	private static JsonArray mine(ApiServer server, String section, String user) {
		JsonObject byUser = ww(server).getAsJsonObject(section);
		if (!byUser.has(user))
			byUser.add(user, new JsonArray());
		return byUser.getAsJsonArray(user);
	}

	private static JsonObject find(JsonArray items, String key, String value) {
		for (JsonElement item : items) {
			if (string(item, key).equals(value))
				return item.getAsJsonObject();
		}
		return null;
	}

	private static String string(JsonElement item, String key) {
		return item.getAsJsonObject().get(key).getAsString();
	}

	private static boolean isFull(JsonObject session) {
		int cap = session.get("registrationCap").getAsInt();
		return cap > 0 && session.get("registrationCount").getAsInt() >= cap;
	}
}
