/*
 * Handles broadcasts from the push SDK by branching on the intent action. Registration, rich-push
 * and connection-change events are only logged. Received messages and notifications are logged and
 * then passed to processCustomMessage. When a notification is opened, its JSON extra is read for
 * "url" and "flag", the stored "msgcount" preference is set, a "receivemsg" broadcast is sent, and
 * the flag then picks which screen to start. printBundle turns every extra into text for the log
 * line written at the start of each broadcast.
 */
package com.elredex.togetherws.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elredex.togetherws.NewMainActivity;
import com.elredex.togetherws.WebActivity;
import com.elredex.togetherws.application.AppManager;
import com.elredex.togetherws.util.SharedPreferencesUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Shared log tag for every log call in this receiver, including those inside printBundle.
     */
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // printBundle runs before the action is checked, so every broadcast, handled or not, has
        // all of its extras read and formatted.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        // Comparing as constant.equals(action) means a null action matches no branch and reaches
        // the final else.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            processCustomMessage(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // Bundle.getInt returns 0 when the key is absent, so a missing ID is logged as 0.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            // Notifications go through the same processCustomMessage path as custom messages.
            processCustomMessage(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

            // These defaults stay empty when the extra fails to parse with a JSONException, so
            // flag matches none of "0", "1" or "2" and no activity is started.
            String href = "";
            String flag = "";
            try {
                JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                // Only the "url" and "flag" keys are kept and all other keys are ignored.
                // optString turns any value type into text, so a numeric flag of 2 still compares
                // equal to "2".
                Iterator it = json.keys();
                while (it.hasNext()) {
                    String myKey = it.next().toString();
                    if (myKey.equals("url")) {
                        href = json.optString(myKey);
                    }
                    if (myKey.equals("flag")) {
                        flag = json.optString(myKey);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Get message extra JSON error!");
            }
            // The count is set to 1, not incremented, so opening several notifications still
            // leaves it at 1.
            SharedPreferencesUtils.setParam(context, "msgcount", 1);

            Intent intent2 = new Intent();
            // Implicit broadcast with the custom action "receivemsg". It is sent for every opened
            // notification, before and regardless of the flag checks below.
            intent2.setAction("receivemsg");
            context.sendBroadcast(intent2);


            // Flag "0" opens the main screen unless AppManager reports it as the last activity.
            // NEW_TASK is needed because a receiver context is not an activity. CLEAR_TOP drops
            // any activities stacked above an existing main screen.
            if (flag.equals("0") && !AppManager.getAppManager().IsactivityLast(NewMainActivity.class)) {
                Intent mintent = new Intent(context, NewMainActivity.class);
                mintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mintent);
            }

            // Flag "2" works like "0" but adds update=true to the intent. The "uupdateinfo"
            // broadcast is sent even when the main screen is already last and no activity is
            // started.
            if (flag.equals("2")) {
                if (!AppManager.getAppManager().IsactivityLast(NewMainActivity.class)) {
                    Intent mintent = new Intent(context, NewMainActivity.class);
                    mintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mintent.putExtra("update", true);
                    context.startActivity(mintent);
                }
                Intent intent4 = new Intent();
                intent4.setAction("uupdateinfo");
                context.sendBroadcast(intent4);
            }

            // Flag "1" opens WebActivity with the parsed url. If the extra had no "url" key, the
            // extra is an empty string.
            if (flag.equals("1")) {
                Intent mintent = new Intent(context, WebActivity.class);
                mintent.putExtra("url", href);
                mintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mintent);
            }

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the connection-change extra is missing.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            // Any other action is only logged.
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Each extra becomes its own line starting with "\n". An empty bundle returns "".
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification ID and connection flag are read with their typed getters, because
            // Bundle.getString returns null for values that are not strings.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey1:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey2:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA string is logged and skipped, so nothing is appended for that
                // key.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    // Each key of the JSON extra gets its own "key3" line. For example,
                    // {"flag":"1","url":"u"} gives two lines such as "[flag - 1]" and "[url - u]",
                    // in the iteration order of the keys.
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey3:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                // Remaining keys are read as strings, so a value of another type shows as "null".
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }
}
