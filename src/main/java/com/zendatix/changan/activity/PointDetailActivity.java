/*
 * Shows the user's usable point balance and a paged list of point records fetched from the server.
 * onCreate wires the views and loads the first page; the load-more footer then appends the next
 * page, and pull-to-refresh reloads page 1. Each reply sets the balance text and is parsed into
 * IntegralRecord objects that go into the integrals list. The activity and its PointHistoryAdapter
 * share that list object, so after the list changes the adapter only needs to be notified. pageNum
 * carries the paging state from one call to the next.
 */
package com.zendatix.changan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.PresentMoneyHistoryRequest;
import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.PresentMoneyRequestModel;
import com.zendatix.changan.ui_elements.pullrefleshview.PullRefreshLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView pointsView;
	private ListView historyList;
	private View loadMoreFooter;
	/**
	 * Holds every record loaded so far, in reply order. The adapter reads this same list object,
	 * so it must be changed in place with clear and addAll, never replaced.
	 */
	private List<IntegralRecord> integrals = new ArrayList<IntegralRecord>();
	private Button actionButton;
	private PointHistoryAdapter adapter = null;
	/**
	 * A reply with exactly this many rows is taken to mean more pages may exist; a shorter reply
	 * ends paging.
	 */
	private int pageSize = 20;
	/**
	 * The next page to ask for when appending. Example: page 1 returns 20 rows, so this becomes 2;
	 * if page 2 then returns 7 rows, it stays 2 and the footer is gone.
	 */
	private int pageNum = 1;
	private PullRefreshLayout refreshLayout;

	@Override
	public void onClick(View v) {
		// Only the back icon is handled here; other views that register this listener, such as the
		// action button, fall to default and do nothing.
		switch (v.getId()) {
			case R.id.point_back_iv:
				finish();
				break;
		
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.point_detail);
		initViews();
		// The first load is an append with pageNum still 1, so it asks for page 1 just as a
		// refresh would, but it does not stop the refresh header.
		loadData();


	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void loadData(){
		loadHistory(false);
	}

	private void initViews(){
		actionButton = (Button) findViewById(R.id.action_btn);
		actionButton.setOnClickListener(this);
		pointsView = (TextView) findViewById(R.id.points_tv);
		historyList = (ListView) findViewById(R.id.point_record_lv);
		findViewById(R.id.point_back_iv).setOnClickListener(this);
		// Inflated once and reused: it is removed and added again as the list footer depending on
		// whether the last page was full.
		loadMoreFooter = LayoutInflater.from(this).inflate(R.layout.ui12_fm_load_more, null);
		loadMoreFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appends the page numbered pageNum, which the previous full reply already
				// advanced.
				loadHistory(false);
			}
		});
		refreshLayout = (PullRefreshLayout) findViewById(R.id.pull_refresh);
		refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull asks for page 1 and, once that reply is parsed, replaces the whole list.
				loadHistory(true);
			}
		});
	}

	/**
	 * When refresh is true, page 1 is asked for, and the old rows and page count are dropped only once
	 * its rows have been read, so they stay visible until then and after a failure. When false, the
	 * reply is appended to the rows already held.
	 */
	public void loadHistory(final boolean refresh){
		// The matching dismiss is the first call in the listener, so the dialog closes on every
		// outcome, including errors.
		showLoadingDialog();
		PresentMoneyRequestModel model = new PresentMoneyRequestModel();
		model.setAppId(UserModel.getInstance().getmAppId());
		// pageNum itself is not reset here. That happens only after a successful refresh reply, so
		// a failed refresh leaves appending where it was.
		model.setPageNum(refresh ? 1 : pageNum);
		model.setPageSize(pageSize);
		BaseRequest request = new PresentMoneyHistoryRequest(model);
		request.setSigned(true);
		request.setUrl("https://api.example/api_ca/home/gethistoryintegral");
		request.setListener(new BaseRequest.RequestFinishedListener() {
			
			@Override
			public void requestFinished(BaseRequest request) {
					dismissLoadingDialog();
				if(refresh){
					// The refresh header is stopped with the current date and time whether or not
					// the request succeeded.
					refreshLayout.onComplete(DateFormat.getDateTimeInstance().format(new Date()));
				}
				if(CommonUtils.isRequestSuccessful(request)){
					try {
		                // A reply that arrives but reports success false keeps the current rows
		                // and balance and shows the server's error message.
		                if(!request.getJsonBody().getBoolean("success")){
		                    showErrorMessage(SDApplication.getInstance().getString(R.string.message_common_feedback_text), request.getErrorMessage());
		                    
		                }else{
		                	pointsView.setText(request.getJsonBody().getString("usableIntegral"));
		                	JSONArray array = request.getJsonBody().getJSONArray("integralArray");
		                	// Rows are parsed into a local list first. If any item lacks a key and
		                	// throws, the catch below runs before the shared list is touched, so
		                	// the old rows stay intact.
		                	List<IntegralRecord> page = new ArrayList<IntegralRecord>();
		                	for (int i = 0; i < array.length(); i++) {
		                		JSONObject obj = array.getJSONObject(i);
								IntegralRecord record = new IntegralRecord();
								record.setIntegral(obj.getDouble("integral"));
								record.setStartTime(obj.getString("startTime"));
								record.setComment(obj.getString("comment"));
								page.add(record);
							}
		                	if(refresh){
		                		integrals.clear();
		                		pageNum = 1;
		                	}
		                	integrals.addAll(page);
							// Removing the footer first keeps it from being added twice when
							// consecutive pages are full.
							historyList.removeFooterView(loadMoreFooter);
		                	if(array.length() == pageSize){
		                		pageNum ++;
		                		historyList.addFooterView(loadMoreFooter);
		                	}
		                	// One adapter over the shared list: later pages are notified to it, so the
		                	// list keeps its scroll position.
		                	if(adapter == null){
		                		adapter = new PointHistoryAdapter(PointDetailActivity.this, integrals);
		                		historyList.setAdapter(adapter);
		                	}else{
		                		adapter.notifyDataSetChanged();
		                	}
		                }
		            } catch (Exception e) {
		                e.printStackTrace();
		                // Any parse failure, such as a missing key or a wrong type, shows the
		                // generic error text instead of the server's message.
		                showErrorMessage(SDApplication.getInstance().getString(R.string.message_common_feedback_text), SDApplication.getInstance().getString(R.string.common_error_text));
		            }
				}else{
					showErrorMessage(SDApplication.getInstance().getString(R.string.message_common_feedback_text), request.getErrorMessage());
				}
			}
		});
		request.send(this);
	}

	/**
	 * Adapter over the activity's record list. It is an inner class because getView reads the
	 * activity's resources for the point colours.
	 */
	public class PointHistoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		private List<IntegralRecord> integrals;

		public PointHistoryAdapter(Context context,
				List<IntegralRecord> integrals) {
			this.integrals = integrals;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return integrals.size();
		}

		@Override
		public Object getItem(int position) {
			return integrals.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position is used.
			return position;
		}



		/**
		 * Stores a row's three text views in the row's tag, so recycled rows skip findViewById.
		 */
		public final class ViewHolder {
			public TextView integralView;
			public TextView timeView;
			public TextView commentView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.ui6_item_point,
						null);

				holder.integralView = (TextView) convertView.findViewById(R.id.integral_tv);
				holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
				holder.commentView = (TextView) convertView.findViewById(R.id.describe_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cast truncates toward zero: 12.7 shows as +12 and -3.5 as -3. A value between -1
			// and 0, such as -0.5, becomes 0 and is shown as +0 in the positive colour.
			int integral = (int) integrals.get(position).getIntegral();
			holder.timeView.setText(integrals.get(position).getStartTime());
			if(integral >= 0){
				holder.integralView.setText("+" + integral);
				holder.integralView.setTextColor(getResources().getColor(R.color.point_pos));
			}else{
				holder.integralView.setText(integral + "");
				holder.integralView.setTextColor(getResources().getColor(R.color.point_neg));
			}
			holder.commentView.setText(integrals.get(position).getComment());
			return convertView;
		}
	}

	/**
	 * One item of the integralArray reply: the point change, its time text and its description,
	 * all set from JSON in loadHistory.
	 */
	class IntegralRecord {
		String startTime;
		String comment;
		double integral;
		
		public String getComment() {
			return comment;
		}

		public void setStartTime(String time){
			startTime = time;
		}
		
		public String getStartTime(){
			return startTime;
		}
		
		public void setComment(String comment){
			this.comment = comment;
		}
		
		public double getIntegral(){
			return integral;
		}
		
		public void setIntegral(double integral){
			this.integral = integral;
		}
	}

}
