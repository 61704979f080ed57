/*
 * Shows a dialog listing delivery time intervals and reports the one the user picks. getInstance
 * stores a copy of the list in the arguments. setCurrent and setOnTariffSelectListener return the
 * fragment so they can be chained before it is shown. onCreate builds the adapter with the current
 * index and a callback that forwards the chosen interval to the listener and then dismisses the
 * dialog. onCreateView attaches that adapter to the list.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.TimeInterval;
import ru.galtavan.mobapp.view.order.IntervalListAdapter;

public class DeliveryIntervalFragment extends AppCompatDialogFragment {

	public static DeliveryIntervalFragment getInstance(List<TimeInterval> list) {
		DeliveryIntervalFragment fragment = new DeliveryIntervalFragment();
		Bundle args = new Bundle();
		// The list is copied into an ArrayList because Bundle stores only ArrayList parcelables.
		args.putParcelableArrayList("tariffs", new ArrayList<>(list));
		fragment.setArguments(args);
		return fragment;
	}

	ArrayList<TimeInterval> mTariffsList = new ArrayList<>();

	RecyclerView mTariffsRecyclerView;
	IntervalListAdapter mAdapter;
	/**
	 * This index exists only in a field, not in the arguments. It must be set before onCreate,
	 * because the adapter captures its value there.
	 */
	private int current;

	public DeliveryIntervalFragment setOnTariffSelectListener(Listener mListener) {
		this.mListener = mListener;
		return this;
	}

	private Listener mListener;
	TimeInterval interval = new TimeInterval();
	ArrayList<CheckBox> checkBoxes = new ArrayList<>();

	public DeliveryIntervalFragment() {
	}

	public DeliveryIntervalFragment setCurrent(int current) {
		this.current = current;
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is styled without a title, and the default theme is kept by passing 0.
		setStyle(STYLE_NO_TITLE, 0);
		mTariffsList = getArguments().getParcelableArrayList("tariffs");
		// The lambda parameter shadows the interval field. A missing listener still dismisses the
		// dialog.
		mAdapter = new IntervalListAdapter(getActivity(), mTariffsList, current, interval -> {
			if (mListener != null)
				mListener.onTariffChanged(interval);
			dismiss();
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view2 = inflater.inflate(R.layout.f_delivery_intervals, container, false);
		mTariffsRecyclerView = (RecyclerView) view2.findViewById(R.id.intervals_list);
		mTariffsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		mTariffsRecyclerView.setAdapter(mAdapter);
		// The dialog title is also suppressed at window level.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCancelable(true);

		return view2;
	}

	public interface Listener {
		void onTariffChanged(TimeInterval interval);
	}
}
