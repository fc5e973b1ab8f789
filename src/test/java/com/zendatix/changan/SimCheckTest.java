/*
 * Drives the SIM real-name screen under Robolectric against the stub HTTP server and a local FTP
 * server. Each test opens the screen with a status extra, types a name and ID number, answers the
 * album and camera requests with generated JPEG files, and submits through the confirm dialog.
 * Uploads run on plain threads, so pressAndAwaitUploads joins the new threads before
 * TestSupport.waitFor idles the main looper for the server's reply. Assertions then read the FTP
 * home, the user's server record, the compressed files in the external cache, and the toasts and
 * dialogs left showing.
 */
package com.zendatix.changan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.zendatix.changan.activity.DevicSIMAttestationActivity;
import com.zendatix.changan.config.AppConfig;
import com.zendatix.changan.ui_elements.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import stub.server.StubServer;
import stub.server.StubState;

/** Issue 7, J15: the SIM real-name check, its photos sent by FTP and the papers to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SimCheckTest {

    /**
     * Passes both the screen's form checks and the stub server's check; dropping its first
     * character instead triggers the incomplete-number toast.
     */
    private static final String ID_CARD = "11010519491231002X";

    /**
     * JUnit makes a new instance for each test, so each test gets an emptied server and a freshly
     * signed-in user before any screen opens.
     */
    private final StubServer server = TestSupport.server();
    private final StubState.User user = TestSupport.signedIn(server, "13800000009");
    private DevicSIMAttestationActivity screen;

    private void open(String status) {
        user.obdId = "ZX2019A0001";
        // The status string goes in as the "status" extra; with "3" the first test expects the
        // status text to show the refusal wording.
        screen = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), DevicSIMAttestationActivity.class)
                .putExtra("status", status));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Runs 100 ms of main-looper time so that posted work and dialog shows finish before the
        // caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String toastOnSubmit(String name, String idCard) {
        ((EditText) screen.findViewById(R.id.inputname)).setText(name);
        ((EditText) screen.findViewById(R.id.inputnumer)).setText(idCard);
        // Clearing the toast record first means an earlier toast can never be returned as this
        // submit's result.
        ShadowToast.reset();
        click(R.id.buttoninfo);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A photo as the camera or the album app leaves it: a JPEG file. */
    private static void writePhoto(File file) throws Exception {
        // A long edge of 1600 pixels, which the screen must shrink to the 512 that the tests
        // expect.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 180, 160));
        // Creates the parent directories, since the MediaStore path or the camera's output path
        // may not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Whether the album answers with the photo's file (as some galleries do) rather than its MediaStore row. */
    private boolean albumGivesFile;

    /** Picks a photo for the slot from the album (a MediaStore row or its file) or the camera (its output file). */
    private void photo(int slot, boolean album) throws Exception {
        click(slot);
        // The slot click opens a chooser dialog, and its view starts an activity for result, which
        // the shadow records instead of launching.
        ShadowDialog.getLatestDialog().findViewById(album ? R.id.photo_album : R.id.take_picture).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Intent result = null;
        if (album) {
            // Album requests use code 1 and camera requests use code 2.
            assertEquals(1, asked.requestCode);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "id_front.jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The inserted row's DATA column gives a file path, and the JPEG is written there so
            // that the row points at real image bytes.
            Uri row = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            File picked;
            try (Cursor cursor = screen.getContentResolver().query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                cursor.moveToFirst();
                picked = new File(cursor.getString(0));
            }
            writePhoto(picked);
            // The file-URI form carries an explicit image/jpeg type; the row form carries only the
            // content URI.
            result = albumGivesFile ? new Intent().setDataAndType(Uri.fromFile(picked), "image/jpeg") : new Intent().setData(row);
        } else {
            assertEquals(2, asked.requestCode);
            // The camera path writes to the EXTRA_OUTPUT file the screen chose and leaves the
            // result intent null.
            writePhoto(new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        }
        // Delivers RESULT_OK with the original request intent to the screen's result handling,
        // which compresses the photo.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    private void fillIn(String idCard) throws Exception {
        ((EditText) screen.findViewById(R.id.inputname)).setText("张三");
        ((EditText) screen.findViewById(R.id.inputnumer)).setText(idCard);
        // One album photo and two camera photos make the three that the submit check requires.
        photo(R.id.second, true);
        photo(R.id.third, false);
        photo(R.id.fourth, false);
    }

    /** Presses a button of the latest dialog and waits for the FTP upload threads that it starts. */
    private static void pressAndAwaitUploads(int button) throws InterruptedException {
        // Snapshots the live threads; afterwards each new thread named "Thread-" is treated as an
        // upload and joined for up to 15 s.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets the button's handler run on the main looper, which is what starts the
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(15000);
            }
        }
    }

    private boolean loadingShown() {
        // True only while a LoadingDialog is still showing, so it checks that failures dismiss it.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing());
    }

    @Test
    public void papersAndPhotosAreSentAndTheCheckPasses() throws Exception {
        // Keeps the FTP home directory so that the uploaded files can be listed from disk.
        File ftp = TestSupport.ftp();
        open("3");
        assertTrue(((TextView) screen.findViewById(R.id.status_text)).getText().toString().contains("认证未通过"));
        fillIn(ID_CARD);
        click(R.id.buttoninfo);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认提交", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        pressAndAwaitUploads(DialogInterface.BUTTON_POSITIVE);
        // The screen finishing is the sign that the server accepted the submission.
        TestSupport.waitFor(screen::isFinishing);

        String[] sent = {user.realName.getString("pic1"), user.realName.getString("pic2"), user.realName.getString("facePic")};
        String[] uploaded = new File(ftp, AppConfig.FTP_UPLOAD_PATH).list();
        // Sorting both lists removes any dependence on upload order; the names recorded by the
        // server must match the uploaded files exactly.
        Arrays.sort(sent);
        Arrays.sort(uploaded);
        assertEquals(Arrays.asList(sent), Arrays.asList(uploaded));
        BufferedImage compressed = ImageIO.read(new File(ftp, AppConfig.FTP_UPLOAD_PATH + "/" + uploaded[0]));
        // The uploads are the compressed copies: the 1600-pixel long edge arrives as 512.
        assertEquals(512, Math.max(compressed.getWidth(), compressed.getHeight()));
        assertEquals(ID_CARD, user.realName.getString("idCard"));
        // simStatus moves from the opened "3" to "2".
        assertEquals("2", user.simStatus);
        assertEquals("您的SIM卡实名制认证已通过", user.messages.get(user.messages.size() - 1).getString("message"));
    }

    /** The long edge of the photo the screen compressed for sending. */
    private int compressedLongEdge() throws Exception {
        // Compressed copies land in the external cache with an "android_" prefix; the callers pick
        // one photo each, so the first match is that photo.
        File[] compressed = screen.getExternalCacheDir().listFiles((dir, name) -> name.startsWith("android_"));
        BufferedImage image = ImageIO.read(compressed[0]);
        return Math.max(image.getWidth(), image.getHeight());
    }

    @Test
    public void anAlbumPhotoGivenAsItsFileIsCompressed() throws Exception {
        // No FTP server is started here, because compression happens when the result arrives,
        // before any submit.
        open("0");
        albumGivesFile = true;
        photo(R.id.second, true);
        assertEquals(512, compressedLongEdge());
    }

    @Test
    public void anAlbumFileOutsideTheMediaStoreIsCompressed() throws Exception {
        open("0");
        click(R.id.second);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // A file in the app's own external files dir with no MediaStore row, so the screen can
        // reach it only through its file URI.
        File picked = new File(screen.getExternalFilesDir(null), "id_front.jpg");
        writePhoto(picked);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(picked), "image/jpeg"));
        assertEquals(512, compressedLongEdge());
    }

    @Test
    public void formChecksAndAServerRefusalLeaveTheScreenWithoutLoadingDialog() throws Exception {
        // FTP runs so that the refused submit can get as far as the server.
        TestSupport.ftp();
        open("0");
        // The checks trip in order: blank name, a 21-character name, empty ID, 17 characters, then
        // fewer than three photos.
        assertEquals("请输入您的姓名", toastOnSubmit(" ", ID_CARD));
        assertEquals("您输入的姓名格式有误", toastOnSubmit("张三张三张三张三张三张三张三张三张三张三张", ID_CARD));
        assertEquals("请输入您的身份证", toastOnSubmit("张三", ""));
        assertEquals("请输入完整身份证号码", toastOnSubmit("张三", ID_CARD.substring(1)));
        assertEquals("提交照片不能低于3张", toastOnSubmit("张三", ID_CARD));

        // This number passes the form checks, but the server refuses it with the dialog message
        // awaited below.
        fillIn("110101199003071234");
        click(R.id.buttoninfo);
        pressAndAwaitUploads(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> "身份证号码有误".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // After the refusal the loading dialog is gone, the screen stays open, and simStatus keeps
        // "0".
        assertFalse(loadingShown());
        assertFalse(screen.isFinishing());
        assertEquals("0", user.simStatus);
    }

    @Test
    public void anUploadThatNeverEndsTimesOutAndCanBeRetried() throws Exception {
        TestSupport.ftp();
        open("0");
        fillIn(ID_CARD);
        String host = AppConfig.FTP_HOST;
        // The upload host is swapped only while the first attempt starts, and finally restores it
        // so the retry reaches the running FTP server.
        AppConfig.FTP_HOST = "ftp.unreachable.example";
        try {
            click(R.id.buttoninfo);
            pressAndAwaitUploads(DialogInterface.BUTTON_POSITIVE);
        } finally {
            AppConfig.FTP_HOST = host;
        }
        // Advances the main-looper clock two minutes so the screen's upload timeout fires and
        // shows the network-error dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Dialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请检查你的网络连接是否正常", shadowOf((AlertDialog) timeout).getMessage());
        assertFalse(loadingShown());

        assertEquals("重新上传", ((AlertDialog) timeout).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The timeout dialog's positive button retries; with the host restored, the retry succeeds
        // and simStatus becomes "2".
        pressAndAwaitUploads(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(screen::isFinishing);
        assertEquals("2", user.simStatus);
    }
}
