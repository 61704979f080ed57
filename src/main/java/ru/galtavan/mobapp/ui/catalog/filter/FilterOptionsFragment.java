/*
 * Options screen for one generic catalog filter: the factory stores the filter id, display title
 * and option list as arguments, and the checked set is the group for that filter id in the
 * activity's filter preferences.
 */
package ru.galtavan.mobapp.ui.catalog.filter;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.model.CategoryInfo;

public class FilterOptionsFragment extends BaseFilterOptionsFragment {

    private static final String FILTER_ID_KEY = "filter_id";
    /**
     * Same key string as the base class's private title key, so the base getTitle would read the
     * same argument.
     */
    private static final String TITLE_KEY = "title";

    public static FilterOptionsFragment newInstance(int filterId,
                                                    String title,
                                                    ArrayList<CategoryInfo.Filter.FilterOption> options) {
        FilterOptionsFragment fragment = new FilterOptionsFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putInt(FILTER_ID_KEY, filterId);
        args.putParcelableArrayList(OPTIONS_KEY, options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getArguments().getString(TITLE_KEY);
    }

    @Override
    List<? extends CategoryInfo.Option> getOptions() {
        return getArguments().getParcelableArrayList(OPTIONS_KEY);
    }

    @Override
    Set<Integer> getCheckedOptionIds() {
        // Each filter id has its own group, e.g. filter 3 reads group 3's id set.
        return ((MainActivity) getActivity()).getFilterPreferences().getFilterGroup(getArguments().getInt(FILTER_ID_KEY));
    }
}
