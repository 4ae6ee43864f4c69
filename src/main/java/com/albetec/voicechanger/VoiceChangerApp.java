/*
 * Gives VoiceManager the application context at process start, before any activity runs.
 */
package com.albetec.voicechanger;

import android.app.Application;

import com.albetec.voicechanger.manager.VoiceManager;

public class VoiceChangerApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        VoiceManager.INSTANCE().init(this);
    }
}
