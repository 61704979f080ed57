/*
 * Shows the result of looking up a contractor by the two identifiers passed in, and lets the user
 * either confirm an existing record or enter the details of a new one and submit it. On resume,
 * while data is not marked loaded, it asks the server for the contractor. The reply decides the
 * mode: it records in the argument bundle whether the contractor exists and its id, and it either
 * fills in read-only fields or enables them for entry. The proceed button validates, builds a
 * Contractor from those arguments and fields, sends it to the server and reports the returned
 * record to the hosting activity, which must implement Listener.
 */
package ru.galtavan.mobapp.fragment.profile.contractor.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.server.ServerResponseHandler;

public class ContractorLookupResultsFragment extends UDataServiceFragment {
    private EditText mInnEdit;
    private EditText mKppEdit;

    private EditText mOrganizationNameEdit;
    private EditText mOrganizationPhoneEdit;
    private EditText mOrganizationEmailEdit;

    private EditText mBankNameEdit;
    private EditText mBikEdit;
    private EditText mBankCorrespondingAccEdit;
    private EditText mBankPaymentAccEdit;

    private EditText mRegisteredAddressEdit;
    private EditText mConsigneeAddressEdit;
    private EditText mActualAddressEdit;

    private CheckBox mEqualsPayerCheckBox;
    private CheckBox mEqualsRegisteredCheckBox;

	/**
	 * Hidden when the lookup finds an existing contractor and shown when it finds none, always
	 * together with mReceiverLayout.
	 */
	private View mActualAddressLayout;
	private View mReceiverLayout;

    /**
     * The hosting activity, set in onAttach; it is notified only after a successful add.
     */
    private Listener mListener;

    /**
     * Shown while a server request is in flight and hidden again in that request's onAnyResult.
     */
    private View mProgressOverlay;

