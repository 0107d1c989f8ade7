// Stand-in for ShareSDK 2.x (cn.sharesdk.framework.ShareSDK), which no registry serves. Keeps one
// Platform per name, as the SDK does.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

    private static Context appContext;
    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        if (appContext == null) {
            initSDK(context);
        }
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(appContext, name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
