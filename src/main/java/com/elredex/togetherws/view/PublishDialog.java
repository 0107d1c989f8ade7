package com.elredex.togetherws.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elredex.togetherws.LoginActivity;
import com.elredex.togetherws.NewGoodsUploadFilesActivity;
import com.elredex.togetherws.NewGroupUploadFilesActivity;
import com.elredex.togetherws.NewXiaochengxuUploadFilesActivity;
import com.elredex.togetherws.PublishActivity;
import com.elredex.togetherws.PublishGroupActivity;
import com.elredex.togetherws.entity.Account;
import com.elredex.togetherws.util.DialogUtils;

/**
 * Bottom chooser of the publish actions (the "publish" tab of NewMainActivity). Every target
 * screen reads the stored account in onCreate, so without an account each entry shows the login
 * prompt instead.
 */
public class PublishDialog extends BottomMenuDialog {

    protected PublishDialog(Context context) {
        super(context);
    }

    public static class Builder extends BottomMenuDialog.Builder {
        private Account account;

        public Builder(Context context) {
            super(context);
        }

        public Builder setAccount(Account account) {
            this.account = account;
            return this;
        }

        @Override
        public PublishDialog create() {
            setTitle("请选择发布类型");
            addMenu("发布个人名片", openListener(PublishActivity.class));
            addMenu("发布群名片", openListener(PublishGroupActivity.class));
            addMenu("发布商品", openListener(NewGoodsUploadFilesActivity.class));
            addMenu("发布小程序", openListener(NewXiaochengxuUploadFilesActivity.class));
            addMenu("发布团队", openListener(NewGroupUploadFilesActivity.class));
            PublishDialog dialog = new PublishDialog(context);
            fill(dialog);
            return dialog;
        }

        private View.OnClickListener openListener(final Class<?> target) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (account == null) {
                        DialogUtils.NoLoginDialog(context, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                open(LoginActivity.class);
                            }
                        });
                        return;
                    }
                    open(target);
                }
            };
        }

        /**
         * From an Activity the screen is started for result with request code 1, otherwise as a
         * new task.
         */
        private void open(Class<?> target) {
            Intent intent = new Intent(context, target);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 1);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }
}