    /**
     * Informational dialog shown when the lookup finds an existing contractor; its single button
     * only dismisses it.
     */
    public static class ContractorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            return new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.contractor_found))
                    .setMessage(getString(R.string.organization_warning))
                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();
        }
    }

    /**
     * Implemented by the hosting activity; called with the Contractor the server returns after a
     * successful add.
     */
    public static interface Listener {
        void onContractorRegisterSuccess(Contractor contractor);
    }

    /**
     * Packs the identifiers and user id into arguments; the lookup later extends this same bundle
     * with contractor_exists and contractor_id, which makeContractor reads.
     */
    public static ContractorLookupResultsFragment getInstance(String title, String inn, String kpp, int userId) {
        Bundle args = new Bundle();
        ContractorLookupResultsFragment result = new ContractorLookupResultsFragment();

        args.putString("inn", inn);
        args.putString("kpp", kpp);
        args.putInt("user_id", userId);

        result.setArguments(title, args);

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The lookup runs only while isDataLoaded returns false, so it is repeated on each resume
        // until that changes.
        if (!isDataLoaded()) {
            findContractor(getArguments().getString("inn"), getArguments().getString("kpp"));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast failure is rethrown with a message naming the activity, so a host without
        // Listener fails at attach time instead of when a contractor is added.
        try {
            mListener = (Listener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement ContractorLookupResultsFragment.Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_contractor_lookup_results, container, false);

        mProgressOverlay = view.findViewById(R.id.loading);

        mInnEdit = (EditText) view.findViewById(R.id.inn);
        mKppEdit = (EditText) view.findViewById(R.id.kpp);
        // Both identifiers start from the arguments; a found contractor later overwrites the
        // second one with the server's value.
        mInnEdit.setText(getArguments().getString("inn"));
        mKppEdit.setText(getArguments().getString("kpp"));

        mOrganizationNameEdit = (EditText) view.findViewById(R.id.organization_name);
        mOrganizationPhoneEdit = (EditText) view.findViewById(R.id.phone);
        mOrganizationEmailEdit = (EditText) view.findViewById(R.id.email);

        mBankNameEdit = (EditText) view.findViewById(R.id.bank_name);
        mBikEdit = (EditText) view.findViewById(R.id.bik);
        mBankCorrespondingAccEdit = (EditText) view.findViewById(R.id.bank_corresponding_account);
        mBankPaymentAccEdit = (EditText) view.findViewById(R.id.bank_payment_account);

        mRegisteredAddressEdit = (EditText) view.findViewById(R.id.registered_address);
        mConsigneeAddressEdit = (EditText) view.findViewById(R.id.consignee_address);
        mActualAddressEdit = (EditText) view.findViewById(R.id.actual_address);

        mEqualsPayerCheckBox = (CheckBox) view.findViewById(R.id.equals_payer);
        // Checked hides the separate consignee field; makeContractor then uses the organization
        // name instead of reading the hidden field.
        mEqualsPayerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mConsigneeAddressEdit.setVisibility(View.GONE);
                } else {
                    mConsigneeAddressEdit.setVisibility(View.VISIBLE);
                }
            }
        });

        mEqualsRegisteredCheckBox = (CheckBox) view.findViewById(R.id.equals_yur);
        // Checked hides the actual address field; makeContractor then copies the registered
        // address instead of reading it.
        mEqualsRegisteredCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mActualAddressEdit.setVisibility(View.GONE);
                } else {
                    mActualAddressEdit.setVisibility(View.VISIBLE);
                }
            }
        });

		mActualAddressLayout = view.findViewById(R.id.actual_address_layout);
		mReceiverLayout = view.findViewById(R.id.receiver_layout);

        view.findViewById(R.id.proceed_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFormData()) {
                    mProgressOverlay.setVisibility(View.VISIBLE);
                    final Contractor c = makeContractor();
                    // onSuccess notifies the listener only when the reply really is a Contractor;
                    // any other result type is ignored without a message.
                    getServer().addContractor(c, new ServerResponseHandler(Contractor.class) {
                        @Override
                        protected void onSuccess(Object result) {
                            if (result instanceof Contractor) {
                                Contractor addedContractor = (Contractor) result;

                                mListener.onContractorRegisterSuccess(addedContractor);
                            }
                        }

                        @Override
                        protected void onAnyResult(boolean success, Object result) {
                            // Hiding the overlay here rather than in onSuccess clears it after
                            // failed requests too.
                            super.onAnyResult(success, result);
                            mProgressOverlay.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

        // All detail fields start disabled until the lookup reply decides whether the user may
        // edit them, so nothing can be typed before the mode is known.
        setContractorViewsEnabled(false);

        return view;
    }

    /**
     * Every check runs even after one fails, so each failing field shows its own error; phone,
     * bank name and the addresses are not checked.
     */
    private boolean validateFormData() {
        boolean valid = true;

        if (TextUtils.isEmpty(mOrganizationNameEdit.getText())) {
            mOrganizationNameEdit.setError(getString(R.string.invalid_name));

			valid = false;
        }
        // BIK needs exactly 9 digits and each account exactly 20. For example, "04452522" has 8
        // characters and fails the length test, while "0445252A5" has the right length but fails
        // the digit pattern.
        if (mBikEdit.getText().toString().length() != 9 || !mBikEdit.getText().toString().matches("\\d+")) {
            mBikEdit.setError(getString(R.string.invalid_bic));

			valid = false;
        }
        if (mBankCorrespondingAccEdit.getText().toString().length() != 20 ||
                !mBankCorrespondingAccEdit.getText().toString().matches("\\d+")) {
            mBankCorrespondingAccEdit.setError(getString(R.string.invalid_corresponding_acc));

			valid = false;
        }
        if (mBankPaymentAccEdit.getText().toString().length() != 20 || !mBankPaymentAccEdit.getText().toString().matches("\\d+")) {
            mBankPaymentAccEdit.setError(getString(R.string.invalid_payment_account_acc));

			valid = false;
        }

        // An empty value does not match this pattern, so the email is effectively required.
        if (!Patterns.EMAIL_ADDRESS.matcher(mOrganizationEmailEdit.getText().toString()).matches()) {
            mOrganizationEmailEdit.setError(getString(R.string.invalid_email));

			valid = false;
        }

        return valid;
    }

    /**
     * The two identifier fields are not touched here, so they keep whatever enabled state the
     * layout gives them.
     */
    private void setContractorViewsEnabled(boolean enabled) {
        mOrganizationNameEdit.setEnabled(enabled);
        mOrganizationPhoneEdit.setEnabled(enabled);
        mOrganizationEmailEdit.setEnabled(enabled);

        mBankNameEdit.setEnabled(enabled);
        mBikEdit.setEnabled(enabled);
        mBankCorrespondingAccEdit.setEnabled(enabled);
        mBankPaymentAccEdit.setEnabled(enabled);

        mRegisteredAddressEdit.setEnabled(enabled);
        mConsigneeAddressEdit.setEnabled(enabled);
        mActualAddressEdit.setEnabled(enabled);

        mEqualsPayerCheckBox.setEnabled(enabled);
        mEqualsRegisteredCheckBox.setEnabled(enabled);
    }

    /**
     * Builds one of two request shapes. For a new contractor every field is copied; when the
     * lookup stored contractor_exists as true, only the stored contractor_id is sent. user_id is
     * set in both cases. If no lookup reply has arrived yet, contractor_exists defaults to false
     * and the new-contractor branch is taken.
     */
    private Contractor makeContractor() {
        Contractor result = new Contractor();
        if (!getArguments().getBoolean("contractor_exists", false)) {
            result.inn = mInnEdit.getText().toString();
            result.kpp = mKppEdit.getText().toString();
            result.name = mOrganizationNameEdit.getText().toString();
            result.phone = mOrganizationPhoneEdit.getText().toString();
            result.email = mOrganizationEmailEdit.getText().toString();

            result.bankName = mBankNameEdit.getText().toString();
            result.bankBik = mBikEdit.getText().toString();
            result.correspondingAccount = mBankCorrespondingAccEdit.getText().toString();
            result.paymentAccount = mBankPaymentAccEdit.getText().toString();

            result.juridicalAddress = mRegisteredAddressEdit.getText().toString();
            // With equals_payer checked and a name of "Alfa", consignee becomes "Alfa" whatever
            // the hidden field holds; the same rule applies to the actual address on the next
            // line.
            result.consignee = mEqualsPayerCheckBox.isChecked() ? result.name : mConsigneeAddressEdit.getText().toString();
            result.actualAddress = mEqualsRegisteredCheckBox.isChecked() ? result.juridicalAddress : mActualAddressEdit.getText().toString();

            result.agentId = getArguments().getInt("agent_id");
        } else {
            result.id = getArguments().getInt("contractor_id");
        }

        result.userId = getArguments().getInt("user_id");

        return result;
    }

    /**
     * Both callbacks check getView, so a reply that arrives after the view is destroyed does not
     * touch stale views.
     */
    private void findContractor(String inn, String kpp) {
        mProgressOverlay.setVisibility(View.VISIBLE);

        getServer().findContractor(inn, kpp, new ServerResponseHandler(Contractor.class) {
            @Override
            protected void onAnyResult(boolean success, Object result) {
                super.onAnyResult(success, result);

                if (getView() != null) {
                    mProgressOverlay.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onSuccess(Object result) {
                if (getView() != null) {
                    Contractor c = (Contractor) result;
                    // A non-null inn in the reply is taken to mean a record was found; a reply
                    // without one opens the form for manual entry.
                    if (c.inn != null) {
                        ContractorDialogFragment cDialog = new ContractorDialogFragment();
                        cDialog.show(getChildFragmentManager(), "cdf");

						mActualAddressLayout.setVisibility(View.GONE);
						mReceiverLayout.setVisibility(View.GONE);

                        setContractorViewsEnabled(false);

                        // Writing the decision into the arguments bundle is how makeContractor
                        // later chooses its branch and which id to send.
                        getArguments().putBoolean("contractor_exists", true);
                        getArguments().putInt("contractor_id", c.id);

                        updateContractorViews(c);
                    } else {
						mActualAddressLayout.setVisibility(View.VISIBLE);
						mReceiverLayout.setVisibility(View.VISIBLE);

                        setContractorViewsEnabled(true);

                        getArguments().putBoolean("contractor_exists", false);
                    }
                }
            }
        });
    }

    /**
     * Overwrites the second identifier and all details with the server copy, leaving the first
     * identifier as typed. Both checkboxes are cleared because the server supplies its own
     * consignee and actual address values.
     */
    private void updateContractorViews(Contractor c) {
        mKppEdit.setText(c.kpp);

        mOrganizationNameEdit.setText(c.name);
        mOrganizationPhoneEdit.setText(c.phone);
        mOrganizationEmailEdit.setText(c.email);

        mBankNameEdit.setText(c.bankName);
        mBikEdit.setText(c.bankBik);
        mBankCorrespondingAccEdit.setText(c.correspondingAccount);
        mBankPaymentAccEdit.setText(c.paymentAccount);

        mRegisteredAddressEdit.setText(c.juridicalAddress);
        mConsigneeAddressEdit.setText(c.consignee);
        mActualAddressEdit.setText(c.actualAddress);

        mEqualsPayerCheckBox.setChecked(false);
        mEqualsRegisteredCheckBox.setChecked(false);
    }
}
