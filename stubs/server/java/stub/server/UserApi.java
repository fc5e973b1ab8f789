// Part of the server stand-in: app version, SMS codes, sign-in, passwords and sign-out.
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

final class UserApi {

    private static final SecureRandom random = new SecureRandom();

    static void register(StubServer server) {
        server.route("/pjms/user/getAppVersion", UserApi::appVersion);
        server.route("/api_ca/login/smssend2", call -> sendCode(call, false));
        server.route("/api_ca/login/smssendtofindpw", call -> sendCode(call, true));
        server.route("/api_ca/login/loginuser", UserApi::signIn);
        server.route("/api_ca/login/forgetpassword", UserApi::resetPassword);
        server.route("/api_ca/login/changepassword", StubServer.signed(UserApi::changePassword));
        server.route("/api_ca/login/logout", StubServer.signed(UserApi::signOut));
    }

    /** status "0" with the newest version; versionType "0" when the caller already has it. */
    private static JSONObject appVersion(Call call) throws JSONException {
        JSONObject refusal = call.refusal();
        if (refusal != null) {
            return refusal;
        }
        JSONObject latest = new JSONObject(call.state.appVersion.toString());
        if (compareVersions(latest.getString("versionNo"), call.body.optString("useVersion", "0")) <= 0) {
            latest.put("versionType", "0");
        }
        return Call.ok().put("status", "0").put("data", latest);
    }

    static int compareVersions(String a, String b) {
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            int aPart = i < aParts.length ? Integer.parseInt(aParts[i]) : 0;
            int bPart = i < bParts.length ? Integer.parseInt(bParts[i]) : 0;
            if (aPart != bPart) {
                return Integer.compare(aPart, bPart);
            }
        }
        return 0;
    }

    private static JSONObject sendCode(Call call, boolean registeredOnly) throws JSONException {
        String tel = call.body.optString("tel", "");
        if (!tel.matches("1\\d{10}")) {
            return Call.fail(301, "手机号码格式不正确");
        }
        if (registeredOnly && call.state.user(tel) == null) {
            return Call.fail(302, "该手机号未注册");
        }
        // The code is only kept in smsCodes and printed to the server log; no text message leaves
        // this process, so a caller reads it from the log or from StubState.smsCode.
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        call.state.smsCodes.put(tel, code);
        call.state.log("SMS to " + tel + ": " + code);
        return Call.ok();
    }

    /** Takes the code sent to the phone; false when it is not the one sent. */
    private static boolean takeCode(Call call, String tel) {
        String code = call.body.optString("code", "");
        if (code.isEmpty() || !code.equals(call.state.smsCodes.get(tel))) {
            return false;
        }
        call.state.smsCodes.remove(tel);
        return true;
    }

    /** Password or SMS code; the first sign-in with a code creates the user. A new session replaces the old. */
    private static JSONObject signIn(Call call) throws JSONException {
        String tel = call.body.optString("tel", "");
        String password = call.body.optString("passWord", "");
        StubState.User user = call.state.user(tel);
        if (!password.isEmpty()) {
            if (user == null || !password.equals(user.password)) {
                return Call.fail(201, "手机号或密码错误");
            }
        } else {
            if (!takeCode(call, tel)) {
                return Call.fail(202, "验证码错误");
            }
        }
        String lastDevice = user == null ? null : user.uuid;
        user = call.state.signIn(tel, call.body.optString("uuid", null), call.body.optString("deviceToken", null));
        if (lastDevice != null && !lastDevice.equals(user.uuid)) {
            CarApi.message(user, InfoApi.ACCOUNT, tel, "您的账号在新的设备上登录，如非本人操作请及时修改密码");
        }
        JSONObject driver = new JSONObject()
                .put("appId", user.appId)
                .put("secret", user.secret)
                .put("usableGiveMoney", ScoreApi.usableGiveMoney(call.state, user))
                .put("usableIntegral", String.valueOf(InfoApi.usableIntegral(call.state, user)));
        return Call.ok().put("userSocialDriver", driver);
    }

    private static JSONObject resetPassword(Call call) throws JSONException {
        String tel = call.body.optString("tel", "");
        StubState.User user = call.state.user(tel);
        if (user == null) {
            return Call.fail(302, "该手机号未注册");
        }
        if (!takeCode(call, tel)) {
            return Call.fail(202, "验证码错误");
        }
        user.password = call.body.getString("newPassWord");
        return Call.ok();
    }

    private static JSONObject changePassword(Call call, StubState.User user) throws JSONException {
        if (user.password != null && !user.password.equals(call.body.optString("passWord"))) {
            return Call.fail(203, "原密码错误");
        }
        user.password = call.body.getString("newPassWord");
        return Call.ok();
    }

    private static JSONObject signOut(Call call, StubState.User user) throws JSONException {
        user.secret = null;
        return Call.ok();
    }
}
