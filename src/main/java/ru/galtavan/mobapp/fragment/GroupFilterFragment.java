/*
 * Shows a scrolling list of checkboxes, one per option of a parcelable GroupListData passed in the
 * arguments, and tracks which option indexes are ticked. getInstance bundles a caption with the
 * data, and onCreateView reads both back. onCreateView copies the preselected indexes into
 * mSelectedPositions and builds one row per option. A shared listener adds or removes an index as
 * its box changes, and the reset button empties the list before closing. Callers read the outcome
 * through getSelectedPositions.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;

public class GroupFilterFragment extends UFragment {
    private static final String TAG = "GroupFilterFragment";

    /**
     * Holds indexes into the options list. It stays null until onCreateView runs, so
     * getSelectedPositions returns null before the view exists.
     */
    private ArrayList<Integer> mSelectedPositions;

    /**
     * Extends Parcelable so the data can travel in the arguments Bundle. getSelectedIndexes holds
     * positions within getOptions.
     */
    public interface GroupListData extends Parcelable{
        ArrayList<? extends CategoryInfo.Option> getOptions();
        ArrayList<Integer> getSelectedIndexes();
    }

    public static class SelectedOptions implements GroupListData {

        private ArrayList<CategoryInfo.Filter.FilterOption> mOptions;
        private ArrayList<Integer> mSelectedOptions;

        /**
         * Starts with no option selected.
         */
        public SelectedOptions(ArrayList<CategoryInfo.Filter.FilterOption> options) {
            mOptions = options;
            mSelectedOptions = new ArrayList<>();
        }

        /**
         * Keeps the given list itself rather than a copy.
         */
        public SelectedOptions(ArrayList<CategoryInfo.Filter.FilterOption> options, ArrayList<Integer> selectedOptions) {
            mOptions = options;
            mSelectedOptions = selectedOptions;
        }

        @Override
        public ArrayList<? extends CategoryInfo.Option> getOptions() {
            return mOptions;
        }

        @Override
        public ArrayList<Integer> getSelectedIndexes() {
            return mSelectedOptions;
        }

        public void setOptions(ArrayList<CategoryInfo.Filter.FilterOption> options) {
            mOptions = options;
        }

        public void setSelectedOptions(ArrayList<Integer> selectedOptions) {
            mSelectedOptions = selectedOptions;
        }

        public static final Creator<SelectedOptions> CREATOR = new Creator<SelectedOptions>() {
            public SelectedOptions createFromParcel(Parcel in) {
                return new SelectedOptions(in);
            }

            public SelectedOptions[] newArray(int size) {
                return new SelectedOptions[size];
            }
        };

        /**
         * Reads the typed option list first and the integer list second, the same order
         * writeToParcel uses. Changing one order without the other corrupts unparceling.
         */
        public SelectedOptions(Parcel parcel) {
            mOptions = parcel.createTypedArrayList(CategoryInfo.Filter.FilterOption.CREATOR);
            mSelectedOptions = new ArrayList<>();
            parcel.readList(mSelectedOptions, Integer.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeTypedList(mOptions);
            parcel.writeList(mSelectedOptions);
        }
    }

    /**
     * Puts the caption and data under the keys that onCreateView reads back. The caption is also
     * passed to setArguments.
     */
    public static GroupFilterFragment getInstance(String caption, GroupListData data) {
        GroupFilterFragment result = new GroupFilterFragment();
        Bundle b = new Bundle();
        b.putString("caption", caption);
        b.putParcelable("data", data);
        result.setArguments(caption, b);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ScrollView view = (ScrollView)inflater.inflate(R.layout.f_filter_options, container, false);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.content);

        // If the "data" key is missing, groupListData is null and getOptions below throws.
        final GroupListData groupListData = getArguments().getParcelable("data");
        final String caption = getArguments().getString("caption");

        ((TextView)view.findViewById(R.id.caption)).setText(caption);
        
        final ArrayList<? extends CategoryInfo.Option> options = groupListData.getOptions();

        final CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Object tag = compoundButton.getTag();
                // Only checkboxes tagged with an Integer index by the row loop are handled.
                if (tag instanceof Integer) {
                    int position = (int)tag;
                    Logger.logD(TAG, "position: " + position);
                    // Here b is the new checked state. Only checking an option sends the analytics
                    // event; unchecking sends none.
                    if (b) {
                        mSelectedPositions.add(position);
                        Utils.tagEvent(getActivity(), Events.EventMap.newBuilder()
                                .category("Interactions")
                                .action("click")
                                .label("filterOn")
                                .content(caption)
                                .context(options.get(position).getTitleAndItemsNumber())
                                .complete(true)
                                .build());
                    } else {
                        // Integer.valueOf selects remove(Object), which removes by value. With
                        // remove(int), unchecking option 5 when the list is [5] would throw
                        // IndexOutOfBoundsException.
                        mSelectedPositions.remove(Integer.valueOf(position));
                    }
                }
            }
        };
        Button resetButton = (Button) view.findViewById(R.id.button_reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is cleared before closing, so getSelectedPositions afterwards returns
                // an empty list.
                mSelectedPositions.clear();
                mFragmentHelper.closeCurrentFragment();
            }
        });
        // Copies the indexes, so ticking boxes never changes the list held by the GroupListData in
        // the arguments.
        mSelectedPositions = new ArrayList<>(groupListData.getSelectedIndexes());
        for(int i = 0; i < options.size(); ++i) {
            View optionView = View.inflate(getActivity(), R.layout.v_group_filter_row, null);
            CheckBox optionName = (CheckBox) optionView.findViewById(R.id.checkbox);
            optionName.setText(options.get(i).getTitleAndItemsNumber());
            optionName.setChecked(isOptionSelected(i));
            // The tag carries the row index that the listener reads back to know which option
            // changed.
            optionName.setTag(new Integer(i));
            // The listener is attached after setChecked, so setting the initial state does not
            // fire it. Otherwise a preselected index would be added a second time.
            optionName.setOnCheckedChangeListener(listener);
            layout.addView(optionView);
        }
        return view;
    }

    public ArrayList<Integer> getSelectedPositions() {
        return mSelectedPositions;
    }

    /**
     * Autoboxes position, so contains compares Integer values by equals.
     */
    private boolean isOptionSelected(int position) {
        return mSelectedPositions.contains(position);
    }
}
