/*
 * Checks the colour scan screen by feeding its camera callback a made-up photo in place of a real
 * capture. scan builds the screen, fires the preview surface callbacks, fills a bitmap with a
 * notation's stored colour, compresses it to JPEG and hands the bytes to the screen's
 * pictureCallback. shownColour reads the swatch back by drawing it, and chooseFromMenu opens the
 * swatch's context menu. The tests check the matched notation, the Lab and RGB texts the menu
 * returns, and the toast shown when no camera opens.
 */
package org.eu.archaeologica.ilium.utilities.munsellColorPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import org.eu.archaeologica.ilium.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/**
 * Native graphics mode is needed so that JPEG compression, drawing and getPixel work on real
 * pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogColorScanTest {

    /** Opens the screen and hands its camera callback a uniform JPEG of the notation's colour. */
    private DialogColorScan scan(String notation) {
        DialogColorScan screen = Robolectric.buildActivity(DialogColorScan.class).setup().get();
        MunsellScreens.showSurface(screen);
        // A uniform 120 by 160 bitmap makes the average equal the colour, apart from JPEG error.
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(MunsellScreens.colorint(screen, notation));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // The callback is called directly with the screen's own camera field, standing in for a
        // picture being taken.
        screen.pictureCallback.onPictureTaken(jpeg.toByteArray(), screen.camera);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** The swatch is a MaterialButton, which takes its colour as a tint: read it off the drawn button. */
    private static int shownColour(DialogColorScan screen) {
        View swatch = screen.findViewById(R.id.averageColor);
        // The swatch must already be laid out: a bitmap of zero width or height cannot be created.
        Bitmap drawn = Bitmap.createBitmap(swatch.getWidth(), swatch.getHeight(), Bitmap.Config.ARGB_8888);
        swatch.draw(new Canvas(drawn));
        // The centre pixel is read so that the button's edges and corners do not affect it.
        return drawn.getPixel(swatch.getWidth() / 2, swatch.getHeight() / 2);
    }

    /** Long-presses the average colour and picks an item of its context menu (a list dialog). */
    private static void chooseFromMenu(DialogColorScan screen, int item) {
        screen.findViewById(R.id.averageColor).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    @Test
    public void photoOfAColourNamesItsNotation() {
        DialogColorScan screen = scan("10YR 5/4");
        // the average of the JPEG may stray a little from the stored colour
        int stored = MunsellScreens.colorint(screen, "10YR 5/4");
        int average = shownColour(screen);
        // The red, green and blue differences added together may be at most 3.
        assertTrue(Math.abs(Color.red(average) - Color.red(stored)) + Math.abs(Color.green(average) - Color.green(stored))
                + Math.abs(Color.blue(average) - Color.blue(stored)) <= 3);
        assertEquals("10YR 5/4", ((TextView) screen.findViewById(R.id.MunsellColorText)).getText().toString());

        // This button returns the matched notation under the same "notation" extra that the chart
        // picker uses.
        screen.findViewById(R.id.MunsellColorButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("10YR 5/4", shadowOf(screen).getResultIntent().getStringExtra("notation"));
    }

    @Test
    public void averageColourMenuReturnsLabText() {
        DialogColorScan screen = scan("10YR 5/4");
        chooseFromMenu(screen, 0);
        double[] lab = new double[3];
        ColorUtils.colorToLAB(shownColour(screen), lab);
        // The expected text uses Java's default double formatting for L, a and b, computed from
        // the colour the swatch shows.
        assertEquals("Lab: " + lab[0] + "," + lab[1] + "," + lab[2],
                shadowOf(screen).getResultIntent().getStringExtra("notation"));
    }

    @Test
    public void averageColourMenuReturnsRgbText() {
        DialogColorScan screen = scan("10YR 5/4");
        chooseFromMenu(screen, 1);
        int average = shownColour(screen);
        // The RGB text uses the swatch's drawn colour, so JPEG error does not break the
        // comparison.
        assertEquals("RGB: " + Color.red(average) + "," + Color.green(average) + "," + Color.blue(average),
                shadowOf(screen).getResultIntent().getStringExtra("notation"));
    }

    @Test
    @Config(shadows = MunsellScreens.NoCamera.class)
    public void withoutACameraTheScanSaysSo() {
        DialogColorScan screen = Robolectric.buildActivity(DialogColorScan.class).setup().get();
        // The camera is opened only once the surface callbacks fire, so the toast appears only
        // after showSurface.
        MunsellScreens.showSurface(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera is not available", ShadowToast.getTextOfLatestToast());
    }
}
