/*
 * Presents a form for entering an order number. On the button tap, the text must consist of 8 to
 * 10 digits; a valid number opens an InfoFragment for it, and an invalid one sets an error on the
 * field. The screen is tagged for analytics on first creation only.
 */
package ru.galtavan.mobapp.ui.order.whats_with_my_order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.util.analytics.Utils;

public class WhatsWithMyOrderFragment extends UDataServiceFragment {

    /**
     * String.matches requires the whole text to match: "12345678" passes, while "1234567" (seven
     * digits) or "12345-678" fail.
     */
    private static final String ORDER_ID_PATTERN = "^\\d{8,10}$";
    private EditText mOrderNumberEditText;

    @Override
    public String getTitle() {
    	return getString(R.string.whats_with_my_order);
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        Utils.tagScreen(getGlobals().getMainActivity(), "OrderStatus", "Profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_whats_with_my_order, container, false);
        mOrderNumberEditText = ((EditText)rootView.findViewById(R.id.order_number_edit));
        initRequestButton(rootView);
        return rootView;
    }

    private void initRequestButton(View rootView) {
        rootView.findViewById(R.id.request_info_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String orderNumber = mOrderNumberEditText.getText().toString();
                if (isValidFormData(orderNumber)) {
                    // Clears any error left from an earlier invalid attempt before opening the
                    // order details.
                    mOrderNumberEditText.setError(null);
                    mFragmentHelper.addNewFragment(InfoFragment.newInstance(orderNumber));
                } else {
                    mOrderNumberEditText.setError(getString(R.string.invalid_format));
                }
            }
        });
    }

    private boolean isValidFormData(String orderNumber) {
        return orderNumber.matches(ORDER_ID_PATTERN);
    }
}
