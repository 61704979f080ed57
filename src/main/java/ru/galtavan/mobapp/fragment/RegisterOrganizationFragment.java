/*
 * Shows the organization registration form, whose two checkboxes hide or show the actual-address
 * and consignee-address blocks. The proceed button logs a conversion event and shows a
 * "registration complete" toast; in this class it sends no form data.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;

public class RegisterOrganizationFragment extends UFragment {

    public static RegisterOrganizationFragment getInstance(String title) {
        RegisterOrganizationFragment fragment = new RegisterOrganizationFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(title, arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.f_contractor_lookup_form, container, false);

        view.findViewById(R.id.proceed_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records a completed "Conversions" click event; the builder's values are fixed.
                Utils.tagEvent(getActivity(), Events.EventMap.newBuilder()
                        .category("Conversions")
                        .action("click")
                        .label("registr")
                        .content("galtavan")
                        .context("company")
                        .complete(true)
                        .build());
                // The toast text is a fixed Russian message, shown on every click with no check of
                // the form.
                Toast.makeText(getActivity(), "Регистрация завершена", Toast.LENGTH_SHORT).show();
            }
        });
        view.findViewById(R.id.equals_yur).setOnClickListener(OnCkeckBoxClick);
        view.findViewById(R.id.equals_payer).setOnClickListener(OnCkeckBoxClick);
        return view;
    }

    /**
     * Shared by both checkboxes; which address block it toggles depends on the clicked view's id.
     */
    private View.OnClickListener OnCkeckBoxClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Goes two levels up from the checkbox to find a container that holds the address
            // blocks, so the checkbox must sit exactly two levels below it.
            View root = (View)view.getParent().getParent();
            boolean isChecked = ((CheckBox)view).isChecked();
            // A checked box means the address equals the other one, so its block is hidden, e.g.
            // checking equals_payer hides consignee_address.
            final int visibility = isChecked ? View.GONE : View.VISIBLE;
            if (view.getId() == R.id.equals_yur) {
                root.findViewById(R.id.actual_address).setVisibility(visibility);
            } else if (view.getId() == R.id.equals_payer) {
                root.findViewById(R.id.consignee_address).setVisibility(visibility);
            }

        }
    };
}
