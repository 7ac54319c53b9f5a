package com.video.appzestoreaudio.addmixer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg binary on the caller's thread until it ends. The binary is the one named by the
 * system property "ffmpeg.path", or "ffmpeg" found on the PATH when the property is not set.
 */
public class FfmpegRunner {

    public static final String PATH_PROPERTY = "ffmpeg.path";

    /**
     * Receives one run of ffmpeg: every line it prints, then its exit code (0 when it ended well),
     * then whether it succeeded.
     */
    public interface FfmpegListener {
        void onOutput(String line);

        void onProgress(int exitCode);

        void onFinished(boolean success);
    }

    /**
     * The running process, set as soon as it starts so a Cancel button can destroy it. It keeps
     * pointing at the last process after that one has ended.
     */
    public Process ffmpegProcess;

    public static String ffmpegPath() {
        return System.getProperty(PATH_PROPERTY, "ffmpeg");
    }

    /**
     * Starts ffmpeg with -y (overwrite the output) and -nostdin ahead of the given arguments. Its
     * error stream, where the log and the "time=" progress lines go, is merged into its output;
     * readLine also splits the progress lines, which end in a carriage return.
     */
    protected void run(FfmpegListener listener, String... args) {
        List<String> command = new ArrayList<String>();
        command.add(ffmpegPath());
        command.add("-y");
        command.add("-nostdin");
        command.addAll(Arrays.asList(args));
        try {
            // The field is set before any output is read, so a Cancel from another thread can
            // destroy the process while this loop is running.
            ffmpegProcess = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            // The binary could not be started, so there is no exit code to report.
            listener.onOutput(e.toString());
            listener.onFinished(false);
            return;
        }
        // A local copy, so a later run that replaces the field does not change which process this
        // run waits for.
        Process process = ffmpegProcess;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // The output must be drained to the end. Otherwise ffmpeg can block once the pipe
            // buffer fills and never exit.
            while ((line = reader.readLine()) != null) {
                listener.onOutput(line);
            }
            reader.close();
        } catch (IOException e) {
            // The stream closes when the process is destroyed; waitFor below still gives its code.
        }
        int exitCode;
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            // On interrupt the process is killed and the interrupt flag restored. Only
            // onFinished(false) is reported, with no exit code.
            process.destroy();
            Thread.currentThread().interrupt();
            listener.onFinished(false);
            return;
        }
        // Always in this order: onProgress with the code, then onFinished.
        listener.onProgress(exitCode);
        listener.onFinished(exitCode == 0);
    }
}
