// Plain stand-in for the JPush push service; not the original library.
package cn.jpush.android.api;

import java.util.Set;

/** Answer of JPushInterface.setAliasAndTags: code 0 is success. */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
