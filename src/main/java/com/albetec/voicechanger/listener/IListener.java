/*
 * A callback taking an action name, the view it came from and a row position.
 */
package com.albetec.voicechanger.listener;

import android.view.View;

public interface IListener {
    void handle(String action, View itemView, int position);
}
