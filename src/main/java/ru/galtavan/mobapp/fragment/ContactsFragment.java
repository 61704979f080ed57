/*
 * Builds a fixed contact list for the user's saved city. A phone section appears when the city has
 * a phone or an area code, and an email section appears with one row for each non-empty department
 * address. The hosting activity must implement Caller and Emailer. Tapping the phone row dials the
 * number built in onCreateView, and tapping an email row passes that row's view tag to the email
 * dialog.
 */
package ru.galtavan.mobapp.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ru.galtavan.mobapp.controller.CityHelper;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.about_galtavan.list_utils.StaticListAdapter;
import ru.galtavan.mobapp.view.contacts.EmailItem;
import ru.galtavan.mobapp.view.contacts.PhoneItem;

public class ContactsFragment extends UListFragment {

	private Caller mCaller;
	private Emailer mEmailer;

	/**
	 * Built again on each onCreateView and read by the phone row's click handler, so it always
	 * holds the number from the view built most recently.
	 */
	private String mPhone;
	
	/**
	 * Ignores the clicked position and always dials mPhone, since the list holds at most one phone
	 * row.
	 */
	private AdapterView.OnItemClickListener caller = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			mCaller.openDialDialog(mPhone);
		}
	};

	private AdapterView.OnItemClickListener emailer = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// The address is read from the clicked row view's tag, not from the city object.
			mEmailer.openEmailDialog((String) view.getTag());
		}
	};

	public static ContactsFragment getInstance(String title) {
		ContactsFragment fragment = new ContactsFragment();
		fragment.setArguments(title, new Bundle());
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts share one try, so an activity that lacks either interface fails at attach
		// time with one combined message, not later on a tap.
		try {
			mCaller = (Caller) getActivity();
			mEmailer = (Emailer) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ " must implement Caller, Emailer");
		}
	}

	@Override
	protected void onFirstCreate() {
		super.onFirstCreate();
		Utils.tagScreen(getActivity(), "Contacts", "InfoPages");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View res = super.onCreateView(inflater, container, savedInstanceState);
		getListView().setDivider(null);

		// Resolves the saved city id against the global city list; every contact field used below
		// comes from this City.
		CityHelper cityHelper = new CityHelper(getGlobals().getCityList());
		final City city = cityHelper.findCity(SharedPreferencesUtils.getUserCityId(getActivity()));

		// Either part alone is enough to show the phone section, and the same holds for any one of
		// the four addresses and the email section.
		final boolean phoneExists = !TextUtils.isEmpty(city.getPhone()) || !TextUtils.isEmpty(city.getPhoneCode());
		final boolean emailExists = !TextUtils.isEmpty(city.getEmailCorp()) || !TextUtils.isEmpty(city.getEmailDelivery()) || !TextUtils.isEmpty(city.getEmailRetail())
				|| !TextUtils.isEmpty(city.getEmailWarranty());

		// For example, code "812" and phone "1234567" give "+7 (812) 1234567".
		mPhone = "+7 (" + city.getPhoneCode() + ") " + city.getPhone();

		// @formatter:off
		StaticListAdapter adapter = new StaticListAdapter(getListView(), this) {
			{
				// This instance initializer runs while the anonymous adapter is constructed, so
				// rows are added in this order: phone header and row, then the email header and
				// rows for corporate, delivery, sales and warranty, each skipped when its address
				// is empty.
				if (phoneExists) {
					header("Позвонить в Юлмарт", null);
					phone(mPhone, caller);
				}

				if (emailExists) {
					header("Написать в Юлмарт", null);
					if (!TextUtils.isEmpty(city.getEmailCorp())) {
						email("Корпоративный отдел", city.getEmailCorp(), emailer);
					}

					if (!TextUtils.isEmpty(city.getEmailDelivery())) {
						email("Отдел доставки", city.getEmailDelivery(), emailer);
					}

					if (!TextUtils.isEmpty(city.getEmailRetail())) {
						email("Отдел продаж", city.getEmailRetail(), emailer);
					}

					if (!TextUtils.isEmpty(city.getEmailWarranty())) {
						email("Отдел гарантии", city.getEmailWarranty(), emailer);
					}
				}
			}

			// Creates a phone row tied to this fragment and the given listener and appends it to
			// mMenuItems, so it appears after any rows already added.
			public PhoneItem phone(String number, AdapterView.OnItemClickListener listener) {
				PhoneItem item = new PhoneItem(ContactsFragment.this, listener, number);
				mMenuItems.add(item);
				return item;
			}

			// Creates an email row showing the department title and address, tied to the given
			// listener, and appends it to mMenuItems.
			public EmailItem email(String title, String address, AdapterView.OnItemClickListener listener) {
				EmailItem item = new EmailItem(ContactsFragment.this, listener, title, address);
				mMenuItems.add(item);
				return item;
			}
		};
		// @formatter:on

		return res;
	}
	
}
