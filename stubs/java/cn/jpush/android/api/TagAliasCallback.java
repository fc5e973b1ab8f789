// Stand-in for the JPush client's TagAliasCallback: told on the main thread how setting an alias went (0 = done).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
