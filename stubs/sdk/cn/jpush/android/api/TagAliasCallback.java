// Stand-in for the JPush Android SDK 2.x/3.x (cn.jpush.android.api.TagAliasCallback), which no registry serves.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** code 0 means the alias and tags were set. */
    void gotResult(int code, String alias, Set<String> tags);
}
