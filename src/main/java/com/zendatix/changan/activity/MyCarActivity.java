/*
 * Shows the signed-in user's car record from the server and lets the user edit the plate number,
 * owner name and engine number. loadCarInfo fills the fields and puts the placeholder text in any
 * field whose value is empty. Tapping the edit label switches to edit mode: it enables those three
 * fields and shows the save bar. submitEdit checks the input against the province list built in
 * initData and sends an update; on success it triggers the back button, which leaves edit mode and
 * reloads from the server. The visibility of the edit label and of the save button acts as the
 * mode flag that onBackPressed and the date pickers test.
 */
package com.zendatix.changan.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.MyCarEditRequestModel;
import com.zendatix.changan.models.requestModels.MyCarQueryRequestModel;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.GetCarInfoRequest;
import com.zendatix.changan.network.UpdateCarInfoRequest;
import com.zendatix.changan.util.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.image.ImageOptions;

public class MyCarActivity extends BaseActivity implements View.OnClickListener {
    private View startDateView;
    private View endDateView;
    private View editPanel;
    private TextView startDateText;
    private TextView endDateText;
    private TextView editLabel;
    private ImageView backButton;
    private EditText ownerNameEdit;
    private EditText carNoEdit;
    private EditText vinEdit;
    private EditText engineNoEdit;
    private EditText carBrandEdit;
    private Button saveButton;
    private LinearLayout buttonBar;
    private TextView titleText;

    /**
     * Abbreviations allowed as a plate's first character. The list is null until initData fills
     * it, submitEdit reads it, and onDestroy clears it.
     */
    private List<String> provinces = null;

    /**
     * Holds the most recently built picker; a new dialog is created on each tap so that it opens
     * at the last chosen date.
     */
    private DatePickerDialog datePickerDialog;

