/*
 * Base for the tab fragments; it gives them showMessage, which forwards to the host activity's
 * showErrorMessage.
 */
package com.zendatix.changan.fragment;

import android.app.Fragment;

import com.zendatix.changan.listeners.ActivityListener;

/**
 * 所有 Fragment 模板
 */
public class BaseFragment extends Fragment {

    /**
     * 通过宿主页面显示错误信息
     */
    public void showMessage(String title, String message) {
        // This check fails when the fragment is detached, so getActivity is null, or when the host
        // does not implement ActivityListener; the message is then dropped without notice.
        if (getActivity() instanceof ActivityListener) {
            ((ActivityListener) getActivity()).showErrorMessage(title, message);
        }
    }
}
