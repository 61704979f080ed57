/*
 * Shows a dialog with a number picker running from 1 to a maximum and reports the chosen number
 * through a callback. The static show methods put the value, the maximum and an optional title
 * into the arguments and also into fields. build reads the arguments back, falling back to the
 * fields when a key is absent, so the numbers survive fragment recreation while the callback does
 * not. A missing title falls back to the select_amount string.
 */
package ru.galtavan.mobapp.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.avast.android.dialogs.core.BaseDialogFragment;

import net.simonvt.numberpicker.NumberPicker;

import ru.galtavan.mobapp.R;

public class AmountDialogFragment extends BaseDialogFragment {

    /**
     * Also used as the fragment tag when showing.
     */
    public static String TAG = "ChangeAmountDialog";
    private int mValue;
    private int maxValue;
    private NumberPicker mAmountPicker;
    private View mView;
    private IAmountSelectedLstener mListener;

    public interface IAmountSelectedLstener {
        public void onSelect(int amount);
    }

    /**
     * value and maxValue also travel in arguments; the listener lives only in a field. maxValue should be
     * at least 1, since the minimum is fixed at 1.
     */
    public static void show(FragmentManager manager, int value, int maxValue, IAmountSelectedLstener amountListener) {

        AmountDialogFragment fragment = new AmountDialogFragment();
        Bundle args = new Bundle();
        args.putInt("value", value);
        args.putInt("maxValue", maxValue);
        fragment.setArguments(args);
        fragment.mListener = amountListener;
        fragment.mValue = value;
        fragment.maxValue = maxValue;
        fragment.setCancelable(true);
        fragment.show(manager, TAG);
    }
    
    /**
     * Same as the other show method, plus a title argument that build uses in place of the default
     * title.
     */
    public static void show(FragmentManager manager, int value, int maxValue, String title, IAmountSelectedLstener amountListener) {

        AmountDialogFragment fragment = new AmountDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("value", value);
        args.putInt("maxValue", maxValue);
        fragment.setArguments(args);
        fragment.mListener = amountListener;
        fragment.mValue = value;
        fragment.maxValue = maxValue;
        fragment.setCancelable(true);
        fragment.show(manager, TAG);
    }

    @Override
    protected Builder build(Builder builder) {

        if (getArguments() != null && getArguments().getString("title") != null) {
            builder.setTitle(getArguments().getString("title"));
        } else {
            builder.setTitle(getString(R.string.select_amount));
        }

        // Inflated without a parent because the builder places it as the dialog's content.
        mView = getActivity().getLayoutInflater().inflate(R.layout.v_amount_fragment, null);
        mAmountPicker = (NumberPicker) mView.findViewById(R.id.amount);
        if (getArguments() != null) {
            // Arguments win over fields; a field is only the default when its key is missing.
            mValue = getArguments().getInt("value", mValue);
            maxValue = getArguments().getInt("maxValue", maxValue);
        }
        // The bounds are set before the value so the value is applied against the final range;
        // with maxValue 10 and value 3, the picker starts at 3 and allows 1 to 10.
        mAmountPicker.setMinValue(1);
        mAmountPicker.setMaxValue(maxValue);
        mAmountPicker.setValue(mValue);

        builder.setView(mView);

        builder.setPositiveButton(R.string.select, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null after recreation. It runs before the dialog is dismissed.
                if (mListener != null) {
                    mListener.onSelect(mAmountPicker.getValue());
                }
                dismiss();
            }
        });

        // Cancel dismisses without calling the listener.
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder;
    }
}
