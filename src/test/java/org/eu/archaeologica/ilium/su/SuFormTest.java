package org.eu.archaeologica.ilium.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.eu.archaeologica.ilium.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SuFormTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static String count(SQLiteDatabase db, String sql) {
        return DatabaseUtils.stringForQuery(db, sql, null);
    }

    @Test
    public void addsAUnitAfterRefusingWrongValues() throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-1", "Positive", "Floor", "Roman");
        site.app.getSharedPreferences("SessionData", Context.MODE_PRIVATE).edit()
                .putString("trench", "T1").putString("area", "A").putString("sector", "S2").commit();
        RecyclerView list = site.openList();
        site.hub.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult started = shadowOf(site.hub).getNextStartedActivityForResult();
        SuFormMain form = site.form(SuFormMain.class, started);

        assertEquals("site-", text(form, R.id.EditTextFindId));
        assertEquals("T1", text(form, R.id.suFormAutocompleteTrench));
        assertEquals("S2", text(form, R.id.suFormAutocompleteSector));
        assertEquals("Floor", ((AutoCompleteTextView) form.findViewById(R.id.subType)).getAdapter().getItem(0));

        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        assertEquals("Choose a valid value for 'Type'", message());
        ((Spinner) form.findViewById(R.id.suFormSpinnerType)).setSelection(1);
        ((EditText) form.findViewById(R.id.EditTextFindId)).setText("dig-3");
        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        assertEquals("The ID must start with 'site-'", message());
        ((EditText) form.findViewById(R.id.EditTextFindId)).setText("site-1");
        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        assertEquals("The SU site-1 already exists.", message());

        ((EditText) form.findViewById(R.id.EditTextFindId)).setText("site-3");
        ((EditText) form.findViewById(R.id.subType)).setText("Ash layer");
        ((Spinner) form.findViewById(R.id.suFormPeriod_spinner)).setSelection(6);
        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        site.back(started, form);

        SQLiteDatabase db = site.db();
        assertEquals("Positive|Ash layer|Medieval|site|T1|A|S2", count(db,
                "SELECT GENUS||'|'||DEFINITIO||'|'||AEVUM||'|'||ACTIO||'|'||FOSSA||'|'||REGIO||'|'||PARS FROM SU WHERE ID = 'site-3'"));
        db.close();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ash layer", Excavation.cell(list, 1, R.id.listViewSuItemDefinition));
    }

    @Test
    public void editingRenamesTheUnitWithItsRowsAndViewingIsReadOnly() throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-1", "Positive", "Floor", "Roman");
        site.su("site-2", "Positive", "Fill", "Roman");
        SQLiteDatabase db = site.db();
        db.execSQL("INSERT INTO COLLIGATIONES_STRATIGRAPHICAE VALUES ('site-1', 'Is above', 'site-2'), ('site-2', 'Is below', 'site-1')");
        db.execSQL("INSERT INTO DIMENSIONES_SU VALUES ('site-1', 'Width', 'Average', 'Top', 'cm', 20)");
        db.execSQL("INSERT INTO MATERIAE (ID, GENUS) VALUES ('M-1', 'Clay')");
        db.execSQL("INSERT INTO COMPOSITIO_SU VALUES ('site-1', 'M-1', '', '60')");
        db.execSQL("INSERT INTO IMAGINES (ID) VALUES ('IMG-1')");
        db.execSQL("INSERT INTO COLLIGATIONES_SU_IMAGINUM VALUES ('site-1', 'IMG-1', '')");
        db.close();
        RecyclerView list = site.openList();

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        site.hub.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.edit_item));
        ShadowActivity.IntentForResult started = shadowOf(site.hub).getNextStartedActivityForResult();
        SuFormMain form = site.form(SuFormMain.class, started);
        assertEquals("Floor", text(form, R.id.subType));
        ((EditText) form.findViewById(R.id.EditTextFindId)).setText("site-5");
        ((EditText) form.findViewById(R.id.subType)).setText("Beaten floor");
        shadowOf(form).clickMenuItem(R.id.action_ok_su);
        site.back(started, form);

        db = site.db();
        assertEquals("site-5 Beaten floor", count(db, "SELECT group_concat(ID || ' ' || DEFINITIO) FROM SU WHERE ID != 'site-2'"));
        assertEquals("site-2 Is below site-5,site-5 Is above site-2", count(db,
                "SELECT group_concat(SUBIECTUS || ' ' || GENUS || ' ' || OBJECTUS) FROM (SELECT * FROM COLLIGATIONES_STRATIGRAPHICAE ORDER BY SUBIECTUS)"));
        assertEquals("site-5 site-5 site-5", count(db, "SELECT (SELECT ID_US FROM DIMENSIONES_SU) || ' ' || "
                + "(SELECT ID_US FROM COMPOSITIO_SU) || ' ' || (SELECT ID_US FROM COLLIGATIONES_SU_IMAGINUM)"));
        db.close();
        assertEquals("site-5", Excavation.cell(list, 1, R.id.listViewSuItemId));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        started = shadowOf(site.hub).getNextStartedActivityForResult();
        form = site.form(SuFormMain.class, started);
        assertEquals("Beaten floor", text(form, R.id.subType));
        assertFalse(form.findViewById(R.id.subType).isEnabled());
        assertFalse(((Toolbar) form.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_ok_su).isVisible());
    }

    @Test
    public void deletingRemovesTheUnitAndItsRows() throws Exception {
        Excavation site = new Excavation(folder);
        site.su("site-1", "Positive", "Floor", "Roman");
        site.su("site-2", "Positive", "Fill", "Roman");
        SQLiteDatabase db = site.db();
        db.execSQL("INSERT INTO COLLIGATIONES_STRATIGRAPHICAE VALUES ('site-1', 'Is above', 'site-2'), ('site-2', 'Is below', 'site-1')");
        db.execSQL("INSERT INTO DIMENSIONES_SU VALUES ('site-1', 'Width', 'Average', 'Top', 'cm', 20)");
        db.execSQL("INSERT INTO COMPOSITIO_SU VALUES ('site-1', 'M-1', '', '60')");
        db.execSQL("INSERT INTO COLLIGATIONES_SU_IMAGINUM VALUES ('site-1', 'IMG-1', '')");
        db.close();
        RecyclerView list = site.openList();

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        site.hub.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(R.id.delete_item));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Excavation.idle();

        db = site.db();
        assertEquals("site-2", count(db, "SELECT group_concat(ID) FROM SU"));
        assertEquals("0", count(db, "SELECT (SELECT COUNT(*) FROM COLLIGATIONES_STRATIGRAPHICAE) + (SELECT COUNT(*) FROM DIMENSIONES_SU)"
                + " + (SELECT COUNT(*) FROM COMPOSITIO_SU) + (SELECT COUNT(*) FROM COLLIGATIONES_SU_IMAGINUM)"));
        db.close();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("site-2", Excavation.cell(list, 0, R.id.listViewSuItemId));
    }
}
