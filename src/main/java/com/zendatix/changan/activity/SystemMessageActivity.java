/*
 * Shows the system messages for the current user. onCreate wires the title and back button, then
 * loadMessages sends a signed request with the user's app id and device token. The reply's
 * msgArray is parsed into MessageBean objects in the messages list, and a new MessageListAdapter
 * then displays them.
 */
package com.zendatix.changan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.adapter.MessageListAdapter;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.SysMessageHistoryRequest;
import com.zendatix.changan.models.MessageBean;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.SystemMessageRequestModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends BaseActivity{
	private ImageButton backButton;
	private TextView titleView;
	private ListView messageList;
	/**
	 * Cleared at the start of each load, so it holds only the latest reply.
	 */
	private ArrayList<MessageBean> messages = new ArrayList<MessageBean>();
	private void initViews(){
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText("系统消息");
		backButton = (ImageButton) findViewById(R.id.back_iv);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		messageList = (ListView) findViewById(R.id.message_list);
		
	}
	public void loadMessages(){
		// The list is emptied before the request goes out, while any adapter already set still
		// points at it.
		messages.clear();
		SystemMessageRequestModel model = new SystemMessageRequestModel();
		model.setAppId(UserModel.getInstance().getmAppId());
		model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
		BaseRequest request = new SysMessageHistoryRequest(model);
		request.setSigned(true);
		request.setListener(new BaseRequest.RequestFinishedListener() {
			@Override
			public void requestFinished(BaseRequest request) throws JSONException {
				// With no request or no JSON body nothing happens: no error is shown and the list
				// view keeps whatever adapter it had.
				if(request != null && request.getJsonBody() != null){
					if(request.getJsonBody().getBoolean("success")){
						JSONArray array = request.getJsonBody().getJSONArray("msgArray");
						// A missing or mistyped key throws JSONException out of this listener to
						// its caller in BaseRequest; rows already added stay in messages.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							MessageBean bean = new MessageBean();
							bean.setType(obj.getInt("type"));
							bean.setValue(obj.getString("value"));
							bean.setMessage(obj.getString("message"));
							bean.setCreateTime(obj.getString("createTime"));
							messages.add(bean);
						}
						// A new adapter is set on every successful load rather than notifying an
						// existing one.
						MessageListAdapter adapter = new MessageListAdapter(SystemMessageActivity.this, messages);
						messageList.setAdapter(adapter);
					}else{
						showErrorMessage(SDApplication.getInstance().getString(R.string.message_common_feedback_text), request.getErrorMessage());
					}
				}
				
			}
		});
		request.send(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_message_activity);
		initViews();
		loadMessages();
	}
}
