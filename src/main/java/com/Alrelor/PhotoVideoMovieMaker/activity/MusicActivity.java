/*
 * Opens the system picker for one audio item. When the result comes back, it copies the chosen
 * stream to temp.mp3 in MainActivity.appFolder, the file PlayAudio looks for first. The activity
 * finishes whether the pick worked, failed or was cancelled.
 */
package com.Alrelor.PhotoVideoMovieMaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import unnamed.AppHelper;

/** Asks for one audio track and copies it to temp.mp3 in the app folder; a cancelled pick changes nothing. */
public class MusicActivity extends AppCompatActivity {

    private static final int PICK_TRACK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start, since after recreation the picker is already open and its
        // result still comes back here.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), PICK_TRACK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // The copy replaces any track picked earlier. If it fails, the exception text is
                // shown and nothing else changes.
                AppHelper.copy(getContentResolver().openInputStream(data.getData()), new File(MainActivity.appFolder, "temp.mp3"));
            } catch (IOException e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }
}
