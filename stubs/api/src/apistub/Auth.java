/*
 * API stand-in: sign-in, roles, push registration of devices and app-download registration.
 */
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Base64;

import apistub.ApiServer.Reply;

final class Auth {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(ApiServer server) {
		// Sign-in: POST with "X-Http-Method-Override: PUT", body {"UserId","Password"}
		server.route("PUT", "d1m/Authentication", false, request -> {
			JsonObject creds = request.json().getAsJsonObject();
			JsonObject user = server.user(creds.get("UserId").getAsString());
			if (user == null || !user.get("password").getAsString().equals(creds.get("Password").getAsString()))
				return new Reply(401, "Unauthorized: unknown user id or wrong password");
			byte[] key = new byte[24];
			RANDOM.nextBytes(key);
			user.addProperty("authKey", Base64.getEncoder().encodeToString(key));
			JsonObject reply = new JsonObject();
			reply.addProperty("AuthKey", user.get("authKey").getAsString());
			reply.addProperty("UserId", user.get("id").getAsString());
			return ApiServer.json(reply);
		});

		server.route("GET", "d1m/Me/Roles", true, request -> ApiServer.json(server.user(request.user).get("roles")));

		// One record per device: whether it takes pushes, for which user, with which token
		server.route("POST", "d1m/Messaging/Devices", true, request -> {
			JsonObject device = request.json().getAsJsonObject();
			device.addProperty("SignedBy", request.user);
			server.store.getAsJsonObject("devices").add(device.get("DeviceId").getAsString(), device);
			return ApiServer.json(new JsonObject());
		});

		server.route("GET", "d1m/AppDownloads", false, request -> {
			JsonObject download = new JsonObject();
			download.addProperty("deviceId", request.query.get("deviceId"));
			download.addProperty("clientVersion", request.query.get("clientVersion"));
			download.addProperty("clientOs", request.query.get("clientOs"));
			server.store.getAsJsonArray("appDownloads").add(download);
			return ApiServer.json(new JsonArray());
		});
	}
}
