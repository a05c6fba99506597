/*
 * Holds one picked image as a URI string; StartActivity stores content URIs here, not file paths.
 */
package unnamed;

public class ImageData {

    public String imagePath;

    public ImageData(String imagePath) {
        this.imagePath = imagePath;
    }
}
