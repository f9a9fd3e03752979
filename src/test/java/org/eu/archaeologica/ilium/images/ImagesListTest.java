/*
 * Exercises the image list on an excavation built by the Excavation helper. Each test inserts rows
 * into IMAGINES, opens the list, and checks what the rows show or what a tap, context menu or
 * scroll does. Two tests register Picasso's provider first because they show a thumbnail from a
 * PNG written to the excavation's image folder. The main looper is driven by hand so that queued
 * work and image loads finish before the asserts.
 */
package org.eu.archaeologica.ilium.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.time.Duration;

import org.eu.archaeologica.ilium.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ImagesListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listShowsRecordedImagesAndARowOpensItForViewing() throws Exception {
        // Picasso takes its context from PicassoProvider, so it is set up here under the app's
        // authority before any thumbnail loads.
        Robolectric.setupContentProvider(PicassoProvider.class, "org.eu.archaeologica.ilium.com.squareup.picasso");
        Excavation troy = new Excavation(tmp.getRoot());
        File picture = Excavation.picture(new File(troy.imageFolder, "wall.png"));
        troy.sql("INSERT INTO IMAGINES (ID, DESCRIPTIO, ITER) VALUES (?, ?, ?)", "troy-1", "North wall", picture.getPath());
        // troy-2 has no ITER, so only troy-1 has a picture.
        troy.sql("INSERT INTO IMAGINES (ID, DESCRIPTIO) VALUES (?, ?)", "troy-2", "Hearth");

        ListView list = troy.openList().getListView();
        assertEquals(2, list.getChildCount());
        // Each row's info text is the ID, a line break, then "Description: " and DESCRIPTIO.
        assertEquals("troy-1\nDescription: North wall",
                ((TextView) list.getChildAt(0).findViewById(R.id.item_img_infor)).getText().toString());
        assertEquals("troy-2\nDescription: Hearth",
                ((TextView) list.getChildAt(1).findViewById(R.id.item_img_infor)).getText().toString());

        // Tapping row 1 must open the form for troy-2 in view mode, with its ID field locked.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ImagesFormMain form = troy.startedForm().get();
        assertEquals("view", form.getMode());
        assertEquals("troy-2", Excavation.tab(form, ImagesFormGeneral.class).getEditTextId());
        assertFalse(form.findViewById(R.id.EditTextFindId).isEnabled());
    }

    @Test
    public void deleteFromTheContextMenuOnceConfirmedRemovesTheImage() {
        Excavation troy = new Excavation(tmp.getRoot());
        troy.sql("INSERT INTO IMAGINES (ID) VALUES (?)", "troy-1");
        troy.sql("INSERT INTO IMAGINES (ID) VALUES (?)", "troy-2");
        ListView list = troy.openList().getListView();

        Excavation.contextMenu(list, 0, 1);
        assertEquals("Do you want to delete the image 'troy-1'?", Excavation.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the confirmation finish before the list and the table are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getCount());
        assertEquals("troy-2", ((Image) list.getItemAtPosition(0)).getId());
        // group_concat joins every remaining ID with commas, so a lone troy-2 shows that troy-1 is
        // gone from the table and not just from the adapter.
        assertEquals("troy-2", troy.value("SELECT group_concat(ID) FROM IMAGINES"));
    }

    @Test
    public void aRowReusedForAnImageWithoutPictureShowsNoThumbnail() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, "org.eu.archaeologica.ilium.com.squareup.picasso");
        Excavation troy = new Excavation(tmp.getRoot());
        File picture = Excavation.picture(new File(troy.imageFolder, "wall.png"));
        troy.sql("INSERT INTO IMAGINES (ID, ITER) VALUES (?, ?)", "troy-01", picture.getPath());
        // Forty rows in all, so scrolling by one list height makes row views leave the screen and
        // be reused.
        for (int i = 2; i <= 40; i++) {
            troy.sql("INSERT INTO IMAGINES (ID) VALUES (?)", String.format("troy-%02d", i));
        }
        ListView list = troy.openList().getListView();
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.item_img_icon);
        // The thumbnail loads off the main thread; polling up to 500 rounds of a 10 ms sleep plus
        // 50 ms of looper time gives it time to arrive.
        for (int i = 0; thumbnail.getDrawable() == null && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(thumbnail.getDrawable());

        list.scrollListBy(list.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        // The thumbnail's row is still in the list after the scroll, so it was rebound to a later
        // image with no ITER and must not keep troy-01's picture.
        assertSame(list, thumbnail.getParent().getParent());
        assertNull(thumbnail.getDrawable());
    }

    @Test
    public void anImageOpensWithItsOwnFieldsBesideAnIdDifferingInCase() {
        Excavation troy = new Excavation(tmp.getRoot());
        troy.sql("INSERT INTO IMAGINES (ID, DESCRIPTIO) VALUES (?, ?)", "troy-a", "Kiln");
        troy.sql("INSERT INTO IMAGINES (ID, DESCRIPTIO) VALUES (?, ?)", "troy-A", "Gate");
        ListView list = troy.openList().getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        ImagesFormMain form = troy.startedForm().get();
        assertEquals("troy-A", Excavation.tab(form, ImagesFormGeneral.class).getEditTextId());
        assertEquals("Gate", Excavation.tab(form, ImagesFormGeneral.class).getEditTextDescription());
    }
}
