/*
 * Robolectric tests for recording, listing, playing and managing saved voices. Files are written
 * with RecordingActivity.writeWav straight into VoiceManager's folder. RecordsActivity is then
 * built and the main looper idled before rows are read or tapped. Playback length comes from
 * ShadowMediaPlayer's media info, and time moves in 100 ms steps of the paused main looper, so the
 * countdown can be checked exactly.
 */
package com.albetec.voicechanger;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.voicechanger.activity.RecordingActivity;
import com.albetec.voicechanger.activity.RecordsActivity;
import com.albetec.voicechanger.domain.VoiceInfo;
import com.albetec.voicechanger.manager.VoiceManager;
import com.albetec.voicechanger.view.dialog.SettingDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same folder the app writes to and lists.
     */
    private final String dir = VoiceManager.INSTANCE().getBasePath();

    /** A saved recording of the given length at 16000 samples a second. */
    private File wav(String name, int millis) throws Exception {
        File file = new File(dir, name);
        // 16000 samples a second at 2 bytes each is 32 bytes a millisecond, so 1500 ms gives 48000
        // data bytes, which lengthMillis turns back into 1500.
        RecordingActivity.writeWav(file, new byte[millis * 32], 16000);
        return file;
    }

    private RecordsActivity records() {
        RecordsActivity activity = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        // Runs work posted during setup so the list rows exist before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(RecordsActivity activity, int position) {
        // getChildAt counts children on screen, so it matches list positions only while the list
        // is scrolled to the top.
        return ((ListView) activity.findViewById(R.id.recordsInfoList)).getChildAt(position);
    }

    private static String time(RecordsActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.itemTime)).getText().toString();
    }

    private static void play(RecordsActivity activity, int position) {
        row(activity, position).findViewById(R.id.itemPlayIcon).performClick();
    }

    private static int icon(RecordsActivity activity, int position) {
        // Tells play from pause by the drawable resource the icon's background was made from.
        return shadowOf(row(activity, position).findViewById(R.id.itemPlayIcon).getBackground()).getCreatedFromResId();
    }

    @Test
    public void recordedVoiceIsSavedWithItsEffectAndListed() throws Exception {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        // onCreate asks for the microphone at once.
        assertArrayEquals(new String[]{RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.findViewById(R.id.effectChipmunk).performClick();
        // Before any take lastRecording is empty, so the effect button only shows a toast.
        assertEquals("Record a voice first", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                LockSupport.parkNanos(10_000_000); // as a microphone, which gives samples over time
                // Every byte is 7, so the last byte of the saved file can be checked.
                Arrays.fill(data, offset, offset + size, (byte) 7);
                return size;
            }
        });
        Button record = activity.findViewById(R.id.recordButton);
        record.performClick();
        assertEquals("Stop", record.getText().toString());
        // Gives the recording thread time to read some buffers before the stop.
        Thread.sleep(200);
        record.performClick();
        assertEquals("Record", record.getText().toString());
        activity.findViewById(R.id.effectChipmunk).performClick();

        List<VoiceInfo> saved = VoiceManager.INSTANCE().getSaveRecordList();
        assertTrue(saved.get(0).getFileName().endsWith("_Chipmunk.wav"));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(dir, saved.get(0).getFileName()).toPath()));
        // Offset 24 is the header's sample rate: 16000 scaled by the Chipmunk button's tag gives
        // 25600.
        assertEquals(25600, wav.order(ByteOrder.LITTLE_ENDIAN).getInt(24));
        assertEquals(7, wav.get(wav.limit() - 1));
        assertEquals(1, ((ListView) records().findViewById(R.id.recordsInfoList)).getAdapter().getCount());
    }

    @Test
    public void listShowsNamesAndLengthsInTitleFontWithBackButton() throws Exception {
        wav("a.wav", 1500);
        wav("b.wav", 2000);
        RecordsActivity activity = records();
        assertEquals("a.wav", ((TextView) row(activity, 0).findViewById(R.id.itemName)).getText().toString());
        // 1500 ms shows as 00:01:500.
        assertEquals("00:01:500", time(activity, 0));
        assertEquals("00:02:000", time(activity, 1));
        assertNotNull(((TextView) activity.findViewById(R.id.recordsTitle)).getTypeface());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Lets n steps of 100 ms of the countdown pass. */
    private static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void playCountsDownSwitchesItemsAndRestoresAtTheEnd() throws Exception {
        wav("a.wav", 1500);
        wav("b.wav", 1500);
        // Every file reports a 1500 ms duration to the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        RecordsActivity activity = records();
        play(activity, 0);
        assertEquals(R.drawable.pause, icon(activity, 0));
        // Three 100 ms ticks take 300 ms off 1500, leaving 00:01:200.
        ticks(3);
        assertEquals("00:01:200", time(activity, 0));

        // A second tap on the playing row pauses it: the icon goes back to play and the time stays
        // at 00:01:200.
        play(activity, 0);
        assertEquals(R.drawable.play, icon(activity, 0));
        ticks(3);
        assertEquals("00:01:200", time(activity, 0));

        // Resuming row 0 and then starting row 1 moves playback, so row 0 shows play and row 1
        // shows pause.
        play(activity, 0);
        play(activity, 1);
        assertEquals(R.drawable.play, icon(activity, 0));
        assertEquals(R.drawable.pause, icon(activity, 1));
        ticks(5);
        // Five ticks take 500 ms off row 1's 1500.
        assertEquals("00:01:000", time(activity, 1));

        // Twenty more ticks run past the 1000 ms left. Playback has ended, so row 1 shows its full
        // length and the play icon again.
        ticks(20);
        assertEquals("00:01:500", time(activity, 1));
        assertEquals(R.drawable.play, icon(activity, 1));

        ActivityController<RecordsActivity> controller = Robolectric.buildActivity(RecordsActivity.class).setup();
        play(controller.get(), 0);
        // Destroying the activity mid-play must stop the countdown: three ticks later the item
        // still holds 00:01:500.
        controller.destroy();
        ticks(3);
        ListView list = controller.get().findViewById(R.id.recordsInfoList);
        assertEquals("00:01:500", ((VoiceInfo) list.getItemAtPosition(0)).getRecordTime());
    }

    private SettingDialog menu(RecordsActivity activity, int position) {
        row(activity, position).findViewById(R.id.itemMenu).performClick();
        // The menu tap opens a SettingDialog, which is then the latest dialog.
        return (SettingDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void itemMenuSetsSoundsSharesAndDeletesThatRecording() throws Exception {
        wav("a.wav", 1500);
        Uri b = Uri.fromFile(wav("b.wav", 1500));
        RecordsActivity activity = records();
        int[] buttons = {R.id.settingRing, R.id.settingNotify, R.id.settingAlarm};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        // Each sound button sets that type's system default to row 1's file, closes the dialog and
        // shows Success!.
        for (int i = 0; i < 3; i++) {
            SettingDialog dialog = menu(activity, 1);
            dialog.findViewById(buttons[i]).performClick();
            assertFalse(dialog.isShowing());
            assertEquals(b, RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
            assertEquals("Success!", ShadowToast.getTextOfLatestToast());
        }

        menu(activity, 1).findViewById(R.id.settingShare).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text carries the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.albetec.voicechanger"));

        menu(activity, 1).findViewById(R.id.settingDelete).performClick();
        // Deleting row 1 removes b.wav from the folder and its row from the list.
        assertArrayEquals(new String[]{"a.wav"}, new File(dir).list());
        assertEquals(1, ((ListView) activity.findViewById(R.id.recordsInfoList)).getAdapter().getCount());
    }
}
