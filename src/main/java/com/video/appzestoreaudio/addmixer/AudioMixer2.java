/*
 * Sets up a screen whose timeline view loads a.mp4 from the AudioVideoMixer folder on external
 * storage, with a maximum duration of 10 and its information display turned on.
 */
package com.video.appzestoreaudio.addmixer;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

public class AudioMixer2 extends AppCompatActivity {
    private ProgressDialog progressDialog;


    private K4LVideoTrimmer videoTrimmer;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_audio_mixer2);

        progressDialog = new ProgressDialog(AudioMixer2.this);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setMessage(getString(R.string.loading));



        videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        // The whole setup is skipped when the layout has no timeLine view.
        if (videoTrimmer != null) {
            videoTrimmer.setMaxDuration(10);
            videoTrimmer.setVideoURI(Uri.parse(Environment.getExternalStorageDirectory() +  "/AudioVideoMixer/"+"a.mp4"));
            videoTrimmer.setVideoInformationVisibility(true);
        }
    }

}
