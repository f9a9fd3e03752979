package org.eu.archaeologica.ilium.materials;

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

/**
 * Administration tab of the material form holding the author and date. Its contents depend on the
 * mode reported by MaterialsFormMain.
 */
public class MaterialsFormAdministration extends Fragment implements DatePickerFragment.TheListener {

    Button buttonSetDate;
    EditText editTextFilledByAuthor;
    TextView editTextDate;
    SQLiteDatabase db;
    SharedPreferences settings;
    public static final String PREFS_NAME = "iliumPreferencesFile";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Here we get the database name, directory and retrieve them in a single place for the whole application.
        // This is saved as variables within the global object org.eu.archaeologica.ilium.Globals
        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        Globals.dbName = settings.getString("db", "");
        Globals.dbDir = settings.getString("dbDir", "");

        // Drops the last extension only: "site.db" gives "site".
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");


        View view = inflater.inflate(R.layout.materials_form_administration, container, false);
        editTextFilledByAuthor = view.findViewById(R.id.suFormEditTextFilledByAuthor);
        editTextDate = view.findViewById(R.id.suFormEditTextDate);
        buttonSetDate = view.findViewById(R.id.formButtonSetDate);

        // Dependent on the mode in which the form was opened (edit, view, new) verify if exists data and fill the views
        if (((MaterialsFormMain)getActivity()).getMode().equals("edit")) {
            DatabaseHelper dbHelper = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);
            db = dbHelper.getReadableDatabase();

            String idMaterial = ((MaterialsFormMain)getActivity()).getIdMaterial();
            editTextFilledByAuthor.setText(dbHelper.getValor("SELECT AUCTOR_SCHEDAE FROM MATERIAE WHERE ID = ?", db, String.valueOf(idMaterial)));
            editTextDate.setText(dbHelper.getValor("SELECT DIES FROM MATERIAE WHERE ID = ?", db, String.valueOf(idMaterial)));

            // Closed only after both reads, which share this connection.
            db.close();
        } else if (((MaterialsFormMain)getActivity()).getMode().equals("view")) {
            DatabaseHelper dbHelper = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);
            db = dbHelper.getReadableDatabase();

            String idMaterial = ((MaterialsFormMain)getActivity()).getIdMaterial();
            editTextFilledByAuthor.setText(dbHelper.getValor("SELECT AUCTOR_SCHEDAE FROM MATERIAE WHERE ID = ?", db, String.valueOf(idMaterial)));
            editTextDate.setText(dbHelper.getValor("SELECT DIES FROM MATERIAE WHERE ID = ?", db, String.valueOf(idMaterial)));

            DisableAllFieldsForView();

            db.close();

        } else if (((MaterialsFormMain)getActivity()).getMode().equals("new")) {
            // A new record starts with the session user as its author.
            editTextFilledByAuthor.setText(((MaterialsFormMain)getActivity()).getSessionData("user"));

            // this fills the date field with the current date of the device
            final Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // Sets the same date again, so this keeps today's date. Calendar.MONTH is zero-based,
            // but the formatter prints MM as one-based, in the yyyy-MM-dd form.
            cal.set(year, month, day);
            String currentDateString = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());

            editTextDate.setText(currentDateString);
        }

        // implements the button that displays the Date Select widget
        buttonSetDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDatePickerDialog(v);
            }
        });

        // if fields were filled with data due to orientation changes or tabs switching, here we retrieve that data
        Bundle bundle = getArguments();

        // fill the fields with the data retrieved from the database or from previously filled in form
        if (bundle != null) {
            editTextFilledByAuthor.setText(bundle.getString("filledBy"));
            editTextDate.setText(bundle.getString("date"));
        }

        return view;
    }

    // this method is invoked when the form is in 'view' mode
    public void DisableAllFieldsForView() {
        editTextFilledByAuthor.setEnabled(false);
        editTextDate.setEnabled(false);
        buttonSetDate.setEnabled(false);
    }

    /**
     * Returns the current text, an empty string when the field is blank.
     */
    public String getEditTextFilledByAuthor() {
        return editTextFilledByAuthor.getText().toString();
    }

    public String getEditTextDate() {
        return  editTextDate.getText().toString();
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();

        //this tells that this is the target fragment for the DialogFragment(DatePickerFragment.java)
        newFragment.setTargetFragment(this, 1);

        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void returnDate(String dateString) {
        // this is the method that receives the date string from the DatePickerFragment
        editTextDate.setText(dateString);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled. Any other result leaves the date unchanged.
        if (requestCode == 1) {
            String key_date = data.getStringExtra("key_date");
            editTextDate.setText(key_date);
        }
    }
}
