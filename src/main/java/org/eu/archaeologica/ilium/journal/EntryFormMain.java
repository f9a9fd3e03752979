/*
 * Runs a two-tab form that views, edits or creates one row of the LIBELLUS table. The mode comes
 * from the "entry_form_mode" extra. The pager adapter builds the General and Administration
 * fragments, and instantiateItem keeps references to them; saving reads every value straight from
 * those two references. On recreation, onSaveInstanceState copies the field values into the
 * bundle, onCreate copies them back into fields and sets instanceSaved, and getItem hands them to
 * newly built fragments as arguments. The OK action runs ValidateEntry, then ValidateUniqueEntry,
 * then CreateEntry, which writes the row, returns a JournalEntry in the result intent and
 * finishes.
 */
package org.eu.archaeologica.ilium.journal;

import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.android.material.tabs.TabLayout;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;

public class EntryFormMain extends LocalizationActivity {
    public static final String SESSION_PREFS = "SessionData";
    AppSectionsPagerAdapter mAppSectionsPagerAdapter;
    ViewPager mViewPager;
    Toolbar toolbar;
    /**
     * True only when onCreate received a saved bundle. getItem then fills each new fragment's
     * arguments from the restored fields; on a first launch the fragments get no arguments.
     */
    private boolean instanceSaved = false;
    private final String TAG = getClass().getSimpleName();
    /**
     * Compared against "view", "edit" and "new". Any other value sets no title and makes
     * CreateEntry neither update nor insert.
     */
    private String mode = "";
    /**
     * The selected pager page. It is kept by the page listener and by onStop, saved under "index",
     * and reapplied in onResume.
     */
    private int currentTabIndex;
    private int entryTypeSpinnerPosition = 0;
    private String entryDescription = "";
    private String entryTitle = "";
    private String entryType = "";
    /**
     * Holds the "entry_id" extra, or after a restore the ID field's saved text; the title and
     * getIdEntry show it.
     */
    private String entryId = "";
    /**
     * Holds the ID the entry had when the form opened. entryAlreadyExists uses it so an edit that
     * keeps its own ID is not counted as a duplicate, and CreateEntry updates the row it names.
     */
    private String entryIdModified = "";
    private String entryFilledByAuthor;
    private String entryDate;
    /**
     * Set by instantiateItem and null until the pager has built page 0; every save step
     * dereferences it.
     */
    private EntryFormGeneral entriesFormGeneralRegisteredFragment;
    private EntryFormAdministration entriesFormAdministrationRegisteredFragment;

