/*
 * Shows one page of delivery tariffs inside a pager. newInstance stores the page position, and
 * onCreate reads it back. onCreateView binds the views with ButterKnife and fetches the
 * TariffManager from the parent when the parent is a DeliveryDetailsFragment. It creates the
 * adapter once, from the inherited mTariff and the position. onDestroyView releases the bindings.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.galtavan.mobapp.R;

public class DeliveryTariffFragment extends BaseDeliveryFragment {
	private static final String POSITION_KEY = "pos";

	public static DeliveryTariffFragment newInstance(int pos) {
		DeliveryTariffFragment fragment = new DeliveryTariffFragment();

		Bundle args = new Bundle();
		args.putInt(POSITION_KEY, pos);
		fragment.setArguments(args);

		return fragment;
	}

	int position;
	RecyclerView mRecyclerView;

	DeliveryTariffsAdapter mAdapter;

	private Unbinder mUnbinder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.position = getArguments().getInt(POSITION_KEY);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_delivery_tariff, container, false);
		// ButterKnife fills mRecyclerView here, so this line must come before the recycler is
		// used.
		mUnbinder = ButterKnife.bind(this, view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		// The manager stays null when the fragment is hosted by any other parent, and the adapter
		// receives null.
		DeliveryDetailsFragment.TariffManager manager = null;
		if (getParentFragment() instanceof DeliveryDetailsFragment) {
			manager = ((DeliveryDetailsFragment) getParentFragment()).getTariffManager();
		}

		// The adapter outlives view recreation, so its state survives. Each new RecyclerView
		// reuses the same adapter.
		if (mAdapter == null) {
			mAdapter = new DeliveryTariffsAdapter(mTariff, position, manager, getActivity(), getContext());
		}

		mRecyclerView.setHasFixedSize(false);
		mRecyclerView.setAdapter(mAdapter);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check and the reset make this safe to run more than once per bind.
		if (mUnbinder != null) {
			mUnbinder.unbind();
			mUnbinder = null;
		}
	}
}
