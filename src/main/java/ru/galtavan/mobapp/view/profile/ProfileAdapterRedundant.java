/*
 * Builds the profile screen as one flat list of entries, each pairing a view type with its data,
 * and draws each entry by its type. makeEntries runs once in the constructor, adding a contractors
 * header, then either an add-contractor row or one row per contractor, then a settings header,
 * four editable user fields, two labels and a logout button. getView dispatches on the stored
 * type, and label rows and the loading state fall through to the base adapter.
 */
package ru.galtavan.mobapp.view.profile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.view.UListViewAdapter;

public class ProfileAdapterRedundant extends UListViewAdapter {

    /**
     * Type ids run from 2 to 7, and VIEW_TYPE_COUNT is 8, so every type stays below the count as
     * the list view requires of getItemViewType.
     */
    public static final int VIEW_HEADER_TYPE = 2;
    public static final int VIEW_ADD_CONTRACTOR_TYPE = 3;
    public static final int VIEW_CONTRACTOR_TYPE = 4;
    public static final int VIEW_EDIT_TYPE = 5;
    public static final int VIEW_LABEL_TYPE = 6;
    public static final int VIEW_BTN_TYPE = 7;
    public static final int VIEW_TYPE_COUNT = 8;

    private User mUser;
    private List<Contractor> mContractorList;
    private List<Entry> mEntries;
    
    public ProfileAdapterRedundant(Context context, List<Contractor> contractorList, User user) {
        super(context);
        mContractorList = contractorList;
        mUser = user;
        mEntries = makeEntries(mContractorList);
    }

    /**
     * Items are string resource ids for the headers, labels, add row and button, Contractor
     * objects for contractor rows, and strings for edit rows. With no contractors this gives 10
     * entries; with three it gives 12.
     */
    private List<Entry> makeEntries(List<Contractor> contractors) {
        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry(VIEW_HEADER_TYPE, R.string.contractor));
        if(mContractorList.size() == 0) {
            entries.add(new Entry(VIEW_ADD_CONTRACTOR_TYPE, R.string.add_contractor));
        } else {
            for (Contractor contractor : contractors) {
                entries.add(new Entry(VIEW_CONTRACTOR_TYPE, contractor));
            }
        }
        
        entries.add(new Entry(VIEW_HEADER_TYPE, R.string.settings));
        entries.add(new Entry(VIEW_EDIT_TYPE ,mUser.getName()));
        entries.add(new Entry(VIEW_EDIT_TYPE ,mUser.getLogin()));
        entries.add(new Entry(VIEW_EDIT_TYPE ,mUser.getPhone()));
        // A missing birthdate becomes an empty string so that the edit row always gets text.
        entries.add(new Entry(VIEW_EDIT_TYPE, mUser.getBirthdate() == null ? "" : mUser.getBirthdate()));
        
        entries.add(new Entry(VIEW_LABEL_TYPE ,R.string.setup_notifications));
        entries.add(new Entry(VIEW_LABEL_TYPE ,R.string.change_password));
        entries.add(new Entry(VIEW_BTN_TYPE ,R.string.logout));
        
        return entries;
    }

    public void setContractorList(List<Contractor> contractorList) {
        mContractorList = contractorList;
    }

    @Override
    public Object getItem(int position) {
        return mEntries.get(position).item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return mEntries.get(position).viewType;
    }

    @Override
    public int getViewTypeCount() {

        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // While loading, the count comes from the base class instead of the entries.
        if(isLoading()) return super.getCount();
        return mEntries.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)){
            case VIEW_HEADER_TYPE:
                return getHeaderView(position, convertView, parent);
            case VIEW_ADD_CONTRACTOR_TYPE:
                return getAddContractorView(convertView, parent);
            case VIEW_CONTRACTOR_TYPE:
                return getContractorView(position, convertView, parent);
            case VIEW_EDIT_TYPE:
                return getEditTextView(position, convertView, parent);
            case VIEW_BTN_TYPE:
                return getBtnView(position, convertView, parent);
            // VIEW_LABEL_TYPE has no case, so label rows are drawn by the base adapter.
            default:
                return super.getView(position, convertView, parent);
        }
    }
    
    private View getHeaderView(int position, View convertView, ViewGroup parent){
        ViewHolder vh;
        View view = convertView;
        if(view == null){
            view = mInflater.inflate(R.layout.v_list_header, parent, false);
            vh = new ViewHolder();
            vh.title = (TextView)view.findViewById(R.id.title);
            view.setTag(vh);
        }else{
            vh = (ViewHolder)view.getTag();
        }
        // Header items are string resource ids, unboxed here.
        int textId = (int)getItem(position);
        vh.title.setText(mContext.getString(textId));
        return view;
    }
    
    private View getAddContractorView(View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null){
            // The add-contractor row has no data to bind, so a recycled view is returned as it is.
            view = mInflater.inflate(R.layout.v_profile_add_contractor, parent, false);
        }
        return view;
    }
    
    private View getContractorView(int position, View convertView, ViewGroup parent){
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.v_profile_contractor, parent, false);
        }
        // The layout root must be a ContractorLinearLayout, and only the contractor's name is
        // bound here.
        ContractorLinearLayout holder = (ContractorLinearLayout) view;
        Contractor contractor = (Contractor) getItem(position);
        holder.setContractor(contractor);
        return view;
    }
    
    /**
     * Edit rows share one view type, so a recycled EditText simply gets the new text; the layout
     * root must be an EditText.
     */
    private View getEditTextView(int position, View convertView, ViewGroup parent){
        View view = convertView;
        if(view == null){
            view = mInflater.inflate(R.layout.v_profile_edit, parent, false);
        }
        ((EditText)view).setText((CharSequence) getItem(position));
        return view;
    }
    
    private View getBtnView(int position, View convertView, ViewGroup parent){
        View view = convertView;
        if(view == null){
            view = mInflater.inflate(R.layout.v_profile_btn, parent, false);
        }
        ((Button)view).setText((int)getItem(position));
        return view;
    }

    private static class ViewHolder{
        public TextView title;
    }

    /**
     * The class of item depends on viewType, and each get*View method casts it to match, so the
     * two must agree.
     */
    class Entry{
        public int viewType;
        public Object item;

        private Entry(int viewType, Object item) {
            this.viewType = viewType;
            this.item = item;
        }
    }
}