    /**
     * Only delegates to the superclass.
     */
    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Returns the platform fragment manager, not the support manager the pager adapter is given in
     * onCreate.
     */
    @Override
    public FragmentManager getFragmentManager() {
        return super.getFragmentManager();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The values are read from the live fragments, so both pages must already exist; the
        // offscreen limit set in onCreate keeps both of them built.
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate
        // if the process is killed and restarted.

        savedInstanceState.putString("entry_form_mode", this.mode);
        savedInstanceState.putString("entryIdModified", this.entryIdModified);
        // Restored into entryTypeSpinnerPosition, then handed to the fragment under the same key.
        savedInstanceState.putInt("spinnerTypePosition", entriesFormAdministrationRegisteredFragment.spinnerType.getSelectedItemPosition());
        savedInstanceState.putString("entry_title", entriesFormGeneralRegisteredFragment.getEditTextTitle());
        savedInstanceState.putString("entry_description", entriesFormGeneralRegisteredFragment.getEditTextDescription());
        savedInstanceState.putString("entry_id", entriesFormGeneralRegisteredFragment.getEditTextId());
        savedInstanceState.putString("filledBy", entriesFormAdministrationRegisteredFragment.getEditTextFilledByAuthor());
        savedInstanceState.putString("date", entriesFormAdministrationRegisteredFragment.getEditTextDate());
        // onCreate restores this into currentTabIndex, and onResume then selects that page.
        savedInstanceState.putInt("index", mViewPager.getCurrentItem());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate has attached the adapter. On a first launch currentTabIndex is still
        // 0, so the General tab shows.
        mViewPager.setCurrentItem(currentTabIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.material_form_main);

        if (savedInstanceState != null) {
            instanceSaved = true;
            mode = savedInstanceState.getString("entry_form_mode");
            this.entryIdModified = savedInstanceState.getString("entryIdModified");
            currentTabIndex = savedInstanceState.getInt("index");
            entryTitle = savedInstanceState.getString("entry_title");
            entryDescription = savedInstanceState.getString("entry_description");
            entryId = savedInstanceState.getString("entry_id");
            entryFilledByAuthor = savedInstanceState.getString("filledBy");
            entryDate = savedInstanceState.getString("date");
            entryTypeSpinnerPosition = savedInstanceState.getInt("spinnerTypePosition");
        } else {
            Intent i = getIntent();
            this.mode = i.getStringExtra("entry_form_mode");
            this.entryId = i.getStringExtra("entry_id");
            // Both IDs start from the same "entry_id" extra. entryIdModified stays fixed as the row
            // key for the update, while entryId takes the edited ID field after a restore.
            this.entryIdModified = i.getStringExtra("entry_id");
        }

        // Create the adapter that will return a fragment for each of the two sections
        // of the form.
        mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is the localized prefix, a space and entryId, for example the Edit_Entry text
        // followed by " X-5".
        switch (getMode()) {
            case "view":
                getSupportActionBar().setTitle(getResources().getString(R.string.View_Entry) + " " + entryId);
                break;
            case "edit":
                getSupportActionBar().setTitle(getResources().getString(R.string.Edit_Entry) + " " + entryId);
                break;
            case "new":
                getSupportActionBar().setTitle(getResources().getString(R.string.New_Entry) + " " + entryId);
                break;
        }

        // Set up the ViewPager, attaching the adapter and setting up a listener for when the
        // user swipes between sections.
        mViewPager = findViewById(R.id.pager);
        // With only two pages, a limit of 2 keeps both fragments alive whichever tab is shown. The
        // registered references therefore stay valid and unseen fields keep their text.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAppSectionsPagerAdapter);
        // Only onPageSelected does anything: it records the page so onStop and a restore can
        // return to it.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(
                    int state) {
            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                currentTabIndex = position;
            }
        });

        // When swiping between different sections, select the corresponding tab.
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The tab labels come from getPageTitle, and tapping a tab moves the pager.
        tabLayout.setupWithViewPager(mViewPager);

    }

    @Override
    protected void onStop() {
        super.onStop();
        currentTabIndex = mViewPager.getCurrentItem();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.forms_main_menu, menu);
        // In view mode the OK item is hidden, so ValidateEntry can only be reached in edit or new
        // mode.
        MenuItem menuItem = menu.findItem(R.id.action_ok_su);
        if (getMode().equals("view")) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_ok_su) {
            ValidateEntry();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads a string from the private "SessionData" preferences and returns "" when the key is
     * absent.
     */
    public String getSessionData(String keyData) {
        SharedPreferences prefs = this.getSharedPreferences(
                SESSION_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(keyData, "");
    }

    public String getMode() {
        return mode;
    }

    /**
     * Returns the extra or restored ID, not entryIdModified, the row key that CreateEntry updates.
     */
    public String getIdEntry() {
        return entryId;
    }

    /**
     * The ID field must be non-empty and start with Globals.dbNameWithoutExtension. If that value
     * were "ABC", then "ABC-12" passes, while "" and "12" get the dialog. Only the prefix is
     * tested, so "ABC12" also passes.
     */
    public void ValidateEntry() {
        if (entriesFormGeneralRegisteredFragment.getEditTextId().length() > 0 && entriesFormGeneralRegisteredFragment.getEditTextId().startsWith(Globals.dbNameWithoutExtension)) {
            // verify that there are not any entry with this ID
            ValidateUniqueEntry();
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.Invalid_data));
            dialog.setMessage(getResources().getString(R.string.Request_valid_entry_id_format) + " '" + Globals.dbNameWithoutExtension + "-'");
            // The button only closes the dialog; nothing is saved and the form stays open.
            dialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            dialoginterface.cancel();
                        }
                    });
            dialog.create().show();
        }
    }

    /**
     * entryAlreadyExists decides from the mode and the current ID text. False leads to
     * CreateEntry; true shows a dialog naming the rejected ID.
     */
    public void ValidateUniqueEntry() {
        if (!entryAlreadyExists(entriesFormGeneralRegisteredFragment.getEditTextId())) {
            CreateEntry();
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.Invalid_data));
            dialog.setMessage(getResources().getString(R.string.The_entry) + " " + entriesFormGeneralRegisteredFragment.getEditTextId() + " " + getResources().getString(R.string.su_already_exists));
            dialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            dialoginterface.cancel();
                        }
                    });
            dialog.create().show();
        }
    }

    /**
     * Joins the format test and the uniqueness test in one call. The format is tested on the ID
     * field's text, while the query uses the id argument. It returns true only when the format
     * passes and no row has that ID, and every path closes the database it opens.
     */
    public boolean isValidEntry(String id) {
        //verify that the ID starts with the abbreviation of the database name.
        if (entriesFormGeneralRegisteredFragment.getEditTextId().length() > 0 && entriesFormGeneralRegisteredFragment.getEditTextId().startsWith(Globals.dbNameWithoutExtension)) {
            // verify that there are not any entry with this ID
            SQLiteDatabase db = new DatabaseHelper(this.getApplicationContext(), Globals.dbName).getWritableDatabase();
            // The ID is bound as a query argument, not built into the SQL text.
            Cursor c = db.rawQuery("SELECT * FROM LIBELLUS WHERE ID =?", new String[]{id});
            if (c.moveToFirst()) {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getResources().getString(R.string.Invalid_data));
                dialog.setMessage(getResources().getString(R.string.Request_unique_entry));
                dialog.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                                dialoginterface.cancel();
                            }
                        });
                dialog.create().show();
                // The cursor and database are closed after the dialog is shown and before
                // returning false.
                c.close();
                db.close();
                return false;
            } else {
                c.close();
                db.close();
                return true;
            }
        } else {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.Invalid_data));
            dialog.setMessage(getResources().getString(R.string.Request_valid_su_id_format) + " '" + Globals.dbNameWithoutExtension + "-'");
            dialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            dialoginterface.cancel();
                        }
                    });
            dialog.create().show();
            return false;
        }
    }

    /**
     * In "new" mode any row with this ID counts as a duplicate. In other modes a match counts only
     * when the ID differs from entryIdModified. Example when editing X-5: keeping X-5 finds the
     * row but returns false; changing to an existing X-6 returns true; changing to an unused X-7
     * returns false.
     */
    public boolean entryAlreadyExists(String id) {

        boolean entryExists = false;
        // Each call opens its own handle through the helper, and each branch below closes it.
        SQLiteDatabase db = new DatabaseHelper(this.getApplicationContext(), Globals.dbName).getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM LIBELLUS WHERE ID =?", new String[]{id});
        if (mode.equals("new")) {
            // moveToFirst is true when at least one row matched.
            entryExists = c.moveToFirst();
            c.close();
            db.close();
        } else {
            // must control if the modified entry is moved to first
            if (c.moveToNext()) {
                // A new cursor starts before its first row, so the moveToNext above has already
                // tested for any match. This test lets through the row whose ID is the one the
                // form opened with.
                if (id.equals(entryIdModified)) {
                    c.close();
                    db.close();
                    return false;
                }
                else {
                    c.close();
                    db.close();
                    return true;
                }
            } else {
                c.close();
                db.close();
                return false;
            }
        }
        // Reached only in "new" mode, because the other branch returns on every path.
        return entryExists;
    }

    /**
     * Builds the same six column values from both fragments. In edit mode it updates the row; in
     * new mode it inserts one. Exceptions in either branch are logged, and the method still
     * returns the entry to the caller and finishes.
     */
    public void CreateEntry() {
        SQLiteDatabase db = null;
        // Opens the database named Globals.dbName through the application context.
        DatabaseHelper databaseHelper = new DatabaseHelper(this.getApplicationContext(), Globals.dbName);
        db = databaseHelper.getWritableDatabase();
        // mode holds one value, so at most one of the two branches runs and closes db.
        if (mode.equals("edit")) {
            try {
                // The date field goes to DIES, the filled-by field to AUCTOR_SCHEDAE and the
                // spinner's type to GENUS; the other three columns take the General tab's fields.
                ContentValues content = new ContentValues();
                content.put("ID", entriesFormGeneralRegisteredFragment.getEditTextId());
                content.put("DIES", entriesFormAdministrationRegisteredFragment.getEditTextDate());
                content.put("TITULUS", entriesFormGeneralRegisteredFragment.getEditTextTitle());
                content.put("DESCRIPTIO", entriesFormGeneralRegisteredFragment.getEditTextDescription());
                content.put("AUCTOR_SCHEDAE", entriesFormAdministrationRegisteredFragment.getEditTextFilledByAuthor());
                content.put("GENUS", entriesFormAdministrationRegisteredFragment.getSpinnerType());

                // The row is selected by entryIdModified, the ID at opening, not the edited field.
                // A changed ID is therefore written into the same row.
                db.update("LIBELLUS", content, "ID=?", new String[]{String.valueOf(entryIdModified)});
                // The toast shows the ID as entered, which may differ from entryIdModified.
                Toast.makeText(this, getResources().getString(R.string.The_entry) + " " + entriesFormGeneralRegisteredFragment.getEditTextId() + " " + getResources().getString(R.string.been_modified), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // Log.getStackTraceString writes the full stack trace to the error log.
                Log.e(TAG, "ilium error: " + Log.getStackTraceString(e));
            } finally {
                // This will ensure that the database is closed even if there's an exception
                if (db != null) {
                    db.close();
                }
            }
        }
        if (mode.equals("new")) {
            try {
                ContentValues content = new ContentValues();
                content.put("ID", entriesFormGeneralRegisteredFragment.getEditTextId());
                content.put("DIES", entriesFormAdministrationRegisteredFragment.getEditTextDate());
                content.put("TITULUS", entriesFormGeneralRegisteredFragment.getEditTextTitle());
                content.put("DESCRIPTIO", entriesFormGeneralRegisteredFragment.getEditTextDescription());
                content.put("AUCTOR_SCHEDAE", entriesFormAdministrationRegisteredFragment.getEditTextFilledByAuthor());
                content.put("GENUS", entriesFormAdministrationRegisteredFragment.getSpinnerType());
                // Inserted under the ID the validation accepted; in "new" mode that ID matched no
                // existing row.
                db.insert("LIBELLUS", null, content);
                Toast.makeText(this, getResources().getString(R.string.The_entry) + " " + entriesFormGeneralRegisteredFragment.getEditTextId() + " " + getResources().getString(R.string.been_inserted), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Log.e(TAG, "ilium error: " + Log.getStackTraceString(e));
            } finally {
                // This will ensure that the database is closed even if there's an exception
                if (db != null) {
                    db.close();
                }
            }
        }
        // Create the new entry and give it back to the calling activity
        // We have access to its data with an intent
        JournalEntry entrada = new JournalEntry(entriesFormGeneralRegisteredFragment.getEditTextId(), entriesFormAdministrationRegisteredFragment.getEditTextDate(), entriesFormGeneralRegisteredFragment.getEditTextTitle(), entriesFormGeneralRegisteredFragment.getEditTextDescription(), entriesFormAdministrationRegisteredFragment.getEditTextFilledByAuthor(), entriesFormAdministrationRegisteredFragment.getSpinnerType());
        Intent intent = new Intent();
        // JournalEntry is Parcelable, so it can be stored as an extra under "ENTRADA_NUEVA".
        intent.putExtra("ENTRADA_NUEVA", entrada);
        // The caller receives RESULT_FIRST_USER, not RESULT_OK, together with this intent.
        setResult(RESULT_FIRST_USER, intent);
        this.finish();
    }

    /**
     * Pager adapter for the General tab and the Administrative data tab
     */
    public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Uses the support fragment manager. FragmentPagerAdapter finds fragments it has already
         * made by their position tag and keeps them there.
         */
        public AppSectionsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);

        }

        /**
         * Called only when the manager holds no fragment for that position. After a recreation
         * that restored the fragments, getItem is skipped and they keep their own saved state.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 0:
                    EntryFormGeneral entriesFormGeneralFragment = new EntryFormGeneral();
                    Bundle args = new Bundle();
                    // After recreation, pass the saved values to restore the fragment status.
                    if (instanceSaved == true) {
                        args.putString("entry_title", entryTitle);
                        args.putString("entry_description", entryDescription);
                        args.putString("entry_id", entryId);
                        entriesFormGeneralFragment.setArguments(args);
                    }

                    return entriesFormGeneralFragment;

                case 1:
                    EntryFormAdministration entriesFormAdministrationFragment = new EntryFormAdministration();
                    Bundle args1 = new Bundle();
                    // After recreation, pass the saved values to restore the fragment status.
                    if (instanceSaved == true) {
                        // The key matches the one onSaveInstanceState used, so the restored
                        // spinner position goes straight to the new fragment.
                        args1.putInt("spinnerTypePosition", entryTypeSpinnerPosition);
                        args1.putString("filledBy", entryFilledByAuthor);
                        args1.putString("date", entryDate);
                        entriesFormAdministrationFragment.setArguments(args1);
                    }

                    return entriesFormAdministrationFragment;


                // Positions other than 0 and 1 get a placeholder numbered from one; position 2,
                // for example, shows section 3.
                default:
                    // The other sections are dummy placeholders.
                    Fragment fragment = new DummySectionFragment();
                    Bundle args2 = new Bundle();
                    args2.putInt(DummySectionFragment.ARG_SECTION_NUMBER, i + 1);
                    fragment.setArguments(args2);
                    return fragment;
            }
        }

        /**
         * super.instantiateItem returns either the fragment already in the manager or a new one
         * from getItem. Capturing it here keeps the references correct after a recreation, when
         * getItem is skipped.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            // save the appropriate reference depending on position
            switch (position) {
                case 0:
                    entriesFormGeneralRegisteredFragment = (EntryFormGeneral) createdFragment;
                    break;
                case 1:
                    entriesFormAdministrationRegisteredFragment = (EntryFormAdministration) createdFragment;
                    break;
            }
            return createdFragment;
        }

        @Override
        public String getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.general);

                case 1:
                    return getResources().getString(R.string.administrative_data);
                default:
                    // Labels for other positions are built from the position plus one.
                    return "Section " + (position + 1);
            }

        }

        @Override
        public int getCount() {
            // Only the two form tabs are offered, so the pager asks for positions 0 and 1 only.
            return 2;
        }
    }

    /**
     * A dummy fragment representing a section of the app, but that simply displays dummy text.
     */
    public static class DummySectionFragment extends Fragment {
        public static final String ARG_SECTION_NUMBER = "section_number";

        public DummySectionFragment() {
        }

        /**
         * Reads the section number from the arguments that getItem always sets for this fragment
         * and formats it into dummy_section_text.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Create a new TextView and set its text to the fragment's section number argument
            // value.
            View rootView = inflater.inflate(
                    R.layout.fragment_section_dummy, container, false);
            Bundle args = getArguments();
            TextView textView = rootView.findViewById(android.R.id.text1);

            textView.setText(getString(R.string.dummy_section_text, args.getInt(ARG_SECTION_NUMBER)));

            return rootView;
        }
    }

}
