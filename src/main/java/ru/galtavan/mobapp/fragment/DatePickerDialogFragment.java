/*
 * Creates the dialog from a Calendar kept in the fragment arguments, so the start date survives
 * the fragment being recreated. The listener is only held in a field and is not saved, so after
 * recreation nothing is reported until setListener is called again.
 */
package ru.galtavan.mobapp.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * Date picker dialog that starts on the given date and does not go past today. The listener hears
 * the picked date (month 0-based, as in Calendar), and onDissmis whenever the dialog closes,
 * picked or not.
 */
public class DatePickerDialogFragment extends DialogFragment {

    public interface OnDateSelectListener {
        void onDateSelected(int year, int month, int day);

        void onDissmis();
    }

    private static final String CALENDAR_KEY = "calendar";

    private OnDateSelectListener mListener;

    public static DatePickerDialogFragment newInstance(Calendar calendar) {
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        // Calendar is Serializable, so it can be stored in the arguments Bundle as it is.
        args.putSerializable(CALENDAR_KEY, calendar);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnDateSelectListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = (Calendar) getArguments().getSerializable(CALENDAR_KEY);
        // Without a stored calendar, the dialog opens on the current date.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        // The picked month is passed on as DatePickerDialog gives it, 0-based like Calendar.MONTH.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, day) -> {
            if (mListener != null) {
                mListener.onDateSelected(year, month, day);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The limit is the time when the dialog is created, so later days cannot be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs after a pick as well as after a cancel, so onDissmis is heard in both cases.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDissmis();
        }
    }
}
