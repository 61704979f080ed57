/*
 * Drives an action bar's list-navigation spinner for picking a contractor. Callers fill the list
 * with updateContractorList and set header text with updateTitle and updateSubTitle. They then
 * call enable to switch the bar into list mode, or disable to restore the plain title. Spinner
 * picks come back through mLocalListener, which records the index and forwards the matching
 * Contractor to the registered Listener. One callback is swallowed whenever
 * mIsAutoSelectSuppressed is false.
 */
package ru.galtavan.mobapp.activity;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.util.Logger;

public class ActionBarContractorHelper{

    public interface Listener{
        void onContractorSelect(Contractor contractor);
    }

    private ActionBar mActionBar;
    private ContractorAdapter mAdapter;
    private List<Contractor> mContractorList = new ArrayList<>();
    /**
     * Position in mContractorList that enable passes to the action bar; changed by forwarded picks
     * and by setSelectedContractor.
     */
    private int mSelectedContractorIndex;
    /**
     * Starts false and is cleared by setSelectedContractor when the index changes. While false,
     * the next navigation callback is consumed without notifying and sets this back to true.
     */
    private boolean mIsAutoSelectSuppressed;
    private Listener mListener;

    private ActionBar.OnNavigationListener mLocalListener = new ActionBar.OnNavigationListener() {
        @Override
        public boolean onNavigationItemSelected(int pos, long l) {
            Logger.logD("contractor_select", (mListener != null) + " " + mIsAutoSelectSuppressed);
            // Example: setSelectedContractor moves the index from 0 to 2, and the callback raised
            // when the bar selects item 2 only re-arms the flag. A later pick of item 1 then
            // reaches the listener. With no listener set, callbacks only re-arm.
            if(mListener != null && mIsAutoSelectSuppressed) {
                mSelectedContractorIndex = pos;
                mListener.onContractorSelect(mContractorList.get(pos));
            }else{
                mIsAutoSelectSuppressed = true;
            }
            return true;
        }
    };

    public ActionBarContractorHelper(ActionBar actionBar){
        mActionBar = actionBar;
        // The closed spinner is drawn by the adapter's getView below, while dropdown rows use the
        // resource set on the next line.
        mAdapter = new ContractorAdapter(mActionBar.getThemedContext(),
                android.R.layout.simple_spinner_item, android.R.id.text1);
        mAdapter.setDropDownViewResource(R.layout.v_action_bar_spinner_item);
        mActionBar.setListNavigationCallbacks(mAdapter, mLocalListener);
    }

    public void setListener(Listener listener){
        mListener = listener;
    }

    public void setDropdownItemsEnabled(boolean value){
        mAdapter.setDropdownItemsEnabled(value);
    }

    private void updateAdapter(){
        // An empty list empties the adapter too, so it never shows names the list no longer holds.
        mAdapter.clear();
        if(mContractorList.size() > 0){
            for(int i = 0; i < mContractorList.size(); i++){
                mAdapter.insert(mContractorList.get(i).name, i);
            }
        }
    }

    public void updateContractorList(List<Contractor> contractors){
        // Clearing first replaces the previous contents rather than appending; the passed list's
        // items are copied into the helper's own list.
        mContractorList.clear();
        mContractorList.addAll(contractors);
        updateAdapter();
    }

    public void updateTitle(String title){
        // Stored only; the closed spinner shows it after the next updateSpinner or enable, both of
        // which call notifyDataSetChanged.
        mAdapter.mTitle = title;
    }

    public void updateSubTitle(String subTitle){
        mAdapter.mSubTitle = subTitle;
    }

    public void updateSpinner(){
        mAdapter.notifyDataSetChanged();
    }

    public void enable(){
        // Mode and selection are applied only when switching into list mode; calling again while
        // already in list mode just refreshes the views.
        if(!isDropdownEnabled()){
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            mActionBar.setSelectedNavigationItem(mSelectedContractorIndex);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Matches by id; a contractor not in the list leaves both index and flag untouched. Only a
     * changed index clears the flag.
     */
    public void setSelectedContractor(Contractor contractor){
        for(int i = 0; i < mContractorList.size(); i++){
            if(contractor.id == mContractorList.get(i).id){
                if(i != mSelectedContractorIndex){
                    mIsAutoSelectSuppressed = false;
                }
                mSelectedContractorIndex = i;
                break;
            }
        }
    }

    public void disable(){
        if(isDropdownEnabled()){
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            mActionBar.setDisplayShowTitleEnabled(true);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isDropdownEnabled(){
        return mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST;
    }

    /**
     * getView shows the current title and subtitle whatever the position, so the closed spinner
     * acts as a header; dropdown rows come from ArrayAdapter's handling of the inserted names.
     */
    private static class ContractorAdapter extends ArrayAdapter<String>{
        private LayoutInflater mLayoutInflater;
        private boolean mDropdownItemsEnabled = true;
        private String mTitle;
        private String mSubTitle;

        @SuppressWarnings("SameParameterValue")
        public ContractorAdapter(Context context, int layoutId, int textViewId){
            super(context, layoutId, textViewId);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            if(convertView == null){
                convertView = mLayoutInflater.inflate(R.layout.v_contractor_dropdown, parent, false);
            }
            TextView tvTitle = (TextView) convertView.findViewById(R.id.title);
            tvTitle.setText(mTitle);
            TextView tvSubTitle = (TextView) convertView.findViewById(R.id.subtitle);
            tvSubTitle.setText(mSubTitle);

            return convertView;
        }

        public void setDropdownItemsEnabled(boolean value){
            mDropdownItemsEnabled = value;
        }

        @Override
        public boolean isEnabled(int position){
            return mDropdownItemsEnabled;
        }
    }

}
