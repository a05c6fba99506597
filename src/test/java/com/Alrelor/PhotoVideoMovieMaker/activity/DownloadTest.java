/*
 * Robolectric tests that drive the download screens end to end against a local HTTP server serving
 * files from stubs/themes. Each test opens the editor and presses a button to reach ThemeActivity
 * or FrameActivity, then lets the list load and taps an entry. It checks the files written under
 * MainActivity.appFolder and the toast shown, and for themes also that the editor lists and plays
 * the new theme.
 */
package com.Alrelor.PhotoVideoMovieMaker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.Alrelor.PhotoVideoMovieMaker.R;
import com.Alrelor.PhotoVideoMovieMaker.util.HorizontalListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import unnamed.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private HttpServer server;
    private ActivityController<MainActivity> editor;

    /** Serves the theme server stand-in, stubs/themes, on a free local port. */
    @Before
    public void serveThemes() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build serverUrl.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The request path maps straight onto the folder, so /themes.txt reads
            // stubs/themes/themes.txt.
            File file = new File("stubs/themes" + exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpServer to send no body, which is used for misses and for
            // empty files. A missing file gets 404, which makes the app's openStream throw.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // ThemeActivity's tasks read this static field, so it must be set before any screen opens.
        AppConfig.serverUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        // Makes AsyncTask background work run at once on the calling thread instead of on an
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        editor = EditorTest.openEditor();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Presses the editor's button, follows into the screen it opens and waits for the list. */
    private ListView openList(String button, Class<? extends ThemeActivity> screen) {
        EditorTest.press(editor.get(), button);
        // The intent the editor started is reused to build the screen, so the screen gets exactly
        // what the editor sent.
        Intent opened = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        // Paused here so that the later editor.resume() in a test is a real return to the editor.
        editor.pause();
        ViewGroup content = (ViewGroup) Robolectric.buildActivity(screen, opened).setup().get().findViewById(android.R.id.content);
        // ThemeActivity sets a bare ListView as its content, so the list is the first child of the
        // content frame.
        ListView list = (ListView) content.getChildAt(0);
        EditorTest.idle(0);
        return list;
    }

    @Test
    public void downloadedThemeJoinsTheThemeListAndPlays() {
        ListView list = openList("Get Themes", ThemeActivity.class);
        // "stars" is the first word of the first line of themes.txt.
        assertEquals("stars", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        EditorTest.idle(0);
        assertEquals("Downloaded", ShadowToast.getTextOfLatestToast());
        // One of the files listed after the name has been written to Theme/stars.
        assertTrue(new File(MainActivity.appFolder, "Theme/stars/stars_3.png").isFile());

        editor.resume();
        EditorTest.idle(0);
        // Back in the editor, the list has ten entries. The downloaded theme is the last, at index
        // 9, with type 1, a preview file and three frame paths.
        assertEquals(10, ((HorizontalListView) editor.get().findViewById(R.id.hlv)).getAdapter().getCount());
        assertEquals(1, editor.get().themeItems.get(9).getType());
        assertTrue(editor.get().themeItems.get(9).getPreviewPath().endsWith("icon_theme.png"));
        assertEquals(3, editor.get().themeItems.get(9).getFramePaths().size());
        EditorTest.tap(editor.get(), R.id.hlv, 9);
        ImageView overlay = (ImageView) editor.get().findViewById(R.id.screen_view_anim);
        // Each of the three checks, 50 ms apart, must find this yellow at one of three sample
        // points while the overlay animates.
        int yellow = Color.rgb(250, 220, 40);
        for (int frame = 0; frame < 3; frame++) {
            assertTrue(Arrays.asList(EditorTest.pixel(overlay, 10, 8), EditorTest.pixel(overlay, 24, 24),
                    EditorTest.pixel(overlay, 38, 40)).contains(yellow));
            EditorTest.idle(1000 / 20);
        }
    }

    @Test
    public void downloadedFrameGoesIntoTheFrameFolder() {
        // Frame is pressed first; openList then presses Get Frames and expects FrameActivity.
        EditorTest.press(editor.get(), "Frame");
        ListView list = openList("Get Frames", FrameActivity.class);
        shadowOf(list).performItemClick(0);
        EditorTest.idle(0);
        // Both files listed for the gold entry end up in Frame/gold.
        assertTrue(new File(MainActivity.appFolder, "Frame/gold/frame.png").isFile());
        assertTrue(new File(MainActivity.appFolder, "Frame/gold/thumb.png").isFile());
    }

    @Test
    public void failedDownloadToastsTheErrorAndStays() {
        ListView list = openList("Get Themes", ThemeActivity.class);
        // Stopped after the list has loaded, so only the download fails.
        server.stop(0);
        shadowOf(list).performItemClick(0);
        EditorTest.idle(0);
        // The toast carries the exception's toString, which includes its class name.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Exception"));
        // On error, onPostExecute returns before calling finish, so the screen stays open.
        assertFalse(((android.app.Activity) list.getContext()).isFinishing());
    }

    @Test
    public void withoutANetworkDownloadThemeOpensNothing() {
        // With a null active network, NetworkUtil.isNetworkAvailable returns false.
        shadowOf((ConnectivityManager) editor.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Cleared so that the null check below sees only what this press starts.
        shadowOf(editor.get()).clearNextStartedActivities();
        EditorTest.press(editor.get(), "Get Themes");
        assertEquals("Turn on network connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor.get()).getNextStartedActivity());
    }
}
