/*
 * Exercises the image form end to end under Robolectric: each test builds the troy excavation
 * through Excavation, opens the images list from the hub's drawer, reaches the form through the
 * list's FAB or its context menu, and reads results back with SQL on the excavation database.
 * Activities the form starts for a result, such as the gallery, camera, sketch pad, image picker
 * and SU dialog, are built by hand from the intent the form queued, and their answer goes back
 * through Excavation.returnResult. Covered are ID checks, picture sources, SU links, renaming,
 * rotation, a missing link table and the SU filter.
 */
package org.eu.archaeologica.ilium.images;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ImagePickerActivity;

import id.yanuar.pena.Pena;
import id.yanuar.pena.PenaActivity;

import java.io.File;
import java.nio.file.Files;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagesFormMainTest {

    /**
     * A fresh temporary root per test keeps each test's database and images folder apart.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the list and its FAB's new-image form with this id. */
    private ActivityController<ImagesFormMain> newForm(Excavation troy, String id) {
        // The FAB click only queues an intent on the hub; startedForm builds the form from it, so
        // the form opens in new mode.
        troy.openList().getView().findViewById(R.id.fab).performClick();
        ActivityController<ImagesFormMain> controller = troy.startedForm();
        ((EditText) controller.get().findViewById(R.id.EditTextFindId)).setText(id);
        return controller;
    }

    /**
     * button is a view id inside the chooser dialog that the Image tab's FAB opens, taken as the
     * latest dialog shown.
     */
    private static void choose(ImagesFormMain form, int button) {
        Excavation.tab(form, ImagesFormImage.class).getView().findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The file that the Image tab's picture was decoded from. */
    private static String shown(ImagesFormMain form) {
        // Robolectric records the path a bitmap was decoded from, so the shown picture can be
        // compared with a file path instead of pixels.
        return shadowOf(((BitmapDrawable) Excavation.tab(form, ImagesFormImage.class).imageView.getDrawable())
                .getBitmap()).getCreatedFromPath();
    }

    @Test
    public void newImageFromTheListIsRecordedAndListed() {
        Excavation troy = new Excavation(tmp.getRoot());
        ImagesFormMain form = newForm(troy, "troy-7").get();
        ((EditText) form.findViewById(R.id.Type)).setText("Photo");
        ((EditText) form.findViewById(R.id.AutocompleteDescription)).setText("Kiln, south face");
        Excavation.ok(form);

        assertTrue(form.isFinishing());
        assertEquals("The image troy-7 has been saved.", ShadowToast.getTextOfLatestToast());
        // Description and type land in the DESCRIPTIO and GENUS columns of IMAGINES.
        assertEquals("Kiln, south face",
                troy.value("SELECT DESCRIPTIO FROM IMAGINES WHERE ID = ? AND GENUS = ?", "troy-7", "Photo"));
        // Pausing and resuming the hub lets the list reload after the form closed; troy-7, the
        // only image, sits at position 0.
        troy.controller.pause().resume();
        ListView list = ((ImagesList) troy.hub.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        assertEquals("troy-7", ((Image) list.getItemAtPosition(0)).getId());
    }

    @Test
    public void idOfAnotherExcavationOrAlreadyRecordedIsRefused() {
        Excavation troy = new Excavation(tmp.getRoot());
        // A bare row with just an ID is enough to make troy-1 taken.
        troy.sql("INSERT INTO IMAGINES (ID) VALUES (?)", "troy-1");
        ImagesFormMain form = newForm(troy, "rome-1").get();
        Excavation.ok(form);
        // The ID must start with the excavation name and a dash, so rome-1 is refused before
        // troy-1 is tried.
        assertEquals("The ID must start with 'troy-'", Excavation.dialogMessage());

        ((EditText) form.findViewById(R.id.EditTextFindId)).setText("troy-1");
        Excavation.ok(form);
        assertEquals("The image troy-1 already exists.", Excavation.dialogMessage());
        assertFalse(form.isFinishing());
        // Both refusals show a dialog and keep the form open, and the count of 1 shows nothing was
        // inserted.
        assertEquals("1", troy.value("SELECT COUNT(*) FROM IMAGINES"));
    }

    @Test
    public void galleryPictureIsCopiedIntoTheFolderAndTheCameraWritesThere() throws Exception {
        Excavation troy = new Excavation(tmp.getRoot());
        ActivityController<ImagesFormMain> controller = newForm(troy, "troy-5");
        ImagesFormMain form = controller.get();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0042.png");
        // Inserting into the shadow MediaStore gives a uri and a DATA path; a real PNG is then
        // written at that path so the form has bytes to copy.
        Uri media = form.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File picked;
        try (Cursor row = form.getContentResolver().query(media, null, null, null, null)) {
            row.moveToFirst();
            picked = new File(row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA)));
        }
        picked.getParentFile().mkdirs();
        Excavation.picture(picked);
        // With both permissions granted, the chooser's buttons go straight to the gallery or
        // camera.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        choose(form, R.id.btnChoosePath);
        Excavation.returnResult(controller, Activity.RESULT_OK, new Intent().setData(media));
        // The gallery copy is named after the media entry's display name and placed in
        // troy_images.
        File copy = new File(troy.imageFolder, "IMG_0042.png");
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getPath(), shown(form));

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registering a camera activity lets the capture intent resolve.
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        choose(form, R.id.btnTakePhoto);
        // peek leaves the queued intent in place so returnResult can take it later; its output uri
        // comes from the app's content provider.
        Uri output = shadowOf(form).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File[] photos = troy.imageFolder.listFiles((dir, name) -> name.startsWith("JPEG_"));
        // Before the camera runs, exactly one JPEG_ file already exists in the images folder, the
        // one the uri points at.
        assertEquals(1, photos.length);
        assertEquals("org.eu.archaeologica.ilium.contentprovider", output.getAuthority());
        assertTrue(output.getPath().endsWith(photos[0].getPath()));
        // A camera given EXTRA_OUTPUT writes into that file and returns RESULT_OK with no data, as
        // done here.
        Excavation.picture(photos[0]);
        Excavation.returnResult(controller, Activity.RESULT_OK, null);
        assertEquals(photos[0].getPath(), shown(form));

        Excavation.ok(form);
        // ITER keeps the path of the picture shown last, the photo rather than the earlier gallery
        // copy.
        assertEquals(photos[0].getPath(), troy.value("SELECT ITER FROM IMAGINES WHERE ID = ?", "troy-5"));
    }

    /** Saves the pad that the form started and hands the drawing back to the form; returns its path. */
    private static String saveDrawing(ActivityController<ImagesFormMain> controller) {
        // peek leaves the intent queued, so returnResult can still take it from the form
        // afterwards.
        Intent started = shadowOf(controller.get()).peekNextStartedActivityForResult().intent;
        PenaActivity pena = Robolectric.buildActivity(PenaActivity.class, started).setup().get();
        ((ViewGroup) ((ViewGroup) pena.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        Intent drawing = shadowOf(pena).getResultIntent();
        // The pad's own result code is passed on unchanged.
        Excavation.returnResult(controller, shadowOf(pena).getResultCode(), drawing);
        return Pena.getFilePath(drawing);
    }

    @Test
    public void sketchesOnABlankPadOrOnAPickedPhotoAreSavedInTheFolder() throws Exception {
        Excavation troy = new Excavation(tmp.getRoot());
        ActivityController<ImagesFormMain> controller = newForm(troy, "troy-6");
        ImagesFormMain form = controller.get();

        choose(form, R.id.btnSketch);
        File sketch = new File(saveDrawing(controller));
        assertEquals(troy.imageFolder, sketch.getParentFile());
        // A sketch on a blank pad is saved as PNG inside the images folder.
        assertTrue(sketch.getName().endsWith(".png"));
        assertEquals(sketch.getPath(), shown(form));

        choose(form, R.id.btnSketchOnImage);
        // The picker is built from the form's queued intent and itself handed a file uri as a
        // gallery would; the intent it returns is what the form receives.
        ActivityController<ImagePickerActivity> picker = Robolectric.buildActivity(ImagePickerActivity.class,
                shadowOf(form).peekNextStartedActivityForResult().intent).setup();
        File photo = Excavation.picture(tmp.newFile("trench.png"));
        Excavation.returnResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent picked = shadowOf(picker.get()).getResultIntent();
        Excavation.returnResult(controller, Activity.RESULT_OK, picked);
        // The form reopens the pad with the picked file's path in the pad's background-image
        // extra.
        assertEquals(ImagePicker.getFirstImageOrNull(picked).getPath(), shadowOf(form)
                .peekNextStartedActivityForResult().intent.getStringExtra("id.yanuar.pena.backgroundImage"));
        File drawing = new File(saveDrawing(controller));
        assertEquals(troy.imageFolder, drawing.getParentFile());
        // A drawing over a picked photo is saved as JPEG, unlike the blank-pad sketch.
        assertTrue(drawing.getName().endsWith(".jpg"));

        Excavation.ok(form);
        // ITER ends with the later drawing, not the first sketch.
        assertEquals(drawing.getPath(), troy.value("SELECT ITER FROM IMAGINES WHERE ID = ?", "troy-6"));
    }

    /** Adds the SU through the SUs tab's dialog, whose spinner shows the excavation's SUs. */
    private static void linkSu(ActivityController<ImagesFormMain> controller) {
        Excavation.tab(controller.get(), ImagesFormRelationsSU.class).getView().findViewById(R.id.fab).performClick();
        DialogAddSURelations dialog = Robolectric.buildActivity(DialogAddSURelations.class,
                shadowOf(controller.get()).peekNextStartedActivityForResult().intent).setup().get();
        // The spinner starts on the first SU, so OK without choosing links troy-SU1, the only one.
        dialog.findViewById(R.id.okButton).performClick();
        Excavation.returnResult(controller, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void anExistingSuIsLinkedOnceAndOkStoresTheLink() {
        Excavation troy = new Excavation(tmp.getRoot());
        troy.sql("INSERT INTO SU (ID) VALUES (?)", "troy-SU1");
        ActivityController<ImagesFormMain> controller = newForm(troy, "troy-8");
        linkSu(controller);
        assertEquals("troy-SU1", Excavation.tab(controller.get(), ImagesFormRelationsSU.class).getRelationsList().get(0).getIdUE());

        linkSu(controller);
        // Linking the same SU a second time is refused with a dialog, leaving one entry.
        assertEquals("This SU is already linked.", Excavation.dialogMessage());
        assertEquals(1, Excavation.tab(controller.get(), ImagesFormRelationsSU.class).getRelationsList().size());

        Excavation.ok(controller.get());
        // OK writes the link as an ID_US, ID_IMAGINIS row.
        assertEquals("troy-SU1", troy.value("SELECT ID_US FROM COLLIGATIONES_SU_IMAGINUM WHERE ID_IMAGINIS = ?", "troy-8"));
    }

    @Test
    public void editFromTheContextMenuRenamesTheImageAndItsLinks() {
        Excavation troy = new Excavation(tmp.getRoot());
        troy.sql("INSERT INTO IMAGINES (ID, DESCRIPTIO) VALUES (?, ?)", "troy-1", "Gate");
        troy.sql("INSERT INTO SU (ID) VALUES (?)", "troy-SU1");
        troy.sql("INSERT INTO COLLIGATIONES_SU_IMAGINUM (ID_US, ID_IMAGINIS) VALUES (?, ?)", "troy-SU1", "troy-1");
        // Entry 0 of the first row's context menu opens the form in edit mode for troy-1.
        Excavation.contextMenu(troy.openList().getListView(), 0, 0);
        ImagesFormMain form = troy.startedForm().get();
        assertEquals("edit", form.getMode());
        assertEquals("Gate", ((EditText) form.findViewById(R.id.AutocompleteDescription)).getText().toString());

        ((EditText) form.findViewById(R.id.EditTextFindId)).setText("troy-9");
        ((EditText) form.findViewById(R.id.AutocompleteDescription)).setText("Gate, east side");
        Excavation.ok(form);

        // group_concat lists every ID carrying the new description, so exactly troy-9 means one
        // row was changed.
        assertEquals("troy-9", troy.value("SELECT group_concat(ID) FROM IMAGINES WHERE DESCRIPTIO = ?", "Gate, east side"));
        assertEquals("0", troy.value("SELECT COUNT(*) FROM IMAGINES WHERE ID = ?", "troy-1"));
        // Every link row now names troy-9; a row still holding troy-1 would show in the
        // concatenation.
        assertEquals("troy-9", troy.value("SELECT group_concat(ID_IMAGINIS) FROM COLLIGATIONES_SU_IMAGINUM"));
    }

    @Test
    public void tappingTheEmptyPictureOfANewImageOpensNothing() {
        Excavation troy = new Excavation(tmp.getRoot());
        ImagesFormMain form = newForm(troy, "troy-3").get();
        Excavation.tab(form, ImagesFormImage.class).imageView.performClick();
        // A new image has no picture yet, so clicking the view starts no activity.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void anImageOpensWithNoLinksWhereTheLinkTableIsMissing() {
        Excavation troy = new Excavation(tmp.getRoot());
        troy.sql("INSERT INTO IMAGINES (ID) VALUES (?)", "troy-1");
        // Dropping the link table before the form opens checks that the SUs tab comes up empty.
        troy.sql("DROP TABLE COLLIGATIONES_SU_IMAGINUM");
        Excavation.contextMenu(troy.openList().getListView(), 0, 0);
        ImagesFormMain form = troy.startedForm().get();
        assertEquals(0, Excavation.tab(form, ImagesFormRelationsSU.class).getRelationsList().size());
    }

    @Test
    public void anIdChangedBeforeARotationIsSavedOnTheEditedImage() {
        Excavation troy = new Excavation(tmp.getRoot());
        troy.sql("INSERT INTO IMAGINES (ID, DESCRIPTIO) VALUES (?, ?)", "troy-1", "Gate");
        Excavation.contextMenu(troy.openList().getListView(), 0, 0);
        ActivityController<ImagesFormMain> controller = troy.startedForm();
        ((EditText) controller.get().findViewById(R.id.EditTextFindId)).setText("troy-9");
        // recreate rebuilds the form as a rotation does, so the edited ID must survive through
        // saved state.
        controller.recreate();
        Excavation.ok(controller.get());
        // Only one ID carries Gate, so the opened troy-1 was renamed rather than a second row
        // added.
        assertEquals("troy-9", troy.value("SELECT group_concat(ID) FROM IMAGINES WHERE DESCRIPTIO = ?", "Gate"));
    }

    @Test
    public void theSuDialogClosesWithoutSusAndListsThemAfterAProcessRestart() {
        Excavation troy = new Excavation(tmp.getRoot());
        ActivityController<ImagesFormMain> controller = newForm(troy, "troy-4");
        Excavation.tab(controller.get(), ImagesFormRelationsSU.class).getView().findViewById(R.id.fab).performClick();
        Intent started = shadowOf(controller.get()).peekNextStartedActivityForResult().intent;
        DialogAddSURelations empty = Robolectric.buildActivity(DialogAddSURelations.class, started).setup().get();
        empty.findViewById(R.id.okButton).performClick();
        assertTrue(empty.isFinishing());
        // With no SUs in the excavation, OK finishes the dialog with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        troy.sql("INSERT INTO SU (ID) VALUES (?)", "troy-SU1");
        // Blanking the paths held in Globals, the way a restarted process would begin, checks that
        // the dialog rebuilt from the same intent still finds the excavation's SUs.
        Globals.dbName = "";
        Globals.dbPath = "";
        DialogAddSURelations dialog = Robolectric.buildActivity(DialogAddSURelations.class, started).setup().get();
        assertEquals("troy-SU1", ((Spinner) dialog.findViewById(R.id.item)).getSelectedItem());
    }

    @Test
    public void shorteningTheSuFilterShowsTheLinksItMatchesAgain() throws Exception {
        Excavation troy = new Excavation(tmp.getRoot());
        troy.sql("INSERT INTO IMAGINES (ID) VALUES (?)", "troy-1");
        troy.sql("INSERT INTO COLLIGATIONES_SU_IMAGINUM (ID_US, ID_IMAGINIS) VALUES (?, ?), (?, ?)",
                "troy-SU1", "troy-1", "troy-SU12", "troy-1");
        Excavation.contextMenu(troy.openList().getListView(), 0, 0);
        ListAdapter adapter = Excavation.tab(troy.startedForm().get(), ImagesFormRelationsSU.class).getListView().getAdapter();
        for (String text : new String[]{"SU12", "SU1"}) {
            boolean[] done = {false};
            ((Filterable) adapter).getFilter().filter(text, count -> done[0] = true);
            // Filtering runs off the main thread and posts its result; this waits up to 500 rounds
            // of 10 ms, about five seconds, idling the looper each round until the listener marks
            // it done.
            for (int i = 0; !done[0] && i < 500; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // After narrowing to SU12 and widening back to SU1, both links match again, so the filter
        // has to work from the full list, not from the previous narrowed result.
        assertEquals(2, adapter.getCount());
    }
}
