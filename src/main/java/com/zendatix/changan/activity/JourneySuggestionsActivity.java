/*
 * Shows driving advice for one trip. onCreate binds the back button and list, then loadSuggestions
 * sends a signed advice request built from the app id in UserModel and the "startDate" intent
 * extra. A loading dialog covers the request. The callback rebuilds the shared advices list from
 * the "advices" JSON array and attaches a new SimpleAdapter, or shows the common error title with
 * the request's error message. Until an adapter is set, or when the array is empty, the list shows
 * its empty view.
 */
package com.zendatix.changan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.JourneySuggestionRequestModel;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.GetJnyAdviceRequest;
import com.zendatix.changan.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 驾驶建议页面：按 "startDate" 参数（行程开始时间，秒）请求该行程的驾驶建议并列表显示
 */
public class JourneySuggestionsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    private ImageView backImage;
    /**
     * 建议列表
     */
    private ListView suggestionList;
    /**
     * 每条建议：title 标题，content 内容
     */
    private List<Map<String, String>> advices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey_suggestions);

        bindViews();
        loadSuggestions();
    }

    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.imageBack);
        backImage.setOnClickListener(this);
        suggestionList = (ListView) findViewById(R.id.suggestion_list);
        // The empty text stays visible both before the response arrives and when the server
        // returns zero advices.
        suggestionList.setEmptyView(findViewById(R.id.suggestion_empty_text));
    }

    /**
     * 请求驾驶建议
     */
    private void loadSuggestions() {
        JourneySuggestionRequestModel model = new JourneySuggestionRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        // If the extra is absent this is null, and it is passed to the model unchanged.
        model.setStartDate(getIntent().getStringExtra("startDate"));
        BaseRequest request = new GetJnyAdviceRequest(model);
        request.setSigned(true);
        showLoadingDialog();
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                // The dialog is dismissed first so it closes on every outcome, even when
                // getBoolean or getJSONArray below throw JSONException for a missing key.
                dismissLoadingDialog();
                if (CommonUtils.isRequestSuccessful(request)) {
                    // Transport success and the body's own "success" flag are checked separately,
                    // but both failures show the same message.
                    if (request.getJsonBody().getBoolean("success")) {
                        JSONArray array = request.getJsonBody().getJSONArray("advices");
                        // Clearing before refilling means a repeated response replaces the advices
                        // instead of appending duplicates.
                        advices.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            Map<String, String> advice = new HashMap<>();
                            // These keys must match the from-array given to SimpleAdapter, which
                            // maps "title" to suggestion_title and "content" to suggestion_content
                            // by position.
                            advice.put("title", obj.getString("title"));
                            advice.put("content", obj.getString("content"));
                            advices.add(advice);
                        }
                        // A fresh adapter is set on each successful response, so no
                        // notifyDataSetChanged call is needed.
                        suggestionList.setAdapter(new SimpleAdapter(JourneySuggestionsActivity.this, advices,
                                R.layout.item_journey_suggestion, new String[]{"title", "content"},
                                new int[]{R.id.suggestion_title, R.id.suggestion_content}));
                    } else {
                        showErrorMessage(SDApplication.getInstance().getString(R.string.common_error_text), request.getErrorMessage());
                    }
                } else {
                    showErrorMessage(SDApplication.getInstance().getString(R.string.common_error_text), request.getErrorMessage());
                }
            }
        });
        request.send(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageBack:
                finish();
                break;
        }
    }
}
