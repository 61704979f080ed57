/*
 * A TextView that acts as a spinner over every UsageDuration constant. The constructor builds its
 * labels once from the enum, and the selection is kept as an index into both the labels and
 * UsageDuration.values(). A click opens DurationDialog through the FragmentManager supplied by
 * setFragmentManager. The chosen row updates the text and the index, and getSelectedDuration maps
 * the index back to the enum. The index is saved and restored with the view's state, so the text
 * survives recreation.
 */
package ru.galtavan.mobapp.ui.promo.item_of_the_day;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import ru.galtavan.mobapp.bl.UsageDuration;

public class DurationSpinner extends TextView {

    private static final String TEXT_VIEW_STATE_KEY = "textview_state";
    private static final String SELECTED_DURATION_KEY = "selected_position";

    private static final String TAG = "DurationDialog";

    private FragmentManager mFragmentManager;

    /**
     * Replaced in the constructor by makeDurationData; both arrays have one entry per
     * UsageDuration constant.
     */
    private String[] mDurationStrings = new String[UsageDuration.values().length];

    /**
     * Index of the chosen duration; it starts at 0, the first UsageDuration constant.
     */
    private int mLastUsageDuration;


    public DurationSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDurationStrings = makeDurationData();

        // setting the initial text for the spinner.
        this.setText(mDurationStrings[mLastUsageDuration]);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // setFragmentManager must be called before a click; otherwise the click only logs
                // an error.
                if (mFragmentManager != null) {
                    // Position 0 is passed whatever the current choice is.
                    DurationDialog dialog = DurationDialog.newInstance(0, mDurationStrings);
                    dialog.setOnItemClickListener(new DurationDialog.OnItemClickListener() {
                        @Override
                        public void onItemClicked(int position) {
                            DurationSpinner.this.setText(mDurationStrings[position]);
                            mLastUsageDuration = position;
                        }
                    });
                    dialog.show(mFragmentManager, null);
                } else {
                    Log.e(TAG, "Fragment manager isn't set.");
                }
            }
        });
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public UsageDuration getSelectedDuration() {
        // Row index i maps to values()[i], because the labels were built in that order.
        return UsageDuration.values()[mLastUsageDuration];
    }

    private String[] makeDurationData() {
        final UsageDuration[] durationIds = UsageDuration.values();
        final String[] durationData = new String[UsageDuration.values().length];
        for (int i = 0; i < durationIds.length; i++) {
            // Label i is the text for values()[i]; this is what lets a row index serve as the enum
            // index.
            durationData[i] = UsageDuration.getString(durationIds[i], getContext());
        }

        return durationData;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Wraps the superclass state in a Bundle so the selected index can be saved alongside it.
        bundle.putParcelable(TEXT_VIEW_STATE_KEY, super.onSaveInstanceState());
        bundle.putInt(SELECTED_DURATION_KEY, mLastUsageDuration);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a Bundle is passed to the superclass unchanged.
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;

            mLastUsageDuration = bundle.getInt(SELECTED_DURATION_KEY);
            state = bundle.getParcelable(TEXT_VIEW_STATE_KEY);
        }

        super.onRestoreInstanceState(state);
        // The text is set again from the restored index after the superclass restores its own
        // state.
        setText(mDurationStrings[mLastUsageDuration]);
    }
}
