// Part of the server stand-in: the car on file, car types, the OBD device and its SIM plan, SIM real-name papers.
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

final class CarApi {

    private static final String[] CAR_FIELDS = {"carNo", "owner", "vCode", "eCode", "carBand", "carSerious", "saleId"};

    static void register(StubServer server) {
        server.route("/api_ca/home/getCarType", StubServer.signed(CarApi::carTypes));
        server.route("/api_ca/extend/getCarInfo", StubServer.signed(CarApi::carInfo));
        server.route("/api_ca/extend/newCarInfo", StubServer.signed(CarApi::newCar));
        server.route("/api_ca/extend/updateCarInfo", StubServer.signed(CarApi::updateCar));
        server.route("/api_ca/extend/findObdVehicleByAppId", StubServer.signed(CarApi::device));
        server.route("/api_ca/home/getsimmsg", StubServer.signed(CarApi::simPlan));
        server.route("/api_ca/extend/adddevice", StubServer.signed(CarApi::bind));
        server.route("/api_ca/extend/removedevice", StubServer.signed(CarApi::unbind));
        server.route("/api_ca/login/unirealnameReg", StubServer.signed(CarApi::realName));
    }

    /** 701: the map screens offer to bind a device. */
    static JSONObject noDevice() throws JSONException {
        return Call.fail(701, "您还没有绑定任何设备");
    }

    /** The brands in order, each an object holding its series: the app reads them under "date". */
    private static JSONObject carTypes(Call call, StubState.User user) throws JSONException {
        return Call.ok().put("date", call.state.data("car_types.json").getJSONArray("carTypes"));
    }

    private static JSONObject carInfo(Call call, StubState.User user) throws JSONException {
        JSONObject reply = Call.ok().put("url", "");
        for (String field : CAR_FIELDS) {
            reply.put(field, user.car == null ? "" : user.car.optString(field, ""));
        }
        return reply;
    }

    private static JSONObject newCar(Call call, StubState.User user) throws JSONException {
        boolean known = false;
        JSONArray types = call.state.data("car_types.json").getJSONArray("carTypes");
        for (int i = 0; i < types.length(); i++) {
            JSONArray series = types.getJSONObject(i).optJSONArray(call.body.optString("carBand"));
            for (int j = 0; series != null && j < series.length(); j++) {
                known |= series.getString(j).equals(call.body.optString("carSerious"));
            }
        }
        if (!known) {
            return Call.fail(601, "车型不存在");
        }
        JSONObject car = user.car == null ? new JSONObject() : user.car;
        for (String field : CAR_FIELDS) {
            if (call.body.has(field)) {
                car.put(field, call.body.getString(field));
            }
        }
        user.car = car;
        return Call.ok();
    }

    private static JSONObject updateCar(Call call, StubState.User user) throws JSONException {
        if (user.car == null) {
            return Call.fail(602, "请先添加车辆信息");
        }
        for (String field : new String[]{"carNo", "owner", "eCode"}) {
            user.car.put(field, call.body.optString(field, ""));
        }
        return Call.ok();
    }

    /** The bound device, or empty fields when none is bound. */
    private static JSONObject device(Call call, StubState.User user) throws JSONException {
        JSONObject device = user.obdId == null ? new JSONObject() : call.state.data("devices.json").getJSONObject(user.obdId);
        return Call.ok().put("obdId", user.obdId == null ? "" : user.obdId)
                .put("device_com", device.optString("device_com"))
                .put("device_model", device.optString("device_model"))
                .put("device_obdIcon", device.optString("device_obdIcon"))
                .put("activeStatus", user.obdId == null ? "" : "2".equals(user.simStatus) ? "已激活" : "未激活");
    }

