/*
 * Follows Save from the editor through to SaveActivity. Save opens a list of recording lengths,
 * and a pick leads to the screen-capture prompt. answerCapturePrompt answers it with a mocked
 * MediaProjection token or a refusal. recordUntilSaveAs lets the recording and its background work
 * run until the Save As dialog with Video and GIF buttons, and savedShows checks the hand-off to
 * SaveActivity and what it displays. The steps must run in this order, since each reads the dialog
 * or started activity the one before left; JUnit makes a new instance per test, so the fields open
 * a fresh editor each time.
 */
package com.Alrelor.PhotoVideoMovieMaker.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Alrelor.PhotoVideoMovieMaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import unnamed.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

    private final ActivityController<MainActivity> editor = EditorTest.openEditor();
    private final MainActivity main = editor.get();

    private static AlertDialog latestDialog() {
        // Shown dialogs are kept in show order, so the last is the newest; the cast fails for a
        // dialog that is not an AlertDialog.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return (AlertDialog) shown.get(shown.size() - 1);
    }

    private AlertDialog pressSaveAndPick(int item) {
        EditorTest.press(main, "Save");
        AlertDialog dialog = latestDialog();
        EditorTest.idle(0);
        shadowOf(dialog.getListView()).performItemClick(item);
        // For item 3 the newest dialog is the seconds dialog; for the other items it may still be
        // the list dialog.
        EditorTest.idle(0);
        return latestDialog();
    }

    /** The host's part: the capture prompt pauses the editor and answers with this result. */
    private void answerCapturePrompt(int resultCode) {
        Intent prompt = shadowOf(main).getNextStartedActivityForResult().intent;
        // The prompt was also queued as a plainly started activity; clearing it lets savedShows
        // read SaveActivity as the next one.
        shadowOf(main).clearNextStartedActivities();
        // Paused before the result and resumed after it, the order the system uses when a prompt
        // covers the activity.
        editor.pause();
        Intent token = null;
        // A refusal carries no data, as the system prompt gives none.
        if (resultCode == Activity.RESULT_OK) {
            IBinder binder = mock(IBinder.class);
            // MediaProjectionManager turns this binder into an IMediaProjection through
            // queryLocalInterface, so the mock yields a projection without a system service.
            when(binder.queryLocalInterface(anyString())).thenReturn(mock(IMediaProjection.class));
            Bundle extras = new Bundle();
            extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
            token = new Intent().putExtras(extras);
        }
        shadowOf(main).receiveResult(prompt, resultCode, token);
        editor.resume();
    }

    /** Records for the chosen time and lets the chain run up to the "Save As" question. */
    private AlertDialog recordUntilSaveAs(long millis) {
        answerCapturePrompt(Activity.RESULT_OK);
        // Registers default.mp3 so the music that plays during recording can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(MainActivity.appFolder, "default.mp3").getPath()),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        // Runs AsyncTasks inline, so the work after recording completes inside the idle calls
        // below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A 1000 ms lead-in, the recording, then 300 ms of slack: 11000 idles about 12300 ms.
        EditorTest.idle(1000 + millis + 300);
        // One frame more, so the Save As dialog is shown before it is read.
        EditorTest.idle(0);
        AlertDialog saveAs = latestDialog();
        assertEquals("Video", saveAs.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("GIF", saveAs.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return saveAs;
    }

    private Intent savedShows(boolean video) {
        EditorTest.idle(0);
        // The Video or GIF choice hands over to SaveActivity, with the saved path in EXTRA_TEXT.
        Intent saved = shadowOf(main).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), saved.getComponent().getClassName());
        // AppConfig.isVideo is a static flag recording which format was chosen.
        assertEquals(video, AppConfig.isVideo);
        assertTrue(main.isFinishing());
        SaveActivity shown = Robolectric.buildActivity(SaveActivity.class, saved).setup().get();
        assertEquals(saved.getStringExtra(Intent.EXTRA_TEXT), ((TextView) shown.findViewById(R.id.savedPath)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(video ? R.id.savedVideo : R.id.savedGif).getVisibility());
        return saved;
    }

    @Test
    public void saveAsVideoMakesAnMp4AndShowsIt() {
        pressSaveAndPick(0);
        recordUntilSaveAs(11000).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String path = savedShows(true).getStringExtra(Intent.EXTRA_TEXT);
        // The name must be the Slideshow folder, Video_, eight digits, an underscore, six digits,
        // then .mp4; the path is also the failure message.
        assertTrue(path, path.matches(".*/Slideshow/Video_\\d{8}_\\d{6}\\.mp4"));
        // With no track picked the bundled default played; it stays for the next recording.
        assertTrue(new File(MainActivity.appFolder, "default.mp3").exists());
    }

    @Test
    public void saveAsGifMakesAGifAndShowsIt() {
        pressSaveAndPick(2);
        recordUntilSaveAs(31000).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        String path = savedShows(false).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(path, path.matches(".*/Slideshow/Video_\\d{8}_\\d{6}\\.gif"));
    }

    @Test
    public void customDurationTakesUnder150SecondsAndRefusesTheRest() {
        AlertDialog custom = pressSaveAndPick(3);
        EditText seconds = null;
        // Keeps the last EditText among the dialog's focusables, so the seconds field is found by
        // its type, not an id.
        for (View field : custom.getWindow().getDecorView().getFocusables(View.FOCUS_FORWARD)) {
            seconds = field instanceof EditText ? (EditText) field : seconds;
        }
        // An empty field and exactly 150 are both refused: the field is cleared, a toast shows and
        // the dialog stays open, so OK does not close it by itself.
        for (String refused : new String[]{"", "150"}) {
            seconds.setText(refused);
            custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("", seconds.getText().toString());
            assertEquals("Enter seconds minimum to 150", ShadowToast.getTextOfLatestToast());
            assertTrue(custom.isShowing());
        }
        // 10 is accepted and closes the dialog.
        seconds.setText("10");
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(custom.isShowing());
        recordUntilSaveAs(11000);
        assertEquals("00:11", ((TextView) main.findViewById(R.id.countDown)).getText().toString());
    }

    @Test
    public void refusedCaptureBringsTheControlsBack() {
        pressSaveAndPick(1);
        answerCapturePrompt(Activity.RESULT_CANCELED);
        // Right after the refusal the header is still hidden; after 1000 ms all five control areas
        // are visible again.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.headerLayout).getVisibility());
        EditorTest.idle(1000);
        for (int id : new int[]{R.id.headerLayout, R.id.hlv, R.id.seekBar, R.id.bottomLay, R.id.centerLayout}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }
}
