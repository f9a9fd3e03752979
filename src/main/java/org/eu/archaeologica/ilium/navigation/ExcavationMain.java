/*
 * Runs the screen of an open excavation. onCreate first copies the excavation's name, path and
 * folder from the preferences into Globals, then builds the drawer as a flat list of section
 * headers and rows. A touch listener on the list maps a tap to the item under the finger and, for
 * a row, hands its title to open. open compares that title with the same string resources used to
 * build the drawer, and either swaps a fragment into the container or starts an activity. Export
 * is the one tool started for a result, and onActivityResult runs the export with the choices it
 * returns.
 */
package org.eu.archaeologica.ilium.navigation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.excavation.DialogStatistics;
import org.eu.archaeologica.ilium.excavation.ExcavationDetailsFragment;
import org.eu.archaeologica.ilium.globalsData.LanguageSelection;
import org.eu.archaeologica.ilium.globalsData.SessionData;
import org.eu.archaeologica.ilium.images.ImagesList;
import org.eu.archaeologica.ilium.journal.JournalList;
import org.eu.archaeologica.ilium.materials.MaterialsList;
import org.eu.archaeologica.ilium.su.SuList;
import org.eu.archaeologica.ilium.utilities.ExceptionHandler;
import org.eu.archaeologica.ilium.utilities.compass.CompassActivity;
import org.eu.archaeologica.ilium.utilities.export.DataExporter;
import org.eu.archaeologica.ilium.utilities.export.ExportData;
import org.eu.archaeologica.ilium.utilities.help_activity;
import org.eu.archaeologica.ilium.utilities.level.LevelActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The hub of an open excavation: a toolbar, the section shown in the container, and a drawer
 * whose rows open the sections and the tools. It is started with no extras; the excavation is the
 * one stored in the preferences by the start screen.
 */
public class ExcavationMain extends LocalizationActivity {

    /**
     * The keys db, dbFullPath and dbDir read in onCreate come from this preference file.
     */
    public static final String PREFS_NAME = "iliumPreferencesFile";
    /**
     * Request code that ties the ExportData result to onActivityResult; a result under any other
     * code is ignored there.
     */
    private static final int EXPORT_DATA = 9;
    private DrawerLayout drawerLayout;
    /**
     * Drawer items in display order; an adapter position is used directly as an index into this
     * list, so it and the adapter must hold the same items.
     */
    private final List<NavDrawerItem> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, so fragments restored there already find the excavation.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A missing key gives "", and with an empty dbPath DatabaseHelper opens the file by this
        // bare name.
        Globals.dbName = settings.getString("db", "");
        Globals.dbPath = settings.getString("dbFullPath", "");
        Globals.dbDir = settings.getString("dbDir", "");
        // Strips only the last extension: "trench.v2.db" gives "trench.v2"; a name with no dot, or
        // ending in a dot, stays unchanged.
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");
        // An opened excavation can be edited; "0" is the value the screens check.
        settings.edit().putString("viewMode", "0").apply();
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, so from here on it catches uncaught errors on every thread
        // that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.excavation_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(Globals.dbNameWithoutExtension);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(toggle);
        // syncState draws the drawer icon to match the drawer's current state, such as after a
        // restore.
        toggle.syncState();

        // These titles are the keys open compares against, so a new row needs a matching branch
        // there or a tap on it does nothing.
        items.add(NavDrawerItem.section(getString(R.string.excavation)));
        items.add(NavDrawerItem.row(getString(R.string.excavation_details)));
        items.add(NavDrawerItem.section(getString(R.string.records)));
        items.add(NavDrawerItem.row(getString(R.string.Stratigraphic_units)));
        items.add(NavDrawerItem.row(getString(R.string.Images)));
        items.add(NavDrawerItem.row(getString(R.string.Materials)));
        items.add(NavDrawerItem.row(getString(R.string.Journal)));
        items.add(NavDrawerItem.section(getString(R.string.tools)));
        items.add(NavDrawerItem.row(getString(R.string.action_compass)));
        items.add(NavDrawerItem.row(getString(R.string.action_level)));
        items.add(NavDrawerItem.row(getString(R.string.export)));
        items.add(NavDrawerItem.section(getString(R.string.settings)));
        items.add(NavDrawerItem.row(getString(R.string.session_data)));
        items.add(NavDrawerItem.row(getString(R.string.language)));
        items.add(NavDrawerItem.row(getString(R.string.action_help)));

