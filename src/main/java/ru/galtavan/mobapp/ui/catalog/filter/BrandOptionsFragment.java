/*
 * Brand filter screen: the factory stores the brand list under the base's options key, the title
 * comes from a string resource because no title argument is set, and the checked set is the
 * selected brands from the activity's filter preferences.
 */
package ru.galtavan.mobapp.ui.catalog.filter;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.model.CategoryInfo;

public class BrandOptionsFragment extends BaseFilterOptionsFragment {

    public static BrandOptionsFragment newInstance(ArrayList<CategoryInfo.Brand> brands) {
        BrandOptionsFragment fragment = new BrandOptionsFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(OPTIONS_KEY, brands);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitle() {
        return getString(R.string.a_catalog_filter_brands);
    }

    @Override
    List<? extends CategoryInfo.Option> getOptions() {
        return getArguments().getParcelableArrayList(OPTIONS_KEY);
    }

    @Override
    Set<Integer> getCheckedOptionIds() {
        // Casts the host to MainActivity, so a different host activity throws a ClassCastException
        // here.
        return ((MainActivity) getActivity()).getFilterPreferences().getSelectedBrands();
    }
}
