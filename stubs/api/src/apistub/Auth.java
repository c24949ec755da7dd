/*
 * API stand-in: sign-in and the device/user records of the start path.
 */
package apistub;

final class Auth {
	static void register(ApiServer server) {
	}
}
