package id.yanuar.pena;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;

/**
 * Stand-in for the Pena drawing pad library, which no registry serves here: start() opens
 * PenaActivity, where a finger draws over a plain colour or a picture; the drawing is saved as
 * <prefix>_<timestamp>.png|jpg in the given folder and its path comes back to the calling activity
 * under request code 512, where getFilePath reads it.
 */
public class Pena {

    public static final int PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    public static final String PNG = "png";
    public static final String JPEG = "jpg";

    static final int REQUEST_CODE = 512;
    static final String EXTRA_PREFIX = "id.yanuar.pena.prefix";
    static final String EXTRA_BACKGROUND_IMAGE = "id.yanuar.pena.backgroundImage";
    static final String EXTRA_BACKGROUND_COLOR = "id.yanuar.pena.backgroundColor";
    static final String EXTRA_DIRECTORY = "id.yanuar.pena.directory";
    static final String EXTRA_ORIENTATION = "id.yanuar.pena.orientation";
    static final String EXTRA_TITLE = "id.yanuar.pena.title";
    static final String EXTRA_FORMAT = "id.yanuar.pena.format";
    static final String EXTRA_FILE_PATH = "id.yanuar.pena.filePath";

    private final Activity activity;
    private final Intent intent;

    private Pena(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, PenaActivity.class)
                .putExtra(EXTRA_PREFIX, "drawing")
                .putExtra(EXTRA_BACKGROUND_COLOR, Color.WHITE)
                .putExtra(EXTRA_ORIENTATION, PORTRAIT)
                .putExtra(EXTRA_FORMAT, PNG);
    }

    public static Pena create(Activity activity) {
        return new Pena(activity);
    }

    public Pena filenamePrefix(String prefix) {
        intent.putExtra(EXTRA_PREFIX, prefix);
        return this;
    }

    public Pena backgroundImage(String path) {
        intent.putExtra(EXTRA_BACKGROUND_IMAGE, path);
        return this;
    }

    public Pena backgroundColor(int color) {
        intent.putExtra(EXTRA_BACKGROUND_COLOR, color);
        return this;
    }

    /** A null or empty folder leaves the default, the app's external Pictures folder. */
    public Pena fileDirectory(String directory) {
        intent.putExtra(EXTRA_DIRECTORY, directory);
        return this;
    }

    public Pena orientation(int orientation) {
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        return this;
    }

    public Pena toolbarTitle(String title) {
        intent.putExtra(EXTRA_TITLE, title);
        return this;
    }

    public Pena fileFormat(String format) {
        intent.putExtra(EXTRA_FORMAT, format);
        return this;
    }

    public void start() {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The saved drawing's path, or null when the result holds none. */
    public static String getFilePath(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_FILE_PATH);
    }
}
