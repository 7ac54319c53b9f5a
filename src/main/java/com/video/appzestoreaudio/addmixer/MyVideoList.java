package com.video.appzestoreaudio.addmixer;

/** The videos the app has made (mixes and cuts), newest first. */
public class MyVideoList extends MyFileList {

    /**
     * Only mp4 files belong to this list; other video containers are left out.
     */
    @Override
    protected String[] extensions() {
        return new String[]{"mp4"};
    }

    @Override
    protected String mimeType() {
        return "video/*";
    }

    @Override
    protected int titleRes() {
        return R.string.my_videos;
    }
}
