// Stand-in for Mob's com.mob.tools.MobUIShell (ShareSDK 2.x MobTools), which no registry serves. The
// Activity that hosts a FakeActivity handed over by FakeActivity.show() through a static map keyed by
// an intent extra.
package com.mob.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;

public class MobUIShell extends Activity {

    static final String EXTRA_LAUNCH_KEY = "launch_time";

    private static final HashMap<String, FakeActivity> executors = new HashMap<String, FakeActivity>();
    private static long lastKey;

    private FakeActivity executor;

    static synchronized String registerExecutor(FakeActivity fakeActivity) {
        long key = System.currentTimeMillis();
        if (key <= lastKey) {
            key = lastKey + 1;
        }
        lastKey = key;
        String launchKey = String.valueOf(key);
        executors.put(launchKey, fakeActivity);
        return launchKey;
    }

    private static synchronized FakeActivity getExecutor(String launchKey) {
        return launchKey == null ? null : executors.get(launchKey);
    }

    private static synchronized void removeExecutor(String launchKey) {
        executors.remove(launchKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up, not removed, so a recreated shell (rotation) hosts the same screen again.
        executor = getExecutor(getIntent().getStringExtra(EXTRA_LAUNCH_KEY));
        if (executor == null) {
            // Nothing to host (e.g. the process was restarted): close.
            finish();
            return;
        }
        executor.setActivity(this);
        executor.onCreate();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            removeExecutor(getIntent().getStringExtra(EXTRA_LAUNCH_KEY));
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (executor != null && executor.onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (executor != null) {
            executor.onActivityResult(requestCode, resultCode, data);
        }
    }
}
