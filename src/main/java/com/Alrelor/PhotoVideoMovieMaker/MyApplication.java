/*
 * Keeps state for the whole process: onCreate stores the instance in a static field, and through
 * it other classes reach the shared image lists. StartActivity fills the selected-images list
 * before it opens the editor.
 */
package com.Alrelor.PhotoVideoMovieMaker;

import android.app.Application;

import java.util.ArrayList;

import unnamed.ImageData;

public class MyApplication extends Application {

    public static boolean isStopped = false;

    private static MyApplication instance;

    public ArrayList<ImageData> cachedList = new ArrayList<>();
    private final ArrayList<ImageData> selectedImages = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null until the application's onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public ArrayList<ImageData> getSelectedImages() {
        return selectedImages;
    }
}
