/*
 * Lists contractors as rows inflated from v_profile_contractor, whose root must be a
 * ContractorLinearLayout because getView casts to it. Each row's details button reports its
 * contractor to the Listener, which must be set before a button is clicked. The first row hides
 * that button.
 */
package ru.galtavan.mobapp.view.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Contractor;

public class ProfileAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Contractor> mContractorList;
    private Listener mListener;
    
    public interface Listener{
        void onContractorDetailsClick(Contractor contractor);
    }

    public ProfileAdapter(Context context, List<Contractor> contractorList) {
        mInflater = LayoutInflater.from(context);
        // The list passed in is held directly, so getCount and getItem read its current contents.
        mContractorList = contractorList;
    }

    public void setListener(Listener listener){
        mListener = listener;
    }

    @Override
    public Object getItem(int position) {
        return mContractorList.get(position);
    }

    @Override
    public int getCount() {
        return mContractorList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.v_profile_contractor, parent, false);
        }
        // rebound on every call so recycled views report their current position
        View detailsButton = convertView.findViewById(R.id.contractor_info_btn);
        detailsButton.setOnClickListener(view -> mListener.onContractorDetailsClick((Contractor) getItem(position)));
        // Visibility is set on both branches because a recycled row may come from another
        // position.
        if (position == 0) {
            ((ContractorLinearLayout) convertView).setInfoBtnVisible(false);
        } else {
            ((ContractorLinearLayout) convertView).setInfoBtnVisible(true);
        }
        ((ContractorLinearLayout) convertView).setContractor((Contractor) getItem(position));
        return convertView;
    }

}
