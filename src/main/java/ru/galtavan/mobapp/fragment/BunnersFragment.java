/*
 * Inflates a layout holding a custom view pager and a scroll view, and hands the scroll view to
 * the pager. onInvalidateData is empty, so invalidating data leaves the screen unchanged.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.view.GaltavanViewPager;

public class BunnersFragment extends UpdateableFragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_bunners, container, false);
        GaltavanViewPager pager = (GaltavanViewPager) view.findViewById(R.id.advert);
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scroll);
        pager.setScrollView(scrollView);

        return view;
	}

	@Override
	protected void onInvalidateData() {

	}
}
