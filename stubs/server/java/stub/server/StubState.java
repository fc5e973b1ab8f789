// Part of the server stand-in: everything the server knows, built by earlier requests and its data files.
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubState {

    public static final class User {
        public String phone;
        public String password;
        public int appId;
        /** The key of the current session; null when signed out. */
        public String secret;
        public final List<String> replacedSecrets = new ArrayList<>();
        public String uuid;
        public String deviceToken;
        public String nickName;
        /** Avatar URL, "" until one is set. */
        public String portrait = "";
        /** Whether the trip-recording SDK is open to this user (open_SDK). */
        public boolean openSdk = true;
        /** The car on file as the car screens send it (carNo, owner, vCode, eCode, carBand, carSerious, saleId); null before it is added. */
        public JSONObject car;
        /** The bound OBD device's id; null when none is bound. */
        public String obdId;
        /** SIM real-name status of the bound device: "0" none sent, "1" being checked, "2" passed, "3" refused. */
        public String simStatus = "0";
        /** System messages the server wrote on events, oldest first: type, value, message, createTime. */
        public final List<JSONObject> messages = new ArrayList<>();
        /** The feedback texts the user sent, oldest first. */
        public final List<String> feedback = new ArrayList<>();

        /** The SIM real-name papers last accepted: userName, idCard, pic1, pic2, facePic; null before. */
        public JSONObject realName;
        /** The open electric fence: its range; null when closed. */
        public JSONObject fence;
    }

    private static final SecureRandom random = new SecureRandom();
    private final File dataDir;
    public final List<String> log = new ArrayList<>();
    public final Map<String, User> usersByPhone = new LinkedHashMap<>();
    public final Map<Integer, User> usersByAppId = new LinkedHashMap<>();
    /** The last SMS code the server sent to each phone. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** The newest app version: versionNo, versionType, versionInfo, downloadUrl. */
    public JSONObject appVersion;
    int nextAppId;

    StubState(File dataDir) {
        this.dataDir = dataDir;
        reset();
    }

    synchronized void reset() {
        log.clear();
        usersByPhone.clear();
        usersByAppId.clear();
        smsCodes.clear();
        tripsByAppId.clear();
        nextAppId = 1001;
        appVersion = data("app_version.json");
    }

    synchronized void log(String line) {
        log.add(line);
        System.out.println("[stub server] " + line);
    }

    JSONObject data(String name) {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub data " + name, e);
        }
    }

    public synchronized User user(String phone) {
        return usersByPhone.get(phone);
    }

    /** A new session for the phone's user (made on its first sign-in); the old session's key is replaced. */
    public synchronized User signIn(String phone, String uuid, String deviceToken) {
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = new User();
            user.phone = phone;
            user.appId = nextAppId++;
            user.nickName = "用户" + phone.substring(phone.length() - 4);
            usersByPhone.put(phone, user);
            usersByAppId.put(user.appId, user);
        }
        if (user.secret != null) {
            user.replacedSecrets.add(user.secret);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        user.secret = hex.toString();
        user.uuid = uuid;
        user.deviceToken = deviceToken;
        return user;
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---- Trips the journey SDK uploads (procOffboardTrip) ----

    /** Each user's trips by appId, oldest first: the payload JSON as received (journey_data, event, phone_usage, summary). */
    public final Map<Integer, List<JSONObject>> tripsByAppId = new LinkedHashMap<>();

    public synchronized List<JSONObject> trips(int appId) {
        List<JSONObject> trips = tripsByAppId.get(appId);
        return trips == null ? new ArrayList<JSONObject>() : new ArrayList<>(trips);
    }

    synchronized void addTrip(int appId, JSONObject payload) {
        tripsByAppId.computeIfAbsent(appId, id -> new ArrayList<>()).add(payload);
    }

    /** A trip's start time in seconds: the time (ms) of its first point. */
    public static long tripStart(JSONObject trip) {
        JSONObject first = trip.optJSONArray("journey_data").optJSONObject(0);
        return first == null ? 0 : first.optLong("time") / 1000;
    }
}
