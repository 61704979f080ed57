/*
 * Supplies rows for a list of cities held in a CityList, choosing per position between a
 * single-text row and a two-text row. A row becomes the two-text kind only when
 * setSecondLevelSelectedId has set a child id other than -1 and the row's city id equals the
 * selected parent id; every other row is plain. getView asks getItemViewType first, reuses a
 * recycled view of that type or inflates a new one, then fills the text through getCityName. The
 * two-text row's lower text is cached in mChildCityName and reset only by
 * setSecondLevelSelectedId, so that call should come before the list redraws.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.City;
import ru.galtavan.mobapp.model.CityList;
import ru.galtavan.mobapp.util.Logger;

public class CityListAdapter extends BaseAdapter {

    /**
     * Sentinel for mSelectedChildCityId meaning no child was picked; while it holds,
     * getItemViewType returns the plain type for every row.
     */
    private static final int SECOND_LEVEL_NOT_SELECTED = -1;
    private static final String TAG = "CityListAdapter";

    /**
     * Holds the two TextViews of an inflated two-text row. makeComplexView stores it as the row's
     * tag, so getView does not look the views up again when the row is reused.
     */
    private static class ComplexHolder {
        public TextView parentCity;
        public TextView childCity;
    }

    /**
     * Values returned by getItemViewType; they must stay in the range 0 to VIEW_TYPE_COUNT - 1
     * because the list uses them to index its recycled-view pools.
     */
    private static final int VIEW_TYPE_PLAIN = 0;
    private static final int VIEW_TYPE_COMPLEX = 1;
    private static final int VIEW_TYPE_COUNT = 2;

    private CityList mCityList;
    private LayoutInflater mInflater;
    /**
     * Defaults to 0, but it is only read once mSelectedChildCityId is no longer -1.
     */
    private int mSelectedParentCityId;
    private int mSelectedChildCityId = SECOND_LEVEL_NOT_SELECTED;
    /**
     * When true, a city that has a child list is shown by its region name in getCityName.
     */
    private boolean mIsFirstLevel;
    private String mChildCityName;


    public CityListAdapter(Context context, CityList cities, boolean isFirstLevel) {
        mInflater = LayoutInflater.from(context);
        this.mCityList = cities;
        this.mIsFirstLevel = isFirstLevel;
    }

    /**
     * Stores both ids and clears the cached child name, so the next two-text row built by getView
     * computes it again. Passing -1 as the child id turns every row back to plain. Example: (5,
     * 12) makes the row whose city id is 5 a two-text row, showing the name of child 12 if that
     * child is in the city's child list.
     */
    public void setSecondLevelSelectedId(int selectedParentCityId, int selectedChileCityId) {
        Logger.logD(TAG,
                "selectedParentCityId: " + selectedParentCityId + " selectedChildCityId :"
                        + selectedChileCityId);
        this.mSelectedParentCityId = selectedParentCityId;
        this.mSelectedChildCityId = selectedChileCityId;
        this.mChildCityName = null;
    }

    @Override
    public int getCount() {
        // The adapter reads the CityList directly, so changes to it show up the next time the list
        // is redrawn.
        return mCityList.size();
    }

    @Override
    public Object getItem(int i) {
        return mCityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The city's own id is used as the row id.
        return mCityList.get(i).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        int viewType = getItemViewType(i);
        if (viewType == VIEW_TYPE_PLAIN) {
            Logger.logD(TAG, "getView: " + i + " VIEW_TYPE_PLAIN, class: " + convertView);
            // The cast holds because the list only hands back recycled views of the same type, and
            // getViewTypeCount reports two types; the plain layout's root must be a TextView.
            TextView holder = (TextView) convertView;
            if (holder == null) {
                holder = makePlainView(viewGroup);
            }
            holder.setText(getCityName(mCityList.get(i)));
            return holder;
        } else {
            Logger.logD(TAG, "getView: " + i + " VIEW_TYPE_COMPLEX, class: " + convertView);
            // Two-text rows are LinearLayouts built by makeComplexView, so the tag read below is
            // always a ComplexHolder.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = makeComplexView(viewGroup);
            }
            ComplexHolder holder = (ComplexHolder) row.getTag();
            holder.parentCity.setText(getCityName(mCityList.get(i)));
            // Computed on the first complex row and kept until the selected ids change. It uses the selected child's
            // name when the city has children and the two ids differ, else the city's own name. A
            // null from getChildCityName leaves it to be computed again.
            if (mChildCityName == null) {
                mChildCityName = mCityList.get(i).getChildCities() != null && mSelectedChildCityId != mSelectedParentCityId ? getChildCityName(mCityList.get(i).getChildCities()) : mCityList.get(i).getName();
            }
            holder.childCity.setText(mChildCityName);
            return row;
        }
    }


    private String getCityName(City city) {
        // Example: with mIsFirstLevel true, a city with a non-null child list shows
        // getRegionName(); with it false, or with no child list, it shows getName().
        return city.getChildCities() != null && mIsFirstLevel ? city.getRegionName() : city.getName();
    }

    private TextView makePlainView(ViewGroup parent) {
        // Inflated with attachToRoot false because the list adds the returned view itself.
        return (TextView) mInflater.inflate(R.layout.v_city_plain_list_row, parent, false);
    }

    private LinearLayout makeComplexView(ViewGroup parent) {
        LinearLayout row = (LinearLayout) mInflater.inflate(R.layout.v_city_complex_list_row, parent, false);
        ComplexHolder holder = new ComplexHolder();
        holder.parentCity = (TextView) row.findViewById(R.id.parent_city_text);
        holder.childCity = (TextView) row.findViewById(R.id.child_city_text);
        row.setTag(holder);
        return row;
    }


    @Override
    public int getViewTypeCount() {
        // Two types keep plain and two-text rows in separate recycle pools, so one is never cast
        // into the other.
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int i) {
        // Both conditions must hold: a child id has been set, and this row's city id equals the
        // selected parent id.
        if (mSelectedChildCityId != SECOND_LEVEL_NOT_SELECTED && mCityList.get(i).getId() == mSelectedParentCityId) {
            return VIEW_TYPE_COMPLEX;
        } else {
            return VIEW_TYPE_PLAIN;
        }
    }

    /**
     * Linear search by id over the given children; it returns null when no child has
     * mSelectedChildCityId.
     */
    private String getChildCityName(List<City> childCities) {
        for (City child : childCities) {
            if (child.getId() == mSelectedChildCityId) {
                return child.getName();
            }
        }
        return null;
    }


}
