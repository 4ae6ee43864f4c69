/*
 * Shows the given layout in a dialog whose five buttons each call the listener with their action
 * name, the tapped view and position -1, then close it. The layout must contain all five ids, or
 * findViewById returns null and setting the listener throws.
 */
package com.albetec.voicechanger.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.albetec.voicechanger.R;
import com.albetec.voicechanger.listener.IListener;

/** The item menu: each button of the layout calls the listener with its action, then closes. */
public class SettingDialog extends Dialog {
    public SettingDialog(Context context, int theme, int layout, final IListener listener) {
        super(context, theme);
        setContentView(layout);
        int[] ids = {R.id.settingDelete, R.id.settingShare, R.id.settingRing, R.id.settingNotify, R.id.settingAlarm};
        final String[] actions = {"delete", "share", "ring", "notify", "alarm"};
        for (int i = 0; i < ids.length; i++) {
            final String action = actions[i];
            findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.handle(action, v, -1);
                    dismiss();
                }
            });
        }
    }
}
