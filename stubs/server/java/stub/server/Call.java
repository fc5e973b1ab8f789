// Part of the server stand-in: one request, with the signature check every signed request goes through.
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Call {

    public final String path;
    public final JSONObject body;
    public final StubState state;

    Call(String path, JSONObject body, StubState state) {
        this.path = path;
        this.body = body;
        this.state = state;
    }

    public static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true).put("errorCode", 0);
    }

    public static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("success", false).put("errorCode", code).put("errorDescription", message);
    }

    /** The user the request names by appId (or userId), else the one last signed in on its uuid. */
    public StubState.User user() {
        String id = body.optString("appId", body.optString("userId", ""));
        if (!id.isEmpty()) {
            try {
                return state.usersByAppId.get(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        String uuid = body.optString("uuid", "");
        for (StubState.User user : state.usersByAppId.values()) {
            if (user.secret != null && uuid.equals(user.uuid)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Checks the signature when one is sent: null when the request may go on, else the error reply
     * (102 when the key belongs to a session that a newer sign-in replaced).
     */
    public JSONObject refusal() throws JSONException {
        String signature = body.optString("signature", "");
        if (signature.isEmpty()) {
            return null;
        }
        StubState.User user = user();
        if (user != null) {
            String text = signingText(body);
            if (user.secret != null && signature.equals(hmac(text, user.secret))) {
                return null;
            }
            for (String old : user.replacedSecrets) {
                if (signature.equals(hmac(text, old))) {
                    return fail(102, "该账号已在其他设备登录");
                }
            }
        }
        return fail(103, "签名校验失败");
    }

    /** As refusal(), and 401 when the request names no user the server knows. */
    public JSONObject refusalForUser() throws JSONException {
        JSONObject refusal = refusal();
        if (refusal == null && user() == null) {
            return fail(401, "用户不存在");
        }
        return refusal;
    }

    /** The values in sorted key order, as the app signs them. */
    static String signingText(JSONObject json) throws JSONException {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("signature")) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            Object value = json.get(key);
            if (value instanceof String) {
                String s = (String) value;
                if (s.contains("/Date(")) {
                    long ms = Long.parseLong(s.substring("/Date(".length(), s.length() - 2));
                    s = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(ms));
                }
                try {
                    value = URLEncoder.encode(s.replaceAll(" ", ""), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            } else if (value instanceof Boolean) {
                value = (Boolean) value ? "True" : "False";
            }
            text.append(value);
        }
        return text.toString();
    }

    static String hmac(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
