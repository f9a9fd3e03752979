/*
 * Fragment for an entry's type, author and date, driven by the mode string that the hosting
 * EntryFormMain reports. In "edit" it loads the stored values by entry ID, in "view" it also
 * disables every control, and in "new" it fills the author from session data and the date with
 * today. Saved state and then fragment arguments are applied last and override what was loaded. A
 * DatePickerFragment targeted at this fragment returns a chosen date through returnDate or
 * onActivityResult. The getters let the host read the current values when saving.
 */
package org.eu.archaeologica.ilium.journal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.eu.archaeologica.ilium.Globals;
import org.eu.archaeologica.ilium.R;
import org.eu.archaeologica.ilium.database.DatabaseHelper;
import org.eu.archaeologica.ilium.utilities.DatePickerFragment;

public class EntryFormAdministration extends Fragment implements DatePickerFragment.TheListener {

    /**
     * The same preferences file name is used by EntryFormGeneral, so both fragments read the same
     * stored database settings.
     */
    public static final String PREFS_NAME = "iliumPreferencesFile";

    TextView editTextDate;
    SQLiteDatabase db;
    SharedPreferences settings;
    Spinner spinnerType;
    EditText editTextFilledByAuthor;
    Button buttonSetDate;
    ArrayAdapter<CharSequence> adapterSpinnerType;

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {


        // The database settings are reloaded on each view creation, so the DatabaseHelper below
        // opens the database chosen last; unset keys give empty strings.
        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Globals.dbName = settings.getString("db", "");
        Globals.dbDir = settings.getString("dbDir", "");
        // The regex strips only the last extension, for example "troy.db" becomes "troy" and
        // "a.b.db" becomes "a.b"; a name without a dot is unchanged.
        Globals.dbNameWithoutExtension = Globals.dbName.replaceFirst("[.][^.]+$", "");


        View view = inflater.inflate(R.layout.entry_form_administration, container, false);

        editTextFilledByAuthor = view.findViewById(R.id.suFormEditTextFilledByAuthor);
        editTextDate = view.findViewById(R.id.suFormEditTextDate);
        buttonSetDate = view.findViewById(R.id.formButtonSetDate);
        spinnerType = view.findViewById(R.id.Type);

        String[] entryTypeArray = getResources().getStringArray(R.array.entry_type_array);
        // The array is copied into an ArrayList because a list from Arrays.asList has a fixed
        // size, and the adapter.add calls below would then throw UnsupportedOperationException.
        List<CharSequence> listaType = new ArrayList<>(Arrays.asList(entryTypeArray));

        adapterSpinnerType = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, listaType);
        adapterSpinnerType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(adapterSpinnerType);

        if (((EntryFormMain)getActivity()).getMode().equals("edit")) {
            DatabaseHelper bd = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);
            db = bd.getReadableDatabase();

            // Bound as a query argument, so the ID is matched exactly.
            String idEntry = ((EntryFormMain) getActivity()).getIdEntry();

            // The ID is bound as a query argument rather than joined into the SQL. A null result
            // leaves the spinner on its first item.
            String type = bd.getValor(
                    "SELECT GENUS FROM LIBELLUS WHERE ID = ?", db, idEntry);

            if (type != null) {
                // As in view mode, a stored type absent from the resource array is appended, so
                // saving keeps it.
                if (adapterSpinnerType.getPosition(type) < 0) adapterSpinnerType.add(type);
                int position = adapterSpinnerType.getPosition(type);
                spinnerType.setSelection(position);
            }

            editTextFilledByAuthor.setText(bd.getValor(
                    "SELECT AUCTOR_SCHEDAE FROM LIBELLUS WHERE ID = ?", db, idEntry));

            editTextDate.setText(bd.getValor(
                    "SELECT DIES FROM LIBELLUS WHERE ID = ?", db, idEntry));

