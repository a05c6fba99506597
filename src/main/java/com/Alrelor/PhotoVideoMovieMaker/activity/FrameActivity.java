/*
 * Changes only the folder that ThemeActivity's list and download tasks use, so this screen gets
 * the whole flow from its parent.
 */
package com.Alrelor.PhotoVideoMovieMaker.activity;

/** Lists the frames that the theme server offers (frames.txt) and downloads the tapped one into Frame/name/. */
public class FrameActivity extends ThemeActivity {

    @Override
    protected String folder() {
        return "Frame";
    }
}
