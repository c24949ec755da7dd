/*
 * API stand-in: the campus's buildings, places and merchants (unsigned, as the maps ask for them),
 * a merchant's menu by its menu id, and the two dining halls' menus from the day asked for on, with
 * their items' nutrition facts.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import apistub.ApiServer.Reply;

final class Places {
	static void register(ApiServer server) {
		for (String kind : new String[] { "Buildings", "Places", "Merchants" })
			server.route("GET", "drexel/Places/" + kind, false, request -> ApiServer.json(server.store.get(kind.toLowerCase())));

		// Guests reach merchant menus from the maps, so this is answered signed or not
		server.route("GET", "d1m/DragonCard/Merchants/{id}/Menu", false, request -> {
			JsonElement menu = server.store.getAsJsonObject("merchantMenus").get(request.param("id"));
			return menu == null ? new Reply(404, "No menu for merchant " + request.param("id")) : ApiServer.json(menu);
		});

		// date=M/D: that day of this year and the days after it, each item given by its key
		server.route("GET", "d1m/Dining/{venue}/Menu", false, request -> {
			JsonObject stored = server.store.getAsJsonObject("diningMenus").getAsJsonObject(request.param("venue"));
			if (stored == null || !request.query.containsKey("date"))
				return new Reply(404, "No menu");
			String[] md = request.query.get("date").split("/");
			LocalDate from = LocalDate.now().withMonth(Integer.parseInt(md[0])).withDayOfMonth(Integer.parseInt(md[1]));
			JsonObject items = server.store.getAsJsonObject("diningItems").getAsJsonObject(request.param("venue"));
			JsonObject menu = new JsonObject();
			menu.add("MenuTitle", stored.get("MenuTitle"));
			JsonArray days = new JsonArray();
			for (JsonElement day : ApiServer.render(stored.get("Days")).getAsJsonArray()) {
				long ms = ApiServer.millis(day.getAsJsonObject().get("Day").getAsString());
				if (Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate().isBefore(from))
					continue;
				for (JsonElement meal : day.getAsJsonObject().getAsJsonArray("MealTimes")) {
					for (JsonElement course : meal.getAsJsonObject().getAsJsonArray("MealCourses")) {
						JsonArray listed = new JsonArray();
						for (JsonElement key : course.getAsJsonObject().getAsJsonArray("MenuItems"))
							listed.add(items.get(key.getAsString()));
						course.getAsJsonObject().add("MenuItems", listed);
					}
				}
				days.add(day);
			}
			menu.add("Days", days);
			return ApiServer.json(menu);
		});

		server.route("GET", "d1m/Dining/{venue}/MenuItems/{key}", false, request -> {
			JsonObject items = server.store.getAsJsonObject("diningItems").getAsJsonObject(request.param("venue"));
			JsonElement item = items == null ? null : items.get(request.param("key"));
			return item == null ? new Reply(404, "No menu item " + request.param("key")) : ApiServer.json(item);
		});
	}
}
