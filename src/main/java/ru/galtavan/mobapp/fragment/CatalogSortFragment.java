/*
 * Lets the user pick a catalog sort order from a radio group, writing each choice straight to
 * MainActivity through setSorting and logging an analytics click labelled with the chosen button's
 * text. When the view is built, the button matching the activity's current sorting is checked, and
 * the group stays hidden behind a progress view until the Level3Fragment has loaded its data;
 * onDataReceive then reveals it. The sorting seen in onCreate is kept so that a back-press event
 * posts a first-page reload on the EventBus only if the sorting has changed since then.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.greenrobot.event.EventBus;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.filter.FilterPreferences;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.ui.catalog.filter.InnerLevel3Fragment;
import ru.galtavan.mobapp.ui.catalog.level3.Level3Fragment;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;

public class CatalogSortFragment extends InnerLevel3Fragment {

    private FilterPreferences mFilterPreferences;
    private RadioGroup mSortRadioGroup;
    private View mProgressBar;
    /**
     * Sorting captured once in onCreate, before any view exists; it is the baseline for the
     * back-press comparison.
     */
    private FilterPreferences.Sorting mInitialSorting;

    @Override
    public String getTitle() {
        return getString(R.string.sorting);
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        setFragmentTag("Sorting");
        Utils.tagScreen(getActivity(), "Sorting", "Filter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_catalog_sort, container, false);
        mProgressBar = root.findViewById(R.id.progress);
        mSortRadioGroup = (RadioGroup) root.findViewById(R.id.radio_group_sort);
        // The listener is installed before setSortingMethod runs, so the restoring check can also
        // fire it and re-apply the same sorting to the activity.
        mSortRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // An id not listed here leaves the activity's sorting untouched but still reaches the
            // analytics step below.
            switch (checkedId) {
                case R.id.layout_sort_by_popularity:
                    ((MainActivity) getActivity()).setSorting(FilterPreferences.Sorting.BY_POPULARITY);
                    break;
                case R.id.layout_sort_by_price_desc:
                    ((MainActivity) getActivity()).setSorting(FilterPreferences.Sorting.BY_PRICE_DESC);
                    break;
                case R.id.layout_sort_by_price_asc:
                    ((MainActivity) getActivity()).setSorting(FilterPreferences.Sorting.BY_PRICE_ASC);
                    break;

                case R.id.layout_sort_by_price_per_item:
                    ((MainActivity) getActivity()).setSorting(FilterPreferences.Sorting.BY_PRICE_PER_ITEM);
                    break;

                case R.id.layout_sort_by_name:
                    ((MainActivity) getActivity()).setSorting(FilterPreferences.Sorting.BY_NAME);
                    break;

                case R.id.layout_sort_by_rating:
                    ((MainActivity) getActivity()).setSorting(FilterPreferences.Sorting.BY_RATING);
                    break;

                case R.id.layout_sort_by_recency:
                    ((MainActivity) getActivity()).setSorting(FilterPreferences.Sorting.BY_RECENCY);
                    break;

            }
            // getView() is still null while onCreateView runs, so a check fired during view
            // creation skips the analytics event. Only real user changes afterwards are tagged;
            // the button text is turned into a String by appending "".
            if (getView() != null && getView().findViewById(checkedId) != null)
                Utils.tagEvent(getActivity(), Events.EventMap.newBuilder()
                        .category("Interactions")
                        .action("click")
                        .label("sort")
                        .content(((RadioButton) getView().findViewById(checkedId)).getText() + "")
                        .complete(true)
                        .build());
        });

        // Reads from the activity rather than saved state, so the checked button follows whatever
        // sorting the activity currently holds.
        FilterPreferences.Sorting sorting = ((MainActivity) getActivity()).getSorting();
        setSortingMethod(sorting);
        Level3Fragment level3Fragment = getLevel3Fragment();
        if (level3Fragment != null) {
            // The choices are shown only when the level-3 list is neither loading nor empty of
            // data; otherwise the progress view stays until onDataReceive.
            updateUIVisibility(!level3Fragment.isLoadInProgress() && level3Fragment.isDataLoaded());
        } else {
            // Without a Level3Fragment there is nothing to wait for, so the choices are shown at
            // once.
            updateUIVisibility(true);
        }
        return root;
    }

    /**
     * Exactly one of the radio group and the progress view is visible after each call.
     */
    private void updateUIVisibility(boolean loaded) {
        mSortRadioGroup.setVisibility(loaded ? View.VISIBLE : View.GONE);
        mProgressBar.setVisibility(loaded ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFilterPreferences = ((MainActivity) getActivity()).getFilterPreferences();
        mInitialSorting = ((MainActivity) getActivity()).getSorting();
    }

    /**
     * Maps a sorting value to its radio button; the default branch sends any unlisted value to
     * popularity. A null argument would throw on the switch.
     */
    private void setSortingMethod(FilterPreferences.Sorting sorting) {
        switch (sorting) {
            case BY_POPULARITY:
            default:
                mSortRadioGroup.check(R.id.layout_sort_by_popularity);
                break;
            case BY_PRICE_DESC:
                mSortRadioGroup.check(R.id.layout_sort_by_price_desc);
                break;
            case BY_PRICE_ASC:
                mSortRadioGroup.check(R.id.layout_sort_by_price_asc);
                break;
            case BY_PRICE_PER_ITEM:
                mSortRadioGroup.check(R.id.layout_sort_by_price_per_item);
                break;
            case BY_NAME:
                mSortRadioGroup.check(R.id.layout_sort_by_name);
                break;
            case BY_RATING:
                mSortRadioGroup.check(R.id.layout_sort_by_rating);
                break;
            case BY_RECENCY:
                mSortRadioGroup.check(R.id.layout_sort_by_recency);
                break;
        }
    }

    @Override
    protected void onDataReceive(CategoryInfo categoryInfo) {
        super.onDataReceive(categoryInfo);
        // New category data means the list is ready, so the choices replace the progress view.
        updateUIVisibility(true);
    }

    public void onEventMainThread(MiscEvents.OnBackPressedEvent event) {
        // Sorting values are enum constants, so the identity comparison detects any change;
        // returning to the same choice triggers no reload.
        if (mInitialSorting != ((MainActivity) getActivity()).getSorting()) {
            EventBus.getDefault().post(new Level3Fragment.Events.FirstPageRequestedEvent());
        }
    }

}
