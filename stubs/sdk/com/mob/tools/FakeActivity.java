// Stand-in for Mob's com.mob.tools.FakeActivity (ShareSDK 2.x MobTools), which no registry serves.
// A screen that is not an Activity: show() starts MobUIShell, which hands itself over as `activity`
// and forwards its lifecycle here.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

public class FakeActivity {

    protected Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Called from MobUIShell.onCreate once `activity` is set; subclasses set the content view. */
    public void onCreate() {
    }

    public View findViewById(int id) {
        if (activity == null) {
            return null;
        }
        return activity.findViewById(id);
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    /** Opens this screen in a MobUIShell; i may carry extras for it, or be null. */
    public void show(Context context, Intent i) {
        Intent intent = i == null ? new Intent() : new Intent(i);
        intent.setClass(context, MobUIShell.class);
        intent.putExtra(MobUIShell.EXTRA_LAUNCH_KEY, MobUIShell.registerExecutor(this));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Return true to consume the key; false lets the shell handle it (back finishes it). */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
