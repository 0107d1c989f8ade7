/*
 * Inserts one local raw contact per user, each with a name row, a mobile number row and, when the
 * app's contact group exists, a group membership row. Every raw contact carries the package name
 * in SYNC1 so ClearContactTask can later delete exactly these. The constructor copies the user
 * list. doInBackground looks up the group once through WriteContactTask.findGroup, queues
 * operations and flushes them with applyBatch every BATCH contacts. It returns the number of
 * contacts in applied batches, which onPostExecute shows in a toast.
 */
package com.elredex.togetherws.task;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.elredex.togetherws.entity.UserInfo;
import com.elredex.togetherws.util.LogUtils;
import com.elredex.togetherws.util.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes one phone-book contact per user: the number is getUserid(), the name is the nick or
 * "微商" plus the number's last four digits. The raw contacts are local (no account) and marked
 * with the package name in SYNC1, so ClearContactTask removes only these. They also join the
 * app's contact group when WriteContactTask has made it.
 */
public class SaveContactsTask extends AsyncTask<Void, Void, Integer> {

    /** Contacts per applyBatch call (4 operations each). */
    private static final int BATCH = 20;

    private final Context context;
    private final List<UserInfo> list;
    private KProgressHUD hud;

    public SaveContactsTask(Context context, List<UserInfo> list) {
        this.context = context;
        // The copy keeps the background loop unaffected by later adds or removes on the caller's
        // list.
        this.list = new ArrayList<UserInfo>(list);
    }

    @Override
    protected void onPreExecute() {
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在导入通讯录……");
        hud.setCancellable(false);
        hud.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        int saved = 0;
        try {
            ContentResolver resolver = context.getContentResolver();
            String marker = context.getPackageName();
            // A negative id means no group was found, and then no membership row is queued for any
            // contact.
            long groupId = WriteContactTask.findGroup(resolver, marker);
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            int inBatch = 0;
            for (int i = 0; i < list.size(); i++) {
                UserInfo info = list.get(i);
                String number = info.getUserid();
                if (number == null || number.trim().length() == 0) {
                    continue;
                }
                number = number.trim();
                String name = info.getNick();
                if (name == null || name.trim().length() == 0 || "null".equals(name)) {
                    // Example: number "13800001234" gives "微商1234"; Math.max keeps a number
                    // shorter than four characters whole instead of giving a negative substring
                    // start.
                    name = "微商" + number.substring(Math.max(0, number.length() - 4));
                }
                // back is the position of this contact's raw-contact insert inside ops, and each
                // data row's back reference takes its RAW_CONTACT_ID from that insert's result.
                // The index must be read before the insert is added, and it stays valid because
                // ops is cleared only at contact boundaries.
                int back = ops.size();
                ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .withValue(ContactsContract.RawContacts.SYNC1, marker)
                        .build());
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                        .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.DISPLAY_NAME, name)
                        .build());
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                        .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, number)
                        .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                        .build());
                if (groupId >= 0) {
                    ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, back)
                            .withValue(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                            .withValue(GroupMembership.GROUP_ROW_ID, groupId)
                            .build());
                }
                inBatch++;
                // Each contact adds three or four operations, so a full batch holds 60 to 80.
                if (inBatch == BATCH) {
                    resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                    saved += inBatch;
                    ops.clear();
                    inBatch = 0;
                }
            }
            // Leftover contacts go in a last batch; example: 45 usable users give batches of 20,
            // 20 and 5, and saved ends at 45.
            if (!ops.isEmpty()) {
                resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                saved += inBatch;
            }
        } catch (Exception e) {
            // Any failure stops the loop; saved then counts only batches applied before it, not
            // the one that threw.
            LogUtils.e("save contacts: " + e);
        }
        return saved;
    }

    @Override
    protected void onPostExecute(Integer saved) {
        if (hud != null) {
            hud.dismiss();
        }
        // Zero also results from an empty list or from users who all lack numbers, which shows the
        // same failure toast.
        if (saved > 0) {
            ToastUtils.show(context, "成功导入" + saved + "个号码到通讯录");
        } else {
            ToastUtils.show(context, "导入通讯录失败，请检查通讯录权限");
        }
    }
}
