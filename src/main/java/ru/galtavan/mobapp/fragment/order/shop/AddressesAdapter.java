/*
 * Shows the saved addresses as a RecyclerView list with one checked row and reports taps and long
 * presses to an AddressSelectedListener. mSelectedPosition is the index that should look checked,
 * while mSelected is the holder currently drawn checked, so a tap can uncheck the old row without
 * rebinding it. deleteItem removes a row and shifts the selected index to match.
 * setSelectedPosition and clearSelection let the owner change the selection from outside.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Address;
import ru.galtavan.mobapp.model.AddressList;

public class AddressesAdapter extends RecyclerView.Adapter<AddressesAdapter.ViewHolder> {

    final Context mContext;
    final AddressList mAddressList;
    AddressSelectedListener mListener;

    /**
     * Cleared when this holder is rebound to another position, because the same holder object is
     * reused for different rows.
     */
    ViewHolder mSelected;
    int mSelectedPosition;

    public AddressesAdapter(Context context, AddressList addressList, AddressSelectedListener listener, int selectedPosition) {
        mContext = context;
        mAddressList = addressList;
        mListener = listener;
        mSelectedPosition = selectedPosition;
    }

    @Override
    public AddressesAdapter.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.v_address, group, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressesAdapter.ViewHolder viewHolder, final int position) {
        final Address address = mAddressList.get(position);
        viewHolder.title.setText(address.getTitle());
        viewHolder.subtitle.setText(address.getSubtitle());
        if(position == mSelectedPosition) {
            viewHolder.checkBox.setChecked(true);
            mSelected = viewHolder;
        } else {
            viewHolder.checkBox.setChecked(false);
            if(mSelected == viewHolder)
                mSelected = null;
        }

        // Both listeners capture the position given at bind time, so rows must be rebound after a
        // removal to keep these indexes right; deleteItem does that through
        // notifyItemRangeChanged.
        viewHolder.itemView.setOnLongClickListener(v -> {
            if(mListener != null)
                mListener.onDeleted(position);
            return true;
        });

        // The index is stored even when the tapped row is already checked, but the listener is
        // told only when the checked holder actually changes.
        viewHolder.itemView.setOnClickListener((v) -> {
            mSelectedPosition = position;
            if(viewHolder == mSelected)
                return;
            viewHolder.checkBox.setChecked(true);
            if(mSelected != null)
                mSelected.checkBox.setChecked(false);
            if(mListener != null)
                mListener.onSelected(position);
            mSelected = viewHolder;
        });
    }

    @Override
    public int getItemCount() {
        return mAddressList == null ? 0 : mAddressList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        CompoundButton checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Example with three addresses and index 2 selected: deleting index 1 moves the selection to
     * 1, which is the same address. Deleting index 2 itself would leave the selection past the
     * end, so it falls back to 0. Returns the new selected index, or -1 once the list is empty.
     */
    public int deleteItem(int position){
        if(mSelectedPosition > position)
            mSelectedPosition--;
        if(mAddressList.size() - 1 == position && position == mSelectedPosition)
            mSelectedPosition = 0;
        mAddressList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mAddressList.size());
        notifyItemChanged(mSelectedPosition);
        return mAddressList.isEmpty() ? -1 : mSelectedPosition;
    }

    public void clearSelection(){
        if(mSelected != null){
            mSelected.checkBox.setChecked(false);
            mSelected = null;
        }
    }

    public void setSelectedPosition(int position){
        mSelectedPosition = position;
    }

    public interface AddressSelectedListener{
        void onSelected(int position);
        void onDeleted(int position);
    }
}
