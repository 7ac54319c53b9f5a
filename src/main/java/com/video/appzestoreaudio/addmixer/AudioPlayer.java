/*
 * Loads one audio file into a MediaPlayer and lets the user play or pause it and pick a start and
 * end on a RangeSeekBar. The chosen span goes to VideoAudioMixer.extractSegment on a worker
 * thread. Each range change updates the time labels and seeks the player to the new start. The
 * ffmpeg listener reports on that worker thread, so both outcomes are posted back with
 * runOnUiThread: a zero exit code returns the cut, and any failure deletes the output and shows a
 * toast.
 */
package com.video.appzestoreaudio.addmixer;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Plays one track and cuts a part of it. The track is the row "position" of
 * AudioListActivity_2.audioList, or the path "audio_path_from_videoview" when the mixer's playlist
 * opens it for a result. The menu's action copies the part chosen on the range bar into the
 * working folder and returns the new file's path as "pathofeditedaudio" with RESULT_OK.
 */
public class AudioPlayer extends AppCompatActivity implements View.OnClickListener,
        RangeSeekBar.OnRangeChangeListener<Integer> {

    /**
     * The input file. outputPath is fixed by cut() before the worker thread starts, and
     * CutListener reads it.
     */
    String audioPath;
    String outputPath;
    MediaPlayer player;
    ImageButton playButton;
    TextView nameText;
    TextView startText;
    TextView endText;
    RangeSeekBar<Integer> rangeSeekBar;
    int durationMs;
    VideoAudioMixer mixer;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.player_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        nameText = (TextView) findViewById(R.id.nameaudio);
        playButton = (ImageButton) findViewById(R.id.buttonplay);
        startText = (TextView) findViewById(R.id.min_dur);
        endText = (TextView) findViewById(R.id.max_dur);

        String name;
        Intent intent = getIntent();
        // A path from the playlist takes precedence; the list position is used only when that
        // extra is absent.
        audioPath = intent.getStringExtra("audio_path_from_videoview");
        if (audioPath != null) {
            name = new File(audioPath).getName();
        } else {
            int position = intent.getIntExtra("position", -1);
            MovieInfo info = AudioListActivity_2.audioList.get(position);
            audioPath = info.getMoviePath();
            name = info.getTitle();
        }
        nameText.setText(name);

        // MediaPlayer.create returns null when the file cannot be prepared. Finishing and
        // returning here keeps the rest of onCreate from using a null player.
        player = MediaPlayer.create(this, Uri.fromFile(new File(audioPath)));
        if (player == null) {
            Toast.makeText(this, R.string.formatnotsupported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback has ended, so the button goes back to the play icon.
                playButton.setBackgroundResource(R.drawable.ic_play);
            }
        });
        // The length in milliseconds, used as the upper bound of the range bar and for the end
        // label.
        durationMs = player.getDuration();
        playButton.setOnClickListener(this);

        // The range covers the whole track at first.
        rangeSeekBar = new RangeSeekBar<>(0, durationMs, this);
        ((RelativeLayout) findViewById(R.id.seeklayout_new)).addView(rangeSeekBar);
        rangeSeekBar.setOnRangeSeekBarChangeListener(this);
        startText.setText(formatDuration(0));
        endText.setText(formatDuration(durationMs));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonplay) {
            // One button toggles: it pauses when playing and starts or resumes otherwise, and the
            // icon shows the next action.
            if (player.isPlaying()) {
                player.pause();
                playButton.setBackgroundResource(R.drawable.ic_play);
            } else {
                player.start();
                playButton.setBackgroundResource(R.drawable.ic_paush);
            }
        }
    }

    @Override
    public void onRangeChanged(RangeSeekBar<?> bar, Integer start, Integer end) {
        startText.setText(formatDuration(start));
        endText.setText(formatDuration(end));
        // Seeking to the new start makes the next play begin at the chosen part.
        player.seekTo(start);
    }

    /** Copies the chosen part into the working folder on a thread, with a progress dialog. */
    void cut() {
        // Paused first so the preview does not keep playing under the progress dialog.
        if (player.isPlaying()) {
            player.pause();
            playButton.setBackgroundResource(R.drawable.ic_play);
        }
        int start = rangeSeekBar.getSelectedMinValue();
        int end = rangeSeekBar.getSelectedMaxValue();
        // Example: start 5000 and end 20500 give a start code of 00:00:05.000 and a length of
        // 15500 ms, which is 00:00:15.500.
        final String startCode = formatTimecode(start);
        final String lengthCode = formatTimecode(end - start);

        File folder = new File(MyFileList.workingFolder(this));
        // mkdirs does nothing when the folder already exists.
        folder.mkdirs();
        String fileName = new File(audioPath).getName();
        // The name is split at its last dot so the seconds go before the extension; song.mp3
        // becomes song followed by the seconds, then .mp3.
        int dot = fileName.lastIndexOf('.');
        // Epoch seconds in the name, as the other screens do, so cuts do not overwrite each other.
        outputPath = new File(folder, fileName.substring(0, dot) + System.currentTimeMillis() / 1000
                + fileName.substring(dot)).getPath();

        try {
            // A new mixer is made for each cut, so its ffmpegProcess field belongs to this run.
            mixer = new VideoAudioMixer(this);
        } catch (IOException e) {
            Toast.makeText(this, R.string.try_again, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.pleasewaitwhileprocessing));
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling kills ffmpeg; the failure report then removes the partial file.
                        dialog.dismiss();
                        // ffmpegProcess is null when ffmpeg has not started yet. Destroying the
                        // process ends the run with a non-zero exit code.
                        if (mixer.ffmpegProcess != null) {
                            mixer.ffmpegProcess.destroy();
                        }
                    }
                });
        progressDialog.show();

        final File in = new File(audioPath);
        final File out = new File(outputPath);
        // Runs off the UI thread so the dialog and its Cancel button stay responsive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mixer.extractSegment(in, out, new CutListener(), startCode, lengthCode);
            }
        }).start();
    }

    /**
     * Success and failure arrive in different callbacks. An exit code of 0 is handled in
     * onProgress, while onFinished handles only failures, including a binary that never started
     * and so sends no exit code.
     */
    private class CutListener implements FfmpegRunner.FfmpegListener {
        @Override
        public void onOutput(String line) {
        }

        @Override
        public void onProgress(int exitCode) {
            // Non-zero codes are left to onFinished(false), which is called right after.
            if (exitCode == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        // The result carries the new file's path back to the caller that started
                        // this screen for a result.
                        Intent result = new Intent();
                        result.putExtra("pathofeditedaudio", outputPath);
                        setResult(RESULT_OK, result);
                        finish();
                    }
                });
            }
        }

        @Override
        public void onFinished(boolean success) {
            if (!success) {
                // Deleted on the worker thread before the toast, so no partial file stays in the
                // working folder.
                new File(outputPath).delete();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(AudioPlayer.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Hours do not wrap here: 90000000 ms gives 25:00:00, and 83456 ms gives 00:01:23.
     */
    static String formatDuration(long ms) {
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(ms),
                TimeUnit.MILLISECONDS.toMinutes(ms) % 60, TimeUnit.MILLISECONDS.toSeconds(ms) % 60);
    }

    /** An ffmpeg timecode, HH:MM:SS.mmm. */
    static String formatTimecode(long ms) {
        // Adds the milliseconds: 83456 ms gives 00:01:23.456.
        return String.format(Locale.ENGLISH, "%s.%03d", formatDuration(ms), ms % 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_right, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar action inflated from toolbar_right starts the cut.
            case R.id.action:
                cut();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // player can be null here when onCreate finished early on an unsupported file.
        if (player != null && player.isPlaying()) {
            player.pause();
            playButton.setBackgroundResource(R.drawable.ic_play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's resources; the null check covers the early finish in onCreate.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
