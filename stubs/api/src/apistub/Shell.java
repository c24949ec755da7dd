/*
 * API stand-in: the app shell's own requests: release notes, the internal ads (Ads screen and the
 * user dashboard's panel) and the dashboard's meal plans.
 */
package apistub;

final class Shell {
	static void register(ApiServer server) {
		// Notes of every type and state; the app shows the published APP UPDATE ones. About and the
		// Ads screen are open to guests, whose requests are signed with an empty user.
		server.route("GET", "d1m/AppNotes", false, request -> ApiServer.json(server.store.get("appNotes")));
		server.route("GET", "d1m/InternalAds", false, request -> ApiServer.json(server.store.get("internalAds")));

		// The same plans the Me delta sends, fresh
		server.route("GET", "d1m/DragonCard/MealPlans", true, request -> ApiServer.json(Me.list(server.user(request.user), "mealPlans")));
	}
}
