/*
 * Sets a MediaRecorder to write H.264 in MP4 at the device's full screen size, then mirrors the
 * screen into the recorder's input surface through a virtual display of mediaProjection. Callers
 * must set mediaProjection before calling start. stop closes the recorder, then the display, then
 * the projection. The projection callback also calls stop, so a projection ended by the system
 * still finishes the file.
 */
package unnamed;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.Alrelor.PhotoVideoMovieMaker.activity.MainActivity;

import java.io.File;
import java.io.IOException;

/** Records the screen, through a virtual display of mediaProjection, into the app folder as videoId.mp4. */
public class ScreenRecorder {

    public MediaProjection mediaProjection;

    private final Context context;
    private MediaRecorder recorder;
    private VirtualDisplay display;

    public ScreenRecorder(Context context) {
        this.context = context;
    }

    public void start() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        recorder = new MediaRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(new File(MainActivity.appFolder, MainActivity.videoId + ".mp4").getPath());
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        // 8 * 1000 * 1000 = 8,000,000 bits per second.
        recorder.setVideoEncodingBitRate(8 * 1000 * 1000);
        recorder.setVideoFrameRate(30);
        try {
            // prepare has to follow all the setters. If it fails, start returns before touching
            // the projection, and display stays null, so stop does nothing.
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // The system may end the projection itself; the recording then ends with it.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stop();
            }
        }, null);
        // The recorder's surface exists only after prepare, which is why the display is created
        // here and not earlier.
        display = mediaProjection.createVirtualDisplay("ScreenRecorder", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        recorder.start();
    }

    /** Ends the recording; does nothing when none is running. */
    public void stop() {
        // display is non-null only between a successful start and the first stop, so any later
        // call returns here.
        if (display == null) {
            return;
        }
        recorder.stop();
        recorder.release();
        display.release();
        // Cleared before mediaProjection.stop, because that call fires the onStop callback, which
        // calls stop again and must then find nothing left to do.
        display = null;
        mediaProjection.stop();
    }
}
