package com.video.appzestoreaudio.addmixer;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ffmpeg jobs of the cutter, the audio extractor and the mixer. Each method only builds the
 * arguments of one ffmpeg run and runs it on the caller's thread through FfmpegRunner.run, which
 * reports to the listener. Times are ffmpeg timecodes: start and length of the video range, then
 * the offset into the audio and the audio's usable length.
 * <p>
 * A cut that must be accurate re-encodes the picture with libx264 (ultrafast) and the sound with
 * aac; where the video is kept from its start its picture is copied, which also ends within a
 * frame of the given length or of the sound.
 */
public class VideoAudioMixer extends FfmpegRunner {

    // zerolatency keeps no frames waiting in the encoder, so -shortest ends the picture within a
    // frame of the sound instead of several frames later.
    private static final String[] H264 = {"-c:v", "libx264", "-preset", "ultrafast", "-tune", "zerolatency"};
    /**
     * Used only for whole-video jobs, which start at 0.
     */
    private static final String[] COPY = {"-c:v", "copy"};

    /**
     * Nothing is set up here: the binary is found at run time (see FfmpegRunner), and a missing
     * one makes the run report failure to its listener.
     */
    public VideoAudioMixer(Context context) throws IOException {
    }

    // Video_Cutter: the range, picture and sound.
    public void remux(File in, File out, FfmpegListener listener, String start, String length) {
        // -ss before -i seeks the input and -t after it limits the output; re-encoding makes the
        // cut begin at start and not at an earlier key frame.
        run(listener, "-ss", start, "-i", in.getPath(), "-t", length,
                "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", out.getPath());
    }

    // ExtractAudio: the range's sound as AAC.
    public void extractAudio(File in, File out, FfmpegListener listener, String start, String length) {
        // -vn drops the picture, so the output holds only sound.
        run(listener, "-ss", start, "-i", in.getPath(), "-t", length,
                "-vn", "-c:a", "aac", out.getPath());
    }

    // Mute, whole video: the picture copied, no sound.
    public void stripAudio(File in, File out, FfmpegListener listener, String start, String length) {
        // Mapping only the first video stream leaves every sound stream out.
        run(listener, "-i", in.getPath(), "-map", "0:v:0", "-c:v", "copy", out.getPath());
    }

    // Mute, range: the range's picture, no sound.
    public void trimVideo(File in, File out, FfmpegListener listener, String start, String length) {
        // Re-encoded so the range begins at start; only the first video stream is mapped, so there
        // is no sound.
        run(listener, "-ss", start, "-i", in.getPath(), "-t", length,
                "-map", "0:v:0", "-c:v", "libx264", "-preset", "ultrafast", out.getPath());
    }

    // The whole file copied as it is.
    public void copyStream(File in, File out, FfmpegListener listener, String start, String length) {
        // -map 0 keeps every stream, not the one video and one audio stream ffmpeg picks by
        // default.
        run(listener, "-i", in.getPath(), "-map", "0", "-c", "copy", out.getPath());
    }

    // The range copied as it is (so it starts at the key frame before the range start).
    public void extractSegment(File in, File out, FfmpegListener listener, String start, String length) {
        run(listener, "-ss", start, "-i", in.getPath(), "-t", length, "-map", "0", "-c", "copy",
                out.getPath());
    }

    // The range with its own sound kept and the audio, from its offset, mixed in. The video is
    // opened twice, once for the picture and once for the sound: when amix's first input shares
    // its file with an encoded picture, ffmpeg ends the mixed sound early.
    public void mixAudio(File video, String audioPath, File out, FfmpegListener listener,
                         String start, String length, String audioOffset) {
        // Inputs 0 and 1 are the video and 2 the audio; duration=first makes the mixed sound last
        // as long as the video's own sound.
        run(listener, "-ss", start, "-i", video.getPath(), "-ss", start, "-i", video.getPath(),
                "-ss", audioOffset, "-i", audioPath,
                "-t", length, "-filter_complex", "[1:a][2:a]amix=inputs=2:duration=first[a]",
                "-map", "0:v:0", "-map", "[a]",
                "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", out.getPath());
    }

    // Stage 1 of a playlist mix: the tracks joined in list order into one audio file.
    public void concatAudioFiles(List<String> paths, File outFile, FfmpegListener listener) {
        // Inputs are numbered from 0 here because there is no video, so the filter reads [0:a] up
        // to [n-1:a].
        List<String> args = inputs(paths);
        args.addAll(Arrays.asList("-filter_complex", concat(0, paths.size()) + "[a]",
                "-map", "[a]", outFile.getPath()));
        run(listener, toArray(args));
    }

    // Mute remaining, whole video: the audio from its offset replaces the sound, silence after it.
    public void addAudioTrack(File video, String audioPath, File out, FfmpegListener listener,
                              String start, String length, String audioOffset, String audioLength) {
        // "0" instead of start: the copied picture is kept from the video's start, as COPY needs.
        replaceSound(video, "0", audioPath, out, listener, length, audioOffset, "apad", COPY, false);
    }

    // Mute remaining, range.
    public void replaceAudio(File video, String audioPath, File out, FfmpegListener listener,
                             String start, String length, String audioOffset, String audioLength) {
        replaceSound(video, start, audioPath, out, listener, length, audioOffset, "apad", H264, false);
    }

