/*
 * API stand-in: personal announcements (read and dismissed state kept on the user's announcements),
 * the Candid Campus photo contest (photos with captions and their images, submissions, which are
 * listed as photos served with their own bytes), the Candid Question of the
 * week (the newest published question is the current one; votes per user, comments) and the phone
 * directory search, whose match points it computes from how well each entry matches the terms.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

final class Community {
	static void register(ApiServer server) {
		// ---- personal announcements ----
		server.route("GET", "d1m/Me/Announcements", true, request -> {
			List<JsonElement> shown = new ArrayList<JsonElement>();
			for (JsonElement item : ApiServer.render(Me.list(server.user(request.user), "announcements")).getAsJsonArray())
				if (!item.getAsJsonObject().get("IsDismissed").getAsBoolean())
					shown.add(item);
			return ApiServer.json(newestFirst(shown, "Date"));
		});
		server.route("PUT", "d1m/Me/Announcements/Read", true, request -> mark(server, request, "IsRead"));
		server.route("PUT", "d1m/Me/Announcements/Delete", true, request -> mark(server, request, "IsDismissed"));

		// ---- Candid Campus ----
		server.route("GET", "duapp4/CandidCampus/Photos", false, request -> {
			List<JsonElement> photos = new ArrayList<JsonElement>();
			for (JsonElement photo : ApiServer.render(server.store.get("candidPhotos")).getAsJsonArray()) {
				List<JsonElement> captions = new ArrayList<JsonElement>();
				photo.getAsJsonObject().getAsJsonArray("Captions").forEach(captions::add);
				captions.sort(Comparator.comparingInt((JsonElement c) -> -c.getAsJsonObject().get("Mojo").getAsInt()));
				photo.getAsJsonObject().add("Captions", array(captions));
				photos.add(photo);
			}
			return ApiServer.json(newestFirst(photos, "Published"));
		});
		server.route("PUT", "duapp4/CandidCampus/Submissions", true, request -> {
			JsonObject submission = request.json().getAsJsonObject();
			JsonArray submissions = server.store.getAsJsonArray("candidSubmissions");
			submission.addProperty("SubmissionId", submissions.size() + 1);
			submission.addProperty("UserId", request.user);
			submission.addProperty("SubmitAt", ApiServer.dotNet(System.currentTimeMillis()));
			submissions.add(submission);
			// and is listed as a photo, "s-" and its number, whose image is its own bytes
			JsonObject photo = new JsonObject();
			photo.addProperty("PhotoId", "s-" + submissions.size());
			photo.addProperty("Published", submission.get("SubmitAt").getAsString());
			photo.addProperty("PhotoUri", "http://" + request.exchange.getRequestHeaders().getFirst("Host") + "/duapp4/CandidCampus/Photo?guid=s-" + submissions.size());
			photo.add("PhotoCredit", submission.get("Credit"));
			photo.add("PhotoCaption", submission.get("Caption"));
			photo.addProperty("ActivePhoto", false);
			photo.add("Captions", new JsonArray());
			server.store.getAsJsonArray("candidPhotos").add(photo);
			return ApiServer.json(submission);
		});
		// Each photo's image, at the address listed (PhotoUri) and at the current photo's address the
		// guest dashboard asks for: a submission's own bytes, else the file photos/<PhotoId>.png
		// beside the store
		ApiServer.Handler image = request -> image(server, request.params.getOrDefault("guid", request.query.get("guid")));
		server.route("GET", "duapp4/CandidCampus/Photo", false, image);
		server.route("GET", "duapp4/CandidCampus/Photos/{guid}/Image", false, image);

		// ---- Candid Question ----
		server.route("GET", "duapp4/CandidQuestion/Questions", false, request -> {
			String user = server.verify(request.exchange.getRequestHeaders().getFirst("Authorization"), request.url);
			List<JsonElement> past = published(server);
			past.remove(0);
			JsonArray answered = new JsonArray();
			for (JsonElement question : past)
				answered.add(forUser(server, question.getAsJsonObject(), user));
			return ApiServer.json(answered);
		});
		server.route("GET", "duapp4/CandidQuestion/Questions/Current", true,
				request -> ApiServer.json(forUser(server, published(server).get(0).getAsJsonObject(), request.user)));
		server.route("PUT", "duapp4/CandidQuestion/Questions/Current/Answers", true, request -> {
			JsonObject vote = request.json().getAsJsonObject();
			JsonObject question = question(server, vote.get("QuestionId").getAsLong());
			if (question == null)
				return new ApiServer.Reply(404, "No such question");
			JsonObject votes = server.store.getAsJsonObject("candidVotes");
			if (!votes.has(request.user))
				votes.add(request.user, new JsonObject());
			votes.getAsJsonObject(request.user).add(question.get("QuestionId").getAsString(), vote.get("AnswerDetails"));
			for (JsonElement item : question.getAsJsonArray("Answers")) {
				JsonObject answer = item.getAsJsonObject();
				double total = answer.get("TotalVotes").getAsDouble() + 1;
				answer.addProperty("TotalVotes", total);
				for (JsonElement detail : vote.getAsJsonArray("AnswerDetails")) {
					if (detail.getAsJsonObject().get("QuestionAnswerId").getAsLong() != answer.get("QuestionAnswerId").getAsLong())
						continue;
					long chosen = answer.get("AnswerChosenCount").getAsLong();
					long rank = detail.getAsJsonObject().get("RankOrder").getAsLong();
					if (rank > 0)
						answer.addProperty("AvgRank", round((answer.get("AvgRank").getAsDouble() * chosen + rank) / (chosen + 1)));
					answer.addProperty("AnswerChosenCount", chosen + 1);
				}
				if (!question.get("QuestionType").getAsString().equals("R"))
					answer.addProperty("Rating", round(100 * answer.get("AnswerChosenCount").getAsLong() / total));
			}
			return ApiServer.json(forUser(server, question, request.user));
		});
		server.route("PUT", "duapp4/CandidQuestion/Questions/Current/Comments", true, request -> {
			JsonObject body = request.json().getAsJsonObject();
			JsonObject question = question(server, body.get("QuestionId").getAsLong());
			if (question == null)
				return new ApiServer.Reply(404, "No such question");
			long id = 1;
			for (JsonElement other : server.store.getAsJsonArray("candidQuestions"))
				for (JsonElement c : other.getAsJsonObject().getAsJsonArray("Comments"))
					id = Math.max(id, c.getAsJsonObject().get("CommentId").getAsLong() + 1);
			JsonObject comment = new JsonObject();
			comment.addProperty("CommentId", id);
			comment.addProperty("CommentText", body.get("CommentText").getAsString());
			comment.addProperty("MojoId", id);
			comment.addProperty("UserId", request.user);
			comment.addProperty("Mojo", 0);
			comment.addProperty("QuestionId", question.get("QuestionId").getAsLong());
			comment.addProperty("SubmitAt", ApiServer.dotNet(System.currentTimeMillis()));
			comment.addProperty("UserMojoRating", 0);
			comment.addProperty("Votes", 0);
			comment.addProperty("ObsceneLevel", 0);
			comment.addProperty("UserObsceneRating", 0);
			comment.addProperty("Appropriated", false);
			comment.addProperty("UserAppropriated", false);
			question.getAsJsonArray("Comments").add(comment);
			return ApiServer.json(comment);
		});

		// ---- directory ----
		server.route("GET", "dda/Directory/People", true, request -> {
			String[] terms = request.query.getOrDefault("term", "").trim().toLowerCase().split("\\s+");
			List<JsonElement> found = new ArrayList<JsonElement>();
			for (JsonElement item : server.store.getAsJsonArray("directory")) {
				JsonObject entry = item.getAsJsonObject();
				boolean wanted = "true".equals(request.query.get("staff")) && entry.get("bStaff").getAsBoolean()
						|| "true".equals(request.query.get("faculty")) && entry.get("bFaculty").getAsBoolean()
						|| "true".equals(request.query.get("student")) && entry.get("bStudent").getAsBoolean();
				double points = wanted && terms[0].length() > 0 ? points(entry, terms) : 0;
				if (points > 0) {
					JsonObject match = entry.deepCopy();
					match.addProperty("dPoints", points);
					JsonObject wrapped = new JsonObject();
					wrapped.add("PhonebookEntry", match);
					found.add(wrapped);
				}
			}
			found.sort(Comparator.comparingDouble((JsonElement e) -> -e.getAsJsonObject().getAsJsonObject("PhonebookEntry").get("dPoints").getAsDouble()));
			JsonObject set = new JsonObject();
			set.add("Entries", array(found));
			JsonArray sets = new JsonArray();
			sets.add(set);
			JsonObject reply = new JsonObject();
			reply.add("Resultsets", sets);
			return ApiServer.json(reply);
		});
	}

	/** Sets the flag on the signed-in user's announcement whose id is the request body. */
	private static ApiServer.Reply mark(ApiServer server, ApiServer.Request request, String flag) {
		for (JsonElement item : Me.list(server.user(request.user), "announcements")) {
			if (item.getAsJsonObject().get("AnnouncementID").getAsString().equals(request.body.trim())) {
				item.getAsJsonObject().addProperty(flag, true);
				return ApiServer.json(item);
			}
		}
		return new ApiServer.Reply(404, "No such announcement");
	}

	private static ApiServer.Reply image(ApiServer server, String guid) throws IOException {
		for (JsonElement photo : server.store.getAsJsonArray("candidPhotos")) {
			if (!photo.getAsJsonObject().get("PhotoId").getAsString().equals(guid))
				continue;
			if (guid.startsWith("s-")) {
				JsonObject submission = server.store.getAsJsonArray("candidSubmissions").get(Integer.parseInt(guid.substring(2)) - 1).getAsJsonObject();
				return new ApiServer.Reply(200, Base64.getMimeDecoder().decode(submission.get("PhotoAsBase64String").getAsString()));
			}
			return new ApiServer.Reply(200, Files.readAllBytes(server.folder.resolve("photos").resolve(guid + ".png")));
		}
		return new ApiServer.Reply(404, "No such photo");
	}

	/** Questions published by now, newest (the current one) first. */
	private static List<JsonElement> published(ApiServer server) {
		List<JsonElement> questions = new ArrayList<JsonElement>();
		for (JsonElement question : ApiServer.render(server.store.get("candidQuestions")).getAsJsonArray())
			if (ApiServer.millis(question.getAsJsonObject().get("Published").getAsString()) <= System.currentTimeMillis())
				questions.add(question);
		JsonArray sorted = newestFirst(questions, "Published");
		questions.clear();
		sorted.forEach(questions::add);
		return questions;
	}

	/** The store's question with that id, when it is the current one; else null. */
	private static JsonObject question(ApiServer server, long id) {
		if (published(server).get(0).getAsJsonObject().get("QuestionId").getAsLong() != id)
			return null;
		for (JsonElement question : server.store.getAsJsonArray("candidQuestions"))
			if (question.getAsJsonObject().get("QuestionId").getAsLong() == id)
				return question.getAsJsonObject();
		return null;
	}

	/** The question as the user (null: a guest) sees it: whether they voted on it and commented. */
	private static JsonObject forUser(ApiServer server, JsonObject question, String user) {
		JsonObject seen = ApiServer.render(question).getAsJsonObject();
		String id = seen.get("QuestionId").getAsString();
		JsonObject votes = server.store.getAsJsonObject("candidVotes");
		seen.addProperty("UserAnswered", user != null && votes.has(user) && votes.getAsJsonObject(user).has(id));
		boolean commented = false;
		for (JsonElement comment : seen.getAsJsonArray("Comments"))
			commented |= comment.getAsJsonObject().get("UserId").getAsString().equals(user);
		seen.addProperty("UserCommented", commented);
		return seen;
	}

	/**
	 * How well an entry's names match every term, 0 to 100: a term equal to a name counts 100, the
	 * start of a name the share of the name it covers, elsewhere in a name half that; 0 when a term
	 * matches no name.
	 */
	private static double points(JsonObject entry, String[] terms) {
		double sum = 0;
		for (String term : terms) {
			double best = 0;
			for (String key : new String[] { "vcNameFirst", "vcNameMiddle", "vcNameLast" }) {
				String name = entry.get(key).getAsString().toLowerCase();
				if (name.isEmpty())
					continue;
				if (name.equals(term))
					best = 100;
				else if (name.startsWith(term))
					best = Math.max(best, 100.0 * term.length() / name.length());
				else if (name.contains(term))
					best = Math.max(best, 50.0 * term.length() / name.length());
			}
			if (best == 0)
				return 0;
			sum += best;
		}
		return round(sum / terms.length);
	}

	private static JsonArray newestFirst(List<JsonElement> items, String dateKey) {
		items.sort(Comparator.comparingLong((JsonElement item) -> -ApiServer.millis(item.getAsJsonObject().get(dateKey).getAsString())));
		return array(items);
	}

	private static JsonArray array(List<JsonElement> items) {
		JsonArray array = new JsonArray();
		items.forEach(array::add);
		return array;
	}

	private static double round(double value) {
		return Math.round(value * 10) / 10.0;
	}
}
