/*
 * Static settings shared across the app. serverUrl, isVideo and savedPath can be changed, and the
 * tests point serverUrl at their own server.
 */
package unnamed;

public class AppConfig {

    public static final String packageName = "com.Alrelor.PhotoVideoMovieMaker";
    /**
     * The folder under external storage where StartActivity puts default.mp3.
     */
    public static final String folderName = "Slideshow";
    /** The theme server, which holds themes.txt and frames.txt; README tells how to serve it here. */
    public static String serverUrl = "http://localhost:8080/";
    public static boolean isVideo;
    public static String savedPath;
}
