/*
 * Records 16 kHz mono 16-bit audio into memory and, when an effect button is pressed, writes the
 * last take to a WAV file whose header rate is scaled by that button's tag, so it plays faster or
 * slower. toggleRecording switches between two paths. startRecording opens an AudioRecord plus a
 * thread that copies reads until the volatile flag drops. stopRecording clears the flag, joins
 * that thread and only then releases the recorder. The thread hands the finished bytes to
 * saveEffect through lastRecording, and files go to VoiceManager's folder.
 */
package com.albetec.voicechanger.activity;

import static android.Manifest.permission.RECORD_AUDIO;

import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.albetec.voicechanger.R;
import com.albetec.voicechanger.manager.VoiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Records PCM; an effect button saves it as WAV at the playback rate in the button's tag. */
public class RecordingActivity extends AppCompatActivity {
    private static final int SAMPLE_RATE = 16000;
    private AudioRecord recorder;
    private Thread recordThread;
    private volatile boolean recording;
    /**
     * Starts empty, so an effect pressed before any take only shows a toast. The recording thread
     * replaces it whole when a take ends.
     */
    private volatile byte[] lastRecording = new byte[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);
        askForMicrophone();
    }

    /**
     * Returns true only when the permission is already held. Otherwise it asks and returns false,
     * so a press made before granting only triggers the request.
     */
    private boolean askForMicrophone() {
        if (ContextCompat.checkSelfPermission(this, RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{RECORD_AUDIO}, 1);
        return false;
    }

    public void toggleRecording(View view) {
        if (recording) {
            stopRecording();
            ((Button) view).setText("Record");
        } else if (askForMicrophone()) {
            startRecording();
            ((Button) view).setText("Stop");
        }
    }

    private void startRecording() {
        // At least 4096 bytes even where the device minimum is smaller. The same size is used for
        // the read buffer.
        final int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        recorder.startRecording();
        recording = true;
        recordThread = new Thread(new Runnable() {
            public void run() {
                ByteArrayOutputStream pcm = new ByteArrayOutputStream();
                byte[] buffer = new byte[size];
                while (recording) {
                    int n = recorder.read(buffer, 0, buffer.length);
                    if (n > 0) pcm.write(buffer, 0, n);
                }
                lastRecording = pcm.toByteArray();
            }
        });
        recordThread.start();
    }

    private void stopRecording() {
        recording = false;
        try {
            // The thread is joined before stop and release so it is no longer reading from the
            // recorder while it is torn down. The join also makes lastRecording's new value
            // visible.
            recordThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        recorder.stop();
        recorder.release();
        recorder = null;
    }

    public void saveEffect(View view) {
        if (lastRecording.length == 0) {
            Toast.makeText(this, "Record a voice first", Toast.LENGTH_SHORT).show();
            return;
        }
        // The tag is a speed factor. For example, a tag of 1.6 gives round(16000 * 1.6) = 25600,
        // so the take plays 1.6 times as fast. A tag that is not a number throws
        // NumberFormatException.
        int rate = Math.round(SAMPLE_RATE * Float.parseFloat((String) view.getTag()));
        // The name is Voice_, then the date and time to the second, then the button's text, then
        // .wav, for example Voice_<yyyyMMdd_HHmmss>_Chipmunk.wav.
        String name = "Voice_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                + "_" + ((Button) view).getText() + ".wav";
        try {
            writeWav(new File(VoiceManager.INSTANCE().getBasePath(), name), lastRecording, rate);
            name = "Saved " + name;
        } catch (IOException e) {
            name = "Could not save: " + e.getMessage();
        }
        Toast.makeText(this, name, Toast.LENGTH_SHORT).show();
    }

    /** A 44-byte header for 16-bit mono PCM at sampleRate, then the samples. */
    public static void writeWav(File file, byte[] pcm, int sampleRate) throws IOException {
        // The RIFF size is 36 + data length, which is the 44-byte header minus its first 8 bytes.
        // The byte rate is rate * 2 and the block align is 2, as each frame is one 16-bit sample.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + pcm.length).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a running take when the screen loses focus. It goes through the toggle so the
        // button reads Record again.
        if (recording) {
            toggleRecording(findViewById(R.id.recordButton));
        }
    }
}