            // Only the database handle is closed; the helper instance is simply dropped.
            db.close();
        } else if(((EntryFormMain)getActivity()).getMode().equals("view")){

            DatabaseHelper bd = new DatabaseHelper(getActivity().getApplicationContext(), Globals.dbName);
            db = bd.getReadableDatabase();

            String idEntry = ((EntryFormMain) getActivity()).getIdEntry();

            String type = bd.getValor(
                    "SELECT GENUS FROM LIBELLUS WHERE ID = ?", db, idEntry);

            if (type != null) {
                boolean needToAddTypeToSpinner = true;

                // The loop does the same equality check as getPosition does in edit mode,
                // appending the stored type when no resource item matches.
                for (int i = 0; i < adapterSpinnerType.getCount(); i++) {
                    if (type.equals(adapterSpinnerType.getItem(i))) {
                        needToAddTypeToSpinner = false;
                        break; // Si encontramos el tipo, salimos del bucle
                    }
                }
                if (needToAddTypeToSpinner) {
                    adapterSpinnerType.add(type);
                }

                int position = adapterSpinnerType.getPosition(type);
                spinnerType.setSelection(position);
            }

            editTextFilledByAuthor.setText(bd.getValor(
                    "SELECT AUCTOR_SCHEDAE FROM LIBELLUS WHERE ID = ?", db, idEntry));

            editTextDate.setText(bd.getValor(
                    "SELECT DIES FROM LIBELLUS WHERE ID = ?", db, idEntry));

            // Disabling comes after the values are filled in, so they stay visible but cannot be
            // changed.
            DisableAllFieldsForView();

            db.close();
        } else if(((EntryFormMain)getActivity()).getMode().equals("new")){

            editTextFilledByAuthor.setText(((EntryFormMain) getActivity()).getSessionData("user"));

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.set(year, month, day);
            // The pattern yields a four-digit year, two-digit month and two-digit day joined by
            // hyphens. Calendar.MONTH is zero-based, and calendar.set expects it that way, so the
            // formatted month comes out correct.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = dateFormat.format(calendar.getTime());
            editTextDate.setText(formattedDate);
        }

        buttonSetDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

        // Only the spinner position is restored from saved state; getInt returns 0 when the key is
        // absent.
        if (savedInstanceState != null) {
            spinnerType.setSelection(savedInstanceState.getInt("spinnerTypePosition"));
        }


        // Arguments are applied after everything above, so they replace database or default
        // values. Missing string keys give null, and a missing position selects item 0.
        Bundle args = getArguments();
        if (args != null) {
            spinnerType.setSelection(args.getInt("spinnerTypePosition"));
            editTextFilledByAuthor.setText(args.getString("filledBy"));
            editTextDate.setText(args.getString("date"));
        }


        return view;
    }

    public void DisableAllFieldsForView() {
        spinnerType.setEnabled(false);
        editTextFilledByAuthor.setEnabled(false);
        editTextDate.setEnabled(false);
        buttonSetDate.setEnabled(false);
    }

    public String getSpinnerType() {
        // The returned text may be a stored type that was appended to the adapter rather than one
        // from the resource array.
        return spinnerType.getSelectedItem().toString();
    }
    public int getSpinnerTypePosition() {
        return spinnerType.getSelectedItemPosition();
    }
    public String getEditTextFilledByAuthor() {
        return editTextFilledByAuthor.getText().toString();
    }
    public String getEditTextDate() {
        return editTextDate.getText().toString();
    }
    /**
     * Request code 1 matches the check in onActivityResult, so a date delivered through that path
     * reaches editTextDate.
     */
    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.setTargetFragment(this, 1);
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }


    @Override
    public void returnDate(String date) {
        // Called by DatePickerFragment through the TheListener interface with the already
        // formatted date text.
        editTextDate.setText(date);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The date is read from the "key_date" extra of the returned Intent; other request codes
        // are ignored.
        if (requestCode == 1) {
            String returnedDate = data.getStringExtra("key_date");
            editTextDate.setText(returnedDate);
        }
    }

}
