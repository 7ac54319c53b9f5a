/*
 * Lets the user choose a time range of a video from the album list, preview it, and cut that range
 * into a new mp4 file. onCreate loads the video at the "position" extra from
 * AlbumWiseVideos_2.videos and builds the seek bars. A RangeSeekBar feeds onRangeChanged, which
 * keeps startMs and endMs and the "HH:MM:SS.mmm" start and length strings. The menu action runs
 * CutTask, which creates the mixer and a progress dialog, then calls startCutting to remux on a
 * separate thread. CutListener turns ffmpeg log lines into dialog progress, then has the result
 * media-scanned and opens MyVideoList or shows an interstitial ad. A picked audio track can be
 * previewed with the video's own sound muted.
 */
package com.video.appzestoreaudio.addmixer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One activity serves as the completion, click, seek-bar and range listener, so the callbacks
 * share the fields below without other wiring.
 */
public class Video_Cutter extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, RangeSeekBar.OnRangeChangeListener<Integer> {

    VideoView videoView;
    SeekBar videoSeekBar;
    SeekBar audioSeekBar;
    Button cutButton;
    RelativeLayout seekLayout;
    ImageButton playButton;
    TextView minDurationText;
    TextView maxDurationText;
    TextView startTimeText;
    TextView videoNameText;
    TextView audioTimeText;
    String audioPath;

    /**
     * Each Handler is built with no Looper argument while the activity is constructed, so it posts
     * to the main thread and its runnables may touch views.
     */
    Handler videoHandler = new Handler();
    Handler audioHandler = new Handler();
    Handler uiHandler = new Handler();

    /**
     * Set by the video's completion listener; the next togglePlayback then starts both players
     * rather than seeking back to startMs.
     */
    boolean videoCompleted = false;
    /**
     * Last position picked on the audio seek bar, in ms; playback resumes the audio from here.
     */
    int audioSeekPosition = 0;
    /**
     * Becomes true once an audio track is returned for request 20; togglePlayback then silences
     * the video and plays that track.
     */
    boolean hasAudio = false;
    boolean audioMuted = false;

    RangeSeekBar<Integer> rangeSeekBar;
    VideoAudioMixer cutter = null;
    /**
     * Selected range in ms; endMs of 0 turns off the stop-at-end check in updateTimeRunnable.
     */
    int startMs;
    int endMs;
    /**
     * Whole seconds ffmpeg reports as processed, read from its "time=" field and shown as the
     * dialog's progress.
     */
    int processedTime;
    int durationMs;
    Toolbar toolbar;
    MediaPlayer videoPlayer;
    MediaPlayer audioPlayer;
    String audioName;
    TextView audioNameText;

    RelativeLayout audioLayout;
    ProgressDialog progressDialog;
    boolean processing = false;
    /**
     * Start point and cut length handed to remux, both from formatTimeWithMillis except the
     * initial start string.
     */
    String startTimeString;
    String cutDurationText;

    File tempAudioFile;

    File tempVideoFile;

    LinearLayout linearLayout;
    RelativeLayout lasLayout;
    int itemPosition;
    String videoPath;
    String sourcePath;
    String selectedPath;
    String outputPath;
    String selectedAudioPath;
    String fileName;
    String baseDirectory;
    String videoName;
    /**
     * Total length read from ffmpeg's "Duration:" field; while it is still 0 the dialog is not
     * updated.
     */
    int ffmpegDurationSec;
    /**
     * Runs every 500 ms once started: refreshes the labels and video seek bar, and pauses the
     * preview when it reaches or passes endMs. With endMs 30000 and a position of 30120 it pauses
     * and shows the play icon.
     */
    private Runnable updateTimeRunnable = new Runnable() {
        public void run() {
            maxDurationText.setText(formatDuration((long) endMs));
            minDurationText.setText(formatDuration((long) videoView.getCurrentPosition()));
            videoSeekBar.setProgress(videoView.getCurrentPosition());
            // The repost comes before the end check, so the loop goes on after the pause until its
            // callbacks are removed.
            videoHandler.postDelayed(this, 500);

            // Positions arrive in whole ms and may jump past endMs between ticks, so both the
            // equal and the greater case pause.
            if (endMs != 0)
                if (endMs == videoView.getCurrentPosition()) {
                    videoView.pause();
                    playButton.setBackgroundResource(R.drawable.ic_play);
                } else if (endMs < videoView.getCurrentPosition()) {
                    videoView.pause();
                    playButton.setBackgroundResource(R.drawable.ic_play);
                }

        }
    };
    /**
     * Moves the audio seek bar to the player's position and reposts itself every 100 ms; touching
     * the audio seek bar removes it.
     */
    private Runnable audioProgressRunnable = new Runnable() {
        @Override
        public void run() {
            int currentAudioPosition = audioPlayer.getCurrentPosition();
            audioSeekBar.setProgress(currentAudioPosition);
            audioHandler.postDelayed(this, 100);
        }
    };
    CutTask cutTask;

