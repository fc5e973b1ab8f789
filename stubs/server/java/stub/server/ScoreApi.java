// Part of the server stand-in: journeys, scores, totals, advice and the score explanation, worked out from the trips the journey SDK uploaded.
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Scoring rules, per trip, from its points (fixes one after another; points typed 51, 52, 53 are
 * harsh accelerations, brakings and turns):
 * speed 100 x the share of driving time under 80 km/h; accel, decel and area (环境) 100 less one
 * point per harsh acceleration, braking or turn per 100 km (counting at least 1 km); distance 100
 * up to 100 km, less a point per 4 km beyond; duration (疲劳) 100 up to 2 h, less a point per 2
 * minutes beyond; night (时段) 100 x the share of driving time outside 22:00-6:00. Each is rounded
 * and kept in 0..100; the risk score is their weighted mean (WEIGHTS). A week, month, year or day
 * scores the mean of its trips' scores.
 */
final class ScoreApi {

    static final double SPEED_LIMIT_KMH = 80;
    /** The sub-scores in the order of SCORE_KEYS, and their weights in the risk score. */
    static final String[] SCORE_KEYS = {"speedScore", "accelScore", "decelScore", "distanceScore", "areaScore",
            "durationScore", "nightScore"};
    static final double[] WEIGHTS = {0.25, 0.15, 0.2, 0.1, 0.1, 0.1, 0.1};
    static final String EXPLAIN_IMAGE = "https://api.ubi-service.example/files/score_explain.png";

    static void register(StubServer server) {
        server.route("/api_ca/home/getjnytotalinfo", StubServer.signed(ScoreApi::totals));
        server.route("/api_ca/jny/gethisjnys", StubServer.signed(ScoreApi::history));
        server.route("/api_ca/jny/getweeklyscore", StubServer.signed((call, user) -> periods(call, user, Calendar.WEEK_OF_YEAR)));
        server.route("/api_ca/jny/getmonthlyscore", StubServer.signed((call, user) -> periods(call, user, Calendar.MONTH)));
        server.route("/api_ca/jny/getyearlyscore", StubServer.signed((call, user) -> periods(call, user, Calendar.YEAR)));
        server.route("/api_ca/jny/getscoreexplain", StubServer.signed((call, user) -> Call.ok().put("url", EXPLAIN_IMAGE)));
        server.route("/api_ca/jny/getjnyadvice", StubServer.signed(ScoreApi::advice));
    }

    /** One trip's figures from its points, and its scores. Times in ms, speeds in m/s. */
    static final class Journey {
        long start;
        long end;
        double meters;
        long drivingMs;
        long overMs;
        long nightMs;
        double maxSpeed;
        int accel;
        int decel;
        int turns;
        double startLat, startLng, endLat, endLng;
        final int[] scores = new int[SCORE_KEYS.length];
        int risk;

        Journey(JSONObject trip) throws JSONException {
            JSONArray points = trip.getJSONArray("journey_data");
            JSONObject last = null;
            for (int i = 0; i < points.length(); i++) {
                JSONObject point = points.getJSONObject(i);
                long time = point.getLong("time");
                if (i == 0) {
                    start = time;
                }
                end = Math.max(end, time);
                int type = point.optInt("pointType", 1);
                if (type == 51) {
                    accel++;
                } else if (type == 52) {
                    decel++;
                } else if (type == 53) {
                    turns++;
                } else {
                    double speed = point.optDouble("speed", 0);
                    maxSpeed = Math.max(maxSpeed, speed);
                    if (last == null) {
                        startLat = point.getDouble("lat");
                        startLng = point.getDouble("lng");
                    } else {
                        long ms = time - last.getLong("time");
                        meters += distance(last, point);
                        drivingMs += ms;
                        overMs += speed * 3.6 > SPEED_LIMIT_KMH ? ms : 0;
                        nightMs += atNight(time) ? ms : 0;
                    }
                    endLat = point.getDouble("lat");
                    endLng = point.getDouble("lng");
                    last = point;
                }
            }
            double km = meters / 1000;
            double per100km = 100 / Math.max(km, 1);
            scores[0] = score(100 - share(overMs, drivingMs));
            scores[1] = score(100 - accel * per100km);
            scores[2] = score(100 - decel * per100km);
            scores[3] = score(100 - Math.max(0, km - 100) / 4);
            scores[4] = score(100 - turns * per100km);
            scores[5] = score(100 - Math.max(0, drivingMs / 60000.0 - 120) / 2);
            scores[6] = score(100 - share(nightMs, drivingMs));
            double weighted = 0;
            for (int i = 0; i < scores.length; i++) {
                weighted += WEIGHTS[i] * scores[i];
            }
            risk = (int) Math.round(weighted);
        }
    }

    static double share(long part, long whole) {
        return whole == 0 ? 0 : 100.0 * part / whole;
    }

    private static int score(double value) {
        return (int) Math.round(Math.max(0, Math.min(100, value)));
    }

