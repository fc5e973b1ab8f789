/*
 * Lets the user register a car: creation sends a request for the brand and series catalogue and a
 * request for the car on file back to back, fills two linked spinners and the text fields from the
 * replies, and on submit validates plate number and VIN before sending a signed add request. The
 * two replies may arrive in either order, so the car on file is kept in carBandOnFile and
 * carSeriesOnFile, and both bindSpinnerData and the car-info callback select it from whatever data
 * is present. Brands and their series stay index-aligned in brandNames and seriesByBrand. The
 * series spinner gets a new adapter whenever a brand is chosen.
 */
package com.zendatix.changan.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.MyCarAddRequestModel;
import com.zendatix.changan.models.requestModels.MyCarQueryRequestModel;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.GetCarInfoRequest;
import com.zendatix.changan.network.GetCarTypeRequest;
import com.zendatix.changan.network.NewCarInfoRequest;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.VinValidator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加车辆信息界面
 */
public class AppendMyCarActivity extends BaseActivity implements View.OnClickListener {

    private EditText vinInput, plateNumberInput, saleIdInput;
    private TextView startDateView, endDateView;
    private Spinner brandSpinner, seriesSpinner;
    private ImageView backButton;
    private Button submitButton;
    private ArrayAdapter<String> seriesAdapter;
    private ArrayAdapter<String> brandAdapter;

    /**
     * Built in bindViews, but submitMyCar checks the VIN through the static
     * VinValidator.isValidVin instead.
     */
    private VinValidator vinValidator;

    /**
     * Start and end dates hold the month zero-based, as Calendar and DatePicker give it, and add 1
     * only for display.
     */
    private int startYear;
    private int startMonth;
    private int startDay;

    private int endYear;
    private int endMonth;
    private int endDay;

    /**
     * brandNames is filled by the brand-list callback. seriesNames always points at the series
     * list of the chosen brand, so it is swapped rather than refilled.
     */
    private List<String> brandNames, seriesNames;
    /**
     * Entry i holds the series of brandNames entry i. bindSpinnerData and the brand listener
     * depend on this alignment.
     */
    private List<List> seriesByBrand; //汽车系列集合
    private String selectedBrand; // 输入的品牌名称
    /**
     * Starts as "" so that a submit with no series selected sends an empty series rather than
     * null.
     */
    private String selectedSeries = ""; // 输入的系列名称
    /**
     * Set by the car-info callback and read by bindSpinnerData and the brand listener, so the
     * stored car is selected whichever reply comes last.
     */
    private String carBandOnFile, carSeriesOnFile; // 已保存的品牌和系列
    /**
     * Filled in initData and used by submitMyCar to check the first character of a plate number.
     */
    private List<String> provinceNames = null;
    /**
     * Taken from the launching intent in onCreate. When present, the back button is hidden and
     * back presses do not leave.
     */
    private String obdId;
    private TextWatcher plateWatcher;

    /**
     * Only builds listeners, since no view exists yet. The plate watcher touches plateNumberInput
     * only after bindViews has attached it.
     */
    public AppendMyCarActivity() {
        /**
         * 输入框文字改变监听
         */
        plateWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field instead of s and trims it, so leading and trailing spaces are
                // removed as they are typed.
                String str = plateNumberInput.getText().toString().trim();
                String after = sanitize(str.trim());
                // setText fires this callback again. The second pass finds the text already
                // sanitized and stops, so the equality check prevents endless recursion.
                if (!str.equals(after)) {
                    plateNumberInput.setText(after);
                    // setText would put the cursor at the start, so it is moved back to the end to
                    // let typing continue there.
                    plateNumberInput.setSelection(after.length());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        };

        /**
         * 开始时间日期选择器
         */
        new DatePickerDialog.OnDateSetListener() {
            /**
             * 更新开始日期
             */
            private void updateStartDateText() {
                // Adds 1 to the zero-based month, so month index 0 is shown as 1.
                startDateView.setText(startYear + "-" + (startMonth + 1) + "-" + startDay);
            }

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                startYear = year;
                startMonth = monthOfYear;
                startDay = dayOfMonth;
                updateStartDateText();
            }
        };

