// Part of the server stand-in: the user's nickname, feedback, system messages and points.
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class InfoApi {

    /** Types of the system messages written here (CarApi.message writes the device's as 1). */
    static final int ACCOUNT = 2, FEEDBACK = 4;

    static void register(StubServer server) {
        server.route("/api_ca/login/updateuserdetails", call -> CarApi.signed(call, InfoApi::updateNickName));
        server.route("/api_ca/home/addFeedback", call -> CarApi.signed(call, InfoApi::addFeedback));
        server.route("/api_ca/home/gethistorysysmsg", call -> CarApi.signed(call, InfoApi::messages));
        server.route("/api_ca/home/gethistoryintegral", call -> CarApi.signed(call, InfoApi::points));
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
        List<JSONObject> records = pointRecords(user);
        int size = Math.max(1, call.body.optInt("pageSize", 20));
        int from = (Math.max(1, call.body.optInt("pageNum", 1)) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(records.size(), from + size); i++) {
            page.put(records.get(records.size() - 1 - i));
        }
        return Call.ok().put("usableIntegral", String.valueOf(usableIntegral(user))).put("integralArray", page);
    }

    /** The points records of the user's trips, oldest first: integral, startTime, comment. */
    static List<JSONObject> pointRecords(StubState.User user) throws JSONException {
        return new ArrayList<>(); // trips land with the trip branch
    }

    /** The points the user's trips earned. */
    static int usableIntegral(StubState.User user) throws JSONException {
        int total = 0;
        for (JSONObject record : pointRecords(user)) {
            total += record.getInt("integral");
        }
        return total;
    }
}
