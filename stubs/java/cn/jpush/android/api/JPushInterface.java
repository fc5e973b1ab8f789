// Stand-in for the JPush client's JPushInterface: a registration id made once per install and the alias (set only while online), both kept in SharedPreferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;

public class JPushInterface {
    private static final String PREFERENCES = "jpush";
    private static final String KEY_REGISTRATION_ID = "registrationId";
    private static final String KEY_ALIAS = "alias";

    /** Made on first use and kept, so it stays the same until the app's data is cleared. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences preferences = preferences(context);
        String id = preferences.getString(KEY_REGISTRATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            preferences.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }

    /**
     * Keeps the alias; the callback then hears code 0 on the main thread, or 6002 (timed out)
     * when the device has no network and nothing is kept.
     */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final int code = network != null && network.isConnected() ? 0 : 6002;
        if (code == 0)
            preferences(context).edit().putString(KEY_ALIAS, alias).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.gotResult(code, alias, Collections.<String>emptySet());
            }
        });
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
