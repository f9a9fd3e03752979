/*
 * Shows a date picker that opens on today's date and passes the chosen date to its target fragment
 * as a yyyy-MM-dd string.
 */
package org.eu.archaeologica.ilium.utilities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    public interface TheListener{
        void returnDate(String fecha);
    }
    TheListener mListener = null;
    public void onDateSetListener(TheListener listener){
        mListener = listener;
    }

    // send the selected date to the target fragment
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // The picker's month is zero-based, the same convention Calendar.set expects, so no
        // adjustment is made.
        c.set(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String selectedDate = sdf.format(c.getTime());
        Intent i = new Intent();
        i.putExtra("key_date", selectedDate);
        // A target fragment must be set before the dialog is shown. The date arrives through
        // onActivityResult with result code 1, under the extra key_date.
        getTargetFragment().onActivityResult(getTargetRequestCode(), 1, i);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }
}
