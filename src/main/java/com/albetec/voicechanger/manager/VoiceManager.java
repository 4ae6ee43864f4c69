/*
 * A singleton over the VoiceChanger folder on external storage that keeps the context given by
 * init. getSaveRecordList lists the folder's .wav files in name order, with each length read from
 * its WAV header. It keeps that list, so deleteRecord's positions refer to the last list handed
 * out. The ringtone, notification and alarm setters point a system default sound at a file in the
 * folder and report whether the system took it.
 */
package com.albetec.voicechanger.manager;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import com.albetec.voicechanger.domain.VoiceInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** The saved recordings: WAV files in the app's folder on external storage. */
public class VoiceManager {
    private static final VoiceManager instance = new VoiceManager();
    private Context context;
    private List<VoiceInfo> saveRecordList = new ArrayList<>();

    public static VoiceManager INSTANCE() {
        return instance;
    }

    /** Called once by the application. */
    public void init(Context context) {
        this.context = context;
    }

    public String getBasePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "VoiceChanger");
        // The folder is created on every call if it is missing. The result of mkdirs is not
        // checked, so the path is returned either way.
        dir.mkdirs();
        return dir.getPath();
    }

    public List<VoiceInfo> getSaveRecordList() {
        List<VoiceInfo> list = new ArrayList<>();
        File dir = new File(getBasePath());
        String[] names = dir.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (name.endsWith(".wav")) {
                    list.add(new VoiceInfo(name, formatTime(lengthMillis(new File(dir, name)), "mm:ss:SSS")));
                }
            }
        }
        saveRecordList = list;
        return list;
    }

    /** The length of a WAV file with a 44-byte header: its data bytes over the header's byte rate. */
    long lengthMillis(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Offset 28 is the byte-rate field, stored little-endian, so the big-endian readInt is
            // reversed. For example, 48000 data bytes at a byte rate of 32000 gives 48000 * 1000 /
            // 32000 = 1500 ms.
            in.skipBytes(28);
            int byteRate = Integer.reverseBytes(in.readInt());
            return byteRate <= 0 ? 0 : (file.length() - 44) * 1000 / byteRate;
        } catch (IOException e) {
            return 0;
        }
    }

    public String formatTime(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // UTC makes 1500 ms format as 00:01:500 under mm:ss:SSS in any device zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** Deletes the file of that entry of the last list given out. */
    public boolean deleteRecord(int position) {
        // A position outside the last list returns false and touches no file.
        if (position < 0 || position >= saveRecordList.size()) return false;
        return new File(getBasePath(), saveRecordList.get(position).getFileName()).delete();
    }

    public boolean setRingtone(String fileName) {
        return setDefaultSound(fileName, RingtoneManager.TYPE_RINGTONE);
    }

    public boolean setNotification(String fileName) {
        return setDefaultSound(fileName, RingtoneManager.TYPE_NOTIFICATION);
    }

    public boolean setAlarm(String fileName) {
        return setDefaultSound(fileName, RingtoneManager.TYPE_ALARM);
    }

    private boolean setDefaultSound(String fileName, int type) {
        Uri uri = Uri.fromFile(new File(getBasePath(), fileName));
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
        } catch (SecurityException e) {
            return false; // the user has not let the app change system settings
        }
        // The URI is read back and compared, so false also covers a set that did not take effect.
        return uri.equals(RingtoneManager.getActualDefaultRingtoneUri(context, type));
    }
}
