package com.elredex.togetherws.util;

import android.app.Dialog;
import android.content.Context;

import com.elredex.togetherws.R;

/**
 * First-start privacy prompt. The layout is set in the constructor because the caller looks up
 * tv_privacy_tips, btn_exit and btn_enter before show() and fills them itself. It cannot be
 * cancelled: startup continues only through the buttons.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
