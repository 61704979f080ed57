/*
 * Collects two identifiers, checks them locally and, when both pass, opens the lookup results
 * screen with them. The proceed button and the keyboard Done action on the second field both run
 * the same submit path. That path validates the input, shows the progress overlay and hands the
 * entered text to a new results fragment. It also passes along the user id read back from this
 * fragment's arguments, so that id must have been stored by getInstance.
 */
package ru.galtavan.mobapp.fragment.profile.contractor.registration;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.util.InnUtils;

public class ContractorLookupFormFragment extends UDataServiceFragment {
    private EditText mInnEdit;
    private EditText mKppEdit;

    private View mProgressOverlay;

    /**
     * Stores the user id in the argument bundle under "user_id" so that onFormFillIn can read it
     * back when the form is submitted.
     */
    public static ContractorLookupFormFragment getInstance(String title, int userId) {
        ContractorLookupFormFragment f = new ContractorLookupFormFragment();
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        f.setArguments(title, args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_contractor_lookup_form, container, false);

        mProgressOverlay = view.findViewById(R.id.loading);

        mInnEdit = (EditText) view.findViewById(R.id.inn);
        mKppEdit = (EditText) view.findViewById(R.id.kpp);
        // Returning true only for Done consumes that action; any other editor action returns false
        // and falls through to default handling.
        mKppEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onFormFillIn();

                    return true;
                }

                return false;
            }
        });

        view.findViewById(R.id.proceed_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFormFillIn();
            }
        });

        return view;
    }

    private void onFormFillIn() {
        if (validateFormData()) {
            mProgressOverlay.setVisibility(View.VISIBLE);

            // The results fragment gets the raw text of both fields, exactly as validated; nothing
            // is trimmed or reformatted here.
            mFragmentHelper.addNewFragment(ContractorLookupResultsFragment.getInstance(getTitle(), mInnEdit.getText().toString(),
                    mKppEdit.getText().toString(), getArguments().getInt("user_id")));
        }
    }

    /**
     * Both checks run even when the first fails, so each bad field gets its own error marker at
     * once.
     */
    private boolean validateFormData() {
        boolean valid = true;

        if (!InnUtils.isInnValueValid(mInnEdit.getText().toString())) {
            mInnEdit.setError(getString(R.string.invalid_inn));

            valid = false;
        }

        // The value must be exactly nine characters, all digits: "123456789" passes, "12345678"
        // fails the length test and "12345678A" fails the digit pattern. Neither test alone is
        // enough, since the length test allows letters and the pattern allows any length.
        if (mKppEdit.getText().toString().length() != 9 || !mKppEdit.getText().toString().matches("\\d+")) {
            mKppEdit.setError(getString(R.string.invalid_kpp));

            valid = false;
        }

        return valid;
    }
}
