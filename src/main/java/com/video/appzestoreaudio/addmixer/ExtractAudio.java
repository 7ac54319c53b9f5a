/*
 * Lets the user preview a chosen video, mark a start-to-end range on it and extract the audio of
 * that range to an .aac file in the storage folder. onCreate finds the video by the "position"
 * extra in a shared list, then sets up playback, the range bar and a default range covering the
 * whole video. Range changes keep startMillis and endMillis along with the startTimeText and
 * durationText strings that extraction takes. The toolbar action runs VideoMixerTask, which shows
 * a progress dialog and starts runExtraction on a separate thread. ExtractCallback feeds output
 * text to parseFfmpegOutput for progress, and on exit code 0 it scans the file and moves to the
 * audio list, through an interstitial ad when one is loaded. A second audio track, picked through
 * onActivityResult, can play alongside the video with its own seek bar and handlers.
 */
package com.video.appzestoreaudio.addmixer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

public class ExtractAudio extends AppCompatActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, RangeSeekBar.OnRangeChangeListener<Integer> {
    Button actionButton;
    SeekBar audioSeekBar;
    RangeSeekBar<Integer> rangeSeekBar;
    RelativeLayout seekLayout;
    /**
     * Trim range in milliseconds. onCreate sets the start to 0 and the end to the video length,
     * and onRangeChanged updates both. Playback, the progress dialog maximum and the extraction
     * times are all derived from these two values.
     */
    int endMillis;
    int startMillis;
    int videoDurationMillis;
    TextView startTimeView;
    TextView totalTimeView;
    TextView rangeStartView;
    TextView videoNameView;
    TextView audioCurrentTimeView;
    ImageButton playButton;
    TextView audioNameView;
    RelativeLayout audioInfoLayout;
    String clipName;
    /**
     * Time strings handed to the extractor: the range start and the range length. onRangeChanged
     * builds both with formatTimestamp, and onCreate seeds the start as 00:00:00 and the duration
     * as the full video length.
     */
    String startTimeText;
    String durationText;
    Toolbar toolbar;
    LinearLayout audioPickerLayout;
    RelativeLayout unusedInfoLayout;
    String videoSourcePath;
    String audioSourcePath;
    File tempVideoFile;
    File tempAudioFile;
    String outputAacPath;
    MediaPlayer videoAudioPlayer;
    VideoMixerTask extractTask;
    /**
     * Seconds parsed from extractor output: the input duration and the time reached so far. Each
     * keeps its last value until a newer stamp appears.
     */
    int totalDurationSec;
    int processedSec;
    String storageDir;
    MediaPlayer audioPlayer;
    String audioPath;
    String audioName;
    ProgressDialog progressDialog;
    String pickedPath;
    String selectedAudioPath;
    /**
     * The video and audio ticks use separate handlers, so removing callbacks from one never
     * cancels the other.
     */
    Handler videoHandler = new Handler();
    Handler audioHandler = new Handler();
    VideoView videoView;
    int videoPosition;
    String videoPath;
    String videoName;
    SeekBar videoSeekBar;
    InterstitialAd interstitialAd;
    Handler uiHandler = new Handler();
    /**
     * Set by the video completion listener. The play button reads it to restart playback from the
     * range start.
     */
    boolean videoFinished = false;
    /**
     * Last audio bar position, in milliseconds. Each play or pause seeks the audio player back to
     * it.
     */
    int audioSeekPosition = 0;
    boolean audioSelected = false;
    boolean audioMuted = false;
    /**
     * Created in VideoMixerTask.onPreExecute and used by runExtraction and by the dialog's Cancel
     * button. It is null before the first extraction.
     */
    VideoAudioMixer ffmpegExtractor = null;
    boolean extracting = false;
    /**
     * Every 100 ms this updates both time labels and the seek bar, then reposts itself. It pauses
     * the video once playback reaches endMillis, which keeps preview playback inside the trimmed
     * range.
     */
    private Runnable videoProgressTick = new Runnable() {
        public void run() {
            int currentPosition = ExtractAudio.this.videoView.getCurrentPosition();
            ExtractAudio.this.totalTimeView.setText(ExtractAudio.this.formatDuration((long) ExtractAudio.this.endMillis));
            ExtractAudio.this.startTimeView.setText(ExtractAudio.this.formatDuration((long) currentPosition));
            ExtractAudio.this.videoSeekBar.setProgress(currentPosition);
            ExtractAudio.this.videoHandler.postDelayed(this, 100);
            // The condition means position >= endMillis. While endMillis is still 0, before a
            // video is set up, the end check is skipped.
            if (ExtractAudio.this.endMillis != 0 && (ExtractAudio.this.endMillis == ExtractAudio.this.videoView.getCurrentPosition() || ExtractAudio.this.endMillis < ExtractAudio.this.videoView.getCurrentPosition())) {
                ExtractAudio.this.videoView.pause();
            }
        }
    };
    /**
     * Moves the audio bar to the player's position and reposts every 100 ms. Touching the audio
     * bar removes it.
     */
    private Runnable audioProgressTick = new Runnable() {
        public void run() {
            int currentPosition = ExtractAudio.this.audioPlayer.getCurrentPosition();
            ExtractAudio.this.audioSeekBar.setProgress(currentPosition);
            ExtractAudio.this.audioHandler.postDelayed(this, 100);
        }
    };
    /**
     * Delegates to updateAudioProgress, which reposts this runnable every 1000 ms.
     */
    Runnable audioProgressUpdater = new Runnable() {
        public void run() {
            ExtractAudio.this.updateAudioProgress();
        }
    };

