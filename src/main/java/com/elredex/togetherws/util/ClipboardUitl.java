/*
 * Copies text to the system clipboard through the Context given at construction.
 */
package com.elredex.togetherws.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板
 */
public class ClipboardUitl {

    private Context context;

    public ClipboardUitl(Context context) {
        this.context = context;
    }

    /**
     * 复制文字到剪贴板
     */
    public void CopyText(String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The new plain-text clip, labelled "text", replaces whatever the clipboard held before.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
