/*
 * API stand-in: the content preview the guest dashboard shows, made from the same campus data the
 * full screens' endpoints serve (calendar events, news feeds, athletic events, photos, questions).
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class Content {
	static void register(ApiServer server) {
		server.route("GET", "d1m/ContentPreview", false, request -> {
			JsonObject preview = new JsonObject();
			long now = System.currentTimeMillis();
			JsonArray upcoming = new JsonArray();
			for (JsonElement event : ApiServer.render(server.store.get("calendarEvents")).getAsJsonArray()) {
				if (ApiServer.millis(event.getAsJsonObject().get("Start").getAsString()) >= now && upcoming.size() < 3)
					upcoming.add(event);
			}
			preview.add("CalendarUpcomingEvents", Me.data(upcoming));
			preview.add("CandidCampusRecentPhotos", Me.data(ApiServer.render(server.store.get("candidPhotos"))));
			preview.add("CandidQuestionRecentQuestions", Me.data(ApiServer.render(server.store.get("candidQuestions"))));
			JsonObject news = ApiServer.render(server.store.get("news")).getAsJsonObject();
			preview.add("TriangleNewsFeed", Me.data(news.get("RssTriangleFeed")));
			preview.add("DrexelNowNewsFeed", Me.data(news.get("RssDailyDigest")));
			preview.add("AthleticsTopStoriesNewsFeed", Me.data(news.get("RssAthleticsTopStories")));
			preview.add("AthleticsRecentScores", Me.data(athletics(server, true)));
			preview.add("AthleticsUpcomingGames", Me.data(athletics(server, false)));
			return ApiServer.json(preview);
		});
	}

	/** Athletic events already played (newest first) or still to come (soonest first). */
	static JsonArray athletics(ApiServer server, boolean played) {
		long now = System.currentTimeMillis();
		List<JsonElement> events = new ArrayList<JsonElement>();
		for (JsonElement event : ApiServer.render(server.store.get("athleticEvents")).getAsJsonArray()) {
			if ((date(event) < now) == played)
				events.add(event);
		}
		events.sort(Comparator.comparingLong(Content::date));
		if (played)
			Collections.reverse(events);
		JsonArray sorted = new JsonArray();
		events.forEach(sorted::add);
		return sorted;
	}

	private static long date(JsonElement event) {
		return ApiServer.millis(event.getAsJsonObject().get("eventDate").getAsString());
	}
}