    /** The bound device's data plan; flowPer is the share left, in percent. */
    private static JSONObject simPlan(Call call, StubState.User user) throws JSONException {
        if (user.obdId == null || !user.obdId.equals(call.body.optString("obdId"))) {
            return noDevice();
        }
        JSONObject plan = call.state.data("devices.json").getJSONObject(user.obdId).getJSONObject("plan");
        return Call.ok().put("totalDate", plan.getString("total"))
                .put("remaingDate", plan.getString("remaining"))
                .put("prefix", plan.getString("prefix"))
                .put("endDate", plan.getString("endDate"))
                .put("flowPer", Math.round(plan.getDouble("remaining") * 100 / plan.getDouble("total")))
                .put("url", plan.getString("url"))
                .put("flowUrl", plan.getString("flowUrl"));
    }

    /** Binds a device of the data file that no other user holds. */
    private static JSONObject bind(Call call, StubState.User user) throws JSONException {
        String obdId = call.body.optString("obdId", "").trim();
        if (!call.state.data("devices.json").has(obdId)) {
            return Call.fail(704, "设备号不存在");
        }
        for (StubState.User other : call.state.usersByAppId.values()) {
            if (other != user && obdId.equals(other.obdId)) {
                return Call.fail(705, "该设备已被其他用户绑定");
            }
        }
        if (!obdId.equals(user.obdId)) {
            user.obdId = obdId;
            user.simStatus = "0";
            user.fence = null;
            message(user, InfoApi.DEVICE, obdId, "设备" + obdId + "绑定成功");
        }
        return Call.ok().put("obdId", obdId);
    }

    private static JSONObject unbind(Call call, StubState.User user) throws JSONException {
        if (user.obdId == null) {
            return noDevice();
        }
        if (!user.obdId.equals(call.body.optString("obdId"))) {
            return Call.fail(706, "设备号不符");
        }
        message(user, InfoApi.DEVICE, user.obdId, "设备" + user.obdId + "已解除绑定");
        user.obdId = null;
        user.simStatus = "0";
        user.fence = null;
        return Call.ok();
    }

    /**
     * SIM real-name papers: name, a valid ID number and the three photos on the FTP server. The
     * check passes ("2") when all three are pictures, else it is refused ("3"); a message says so.
     */
    private static JSONObject realName(Call call, StubState.User user) throws JSONException {
        if (user.obdId == null) {
            return noDevice();
        }
        String[] pics = {call.body.optString("pic1"), call.body.optString("pic2"), call.body.optString("facePic")};
        if (call.body.optString("userName").isEmpty()) {
            return Call.fail(801, "实名制资料不完整");
        }
        if (!validIdCard(call.body.optString("idCard"))) {
            return Call.fail(802, "身份证号码有误");
        }
        boolean pictures = true;
        for (String pic : pics) {
            File file = ftpFile(pic);
            if (file == null) {
                return Call.fail(803, "照片未上传成功，请重新上传");
            }
            try {
                pictures &= ImageIO.read(file) != null;
            } catch (IOException e) {
                pictures = false;
            }
        }
        user.realName = new JSONObject();
        for (String field : new String[]{"userName", "idCard", "pic1", "pic2", "facePic"}) {
            user.realName.put(field, call.body.getString(field));
        }
        user.simStatus = pictures ? "2" : "3";
        message(user, InfoApi.ACCOUNT, user.simStatus, pictures ? "您的SIM卡实名制认证已通过"
                : "您的SIM卡实名制认证未通过，请重新上传清晰有效的身份证件信息");
        return Call.ok();
    }

    /** GB 11643: 17 digits and a check character from the weighted sum mod 11. */
    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /** The uploaded file of that name under the FTP server's home, or null. */
    private static File ftpFile(String name) {
        File home = FtpStub.home();
        if (home == null || name.isEmpty()) {
            return null;
        }
        try (Stream<Path> files = Files.walk(home.toPath())) {
            return files.filter(p -> p.getFileName().toString().equals(name)).map(Path::toFile).findFirst().orElse(null);
        } catch (IOException e) {
            return null;
        }
    }

    /** A system message the server writes on an event. */
    static void message(StubState.User user, int type, String value, String text) throws JSONException {
        user.messages.add(new JSONObject().put("type", type).put("value", value).put("message", text)
                .put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())));
    }
}
