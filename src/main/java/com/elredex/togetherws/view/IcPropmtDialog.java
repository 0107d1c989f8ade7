package com.elredex.togetherws.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elredex.togetherws.R;

/**
 * Prompt dialog: a message and up to two buttons. Button 1 runs the listener given to
 * setOnClickListener (the listener dismisses the dialog itself); button 2 only dismisses.
 * The views exist from the constructor on, so the setters work before show().
 */
public class IcPropmtDialog extends Dialog {

    private TextView tv_message;
    private TextView btn_1;
    private TextView btn_2;
    private View v_divider;

    public IcPropmtDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_icpropmt);
        tv_message = (TextView) findViewById(R.id.tv_propmt_message);
        btn_1 = (TextView) findViewById(R.id.btn_propmt_1);
        btn_2 = (TextView) findViewById(R.id.btn_propmt_2);
        v_divider = findViewById(R.id.v_propmt_divider);
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 85% of the screen width; the height follows the message.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    /**
     * args[0] shows button 1, args[1] shows button 2.
     */
    public void setArgs(boolean[] args) {
        btn_1.setVisibility(args[0] ? View.VISIBLE : View.GONE);
        btn_2.setVisibility(args[1] ? View.VISIBLE : View.GONE);
        v_divider.setVisibility(args[0] && args[1] ? View.VISIBLE : View.GONE);
    }

    /**
     * names[0] is the text of button 1, names[1] that of button 2.
     */
    public void setBtnNames(String[] names) {
        btn_1.setText(names[0]);
        btn_2.setText(names[1]);
    }

    /**
     * Click listener of button 1.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        btn_1.setOnClickListener(listener);
    }
}
