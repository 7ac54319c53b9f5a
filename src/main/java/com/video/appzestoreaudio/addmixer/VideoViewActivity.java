/*
 * Previews one video taken from AlbumWiseVideos.videoList, with a range bar that marks the part to
 * keep, and plays one or more chosen audio tracks next to it before handing the result to a
 * VideoAudioMixer job. Picked tracks come back through onActivityResult into audioPaths.
 * loadAudioPlaylist plays them one after another, and AudioListAdapter lists them. togglePlayback
 * and the 100 ms tickers keep both players between startTime and endTime and at audioSeekPosition.
 * The action menu item compares the audio length with the range and may ask a question first;
 * MixTask then starts one mixer call on a worker thread, chosen from audioEnabled, audioListReady,
 * muted, useVideoDuration and muteRemaining. MixProgressListener turns ffmpeg output into dialog
 * progress, starts the second stage of a two-stage playlist mix through CropTask, and after the
 * media scan shows the ad or opens MyVideoList.
 */
package com.video.appzestoreaudio.addmixer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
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
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the completion listener for the audio preview, the click listener for the play button,
 * the change listener for the video seek bar and the range listener for the trim bar. Most state
 * sits in package fields that the dialogs, tasks and worker runnables read and write while they
 * run.
 */
public class VideoViewActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, RangeSeekBar.OnRangeChangeListener<Integer> {
    SeekBar audioSeekBar;
    RelativeLayout seekLayout;
    RangeSeekBar<Integer> rangeSeekBar;
    ImageButton playButton;
    TextView currentTimeText;
    TextView maxDurationText;
    TextView startTimeText;
    TextView videoNameText;
    TextView audioCurrentTimeText;
    TextView audioNameText;
    RelativeLayout audioInfoLayout;
    LinearLayout controlsLayout;
    RelativeLayout audioLayout;
    ImageButton closeButton;
    SeekBar videoSeekBar;
    VideoView videoView;
    Toolbar toolbar;
    /**
     * Set true by row 0 of the mute choice dialog. mixSingleAudioRange and parseFfmpegOutput read
     * it to pick the mixer call and the progress maximum.
     */
    boolean useVideoDuration = true;
    boolean mixAllowed = false;
    /**
     * Created with the activity on the main thread, so runnables posted here run on the UI thread
     * and may touch views.
     */
    Handler videoHandler = new Handler();
    Handler audioHandler = new Handler();
    Handler tickHandler = new Handler();
    String videoSourcePath;
    String durationTimecode;
    String videoName, startTimecode;
    String videoFileName;
    String videoPath;
    /**
     * Trim bounds in milliseconds from the range bar. onCreate starts them at 0 and videoDuration,
     * and the video ticker checks the end only while endTime is non-zero.
     */
    int startTime = 0, endTime;
    /**
     * Whole seconds from the last "Duration:" line in ffmpeg output. Progress updates begin only
     * once this is non-zero.
     */
    int sourceDuration;
    int audioDuration;
    /**
     * Set when the video plays to its end, so the next togglePlayback takes its restart branch and
     * clears the flag.
     */
    boolean seekPending = false;
    int videoDuration;
    int videoPosition;
    /**
     * Millisecond offset into the audio track. Every change on the audio seek bar writes it, and
     * both preview playback and the mixed audio start from it.
     */
    int audioSeekPosition = 0;
    String audioSourcePath = null;
    /**
     * Whole seconds from the latest "time=" field in ffmpeg output, shown as the dialog progress.
     */
    int processedSeconds;
    /**
     * Sum in milliseconds of all track lengths in audioPaths, worked out again on each press of
     * the action item. For a single track it is that track's length.
     */
    int totalAudioDuration = 0;
    Button addAudioButton;
    Button muteButton;
    SwitchCompat volumeToggle;
    /**
     * True once a track has been picked. Together with muted it decides whether a mix may start,
     * and togglePlayback uses it to decide whether the audio preview is heard.
     */
    boolean hasAudio = false;
    /**
     * Flipped by the mute button. While true, togglePlayback silences both players, and a mix can
     * start with no audio picked.
     */
    boolean muted = false;
    MenuItem addMusicMenuItem;
    MenuItem actionMenuItem;
    VideoAudioMixer mixer = null;
    boolean needsTrim = false;
    ProgressDialog progressDialog;
    /**
     * Two labels filled in onCreate and shared by both choice dialogs, so rows 0 and 1 set a
     * different flag depending on which dialog shows them.
     */
    CharSequence[] dialogOptions = new CharSequence[2];
    int selectedOption = 0;
    /**
     * Set when the first add-music result builds the list view. From then on MixTask uses the
     * playlist calls and the stage logic instead of the single-track calls.
     */
    boolean audioListReady = false;
    /**
     * Controls whether the add-music menu item is visible. It is set after the first pick and
     * cleared when the list is emptied.
     */
    boolean audioSelected = false;
    /**
     * Chosen in the trim dialog. It selects the mute-remaining mixer calls in
     * mixPlaylistRangeOrMute.
     */
    boolean muteRemaining = false;
    boolean isReady = false;
    int lastAudioIndex = 0;
    /**
     * Index in audioPaths of the track loaded in audioPlayer. The playlist completion listener
     * moves it forward and sets it back to 0 after the last track.
     */
    int currentAudioIndex = 0;
    boolean trimOnly = false;
    /**
     * Follows the volume switch. When true, the preview keeps the video's own sound, and MixTask
     * takes the mixAudio path or the two-stage playlist path.
     */
    boolean audioEnabled = false;
    String fileName;
    // 1 while the audio playlist is being joined, 2 while the joined audio is mixed into the video
    int processingStage = 0;

    /**
     * audioPlayer previews the picked audio. videoAudioPlayer is the VideoView's own player,
     * captured in onPrepared and used only to set the video's volume.
     */
    MediaPlayer audioPlayer, videoAudioPlayer;
    MixTask mixTask;
    ListView audioListView;
    AudioListAdapter audioAdapter;

