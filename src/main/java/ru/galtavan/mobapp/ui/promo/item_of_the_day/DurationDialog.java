/*
 * A dialog holding a single-choice list of labels that are passed in through its arguments.
 * newInstance stores the labels and a position in the argument bundle. build reads the labels into
 * an ArrayAdapter and places a ListView over them in the dialog. Tapping a row reports its index
 * to the listener set through setOnItemClickListener, if there is one, and then closes the dialog.
 */
package ru.galtavan.mobapp.ui.promo.item_of_the_day;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.avast.android.dialogs.core.BaseDialogFragment;

import ru.galtavan.mobapp.R;

/**
 * This Dialog is used by the {@link DurationSpinner} to display a dropdown menu on its click.
 */
public class DurationDialog extends BaseDialogFragment {

    public final static String LABELS_KEY = "labels";
    public final static String POSITION_KEY = "position";

    private ArrayAdapter<String> mDurationAdapter;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Arguments are kept when the fragment is recreated; plain fields such as the listener are
     * not.
     */
    public static DurationDialog newInstance(int selectedPosition, String[] durationLabels) {
        DurationDialog dialog = new DurationDialog();
        Bundle args = new Bundle();
        args.putStringArray(LABELS_KEY, durationLabels);
        args.putInt(POSITION_KEY, selectedPosition);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected Builder build(Builder builder) {
        builder.setTitle("Опыт использования");
        // The labels must be in the arguments, so the dialog has to be made through newInstance.
        // The adapter keeps the labels' order, so a row index equals the label index.
        mDurationAdapter = new ArrayAdapter<>(getActivity(), R.layout.v_spinner_item, getArguments().getStringArray(LABELS_KEY));

        builder.setView(makeLabelListView());
        return builder;
    }

    private ListView makeLabelListView(){
        ListView listView = (ListView) getActivity().getLayoutInflater().inflate(R.layout.f_duration_spinner, null);
        listView.setAdapter(mDurationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap only dismisses the dialog.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClicked(position);
                }
                // Dismissed after reporting, so the listener runs before the dialog closes.
                DurationDialog.this.dismiss();
            }
        });

        return listView;
    }

    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
