/*
 * Reads the saved file's path from the intent and shows it as text. The static AppConfig.isVideo
 * flag then decides how the file is shown: the video view plays it at once, or the image view
 * displays it.
 */
package com.Alrelor.PhotoVideoMovieMaker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.Alrelor.PhotoVideoMovieMaker.R;

import java.io.File;

import unnamed.AppConfig;

/** Shows the saved video or GIF whose path comes in Intent.EXTRA_TEXT. */
public class SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        String path = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        ((TextView) findViewById(R.id.savedPath)).setText(path);
        // The flag alone picks the view; the file's extension is never looked at.
        if (AppConfig.isVideo) {
            VideoView video = (VideoView) findViewById(R.id.savedVideo);
            video.setVisibility(View.VISIBLE);
            video.setVideoPath(path);
            video.start();
        } else {
            ImageView gif = (ImageView) findViewById(R.id.savedGif);
            gif.setVisibility(View.VISIBLE);
            // The path is wrapped as a file URI, so it has to be a plain file path and not a
            // content URI.
            gif.setImageURI(Uri.fromFile(new File(path)));
        }
    }
}
