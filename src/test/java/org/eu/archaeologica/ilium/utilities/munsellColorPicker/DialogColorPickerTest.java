/*
 * Checks the Munsell chart picker and the colour data behind it. The first test opens the chart,
 * finds the tab pages and the chips of the first page, clicks one chip, presses OK and reads the
 * result intent. The second swaps in a camera that fails to open, fires the preview surface
 * callbacks by hand and expects a toast. The third reads the colour-page cursor straight from
 * DatabaseMunsellHelper and compares it with the stored colour.
 */
package org.eu.archaeologica.ilium.utilities.munsellColorPicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;

import com.google.android.material.tabs.TabLayout;

import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseMunsellHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogColorPickerTest {

    @Test
    public void chipChosenFromTheChartIsReturned() {
        DialogColorPicker screen = Robolectric.buildActivity(DialogColorPicker.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = screen.findViewById(R.id.tabs);
        // The chart has 11 tabs, and the first page is 7.5R.
        assertEquals(11, tabs.getTabCount());
        assertEquals("7.5R", tabs.getTabAt(0).getText().toString());

        // The 7.5R page lists ten notations; each chip is coloured from the database.
        GridView grid = screen.findViewById(R.id.gridview);
        assertEquals(10, grid.getAdapter().getCount());
        // Reading a grid child needs the views laid out, which setup and the idle above provide;
        // child 5 is the sixth chip.
        Button chip = (Button) grid.getChildAt(5);
        assertEquals("7.5R 4/4", chip.getText().toString());
        // The chip's background must be a ColorDrawable whose colour is the one the database
        // stores for that notation.
        assertEquals(MunsellScreens.colorint(screen, "7.5R 4/4"), ((ColorDrawable) chip.getBackground()).getColor());

        // Position and id are both 5, the same chip read above.
        grid.performItemClick(chip, 5, 5);
        screen.findViewById(R.id.okButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The chosen notation comes back under the "notation" extra.
        assertEquals("7.5R 4/4", shadowOf(screen).getResultIntent().getStringExtra("notation"));
    }

    @Test
    @Config(shadows = MunsellScreens.NoCamera.class)
    public void withoutACameraTheChartSaysSo() {
        DialogColorPicker screen = Robolectric.buildActivity(DialogColorPicker.class).setup().get();
        MunsellScreens.showSurface(screen);
        shadowOf(Looper.getMainLooper()).idle();
        // The toast text is compared as English literal text.
        assertEquals("Camera is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void colourPagesGiveEachNotationWithItsColour() {
        DatabaseMunsellHelper munsell = new DatabaseMunsellHelper(RuntimeEnvironment.getApplication());
        Cursor pages = munsell.getColorPages();
        // Reads without moving the cursor first, so it relies on getColorPages returning a cursor
        // already on a row.
        String notation = pages.getString(pages.getColumnIndexOrThrow("notation"));
        assertEquals(MunsellScreens.colorint(RuntimeEnvironment.getApplication(), notation), pages.getInt(pages.getColumnIndexOrThrow("colorint")));
        pages.close();
        munsell.close();
    }
}
