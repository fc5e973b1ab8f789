/*
 * Drives the car form, the car details screen, the device screen, the activation guide and the
 * code scanner under Robolectric against an in-process StubServer. Each test checks both what the
 * screens show and what the server recorded. Every test starts from a user signed in through
 * TestSupport. The helpers click a view or a dialog button and then idle the main looper, so the
 * work the click posts has run before the next assertion. Server effects are read from the user's
 * fields (car, obdId, messages) and from the request log, which `sent` matches by path prefix.
 */
package com.zendatix.changan;

import static com.zendatix.changan.TestSupport.text;
import static com.zendatix.changan.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zendatix.changan.activity.AppendMyCarActivity;
import com.zendatix.changan.activity.BindDeviceActivity;
import com.zendatix.changan.activity.CodeScanActivity;
import com.zendatix.changan.activity.DevicAactivationGuideActivity;
import com.zendatix.changan.activity.MyCarActivity;
import com.zendatix.changan.activity.WebViewHaveHeadActivity;
import com.zendatix.changan.activity.WebViewHaveHeadSIMActivity;
import com.zendatix.changan.models.UserModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.bingoogolapple.qrcode.zbar.ZBarView;
import stub.server.StubServer;
import stub.server.StubState;

/** Issue 7: the car and device screens (gaps/car-device.md J1-J14) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarDeviceTest {

    /**
     * The 17-character VIN that every accepting case types; the refusal cases below use copies of
     * it with one character changed or removed.
     */
    private static final String VIN = "LSVAM4187C2184847";

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = TestSupport.server();
    /**
     * A user signed in on the server before any screen is launched, so the screens' first requests
     * already belong to a session.
     */
    private final StubState.User user = TestSupport.signedIn(server, "13800000007");

    /**
     * Launches the screen with no extras and returns it once TestSupport has started it.
     */
    private <T extends Activity> T open(Class<T> screen) {
        return TestSupport.launch(new Intent(app, screen));
    }

    /** Lets layout and the spinners' selection callbacks run. */
    private static void settle() {
        // Advances the paused main looper by 200 ms of virtual time, running anything posted or
        // delayed within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * A click only posts some of its effects; settling afterwards lets dialogs, toasts and started
     * requests appear before the caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Acts on the most recently shown alert dialog, so a dialog must have been opened first, or
     * getLatestAlertDialog returns null and this throws.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle();
    }

    /**
     * Resetting first means a toast left from an earlier step cannot be returned; null comes back
     * when the click shows none.
     */
    private static String toastAfter(Activity activity, int id) {
        ShadowToast.reset();
        click(activity, id);
        return ShadowToast.getTextOfLatestToast();
    }

    private boolean sent(String path) {
        // A prefix match, so a logged line that carries parameters or a status after the path
        // still counts.
        return server.state.log.stream().anyMatch(line -> line.startsWith(path));
    }

    /**
     * Takes alternating key and value strings, e.g. ("carNo", "京A12345") puts one field; an odd
     * count throws ArrayIndexOutOfBoundsException, and any car the user had is replaced.
     */
    private void hasCar(String... fields) throws Exception {
        user.car = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            user.car.put(fields[i], fields[i + 1]);
        }
    }

    private AppendMyCarActivity loadedCarForm() {
        AppendMyCarActivity form = TestSupport.launch(new Intent(app, AppendMyCarActivity.class).putExtra("obdId", "ZX2019A0001"));
        Spinner brands = form.findViewById(R.id.spinner_car_brand);
        // The car types and the user's car info load separately; waiting for both the brand
        // adapter and the getCarInfo request covers either order of arrival.
        TestSupport.waitFor(() -> brands.getAdapter() != null && sent("/api_ca/extend/getCarInfo"));
        settle();
        return form;
    }

    @Test
    public void addCarLoadsTypesPrefillsAndIsSaved() throws Exception {
        // The car on file carries a VIN that differs from VIN, so the later typing must replace
        // the prefilled one.
        hasCar("carBand", "福特", "carSerious", "锐际", "carNo", "京A12345", "vCode", "LSVAM4188C2184847");
        // With this flag set the form hides its back icon, and a successful save clears the flag
        // again.
        UserModel.getInstance().setmNeedConfirmationCarData(true);
        AppendMyCarActivity form = loadedCarForm();
        // Waits until the car's 17-character VIN has been prefilled.
        TestSupport.waitFor(() -> text(form, R.id.et_vin).length() == 17);
        assertEquals("京A12345", text(form, R.id.et_plate_number));
        assertEquals(View.GONE, form.findViewById(R.id.iv_header_left_icon).getVisibility());

        // whichever of the car types and the car info came last, the car on file is selected
        Spinner brands = form.findViewById(R.id.spinner_car_brand);
        Spinner series = form.findViewById(R.id.spinner_car_series);
        TestSupport.waitFor(() -> "锐际".equals(series.getSelectedItem()));
        assertEquals(5, brands.getAdapter().getCount());
        assertEquals("福特", brands.getSelectedItem());
        // The series list's first entry is not the selected one, so the selection comes from the
        // car on file rather than from the list's default.
        assertEquals("福克斯", series.getAdapter().getItem(0));
        // Typed in lower case while the saved value asserted below is upper case, so the form
        // converts it before sending.
        type(form, R.id.et_vin, VIN.toLowerCase());
        click(form, R.id.btn_submit);
        TestSupport.waitFor(form::isFinishing);

        assertEquals("福特", user.car.getString("carBand"));
        assertEquals("锐际", user.car.getString("carSerious"));
        assertEquals(VIN, user.car.getString("vCode"));
        assertEquals("京A12345", user.car.getString("carNo"));
        assertFalse(UserModel.getInstance().getmNeedConfirmationCarData());
    }

    @Test
    public void addCarRefusesBadPlatesAndVins() {
        AppendMyCarActivity form = loadedCarForm();
        // Each row is plate, VIN and expected toast. The first three rows have a valid VIN, so
        // only the plate can fail: seven characters is incomplete, while a region character out of
        // first place or a digit right after it is wrong. The remaining rows leave the plate
        // empty, which passes, and try an empty VIN, a 16-character one, one with a single digit
        // changed and one containing the letter I.
        String[][] cases = {
                {"京A1234", VIN, "请输入完整的汽车车牌号"},
                {"A京12345", VIN, "请输入正确的汽车车牌号"},
                {"京112345", VIN, "请输入正确的汽车车牌号"},
                {"", "", "请输入汽车车架号码"},
                {"", VIN.substring(1), "您输入完整的车架号"},
                {"", "LSVAM4188C2184847", "您输入的车架号有误，请再次确认。"},
                {"", "LSVAM4I87C2184847", "您输入的车架号有误，请再次确认。"},
        };
        for (String[] c : cases) {
            type(form, R.id.et_plate_number, c[0]);
            type(form, R.id.et_vin, c[1]);
            // The inputs head the failure message so a failing row can be told apart.
            assertEquals(c[0] + " " + c[1], c[2], toastAfter(form, R.id.btn_submit));
        }
        // No row got past the checks to the save request.
        assertFalse(sent("/api_ca/extend/newCarInfo"));
    }

    @Test
    public void addCarWithoutTypesAsksForBrandAndBackGoesToGuide() {
        // Replacing the user's signing key makes the server refuse the form's signed requests, so
        // no car types arrive.
        UserModel.getInstance().setSecretKey("0123456789abcdef");
        AppendMyCarActivity form = open(AppendMyCarActivity.class);
        // Counts alert dialogs only; the latest one carries the server's signature failure
        // message.
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count() == 2);
        assertEquals("签名校验失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // With no types loaded no series is selected, and submit stops at that check.
        assertEquals("请选择车系", toastAfter(form, R.id.btn_submit));

        // Back finishes the form and starts the activation guide, whose add-car button leads back
        // to this form.
        form.onBackPressed();
        assertTrue(form.isFinishing());
        DevicAactivationGuideActivity guide = TestSupport.next(form);
        click(guide, R.id.addcarbutton);
        assertEquals(AppendMyCarActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myCarIsEditedAndShowsNewValuesOnReopening() throws Exception {
        // Plate, owner and engine number are empty strings: view mode shows a placeholder for
        // them, edit mode an empty field.
        hasCar("carBand", "大众", "carSerious", "朗逸", "vCode", VIN, "carNo", "", "owner", "", "eCode", "");
        MyCarActivity car = open(MyCarActivity.class);
        // Brand and series are shown together, joined by one space.
        TestSupport.waitFor(() -> text(car, R.id.carBrand).equals("大众 朗逸"));
        assertEquals("未填写", text(car, R.id.ownerName));

        click(car, R.id.tvEdit);
        assertEquals("", text(car, R.id.ownerName));
        type(car, R.id.ownerName, "张三");
        type(car, R.id.carNo, "沪B54321");
        type(car, R.id.engineNo, "E12345");
        click(car, R.id.btnSave);
        TestSupport.waitFor(() -> "修改车辆信息成功".equals(ShadowToast.getTextOfLatestToast()));
        // The edit button shows again once the save has returned the screen to view mode.
        TestSupport.waitFor(() -> car.findViewById(R.id.tvEdit).getVisibility() == View.VISIBLE);

        // A second instance reads the car from the server again, so its values prove the save
        // reached the server and not only the first screen's fields.
        MyCarActivity reopened = open(MyCarActivity.class);
        TestSupport.waitFor(() -> text(reopened, R.id.ownerName).equals("张三"));
        assertEquals("沪B54321", text(reopened, R.id.carNo));
        assertEquals("E12345", text(reopened, R.id.engineNo));
        assertEquals(VIN, text(reopened, R.id.vin));
    }

    @Test
    public void myCarEditChecksFieldsAndPicksDatesOnlyWhileEditing() throws Exception {
        hasCar("carBand", "大众", "carSerious", "朗逸", "vCode", VIN, "carNo", "京A12345", "owner", "张三", "eCode", "E12345");
        MyCarActivity car = open(MyCarActivity.class);
        TestSupport.waitFor(() -> text(car, R.id.ownerName).equals("张三"));
        // Outside edit mode the date row opens no picker.
        click(car, R.id.startDate);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

        click(car, R.id.tvEdit);
        click(car, R.id.startDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so the screen adds one and writes month and day without
        // zero padding.
        picker.updateDate(2024, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2024-1-5", text(car, R.id.tvStartDate));

        // Each check is tripped in turn and then fixed: a one-character name, a seven-character
        // plate, a five-character engine number; none of them lets the update request go out.
        type(car, R.id.ownerName, "张");
        assertEquals("请输入正确的姓名", toastAfter(car, R.id.btnSave));
        type(car, R.id.ownerName, "张三");
        type(car, R.id.carNo, "沪B5432");
        assertEquals("请输入完整的汽车车牌号", toastAfter(car, R.id.btnSave));
        type(car, R.id.carNo, "沪B54321");
        type(car, R.id.engineNo, "E1234");
        assertEquals("您输入的发动机号码过短", toastAfter(car, R.id.btnSave));
        assertFalse(sent("/api_ca/extend/updateCarInfo"));
    }

    private BindDeviceActivity boundDevice() {
        // The bound device and a SIM status are set on the server side before the screen asks for
        // them.
        user.obdId = "ZX2019A0001";
        user.simStatus = "2";
        BindDeviceActivity device = open(BindDeviceActivity.class);
        // The end date arrives with the device's plan, so once it shows, the screen has its device
        // data.
        TestSupport.waitFor(() -> text(device, R.id.end_date_text).equals("2026-12-31"));
        return device;
    }

    @Test
    public void boundDeviceShowsItsPlanPagesAndExplanation() {
        BindDeviceActivity device = boundDevice();
        assertEquals("ZX2019A0001", text(device, R.id.obdIdText));
        assertEquals("OBD-T1", text(device, R.id.deviceModelText));
        // The device picture loads asynchronously and is in place once the view holds a
        // BitmapDrawable.
        TestSupport.waitFor(() -> ((ImageView) device.findViewById(R.id.deviceImage)).getDrawable() instanceof BitmapDrawable);
        assertEquals("已激活", text(device, R.id.activeStatusText));
        assertEquals("1024MB", text(device, R.id.total_date_text));
        // 20 MB left of 1024 MB is about 1.95 % of the plan.
        assertEquals("20MB", text(device, R.id.remaining_date_text));
        // 2 % left: the bar shows its 5 % minimum.
        assertEquals(5, ((ProgressBar) device.findViewById(R.id.progressBar)).getProgress());

        click(device, R.id.chargeText);
        Intent charge = shadowOf(device).getNextStartedActivity();
        assertEquals(WebViewHaveHeadActivity.class.getName(), charge.getComponent().getClassName());
        // The charge page's address ends with the bound obdId, and the flag tells the web screen
        // that it is a charge page.
        assertEquals("https://mall.cu-sc.com/flow/ZX2019A0001", charge.getStringExtra("linkUrl"));
        assertTrue(charge.getBooleanExtra("isChargePage", false));
        click(device, R.id.simButton);
        Intent mall = shadowOf(device).getNextStartedActivity();
        assertEquals(WebViewHaveHeadSIMActivity.class.getName(), mall.getComponent().getClassName());

        // The explanation dialog is closed by its negative button, which carries the
        // acknowledgement text.
        click(device, R.id.usr_processText);
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("知道了", explanation.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(explanation.isShowing());
    }

    @Test
    public void unbindKeepsTheDeviceOnCancelAndUnbindsOnConfirm() throws Exception {
        BindDeviceActivity device = boundDevice();
        click(device, R.id.unbindButton);
        // In this dialog the positive button is the cancel one, so the confirmation below presses
        // the negative button.
        assertEquals("取消", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(sent("/api_ca/extend/removedevice"));

        click(device, R.id.unbindButton);
        // Confirming removes the device on the server, which clears obdId and appends a message
        // naming the unbound device.
        press(DialogInterface.BUTTON_NEGATIVE);
        TestSupport.waitFor(device::isFinishing);
        assertNull(user.obdId);
        assertEquals("设备ZX2019A0001已解除绑定", user.messages.get(user.messages.size() - 1).getString("message"));
    }

    @Test
    public void withoutDeviceTheDeviceScreenOpensTheScanner() {
        // This user has no obdId, so the device screen closes itself and opens the scanner
        // instead.
        BindDeviceActivity device = open(BindDeviceActivity.class);
        TestSupport.waitFor(device::isFinishing);
        assertEquals(CodeScanActivity.class.getName(), shadowOf(device).getNextStartedActivity().getComponent().getClassName());
    }

    private static Bitmap qrCode(String text) throws Exception {
        // Renders the text into a 240 by 240 matrix and paints each module black or white, giving
        // the scanner a real picture to decode.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return picture;
    }

    @Test
    public void guideLeadsToTheScannerWhichBindsTheScannedDevice() throws Exception {
        // The scanner's camera view needs the permission granted before the screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        DevicAactivationGuideActivity guide = open(DevicAactivationGuideActivity.class);
        click(guide, R.id.buttoninfo);
        CodeScanActivity scan = TestSupport.next(guide);
        ZBarView camera = scan.findViewById(R.id.zbarView);

        // An all-black picture holds no code and makes the scan box tip warn about darkness.
        Bitmap dark = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        dark.eraseColor(Color.BLACK);
        camera.scanPicture(dark);
        settle();
        assertTrue(camera.getScanBoxView().getTipText().endsWith("环境过暗，请打开闪光灯"));
        // an empty id, after its '=' or after a last '&', leaves the field as it is
        for (String code : new String[]{"https://d.zendatix.example/obd?t=1&id=", "https://d.zendatix.example/obd/ZX2019A0002&"}) {
            camera.scanPicture(qrCode(code));
            settle();
            assertEquals("", text(scan, R.id.code_edit));
        }
        // The id is taken from after id= up to the next &, so the trailing v=2 is dropped, leaving
        // ZX2019A0002.
        camera.scanPicture(qrCode("https://d.zendatix.example/obd?t=1&id=ZX2019A0002&v=2"));
        TestSupport.waitFor(() -> text(scan, R.id.code_edit).equals("ZX2019A0002"));
        // A picture bright enough to decode clears the darkness tip.
        assertFalse(camera.getScanBoxView().getTipText().contains("环境过暗"));

        // Binding stores the device on the server, marks the car data as needing confirmation and
        // leaves a message of type 1 last.
        click(scan, R.id.bindButton);
        TestSupport.waitFor(scan::isFinishing);
        assertEquals("ZX2019A0002", user.obdId);
        assertTrue(UserModel.getInstance().getmNeedConfirmationCarData());
        assertEquals(1, user.messages.get(user.messages.size() - 1).getInt("type"));
    }

    @Test
    public void scannerRefusesEmptyAndUnknownIds() {
        CodeScanActivity scan = open(CodeScanActivity.class);
        // An empty field is refused on the screen before any request is made.
        assertEquals("设备号不能为空", toastAfter(scan, R.id.bindButton));
        type(scan, R.id.code_edit, "ZX0000");
        // An id the server does not know comes back as an alert dialog; the scanner stays open and
        // no device is bound.
        click(scan, R.id.bindButton);
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "设备号不存在".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertFalse(scan.isFinishing());
        assertNull(user.obdId);
    }
}
