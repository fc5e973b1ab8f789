// Part of the server stand-in: the user's details, feedback, system messages and points.
package stub.server;

final class InfoApi {

    static void register(StubServer server) {
    }

    /** The points the user's trips earned. */
    static int usableIntegral(StubState.User user) {
        return 0; // trips land with the trip branch
    }
}
