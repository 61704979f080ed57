/*
 * Lists actions from an ActionList and adds extra rows around them. While loading, the row count
 * comes from the superclass. When hasMore is set, one extra row after the last action gets view
 * type 0, and an empty list adds one row of its own. Rows the superclass does not claim, which it
 * signals with view type -1, are drawn here from the action_item layout through a cached holder.
 */
package ru.galtavan.mobapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.ActionList;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.UNetworkImageView;

public class ActionsAdapter  extends UListViewAdapter {

    private static final String TAG = "ActionsAdapter";
    /**
     * ListView needs every returned view type to be below this count; the types 0 and 2 used here
     * fit.
     */
    protected static final int VIEW_TYPE_COUNT = 3;
    protected static final int VIEW_ACTION_VIEW_TYPE = 2;

    private ActionList mActions;
    private Context mContext;
    private Boolean hasMore = false;
    private ImageLoader mImageLoader;

    public ActionsAdapter(Context context, ImageLoader imageLoader, ActionList actions) {
        super(context);
        mContext = context;
        mImageLoader = imageLoader;
        this.mActions = actions;
    }

    @Override
    public void notifyDataSetChanged() {
        // This method only ever sets the flag, and only for an empty list outside loading; it does
        // not clear it when actions arrive.
        if (mActions.size() == 0 && !isLoading()) {
            setNothingFound(true);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        // Example: 5 actions with hasMore set and no nothing-found flag give 6 rows, the last one
        // a loader; an empty list without hasMore gives 1 row.
        if (!isLoading()) {
            if(hasMore && !isNothingFound()) {
                count = count + mActions.size() + 1;
            } else {
                count = count + mActions.size();
            }
            if (mActions.size() == 0) {
                count++;
            }
        } else {
            count = super.getCount();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // In these states the rows are not backed by actions, so the position itself stands in as
        // the item and the id.
        if (isLoading() || isNothingFound()){
            return position;
        }
        return mActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (isLoading() || isNothingFound()){
            return position;
        }
        return mActions.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        int superViewType = super.getItemViewType(position);

        if (superViewType == -1)  {
            // The loader row is the one just past the last action, at index mActions.size(), and
            // it exists only while hasMore is true.
            if (position == mActions.size() && hasMore) {
                Logger.logD(TAG, "getItemViewType - " + position + " VIEW_LOADER_TYPE");
                // loader view type
                return 0;
            } else {
                return VIEW_ACTION_VIEW_TYPE;
            }
        }

        return superViewType;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Logger.logD(TAG, "getView count: " + getCount());
        // For action rows the superclass view is passed on; getActionView inflates only when it is
        // null and otherwise rebinds it through its holder tag.
        View view = super.getView(position, convertView, parent);

        if (getItemViewType(position) == VIEW_ACTION_VIEW_TYPE) {
            view = getActionView(view, parent, position);
        }
        Logger.logD(TAG, "getView: " + view.getClass().getName());
        return view;
    }

    private View getActionView(View view, ViewGroup parent, int position) {
        // Inflation and view lookups happen once per row view; the holder is kept as the view tag
        // for later binds.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.action_item, parent, false);
            ActionsHolder holder = new ActionsHolder();
            holder.date = (TextView) view.findViewById(R.id.action_date);
            holder.summary = (TextView) view.findViewById(R.id.action_summary);
            holder.image = (UNetworkImageView) view.findViewById(R.id.action_image);
            DimensionUtils.setViewSizeFromScreenWidth(holder.image, 0.2f, 0.2f);
            view.setTag(holder);
        }

        Logger.logD(TAG, "Class: " + view.getClass().getName() + " " + ((ViewGroup) view).getChildCount());
        ActionsHolder holder = (ActionsHolder) view.getTag();

        // Dates show as "from - to" only when an end date exists; otherwise the field is hidden
        // and cleared so a reused row does not show an old range.
        if(mActions.get(position) != null && mActions.get(position).getDateTo() != null) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(mActions.get(position).getDateFrom()+" - "+mActions.get(position).getDateTo());
        } else {
            holder.date.setVisibility(View.GONE);
            holder.date.setText("");
        }

        String imageUrl = mActions.get(position).getImageUrl();
        // Both branches set the URL, so each bind replaces whatever URL a reused row held.
        if (imageUrl != null) {
            holder.image.setImageUrl(imageUrl, mImageLoader);
        } else {
            holder.image.setImageUrl(null, mImageLoader);
        }

        holder.summary.setText(mActions.get(position).getTitle());
        return view;
    }

    private static class ActionsHolder {
        public TextView date;
        public UNetworkImageView image;
        public TextView summary;
    }
}
