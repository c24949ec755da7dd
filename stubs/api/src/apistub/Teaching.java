/*
 * API stand-in: the faculty member's teaching. Taught courses (each with its registered students),
 * a course's roster, and for one student of a course the instructor teaches: the gradebook, the LMS
 * activity counted over the asked date range, and the term's advisers.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;

final class Teaching {
	static void register(ApiServer server) {
		server.route("GET", "duapp4/Faculty/Courses", true, request -> {
			JsonArray courses = new JsonArray();
			for (JsonElement course : section(server, "taughtCourses", request.user, new JsonArray()).getAsJsonArray()) {
				JsonObject copy = course.getAsJsonObject().deepCopy();
				copy.remove("Students");
				courses.add(copy);
			}
			return ApiServer.json(courses);
		});

		server.route("GET", "duapp4/Faculty/StudentRegistrations/{term}/{crn}", true, request -> {
			JsonArray students = roster(server, request.user, request.param("crn") + "." + request.param("term"));
			JsonArray registrations = new JsonArray();
			for (JsonElement id : students)
				registrations.add(server.store.getAsJsonObject("studentRecords").get(id.getAsString()));
			return ApiServer.json(registrations);
		});

		server.route("GET", "d1m/Faculty/Courses/{crnTerm}/Students/{student}/Gradebook", true, request -> {
			JsonObject books = section(server, "studentGradebooks", request.param("student"), new JsonObject()).getAsJsonObject();
			return ApiServer.json(books.has(request.param("crnTerm")) ? books.get(request.param("crnTerm")) : new JsonArray());
		});

		server.route("GET", "d1m/Faculty/Courses/{crnTerm}/Students/{student}/Activity", true, request -> {
			String crnTerm = request.param("crnTerm");
			JsonObject all = section(server, "studentActivity", request.param("student"), new JsonObject()).getAsJsonObject();
			if (!all.has(crnTerm))
				return ApiServer.json(new JsonArray());
			JsonObject activity = ApiServer.render(all.get(crnTerm)).getAsJsonObject();
			long from = day(request.query.get("start"));
			long to = day(request.query.get("end")) + 24L * 3600 * 1000;

			JsonObject stats = new JsonObject();
			JsonArray crnTerms = new JsonArray();
			crnTerms.add(crnTerm);
			stats.add("crnTerms", crnTerms);
			stats.addProperty("studentUserId", request.param("student"));
			JsonObject content = new JsonObject();
			content.addProperty("AssignmentCount", count(activity, "Assignments", from, to, null));
			content.addProperty("TestCount", count(activity, "Tests", from, to, null));
			content.addProperty("SurveyCount", count(activity, "Surveys", from, to, null));
			stats.add("CourseContent", content);
			JsonObject discussion = new JsonObject();
			discussion.addProperty("PostCount", count(activity, "Posts", from, to, discussion));
			stats.add("Discussion", discussion);
			JsonObject session = new JsonObject();
			session.addProperty("SessionCount", count(activity, "Sessions", from, to, session));
			stats.add("Session", session);
			return ApiServer.json(stats);
		});

		server.route("GET", "d1m/Faculty/Students/{student}/Advisors", true, request -> {
			String term = request.query.get("term");
			JsonObject byTerm = section(server, "studentAdvisors", request.param("student"), new JsonObject()).getAsJsonObject();
			return ApiServer.json(byTerm.has(term) ? byTerm.get(term) : new JsonArray());
		});
	}

	/** The store section's entry for that id, or the fallback. */
	private static JsonElement section(ApiServer server, String name, String id, JsonElement fallback) {
		JsonObject section = server.store.getAsJsonObject(name);
		return section.has(id) ? section.get(id) : fallback;
	}

	/** The registered students of the faculty member's course "CRN.TERM" (none when not taught). */
	private static JsonArray roster(ApiServer server, String faculty, String crnTerm) {
		for (JsonElement course : section(server, "taughtCourses", faculty, new JsonArray()).getAsJsonArray()) {
			JsonObject c = course.getAsJsonObject();
			if (crnTerm.equals(c.get("CRN").getAsString() + "." + c.get("YearTerm").getAsString()))
				return c.getAsJsonArray("Students");
		}
		return new JsonArray();
	}

	/** Midnight of "M/D" (no year: its latest occurrence up to today), in epoch ms. */
	private static long day(String monthDay) {
		String[] md = monthDay.split("/");
		LocalDate today = LocalDate.now();
		LocalDate date = LocalDate.of(today.getYear(), Integer.parseInt(md[0]), Integer.parseInt(md[1]));
		if (date.isAfter(today))
			date = date.minusYears(1);
		return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** How many of the dates listed under kind fall in [from, to); first and last into span when given. */
	private static int count(JsonObject activity, String kind, long from, long to, JsonObject span) {
		int n = 0;
		long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
		for (JsonElement date : activity.getAsJsonArray(kind)) {
			long ms = ApiServer.millis(date.getAsString());
			if (ms >= from && ms < to) {
				n++;
				first = Math.min(first, ms);
				last = Math.max(last, ms);
			}
		}
		if (span != null && n > 0) {
			span.addProperty(kind.equals("Posts") ? "FirstPost" : "FirstAccess", ApiServer.dotNet(first));
			span.addProperty(kind.equals("Posts") ? "LastPost" : "LastAccess", ApiServer.dotNet(last));
		}
		return n;
	}
}