    @Override
    public void onBackPressed() {
        // A gone edit label means edit mode. In that case back returns to the read-only view and
        // reloads the server values, which discards unsaved edits, instead of closing the screen.
        if (editLabel.getVisibility() == View.GONE) {
            editLabel.setVisibility(View.VISIBLE);
            titleText.setText("我的爱车");
            carNoEdit.setEnabled(false);
            engineNoEdit.setEnabled(false);
            ownerNameEdit.setEnabled(false);
            editPanel.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
            buttonBar.setVisibility(View.GONE);
            // loadCarInfo makes editPanel visible again when its response succeeds, so the panel
            // stays hidden only while the reload is pending or if it fails.
            loadCarInfo();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backButton:
            onBackPressed();
            break;
        case R.id.btnCancel:
            finish();
            break;
        case R.id.startDate:
            // The save button is visible only in edit mode, so taps on the dates do nothing while
            // the screen is read-only.
            if (saveButton.getVisibility() == View.VISIBLE) {
                // The month is zero-based, as DatePickerDialog expects, which matches the values
                // stored by the listeners and seeded from Calendar in initData.
                datePickerDialog = new DatePickerDialog(this, startDateListener, startYear, startMonth, startDay);
                datePickerDialog.show();
            }
            break;
        case R.id.endDate:
            if (saveButton.getVisibility() == View.VISIBLE) {
                datePickerDialog = new DatePickerDialog(this, endDateListener, endYear, endMonth, endDay);
                datePickerDialog.show();
            }
            break;
        case R.id.tvEdit:
            titleText.setText("编辑爱车信息");
            carNoEdit.setEnabled(true);
            engineNoEdit.setEnabled(true);
            ownerNameEdit.setEnabled(true);
            // The placeholder written by loadCarInfo for empty values is cleared so the user
            // starts from an empty field; submitEdit also maps the placeholder to empty in case it
            // is still there.
            if (carNoEdit.getText().toString().trim().equals("未填写")) {
                carNoEdit.setText("");
            }
            if (ownerNameEdit.getText().toString().trim().equals("未填写")) {
                ownerNameEdit.setText("");
            }
            if (engineNoEdit.getText().toString().trim().equals("未填写")) {
                engineNoEdit.setText("");
            }
            editPanel.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.VISIBLE);
            editLabel.setVisibility(View.GONE);
            buttonBar.setVisibility(View.VISIBLE);
            break;
        case R.id.btnSave:
            submitEdit();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycar);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        provinces.clear();
        provinces = null;
    }

    /**
     * Looks up the views and registers this activity as their click listener. The brand field is
     * always read-only, and the edit panel, save button and button bar start hidden until
     * loadCarInfo or edit mode shows them.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.backButton);
        backButton.setOnClickListener(this);
        ownerNameEdit = (EditText) findViewById(R.id.ownerName);
        carNoEdit = (EditText) findViewById(R.id.carNo);
        vinEdit = (EditText) findViewById(R.id.vin);
        engineNoEdit = (EditText) findViewById(R.id.engineNo);
        carBrandEdit = (EditText) findViewById(R.id.carBrand);
        carBrandEdit.setEnabled(false);
        // Unwanted characters are stripped from the plate field as the user types, through
        // carNoWatcher below.
        carNoEdit.addTextChangedListener(carNoWatcher);

        editPanel = findViewById(R.id.editPanel);

        startDateView = findViewById(R.id.startDate);
        startDateView.setOnClickListener(this);
        endDateView = findViewById(R.id.endDate);
        endDateView.setOnClickListener(this);
        startDateText = (TextView) findViewById(R.id.tvStartDate);
        endDateText = (TextView) findViewById(R.id.tvEndDate);
        editLabel = (TextView) findViewById(R.id.tvEdit);
        titleText = (TextView) findViewById(R.id.titleBarText);
        editLabel.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(this);

        buttonBar = (LinearLayout) findViewById(R.id.btnSaveTo);
        buttonBar.setVisibility(View.GONE);

        editPanel.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);

        TextView backTextView = (TextView) findViewById(R.id.tvBack);
        ImageView btnEditImage = (ImageView) findViewById(R.id.btnEditImage);
    }

    TextWatcher carNoWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Compares the trimmed text with its cleaned form and rewrites the field only when
            // they differ. The rewrite fires this callback again, but the second pass finds no
            // difference, so the recursion stops. Example: typing "京A-1" leaves "京A1". Whitespace
            // that sits only at the ends is not removed, because both compared values are trimmed.
            String str_before = carNoEdit.getText().toString().trim();
            String val = removeSpecialChars(str_before.trim());
            if (!str_before.equals(val)) {
                carNoEdit.setText(val);
                // setText moves the cursor, so it is put back at the end of the cleaned text.
                carNoEdit.setSelection(val.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Removes every character that is not an ASCII letter, an ASCII digit or in the CJK range
     * U+4E00–U+9FA5, then trims. For example, "粤B 12·345" becomes "粤B12345", and empty input
     * returns empty.
     */
    public static String removeSpecialChars(String input) {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(input);
        return m.replaceAll("").trim();
    }

    /**
     * The checks run in order, and the first failure shows a toast and returns without sending
     * anything. An empty or placeholder value is sent as an empty string.
     */
    private void submitEdit() {
        String ownerName = ownerNameEdit.getText().toString();
        String carNo = carNoEdit.getText().toString();
        String engineNo = engineNoEdit.getText().toString();
        if (ownerName.equals("未填写") || CommonUtils.isEmpty(ownerName)) {
            ownerName = "";
        } else if (ownerName.length() < 2 || ownerName.length() > 20) {
            showToast("请输入正确的姓名");
            return;
        }
        if (carNo.equals("未填写") || CommonUtils.isEmpty(carNo)) {
            carNo = "";
        } else if (carNo.length() != 7) {
            showToast("请输入完整的汽车车牌号");
            return;
        } else if (!provinces.contains(carNo.substring(0, 1))) {
            showToast("请输入正确的汽车车牌号");
            return;
        } else if (!CommonUtils.isLetter(carNo.substring(1, 2))) {
            showToast("请输入正确的汽车车牌号");
            return;
        }
        if (engineNo.equals("未填写") || CommonUtils.isEmpty(engineNo)) {
            engineNo = "";
        } else if (engineNo.length() < 6) {
            showToast("您输入的发动机号码过短");
            return;
        }
        MyCarEditRequestModel model = new MyCarEditRequestModel();
        // The appId comes from the UserModel singleton, which the login screen sets and saves.
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setCarNo(carNo);
        model.seteCode(engineNo);
        model.setOwner(ownerName);
        showLoadingDialog();
        BaseRequest request = new UpdateCarInfoRequest(model);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                dismissLoadingDialog();
                // Transport success is checked first, then the body's success flag. A missing flag
                // throws, and the exception is only logged; the dialog is already dismissed and
                // the screen stays in edit mode.
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        boolean status = request.getJsonBody().getBoolean("success");
                        if (!status) {
                            showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), request.getErrorMessage());
                        } else {
                            showToast("修改车辆信息成功");
                            // The simulated click goes through onClick to onBackPressed. Because
                            // the edit label is gone in edit mode, that switches back to view mode
                            // and reloads the saved values.
                            backButton.performClick();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), request.getErrorMessage());
                }
            }
        });
        request.send(this);

    }

    /**
     * Zero-based months, as in Calendar. initData seeds these with today, and the listeners
     * overwrite them.
     */
    private int startYear, startMonth, startDay;
    private int endYear, endMonth, endDay;

    /**
     * Stores the picked date and refreshes its label, so the next picker opens at this date.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
            startYear = year;
            startMonth = month;
            startDay = dayOfMonth;
            updateStartDateText();
        }
    };

    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
            endYear = year;
            endMonth = month;
            endDay = dayOfMonth;
            updateEndDateText();
        }
    };

    private void updateStartDateText() {
        // Adds 1 to the month for display and pads nothing: month index 2 and day 5 in year Y show
        // as "Y-3-5".
        startDateText.setText(startYear + "-" + (startMonth + 1) + "-" + startDay);
    }

    private void updateEndDateText() {
        endDateText.setText(endYear + "-" + (endMonth + 1) + "-" + endDay);
    }

    /**
     * Fetches the car record for the current appId with a signed request and updates the UI only
     * in the callback. initData and onBackPressed call it.
     */
    private void loadCarInfo() {
        showLoadingDialog();
        MyCarQueryRequestModel carQueryRequestModel = new MyCarQueryRequestModel();
        carQueryRequestModel.setAppId(UserModel.getInstance().getmAppId());
        BaseRequest request = new GetCarInfoRequest(carQueryRequestModel);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                dismissLoadingDialog();
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        boolean status = request.getJsonBody().getBoolean("success");
                        if (!status) {
                            showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), request.getErrorMessage());
                        } else {
                            // getString throws if any of these keys is missing, which jumps to the
                            // catch and leaves the fields unchanged. The keys must match the
                            // server's spelling exactly.
                            String carBrand = request.getJsonBody().getString("carBand");
                            String carSeries = request.getJsonBody().getString("carSerious");
                            String carNo = request.getJsonBody().getString("carNo");
                            String ownerName = request.getJsonBody().getString("owner");
                            String vinCode = request.getJsonBody().getString("vCode");
                            String engineCode = request.getJsonBody().getString("eCode");
                            // Brand and series are joined with one space in the read-only field.
                            carBrandEdit.setText(carBrand + " " + carSeries);
                            // An empty value is shown as the placeholder; the edit handler in
                            // onClick and submitEdit recognise the same text.
                            if (!CommonUtils.isEmpty(carNo)) {
                                carNoEdit.setText(carNo);
                            } else {
                                carNoEdit.setText("未填写");
                            }
                            if (!CommonUtils.isEmpty(ownerName)) {
                                ownerNameEdit.setText(ownerName);
                            } else {
                                ownerNameEdit.setText("未填写");
                            }
                            if (!CommonUtils.isEmpty(vinCode)) {
                                vinEdit.setText(vinCode);
                            } else {
                                vinEdit.setText("未填写");
                            }
                            if (!CommonUtils.isEmpty(engineCode)) {
                                engineNoEdit.setText(engineCode);
                            } else {
                                engineNoEdit.setText("未填写");
                            }
                            // Returns to the view state with the save button hidden and the edit
                            // label shown, so the next back press closes the screen.
                            editPanel.setVisibility(View.VISIBLE);
                            saveButton.setVisibility(View.GONE);
                            editLabel.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.app_name), request.getErrorMessage());
                }
            }
        });
        request.send(MyCarActivity.this);

    }

    private void initData() {
        ImageOptions options = new ImageOptions.Builder().setIgnoreGif(false).setImageScaleType(ImageView.ScaleType.FIT_XY).build();

        // The request is asynchronous. The dates and province list below are set synchronously
        // within onCreate, so they are ready before any click handler runs.
        loadCarInfo();
        // Start and end are both seeded with today so the first picker opens at the current date;
        // Calendar.DATE is the day of the month.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date date = new Date();
        calendar.setTime(date);
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DATE);
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DATE);
        // Province abbreviations accepted as the first character of a plate number
        if (provinces == null) {
            provinces = new ArrayList<String>();
        } else {
            provinces.clear();
        }
        provinces.add("京");
        provinces.add("津");
        provinces.add("沪");
        provinces.add("渝");
        provinces.add("冀");
        provinces.add("豫");
        provinces.add("云");
        provinces.add("辽");
        provinces.add("晋");
        provinces.add("湘");
        provinces.add("皖");
        provinces.add("鲁");
        provinces.add("鄂");
        provinces.add("苏");
        provinces.add("浙");
        provinces.add("赣");
        provinces.add("新");
        provinces.add("桂");
        provinces.add("甘");
        provinces.add("黑");
        provinces.add("蒙");
        provinces.add("陕");
        provinces.add("吉");
        provinces.add("闽");
        provinces.add("贵");
        provinces.add("粤");
        provinces.add("青");
        provinces.add("藏");
        provinces.add("川");
        provinces.add("宁");
        provinces.add("琼");
    }
}
