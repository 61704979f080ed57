/*
 * Collects the recipient's name, phone and optional note for a delivery order. onCreateView
 * inflates the form, attaches a phone formatter, and prefills the fields when a user is logged in.
 * The confirm button validates the input and posts a DeliveryConfirmEvent on the EventBus. The
 * fragment registers with that bus on attach and unregisters on detach. isActive is set to true
 * when the view is built and to false once the form is confirmed.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.event.FragmentEvents;
import ru.galtavan.mobapp.fragment.ActionbarTitleProvider;
import ru.galtavan.mobapp.util.PhoneNumberFormatter;

public class DeliveryRecipientFragment extends BaseDeliveryFragment implements ActionbarTitleProvider {

	EditText mName, mPhone, mNote;

	/**
	 * Validation stops at the first failure: the name is checked first, then the phone.
	 * FormatedNumberToDigital returning null counts as an invalid phone.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(mName.getText().toString())) {
				mName.setError("Поле не должно быть пустым");
				return;
			}
			if (PhoneNumberFormatter.FormatedNumberToDigital(mPhone.getText().toString()) == null) {
				mPhone.setError("Поле не должно быть пустым");
				return;
			}
			String name = mName.getText().toString();
			// The note stays null rather than an empty string when nothing was typed.
			String note = null;
			if (TextUtils.isEmpty(mNote.getText().toString()) == false) {
				note = mNote.getText().toString();
			}
			// The phone sent in the event is the digits form, not the formatted text shown in the
			// field.
			String phone = PhoneNumberFormatter.FormatedNumberToDigital(mPhone.getText().toString());
			// Clears the active flag before posting, so anything reacting to the event already
			// sees the form as done.
			isActive = false;

			FragmentEvents.DeliveryConfirmEvent deliveryEvent = new FragmentEvents.DeliveryConfirmEvent(name, phone, note);
			EventBus.getDefault().post(deliveryEvent);
		}
	};

	public static DeliveryRecipientFragment getInstance() {
		DeliveryRecipientFragment fragment = new DeliveryRecipientFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	public DeliveryRecipientFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Unregistering only when registered means a repeated detach does nothing.
		if (mEventBus.isRegistered(this)) {
			mEventBus.unregister(this);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The default bus is stored in the inherited field that onDetach uses later.
		mEventBus = EventBus.getDefault();
		mEventBus.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isActive = true;
		View view = inflater.inflate(R.layout.f_order_recipient, container, false);
		mName = (EditText) view.findViewById(R.id.name_surname);
		mPhone = (EditText) view.findViewById(R.id.phone);
		mNote = (EditText) view.findViewById(R.id.note);

		// The formatter holds the field through a WeakReference and reformats the text as it
		// changes.
		PhoneNumberFormatter phoneNumberFormatter = new PhoneNumberFormatter(new WeakReference<EditText>(mPhone));
		mPhone.addTextChangedListener(phoneNumberFormatter);
		view.findViewById(R.id.confirm).setOnClickListener(mClickListener);


		if (getGlobals().isUserLoggedIn()) {
			// Joins the first and last name with a space.
			mName.setText(getGlobals().getUser().firstName + " " + getGlobals().getUser().lastName);
			if (getGlobals().getUser().getPhone() != null && !getGlobals().getUser().getPhone().isEmpty()) {
				// The stored phone is prefixed with "7" before the formatter sees it. An empty or
				// null phone leaves the field blank.
				mPhone.setText("7" + getGlobals().getUser().getPhone());
			}
		}
		return view;
	}

	@Override
	public String getTitle() {
		return "Оформление";
	}
}