    /**
     * Groups are hours, minutes, seconds and hundredths; the result is whole seconds rounded up
     * only when hundredths exceed 50. "00:01:05.67" gives 65 + 1 = 66, while "00:01:05.50" stays
     * 65. The regexes use "." wildcards, so a non-digit group makes parseInt throw
     * NumberFormatException.
     */
    @TargetApi(9)
    private int parseMatchedTime(Matcher matcher) {
        int hr = Integer.parseInt(matcher.group(1));
        int min = Integer.parseInt(matcher.group(2));
        int sec = Integer.parseInt(matcher.group(3));
        int hundredths = Integer.parseInt(matcher.group(4));
        long hoursInSeconds = TimeUnit.HOURS.toSeconds(hr);
        int duration = (int) (hoursInSeconds + TimeUnit.MINUTES.toSeconds(min) + sec);
        if (hundredths > 50) {
            duration += 1;
        }
        return duration;
    }

    /**
     * Creates the directory with any missing parents when absent; the result is true on both
     * paths, whatever mkdirs returns.
     */
    public static boolean ensureDirectory(String path) {
        File file = new File(path);
        if (file.exists()) return true;
        file.mkdirs();
        return true;
    }

    /**
     * Together with updateAudioProgress this forms a loop that moves the audio seek bar once a
     * second.
     */
    Runnable audioUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateAudioProgress();
        }
    };

    // Reads the total duration and the current time from ffmpeg's log output
    private void parseFfmpegOutput(String output) {
        // find() takes the first match in this chunk only; fields are updated just when their
        // pattern appears, so earlier values carry over between chunks.
        Matcher matcher = Pattern.compile("Duration: (..):(..):(..)\\.(..)")
                .matcher(output);
        if (matcher.find()) {
            ffmpegDurationSec = parseMatchedTime(matcher);
        }

        matcher = Pattern.compile("time=(..):(..):(..)\\.(..)").matcher(
                output);
        if (matcher.find()) {
            processedTime = parseMatchedTime(matcher);
        }

        // The dialog's maximum comes from the chosen range, not from ffmpeg's Duration, so
        // processed seconds of output fill the bar. For startMs 10000 and endMs 40000 the max is
        // 30, and "time=00:00:15.00" sets progress 15.
        if (ffmpegDurationSec != 0) {
            // runOnUiThread moves the dialog update to the main thread, where views must be
            // changed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int time_diff = (endMs - startMs) / 1000;
                    progressDialog.setMax(time_diff);
                    progressDialog.setProgress(processedTime);

                }
            });
        }
    }


    /**
     * Receives the remux callbacks: log text drives the dialog, a progress of 0 starts the media
     * scan and leaving, and a failed finish shows a retry toast.
     */
    private class CutListener implements FfmpegRunner.FfmpegListener {

        @Override
        public void onOutput(String output) {
            parseFfmpegOutput(output);

        }

        @Override
        public void onProgress(int progress) {
            // Only a reported progress of 0 leads on; the output file is made known to the media
            // store before the screen changes.
            if (progress == 0) {

                if (Video_Cutter.this != null) {
                    // The two version checks are complementary: API 19 and up broadcasts a scan of
                    // the single output file, older versions a mount broadcast for all external
                    // storage.
                    if (Build.VERSION.SDK_INT > 18) {
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .fromFile(new File(outputPath))));
                    }
                    if (Build.VERSION.SDK_INT < 19) {
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_MOUNTED, Uri
                                .parse("file://"
                                        + Environment
                                        .getExternalStorageDirectory())));
                    }
                    // scanFile's completion callback does the leaving: the dialog is closed, then
                    // a loaded interstitial is shown, whose onAdClosed does the same navigation as
                    // the else branch.
                    MediaScannerConnection
                            .scanFile(
                                    getApplicationContext(),
                                    new String[]{outputPath
                                            .toString()},
                                    null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(
                                                final String path,
                                                Uri uri) {
                                            progressDialog.dismiss();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (interstitialAd.isLoaded()) {
                                                        interstitialAd.show();
                                                    } else {
                                                        // The two picker screens are finished if still open,
                                                        // so going back from MyVideoList does not land on
                                                        // them again.
                                                        Intent intent = new Intent(Video_Cutter.this, MyVideoList.class);
                                                        if (Video_Folder_2.activity != null) {
                                                            Video_Folder_2.activity.finish();
                                                        }
                                                        if (AlbumWiseVideos_2.activity != null) {
                                                            AlbumWiseVideos_2.activity.finish();
                                                        }
                                                        finish();
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                        }
                                    });
                }
            }
        }

        @Override
        public void onFinished(boolean success) {
            // On failure only a toast is shown and the dialog closed; the user stays on this
            // screen and may try again.
            if (!success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Video_Cutter.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                    }
                });

                progressDialog.dismiss();
            }

        }
    }


    private void startCutting() {
        // The remux runs on its own thread with a prepared Looper so listener callbacks that rely
        // on a Looper have one; once the remux returns the loop is told to quit, so Looper.loop()
        // runs only what is already due and the thread ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();

                CutListener listener = new CutListener();
                // cutter is created in CutTask.onPreExecute, so startCutting must run only after
                // that; the strings come from the last onRangeChanged or from onCreate.
                cutter.remux(new File(sourcePath),
                        new File(outputPath), listener,
                        startTimeString, cutDurationText);

                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();

    }

    /**
     * Volumes are set first, then playback toggles. The second block overrides the first: muted
     * gives both players 0; otherwise a picked track gives audio 0.75 and video 0; with no track
     * the video gets 0.75 and audio 0. videoPlayer stays null until the VideoView is prepared,
     * hence the checks.
     */
    private void togglePlayback() {

        if (hasAudio) {
            if (videoPlayer != null) {
                videoPlayer.setVolume(0, 0);
            }
            if (audioPlayer != null) {

                audioPlayer.setVolume(0.75f, 0.75f);
            }
        } else {
            if (videoPlayer != null) {
                videoPlayer.setVolume(0.75f, 0.75f);
            }
            if (audioPlayer != null) {
                audioPlayer.setVolume(0.0f, 0.0f);
            }
        }

        if (audioMuted == true) {
            if (videoPlayer != null) {
                videoPlayer.setVolume(0, 0);
            }
            if (audioPlayer != null) {
                audioPlayer.setVolume(0, 0);
            }
        } else {
            if (videoPlayer != null) {
                videoPlayer.setVolume(0.75f, 0.75f);
            }
            if (audioPlayer != null) {

                if (hasAudio == true) {
                    audioPlayer.setVolume(0.75f, 0.75f);
                    if (videoPlayer != null) {
                        videoPlayer.setVolume(0, 0);
                    }
                }

            }

        }

        // After completion both restart without a seek; while playing both pause; else the video
        // jumps to startMs so the preview always begins at the range start, and the audio resumes
        // at audioSeekPosition.
        if (videoCompleted) {
            videoCompleted = false;
            videoView.start();
            playButton.setBackgroundResource(R.drawable.ic_paush);
            if (audioPlayer != null)
                if (audioPlayer != null) {
                    audioPlayer.start();
                    audioPlayer.seekTo(audioSeekPosition);
                }
        } else if (videoView.isPlaying()) {
            videoView.pause();
            playButton.setBackgroundResource(R.drawable.ic_play);
            if (audioPlayer != null)
                audioPlayer.pause();
        } else {
            videoView.seekTo(startMs);
            videoView.start();
            playButton.setBackgroundResource(R.drawable.ic_paush);
            if (audioPlayer != null) {
                audioPlayer.seekTo(audioSeekPosition);
                audioPlayer.start();
            }
        }
    }

    /**
     * Hours wrap at 24 and parts of a second are dropped; 3725000 ms gives "01:02:05".
     */
    @SuppressLint("DefaultLocale")
    @TargetApi(9)
    public String formatDuration(long duration) {
        int hr = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;

        return String.format("%02d:%02d:%02d", hr, min, sec);
    }

    /**
     * Only a moved thumb seeks the video: the start thumb to its own time, the end thumb to one
     * second before it, so the frame near the cut end is shown. Left 5000 and right 20500 give the
     * strings "00:00:05.000" and "00:00:15.500".
     */
    @Override
    public void onRangeChanged(RangeSeekBar<?> bar, Integer left, Integer right) {
        if (startMs != left) {
            startMs = left;
            videoView.seekTo(startMs);
            startTimeText.setText(formatDuration(left));
        }
        if (endMs != right) {
            endMs = right;
            videoView.seekTo(endMs - 1000);
            maxDurationText.setText(formatDuration(right));
        }
        videoSeekBar.setSecondaryProgress(left);

        startTimeString = formatTimeWithMillis(left); // String converted time parsed to ffmpeg
        cutDurationText = formatTimeWithMillis(right - left);

        videoSeekBar.setProgress(left);
    }

    /**
     * Locale.ENGLISH keeps ASCII digits and a dot separator in the text handed to ffmpeg, whatever
     * the device locale.
     */
    @TargetApi(9)
    public String formatTimeWithMillis(long lmillis) {

        int hours = (int) TimeUnit.MILLISECONDS.toHours(lmillis) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(lmillis) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(lmillis) % 60;
        // The last field is the milliseconds, so 1234 ms becomes "00:00:01.234".
        int millis = (int) (lmillis % 1000);
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
    }

    /**
     * Unlike resumeTimeUpdates, this posts without first removing a pending updateTimeRunnable.
     */
    public void startTimeUpdates() {
        videoHandler.postDelayed(updateTimeRunnable, 500);
    }

    InterstitialAd interstitialAd;

    /**
     * Any earlier player is released before a new one is made from audioPath. MediaPlayer.create
     * returns null when the file cannot be opened; the activity then finishes with a toast and the
     * seek bar is not wired. The seek bar range is the track length in ms.
     */
    public void initAudioPlayer() {
        audioSeekBar = (SeekBar) findViewById(R.id.seekBar_audio);
        audioNameText = (TextView) findViewById(R.id.nameaudio);
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        audioPlayer = MediaPlayer.create(Video_Cutter.this, Uri.fromFile(new File(audioPath)));

        if (audioPlayer != null) {
            audioPlayer.setOnCompletionListener(Video_Cutter.this);
        } else {
            finish();
            Toast.makeText(Video_Cutter.this, "Corrupted File", Toast.LENGTH_SHORT).show();
            return;
        }

        audioSeekBar.setMax(audioPlayer.getDuration());
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                audioPlayer.seekTo(progress);
                // Stored so togglePlayback restarts the audio at the chosen point.
                audioSeekPosition = progress;
                audioTimeText.setText(formatDuration(audioPlayer.getCurrentPosition()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                audioHandler.removeCallbacks(audioProgressRunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ending a drag restarts the video time loop, not the audio one.
                resumeTimeUpdates();
            }
        });
    }

    /**
     * Removing first keeps a single updateTimeRunnable loop going, even when a post is still
     * pending.
     */
    public void resumeTimeUpdates() {
        videoHandler.removeCallbacks(updateTimeRunnable);
        videoHandler.postDelayed(updateTimeRunnable, 100);
    }

    /**
     * Posts audioUpdateRunnable, which calls back here, so one call starts an endless one-second
     * cycle.
     */
    public void updateAudioProgress() {
        audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
        audioHandler.postDelayed(audioUpdateRunnable, 1000);
    }

    /**
     * Request 10 only stores pickedPath. Request 20 loads the returned file as the preview track
     * and shows its name, the text after the last slash, so "/music/song.mp3" shows "song.mp3".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("path");
            pickedPath = path;
        }
        if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("path");
            audioPath = path;
            selectedPath = audioPath;

            hasAudio = true;
            linearLayout.setVisibility(View.INVISIBLE);
            initAudioPlayer();

            audioName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
            audioNameText.setText(audioName);
            audioLayout.setVisibility(View.VISIBLE);
            selectedAudioPath = audioPath;
        }

    }

    /**
     * Only the play button is routed here; it toggles the preview.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.buttonplay:
                togglePlayback();
                break;
        }

    }

    /**
     * Registered on the audio player in initAudioPlayer, so it fires when the picked track ends,
     * not the video.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Toast.makeText(Video_Cutter.this, "Finish", Toast.LENGTH_SHORT).show();
    }

    String pickedPath;

    /**
     * Output goes under the base directory from the "location" preferences, defaulting to
     * AudioVideoMixer on external storage. Leftover temp files from a previous run are deleted.
     * The output name is the video title followed by the epoch seconds, so title "clip" and
     * timestamp "1234" give base/clip1234.mp4.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(Video_Cutter.this);
        baseDirectory = getSharedPreferences("location", 0).getString("changed_loc", Environment.getExternalStorageDirectory() + "/" + "AudioVideoMixer");
        File tempFileDir = new File(baseDirectory + "/" + "temp");

        if (!tempFileDir.exists()) {
            tempFileDir.mkdirs();
        }
        tempVideoFile = new File(baseDirectory + "/" + "temp" + File.separator + "temp.mp4");
        if (tempVideoFile.exists())
            tempVideoFile.delete();
        tempAudioFile = new File(baseDirectory + "/" + "temp" + File.separator + "audio_temp.mp3");
        if (tempAudioFile.exists()) {
            tempAudioFile.delete();
        }
        ensureDirectory(baseDirectory);

        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Intent in = getIntent();
        // -1 marks a missing extra; the video, seek bars and range are set up only with a valid
        // position and a non-null video list.
        itemPosition = in.getIntExtra("position", -1);
        setContentView(R.layout.activity_video_cutter);

        cutButton = (Button) findViewById(R.id.button);
        interstitialAd = new InterstitialAd(this);
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        adView.loadAd(adRequest);
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                Intent intent = new Intent(Video_Cutter.this, MyVideoList.class);
                if (Video_Folder_2.activity != null) {
                    Video_Folder_2.activity.finish();
                }
                if (AlbumWiseVideos_2.activity != null) {
                    AlbumWiseVideos_2.activity.finish();
                }
                startActivity(intent);

                finish();
            }
        });

        lasLayout = (RelativeLayout) findViewById(R.id.las);
        // lasLayout and audioLayout both refer to the same view, R.id.las.
        audioLayout = (RelativeLayout) findViewById(R.id.las);
        linearLayout = (LinearLayout) findViewById(R.id.linear);

        videoView = (VideoView) findViewById(R.id.videoView1);
        videoSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        seekLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);
        playButton = (ImageButton) findViewById(R.id.buttonplay);
        minDurationText = (TextView) findViewById(R.id.min_dur);
        maxDurationText = (TextView) findViewById(R.id.max_dur);
        startTimeText = (TextView) findViewById(R.id.min_dur1);
        videoNameText = (TextView) findViewById(R.id.tvvideoname);
        audioTimeText = (TextView) findViewById(R.id.audiocurrentduration);


        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getResources().getString(R.string.VideoCutter));


        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (itemPosition != -1) {

            if (AlbumWiseVideos_2.videos != null) {

                durationMs = (int) AlbumWiseVideos_2.videos.get(itemPosition).getDuration();
                videoPath = AlbumWiseVideos_2.videos.get(itemPosition).getPath();
                videoName = AlbumWiseVideos_2.videos.get(itemPosition).getTitle();
                videoNameText.setText(videoName);

                // Built once here, so every cut in this screen writes to the same path.
                outputPath = baseDirectory + File.separator + videoName + timestamp + ".mp4";

                String[] separated = AlbumWiseVideos_2.videos.get(itemPosition).getPath().split("\\/");
                fileName = separated[separated.length - 1];

                videoView.setVideoPath(videoPath);
                videoView.start();
                videoView.pause();
                if (!videoView.isPlaying()) {
                    playButton.setBackground(getResources().getDrawable(R.drawable.ic_play));
                }
                // The VideoView's MediaPlayer is kept only to set its volume in togglePlayback.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        videoPlayer = mp;
                    }
                });

                sourcePath = videoPath;

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playButton.setBackgroundResource(R.drawable.ic_play);
                        if (audioPlayer != null)
                            audioPlayer.pause();
                        videoCompleted = true;
                    }
                });

                playButton.setOnClickListener(this);

                videoSeekBar.setProgress(0);
                // The max is the duration in ms, matching getCurrentPosition so progress maps
                // directly.
                videoSeekBar.setMax(durationMs);
                startTimeUpdates();

                videoSeekBar.setOnSeekBarChangeListener(this);

                final Integer maximum = Integer.valueOf(durationMs);

                // The range covers the whole video at first, so cutting without moving a thumb
                // gives the full length from "00:00:00".
                rangeSeekBar = new RangeSeekBar<Integer>(0, maximum, this);

                // Add to layout
                seekLayout.addView(rangeSeekBar);

                rangeSeekBar.setOnRangeSeekBarChangeListener(this);

                endMs = durationMs;

                startMs = 0;

                minDurationText.setText("00:00:00");
                maxDurationText.setText(formatDuration(durationMs));
                startTimeText.setText("00:00:00");
                startTimeString = "00:00:00";
                cutDurationText = formatTimeWithMillis(durationMs);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_right, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The time updates stop and the audio player is released; both players are paused first
        // when audio is still playing at destruction.
        videoHandler.removeCallbacks(updateTimeRunnable);
        if (audioPlayer != null && audioPlayer.isPlaying()) {

            audioPlayer.pause();
            if (videoView.isPlaying()) {
                videoView.pause();

            }
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    /**
     * Cutting first pauses a running preview through togglePlayback, then starts a new CutTask on
     * each tap.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();

                break;
            case R.id.action:

                if (videoView.isPlaying()) {
                    togglePlayback();
                }
                cutTask = new CutTask();
                cutTask.execute();

                break;

        }
        return true;
    }

    /**
     * The video is paused here only inside the audio check, so a preview without a playing audio
     * track keeps running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
            if (videoView.isPlaying()) {
                videoView.pause();
            }

        }

    }

    /**
     * Left empty: dragging the video seek bar does not seek the video.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int left, boolean fromUser) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        playButton.setBackground(getResources().getDrawable(R.drawable.ic_play));
    }

    /**
     * Touching the video seek bar stops the time loop so it does not move the thumb during the
     * drag; releasing restarts it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        videoHandler.removeCallbacks(updateTimeRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        startTimeUpdates();
    }

    /**
     * onPreExecute runs on the main thread and builds the mixer and a new horizontal,
     * non-cancelable dialog. Its cancel button ends the ffmpeg process and deletes the partial
     * output. doInBackground only starts the remux thread and returns at once, so onPostExecute
     * comes before the cut ends; CutListener handles the result.
     */
    private class CutTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            try {
                cutter = new VideoAudioMixer(Video_Cutter.this);
            } catch (IOException e) {
                e.printStackTrace();
            }

            progressDialog = new ProgressDialog(Video_Cutter.this);
            progressDialog.setMessage(getResources().getString(R.string.pleasewaitwhileprocessing));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.dismiss();
                    if (cutter.ffmpegProcess != null)
                        cutter.ffmpegProcess.destroy();
                    if (new File(outputPath).exists())
                        new File(outputPath).delete();
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            startCutting();

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

}
