/*
 * Collects a name, an 18-character ID number and three photos, uploads the photos over FTP, and
 * then sends a signed real-name registration request. The three photo slots in photoFiles start
 * out holding a placeholder directory. onClick sets photoType before the picker dialog opens, and
 * onActivityResult compresses the chosen image into the matching slot. On submit, the inputs are
 * checked and no slot may still hold the placeholder. After the user confirms, uploadPhotos runs
 * the FTP upload on a background thread and counts successes. The third success calls
 * submitRegistration on the UI thread, and a two-minute delayed check offers a retry if fewer than
 * three have arrived.
 */
package com.zendatix.changan.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.config.AppConfig;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.UniRealNameRegRequest;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.FtpUploader;
import com.zendatix.changan.util.ImageUtils;
import com.zendatix.changan.util.LogUtils;
import com.zendatix.changan.util.SignUtils;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.UnirealNameRegRequestModel;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DevicSIMAttestationActivity extends BaseActivity implements View.OnClickListener {
    private TextView statusText;
    private EditText nameInput, idCardInput;
    private Button submitButton;
    private ImageView facePhotoView, pic1View, pic2View;
    /**
     * Fixed slots: index 0 is pic1, 1 is pic2, 2 is the face photo. It must stay a
     * CopyOnWriteArrayList because uploadPhotos casts it to that type for the uploader, which
     * reads it from a background thread.
     */
    private List<File> photoFiles = new CopyOnWriteArrayList<File>();
    /**
     * "A", "B" or "C", set by onClick before the picker opens; it picks the slot and view for the
     * next result and is part of temp file names.
     */
    private String photoType;
    /**
     * Source path of the latest picked or captured image; createCaptureFile also sets it to the
     * camera output file.
     */
    private String imagePath;
    private Bitmap capturedBitmap;
    private ImageOptions imageOptions;
    private Dialog pickerDialog;
    private TextView albumOptionView, cameraOptionView;
    private String status;

    /**
     * Upload successes in the current attempt; 3 means all photos are up. The timeout sets it to
     * -1, so three late successes from that attempt count up to only 2 and do not trigger
     * submission.
     */
    private int uploadCount = 0;
    /**
     * Sentinel put in every slot at start; onClick uses equals against it to find slots that no
     * photo has filled yet.
     */
    private File placeholderFile;

    /**
     * Created with the no-argument constructor on the UI thread in uploadPhotos, so its delayed
     * timeout runnable runs on the main looper.
     */
    class TimeoutHandler extends Handler {

    }

    /**
     * Creates an empty JPEG temp file in the external cache for the camera to write into. The name
     * joins the current time, the app id and photoType. Its path is stored in imagePath so the
     * camera result can fall back to it.
     */
    private File createCaptureFile() throws IOException {
        // 创建一个图片文件名称

        File storageDir = getExternalCacheDir();
        File imageFile = File.createTempFile("android_" + new Date().getTime() + "_" + UserModel.getInstance().getmAppId() + "_" + photoType, ".jpg", storageDir);

        imagePath = imageFile.getAbsolutePath();
        return imageFile;
    }

    private File compressedFile; //压缩后的文件

    /**
     * Same naming as createCaptureFile but leaves imagePath untouched; used as the destination of
     * the compressed copy.
     */
    private File createTempImageFile() throws IOException {
        File storageDir = getExternalCacheDir();
        return File.createTempFile("android_" + new Date().getTime() + "_" + UserModel.getInstance().getmAppId() + "_" + photoType, ".jpg", storageDir);
    }

    private void initData() {
        // Signing credentials are set only for a known app id (not -1); submitRegistration marks
        // its request as signed.
        if (UserModel.getInstance() != null && UserModel.getInstance().getmAppId() != -1) {
            SignUtils.setCredentials(Integer.toString(UserModel.getInstance().getmAppId()), UserModel.getInstance().getSecretKey());
        }
        imageOptions = new ImageOptions.Builder().setIgnoreGif(false).setImageScaleType(ImageView.ScaleType.FIT_CENTER).build();
        photoFiles.clear();
        placeholderFile = SDApplication.getInstance().getExternalCacheDir();

        // placeholder slots, replaced when a photo is chosen
        photoFiles.add(placeholderFile);
        // All three slots must exist before onActivityResult calls set(index, ...), which would
        // fail on a shorter list.
        photoFiles.add(placeholderFile);
        photoFiles.add(placeholderFile);
        // A status of "3" from the launching intent shows the rejection message; statusText and
        // status come from initViews.
        if (!CommonUtils.isEmpty(status) && status.equals("3")) {
            statusText.setText("您的硬件SIM卡实名制认证未通过,请重新上传清晰有效的身份证件信息");
        }
    }

    private void initViews() {
        submitButton = (Button) findViewById(R.id.buttoninfo);
        submitButton.setOnClickListener(this);
        pic1View = (ImageView) findViewById(R.id.second);
        pic2View = (ImageView) findViewById(R.id.third);
        facePhotoView = (ImageView) findViewById(R.id.fourth);
        pic1View.setOnClickListener(this);//pic1
        pic2View.setOnClickListener(this);//pic2
        facePhotoView.setOnClickListener(this);//facePhoto
        nameInput = (EditText) findViewById(R.id.inputname);
        idCardInput = (EditText) findViewById(R.id.inputnumer);
        statusText = (TextView) findViewById(R.id.status_text);
        // Read here so initData, which runs after initViews in onCreate, can check it.
        status = getIntent().getStringExtra("status");
    }

    private String facePicName;
    private String pic2Name;
    private String pic1Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devic_sim_attestation_layout);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoFiles.clear();
        ImageUtils.clearImage(pic1View);
        ImageUtils.clearImage(pic2View);
        ImageUtils.clearImage(facePhotoView);

    }

    /**
     * Wires the dialog's album and camera options; both handlers dismiss pickerDialog before
     * starting their intent.
     */
    private void bindDialogOptions(Dialog dialog) {
        albumOptionView = (TextView) dialog.findViewById(R.id.photo_album);
        cameraOptionView = (TextView) dialog.findViewById(R.id.take_picture);
        albumOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromAlbum();
            }
        });

        cameraOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
    }

    /**
     * 显示弹出框，选择拍照或者相册选取图片
     */
    private void showPhotoDialog() {
        // A fresh dialog is built on each tap; pickerDialog always refers to the latest one, which
        // the option handlers dismiss.
        pickerDialog = new Dialog(this);
        pickerDialog.setCanceledOnTouchOutside(false);
        Window window = pickerDialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);//设置无标题
        // Transparent window background, full width and content height, so only the inflated
        // layout is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        pickerDialog.setContentView(R.layout.photo_activity_main);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindDialogOptions(pickerDialog);
        pickerDialog.show();
    }

    private void pickFromAlbum() {
        pickerDialog.dismiss();
        Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is the album branch in onActivityResult.
        startActivityForResult(pickPhotoIntent, 1);
    }

    private void takePhoto() {
        pickerDialog.dismiss();
        try {

            // Kept in a field because the camera may return no data intent; onActivityResult then
            // falls back to this file's path.
            capturedFile = createCaptureFile();
            Intent takePictureIntent = new Intent();
            takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra("orientation", 0);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(capturedFile));
            // Request code 2 is the camera branch in onActivityResult.
            startActivityForResult(takePictureIntent, 2);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorMessage(getString(R.string.error_dialog_title), "获取照片出现了未知问题");
        }
    }

    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row. It returns an empty string if the cursor is null or any exception occurs, and callers
     * test the result with isEmpty.
     */
    private String getFilePathFromUri(Uri uri) {
        Cursor cursor = null;
        String path = "";
        String[] project = {MediaStore.Images.Media.DATA};
        try {
            cursor = SDApplication.getInstance().getContentResolver().query(uri, project, null, null,
                    null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Sends the request only when all three uploaded image names are set; any empty name makes it
     * return without sending.
     */
    private void submitRegistration() {

        if (CommonUtils.isEmpty(facePicName)) {
            return;
        }

        if (CommonUtils.isEmpty(pic1Name)) {
            return;
        }

        if (CommonUtils.isEmpty(pic2Name)) {
            return;
        }
        UnirealNameRegRequestModel requestModel = new UnirealNameRegRequestModel();
        requestModel.setAppId(UserModel.getInstance().getmAppId() + "");
        requestModel.setPic1(pic1Name);
        requestModel.setPic2(pic2Name);
        requestModel.setFacePic(facePicName);
        requestModel.setUserName(nameInput.getText().toString().trim());
        requestModel.setIdCard(idCardInput.getText().toString().trim());
        BaseRequest request = new UniRealNameRegRequest(requestModel);
        // Signed with the credentials that initData gave SignUtils.
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                // Success needs both a successful request and a JSON "success" of true; only then
                // does the screen finish.
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        JSONObject json = request.getJsonBody();
                        boolean success = json.getBoolean("success");
                        if (!success) {
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error_dialog_title), request.getErrorMessage());
                        } else
                            finish();
                    } catch (JSONException e) {
                        showErrorMessage(SDApplication.getInstance().getString(R.string.error_dialog_title), e.getLocalizedMessage());
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.error_dialog_title), request.getErrorMessage());
                }
                // Closes the loading dialog opened in uploadPhotos, whatever the outcome.
                DevicSIMAttestationActivity.this.dismissLoadingDialog();
            }
        });
        request.send(DevicSIMAttestationActivity.this);
    }

    private void uploadPhotos() {
        // Resets the count so a retry from the timeout dialog starts again from zero.
        uploadCount = 0;
        showLoadingDialog();
        TimeoutHandler timeOutHandler = new TimeoutHandler();
        // The delay is 2 × 60 × 1000 = 120000 ms, two minutes after the upload starts.
        timeOutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fewer than three confirmed uploads by then counts as a network timeout; the
                // retry button calls uploadPhotos again.
                if (uploadCount != 3) {
                    DevicSIMAttestationActivity.this.dismissLoadingDialog();
                    uploadCount = -1;

                    showErrorDialog("网络超时", "请检查你的网络连接是否正常", "重新上传", "取消上传", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadPhotos();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });


                }
            }
        }, 2 * 60 * 1000); //超时时间

        // FTP transfer is network I/O, so it runs off the UI thread; callbacks arrive on this
        // worker thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                File f = new File(imagePath);
                try {
                    FtpUploader ftu = new FtpUploader();
                    // Uploads all three slots to the configured remote path; the listener reports
                    // each file's status as a string.
                    ftu.uploadFiles((CopyOnWriteArrayList<File>) photoFiles, AppConfig.FTP_UPLOAD_PATH,
                            new FtpUploader.UploadListener() {
                                @SuppressLint("LongLogTag")
                                @Override
                                public void onUploadStatus(String result, long uploadedSize, File file) {
                                    // Status strings are matched exactly against the uploader's
                                    // messages; any other string is ignored.
                                    if (result.equals("ftp文件上传成功")) {
                                        uploadCount++;
                                        // The third success hands submission back to the UI
                                        // thread, because submitRegistration reads the EditText
                                        // views.
                                        if (uploadCount == 3)
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    submitRegistration();
                                                }
                                            });
                                    } else if (result.equals("ftp文件正在上传")) {
                                        // Progress as a whole percent, for example 256000 of
                                        // 512000 bytes gives (int)(0.5 × 100) = 50.
                                        Log.d("DevicSIMAttestationActivity", "-----上传---" + (int) ((float) uploadedSize / (float) file.length() * 100) + "%");
                                    }
                                }
                            });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    File capturedFile = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Album result: the picked URI is turned into a file path by one of three routes,
            // depending on its form.
            if (requestCode == 1 && resultCode == RESULT_OK && data != null) {

                // MediaStore URIs whose path starts with "/external" are resolved through their
                // DATA column.
                if (data.getData().getPath().startsWith("/external")) {
                    LogUtils.log("DevicSIMAttestationActivity", "Load From Photos srart with external");
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = this.getContentResolver().query(data.getData(), proj, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    imagePath = cursor.getString(column_index);
                    cursor.close();
                } else if (data.getData().getScheme().equals("file") && data.getType().contains("image/")) {
                    LogUtils.log("DevicSIMAttestationActivity", "Load From Photos 判断进入小米逻辑");
                    String path = data.getData().getEncodedPath();
                    if (path != null) {
                        path = Uri.decode(path);
                        ContentResolver cr = this.getContentResolver();
                        StringBuffer buff = new StringBuffer();
                        buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=?").append(")");
                        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, buff.toString(), new String[]{path}, null);
                        int index = 0;
                        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                            index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        }
                        cur.close();
                        if (index == 0) {
                            // no matching media entry: the file's own path
                            imagePath = path;
                        } else {
                            // Rebuilds the media content URI from the found id and resolves it
                            // back to a path through getFilePathFromUri.
                            Uri uri_temp = Uri.parse("content://media/external/images/media/" + index);
                            if (uri_temp != null) {
                                path = getFilePathFromUri(uri_temp);
                                imagePath = path;
                            }
                        }
                    }
                } else {
                    // Any other URI form uses its path directly as the file path.
                    imagePath = data.getData().getPath();
                }
                try {
                    // The compressed copy goes into a new temp file, so the original image is
                    // never overwritten.
                    compressedFile = createTempImageFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                String dstFile = compressedFile.getPath();
                //imagePath原图路径.这样就得到了压缩后的scaled图片
                ImageUtils.compressImage(imagePath, 512, dstFile);
                // The name sent in the registration request is the compressed file's base name
                // plus ".jpg".
                String imageName = CommonUtils.getFileBaseName(dstFile) + ".jpg";
                // "A" fills slot 2 and the face view, "B" fills slot 0 and pic1, and anything else
                // fills slot 1 and pic2.
                if (photoType != null && photoType.equals("A")) {
                    photoFiles.set(2, new File(dstFile));
                    x.image().bind(facePhotoView, dstFile, imageOptions);
                    facePicName = imageName;
                } else if (photoType.equals("B")) {
                    photoFiles.set(0, new File(dstFile));
                    x.image().bind(pic1View, dstFile, imageOptions);
                    pic1Name = imageName;
                } else {
                    photoFiles.set(1, new File(dstFile));
                    x.image().bind(pic2View, dstFile, imageOptions);
                    pic2Name = imageName;
                }

            } else if (requestCode == 2 && resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    imagePath = getFilePathFromUri(data.getData());
                }

                if (CommonUtils.isEmpty(imagePath)) {
                    if (capturedFile != null)
                        imagePath = capturedFile.getPath();
                }

                // With no usable path, the slot keeps its previous file and name.
                if (!CommonUtils.isEmpty(imagePath)) {

                    try {
                        compressedFile = createTempImageFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String dstFile = compressedFile.getPath();
                    ImageUtils.compressImage(imagePath, 512, dstFile);
                    String imageName = CommonUtils.getFileBaseName(dstFile) + ".jpg";
                    if (photoType.equals("A")) {
                        photoFiles.set(2, new File(dstFile));
                        x.image().bind(facePhotoView, dstFile, imageOptions);
                        facePicName = imageName;
                    } else if (photoType.equals("B")) {
                        photoFiles.set(0, new File(dstFile));
                        x.image().bind(pic1View, dstFile, imageOptions);
                        pic1Name = imageName;
                    } else {
                        photoFiles.set(1, new File(dstFile));
                        x.image().bind(pic2View, dstFile, imageOptions);
                        pic2Name = imageName;
                    }

                }
            }
            // Request code 3 reads a bitmap from the "data" extra straight into the face view,
            // without compressing it or filling a slot.
            if (requestCode == 3 && resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    capturedBitmap = data.getExtras().getParcelable("data");
                    facePhotoView.setImageBitmap(capturedBitmap);
                } else {
                    showErrorMessage(getString(R.string.error_dialog_title), "获取照片出现了未知问题");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorMessage(getString(R.string.error_dialog_title), "获取照片出现了未知问题");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttoninfo://提交实名制资料
                if (CommonUtils.isEmpty(nameInput.getText().toString().trim())) {
                    showToast("请输入您的姓名");
                } else if (nameInput.getText().toString().trim().length() < 1 || nameInput.getText().toString().trim().length() > 20) {
                    showToast("您输入的姓名格式有误");
                } else if (CommonUtils.isEmpty(idCardInput.getText().toString().trim())) {
                    showToast("请输入您的身份证");
                } else if (idCardInput.getText().toString().trim().length() != 18) {
                    showToast("请输入完整身份证号码");
                } else {

                    // Every slot must have been replaced with a real image before the confirmation
                    // dialog appears.
                    for (int i = 0; i < photoFiles.size(); i++) {
                        if (photoFiles.get(i).equals(placeholderFile)) {
                            showToast("提交照片不能低于3张");
                            return;
                        }
                    }
                    showErrorDialog("您是否确认提交实名制资料", "请确保您填写的资料为本人真实信息且图片清晰可见，否则实名制认证可能会失败，之后您的sim卡将无法正常使用", "确认提交", "返回修改",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming starts the upload; submitRegistration runs only
                                    // after all three files are uploaded.
                                    uploadPhotos();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
                break;
            case R.id.fourth://提交本人照片
                photoType = "A";
                // The name for this slot is cleared before picking, so submitRegistration sends
                // nothing until a new image has been processed for it.
                facePicName = "";
                showPhotoDialog();
                break;
            case R.id.second:
                photoType = "B";
                pic1Name = "";
                showPhotoDialog();
                break;
            case R.id.third:
                photoType = "C";
                pic2Name = "";
                showPhotoDialog();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    /**
     * Logs the change, and for landscape rewrites the orientation field to portrait before passing
     * the configuration to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("UserInfoActivity", "onConfigurationChanged");
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("UserInfoActivity", "横屏");
            newConfig.orientation = Configuration.ORIENTATION_PORTRAIT;
            newConfig.setTo(newConfig);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("UserInfoActivity", "竖屏");
        }
        super.onConfigurationChanged(newConfig);
    }
}
