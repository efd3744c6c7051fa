/*
 * Shows a date picker preset to a dd/MM/yyyy string, or to today when that string is blank or does
 * not parse, and passes the picked date to an OnDateSetListener. The two-argument constructor
 * supplies both values. After the system recreates the fragment, onSaveInstanceState and
 * onCreateDialog restore the string, and the hosting activity becomes the listener if it
 * implements the interface. updateDateString changes the preset used the next time the dialog is
 * built.
 */
package pt.staples.app.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.sylario.android.utils.BlissStringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DatePickerDialogFragment extends DialogFragment {

    SimpleDateFormat intputFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt_PT"));
    private String dateString;
    private DatePickerDialog.OnDateSetListener listener;

    public DatePickerDialogFragment() {
    }

    public DatePickerDialogFragment(String dateString, DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
        this.dateString = dateString;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system with the empty constructor: the date comes from the saved state,
        // the listener is the activity.
        if (savedInstanceState != null)
            dateString = savedInstanceState.getString("dateString");
        // The null check keeps a listener given through the constructor, so the activity is only a
        // fallback.
        if (listener == null && getActivity() instanceof DatePickerDialog.OnDateSetListener)
            listener = (DatePickerDialog.OnDateSetListener) getActivity();

        // Use the current date as the default date in the picker

        final Calendar c = Calendar.getInstance();

        if (!BlissStringUtils.isStringBlank(dateString)) {
            try {
                c.setTime(intputFormat.parse(dateString));
            } catch (ParseException e) {
                // On a parse failure the calendar keeps the current date, so the picker opens on
                // today.
                e.printStackTrace();
            }
        }
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero (March gives 2), which is the same numbering
        // DatePickerDialog expects, so no adjustment is needed.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), listener, year, month, day);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("dateString", dateString);
    }

    public void updateDateString(String dateString) {
        this.dateString = dateString;
    }
}
