package com.video.appzestoreaudio.addmixer;

/** The audio the app has made (extractions and the player's cuts), newest first. */
public class MyAudioList extends MyFileList {

    @Override
    protected String[] extensions() {
        // .aac from ExtractAudio; the player's cuts keep their input's extension.
        return new String[]{"aac", "mp3", "m4a", "wav", "ogg", "flac", "amr", "opus"};
    }

    @Override
    protected String mimeType() {
        // Sent with ACTION_VIEW so that audio apps are offered to open the file.
        return "audio/*";
    }

    @Override
    protected int titleRes() {
        return R.string.my_audio;
    }
}
