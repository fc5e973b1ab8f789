// Part of the server stand-in: the car's position (the last point of its newest uploaded trip) and its electric fence.
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MapApi {

    static void register(StubServer server) {
        server.route("/api_ca/extend/carposition", StubServer.signed(MapApi::position));
        server.route("/api_ca/extend/electricfence", StubServer.signed(MapApi::fence));
        server.route("/api_ca/extend/openelectricfence", StubServer.signed(MapApi::openFence));
        server.route("/api_ca/extend/closeelectricfence", StubServer.signed(MapApi::closeFence));
    }

    /**
     * The last point of the user's newest trip (by start), or the refusal the map screens branch
     * on: 701 no device bound, 702 the device's SIM is not verified yet, 703 no trip uploaded.
     */
    private static JSONObject position(Call call, StubState.User user) throws JSONException {
        if (user.obdId == null) {
            return CarApi.noDevice();
        }
        if (!"2".equals(user.simStatus)) {
            return Call.fail(702, "设备未激活，请先完成SIM卡实名认证");
        }
        JSONObject newest = null;
        for (JSONObject trip : call.state.trips(user.appId)) {
            if (trip.optJSONArray("journey_data") != null && trip.getJSONArray("journey_data").length() > 0
                    && (newest == null || StubState.tripStart(trip) >= StubState.tripStart(newest))) {
                newest = trip;
            }
        }
        if (newest == null) {
            return Call.fail(703, "暂无车辆位置信息，请行驶后再试");
        }
        JSONArray points = newest.getJSONArray("journey_data");
        JSONObject last = points.getJSONObject(points.length() - 1);
        return Call.ok().put("gpsLatitude", last.getDouble("lat")).put("gpsLongitude", last.getDouble("lng"));
    }

    /** The position on the map's datum (the same as the fixes here), an address, and the fence: flag "1" with its range when open. */
    private static JSONObject fence(Call call, StubState.User user) throws JSONException {
        JSONObject reply = position(call, user);
        if (!reply.getBoolean("success")) {
            return reply;
        }
        double latitude = reply.getDouble("gpsLatitude");
        double longitude = reply.getDouble("gpsLongitude");
        return reply.put("latitude", latitude).put("longitude", longitude)
                .put("address", ScoreApi.address(latitude, longitude))
                .put("flag", user.fence == null ? "0" : "1")
                .put("range", user.fence == null ? "" : user.fence.getString("range"));
    }

    private static JSONObject openFence(Call call, StubState.User user) throws JSONException {
        JSONObject position = position(call, user);
        if (!position.getBoolean("success")) {
            return position;
        }
        if (!call.body.optString("range").matches("[1-9]\\d{0,4}")) {
            return Call.fail(707, "围栏半径有误");
        }
        user.fence = new JSONObject().put("range", call.body.getString("range"));
        return Call.ok();
    }

    private static JSONObject closeFence(Call call, StubState.User user) throws JSONException {
        if (user.obdId == null) {
            return CarApi.noDevice();
        }
        if (user.fence == null) {
            return Call.fail(708, "电子围栏未开启");
        }
        user.fence = null;
        return Call.ok();
    }
}