        /**
         * 结束时间日期选择器
         */
        new DatePickerDialog.OnDateSetListener() {
            /**
             * 更新结束日期
             */
            private void updateEndDateText() {
                // Adds 1 to the zero-based month in the same way as the start date.
                endDateView.setText(endYear + "-" + (endMonth + 1) + "-" + endDay);
            }

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                endYear = year;
                endMonth = monthOfYear;
                endDay = dayOfMonth;
                updateEndDateText();
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Navigates only when no obdId was passed. Otherwise super is not called, so the back
        // press is consumed and the screen stays.
        if (CommonUtils.isEmpty(obdId)) {
            Intent intent = new Intent(this, DevicAactivationGuideActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Unlike onBackPressed, this does not check obdId. bindViews hides the icon when obdId
            // is set, so this case is reached only without one.
            case R.id.iv_header_left_icon: // 返回键
                Intent intent = new Intent(this, DevicAactivationGuideActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_submit:// 确认按钮
                submitMyCar();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_append_mycar);
        // Must be read before bindViews, which hides the back button when it is present.
        obdId = getIntent().getStringExtra("obdId");
        // Views must be bound before initData, because the load callbacks and plateWatcher write
        // into these views.
        bindViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // seriesNames usually points at one of the lists inside seriesByBrand, so clearing it also
        // empties that inner list.
        if (brandNames != null) {
            brandNames.clear();
            brandNames = null;
        }
        if (seriesNames != null) {
            seriesNames.clear();
            seriesNames = null;
        }
        if (seriesByBrand != null) {
            seriesByBrand.clear();
            seriesByBrand = null;
        }
        if (provinceNames != null) {
            provinceNames.clear();
            provinceNames = null;
        }
        if (seriesAdapter != null) {
            seriesAdapter.clear();
            seriesAdapter = null;
        }
    }

    /**
     * The lists must exist before the requests go out, because the brand callback appends to
     * brandNames and bindSpinnerData may fall back to the empty seriesNames.
     */
    private void initData() {
        brandNames = new ArrayList<String>();
        seriesNames = new ArrayList<String>();
        //加载车辆品牌和车辆车系
        loadCarBrands();
        loadCarInfo();
        // Both dates default to the current day. The date fields in the UI are not given this
        // value here.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date curDate = new Date();
        calendar.setTime(curDate);
        //默认日期设置
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);

        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Replacing the contents instead of appending keeps the 31 one-character entries from
        // doubling if this runs again.
        if (provinceNames == null) {
            provinceNames = new ArrayList<String>();
        } else {
            provinceNames.clear();
        }
        provinceNames.add("京");
        provinceNames.add("津");
        provinceNames.add("沪");
        provinceNames.add("渝");
        provinceNames.add("冀");
        provinceNames.add("豫");
        provinceNames.add("云");
        provinceNames.add("辽");
        provinceNames.add("晋");
        provinceNames.add("湘");
        provinceNames.add("皖");
        provinceNames.add("鲁");
        provinceNames.add("鄂");
        provinceNames.add("苏");
        provinceNames.add("浙");
        provinceNames.add("赣");
        provinceNames.add("新");
        provinceNames.add("桂");
        provinceNames.add("甘");
        provinceNames.add("黑");
        provinceNames.add("蒙");
        provinceNames.add("陕");
        provinceNames.add("吉");
        provinceNames.add("闽");
        provinceNames.add("贵");
        provinceNames.add("粤");
        provinceNames.add("青");
        provinceNames.add("藏");
        provinceNames.add("川");
        provinceNames.add("宁");
        provinceNames.add("琼");
    }

    private void bindViews() {
        //返回按钮
        backButton = (ImageView) findViewById(R.id.iv_header_left_icon);
        backButton.setOnClickListener(this);
        if (!CommonUtils.isEmpty(obdId)) {
            backButton.setVisibility(View.GONE);
        }
        brandSpinner = (Spinner) findViewById(R.id.spinner_car_brand);
        seriesSpinner = (Spinner) findViewById(R.id.spinner_car_series);
        plateNumberInput = (EditText) findViewById(R.id.et_plate_number);
        plateNumberInput.addTextChangedListener(plateWatcher);
        vinInput = (EditText) findViewById(R.id.et_vin); //车VIN
        saleIdInput = (EditText) findViewById(R.id.et_saleId);
        //保险单号
        findViewById(R.id.et_insurance_policy);
        //开始时间
        startDateView = (TextView) findViewById(R.id.tv_walic_start);
        //结束时间
        endDateView = (TextView) findViewById(R.id.tv_walic_end);
        //确认按钮
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        vinValidator = new VinValidator();
    }

    /**
     * 绑定spinner数据
     */
    private void bindSpinnerData() {
        // Shows the first brand's series before any brand listener fires. With an empty catalogue,
        // the empty list from initData is kept.
        if (seriesByBrand.size() != 0) seriesNames = seriesByBrand.get(0);
        brandAdapter = new ArrayAdapter<String>(this,
                R.layout.item_simple_list, brandNames);
        brandSpinner.setAdapter(brandAdapter);

        seriesAdapter = new ArrayAdapter<String>(this,
                R.layout.item_simple_list, seriesNames);
        seriesSpinner.setAdapter(seriesAdapter);

        brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Android calls this once after the adapter is set, for position 0 or the selected
                // position. That call fills selectedBrand and the series list even if the user
                // never touches the spinner.
                selectedBrand = brandNames.get(position);
                seriesNames = seriesByBrand.get(position);
                // A new adapter is built because seriesNames now refers to another list. The old
                // adapter would keep showing the previous brand's series.
                seriesAdapter = new ArrayAdapter<String>(AppendMyCarActivity.this,
                        R.layout.item_simple_list, seriesNames);
                seriesSpinner.setAdapter(seriesAdapter);
                // The car on file keeps its series when its brand is selected.
                int seriesOnFile = seriesNames.indexOf(carSeriesOnFile);
                if (seriesOnFile >= 0) seriesSpinner.setSelection(seriesOnFile);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        seriesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads seriesNames, which the brand listener has already pointed at the current
                // brand's list.
                selectedSeries = seriesNames.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The car info came first: its brand is selected now.
        int brandOnFile = brandNames.indexOf(carBandOnFile);
        if (brandOnFile >= 0) brandSpinner.setSelection(brandOnFile);
    }

    /**
     * Deletes every character that is not an ASCII letter, a digit or in the CJK range 4E00–9FA5,
     * then trims. For example "京 A-12·345" becomes "京A12345".
     */
    public static String sanitize(String input) {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]"; //只能输入中文和英文和数字
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(input);
        return m.replaceAll("").trim();
    }

