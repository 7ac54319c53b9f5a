package com.video.appzestoreaudio.addmixer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Shows a video above a RangeSeekBar that chooses a part of it no longer than the maximum
 * duration, and an optional line with the video's name, its length and the chosen part. The
 * views are built in code, so the trimmer needs no layout of its own.
 */
public class K4LVideoTrimmer extends LinearLayout implements RangeSeekBar.OnRangeChangeListener<Integer> {

    VideoView videoView;
    private FrameLayout barHolder;
    TextView infoText;
    RangeSeekBar<Integer> rangeSeekBar;

    private Uri videoUri;
    private String videoName = "";
    // Zero means no limit until setMaxDuration is called.
    private int maxDurationMs;
    private int durationMs;
    private int startMs;
    private int endMs;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);

        videoView = new VideoView(context);
        // Height 0 with weight 1 lets the video take whatever height the bar and the text leave.
        LayoutParams videoParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        videoParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(videoView, videoParams);

        barHolder = new FrameLayout(context);
        addView(barHolder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        infoText = new TextView(context);
        infoText.setGravity(Gravity.CENTER_HORIZONTAL);
        infoText.setVisibility(GONE);
        addView(infoText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Limits the chosen part to the given number of seconds; called before setVideoURI.
     */
    public void setMaxDuration(int seconds) {
        // For example, 30 becomes 30,000 ms. Zero or less leaves the part unlimited.
        maxDurationMs = seconds * 1000;
    }

    /**
     * Shows the video and reads its length; the chosen part starts at 0 and covers the whole video
     * or the maximum duration, whichever is shorter.
     */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        String segment = uri.getLastPathSegment();
        // The name is the last path segment, or the whole URI when it has none.
        videoName = segment != null ? segment : uri.toString();
        durationMs = readDuration(uri);

        startMs = 0;
        endMs = durationMs;
        if (maxDurationMs > 0 && endMs > maxDurationMs) {
            endMs = maxDurationMs;
        }

        // Drops the bar of an earlier video, so calling this again replaces it rather than adding
        // a second one.
        barHolder.removeAllViews();
        // The bar always spans the whole video. Only the chosen part is limited to the maximum.
        rangeSeekBar = new RangeSeekBar<Integer>(0, durationMs, getContext());
        rangeSeekBar.setSelectedMaxValue(endMs);
        rangeSeekBar.setOnRangeSeekBarChangeListener(this);
        barHolder.addView(rangeSeekBar);

        videoView.setVideoURI(uri);
        updateInfo();
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A part longer than the maximum is kept at the maximum by moving the thumb that was not
     * dragged.
     */
    @Override
    public void onRangeChanged(RangeSeekBar<?> bar, Integer min, Integer max) {
        int start = min;
        int end = max;
        if (maxDurationMs > 0 && end - start > maxDurationMs) {
            // The dragged thumb is found by comparing with the stored start. For example, with a
            // 30,000 ms maximum and start 0, dragging the end to 45,000 moves the start to 15,000.
            // With start 10,000 and end 40,000, dragging the start to 5,000 moves the end to
            // 35,000.
            if (start != startMs) {
                end = start + maxDurationMs;
                rangeSeekBar.setSelectedMaxValue(end);
            } else {
                start = end - maxDurationMs;
                rangeSeekBar.setSelectedMinValue(start);
            }
        }
        // Seeks only when the start moved, so dragging the end leaves playback where it is.
        if (start != startMs) {
            videoView.seekTo(start);
        }
        startMs = start;
        endMs = end;
        updateInfo();
    }

    /**
     * Reads the length in milliseconds; a file that cannot be read counts as 0.
     */
    private int readDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A non-numeric value makes parseInt throw NumberFormatException. That is a
            // RuntimeException, so it also yields 0.
            return duration != null ? Integer.parseInt(duration) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Runs on every path, including failures.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    private void updateInfo() {
        if (videoUri == null) {
            return;
        }
        infoText.setText(videoName + "  " + formatDuration(durationMs) + "  "
                + formatDuration(startMs) + " - " + formatDuration(endMs));
    }

    private String formatDuration(long duration) {
        // Hours wrap at 24, so 25 hours shows as "01".
        int hr = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
        int min = (int) TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        int sec = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
        return String.format("%02d:%02d:%02d", hr, min, sec);
    }
}