    // Converts an hh:mm:ss.xx match to whole seconds, rounding up past half a second
    @TargetApi(9)
    private int parseTimestamp(Matcher matcher) {
        int hours = Integer.parseInt(matcher.group(1));
        int minutes = Integer.parseInt(matcher.group(2));
        int seconds = Integer.parseInt(matcher.group(3));
        int hundredths = Integer.parseInt(matcher.group(4));
        long hoursInSeconds = TimeUnit.HOURS.toSeconds(hours);
        // For example, 01:02:03 gives 3600 + 120 + 3 = 3723 seconds.
        int totalSeconds = (int) (TimeUnit.MINUTES.toSeconds(minutes) + hoursInSeconds + seconds);
        // Exactly 50 hundredths does not round up: 00:01:05.50 gives 65 seconds, while 00:01:05.51
        // gives 66.
        if (hundredths > 50) {
            totalSeconds++;
        }

        return totalSeconds;
    }

    /**
     * Creates the directory and any missing parents. It returns true whether or not mkdirs
     * succeeded.
     */
    public static boolean ensureDirectory(String str) {
        File file = new File(str);
        if (!file.exists()) {
            file.mkdirs();
        }
        return true;
    }

    private void parseFfmpegOutput(String output) {
        // Each output chunk is searched separately. A chunk without a Duration or time stamp
        // leaves the matching field unchanged.
        Matcher matcher = Pattern.compile("Duration: (..):(..):(..)\\.(..)").matcher(output);
        if (matcher.find()) {
            this.totalDurationSec = parseTimestamp(matcher);
        }
        matcher = Pattern.compile("time=(..):(..):(..)\\.(..)").matcher(output);
        if (matcher.find()) {
            this.processedSec = parseTimestamp(matcher);
        }
        // Progress is shown only after a duration has been seen. The maximum is the trimmed range
        // length in seconds, not totalDurationSec: a range from 10000 to 40000 ms gives a maximum
        // of 30, against which processedSec is compared.
        if (this.totalDurationSec != 0) {
            // The dialog is updated through runOnUiThread, so it does not matter which thread
            // delivers the output.
            ExtractAudio.this.runOnUiThread(new Runnable() {
                public void run() {
                    ExtractAudio.this.progressDialog.setMax((ExtractAudio.this.endMillis - ExtractAudio.this.startMillis) / 1000);
                    ExtractAudio.this.progressDialog.setProgress(ExtractAudio.this.processedSec);
                }
            });
        }
    }

