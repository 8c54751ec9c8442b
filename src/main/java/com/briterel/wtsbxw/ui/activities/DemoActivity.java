/*
 * Plays one remote video in a VideoView as soon as the activity is created.
 */
package com.briterel.wtsbxw.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.briterel.wtsbxw.R;

public class DemoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        VideoView videoview = (VideoView)findViewById(R.id.videoView);
        videoview.setVideoPath("https://files.example//FILE/20180918/20180918110608346.mp4");
        // start is requested right after the path is set, and playback begins once the view has
        // prepared the stream.
        videoview.start();
        videoview.requestFocus();
    }
}
