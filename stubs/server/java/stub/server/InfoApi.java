// Part of the server stand-in: the user's nickname, feedback, system messages and points.
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class InfoApi {

    /** Types of the system messages the server writes (CarApi.message writes them). */
    static final int DEVICE = 1, ACCOUNT = 2, FEEDBACK = 4;

    static void register(StubServer server) {
        server.route("/api_ca/login/updateuserdetails", StubServer.signed(InfoApi::updateNickName));
        server.route("/api_ca/home/addFeedback", StubServer.signed(InfoApi::addFeedback));
        server.route("/api_ca/home/gethistorysysmsg", StubServer.signed(InfoApi::messages));
        server.route("/api_ca/home/gethistoryintegral", StubServer.signed(InfoApi::points));
    }

    private static JSONObject updateNickName(Call call, StubState.User user) throws JSONException {
        String nickName = call.body.optString("nickName", "").trim();
        if (nickName.isEmpty()) {
            return Call.fail(301, "昵称不能为空");
        }
        user.nickName = nickName;
        CarApi.message(user, ACCOUNT, nickName, "您的昵称已修改为“" + nickName + "”");
        return Call.ok();
    }

    /** The comment comes Base64-encoded; the server keeps the text. */
    private static JSONObject addFeedback(Call call, StubState.User user) throws JSONException {
        String text = new String(Base64.getMimeDecoder().decode(call.body.optString("comment", "")), StandardCharsets.UTF_8);
        if (text.trim().isEmpty()) {
            return Call.fail(301, "反馈内容不能为空");
        }
        user.feedback.add(text);
        CarApi.message(user, FEEDBACK, "", "感谢您的反馈，我们会尽快处理");
        return Call.ok();
    }

    /** Newest first. */
    private static JSONObject messages(Call call, StubState.User user) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = user.messages.size() - 1; i >= 0; i--) {
            array.put(user.messages.get(i));
        }
        return Call.ok().put("msgArray", array);
    }

    /** One page of the points records, newest first, with the points total. */
    private static JSONObject points(Call call, StubState.User user) throws JSONException {
        List<JSONObject> records = pointRecords(call.state, user);
        int size = Math.max(1, call.body.optInt("pageSize", 20));
        int from = (Math.max(1, call.body.optInt("pageNum", 1)) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(records.size(), from + size); i++) {
            page.put(records.get(records.size() - 1 - i));
        }
        return Call.ok().put("usableIntegral", String.valueOf(usableIntegral(call.state, user))).put("integralArray", page);
    }

    /**
     * The points records of the user's uploaded trips, oldest first: integral, startTime, comment.
     * The rule: 1 point per km of a trip, rounded; trips that earn none give no record.
     */
    static List<JSONObject> pointRecords(StubState state, StubState.User user) throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        for (JSONObject trip : state.trips(user.appId)) {
            double km = new ScoreApi.Journey(trip).meters / 1000;
            if (Math.round(km) > 0) {
                records.add(new JSONObject()
                        .put("integral", Math.round(km))
                        .put("startTime", time.format(new Date(StubState.tripStart(trip) * 1000)))
                        .put("comment", String.format(Locale.CHINA, "行程 %.1f 公里", km)));
            }
        }
        return records;
    }

    /** The points the user's trips earned. */
    static long usableIntegral(StubState state, StubState.User user) throws JSONException {
        long total = 0;
        for (JSONObject record : pointRecords(state, user)) {
            total += record.getLong("integral");
        }
        return total;
    }
}
