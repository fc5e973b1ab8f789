/*
 * Car tab with two entries. onCreateView wires the car location and e-fence rows to this
 * fragment's onClick, which opens CarLocationActivity or EFenceActivity depending on the clicked
 * view's id.
 */
package com.zendatix.changan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatix.changan.R;
import com.zendatix.changan.activity.CarLocationActivity;
import com.zendatix.changan.activity.EFenceActivity;

/**
 * 爱车tab用的Fragment：车辆位置、电子围栏
 */
public class DashboardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The framework needs an empty public constructor to recreate the fragment after process death
     * or a configuration change.
     */
    public DashboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        view.findViewById(R.id.carLocationEntry).setOnClickListener(this);
        view.findViewById(R.id.eFenceEntry).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.carLocationEntry:
                startActivity(new Intent(getActivity(), CarLocationActivity.class));
                break;
            case R.id.eFenceEntry:
                startActivity(new Intent(getActivity(), EFenceActivity.class));
                break;
        }
    }
}
