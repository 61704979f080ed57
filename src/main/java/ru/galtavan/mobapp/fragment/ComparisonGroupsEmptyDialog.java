/*
 * Shows a one-button message dialog saying that all comparison data was deleted, and passes its
 * dismissal on to a listener the caller set beforehand.
 */
package ru.galtavan.mobapp.fragment;

import android.content.DialogInterface;
import android.view.View;

import com.avast.android.dialogs.core.BaseDialogFragment;

import ru.galtavan.mobapp.R;

public class ComparisonGroupsEmptyDialog extends BaseDialogFragment {
	
	private DialogInterface.OnDismissListener mOnDismissListener;
	
	@Override
	protected Builder build(Builder builder) {
		builder.setMessage(getActivity().getString(R.string.all_comparison_data_has_been_deleted))
		.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ComparisonGroupsEmptyDialog.this.dismiss();
			}
		});
		return builder;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applied on every resume because the Dialog only exists once the fragment is running; a
		// listener set after this point takes effect only at the next resume.
		getDialog().setOnDismissListener(mOnDismissListener);
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener l) {
		mOnDismissListener = l;
	}
}
