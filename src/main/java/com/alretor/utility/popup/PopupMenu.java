package com.alretor.utility.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list of menu rows under an anchor view. Subclasses fill mItems; each row draws itself
 * through MenuItem.getView. Tapping an enabled row closes the popup and reports the row to the
 * OnItemSelectedListener; disabled rows cannot be tapped. Tapping outside closes the popup.
 */
public class PopupMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(IMenuItem item);
    }

    protected List<MenuItem> mItems = new ArrayList<>();

    private final Context mContext;
    private OnItemSelectedListener mListener;
    private int mPadding;
    private PopupWindow mPopupWindow;

    public PopupMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Inner padding of the list on all four sides, in pixels.
     */
    public void setPadding(int padding) {
        mPadding = padding;
    }

    /**
     * Opens the popup below the anchor (above it when there is no room below), as wide as its
     * widest row. A popup already open from this menu is closed first.
     */
    public void show(View anchor) {
        dismiss();
        final ListView list = new ListView(mContext);
        list.setPadding(mPadding, mPadding, mPadding, mPadding);
        list.setClipToPadding(false);
        final ItemsAdapter adapter = new ItemsAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IMenuItem item = adapter.getItem(position);
                dismiss();
                if (mListener != null) {
                    mListener.onItemSelected(item);
                }
            }
        });

        int width = measureContentWidth(adapter) + 2 * mPadding;
        int maxWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mPopupWindow = new PopupWindow(list, Math.min(width, maxWidth), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed for the outside tap to close the window.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(anchor);
    }

    private void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    private int measureContentWidth(ItemsAdapter adapter) {
        FrameLayout measureParent = new FrameLayout(mContext);
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            row = adapter.getView(i, row, measureParent);
            // Rows inflated without a parent have no layout params; a reused TextView needs them.
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(spec, spec);
            width = Math.max(width, row.getMeasuredWidth());
        }
        return width;
    }

    private class ItemsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).getId();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return mItems.get(position).isEnabled();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mItems.get(position).getView(mContext, convertView, parent);
        }
    }
}
