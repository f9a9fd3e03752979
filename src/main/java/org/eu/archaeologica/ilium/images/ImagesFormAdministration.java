/*
 * A fragment holding the record-keeping part of an image form: who filled in the record and on
 * what date. In onCreateView it reloads the current database name into Globals, inflates the
 * layout, then fills the two fields according to the host activity's mode. In "edit" and "view"
 * mode it reads AUCTOR_SCHEDAE and DIES for the current image id; in "new" mode it uses the
 * session user and today's date. Bundle arguments, applied last, override all of these. A date
 * picker returns its choice through returnDate or onActivityResult, and the host reads the fields
 * back through the getters.
 */
package org.eu.archaeologica.ilium.images;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.utilities.DatePickerFragment;

public class ImagesFormAdministration extends Fragment implements DatePickerFragment.TheListener {

    EditText editTextFilledByAuthor;
    TextView editTextDate;
    Button buttonSetDate;

    SharedPreferences settings;
    SQLiteDatabase db;
    public static final String PREFS_NAME = "iliumPreferencesFile";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Retrieve the name of the current database from a saved SharedPreferences
        settings = (getActivity()).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Globals fields are static and shared, and each of these fragments rewrites them from
        // preferences when its view is created; a missing key yields an empty string.
        Globals.dbName = settings.getString("db","");
        Globals.dbDir = settings.getString("dbDir","");
        // Strips only the last extension: "site.db" becomes "site" and "a.b.db" becomes "a.b"; a
        // name with no dot is left unchanged.
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");

        View rootView  = inflater.inflate(R.layout.materials_form_administration, container, false);
        editTextFilledByAuthor=rootView.findViewById(R.id.suFormEditTextFilledByAuthor);
        editTextDate    =rootView.findViewById(R.id.suFormEditTextDate);
        buttonSetDate   =rootView.findViewById(R.id.formButtonSetDate);




        String activityMode;
        // The host must be ImagesFormMain or the cast throws, and the mode must be non-null; a
        // value other than "edit", "view" or "new" leaves the inflated fields untouched.
        activityMode=((ImagesFormMain)getActivity()).getMode();

        if (activityMode.equals("edit")) {
            DatabaseHelper dbHelper = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);
            db = dbHelper.getReadableDatabase();
            // An id such as O'Neil becomes O''Neil, so it stays inside the quoted SQL literal
            // below.
            String id = escapeQuotes(((ImagesFormMain) getActivity()).getIdImage());
             String query= "SELECT AUCTOR_SCHEDAE FROM IMAGINES WHERE ID = '"+id+"'";
            String filledBy = dbHelper.getValor(query, db);
            editTextFilledByAuthor.setText(filledBy);
            query= "SELECT DIES FROM IMAGINES WHERE ID = '"+id+"'";
            String date = dbHelper.getValor(query, db);
            editTextDate.setText(date);
            // Both single-value queries share one open connection, which is closed only after both
            // reads.
            db.close();
        }
        else if (activityMode.equals("view")) {
            DatabaseHelper dbHelper = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);
            db = dbHelper.getReadableDatabase();

            String id = escapeQuotes(((ImagesFormMain) getActivity()).getIdImage());
            String query= "SELECT AUCTOR_SCHEDAE FROM IMAGINES WHERE ID = '"+id+"'";

            String filledBy = dbHelper.getValor(query, db);
            editTextFilledByAuthor.setText(filledBy);
            query= "SELECT DIES FROM IMAGINES WHERE ID = '"+id+"'";


             String date = dbHelper.getValor(query, db);
            editTextDate.setText(date);
            // Same reads as edit mode, then the fields are locked so the record can only be
            // viewed.
            DisableAllFieldsForView();
            db.close();
        }
        else if (activityMode.equals("new")) {

            // A new record defaults its author to the session's "user" value.
            editTextFilledByAuthor.setText(((ImagesFormMain) getActivity()).getSessionData("user"));
            String pattern = "yyyy-MM-dd";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            final Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, but the yyyy-MM-dd pattern prints the month counted
            // from 1, with four-digit year and two-digit month and day.
            cal.set(year, month, day);
            String date = simpleDateFormat.format(cal.getTime());
            editTextDate.setText(date);

        }

        // The button that triggers the DatePickerDialog
        buttonSetDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(view);
            }
        });

        //Get passed values from the form main
        Bundle args = getArguments();
        // Arguments are applied after the mode branch, so they override both database values and
        // defaults; a missing key passes null, which a TextView shows as empty text.
        if (args != null) {
            editTextFilledByAuthor.setText(args.getString("filledBy"));
            editTextDate.setText(args.getString("date"));

        }
        return rootView;
    }

    // Doubles single quotes so the value can be used inside an SQL string literal
    private static String escapeQuotes(String value) {
        // A null value passes through unchanged; it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Must run after onCreateView has found the views, or the fields are still null.
     */
    public void DisableAllFieldsForView(){
        editTextFilledByAuthor.setEnabled(false);
        editTextDate.setEnabled(false);
        buttonSetDate.setEnabled(false);


    }
    /**
     * Reads the live widget text, so it reflects any user edits made since loading.
     */
    public String getEditTextFilledByAuthor() {
        return editTextFilledByAuthor.getText().toString();
    }

    public String getEditTextDate() {
        return editTextDate.getText().toString();
    } //getDate

    /**
     * Creates and shows a DatePickerFragment to allow the user to select a date
     * @param v
     */
    public void showDatePickerDialog(View v) {

        DialogFragment newFragment = new DatePickerFragment();
        // Request code 1 is the one onActivityResult checks for.
        newFragment.setTargetFragment(ImagesFormAdministration.this, 1);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Called from the DatePickerFragment (via its interface) when a date has been set.
     * Sets the chosen date in the date field
     * @param date
     */
    @Override
    public void returnDate(String date) {
        // The picker calls this through the TheListener interface and the new date replaces
        // whatever the field showed.
        this.editTextDate.setText(date);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 from the date picker is handled; its date arrives in the "key_date"
        // extra.
        if (requestCode == 1) {
            String date = data.getStringExtra("key_date");
            editTextDate.setText(date);
        }

    }
}
