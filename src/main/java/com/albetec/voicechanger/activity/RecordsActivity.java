/*
 * Shows the saved recordings in a single-choice list and lets the user play one at a time or open
 * a settings dialog for a row. Row clicks arrive through ItemHandler, which stores the row
 * position and its VoiceInfo in shared fields. SettingHandler later acts on those same fields to
 * delete, share, or set a ringtone, notification or alarm. Playback uses one MediaPlayer, while a
 * handler task counts the shown time down every 100 ms until completion or stop restores the saved
 * text.
 */
package com.albetec.voicechanger.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.voicechanger.R;
import com.albetec.voicechanger.domain.VoiceInfo;
import com.albetec.voicechanger.listener.IListener;
import com.albetec.voicechanger.manager.VoiceManager;
import com.albetec.voicechanger.view.adapter.RecordListViewAdapter;
import com.albetec.voicechanger.view.dialog.SettingDialog;

import java.io.File;

public class RecordsActivity extends AppCompatActivity {
    private Typeface font;

    private ListView voiceInfoList;
    private RecordListViewAdapter voiceInfoAdapter;
    /**
     * -1 means no row has been chosen yet; ItemHandler compares against it to tell when a
     * different row is clicked during playback.
     */
    private volatile int curPosition = -1;

    private Handler handler = new Handler();
    private Runnable timeTask = new TimeTask();

    private VoiceInfo info = null;

    /**
     * Remaining playback in milliseconds, seeded from the player's duration and decreased by
     * TimeTask.
     */
    private long recordTime;
    /**
     * Original time text of the playing item, written back when playback ends so the row stops
     * showing the countdown.
     */
    private String savedRecordTime;
    private volatile boolean isPlaying = false;

    private MediaPlayer mp;
    private IListener listener = new ItemHandler();
    private Dialog dialog;
    private ImageView playImg;

    private IListener settingListener = new SettingHandler();
    ImageView backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("onCreate-----------------------");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_records);
        font = Typeface.createFromAsset(getAssets(), "Fonts/ClearSans-Bold.ttf");
        TextView recordTxt = findViewById(R.id.recordsTitle);
        recordTxt.setTypeface(font);

        voiceInfoList = findViewById(R.id.recordsInfoList);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        voiceInfoAdapter = new RecordListViewAdapter(this, VoiceManager.INSTANCE().getSaveRecordList(), listener, "record_ui");
        voiceInfoList.setAdapter(voiceInfoAdapter);
        voiceInfoList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    /**
     * Sets the last clicked row's icon to pause while playing and to play otherwise, then notifies
     * the adapter so the list redraws; it does nothing until a row has been clicked.
     */
    private void changeImageBg(){
        if(playImg != null){
            if(isPlaying){
                playImg.setBackground(getResources().getDrawable(R.drawable.pause));
            }else{
                playImg.setBackground(getResources().getDrawable(R.drawable.play));
            }

            voiceInfoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops any playback and rebuilds the adapter from the manager's current list, so the list
     * reflects a deletion.
     */
    private void refresh() {
        stopPlaying();
        isPlaying = false;
        voiceInfoAdapter = new RecordListViewAdapter(this, VoiceManager.INSTANCE().getSaveRecordList(), listener, "record_ui");
        voiceInfoList.setAdapter(voiceInfoAdapter);
        voiceInfoList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @Override
    protected void onRestart() {
        System.out.println("onRestart-----------------------");
        super.onRestart();
    }

    /**
     * Runs every 100 ms while playing; for a 3000 ms recording it shows 2900, 2800 and so on, and
     * stops reposting once recordTime drops below 100.
     */
    class TimeTask implements Runnable{

        @Override
        public void run() {
            recordTime -= 100L;
            if(recordTime >= 100L){
                info.setRecordTime(VoiceManager.INSTANCE().formatTime(recordTime, "mm:ss:SSS"));
                voiceInfoAdapter.notifyDataSetChanged();
                handler.postDelayed(this, 100L);
            }
        }
    }

    class ItemHandler implements IListener {

        @Override
        public void handle(String action, View itemView, int position) {
            // Clicking another row while one plays stops the old one and restores its time text
            // before the shared fields are overwritten with the new row.
            if(curPosition >= 0 && curPosition != position && isPlaying){
                stopPlaying();
                isPlaying = false;
                info.setRecordTime(savedRecordTime);
                changeImageBg();
            }
            curPosition = position;
            info = voiceInfoAdapter.getItem(curPosition);
            playImg = itemView.findViewById(R.id.itemPlayIcon);

            // Play toggles, so a second click on the same row stops it.
            if("play".equals(action)){
                if(isPlaying){
                    stopPlaying();
                    isPlaying = false;
                }else{
                    startPlaying();
                    isPlaying = true;
                }
                changeImageBg();
            } else if("list".equals(action)){
               // The dialog reports its choice to SettingHandler, which works on the row stored
               // above.
               dialog = new SettingDialog(RecordsActivity.this, R.style.customDialog, R.layout.setting_dialog, settingListener);
                dialog.show();
            }
        }
    }

    class SettingHandler implements IListener {

        @Override
        public void handle(String action, View itemView, int position) {
            // info and curPosition come from the last row click, so this handler relies on
            // ItemHandler having run first.
            String filename = info.getFileName();
           boolean isSuccess = false;
            if("delete".equals(action)){
                // The list is rebuilt only if the manager reports the record was removed.
                if (VoiceManager.INSTANCE().deleteRecord(curPosition)) refresh();
            }else if("share".equals(action)) {
                share();
            }else if("ring".equals(action)){
                isSuccess = VoiceManager.INSTANCE().setRingtone(filename);
            }else if("notify".equals(action)){
                isSuccess =  VoiceManager.INSTANCE().setNotification(filename);
            }else if("alarm".equals(action)){
                isSuccess =  VoiceManager.INSTANCE().setAlarm(filename);
            }
            // Only the ringtone, notification and alarm actions set isSuccess, so delete and share
            // never show this toast.
            if(isSuccess)
                Toast.makeText(RecordsActivity.this, "Success!", Toast.LENGTH_SHORT).show();
        }
    }

    private void share() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Shares a text invitation with the app name and a store link built from the package name,
        // not the recording itself.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Share a funny app " + getString(R.string.app_name) +" on Google Play Store, \n " + "You can Download it from Here " + "https://play.google.com/store/apps/details?id=" +getPackageName());
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    private void startPlaying() {
        // The player is created from the base path plus file name only when none exists;
        // stopPlaying nulls it so the next play opens the newly selected file.
        if (mp == null) {
            mp = MediaPlayer.create(this, Uri.parse(VoiceManager.INSTANCE().getBasePath() + File.separator  + info.getFileName()));
        }
        mp.start();
        // Saved before the countdown starts rewriting the item's time text.
        savedRecordTime = info.getRecordTime();
        recordTime = mp.getDuration();
        handler.postDelayed(timeTask, 100L);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stops the countdown and resets state so the row returns to its play icon and
                // original time.
                handler.removeCallbacks(timeTask);
                isPlaying = false;
                stopPlaying();
                info.setRecordTime(savedRecordTime);
                changeImageBg();
            }
        });
    }

    /**
     * Cancels the countdown first, then stops and releases the player; a repeat call only removes
     * callbacks because mp is already null.
     */
    private void stopPlaying() {
        handler.removeCallbacks(timeTask);
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and any pending countdown so neither outlives the activity.
        stopPlaying();
        super.onDestroy();
    }


}
