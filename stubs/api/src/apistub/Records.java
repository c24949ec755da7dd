/*
 * API stand-in: the signed-in user's own records: photo identity, holds, grades, co-op interviews,
 * advisers, and campus-card transactions and meal swipes. Holds and interviews are the lists the
 * Me delta serves from the user's record; advisers are the per-term lists the instructor screens
 * serve too; the others come from per-user sections of the store.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import apistub.ApiServer.Reply;

final class Records {
	static void register(ApiServer server) {
		server.route("GET", "duapp4/Me/PhotoIdentity", true, request -> {
			JsonElement identity = own(server, "photoIdentities", request.user, null);
			return identity == null ? new Reply(404, "No photo identity for " + request.user) : ApiServer.json(identity);
		});
		server.route("GET", "d1m/Me/Holds", true, request -> ApiServer.json(Me.list(server.user(request.user), "holds")));
		server.route("GET", "d1m/Me/Coop/Interviews", true, request -> ApiServer.json(Me.list(server.user(request.user), "interviews")));
		server.route("GET", "d1m/Me/Grades", true, request -> {
			JsonObject none = new JsonObject();
			none.add("Levels", new JsonArray());
			return ApiServer.json(own(server, "grades", request.user, none));
		});
		// The student's advisers of the asked term; the app asks for none, which is the latest term's
		server.route("GET", "d1m/Me/Advisors", true, request -> {
			JsonObject byTerm = own(server, "studentAdvisors", request.user, new JsonObject()).getAsJsonObject();
			String term = request.query.getOrDefault("term", "");
			if (term.isEmpty())
				term = byTerm.keySet().stream().max(String::compareTo).orElse("");
			return ApiServer.json(byTerm.has(term) ? byTerm.get(term) : new JsonArray());
		});
		server.route("GET", "d1m/DragonCard/Transactions", true, request -> ApiServer.json(own(server, "dragonCardTransactions", request.user, new JsonArray())));
		server.route("GET", "d1m/DragonCard/MealSwipes", true, request -> ApiServer.json(own(server, "mealSwipes", request.user, new JsonArray())));
	}

	/** The user's entry in a per-user section of the store, or none when the user has no entry. */
	private static JsonElement own(ApiServer server, String section, String user, JsonElement none) {
		JsonObject entries = server.store.getAsJsonObject(section);
		return entries.has(user) ? entries.get(user) : none;
	}
}
