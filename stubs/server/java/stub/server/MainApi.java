// Part of the server stand-in: what the main screen asks on start: user details, SIM status, banners.
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

final class MainApi {

    static void register(StubServer server) {
        server.route("/api_ca/login/getuserdetails", StubServer.signed(MainApi::userDetails));
        server.route("/api_ca/login/getUniReginfo", StubServer.signed(MainApi::simStatus));
        server.route("/api_ca/home/getindexbanner", MainApi::banners);
    }

    /**
     * carStruts "0" while no car form is on file, "1" after; obdId "" while no device is bound;
     * usableIntegral the points the user's trips earned.
     */
    private static JSONObject userDetails(Call call, StubState.User user) throws JSONException {
        return Call.ok()
                .put("portrait", user.portrait)
                .put("nickName", user.nickName)
                .put("obdId", user.obdId == null ? "" : user.obdId)
                .put("carStruts", user.car == null ? "0" : "1")
                .put("open_SDK", user.openSdk)
                .put("usableIntegral", String.valueOf(InfoApi.usableIntegral(call.state, user)));
    }

    /** The bound device's SIM status; "-1" (nothing to check) while no device is bound. */
    private static JSONObject simStatus(Call call, StubState.User user) throws JSONException {
        return Call.ok().put("status", user.obdId == null ? "-1" : user.simStatus);
    }

    private static JSONObject banners(Call call) throws JSONException {
        JSONObject refusal = call.refusal();
        if (refusal != null) {
            return refusal;
        }
        return Call.ok().put("bannerArray", call.state.data("banners.json").getJSONArray("bannerArray"));
    }
}
