/*
 * Removes from the phone book each raw contact whose SYNC1 column equals this app's package name,
 * which is how SaveContactsTask marks its imports, so other contacts stay untouched. onPreExecute
 * shows a non-cancellable HUD and doInBackground runs the delete. onPostExecute dismisses the HUD
 * and picks one of three toasts from the returned count.
 */
package com.elredex.togetherws.task;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.elredex.togetherws.util.LogUtils;
import com.elredex.togetherws.util.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * Deletes the contacts that SaveContactsTask imported (raw contacts marked with the package name)
 * and nothing else from the phone book; toasts how many were removed.
 */
public class ClearContactTask extends AsyncTask<Void, Void, Integer> {

    private final Context context;
    private KProgressHUD hud;

    public ClearContactTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在清理通讯录……");
        hud.setCancellable(false);
        hud.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            return context.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                    ContactsContract.RawContacts.SYNC1 + "=?",
                    new String[]{context.getPackageName()});
        } catch (Exception e) {
            LogUtils.e("clear contacts: " + e);
            // -1 can never be a row count, so it lets onPostExecute tell a failed delete, reported
            // with the permission toast, from a delete that found nothing.
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        if (hud != null) {
            hud.dismiss();
        }
        if (count < 0) {
            ToastUtils.show(context, "清理通讯录失败，请检查通讯录权限");
        } else if (count == 0) {
            ToastUtils.show(context, "没有需要清理的联系人");
        } else {
            ToastUtils.show(context, "已清理" + count + "个联系人");
        }
    }
}