    private void runExtraction() {
        // Extraction runs on its own thread with a Looper, so callbacks that need a Looper can be
        // created there. Looper.loop() blocks until that looper is quit, which is asked for once
        // the extraction returns, so the thread ends.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                // Passes the source video, the target .aac path, a new callback, and the range
                // start and length strings built in onRangeChanged or onCreate.
                ffmpegExtractor.extractAudio(new File(ExtractAudio.this.videoSourcePath), new File(ExtractAudio.this.outputAacPath), new ExtractCallback(), ExtractAudio.this.startTimeText, ExtractAudio.this.durationText);
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    @SuppressLint("DefaultLocale")
    @TargetApi(9)
    public String formatDuration(long millis) {
        // Hours wrap at 24 and fractions of a second are dropped. For example, 3723456 ms shows
        // 01:02:03.
        int hours = ((int) TimeUnit.MILLISECONDS.toHours(millis)) % 24;
        int minutes = ((int) TimeUnit.MILLISECONDS.toMinutes(millis)) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, ((int) TimeUnit.MILLISECONDS.toSeconds(millis)) % 60);
    }

    /**
     * Seeks the video to whichever thumb moved, then stores both ends and rebuilds the extraction
     * strings. For example, left 5000 and right 20000 give startTimeText 00:00:05.000 and
     * durationText 00:00:15.000.
     */
    public void onRangeChanged(RangeSeekBar<?> bar, Integer left, Integer right) {
        // The int fields are compared with the Integer arguments through unboxing, so each seek
        // runs only for the thumb whose value changed.
        if (startMillis != left) {
            videoView.seekTo(left);
            rangeStartView.setText(formatDuration(left));
        }
        if (endMillis != right) {
            // A moved end thumb previews one second before the cut, so the video shows the footage
            // just ahead of where the range ends.
            videoView.seekTo(right - 1000);
        }
        this.startMillis = left;
        this.endMillis = right;
        this.videoSeekBar.setSecondaryProgress(left);
        this.startTimeText = formatTimestamp(left);
        this.durationText = formatTimestamp((long) right - left);
        this.videoSeekBar.setProgress(left);
    }

    @TargetApi(9)
    public String formatTimestamp(long millis) {
        // Locale.ENGLISH keeps the digits ASCII so the command line parses them. Milliseconds come
        // from millis % 1000. For example, 3723456 gives 01:02:03.456.
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", ((int) TimeUnit.MILLISECONDS.toHours(millis)) % 24, ((int) TimeUnit.MILLISECONDS.toMinutes(millis)) % 60, ((int) TimeUnit.MILLISECONDS.toSeconds(millis)) % 60, (int) (millis % 1000));
    }

    /**
     * Each call posts another tick chain. restartVideoProgress removes any pending tick first.
     */
    public void startVideoProgress() {
        this.videoHandler.postDelayed(this.videoProgressTick, 100);
    }

