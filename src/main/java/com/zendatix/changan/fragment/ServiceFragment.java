/*
 * Service tab. onCreateView inflates the layout, wires the nearby-search entry to
 * BaiduQueryPOIActivity and starts a signed banner request with the user's app id and device
 * token. If the response arrives while the fragment is still attached, showBanners replaces the
 * banner strip's children with one inflated item per JSON entry. Each item binds its image through
 * xUtils, shows its title and opens WebViewHaveHeadActivity with its link when tapped. On failure,
 * the common error title and the request's message are passed to the host activity.
 */
package com.zendatix.changan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatix.changan.R;
import com.zendatix.changan.activity.BaiduQueryPOIActivity;
import com.zendatix.changan.activity.WebViewHaveHeadActivity;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.models.requestModels.GetIndexBannerRequestModel;
import com.zendatix.changan.network.BaseRequest;
import com.zendatix.changan.network.GetIndexBannerRequest;
import com.zendatix.changan.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 服务：首页 Banner 和周边快查入口
 */
public class ServiceFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout bannerLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service, container, false);
        bannerLayout = (LinearLayout) view.findViewById(R.id.banner_layout);
        view.findViewById(R.id.query_poi_rl).setOnClickListener(this);
        loadBanners();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query_poi_rl: //周边快查
                startActivity(new Intent(getActivity(), BaiduQueryPOIActivity.class));
                break;
        }
    }

    private void loadBanners() {
        GetIndexBannerRequestModel model = new GetIndexBannerRequestModel();
        model.setAppId(UserModel.getInstance().getmAppId());
        model.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        BaseRequest request = new GetIndexBannerRequest(model);
        request.setSigned(true);
        request.setListener(new BaseRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(BaseRequest request) throws JSONException {
                // The response can arrive after the fragment has been detached; getString would
                // then throw IllegalStateException and getActivity would be null, so the response
                // is ignored.
                if (!isAdded()) {
                    return;
                }
                // Short-circuit evaluation reads the body only after transport success; the body
                // must also contain "success".
                if (CommonUtils.isRequestSuccessful(request) && request.getJsonBody().getBoolean("success")) {
                    showBanners(request.getJsonBody().getJSONArray("bannerArray"));
                } else {
                    showMessage(getString(R.string.common_error_text), request.getErrorMessage());
                }
            }
        });
        request.send(getActivity());
    }

    private void showBanners(JSONArray banners) throws JSONException {
        // Clearing first makes a reload replace the banners instead of appending a second set.
        bannerLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < banners.length(); i++) {
            JSONObject banner = banners.getJSONObject(i);
            // Each item's listener captures its own final link. A banner missing a key throws
            // JSONException, which stops the loop and keeps only the banners added so far.
            final String linkUrl = banner.getString("linkUrl");
            // Passing the parent supplies layout params; attachToRoot is false because the item is
            // added explicitly at the end of the loop.
            View item = inflater.inflate(R.layout.item_banner, bannerLayout, false);
            x.image().bind((ImageView) item.findViewById(R.id.banner_image), banner.getString("imageUrl"));
            ((TextView) item.findViewById(R.id.banner_title)).setText(banner.getString("title"));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewHaveHeadActivity.class);
                    intent.putExtra("linkUrl", linkUrl);
                    startActivity(intent);
                }
            });
            bannerLayout.addView(item);
        }
    }
}
