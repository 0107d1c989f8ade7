// Stand-in for ShareSDK 2.x (cn.sharesdk.framework.ShareSDK), which no registry serves. Keeps one
// Platform per name, as the SDK does.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    /** Nothing to set up: the stand-in talks to no server. */
    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform();
            platforms.put(name, platform);
        }
        return platform;
    }
}
