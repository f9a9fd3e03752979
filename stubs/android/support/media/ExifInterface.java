package android.support.media;

import java.io.IOException;

/**
 * Stand-in for the old support library's ExifInterface, which no registry serves here: Picasso
 * 2.71828 (FileRequestHandler) calls only these two members; they hand on to androidx's ExifInterface.
 */
public class ExifInterface {

    private final androidx.exifinterface.media.ExifInterface exifInterface;

    public ExifInterface(String filename) throws IOException {
        exifInterface = new androidx.exifinterface.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exifInterface.getAttributeInt(tag, defaultValue);
    }
}
