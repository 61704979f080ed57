/*
 * Adapts an AddressList to a ListView: each row inflates v_address and shows the address's
 * toString in its address TextView. Item ids are plain positions, so hasStableIds reports false.
 */
package ru.galtavan.mobapp.view.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.AddressList;

public class AddressListAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    /**
     * The constructor replaces this empty list with its argument.
     */
    AddressList mAddresses = new AddressList();

    public AddressListAdapter(Context context, AddressList addresses) {
        mContext = context;
        mAddresses = addresses;
        // The inflater is fetched once from the system service and reused for every row.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mAddresses.size();
    }

    @Override
    public String getItem(int position) {
        return mAddresses.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // если переданное view не существует (= null), создаем новое из шаблона
            convertView = mInflater.inflate(R.layout.v_address, parent, false);
        }
        // The TextView is looked up on every bind because rows keep no holder.
        TextView textAddress = (TextView) convertView.findViewById(R.id.address);
        textAddress.setText(mAddresses.get(position).toString() );


        return convertView;
    }
}