    // Trim video till audio, whole video: the audio replaces the sound and the output ends with it.
    public void addAudioTrackYuv(File video, String audioPath, File out, FfmpegListener listener,
                                 String start, String length, String audioOffset, String audioLength) {
        // anull passes the sound through unchanged so that -shortest ends the output with the
        // audio; apad would add silence that never ends.
        replaceSound(video, "0", audioPath, out, listener, length, audioOffset, "anull", COPY, true);
    }

    // Trim video till audio, range.
    public void encodeWithAudio(File video, String audioPath, File out, FfmpegListener listener,
                                String start, String length, String audioOffset, String audioLength) {
        replaceSound(video, start, audioPath, out, listener, length, audioOffset, "anull", H264, true);
    }

    // Playlist, mute remaining, whole video: the joined tracks replace the sound, silence after.
    public void concatAudioMuteRemaining(File video, List<String> paths, File out, FfmpegListener listener,
                                         String start, String length) {
        // ",apad" starts with a comma because it follows the concat filter in the same chain;
        // replaceSound's filters follow a bare "[1:a]" label and take none.
        replaceWithPlaylist(video, "0", paths, "0", out, listener, length, ",apad", COPY, false);
    }

    // Playlist, mute remaining, range.
    public void concatSegmentsMuteRemaining(File video, List<String> paths, File out, FfmpegListener listener,
                                            String start, String length) {
        replaceWithPlaylist(video, start, paths, "0", out, listener, length, ",apad", H264, false);
    }

    // Playlist, trim video till audio, whole video: the output ends with the joined tracks.
    public void concatTracksTrimmed(File video, List<String> paths, File out, FfmpegListener listener,
                                    String start, String length) {
        // An empty filter leaves the joined tracks as they are, so -shortest can end the output
        // with them.
        replaceWithPlaylist(video, "0", paths, "0", out, listener, length, "", COPY, true);
    }

    // Playlist, trim video till audio, range.
    public void concatTracks(File video, List<String> paths, File out, FfmpegListener listener,
                             String start, String length) {
        replaceWithPlaylist(video, start, paths, "0", out, listener, length, "", H264, true);
    }

    // Playlist from the first track's offset, whole video: the joined tracks replace the sound.
    public void concatAudio(File video, List<String> paths, File out, FfmpegListener listener,
                            String start, String length, String audioOffset, String audioLength) {
        replaceWithPlaylist(video, "0", paths, audioOffset, out, listener, length, ",apad", COPY, false);
    }

    // Playlist from the first track's offset, range.
    public void concatSegments(File video, List<String> paths, File out, FfmpegListener listener,
                               String start, String length, String audioOffset, String audioLength) {
        replaceWithPlaylist(video, start, paths, audioOffset, out, listener, length, ",apad", H264, false);
    }

    /**
     * The video's picture from start for length, with the audio from its offset as the only sound.
     * The audio's own end is where it stops, so audioLength is not needed. With apad the sound goes
     * on as silence to the end of the length; with shortest the output ends with the audio if that
     * is sooner.
     */
    private void replaceSound(File video, String start, String audioPath, File out, FfmpegListener listener,
                              String length, String audioOffset, String audioFilter, String[] videoCodec,
                              boolean shortest) {
        // Each -ss stands before its own -i and seeks only that input; -t after all inputs limits
        // the output to length.
        List<String> args = new ArrayList<String>(Arrays.asList("-ss", start, "-i", video.getPath(),
                "-ss", audioOffset, "-i", audioPath, "-t", length,
                "-filter_complex", "[1:a]" + audioFilter + "[a]", "-map", "0:v:0", "-map", "[a]"));
        finish(args, videoCodec, shortest, out);
        run(listener, toArray(args));
    }

    /**
     * As replaceSound, with the playlist's tracks joined in list order as the sound; the first
     * track is read from firstOffset.
     */
    private void replaceWithPlaylist(File video, String start, List<String> paths, String firstOffset,
                                     File out, FfmpegListener listener, String length, String audioFilter,
                                     String[] videoCodec, boolean shortest) {
        List<String> args = new ArrayList<String>(Arrays.asList("-ss", start, "-i", video.getPath(),
                "-ss", firstOffset));
        args.addAll(inputs(paths));
        args.addAll(Arrays.asList("-t", length,
                "-filter_complex", concat(1, paths.size()) + audioFilter + "[a]",
                "-map", "0:v:0", "-map", "[a]"));
        finish(args, videoCodec, shortest, out);
        run(listener, toArray(args));
    }

    private static void finish(List<String> args, String[] videoCodec, boolean shortest, File out) {
        args.addAll(Arrays.asList(videoCodec));
        args.addAll(Arrays.asList("-c:a", "aac"));
        if (shortest) {
            // -shortest ends the output with whichever of picture and sound stops first, before -t
            // if the audio is shorter.
            args.add("-shortest");
        }
        // The output path comes last, after every option that applies to it.
        args.add(out.getPath());
    }

    // "-i path" for each track.
    private static List<String> inputs(List<String> paths) {
        List<String> args = new ArrayList<String>();
        for (String path : paths) {
            args.add("-i");
            args.add(path);
        }
        return args;
    }

    // The concat filter over the sound of count inputs from firstInput on, e.g.
    // "[1:a][2:a]concat=n=2:v=0:a=1".
    private static String concat(int firstInput, int count) {
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < count; i++) {
            filter.append('[').append(firstInput + i).append(":a]");
        }
        // v=0:a=1 means each segment has no picture and one sound stream.
        return filter.append("concat=n=").append(count).append(":v=0:a=1").toString();
    }

    private static String[] toArray(List<String> args) {
        return args.toArray(new String[args.size()]);
    }
}