    /**
     * 提交我的车信息
     */
    private void submitMyCar() {
        // 提取用户输入的信息
        String vin = vinInput.getText().toString().trim().toUpperCase();
        // Not trimmed or upper-cased here. plateWatcher has already removed spaces and symbols,
        // but lower-case letters are sent as typed.
        String plateNumber = plateNumberInput.getText().toString();
        String saleId = saleIdInput.getText().toString();
        // 验证用户的输入
        if (CommonUtils.isEmpty(selectedBrand)) {
            showToast("\u8bf7\u9009\u62e9\u8f66\u7cfb");
            return;
        } else {
            // The plate number is optional. When present, it must be exactly 7 characters, start
            // with one of provinceNames and have a second character that passes
            // CommonUtils.isLetter, e.g. "京A12345". Spaces and symbols were already stripped by
            // plateWatcher as they were typed.
            if (!CommonUtils.isEmpty(plateNumber)) {
                if (plateNumber.length() != 7) {
                    showToast("\u8bf7\u8f93\u5165\u5b8c\u6574\u7684\u6c7d\u8f66\u8f66\u724c\u53f7");
                    return;
                } else {
                    if (!provinceNames.contains(plateNumber.substring(0, 1))) {
                        showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u6c7d\u8f66\u8f66\u724c\u53f7");
                        return;
                    }
                    if (!CommonUtils.isLetter(plateNumber.substring(1, 2))) {
                        showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u6c7d\u8f66\u8f66\u724c\u53f7");
                        return;
                    }
                }
            }
        }
        // The VIN was upper-cased on extraction, so the later checks and the request see an
        // upper-case value.
        if (CommonUtils.isEmpty(vin)) {
            showToast("\u8bf7\u8f93\u5165\u6c7d\u8f66\u8f66\u67b6\u53f7\u7801");
            return;
        }
        // A VIN must be exactly 17 characters. Only then is the full validator run.
        if (vin.length() != 17) {
            showToast("\u60a8\u8f93\u5165\u5b8c\u6574\u7684\u8f66\u67b6\u53f7");
            return;
        }
        if (!VinValidator.isValidVin(vin)) {
            showToast("\u60a8\u8f93\u5165\u7684\u8f66\u67b6\u53f7\u6709\u8bef\uff0c\u8bf7\u518d\u6b21\u786e\u8ba4\u3002");
            return;
        }
        //保存我的车信息
        MyCarAddRequestModel model = new MyCarAddRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setCarNo(plateNumber);
        model.setvCode(vin);
        model.setCarBand(selectedBrand);
        // selectedSeries is still "" if the series spinner never reported a selection.
        model.setCarSerious(selectedSeries);
        model.setSaleId(saleId);

        // Every path of the callback dismisses this dialog before handling the reply.
        showLoadingDialog();

        BaseRequest request = new NewCarInfoRequest(model);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                dismissLoadingDialog();
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        // getBoolean throws if "success" is missing. The exception is only
                        // printed, so the screen stays open with the dialog already dismissed.
                        if (!request.getJsonBody().getBoolean("success")) {
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                        } else {
                            // Clears the flag asking the user to confirm car data and saves it
                            // before closing, so the flag stays cleared after this screen.
                            UserModel.getInstance().setmNeedConfirmationCarData(false);
                            UserModel.getInstance().save();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                }
            }
        });

        request.send(this);
    }

    /**
     * 加载车型
     */
    private void loadCarBrands() {
        showLoadingDialog();
        MyCarQueryRequestModel model = new MyCarQueryRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());

        BaseRequest request = new GetCarTypeRequest(model);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            private List<String> series;

            @Override
            public void requestFinished(BaseRequest request) {
                dismissLoadingDialog();
                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        if (!request.getJsonBody().getBoolean("success")) {
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                        } else {
                            // The reply is read from the "date" key. Each array element is an
                            // object that maps one brand name to its series array.
                            JSONArray brands = request.getJsonBody().getJSONArray("date");
                            seriesByBrand = new ArrayList<List>();
                            for (int i = 0; i < brands.length(); i++) {
                                JSONObject brand = (JSONObject) brands.get(i);
                                Iterator iterator = brand.keys();
                                while (iterator.hasNext()) {
                                    // Collects the keys of every object in order. For example
                                    // [{"A":["a1","a2"]},{"B":["b1"]}] gives brandNames [A, B].
                                    String key = (String) iterator.next();
                                    brandNames.add(key);
                                }
                            }
                            JSONArray jsonArray;
                            // Pairs brandNames entry i with array element i. The data is kept
                            // aligned only if each object holds exactly one key. The example gives
                            // seriesByBrand [[a1, a2], [b1]].
                            for (int i = 0; i < brandNames.size(); i++) {
                                jsonArray = ((JSONObject) brands.get(i)).getJSONArray(brandNames.get(i));
                                series = new ArrayList<String>();
                                for (int idx = 0; idx < jsonArray.length(); idx++) {
                                    // optString turns non-string values into text and gives "" for
                                    // a missing index, so one bad entry does not stop the loop.
                                    series.add(jsonArray.optString(idx));
                                }
                                seriesByBrand.add(series);
                            }
                            // Runs only after both lists are complete, because it indexes
                            // seriesByBrand by the brandNames position.
                            bindSpinnerData();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                }
            }
        });
        request.send(this);
    }

    /**
     * 获取车辆VIN号信息
     */
    private void loadCarInfo() {
        showLoadingDialog();
        MyCarQueryRequestModel model = new MyCarQueryRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());

        BaseRequest request = new GetCarInfoRequest(model);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) {
                dismissLoadingDialog();

                if (CommonUtils.isRequestSuccessful(request)) {
                    try {
                        if (!request.getJsonBody().getBoolean("success")) {
                            showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                        } else {
                            // getString throws when a key is missing, so each of these reads,
                            // including those whose values are discarded, must succeed before any
                            // field is filled.
                            request.getJsonBody().getString("url");
                            String carBand = request.getJsonBody().getString("carBand");
                            String carSeries = request.getJsonBody().getString("carSerious");
                            String carNo = request.getJsonBody().getString("carNo");
                            request.getJsonBody().getString("owner");
                            String vCode = request.getJsonBody().getString("vCode");
                            request.getJsonBody().getString("eCode");
                            if (!CommonUtils.isEmpty(carNo))
                                plateNumberInput.setText(carNo);
                            if (!CommonUtils.isEmpty(vCode))
                                vinInput.setText(vCode);
                            if (!CommonUtils.isEmpty(carBand)) {
                                // When the brands came first, the brand is selected here, and the
                                // series here or by the brand listener; else bindSpinnerData
                                // selects them.
                                carBandOnFile = carBand;
                                carSeriesOnFile = carSeries;
                                // No adapter exists yet if the brand list has not arrived. In that
                                // case only the saved names remain, for bindSpinnerData to use
                                // later.
                                SpinnerAdapter brandItems = brandSpinner.getAdapter();
                                if (brandItems != null) {
                                    int count = brandItems.getCount();
                                    if (count > 0) {
                                        for (int i = 0; i < count; i++) {
                                            // Items are compared by their text. The first exact
                                            // match is selected, and a brand not in the list
                                            // leaves the selection unchanged.
                                            if (carBand.equals(brandItems.getItem(i).toString())) {
                                                brandSpinner.setSelection(i, true);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // This searches the adapter that is present now. When the brand
                                // selection above triggers the brand listener, that listener
                                // rebuilds the adapter and selects carSeriesOnFile again.
                                SpinnerAdapter seriesItems = seriesSpinner.getAdapter();
                                if (seriesItems != null) {
                                    int count = seriesItems.getCount();
                                    if (count > 0) {
                                        for (int i = 0; i < count; i++) {
                                            if (carSeries.equals(seriesItems.getItem(i).toString())) {
                                                seriesSpinner.setSelection(i, true);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A JSON error here leaves fields filled before the failing read as they
                        // are, and skips the rest.
                        e.printStackTrace();
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.error_title), request.getErrorMessage());
                }
            }
        });
        request.send(this);
    }
}
