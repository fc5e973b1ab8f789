package com.zendatix.changan.listeners;

/**
 * 页面提示接口，由 BaseActivity 实现，Fragment 通过它使用宿主页面的提示
 */
public interface ActivityListener {

    void showErrorMessage(String title, String message);
}