        final RecyclerView drawerList = findViewById(R.id.drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.setAdapter(new NavigationDrawerAdapter(this, items));
        // The adapter has no click handling: a tap on a row opens it, a tap on a section does nothing.
        final GestureDetector tapDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes onTouchEvent report true on the up event of a single tap,
                // the only event acted on below; down, scroll and fling report false.
                return true;
            }
        });
        // Each tap is a tap: taps in quick succession are not taken for a double tap.
        tapDetector.setOnDoubleTapListener(null);
        // It only watches touches: it returns false every time, so the list still scrolls and the
        // rows still get their touches.
        drawerList.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                // A touch between rows or below the last one finds no child and is ignored.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && tapDetector.onTouchEvent(e)) {
                    NavDrawerItem item = items.get(recyclerView.getChildAdapterPosition(child));
                    if (item.isRow()) {
                        open(item.getRow());
                        // The drawer closes only after a row opens something, so it stays open
                        // after a tap on a header.
                        drawerLayout.closeDrawers();
                    }
                }
                return false;
            }
        });

        // On a restore the fragment manager brings back the section that was shown, so the details
        // fragment is added only on a first start.
        if (savedInstanceState == null) {
            open(getString(R.string.excavation_details));
        }
    }

    /**
     * Shows the section or starts the tool whose drawer row has this title.
     */
    void open(String title) {
        // Titles are compared as localized strings, so these branches and the drawer rows must use
        // the same resources; a title that matches no branch does nothing.
        if (title.equals(getString(R.string.excavation_details))) {
            show(new ExcavationDetailsFragment());
        } else if (title.equals(getString(R.string.Stratigraphic_units))) {
            show(new SuList());
        } else if (title.equals(getString(R.string.Images))) {
            show(new ImagesList());
        } else if (title.equals(getString(R.string.Materials))) {
            show(new MaterialsList());
        } else if (title.equals(getString(R.string.Journal))) {
            show(new JournalList());
        } else if (title.equals(getString(R.string.action_compass))) {
            startActivity(new Intent(this, CompassActivity.class));
        } else if (title.equals(getString(R.string.action_level))) {
            startActivity(new Intent(this, LevelActivity.class));
        } else if (title.equals(getString(R.string.export))) {
            // Only export waits for a result, which returns to onActivityResult under EXPORT_DATA.
            startActivityForResult(new Intent(this, ExportData.class), EXPORT_DATA);
        } else if (title.equals(getString(R.string.session_data))) {
            startActivity(new Intent(this, SessionData.class));
        } else if (title.equals(getString(R.string.language))) {
            startActivity(new Intent(this, LanguageSelection.class));
        } else if (title.equals(getString(R.string.action_help))) {
            // The topic extra picks the help section for this screen.
            startActivity(new Intent(this, help_activity.class).putExtra("topic", "excavation"));
        }
    }

    /**
     * Writes the records and file type chosen in ExportData and tells where the file went.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled export does nothing; otherwise data is read for the recordType and fileType
        // extras.
        if (requestCode == EXPORT_DATA && resultCode == RESULT_OK) {
            try {
                // The exporter returns the written file, and its path goes into the toast.
                String path = new DataExporter().exportRecords(this, data.getStringExtra("recordType"),
                        data.getStringExtra("fileType")).getPath();
                Toast.makeText(this, getString(R.string.exported_to) + " " + path, Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                // An I/O failure is logged and shown as a generic error, and the activity stays
                // open.
                Log.e("ExcavationMain", "ilium error. Data export failed. " + e);
                Toast.makeText(this, R.string.Error_occurred, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void show(Fragment fragment) {
        // No back stack entry is added, so the back key leaves the activity and does not return to
        // the previous section.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * No billing service is in the app, so nothing is ever purchased.
     */
    public boolean isPremiumPurchased() {
        return false;
    }

    public void GetStatistics(String stats) {
        // Hands the statistics text to DialogStatistics under the extra key stats.
        startActivity(new Intent(this, DialogStatistics.class).putExtra("stats", stats));
    }
}