    String currentAudioPath;
    String selectedPath;
    String outputPath;
    /**
     * Created by the first pick (request 20) and extended by later add-music picks. The adapter,
     * the playlist player and the mixer calls all read this same list.
     */
    ArrayList<String> audioPaths;
    /**
     * Position whose edited file comes back under request 19 and replaces that entry.
     */
    int editIndex;
    /**
     * Posts itself again every 100 ms before the end check, so it keeps running after it pauses
     * the video. When the position reaches or passes endTime, togglePlayback takes its playing
     * branch (pause, then seek back to startTime), and the video and audio are paused again. With
     * a range of 2,000–5,000 ms, a tick at 5,030 ms stops playback and rewinds to 2,000.
     */
    private Runnable videoProgressTicker = new Runnable() {
        public void run() {
            int currentPosition = videoView.getCurrentPosition();
            String time = formatHms(currentPosition);
            currentTimeText.setText(time);
            videoSeekBar.setProgress(currentPosition);
            videoHandler.postDelayed(this, 100);

            if (endTime != 0) {
                if (endTime == videoView.getCurrentPosition()
                        || endTime < videoView.getCurrentPosition()) {
                    togglePlayback();
                    videoView.pause();
                    if (audioPlayer != null) {
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.pause();
                        }
                    }

                }
            }


        }
    };
    /**
     * Moves the audio seek bar every 100 ms. Because that bar's onProgressChanged also seeks the
     * player and stores audioSeekPosition, each tick rewrites audioSeekPosition to the current
     * play position.
     */
    private Runnable audioProgressTicker = new Runnable() {

        public void run() {
            int currentPosition = audioPlayer.getCurrentPosition();
            audioSeekBar.setProgress(currentPosition);
            audioHandler.postDelayed(this, 100);

        }
    };
    /**
     * Wraps updateAudioProgress so that method can post itself again through audioHandler.
     */
    Runnable audioProgressSync = new Runnable() {
        public void run() {
            updateAudioProgress();
        }
    };

    InterstitialAd interstitialAd;
    /**
     * Base folder for the output file and the temp folder, read from preferences in onCreate.
     */
    String workingDirectory;
    /**
     * tempAudioFile holds the joined playlist audio between stage 1 and stage 2. onCreate deletes
     * it and tempVideoFile if they are left over, and the cancel button also deletes
     * tempAudioFile.
     */
    File tempAudioFile;
    File tempVideoFile;

    // Converts an ffmpeg "hh:mm:ss.xx" match to whole seconds, rounding up past .50
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int parseFfmpegTime(Matcher m) {
        // Groups 1 to 4 are hours, minutes, seconds and hundredths. "00:01:05.75" gives 65 seconds
        // plus one, so 66, while "00:01:05.50" stays 65.
        int hh = Integer.parseInt(m.group(1));
        int mm = Integer.parseInt(m.group(2));
        int ss = Integer.parseInt(m.group(3));
        int ff = Integer.parseInt(m.group(4));


        long hourSeconds = TimeUnit.HOURS.toSeconds(hh);
        long totalSeconds = TimeUnit.MINUTES.toSeconds(mm) + hourSeconds + ss;
        int seconds = (int) totalSeconds;
        if (ff > 50) {
            seconds++;
        }
        return seconds;
    }

    /**
     * Called for each ffmpeg output line. Both patterns need exactly two characters per field, so
     * a line matches only in the hh:mm:ss.xx layout.
     */
    private void parseFfmpegOutput(String line) {

        Pattern durationPattern = Pattern.compile("Duration: (..):(..):(..)\\.(..)");
        Matcher durationMatcher = durationPattern.matcher(line);
        if (durationMatcher.find()) {
            sourceDuration = parseFfmpegTime(durationMatcher);
        }
        Pattern timePattern = Pattern.compile("time=(..):(..):(..)\\.(..)");
        Matcher timeMatcher = timePattern.matcher(line);
        if (timeMatcher.find()) {
            processedSeconds = parseFfmpegTime(timeMatcher);
        }


        // Nothing is posted until a Duration line has set sourceDuration. The update goes through
        // runOnUiThread, so the dialog is changed on the main thread whatever thread delivered the
        // line.
        if (sourceDuration != 0) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (processingStage == 1) {
                        // The stage 1 maximum is the joined audio plus the trim range, in seconds.
                        // For example, 120,000 ms of tracks and a 0–60,000 ms range give 180.
                        int maxPro = (totalAudioDuration + endTime - startTime) / 1000;
                        progressDialog.setMax(maxPro);
                        progressDialog.setProgress(processedSeconds);
                    } else if (processingStage == 2) {
                        int curProgress = 0;
                        curProgress += processedSeconds;

                        progressDialog.setProgress(curProgress);
                    } else if (useVideoDuration) {
                        int progress = (endTime - startTime) / 1000;
                        progressDialog.setMax(progress);
                    } else {
                        int progress = (audioPlayer.getDuration() - audioSeekPosition) / 1000;
                        progressDialog.setMax(progress);
                    }
                    // Runs in every branch, so the progress is set again after the maximum
                    // changes.
                    progressDialog.setProgress(processedSeconds);
                }
            });


        }

    }

    /**
     * Creates any missing parent folders and returns true in every case.
     */
    public static boolean ensureDirectory(String pathname) {
        File file = new File(pathname);
        if (!file.exists()) {

            file.mkdirs();
        }
        return true;
    }

    /**
     * Flips muted. Muting pauses the audio preview and silences the video's own sound. Unmuting
     * sets the video back to 0.75 but does not restart the audio; the audio starts again on the
     * next togglePlayback. The button text is the same in both states, and the red background
     * marks the muted state.
     */
    private void toggleMute() {
        if (!muted) {
            muted = true;
            if (audioPlayer != null)
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                }
            muteButton.setText(getResources().getString(R.string.Mute));
            videoAudioPlayer.setVolume(0, 0);
            muteButton.setBackgroundColor(Color.RED);
        } else {
            muted = false;
            muteButton.setText(R.string.Mute);
            videoAudioPlayer.setVolume(0.75f, 0.75f);
            muteButton.setBackgroundResource(R.color.colorPrimary);
        }
    }

    /**
     * Shown when the audio left after audioSeekPosition in a single track is shorter than the trim
     * range. OK starts MixTask with the current useVideoDuration; Cancel only closes the dialog,
     * and no job runs.
     */
    private void showMuteChoiceDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(true);
        alertBuilder.setTitle(getResources().getString(R.string.small_audio_lenght));
        alertBuilder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mixTask = new MixTask();
                        mixTask.execute(new String[0]);
                        dialog.dismiss();
                    }
                }
        );
        alertBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        // Row 0 sets useVideoDuration true and row 1 sets it false. The flag changes only when a
        // row is tapped.
        alertBuilder.setSingleChoiceItems(dialogOptions, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    useVideoDuration = true;
                } else if (which == 1) {
                    useVideoDuration = false;
                }
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Playlist version of the choice, shown when the joined tracks are shorter than the trim
     * range. Its two rows set muteRemaining, which mixPlaylistRangeOrMute reads. It cannot be
     * dismissed with the back key or an outside tap, so only its buttons close it.
     */
    private void showTrimChoiceDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getResources().getString(R.string.small_audio_lenght));
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mixTask = new MixTask();
                        mixTask.execute(new String[0]);
                        dialog.dismiss();
                    }
                }
        );
        alertBuilder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
        alertBuilder.setSingleChoiceItems(dialogOptions, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    muteRemaining = false;
                } else if (which == 1) {
                    muteRemaining = true;
                }
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    /**
     * Sets the volumes first, then starts or stops both players. Every start seeks to startTime
     * and audioSeekPosition, so playback always begins at the range start and never resumes from
     * the middle.
     */
    private void togglePlayback() {

        // First pass: with a track picked, the video's sound follows audioEnabled and the audio
        // plays at 0.75. Without a track, only the video is heard.
        if (hasAudio == true) {
            if (videoAudioPlayer != null) {
                if (audioEnabled == true) {
                    videoAudioPlayer.setVolume(.75f, .75f);

                } else {
                    videoAudioPlayer.setVolume(0, 0);
                }
            }
            if (audioPlayer != null) {
                audioPlayer.setVolume(0.75f, .75f);
            }

        } else {
            if (videoAudioPlayer != null) {
                videoAudioPlayer.setVolume(.75f, .75f);
            }

            if (audioPlayer != null) {
                audioPlayer.setVolume(0, 0);
            }

        }
        // The second pass overrides the first. Muted silences both players. Otherwise the video
        // goes back to 0.75 and, with a track picked, is silenced again unless audioEnabled is
        // set, so the result matches the first pass.
        if (muted == true) {
            if (videoAudioPlayer != null) {
                videoAudioPlayer.setVolume(0, 0);
            }
            if (audioPlayer != null) {
                audioPlayer.setVolume(0, 0);
            }


        } else {
            if (videoAudioPlayer != null) {
                videoAudioPlayer.setVolume(.75f, .75f);
            }
            if (audioPlayer != null) {
                if (hasAudio != false) {
                    audioPlayer.setVolume(0.75f, .75f);
                    if (audioEnabled == true) {
                        if (videoAudioPlayer != null) {
                            videoAudioPlayer.setVolume(.75f, .75f);
                        }
                    } else {
                        if (videoAudioPlayer != null) {
                            videoAudioPlayer.setVolume(0, 0);
                        }
                    }

                }

            }
        }
        // Restart after the video has finished. seekTo comes after start, so the view plays from
        // the range start.
        if (seekPending) {
            seekPending = false;
            videoView.start();
            videoView.seekTo(startTime);
            playButton.setBackgroundResource(R.drawable.ic_paush);
            if (audioPlayer != null) {
                if (audioPlayer != null) {
                    audioPlayer.start();
                    audioPlayer.seekTo(audioSeekPosition);

                }

            }

        } else if (videoView.isPlaying()) {
            // Pausing also rewinds both players, so the next press starts again from the range
            // start.
            videoView.pause();
            videoView.seekTo(startTime);
            playButton.setBackgroundResource(R.drawable.ic_play);
            if (audioPlayer != null) {
                audioPlayer.pause();
                audioPlayer.seekTo(audioSeekPosition);

            }


        } else {
            // Start from a stopped state: both players begin at their range start points.
            videoView.start();
            videoView.seekTo(startTime);
            playButton.setBackgroundResource(R.drawable.ic_paush);
            if (audioPlayer != null) {
                audioPlayer.start();
                audioPlayer.seekTo(audioSeekPosition);


            }


        }

    }

    /**
     * Mixes the chosen track, or for a playlist the tracks joined into tempAudioFile, into the
     * video. The range is passed as a start time and a length, both as timecodes, with the audio
     * offset by audioSeekPosition. It is used both for a single track and for stage 2 of a playlist.
     */
    private void mixSingleAudioSegment() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        int maxDuration = audioPlayer.getDuration() - audioSeekPosition;
                        // Looper.prepare gives this worker thread a message queue, so anything
                        // created on it that needs a Looper can work. loop() then blocks and keeps
                        // the thread alive until that looper quits.
                        Looper.prepare();
                        // With startTime 5,000, endTime 20,000 and audioSeekPosition 3,000, the
                        // three timecodes are "00:00:05.000", "00:00:15.000" and "00:00:03.000".
                        mixer.mixAudio(new File(videoPath),
                                audioListReady ? tempAudioFile.getAbsolutePath() : audioSourcePath,
                                new File(outputPath), new MixProgressListener(),
                                formatTimecodeMillis(startTime),
                                formatTimecodeMillis(endTime - startTime),
                                formatTimecodeMillis(audioSeekPosition)
                        );
                        Looper.loop();
                    }
                }).start();
    }

    /**
     * Stage 1 of the two-stage playlist mix joins every path in audioPaths into tempAudioFile.
     * When its listener reports progress 0, processingStage moves from 1 to 2, and startSegmentMix
     * mixes that file into the video.
     */
    private void mixAudioPlaylist() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        int maxDuration = audioPlayer.getDuration() - audioSeekPosition;
                        Looper.prepare();
                        mixer.concatAudioFiles(audioPaths,
                                tempAudioFile, new MixProgressListener()
                        );
                        Looper.loop();
                    }
                }).start();
    }

    /**
     * Mixes the whole playlist straight into the video. The first call is used only when the full
     * video and the full audio from its start are taken; the second covers any trimmed range or
     * audio offset.
     */
    private void mixPlaylistRange() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        int maxDuration = audioPlayer.getDuration() - audioSeekPosition;
                        Looper.prepare();
                        MixProgressListener listener = new MixProgressListener();
                        if (startTime == 0 && endTime == videoDuration
                                && audioSeekPosition == 0 && maxDuration == audioPlayer.getDuration()) {
                            mixer.concatAudio(new File(videoPath), audioPaths,
                                    new File(outputPath), listener,
                                    formatTimecodeMillis(startTime), formatTimecodeMillis(endTime - startTime),
                                    formatTimecodeMillis(audioSeekPosition), formatTimecodeMillis(maxDuration)
                            );
                        } else {
                            mixer.concatSegments(new File(videoPath), audioPaths,
                                    new File(outputPath), listener,
                                    formatTimecodeMillis(startTime), formatTimecodeMillis(endTime - startTime),
                                    formatTimecodeMillis(audioSeekPosition), formatTimecodeMillis(maxDuration)
                            );

                        }
                        Looper.loop();
                    }
                }).start();
    }

    /**
     * Used by MixTask when the volume switch is off and a playlist exists. muteRemaining picks the
     * mute-remaining pair, and a range of 0 to videoDuration picks the whole-video call within
     * each pair. All four calls get the range as a start timecode and a length timecode.
     */
    private void mixPlaylistRangeOrMute() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        int maxDuration = audioPlayer.getDuration() - audioSeekPosition;
                        Looper.prepare();
                        MixProgressListener listener = new MixProgressListener();
                        if (muteRemaining) {
                            if (startTime == 0 && endTime == videoDuration) {
                                mixer.concatAudioMuteRemaining(new File(videoPath), audioPaths,
                                        new File(outputPath), listener,
                                        formatTimecodeMillis(startTime), formatTimecodeMillis(endTime - startTime)
                                );
                            } else {
                                mixer.concatSegmentsMuteRemaining(new File(videoPath), audioPaths,
                                        new File(outputPath), listener,
                                        formatTimecodeMillis(startTime), formatTimecodeMillis(endTime - startTime)
                                );
                            }
                        } else {
                            if (startTime == 0 && endTime == videoDuration) {
                                mixer.concatTracksTrimmed(new File(videoPath), audioPaths,
                                        new File(outputPath), listener,
                                        formatTimecodeMillis(startTime), formatTimecodeMillis(endTime - startTime)
                                );
                            } else {
                                mixer.concatTracks(new File(videoPath), audioPaths,
                                        new File(outputPath), listener,
                                        formatTimecodeMillis(startTime), formatTimecodeMillis(endTime - startTime)
                                );
                            }
                        }
                        Looper.loop();
                    }
                }).start();
    }

    /**
     * Used when the preview is muted, no playlist exists and the switch is off. The whole-video
     * call runs only when startTimecode equals "00:00:00", the value onCreate sets, and the length
     * matches the full video.
     */
    private void mixTimecodeRange() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        MixProgressListener listener = new MixProgressListener();
                        if (startTimecode.equalsIgnoreCase("00:00:00")
                                && durationTimecode.equalsIgnoreCase(formatTimecodeMillis(videoDuration))) {
                            mixer.stripAudio(new File(videoPath), new File(outputPath), listener,
                                    startTimecode, durationTimecode
                            );
                        } else {
                            mixer.trimVideo(new File(videoPath), new File(outputPath), listener,
                                    startTimecode, durationTimecode
                            );
                        }
                        Looper.loop();
                    }
                }).start();
    }

    /**
     * Single-track mix used when the switch is off and the preview is not muted. useVideoDuration
     * picks the pair, and within each pair the first call is for the full video with audio from
     * its start. maxDuration is the audio left after the offset: a 90,000 ms track with
     * audioSeekPosition 10,000 passes "00:01:20.000".
     */
    private void mixSingleAudioRange() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        int maxDuration = audioPlayer.getDuration() - audioSeekPosition;
                        Looper.prepare();
                        MixProgressListener listener = new MixProgressListener();
                        if (!useVideoDuration) {
                            if (startTime == 0 && endTime == videoDuration
                                    && audioSeekPosition == 0 && maxDuration == audioPlayer.getDuration()) {
                                mixer.addAudioTrack(new File(videoPath), audioSourcePath,
                                        new File(outputPath), listener,
                                        formatTimecodeMillis(startTime), formatTimecodeMillis(endTime - startTime),
                                        formatTimecodeMillis(audioSeekPosition), formatTimecodeMillis(maxDuration)
                                );

                            } else {
                                mixer.replaceAudio(new File(videoPath), audioSourcePath,
                                        new File(outputPath), listener,
                                        formatTimecodeMillis(startTime), formatTimecodeMillis(endTime - startTime),
                                        formatTimecodeMillis(audioSeekPosition), formatTimecodeMillis(maxDuration)
                                );
                            }
                        } else {
                            if (startTime == 0 && endTime == videoDuration
                                    && audioSeekPosition == 0 && maxDuration == audioPlayer.getDuration()) {
                                mixer.addAudioTrackYuv(new File(videoPath), audioSourcePath,
                                        new File(outputPath), listener,
                                        formatTimecodeMillis(startTime), formatTimecodeMillis(endTime - startTime),
                                        formatTimecodeMillis(audioSeekPosition), formatTimecodeMillis(maxDuration)
                                );

                            } else {
                                mixer.encodeWithAudio(new File(videoPath), audioSourcePath,
                                        new File(outputPath), listener,
                                        formatTimecodeMillis(startTime), formatTimecodeMillis(endTime - startTime),
                                        formatTimecodeMillis(audioSeekPosition), formatTimecodeMillis(maxDuration)
                                );
                            }
                        }
                        Looper.loop();
                    }
                }).start();
    }

    /**
     * Uses the same whole-video test as mixTimecodeRange, but with copyStream and extractSegment.
     * MixTask calls it only when needsTrim is true.
     */
    private void mixTimecodeRangeOrMute() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        MixProgressListener listener = new MixProgressListener();
                        if (startTimecode.equalsIgnoreCase("00:00:00")
                                && durationTimecode.equalsIgnoreCase(formatTimecodeMillis(videoDuration))) {
                            mixer.copyStream(new File(videoPath), new File(outputPath), listener,
                                    startTimecode, durationTimecode
                            );
                        } else {
                            mixer.extractSegment(new File(videoPath), new File(outputPath), listener,
                                    startTimecode, durationTimecode
                            );
                        }
                        Looper.loop();
                    }
                }).start();
    }

    /**
     * Starts stage 2 from the listener through CropTask, which runs mixSingleAudioSegment on its
     * own thread. audioListReady is still true at this point, so the joined tempAudioFile is the
     * audio used.
     */
    private void startSegmentMix() {
        CropTask cropTask = new CropTask();
        cropTask.execute(new String[0]);
    }


    /**
     * Hours wrap at 24: 3,725,000 ms gives "01:02:05".
     */
    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatHms(long milliSeconds) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(milliSeconds) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * Called when either thumb moves. A new start seeks the video there; a new end seeks one
     * second before it, so the last second of the range is shown. The timecodes are rebuilt from
     * the new values: start 4,000 and end 10,000 give "00:00:04.000" and "00:00:06.000".
     */
    @Override
    public void onRangeChanged(RangeSeekBar<?> rSeekBar, Integer start, Integer end) {
        if (startTime != start) {
            startTime = start;
            videoView.seekTo(start);
            startTimeText.setText(formatHms(start));
            currentTimeText.setText(formatHms(start));
        }

        if (endTime != end) {
            endTime = end;
            videoView.seekTo(end - 1000);
            maxDurationText.setText(formatHms(end));
            currentTimeText.setText(formatHms(start));
        }
        startTime = start;
        endTime = end;
        videoSeekBar.setSecondaryProgress(start);
        startTimecode = formatTimecodeMillis(start);
        durationTimecode = formatTimecodeMillis(end - start);
        videoSeekBar.setProgress(start);
    }
    
    /**
     * Builds a fresh player for the track at currentAudioIndex. On completion it moves to the next
     * path. After the last one it goes back to index 0 and is left paused, so the playlist does
     * not loop on its own, and onCompletion pauses the video.
     */
    public void loadAudioPlaylist(ArrayList<String> audPaths) {

        // Views are looked up again on each call, so this works both for the first pick and for
        // later reloads.
        audioSeekBar = (SeekBar) findViewById(R.id.seekBar_audio);
        audioNameText = (TextView) findViewById(R.id.nameaudio);

        // The old player is released before the new one replaces it, so each call leaves a single
        // native player.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        // MediaPlayer.create returns null when the file cannot be opened or prepared. In that case
        // the activity closes with a toast and audioPlayer stays null, which the request-20 path
        // checks for.
        audioPlayer = MediaPlayer.create(VideoViewActivity.this, Uri.fromFile(new File(audPaths.get(currentAudioIndex))));
        if (audioPlayer != null) {
            audioPlayer.setOnCompletionListener(VideoViewActivity.this);
        } else {
            finish();
            Toast.makeText(VideoViewActivity.this, "Corrupted File", Toast.LENGTH_SHORT).show();
            return;
        }

        // Replaces the listener set just above. The same player is reused for each next track
        // through reset, setDataSource and prepare. If either step throws, the method returns and
        // the player stays reset and silent.
        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                if (audioPaths.size() != 0) {

                    currentAudioIndex++;
                    if (currentAudioIndex < audioPaths.size()) {

                        audioPlayer.reset();
                        try {
                            audioPlayer.setDataSource(audioPaths.get(currentAudioIndex));
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            audioPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        audioPlayer.start();
                    } else {
                        // After the last track it reloads track 0, then starts and pauses it at
                        // once so it is ready but silent. It then calls the activity's
                        // onCompletion to pause the video as well.
                        currentAudioIndex = 0;
                        audioPlayer.reset();
                        try {
                            audioPlayer.setDataSource(audioPaths.get(currentAudioIndex));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            audioPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        audioPlayer.start();
                        audioPlayer.pause();
                        VideoViewActivity.this.onCompletion(mediaPlayer);
                    }
                }
            }
        });

        // The bar covers only the current track, so its positions are milliseconds within that
        // track.
        audioSeekBar.setMax(audioPlayer.getDuration());
        audioSeekBar.setProgress(0);
        audioSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {

                    // Only the video ticker is restarted here; the audio ticker removed on touch
                    // is not posted again.
                    public void onStopTrackingTouch(SeekBar seekBar) {

                        restartVideoTicker();
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                        audioHandler.removeCallbacks(audioProgressTicker);
                    }

                    // Runs for programmatic setProgress calls as well as drags, because fromUser
                    // is not checked. Any bar update therefore seeks the audio and becomes the new
                    // audioSeekPosition.
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        audioPlayer.seekTo(progress);
                        audioSeekPosition = progress;
                        audioCurrentTimeText.setText(formatHms(audioPlayer.getCurrentPosition()));

                    }
                });

    }

    /**
     * Minutes wrap at 60 and hours are dropped, so 125,000 ms and 3,725,000 ms both give "02:05".
     */
    @SuppressLint("DefaultLocale")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatMinSec(long milliSeconds) {
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Builds an ffmpeg timecode. The last field is the milliseconds, so 65,250 ms gives
     * "00:01:05.250". Hours wrap at 24. Locale.ENGLISH keeps the digits ASCII.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String formatTimecodeMillis(long milliSeconds) {
        int hours = (int) TimeUnit.MILLISECONDS.toHours(milliSeconds) % 24;
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % 60;
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % 60;
        int millis = (int) (milliSeconds % 1000);
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
    }

    /**
     * Posts the video ticker without removing a pending one, so call it only while the ticker is
     * stopped, as at start-up or after onStartTrackingTouch.
     */
    public void startVideoTicker() {
        videoHandler.postDelayed(videoProgressTicker,
                100);

    }

    /**
     * Removes any pending run before posting, so only one ticker chain keeps running.
     */
    public void restartVideoTicker() {
        videoHandler.removeCallbacks(videoProgressTicker);
        videoHandler.postDelayed(videoProgressTicker,
                100);
    }

    /**
     * Sets the audio bar from the player and posts audioProgressSync again, which makes a 100 ms
     * loop until the callback is removed.
     */
    public void updateAudioProgress() {
        audioSeekBar.setProgress(audioPlayer.getCurrentPosition());
        audioHandler.postDelayed(audioProgressSync, 100);
    }


    /**
     * Request 20 comes from the add-audio button and starts a new one-track list. Request 30 comes
     * from the add-music item and adds a track. Request 19 returns an edited copy of the track at
     * editIndex. Each branch ends by reloading the playlist player so it matches audioPaths.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 10 && resultCode == RESULT_OK) {
            String newPath = data.getStringExtra("path");

        }
        if (requestCode == 19 && resultCode == RESULT_OK) {
            String editedPath = data.getStringExtra("pathofeditedaudio");
            // Replaces the path in place, so the order of the list is kept.
            audioPaths.set(editIndex, editedPath);
            audioAdapter.notifyDataSetChanged();
            if (audioPaths.size() > 1 && audioListView.getVisibility() != View.VISIBLE) {
                audioListView.setVisibility(View.VISIBLE);
            }

            loadAudioPlaylist(audioPaths);
        }
        // The add-music item is visible only after a request-20 pick, so audioPaths already exists
        // here.
        if (requestCode == 30 && resultCode == RESULT_OK) {
            selectedPath = data.getStringExtra("path");
            currentAudioPath = selectedPath;
            hasAudio = true;
            audioLayout.setVisibility(View.GONE);
            // The first add-music result finds the list view, builds the adapter and sets
            // audioListReady, which switches mixing to the playlist calls. Later results only add
            // the path and refresh the list.
            if (audioListReady == false) {
                audioListView = (ListView) findViewById(R.id.audioListView);
                if (audioListView != null) {
                    audioListView.setVisibility(View.VISIBLE);
                }
                audioPaths.add(currentAudioPath);
                audioAdapter = new AudioListAdapter(this);
                audioListView.setAdapter(audioAdapter);
                audioListReady = true;

            } else {
                audioPaths.add(currentAudioPath);
                audioAdapter.notifyDataSetChanged();
            }
            if (audioPaths.size() > 1 && audioListView.getVisibility() != View.VISIBLE) {
                audioListView.setVisibility(View.VISIBLE);
            }

            loadAudioPlaylist(audioPaths);
        }

        if (requestCode == 20 && resultCode == RESULT_OK) {
            selectedPath = data.getStringExtra("path");
            currentAudioPath = selectedPath;
            hasAudio = true;
            // A new list drops any earlier tracks, so this path always starts a fresh playlist of
            // one track.
            audioPaths = new ArrayList<String>();
            audioPaths.add(currentAudioPath);

            loadAudioPlaylist(audioPaths);
            // When the file cannot be opened, loadAudioPlaylist leaves audioPlayer null and
            // finishes the activity, so nothing below runs.
            if (audioPlayer == null) {
                return;
            }
            // Both players are paused, the offset goes back to the start of the track, and the
            // transport row is hidden while the audio panel shows the file name.
            muted = false;
            audioPlayer.pause();
            videoView.pause();
            controlsLayout.setVisibility(View.INVISIBLE);
            audioDuration = audioPlayer.getDuration();
            audioSeekPosition = 0;
            // The name is the text after the last slash: "/sdcard/Music/song.mp3" gives
            // "song.mp3".
            fileName = currentAudioPath.substring(currentAudioPath.lastIndexOf("/") + 1);
            audioNameText.setText(fileName);
            audioLayout.setVisibility(View.VISIBLE);
            audioSourcePath = selectedPath;
            audioSelected = true;
            // invalidateOptionsMenu makes onCreateOptionsMenu run again, and it now shows the
            // add-music item because audioSelected is true.
            if (Build.VERSION.SDK_INT >= 11) {
                invalidateOptionsMenu();
            }
            if (audioPaths.size() > 1 && audioListView.getVisibility() != View.VISIBLE) {
                audioListView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Only the play button is routed here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonplay:

                togglePlayback();
                break;
        }
    }


    /**
     * Called by the playlist player after its last track. It pauses the video so both previews
     * stop together.
     */
    public void onCompletion(MediaPlayer mp) {

        if (videoView.isPlaying()) {
            videoView.pause();

        }

    }


    /**
     * Sets up the folders and temp files first, then the layout, then wires the views. Everything
     * that needs the picked video sits inside the position check, so without a "position" extra
     * the player, range bar and add-audio button stay unwired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The folder comes from the "changed_loc" preference and falls back to AudioVideoMixer on
        // external storage.
        SharedPreferences sharedPref = getSharedPreferences("location", Context.MODE_PRIVATE);
        workingDirectory = sharedPref.getString("changed_loc", Environment.getExternalStorageDirectory() + "/AudioVideoMixer");

        dialogOptions[0] = getResources().getString(R.string.trim_video_till_audio);
        dialogOptions[1] = getResources().getString(R.string.mute_remaining);
        progressDialog = new ProgressDialog(VideoViewActivity.this);
        File tmpDir = new File(workingDirectory + "/temp");
        boolean exists = tmpDir.exists();
        if (exists == false) {
            tmpDir.mkdirs();
        }

        // Leftover files from an earlier run are deleted so that no stage reads stale temp files.
        tempVideoFile = new File(workingDirectory + "/temp" + File.separator + "temp.mp4");
        if (tempVideoFile.exists()) {
            tempVideoFile.delete();
        }

        tempAudioFile = new File(workingDirectory + "/temp" + File.separator + "audio_temp.mp3");
        if (tempAudioFile.exists()) {
            tempAudioFile.delete();
        }

        final String mixedDir = workingDirectory;

        boolean retVal = ensureDirectory(mixedDir);
        // Seconds since the epoch, added to the output name so each saved mix gets a new file.
        long seconds = System.currentTimeMillis() / 1000;
        String createdTs = Long.toString(seconds);
        videoPosition = getIntent().getIntExtra("position", -1);

        setContentView(R.layout.activity_video_view);

        addAudioButton = (Button) findViewById(R.id.button);
        // The volume switch stays hidden until onResume finds tracks in audioPaths.
        volumeToggle = (SwitchCompat) findViewById(R.id.toggleButton);
        volumeToggle.setVisibility(View.GONE);
        closeButton = (ImageButton) findViewById(R.id.cross);
        muteButton = (Button) findViewById(R.id.button1);
        interstitialAd = new InterstitialAd(this);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

        // The flag changes only once the video player exists, so toggling before the video is
        // prepared leaves audioEnabled unchanged.
        volumeToggle.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton view,
                                                 boolean isActive) {
                        if (isActive) {
                            if (videoAudioPlayer != null) {
                                audioEnabled = true;
                                videoAudioPlayer.setVolume(.75f, .75f);
                            }
                        } else {
                            if (videoAudioPlayer != null) {
                                audioEnabled = false;
                                videoAudioPlayer.setVolume(0, 0);

                            }

                        }
                    }

                }
        );
        interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        interstitialAd.loadAd(adRequest);
        // Closing the ad finishes the folder and album screens through their static activity
        // fields and opens MyVideoList. This is the same exit used when no ad is loaded.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent videoListIntent = new Intent(VideoViewActivity.this, MyVideoList.class);
                if (Video_Folder.activity != null) {
                    Video_Folder.activity.finish();
                }
                if (AlbumWiseVideos.activity != null) {
                    AlbumWiseVideos.activity.finish();
                }
                startActivity(videoListIntent);
                finish();

            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMute();
            }
        });
        audioInfoLayout = (RelativeLayout) findViewById(R.id.las);
        // Clears the picked tracks and hides the audio panel. audioPlayer is paused but not
        // released.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasAudio = false;
                audioInfoLayout.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.VISIBLE);
                if (audioPlayer != null) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                    }
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackground(getResources().getDrawable(R.drawable.ic_play));

                }
                if (audioPaths.size() > 0) {
                    audioPaths.clear();
                    audioSelected = false;
                    volumeToggle.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= 11) {
                        invalidateOptionsMenu();
                    }
                }

            }
        });


        // R.id.las is the same id used for audioInfoLayout, so both fields refer to one view.
        audioLayout = (RelativeLayout) findViewById(R.id.las);
        controlsLayout = (LinearLayout) findViewById(R.id.linear);
        videoView = (VideoView) findViewById(R.id.videoView1);
        videoSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        seekLayout = (RelativeLayout) findViewById(R.id.seeklayout_new);
        playButton = (ImageButton) findViewById(R.id.buttonplay);
        currentTimeText = (TextView) findViewById(R.id.min_dur);
        maxDurationText = (TextView) findViewById(R.id.max_dur);
        startTimeText = (TextView) findViewById(R.id.min_dur1);
        videoNameText = (TextView) findViewById(R.id.tvvideoname);
        audioCurrentTimeText = (TextView) findViewById(R.id.audiocurrentduration);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Select Video");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (videoPosition != -1) {
            if (AlbumWiseVideos.videoList != null) {
                // Duration, path, title and MIME type come from the static
                // AlbumWiseVideos.videoList at the index passed in the intent.
                videoDuration = (int) AlbumWiseVideos.videoList.get(videoPosition).getDuration();
                videoSourcePath = AlbumWiseVideos.videoList.get(videoPosition).getPath();
                videoName = AlbumWiseVideos.videoList.get(videoPosition).getTitle();
                videoNameText.setText(videoName);
                // The output goes into the working folder, named with the title followed by the
                // seconds stamp: title "clip" and stamp 1234 give "clip1234.mp4".
                outputPath = mixedDir + File.separator + videoName + createdTs + ".mp4";
                // Keeps the text after the last slash of the MIME type, so "video/mp4" gives
                // "mp4".
                String[] videoNameParts = AlbumWiseVideos.videoList.get(videoPosition).getMimeType().split("\\/");
                videoFileName = videoNameParts[videoNameParts.length - 1];

                videoView.setVideoPath(videoSourcePath);
                // Calling start and then pause loads the video without playing it, and the play
                // icon is shown.
                videoView.start();
                videoView.pause();

                if (!videoView.isPlaying()) {
                    playButton.setBackground(getResources().getDrawable(R.drawable.ic_play));


                }
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        // The VideoView's internal player is kept only to set volume. Until this
                        // runs, videoAudioPlayer is null, and the null checks in togglePlayback
                        // and the switch skip it.
                        videoAudioPlayer = mp;
                    }
                });
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        // A video that cannot be played closes the screen with a message.
                        Toast.makeText(VideoViewActivity.this, getResources().getString(R.string.formatnotsupported), Toast.LENGTH_SHORT).show();
                        finish();
                        return false;
                    }
                });


                videoPath = videoSourcePath;

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        playButton
                                .setBackgroundResource(R.drawable.ic_play);
                        if (audioPlayer != null) {
                            audioPlayer.pause();
                        }
                        // Makes the next press of the play button restart from startTime.
                        seekPending = true;
                    }
                });

                playButton.setOnClickListener(this);


                videoSeekBar.setProgress(0);
                // The video bar covers the whole video in milliseconds, and the range bar below
                // uses the same 0 to videoDuration scale, so positions on both bars mean the same
                // time.
                videoSeekBar.setMax(videoDuration);
                this.startVideoTicker();
                videoSeekBar.setOnSeekBarChangeListener(this);


                rangeSeekBar = new RangeSeekBar<>(0, videoDuration, this);

                seekLayout.addView(rangeSeekBar);
                rangeSeekBar.setOnRangeSeekBarChangeListener(this);
                // The default range is the whole video.
                endTime = videoDuration;
                startTime = 0;
                currentTimeText.setText("00:00:00");
                maxDurationText.setText(formatHms(videoDuration));
                startTimeText.setText("00:00:00");


                // mixTimecodeRange and mixTimecodeRangeOrMute test for this short form, without
                // milliseconds, to choose their whole-video call.
                startTimecode = "00:00:00";
                durationTimecode = formatTimecodeMillis(videoDuration);
                // The first pick comes back under request 20.
                addAudioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(VideoViewActivity.this, AudioListActivity.class);
                        startActivityForResult(intent, 20);
                    }
                });


            }

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_video_view, menu);
        // add_music is visible only while audioSelected is true; the action item is left as
        // inflated.
        addMusicMenuItem = menu.findItem(R.id.add_music);
        actionMenuItem = menu.findItem(R.id.action);
        if (audioSelected == true) {
            addMusicMenuItem.setVisible(true);
        }

        if (audioSelected == false) {
            addMusicMenuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops the video ticker and releases the audio player, pausing both first if it was still
     * playing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoHandler.removeCallbacks(videoProgressTicker);
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                if (videoView.isPlaying()) {
                    videoView.pause();

                }
            }
            audioPlayer.release();
        }
    }


    /**
     * For the action item, a mix needs a picked track or the mute state. Any running preview is
     * stopped first, which also rewinds it. Then the track lengths decide whether a choice dialog
     * comes before MixTask.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.add_music:

                Intent audioListIntent = new Intent(VideoViewActivity.this, AudioListActivity.class);
                startActivityForResult(audioListIntent, 30);
                break;
            case R.id.action:
                if ((hasAudio == true) || (muted == true)) {
                    if (videoView.isPlaying()) {
                        togglePlayback();
                    }
                    if (audioPlayer != null) {
                        if (audioPlayer.isPlaying()) {
                            togglePlayback();
                        }

                        totalAudioDuration = 0;
                        if (audioPaths != null && audioPaths.size() > 0) {
                            // Reads each track's length in milliseconds from its metadata and adds
                            // it to the total.
                            for (int n = 0; n < audioPaths.size(); n++) {
                                Uri uri = Uri.parse(audioPaths.get(n));
                                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                                metaRetriever.setDataSource(String.valueOf(uri));
                                String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                try {
                                    metaRetriever.release();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                totalAudioDuration = totalAudioDuration + Integer.parseInt(duration);
                            }
                        }
                        if (audioListReady == true) {
                            // Playlist case: if the range is longer than all tracks together and
                            // the switch is off, the trim dialog asks what to do with the rest,
                            // for example a 45,000 ms range over 30,000 ms of tracks.
                            if ((endTime - startTime) > totalAudioDuration && (audioEnabled != true)) {
                                showTrimChoiceDialog();
                            } else {
                                mixTask = new MixTask();
                                mixTask.execute(new String[0]);
                            }
                        } else {
                            // Single track case: only the audio after audioSeekPosition counts. A
                            // 60,000 ms track played from 20,000 ms leaves 40,000 ms, which is
                            // shorter than a 50,000 ms range, so the mute dialog appears.
                            if ((totalAudioDuration - audioSeekPosition < endTime - startTime)
                                    && (audioEnabled != true)) {
                                showMuteChoiceDialog();
                            } else {
                                mixTask = new MixTask();
                                mixTask.execute(new String[0]);
                            }
                        }

                    } else {

                        // No audio player means the muted-only case, and MixTask runs without any
                        // length check.
                        if (videoView.isPlaying()) {
                            togglePlayback();
                        }
                        mixTask = new MixTask();
                        mixTask.execute(new String[0]);
                    }

                } else {
                    Toast.makeText(VideoViewActivity.this, getResources().getString(R.string.Pleaseselectanaudiofileormuteoption), Toast.LENGTH_SHORT).show();

                }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the audio preview, and the video with it, when the audio is playing.
        if (audioPlayer != null) {

            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                if (videoView.isPlaying()) {
                    videoView.pause();

                }
            }
        }
    }

    /**
     * Left empty, so dragging the video bar does not seek; only the range bar moves the video
     * position.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        playButton.setBackground(getResources().getDrawable(R.drawable.ic_play));


    }

    @Override
    protected void onResume() {

        super.onResume();
        // The volume switch becomes visible once the list holds any track.
        if (audioPaths != null && audioPaths.size() > 0) {
            volumeToggle.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The ticker is stopped while the thumb is held so it does not overwrite the position being
     * dragged, and it starts again on release.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        videoHandler.removeCallbacks(videoProgressTicker);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.startVideoTicker();
    }

    /**
     * Receives callbacks from the ffmpeg runner for each mixer call. A progress value of 0 is
     * taken as the end of a run. In stage 1 it starts stage 2; otherwise it resets the stage, has
     * the new file scanned into the media store and leaves the screen.
     */
    private class MixProgressListener implements FfmpegRunner.FfmpegListener {
        @Override
        public void onProgress(int progress) {
            if (progress == 0) {
                if (processingStage == 1) {
                    processingStage++;
                    startSegmentMix();
                } else {

                    processingStage = 0;
                    if ((VideoViewActivity.this) != null) {
                        // Exactly one of the two broadcasts is sent: the single-file scan from API
                        // 19 on, and the whole-storage mount broadcast below it.
                        if (Build.VERSION.SDK_INT > 18) {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(new File(outputPath))));
                        }
                        if (Build.VERSION.SDK_INT < 19) {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                        }
                        // The dialog closes and the screen is left only once the scan has
                        // finished. The runOnUiThread part dismisses the dialog again on the main
                        // thread, then shows the interstitial if it is loaded or goes straight to
                        // MyVideoList.
                        MediaScannerConnection.scanFile(
                                getApplicationContext(),
                                new String[]{outputPath},
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {

                                        progressDialog.dismiss();
                                        VideoViewActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                progressDialog.dismiss();
                                                if (interstitialAd.isLoaded()) {
                                                    interstitialAd.show();
                                                } else {
                                                    Intent videoListIntent = new Intent(VideoViewActivity.this, MyVideoList.class);
                                                    if (Video_Folder.activity != null) {
                                                        Video_Folder.activity.finish();
                                                    }
                                                    if (AlbumWiseVideos.activity != null) {
                                                        AlbumWiseVideos.activity.finish();
                                                    }
                                                    startActivity(videoListIntent);
                                                    finish();
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                }
            }
        }

        @Override
        public void onOutput(String line) {
            // Each line is parsed for duration and progress.
            parseFfmpegOutput(line);
        }

        /**
         * A failed run resets the stage, so the next mix starts from stage 0, tells the user and
         * closes the progress dialog.
         */
        @Override
        public void onFinished(boolean success) {
            // A successful end needs no action here, because onProgress with 0 handles completion.
            if (!success) {
                processingStage = 0;
                if ((VideoViewActivity.this) != null) {
                    VideoViewActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(VideoViewActivity.this, R.string.try_again, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Shows audioPaths directly, so changes made elsewhere need notifyDataSetChanged. Each row
     * shows the file name and length and has edit, remove and open actions.
     */
    public class AudioListAdapter extends BaseAdapter {
        class ViewHolder {
            TextView titleText;
            TextView durationText;
            ImageButton editButton;
            ImageButton cancelButton;
        }

        private Context context;
        private LayoutInflater inflater = null;

        public AudioListAdapter(Context context) {
            this.context = context;
            // The inflater comes from the activity's system service, not from the context passed
            // in.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        }

        /**
         * Counts the shared list, so the list must exist before the adapter is attached, which the
         * request-30 path ensures.
         */
        public int getCount() {

            return audioPaths.size();
        }

        /**
         * Returns the position itself; callers read the path from audioPaths.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are reused through the ViewHolder tag; only a new row is inflated and has its
            // views looked up.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.mixer_audio_list, null);
                holder.titleText = (TextView) view.findViewById(R.id.audio_name);
                holder.durationText = (TextView) view.findViewById(R.id.durations);
                holder.editButton = (ImageButton) view.findViewById(R.id.edit_music);
                holder.cancelButton = (ImageButton) view.findViewById(R.id.cancel_music);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Listeners are set on each bind because they capture this row's position.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    final Intent editIntent = new Intent(VideoViewActivity.this, AudioPlayer.class);
                    editIntent.putExtra("audio_path_from_videoview", audioPaths.get(position));
                    editIndex = position;
                    // The edited audio comes back under request 19 and replaces the entry at
                    // editIndex.
                    startActivityForResult(editIntent, 19);

                }
            });
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Removing a track shifts the later positions, and notifyDataSetChanged
                    // rebinds the rows so their listeners get the new positions.
                    audioPaths.remove(position);
                    audioAdapter.notifyDataSetChanged();
                    if (audioPaths.size() > 0) {
                        // The player is reloaded from track 0 only when it was playing.
                        if (audioPlayer != null) {
                            if (audioPlayer.isPlaying()) {
                                audioPlayer.pause();
                                audioPlayer.release();
                                currentAudioIndex = 0;
                                loadAudioPlaylist(audioPaths);
                            }
                        }
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            playButton.setBackground(getResources().getDrawable(R.drawable.ic_play));
                        }
                    }
                    // An empty list returns the screen to the no-audio state: flags cleared, menu
                    // rebuilt, and panels and list hidden.
                    if (audioPaths.size() <= 0) {
                        hasAudio = false;
                        audioSelected = false;
                        volumeToggle.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= 11) {
                            invalidateOptionsMenu();
                        }
                        audioInfoLayout.setVisibility(View.GONE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        audioListView.setVisibility(View.GONE);
                        if (audioPlayer != null) {
                            if (audioPlayer.isPlaying()) {
                                audioPlayer.pause();
                            }
                        }

                    }
                }
            });

            String fullPath = audioPaths.get(position);
            String audioName = new File(audioPaths.get(position)).getName();
            holder.titleText.setText(audioName);
            Uri uri = Uri.parse(audioPaths.get(position));
            // The length is read from the file on every bind and shown as mm:ss, so 185,000 ms
            // shows as "03:05".
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(String.valueOf(uri));
            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = formatMinSec(Integer.parseInt(duration));
            holder.durationText.setText(duration);
            // Tapping the name passes the file to any installed app that plays audio.
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final Intent viewIntent = new Intent();
                    viewIntent.setAction(android.content.Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(Uri.fromFile(new File(audioPaths.get(position))), "audio/*");
                    startActivity(viewIntent);
                }
            });
            return view;
        }
    }


    /**
     * A raw AsyncTask whose background step only starts a worker thread and returns null, so
     * onPostExecute runs while the mix is still going. MixProgressListener or the cancel button
     * closes the dialog instead.
     */
    private class MixTask extends AsyncTask {
        protected String runMixTask(String... params) {


            // With the switch off, a playlist goes through mixPlaylistRangeOrMute, and a single
            // pick goes through mixTimecodeRange when muted or mixSingleAudioRange otherwise. With
            // the switch on, a playlist starts the two-stage path by raising processingStage from
            // its reset value 0 to 1, and a single track goes to mixSingleAudioSegment.
            if (audioEnabled != true) {
                if (audioListReady == true) {
                    mixPlaylistRangeOrMute();
                } else {
                    if (needsTrim == true)
                        mixTimecodeRangeOrMute();
                    if (muted == true) {
                        mixTimecodeRange();
                    } else {
                        mixSingleAudioRange();
                    }
                }
            } else {
                if (audioListReady == true) {
                    processingStage++;
                    mixAudioPlaylist();
                } else {
                    mixSingleAudioSegment();

                }
            }

            return null;
        }

        protected void finishMixTask(String result) {
            super.onPostExecute(result);
        }

        /**
         * execute receives a String[] as its whole varargs array, so params is that String[] at
         * run time and the cast holds.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return runMixTask((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishMixTask((String) result);
        }

        /**
         * Builds a new mixer and a new progress dialog for each run. If the mixer constructor
         * throws, the error is only printed and mixer keeps its earlier value.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mixer = new VideoAudioMixer(VideoViewActivity.this);
            } catch (IOException e) {
                e.printStackTrace();
            }

            progressDialog = new ProgressDialog(VideoViewActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.pleasewaitwhileprocessing));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // Cancel kills the running ffmpeg process if there is one, resets the stage, and
            // deletes the partial output and the joined temp audio.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mixer.ffmpegProcess != null) {
                        mixer.ffmpegProcess.destroy();
                        processingStage = 0;
                    }

                    if (new File(outputPath).exists()) {
                        new File(outputPath).delete();
                    }
                    if (tempAudioFile.exists()) {
                        tempAudioFile.delete();
                    }
                    progressDialog.dismiss();
                }
            });
            progressDialog.show();
        }
    }


    /**
     * Stage 2 wrapper with no dialog of its own; the progress dialog from MixTask stays open and
     * keeps updating.
     */
    private class CropTask extends AsyncTask {
        protected String runCropTask(String... params) {
            mixSingleAudioSegment();

            return null;
        }

        protected void finishCropTask(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runCropTask((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishCropTask((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
