/*
 * Shows one contractor's requisites (tax codes, contacts, bank details and addresses) and decides
 * whether to reveal the loyalty block. The Contractor set by init is read back in onCreateView and
 * copied into the text views. If the contractor is the globally selected one, the block's
 * visibility and the participation come from the global Loyalty. Otherwise a participation cached
 * in this instance is reused, or one is requested from the server while a progress overlay is
 * shown. The loyalty-info tap passes the participation field to ContractorLoyaltyFragment.
 */
package ru.galtavan.mobapp.fragment.profile.contractor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.Loyalty;
import ru.galtavan.mobapp.model.participation.Participation;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.analytics.Utils;

public class ContractorDetailsFragment extends UDataServiceFragment {

    private View mProgressOverlayView;
    /**
     * Set only to a participation whose loyalty is active or expired, either from the global
     * Loyalty or from a server reply. It stays null until then, and it lives as long as the
     * fragment instance, so a recreated view can skip the request.
     */
    private Participation participation;

    /**
     * Must run before the fragment is shown, because onCreateView reads the contractor back from
     * these arguments under the same "contractor" key.
     */
    public void init(Contractor contractor, String titleToolbar) {
        final Bundle args = new Bundle();
        args.putParcelable("contractor", contractor);

        setArguments(titleToolbar, args);
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        Utils.tagScreen(getActivity(), "OrganizationProfile", "Profile");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_contractor_details, container, false);
        mProgressOverlayView = view.findViewById(R.id.loading);
        mProgressOverlayView.setVisibility(View.GONE);
        Contractor contractor = (Contractor) getArguments().get("contractor");
        initView(view, contractor);

        // Hidden by default, so any branch below that finds no active or expired loyalty leaves it
        // hidden.
        view.findViewById(R.id.contractor_details_kit_layout).setVisibility(View.GONE);

        // For the selected contractor the global Loyalty already holds the participation, so no
        // request is made. For any other contractor its own participation must be looked up.
        if (getGlobals().getSelectedContractor().id != contractor.id) {
            // A participation kept from an earlier reply, such as when returning from the loyalty
            // screen, avoids a second request.
            if (participation != null) {
                if (isLoyaltyActiveOrExpired(participation)) {
                    view.findViewById(R.id.contractor_details_kit_layout).setVisibility(View.VISIBLE);
                }
            } else {
                getUserParticipation(contractor);
            }
        } else if (getGlobals().getLoyalty().isLoyaltyActivated() || getGlobals().getLoyalty().isLoyaltyExpired()) {
            view.findViewById(R.id.contractor_details_kit_layout).setVisibility(View.VISIBLE);
            participation = getGlobals().getLoyalty().getParticipation();
        }
        return view;
    }

    private void getUserParticipation(Contractor contractor) {
        // The overlay is hidden again in both callbacks below, whether the reply succeeds or
        // fails.
        mProgressOverlayView.setVisibility(View.VISIBLE);
        getServer().getUserParticipation(contractor.id, new ServerResponseHandler(Participation.class) {
            @Override
            protected void onSuccess(Object object) {
                // The view may have been destroyed before the reply arrives. In that case nothing
                // is rendered, but the overlay reference from that view is still hidden.
                if (object != null && ContractorDetailsFragment.this.getView() != null) {
                    Participation participation = (Participation) object;

                    if (isLoyaltyActiveOrExpired(participation)) {
                        ContractorDetailsFragment.this.getView().findViewById(R.id.contractor_details_kit_layout).setVisibility(View.VISIBLE);
                        ContractorDetailsFragment.this.participation = participation;
                    }
                }
                mProgressOverlayView.setVisibility(View.GONE);
            }

            @Override
            protected void onErrorOrWrongData(boolean isWrongData, Object data) {
                super.onErrorOrWrongData(isWrongData, data);
                mProgressOverlayView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the per-participation overloads, because the participation here belongs to a contractor
     * other than the selected one.
     */
    private boolean isLoyaltyActiveOrExpired(Participation participation) {
        Loyalty loyalty = getGlobals().getLoyalty();
        return loyalty.isLoyaltyActivated(participation) || loyalty.isLoyaltyExpired(participation);
    }

    private void initView(View view, Contractor contractor) {
        ((TextView) view.findViewById(R.id.inn)).setText(contractor.inn);
        ((TextView) view.findViewById(R.id.kpp)).setText(contractor.kpp);
        ((TextView) view.findViewById(R.id.organization_description)).setText(contractor.name);
        ((TextView) view.findViewById(R.id.organization_phone)).setText(contractor.phone);
        ((TextView) view.findViewById(R.id.organization_email)).setText(contractor.email);
        ((TextView) view.findViewById(R.id.bank_name)).setText(contractor.bankName);
        ((TextView) view.findViewById(R.id.bank_bik)).setText(contractor.bankBik);
        ((TextView) view.findViewById(R.id.bank_corresponding_account)).setText(contractor.correspondingAccount);
        ((TextView) view.findViewById(R.id.bank_payment_account)).setText(contractor.paymentAccount);
        ((TextView) view.findViewById(R.id.registered_address)).setText(contractor.juridicalAddress);
        ((TextView) view.findViewById(R.id.consignee)).setText(contractor.consignee);
        ((TextView) view.findViewById(R.id.actual_address)).setText(contractor.actualAddress);

        // Sends a plain-text ACTION_SEND intent with a fixed recipient through a chooser that has
        // an empty title.
        view.findViewById(R.id.mail_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");

                // Вставляем адресата письма
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"corporate@company.example"});


                // Запускаем
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });
        // Reads the participation field at click time, so a value that arrives after binding is
        // still used.
        view.findViewById(R.id.contractor_loyalty_info).setOnClickListener(view1 -> {
            ContractorLoyaltyFragment contractorLoyaltyFragment = new ContractorLoyaltyFragment();
            contractorLoyaltyFragment.init(participation, getString(R.string.loyalty_contractor_quoted_title));
            mFragmentHelper.addNewFragment(contractorLoyaltyFragment);
        });
    }


}
