/*
 * Static helpers shared across the app: string and letter checks, a request success test, the
 * version name and file base names. It also holds two logout paths: one clears the stored user and
 * restarts at the login screen, and the other only broadcasts a re-login notice for pages to
 * handle.
 */
package com.zendatix.changan.util;

import android.content.Intent;

import com.zendatix.changan.activity.Login;
import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.models.UserModel;
import com.zendatix.changan.network.BaseRequest;

import java.io.File;

public class CommonUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * HTTP 200，返回了 JSON，且服务器没有给出错误码
     */
    public static boolean isRequestSuccessful(BaseRequest request) {
        // An error code of 0 or −1 counts as success; any other code fails the check even with
        // HTTP 200 and a JSON body.
        return request != null && request.getStatusCode() == 200 && request.getJsonBody() != null
                && (request.getErrorCode() == 0 || request.getErrorCode() == -1);
    }

    public static String getVersionName() {
        try {
            SDApplication app = SDApplication.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 单个字符是否为英文字母
     */
    public static boolean isLetter(String text) {
        return text != null && text.length() == 1
                && ((text.charAt(0) >= 'A' && text.charAt(0) <= 'Z') || (text.charAt(0) >= 'a' && text.charAt(0) <= 'z'));
    }

    /**
     * 去掉目录和扩展名的文件名
     */
    public static String getFileBaseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Because dot must be greater than 0, a name like ".profile" is returned whole. For
        // "logs/trip.log.gz" the result is "trip.log", since only the last extension is removed.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 清除本地登录信息并回到登录页
     */
    public static void clearLoginInfo() {
        UserModel.getInstance().logout();
        SDApplication app = SDApplication.getInstance();
        Intent intent = new Intent(app, Login.class);
        // NEW_TASK is required when starting an activity from the application context. CLEAR_TASK
        // removes the existing pages, so Back cannot return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        app.startActivity(intent);
    }

    /**
     * 账号在其他设备登录：通知所有页面弹出重新登录框
     */
    public static void logout() {
        // Nothing is cleared here; the broadcast is only a notice for receivers.
        SDApplication.getInstance().sendBroadcast(new Intent("com.zendatix.chehei.LOGINAGAINBROADCAST"));
    }
}
