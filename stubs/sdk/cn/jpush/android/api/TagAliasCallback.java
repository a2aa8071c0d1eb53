/*
 * Stand-in for the JPush client SDK (not served by any registry): the result of setting the
 * alias and tags; code 0 means they were set.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
