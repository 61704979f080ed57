/*
 * Calendar dialog for picking one date of a trip, either the outbound date ("there") or the return
 * date ("back"). The newInstance arguments set which date is being edited and which day is
 * preselected. The displayed year and "weekday, day month" line follow the selection, and days
 * before today are disabled. OK sends the selected date and the isThere flag to the parent
 * fragment, and onStop reports that the dialog closed. Both calls therefore need a parent fragment
 * that implements OnResultListener.
 */
package ru.galtavan.mobapp.fragment.travel;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.Calendar;
import java.util.Locale;

import ru.galtavan.mobapp.R;

import static java.util.Calendar.DAY_OF_WEEK;
import static java.util.Calendar.MONTH;
import static java.util.Calendar.SHORT;

/**
 * Диалог с выбором даты на календаре
 */
public class DateDialogFragment extends DialogFragment {

    /**
     * Argument key for the flag that says whether the outbound date (true) or the return date
     * (false) is being picked.
     */
    private static final String IS_THERE_KEY = "is";

    private static final String BACK_KEY = "back";

    private static final String THERE_KEY = "there";

    @Deprecated
    public static DateDialogFragment newInstance() {
        return new DateDialogFragment();
    }

    /**
     * Either date may be null and is then left out of the arguments. onCreateView checks for each
     * key before reading it.
     */
    public static DateDialogFragment newInstance(
            @Nullable CalendarDay there,
            @Nullable CalendarDay back,
            boolean isThere) {
        DateDialogFragment fragment = new DateDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean(IS_THERE_KEY, isThere);
        if (there != null) {
            args.putParcelable(THERE_KEY, there);
        }
        if (back != null) {
            args.putParcelable(BACK_KEY, back);
        }
        fragment.setArguments(args);

        return fragment;
    }

    MaterialCalendarView mCalendarView;

    TextView mYear;

    TextView mDate;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle b) {
        final View v = inflater.inflate(R.layout.f_dialog_date_picker, container, false);

        mCalendarView = (MaterialCalendarView) v.findViewById(R.id.calendar);
        mYear = (TextView) v.findViewById(R.id.year);
        mDate = (TextView) v.findViewById(R.id.date);

        mCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(
                    final MaterialCalendarView widget, final CalendarDay date, final boolean selected) {
                mYear.setText(date.getYear() + "");

                String dataString;

                // The label is built as weekday short name, comma, day number, then month short
                // name, for example "Tue, 5 Mar" in an English locale.
                dataString = date.getCalendar().getDisplayName(DAY_OF_WEEK, SHORT, Locale.getDefault()) + ", ";
                dataString += date.getDay() + " ";
                dataString += date.getCalendar().getDisplayName(MONTH, SHORT, Locale.getDefault());

                // Capitalizes the first letter, because some locales return lower-case weekday
                // names.
                dataString = dataString.substring(0, 1).toUpperCase() + dataString.substring(1);
                mDate.setText(dataString);
            }
        });

        // By default the dialog opens on the outbound date. If none was passed, it falls back to
        // the current time.
        if (getArguments().containsKey(THERE_KEY)) {
            mThereDay = getArguments().getParcelable(THERE_KEY);
            mCalendar = mThereDay.getCalendar();
        } else {
            mThereDay = CalendarDay.from(mCalendar);
            mCalendar = Calendar.getInstance();
        }

        // When the return date is being edited and one exists, it replaces the opening day. For
        // example, with there=10 Mar, back=15 Mar and isThere=false, the calendar opens on 15 Mar.
        // mBackDay is then cleared.
        if (getArguments().containsKey(BACK_KEY)) {
            mBackDay = getArguments().getParcelable(BACK_KEY);
            if (!getArguments().getBoolean(IS_THERE_KEY)) {
                mCalendar = mBackDay.getCalendar();
                mBackDay = null;
            }
        }

        // Both the visible month and the selection move to the chosen day, so the header set just
        // below matches the highlighted cell.
        mCalendarView.setCurrentDate(mCalendar);
        mCalendarView.setSelectedDate(mCalendar);

        mYear.setText(mCalendar.get(Calendar.YEAR) + "");

        String dataString;

        // Same label format as the selection listener, built here once because setting the
        // selection from code does not go through that listener.
        dataString = mCalendar.getDisplayName(DAY_OF_WEEK, SHORT, Locale.getDefault()) + ", ";
        dataString += CalendarDay.from(mCalendar).getDay() + " ";
        dataString += mCalendar.getDisplayName(MONTH, SHORT ,Locale.getDefault());

        dataString = dataString.substring(0, 1).toUpperCase() + dataString.substring(1);
        mDate.setText(dataString);

        final Button okButton = (Button) v.findViewById(R.id.ok);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The cast fails if the dialog was not shown from a fragment that implements
                // OnResultListener. The isThere flag is returned so the parent knows which trip
                // date to update.
                final OnResultListener listener = (OnResultListener) getParentFragment();
                listener.onPositiveButtonClick(
                        mCalendarView.getSelectedDate(),
                        getArguments().getBoolean(IS_THERE_KEY));
                dismiss();
            }
        });

        final Button cancelButton = (Button) v.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });

        mCalendarView.addDecorator(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(final CalendarDay day) {
                final CalendarDay currentDate = CalendarDay.today();

                if (day.getYear() < currentDate.getYear()) {
                    return true;
                } else if (day.getYear() == currentDate.getYear() && day.getMonth() < currentDate.getMonth()) {
                    return true;
                } else if (day.getYear() == currentDate.getYear() && day.getMonth() == currentDate.getMonth()
                        && day.getDay() < currentDate.getDay()) {
                    return true;
                }

                return false;
            }

            @Override
            public void decorate(final DayViewFacade view) {
                // Matching past days are shown disabled and cannot be selected.
                view.setDaysDisabled(true);
            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog d = super.onCreateDialog(savedInstanceState);
        // Hides the window title. It must be requested before the dialog content is set, which is
        // why it is done right after the dialog is created.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    @Override
    public void onStop() {
        // Runs on every stop, including after OK, so the parent gets the dismiss callback even
        // after a positive result.
        final OnResultListener listener = (OnResultListener) getParentFragment();
        listener.onDateDialogDismiss();
        super.onStop();
    }

    /**
     * Day shown and selected when the view opens, filled in from the arguments in onCreateView.
     */
    Calendar mCalendar;

    CalendarDay mThereDay;

    CalendarDay mBackDay;

    /**
     * Callbacks the parent fragment must implement to receive the chosen date and to hear when the
     * dialog closes.
     */
    interface OnResultListener {

        void onDateDialogDismiss();

        void onPositiveButtonClick(CalendarDay calendarDay, boolean isThere);

    }

}
