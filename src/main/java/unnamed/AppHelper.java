/*
 * Provides the stream-to-file copy used for picked tracks, raw resources and downloads. It also
 * offers a lazily created singleton that keeps the application context.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AppHelper {

    private static AppHelper instance;

    private final Context context;

    private AppHelper(Context context) {
        this.context = context;
    }

    public static AppHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, not the caller's, so no activity is held by the
            // static instance.
            instance = new AppHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** Copies the stream into the file and closes both. */
    public static void copy(InputStream in, File target) throws IOException {
        // Because in is declared as a resource, try closes it even when opening the target file
        // throws.
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            // The loop ends when read returns -1 at the end of the stream, so an empty input
            // leaves an empty file.
            while ((count = input.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
    }
}
