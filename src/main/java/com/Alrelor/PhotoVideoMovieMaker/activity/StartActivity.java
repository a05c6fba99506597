/*
 * Runs once at launch. It gets the storage permission, makes sure default.mp3 exists in the
 * Slideshow folder, then opens a multi-select image picker. The picked URIs are stored in
 * MyApplication's selected-images list before MainActivity starts. The activity always finishes
 * after the picker returns, so pressing back never leads here again.
 */
package com.Alrelor.PhotoVideoMovieMaker.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.Alrelor.PhotoVideoMovieMaker.MyApplication;
import com.Alrelor.PhotoVideoMovieMaker.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.AppHelper;
import unnamed.ImageData;

/** The launcher: asks for storage, then for photos, and opens the editor on them. */
public class StartActivity extends AppCompatActivity {

    private static final int PICK_PHOTOS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the permission request or picker is already open; starting another
        // would show it twice.
        if (savedInstanceState != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pickPhotos();
        } else {
            // PICK_PHOTOS also serves as the permission request code, and the permission result
            // never checks it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_PHOTOS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens whether or not permission was granted; without it the default-track
        // copy may fail, and that failure is only logged.
        pickPhotos();
    }

    private void pickPhotos() {
        // The save chain falls back to default.mp3 when no track was picked.
        File defaultTrack = new File(new File(Environment.getExternalStorageDirectory(), AppConfig.folderName), "default.mp3");
        // The track is copied only the first time; later launches find the file and skip the copy.
        if (!defaultTrack.exists()) {
            defaultTrack.getParentFile().mkdirs();
            try {
                AppHelper.copy(getResources().openRawResource(R.raw.default_track), defaultTrack);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With EXTRA_ALLOW_MULTIPLE, several images come back in ClipData. A picker that returns
        // one image puts its URI in getData instead, and both cases are handled below.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(pick, PICK_PHOTOS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<ImageData> photos = MyApplication.getInstance().getSelectedImages();
            // The earlier selection is replaced, not added to.
            photos.clear();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    // Each image is kept as its URI string, usually a content URI rather than a
                    // file path.
                    photos.add(new ImageData(clip.getItemAt(i).getUri().toString()));
                }
            } else if (data.getData() != null) {
                photos.add(new ImageData(data.getData().toString()));
            }
            // An empty result opens nothing, but the activity still finishes.
            if (!photos.isEmpty()) {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
        finish();
    }
}
