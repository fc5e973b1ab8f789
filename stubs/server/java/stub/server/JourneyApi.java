// Part of the server stand-in: trips the journey SDK uploads, and one trip's points for the map.
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JourneyApi {

    static void register(StubServer server) {
        server.route("/telemetry/procOffboardTrip", JourneyApi::offboardTrip);
        server.route("/pjms/driving/getJourneyV3", StubServer.signed(JourneyApi::journey));
    }

    /** Keeps the trip as received under the payload's user; status 0, or a non-zero status for an unknown user. */
    private static JSONObject offboardTrip(Call call) throws JSONException {
        StubState.User user = call.user();
        if (user == null) {
            return new JSONObject().put("status", 401).put("message", "用户不存在");
        }
        call.state.addTrip(user.appId, call.body);
        return new JSONObject().put("status", 0).put("message", "success");
    }

    /** The points of the user's trip that started at startTime (seconds), in the fields JourneyEventModel reads. */
    private static JSONObject journey(Call call, StubState.User user) throws JSONException {
        String startTime = call.body.optString("startTime", "");
        for (JSONObject trip : call.state.trips(user.appId)) {
            if (!String.valueOf(StubState.tripStart(trip)).equals(startTime)) {
                continue;
            }
            JSONArray points = trip.getJSONArray("journey_data");
            JSONArray events = new JSONArray();
            for (int i = 0; i < points.length(); i++) {
                JSONObject point = points.getJSONObject(i);
                events.put(new JSONObject()
                        .put("latitude", point.getDouble("lat"))
                        .put("longitude", point.getDouble("lng"))
                        .put("eventType", point.getInt("pointType"))
                        .put("eventSpeed", point.getDouble("speed"))
                        .put("bearing", point.getDouble("bearing")));
            }
            return Call.ok().put("journeyEvents", events);
        }
        return Call.fail(601, "行程不存在");
    }
}