    private static boolean atNight(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour >= 22 || hour < 6;
    }

    /** Great-circle distance in metres. */
    private static double distance(JSONObject a, JSONObject b) throws JSONException {
        double lat1 = Math.toRadians(a.getDouble("lat"));
        double lat2 = Math.toRadians(b.getDouble("lat"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getDouble("lng") - a.getDouble("lng"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** An address made from the coordinates, as the Baidu geocoder stand-in makes it. */
    static String address(double lat, double lng) {
        return String.format(Locale.US, "%s%.5f°, %s%.5f°", lat >= 0 ? "北纬" : "南纬", Math.abs(lat),
                lng >= 0 ? "东经" : "西经", Math.abs(lng));
    }

    static String oneDecimal(double value) {
        return String.format(Locale.US, "%.1f", value);
    }

    static String hours(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** The user's trips, newest first. */
    static List<Journey> journeys(StubState state, StubState.User user) throws JSONException {
        List<Journey> journeys = new ArrayList<>();
        for (JSONObject trip : state.trips(user.appId)) {
            journeys.add(new Journey(trip));
        }
        journeys.sort((a, b) -> Long.compare(b.start, a.start));
        return journeys;
    }

    /** The mean scores, summed figures and counts of some trips, in the fields the summary screens read. */
    private static JSONObject summary(List<Journey> journeys) throws JSONException {
        JSONObject json = new JSONObject();
        double meters = 0;
        long ms = 0;
        int accel = 0, decel = 0;
        for (Journey journey : journeys) {
            meters += journey.meters;
            ms += journey.drivingMs;
            accel += journey.accel;
            decel += journey.decel;
        }
        for (int i = 0; i < SCORE_KEYS.length; i++) {
            int sum = 0;
            for (Journey journey : journeys) {
                sum += journey.scores[i];
            }
            json.put(SCORE_KEYS[i], Math.round((float) sum / journeys.size()));
        }
        return json.put("riskScore", meanRisk(journeys))
                .put("distanceTravelled", oneDecimal(meters / 1000))
                .put("duration", hours(ms))
                .put("accelCount", accel)
                .put("decelCount", decel);
    }

    private static int meanRisk(List<Journey> journeys) {
        int sum = 0;
        for (Journey journey : journeys) {
            sum += journey.risk;
        }
        return journeys.isEmpty() ? 0 : Math.round((float) sum / journeys.size());
    }

    /** Mean risk score, total distance (km) and driving time, and the number of trips. */
    private static JSONObject totals(Call call, StubState.User user) throws JSONException {
        List<Journey> journeys = journeys(call.state, user);
        double meters = 0;
        long ms = 0;
        for (Journey journey : journeys) {
            meters += journey.meters;
            ms += journey.drivingMs;
        }
        return Call.ok()
                .put("riskScore", meanRisk(journeys))
                .put("totalDistance", oneDecimal(meters / 1000))
                .put("totalDuration", hours(ms))
                .put("journeyCount", journeys.size());
    }

    /** 奖励金: 0.1 元 a kilometre for a trip that scores 80 or more. */
    static double giveMoney(Journey journey) {
        return journey.risk >= 80 ? journey.meters / 1000 * 0.1 : 0;
    }

    /** The 奖励金 of all the user's trips. */
    static String usableGiveMoney(StubState state, StubState.User user) throws JSONException {
        double total = 0;
        for (Journey journey : journeys(state, user)) {
            total += giveMoney(journey);
        }
        return String.format(Locale.US, "%.2f", total);
    }

    /** One page (pageNum from 1, pageSize) of the user's trips, newest first. */
    private static JSONObject history(Call call, StubState.User user) throws JSONException {
        List<Journey> journeys = journeys(call.state, user);
        int size = call.body.optInt("pageSize", 10);
        int from = (call.body.optInt("pageNum", 1) - 1) * size;
        JSONArray page = new JSONArray();
        for (int i = Math.max(0, from); i < Math.min(journeys.size(), from + size); i++) {
            Journey journey = journeys.get(i);
            JSONObject json = summary(Collections.singletonList(journey));
            page.put(json.put("startTime", format("yyyy-MM-dd HH:mm:ss", journey.start))
                    .put("endTime", format("yyyy-MM-dd HH:mm:ss", journey.end))
                    .put("startAddress", address(journey.startLat, journey.startLng))
                    .put("endAddress", address(journey.endLat, journey.endLng))
                    .put("avgSpeed", oneDecimal(journey.drivingMs == 0 ? 0 : journey.meters / journey.drivingMs * 3600))
                    .put("maxSpeed", oneDecimal(journey.maxSpeed * 3.6))
                    .put("giveMoney", String.format(Locale.US, "%.2f", giveMoney(journey))));
        }
        return Call.ok().put("isExample", false).put("journeys", page);
    }

    /** The first moment of the day, week (from Sunday), month or year that holds the time. */
    private static Calendar periodStart(long time, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (field == Calendar.WEEK_OF_YEAR) {
            calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        } else if (field == Calendar.MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (field == Calendar.YEAR) {
            calendar.set(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar;
    }

    /**
     * Each week, month or year that has trips, newest first: its summary, first and last day, and
     * jnyDetail with the mean risk score of each day (7 for a week, from Sunday; one a day for a
     * month) or month (12 for a year), 0 where there was no trip.
     */
    private static JSONObject periods(Call call, StubState.User user, int field) throws JSONException {
        List<Journey> journeys = journeys(call.state, user);
        int slotField = field == Calendar.YEAR ? Calendar.MONTH : Calendar.DAY_OF_MONTH;
        JSONArray periods = new JSONArray();
        for (int i = 0; i < journeys.size(); ) {
            Calendar from = periodStart(journeys.get(i).start, field);
            List<Journey> inPeriod = new ArrayList<>();
            while (i < journeys.size() && journeys.get(i).start >= from.getTimeInMillis()) {
                inPeriod.add(journeys.get(i++));
            }
            Calendar to = (Calendar) from.clone();
            to.add(field, 1);
            JSONArray details = new JSONArray();
            for (Calendar slot = (Calendar) from.clone(); slot.before(to); slot.add(slotField, 1)) {
                Calendar next = (Calendar) slot.clone();
                next.add(slotField, 1);
                List<Journey> inSlot = new ArrayList<>();
                for (Journey journey : inPeriod) {
                    if (journey.start >= slot.getTimeInMillis() && journey.start < next.getTimeInMillis()) {
                        inSlot.add(journey);
                    }
                }
                details.put(new JSONObject().put("riskScore", meanRisk(inSlot)));
            }
            to.add(Calendar.DAY_OF_MONTH, -1);
            periods.put(summary(inPeriod)
                    .put("startTime", format("yyyy-MM-dd", from.getTimeInMillis()))
                    .put("endTime", format("yyyy-MM-dd", to.getTimeInMillis()))
                    .put("jnyDetail", details));
        }
        return Call.ok().put("isExample", false).put("journeys", periods);
    }

    /**
     * Advice for the day of startDate (seconds): one item for each of the day's mean sub-scores
     * under 80, or one that says all is well; none when there was no trip that day.
     */
    private static JSONObject advice(Call call, StubState.User user) throws JSONException {
        Calendar from = periodStart(call.body.optLong("startDate") * 1000, Calendar.DAY_OF_MONTH);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_MONTH, 1);
        List<Journey> day = new ArrayList<>();
        long drivingMs = 0, overMs = 0, nightMs = 0, longestMs = 0;
        double longestKm = 0;
        int turns = 0;
        for (Journey journey : journeys(call.state, user)) {
            if (journey.start >= from.getTimeInMillis() && journey.start < to.getTimeInMillis()) {
                day.add(journey);
                drivingMs += journey.drivingMs;
                overMs += journey.overMs;
                nightMs += journey.nightMs;
                turns += journey.turns;
                longestMs = Math.max(longestMs, journey.drivingMs);
                longestKm = Math.max(longestKm, journey.meters / 1000);
            }
        }
        JSONArray advices = new JSONArray();
        if (!day.isEmpty()) {
            JSONObject scores = summary(day);
            if (scores.getInt("speedScore") < 80) {
                advices.put(item("控制车速", String.format(Locale.US, "有%d%%的行驶时间车速超过%.0fkm/h，请按限速行驶。",
                        Math.round(share(overMs, drivingMs)), SPEED_LIMIT_KMH)));
            }
            if (scores.getInt("accelScore") < 80) {
                advices.put(item("平稳起步", "急加速" + scores.getInt("accelCount") + "次，起步和超车时请缓踩油门。"));
            }
            if (scores.getInt("decelScore") < 80) {
                advices.put(item("提前减速", "急减速" + scores.getInt("decelCount") + "次，请保持车距，提前松油门。"));
            }
            if (scores.getInt("areaScore") < 80) {
                advices.put(item("转弯减速", "急转弯" + turns + "次，转弯前请先减速。"));
            }
            if (scores.getInt("distanceScore") < 80 || scores.getInt("durationScore") < 80) {
                advices.put(item("注意休息", "最长一次行程" + oneDecimal(longestKm) + "公里、" + longestMs / 60000
                        + "分钟，长途驾驶请每2小时停车休息。"));
            }
            if (scores.getInt("nightScore") < 80) {
                advices.put(item("减少夜间驾驶", "有" + Math.round(share(nightMs, drivingMs))
                        + "%的行驶时间在22点至次日6点之间，夜间驾驶请减速慢行。"));
            }
            if (advices.length() == 0) {
                advices.put(item("保持良好驾驶习惯", "当天各项评分良好，请继续保持。"));
            }
        }
        return Call.ok().put("advices", advices);
    }

    private static JSONObject item(String title, String content) throws JSONException {
        return new JSONObject().put("title", title).put("content", content);
    }
}
