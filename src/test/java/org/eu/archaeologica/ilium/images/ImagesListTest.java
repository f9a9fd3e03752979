package org.eu.archaeologica.ilium.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.PicassoProvider;

import java.io.File;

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
        Robolectric.setupContentProvider(PicassoProvider.class, "org.eu.archaeologica.ilium.com.squareup.picasso");
        Excavation troy = new Excavation(tmp.getRoot());
        File picture = Excavation.picture(new File(troy.imageFolder, "wall.png"));
        troy.sql("INSERT INTO IMAGINES (ID, DESCRIPTIO, ITER) VALUES (?, ?, ?)", "troy-1", "North wall", picture.getPath());
        troy.sql("INSERT INTO IMAGINES (ID, DESCRIPTIO) VALUES (?, ?)", "troy-2", "Hearth");

        ListView list = troy.openList().getListView();
        assertEquals(2, list.getChildCount());
        assertEquals("troy-1\nDescription: North wall",
                ((TextView) list.getChildAt(0).findViewById(R.id.item_img_infor)).getText().toString());
        assertEquals("troy-2\nDescription: Hearth",
                ((TextView) list.getChildAt(1).findViewById(R.id.item_img_infor)).getText().toString());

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
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getCount());
        assertEquals("troy-2", ((Image) list.getItemAtPosition(0)).getId());
        assertEquals("troy-2", troy.value("SELECT group_concat(ID) FROM IMAGINES"));
    }
}
