/*
 * API stand-in: the news and athletics feeds by key, athletic scores and upcoming games, and campus
 * events (upcoming from a day, at most a number, with images when asked; one event by key), from
 * the same campus data the content preview serves. The app signs these calls even for guests, so
 * they are routed unsigned.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class News {
	static void register(ApiServer server) {
		server.route("GET", "d1m/News/{key}", false, request -> {
			JsonObject news = server.store.getAsJsonObject("news");
			return news.has(request.param("key")) ? ApiServer.json(news.get(request.param("key"))) : new ApiServer.Reply(404, "No feed " + request.param("key"));
		});
		server.route("GET", "d1m/Athletics/Scores", false, request -> ApiServer.json(Content.athletics(server, true)));
		server.route("GET", "d1m/Athletics/Events", false, request -> ApiServer.json(Content.athletics(server, false)));

		server.route("GET", "d1m/Calendar/Events", false, request -> {
			String[] monthDay = request.query.get("from").split("/");
			long from = LocalDate.now().withMonth(Integer.parseInt(monthDay[0])).withDayOfMonth(Integer.parseInt(monthDay[1]))
					.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			boolean images = "true".equals(request.query.get("images"));
			List<JsonElement> events = new ArrayList<JsonElement>();
			for (JsonElement event : ApiServer.render(server.store.get("calendarEvents")).getAsJsonArray()) {
				JsonObject e = event.getAsJsonObject();
				if (start(e) >= from && (!images || e.get("ImageUrl").getAsString().length() > 0))
					events.add(e);
			}
			events.sort(Comparator.comparingLong(e -> start(e.getAsJsonObject())));
			JsonArray list = new JsonArray();
			events.stream().limit(Integer.parseInt(request.query.get("max"))).forEach(list::add);
			return ApiServer.json(list);
		});
		server.route("GET", "d1m/Calendar/Events/{key}", false, request -> {
			for (JsonElement event : server.store.getAsJsonArray("calendarEvents")) {
				if (event.getAsJsonObject().get("EventKey").getAsString().equals(request.param("key")))
					return ApiServer.json(event);
			}
			return new ApiServer.Reply(404, "No event " + request.param("key"));
		});
	}

	private static long start(JsonObject event) {
		return ApiServer.millis(event.get("Start").getAsString());
	}
}