    /**
     * Looks up the audio bar and name view, then builds a fresh player for audioPath. Any previous
     * player is released first, so only one audio player is held at a time.
     */
    public void initAudioPlayer() {
        this.audioSeekBar = (SeekBar) findViewById(R.id.seekBar_audio);
        this.audioNameView = (TextView) findViewById(R.id.nameaudio);
        if (this.audioPlayer != null) {
            this.audioPlayer.release();
        }
        // MediaPlayer.create returns null when the file cannot be opened. In that case the screen
        // finishes with a toast instead of setting up the bar.
        this.audioPlayer = MediaPlayer.create(this, Uri.fromFile(new File(this.audioPath)));
        if (this.audioPlayer != null) {
            this.audioPlayer.setOnCompletionListener(this);
        } else {
            finish();
            Toast.makeText(this, "Corrupted File", Toast.LENGTH_SHORT).show();
            return;
        }
        // The bar works in milliseconds of the audio track, matching the seekTo and
        // getCurrentPosition values used with it.
        this.audioSeekBar.setMax(this.audioPlayer.getDuration());
        this.audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // fromUser is not checked, so every progress change seeks the player and records
            // audioSeekPosition, whether it comes from a drag or from setProgress.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ExtractAudio.this.audioPlayer.seekTo(progress);
                ExtractAudio.this.audioSeekPosition = progress;
                ExtractAudio.this.audioCurrentTimeView.setText(ExtractAudio.this.formatDuration((long) ExtractAudio.this.audioPlayer.getCurrentPosition()));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                ExtractAudio.this.audioHandler.removeCallbacks(ExtractAudio.this.audioProgressTick);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the audio bar restarts the video tick.
                ExtractAudio.this.restartVideoProgress();
            }
        });
    }

    public void restartVideoProgress() {
        this.videoHandler.removeCallbacks(this.videoProgressTick);
        this.videoHandler.postDelayed(this.videoProgressTick, 100);
    }

    /**
     * Syncs the audio bar once, then schedules audioProgressUpdater to call this again one second
     * later.
     */
    public void updateAudioProgress() {
        this.audioSeekBar.setProgress(this.audioPlayer.getCurrentPosition());
        this.audioHandler.postDelayed(this.audioProgressUpdater, 1000);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 10 only stores the returned path. Request code 20 sets up the picked audio
        // track.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            this.pickedPath = intent.getStringExtra("path");
        }
        if (requestCode == 20 && resultCode == RESULT_OK) {
            this.audioPath = intent.getStringExtra("path");
            this.selectedAudioPath = this.audioPath;
            this.audioSelected = true;
            this.audioPickerLayout.setVisibility(View.INVISIBLE);
            // This must run before the name is shown, because initAudioPlayer assigns
            // audioNameView. Name text is the part after the last slash, so /music/a.mp3 shows
            // a.mp3.
            initAudioPlayer();
            this.audioName = this.selectedAudioPath.substring(this.selectedAudioPath.lastIndexOf("/") + 1);
            this.audioNameView.setText(this.audioName);
            this.audioInfoLayout.setVisibility(View.VISIBLE);
            this.audioSourcePath = this.audioPath;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // The volume blocks choose which track is heard: the picked audio at 0.75 with the
            // video silent, or the video's own sound at 0.75 when no audio is picked.
            // videoAudioPlayer is null until the video is prepared, hence the null checks.
            case R.id.buttonplay:
                if (this.audioSelected) {
                    if (this.videoAudioPlayer != null) {
                        this.videoAudioPlayer.setVolume(0.0f, 0.0f);
                    }
                    if (this.audioPlayer != null) {
                        this.audioPlayer.setVolume(0.75f, 0.75f);
                    }
                } else {
                    if (this.videoAudioPlayer != null) {
                        this.videoAudioPlayer.setVolume(0.75f, 0.75f);
                    }
                    if (this.audioPlayer != null) {
                        this.audioPlayer.setVolume(0.0f, 0.0f);
                    }
                }
                // This block runs after the first one and overrides it. Mute silences both tracks;
                // otherwise it ends with the same volumes the first block set.
                if (this.audioMuted) {
                    if (this.videoAudioPlayer != null) {
                        this.videoAudioPlayer.setVolume(0.0f, 0.0f);
                    }
                    if (this.audioPlayer != null) {
                        this.audioPlayer.setVolume(0.0f, 0.0f);
                    }
                } else {
                    if (this.videoAudioPlayer != null) {
                        this.videoAudioPlayer.setVolume(0.75f, 0.75f);
                    }
                    if (this.audioPlayer != null && this.audioSelected) {
                        this.audioPlayer.setVolume(0.75f, 0.75f);
                        if (this.videoAudioPlayer != null) {
                            this.videoAudioPlayer.setVolume(0.0f, 0.0f);
                        }
                    }
                }
                // After the video completes, playback restarts from the range start and the audio
                // resumes at the last audio bar position.
                if (this.videoFinished) {
                    this.videoFinished = false;
                    this.videoView.start();
                    this.videoView.seekTo(this.startMillis);
                    this.playButton.setBackgroundResource(R.drawable.ic_paush);
                    if (this.audioPlayer != null && this.audioPlayer != null) {
                        this.audioPlayer.start();
                        this.audioPlayer.seekTo(this.audioSeekPosition);
                        return;
                    }
                    return;
                } else if (this.videoView.isPlaying()) {
                    // Pausing also rewinds to the range start, so the next play starts from
                    // startMillis, not from where playback stopped.
                    this.videoView.pause();
                    this.videoView.seekTo(this.startMillis);
                    this.playButton.setBackgroundResource(R.drawable.ic_play);
                    if (this.audioPlayer != null) {
                        this.audioPlayer.pause();
                        this.audioPlayer.seekTo(this.audioSeekPosition);
                        return;
                    }
                    return;
                } else {
                    // Starting from rest always begins at startMillis. The audio track, if any,
                    // starts together with the video at audioSeekPosition.
                    this.videoView.start();
                    this.videoView.seekTo(this.startMillis);
                    this.playButton.setBackgroundResource(R.drawable.ic_paush);
                    if (this.audioPlayer != null) {
                        this.audioPlayer.start();
                        this.audioPlayer.seekTo(this.audioSeekPosition);
                        return;
                    }
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Registered on the picked audio player in initAudioPlayer, so a toast appears when that track
     * ends.
     */
    public void onCompletion(MediaPlayer mediaPlayer) {
        Toast.makeText(this, "Finish", Toast.LENGTH_SHORT).show();
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The output folder comes from the "location" preferences key "changed_loc", falling back
        // to AudioVideoMixer on external storage.
        this.storageDir = getSharedPreferences("location", 0).getString("changed_loc", Environment.getExternalStorageDirectory() + "/AudioVideoMixer");
        this.progressDialog = new ProgressDialog(this);
        // The temp folder is created if missing, and any leftover temp.mp4 and audio_temp.mp3 are
        // deleted on each launch.
        File file = new File(this.storageDir + "/temp");
        if (!file.exists()) {
            file.mkdirs();
        }
        this.tempVideoFile = new File(this.storageDir + "/temp" + File.separator + "temp.mp4");
        if (this.tempVideoFile.exists()) {
            this.tempVideoFile.delete();
        }
        this.tempAudioFile = new File(this.storageDir + "/temp" + File.separator + "audio_temp.mp3");
        if (this.tempAudioFile.exists()) {
            this.tempAudioFile.delete();
        }
        ensureDirectory(this.storageDir);
        // Seconds since the epoch, appended to the video title to name the output file.
        // Extractions started in different seconds therefore get different names.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The default of -1, used when no position extra was passed, skips the whole video setup
        // block below.
        this.videoPosition = getIntent().getIntExtra("position", -1);
        setContentView(R.layout.activity_extrect_audio); actionButton = (Button) findViewById(R.id.button);


        interstitialAd = new InterstitialAd(this);

        AdView mAdView = (AdView) findViewById(R.id.adView);

        // The same request loads both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("DB9DDAB10ABD3526CD3BAFD41AC66272").build();

        mAdView.loadAd(adRequest);

        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        interstitialAd.loadAd(adRequest);

        // Closing the ad finishes the two listing screens when they are open, then this screen,
        // and then opens the audio list.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(ExtractAudio.this, MyAudioList.class);
                if (Video_Folder_3.activity != null) {
                    Video_Folder_3.activity.finish();
                }
                if (AlbumWiseVideos_3.activity != null) {
                    AlbumWiseVideos_3.activity.finish();
                }
                ExtractAudio.this.finish();
                startActivity(intent);
            }
        });

        this.unusedInfoLayout = (RelativeLayout) findViewById(R.id.las);
        // Both fields refer to the same R.id.las view.
        this.audioInfoLayout = (RelativeLayout) findViewById(R.id.las);
        this.audioPickerLayout = (LinearLayout) findViewById(R.id.linear);
        this.videoView = (VideoView) findViewById(R.id.videoView1);
        this.videoSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        this.seekLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);
        this.playButton = (ImageButton) findViewById(R.id.buttonplay);
        this.startTimeView = (TextView) findViewById(R.id.min_dur);
        this.totalTimeView = (TextView) findViewById(R.id.max_dur);
        this.rangeStartView = (TextView) findViewById(R.id.min_dur1);
        this.videoNameView = (TextView) findViewById(R.id.tvvideoname);
        this.audioCurrentTimeView = (TextView) findViewById(R.id.audiocurrentduration);
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        this.toolbar.setTitle(getResources().getString(R.string.ExtractAudio));
        setSupportActionBar(this.toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Setup needs both a position and the shared video list. Otherwise the screen stays empty,
        // and the play button gets no listener.
        if (!((this.videoPosition == -1) || AlbumWiseVideos_3.videos == null)) {
            this.videoDurationMillis = (int) AlbumWiseVideos_3.videos.get(this.videoPosition).getDuration();
            this.videoPath = AlbumWiseVideos_3.videos.get(this.videoPosition).getPath();
            this.videoName = AlbumWiseVideos_3.videos.get(this.videoPosition).getTitle();
            this.videoNameView.setText(this.videoName);
            this.outputAacPath = this.storageDir + File.separator + this.videoName + timestamp + ".aac";
            // Keeps the part after the last slash of the MIME type: video/mp4 gives mp4.
            String[] split = AlbumWiseVideos_3.videos.get(this.videoPosition).getMimeType().split("\\/");
            this.clipName = split[split.length - 1];
            this.videoView.setVideoPath(this.videoPath);
            this.videoView.start();
            this.videoView.pause();
            if (!this.videoView.isPlaying()) {
                this.playButton.setBackground(getResources().getDrawable(R.drawable.ic_play));
            }
            // The video's own MediaPlayer is only available once the video is prepared. It is kept
            // so onClick can change the video's volume.
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    videoAudioPlayer = mediaPlayer;
                }
            });
            this.videoSourcePath = this.videoPath;
            // On completion the icon is reset and the picked audio paused. videoFinished is set so
            // the next click restarts from the range start.
            this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playButton.setBackgroundResource(R.drawable.ic_play);
                    if (audioPlayer != null) {
                        audioPlayer.pause();
                    }
                    videoFinished = true;
                }
            });
            this.playButton.setOnClickListener(this);
            this.videoSeekBar.setProgress(0);
            this.videoSeekBar.setMax(this.videoDurationMillis);
            startVideoProgress();
            this.videoSeekBar.setOnSeekBarChangeListener(this);
            // The range bar spans 0 to the video length in milliseconds, the same units as
            // startMillis, endMillis and the seek bar maximum.
            this.rangeSeekBar = new RangeSeekBar(Integer.valueOf(0), Integer.valueOf(this.videoDurationMillis), this);
            this.seekLayout.addView(this.rangeSeekBar);
            this.rangeSeekBar.setOnRangeSeekBarChangeListener(this);
            this.endMillis = this.videoDurationMillis;
            this.startMillis = 0;
            this.startTimeView.setText("00:00:00");
            this.totalTimeView.setText(formatDuration((long) this.videoDurationMillis));
            this.rangeStartView.setText("00:00:00");
            // The whole video is the default range, so extracting without touching the bar covers
            // the full length.
            this.startTimeText = "00:00:00";
            this.durationText = formatTimestamp((long) this.videoDurationMillis);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_right, menu);
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();
        // The video tick stops and the audio player is released, after pausing both if it was
        // playing when the screen is destroyed.
        this.videoHandler.removeCallbacks(this.videoProgressTick);
        if (this.audioPlayer != null && this.audioPlayer.isPlaying()) {
            this.audioPlayer.pause();
            if (this.videoView.isPlaying()) {
                this.videoView.pause();
            }
        }
        if (this.audioPlayer != null) {
            this.audioPlayer.release();
        }
    }

    /**
     * The action item pauses the preview and starts a new VideoMixerTask on each tap. Home acts as
     * Back. Every item returns true.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        switch (menuItem.getItemId()) {
            case R.id.action:
                if (this.videoView.isPlaying()) {
                    this.videoView.pause();
                }
                this.extractTask = new VideoMixerTask();
                this.extractTask.execute(new String[0]);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    protected void onPause() {
        super.onPause();
        // Both pauses sit inside the audio check, so nothing is paused here when no audio track is
        // playing.
        if (this.audioPlayer != null && this.audioPlayer.isPlaying()) {
            this.audioPlayer.pause();
            if (this.videoView.isPlaying()) {
                this.videoView.pause();
            }
        }
    }

    /**
     * Left empty, so dragging the main seek bar does not move the video.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    protected void onRestart() {
        super.onRestart();
        // Resets the play icon when the screen comes back.
        this.playButton.setBackground(getResources().getDrawable(R.drawable.ic_play));
    }

    /**
     * Stops the video tick while the user drags, so it does not overwrite the bar's position.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.videoHandler.removeCallbacks(this.videoProgressTick);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        startVideoProgress();
    }

    /**
     * onProgress receives an exit code, and 0 starts the success path: the file is announced to
     * the media scanner, then, once the scan completes, the dialog is dismissed and the screen
     * either shows the loaded interstitial or goes to the audio list. onOutput drives the progress
     * bar, and onFinished handles failure.
     */
    private class ExtractCallback implements FfmpegRunner.FfmpegListener {
        private ExtractCallback() {
        }

        public void onProgress(int exitCode) {
            if (exitCode == 0) {
                // The two version checks are complementary, so exactly one broadcast is sent on
                // any API level.
                if (Build.VERSION.SDK_INT > 18) {
                    ExtractAudio.this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(ExtractAudio.this.outputAacPath))));
                }
                if (Build.VERSION.SDK_INT < 19) {
                    ExtractAudio.this.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }
                MediaScannerConnection.scanFile(ExtractAudio.this.getApplicationContext(), new String[]{ExtractAudio.this.outputAacPath.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        ExtractAudio.this.progressDialog.dismiss();
                        // The scan listener's thread is not guaranteed, so the ad and the
                        // navigation run through runOnUiThread.
                        ExtractAudio.this.runOnUiThread(new Runnable() {
                            public void run() {
                                if (interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                } else {
                                    Intent intent = new Intent(ExtractAudio.this, MyAudioList.class);
                                    Video_Folder_3.activity.finish();
                                    AlbumWiseVideos_3.activity.finish();
                                    ExtractAudio.this.finish();
                                    ExtractAudio.this.startActivity(intent);
                                }
                            }
                        });
                    }
                });
            }
        }

        public void onOutput(String output) {
            ExtractAudio.this.parseFfmpegOutput(output);
        }

        /**
         * On failure the toast is posted to the UI thread and the progress dialog is dismissed. A
         * successful finish does nothing here, because onProgress handles it.
         */
        public void onFinished(boolean success) {
            if (!success) {
                ExtractAudio.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(ExtractAudio.this, "Please try again", Toast.LENGTH_SHORT).show();
                    }
                });
                ExtractAudio.this.progressDialog.dismiss();
            }
        }
    }

    /**
     * doInBackground passes its arguments to runInBackground, which only starts the extraction
     * thread and returns null. onPostExecute therefore runs almost at once, not when extraction
     * ends; completion arrives through ExtractCallback instead.
     */
    private class VideoMixerTask extends AsyncTask {

        protected String runInBackground(String... strArr) {
            runExtraction();
            return null;
        }

        protected void finishExtraction(String str) {
            super.onPostExecute(str);
        }

        protected Object doInBackground(Object[] objArr) {
            return runInBackground((String[]) objArr);
        }

        protected void onPostExecute(Object obj) {
            finishExtraction((String) obj);
        }

        /**
         * Runs on the UI thread before the background step. It creates the extractor, which
         * runExtraction then uses, and a new horizontal progress dialog that Back cannot dismiss.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                ExtractAudio.this.ffmpegExtractor = new VideoAudioMixer(ExtractAudio.this);
            } catch (IOException e) {
                e.printStackTrace();
            }
            ExtractAudio.this.progressDialog = new ProgressDialog(ExtractAudio.this);
            ExtractAudio.this.progressDialog.setMessage(ExtractAudio.this.getResources().getString(R.string.pleasewaitwhileprocessing));
            ExtractAudio.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            ExtractAudio.this.progressDialog.setCancelable(false);
            // Cancel dismisses the dialog, destroys the running ffmpeg process if there is one,
            // and deletes any partly written output file.
            ExtractAudio.this.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, ExtractAudio.this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ExtractAudio.this.progressDialog.dismiss();
                    if (ExtractAudio.this.ffmpegExtractor.ffmpegProcess != null) {
                        ExtractAudio.this.ffmpegExtractor.ffmpegProcess.destroy();
                    }
                    if (new File(ExtractAudio.this.outputAacPath).exists()) {
                        new File(ExtractAudio.this.outputAacPath).delete();
                    }
                }
            });
            ExtractAudio.this.progressDialog.show();
        }

    }

}
