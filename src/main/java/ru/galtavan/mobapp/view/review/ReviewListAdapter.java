/*
 * Binds a list of reviews to list rows, passing every row whose type is not the review type to the
 * base adapter's getView. getCount, getItemViewType and getItem share the loading state, the
 * hasMore flag and the nothing-found flag, so they must agree on which positions hold reviews.
 * Review rows reuse an inflated layout through a holder kept in the view's tag. Each review row
 * fills in name, date, comment, mark, a rating tinted by its sign, usage duration and a card click
 * callback.
 */
package ru.galtavan.mobapp.view.review;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.UsageDuration;
import ru.galtavan.mobapp.model.FeedbackList;
import ru.galtavan.mobapp.model.Review;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.view.UListViewAdapter;

public class ReviewListAdapter extends UListViewAdapter {
    private static final String TAG = "ReviewListAdapter";
    private Context mContext;
    private FeedbackList mFeedbackList;
    private LayoutInflater mLayoutInflater;
    private int greenColor;
    private int redColor;
    private int blackColor;

    /**
     * When true, getCount adds one row after the reviews, and getItemViewType gives that row type
     * 0 instead of the review type.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    private boolean hasMore = true;

    @Override
    public void notifyDataSetChanged() {
        // An empty list turns the nothing-found flag on before the base refresh; nothing in this
        // class turns it off again.
        if (mFeedbackList.size() == 0)
            setNothingFound(true);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example when not loading: 5 reviews with hasMore true and the flag off give 6 rows; 0
        // reviews with hasMore false and the flag on give 1 row.
        int size;
        if (!isLoading()) {
            if (hasMore)
                size = mFeedbackList.size() + 1;
            else
                size = mFeedbackList.size();
            size += 0;
            if (isNothingFound())
                size++;
        } else {
            size = super.getCount();
        }
        return size;
    }

    @Override
    public Object getItem(int i) {
        // While loading, the position comes back as a boxed Integer, so getReviewView's cast to
        // Review only holds for review rows outside loading.
        if (!isLoading())
            return mFeedbackList.get(i);
        else
            return i;
    }

    @Override
    public long getItemId(int i) {
        if (!isLoading())
            return mFeedbackList.get(i).getId();
        else
            return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ListView recycles views by type, so a convertView handed in here for a review row was
        // built by getReviewView and carries a ReviewHolder tag.
        if(getItemViewType(position)==VIEW_REVIEW_TYPE)
            return getReviewView(position, convertView, parent);
        else {
            return super.getView(position, convertView, parent);
        }
    }

    private View getReviewView(int position, View convertView, ViewGroup parent) {
        Review feed = (Review) getItem(position);
        final View view;
        // A new view caches its child lookups in a holder stored as the tag; a recycled view skips
        // the inflate and the lookups.
        if (convertView == null) {
            view = mLayoutInflater.inflate(R.layout.v_review, parent, false);
            ReviewHolder reviewHolder = new ReviewHolder();
            reviewHolder.userName = (TextView) view.findViewById(R.id.user_name);
            reviewHolder.cardView = (CardView) view.findViewById(R.id.card_view);
            reviewHolder.date = (TextView) view.findViewById(R.id.date);
            reviewHolder.comment = (TextView) view.findViewById(R.id.comment_text);
            reviewHolder.userName = (TextView) view.findViewById(R.id.user_name);
            reviewHolder.mark = (RatingBar) view.findViewById(R.id.mark);
            reviewHolder.rating = (TextView) view.findViewById(R.id.rating);
            reviewHolder.usageDuration = (TextView) view.findViewById(R.id.usage_duration_text);
            reviewHolder.usageDurationValue = (TextView) view.findViewById(R.id.usage_duration_value);
            view.setTag(reviewHolder);
        } else
            view = convertView;

        ReviewHolder reviewHolder = (ReviewHolder) view.getTag();
        reviewHolder.userName.setText(feed.getUserName());

        String dateString = feed.getDate();
        // The date string must hold at least 10 characters, and only those first 10 are shown.
        dateString = dateString.substring(0, 10);
        reviewHolder.date.setText(dateString);
        reviewHolder.comment.setText(feed.getResume());

        reviewHolder.mark.setRating(feed.getMark());

        reviewHolder.rating.setText(String.valueOf(feed.getRating()));
        // The rating text takes its colour from its sign: 3 shows green, -2 red, 0 black.
        if (feed.getRating() > 0)
            reviewHolder.rating.setTextColor(greenColor);
        else if (feed.getRating() < 0)
            reviewHolder.rating.setTextColor(redColor);
        else
            reviewHolder.rating.setTextColor(blackColor);
        // The listener is set again on every bind, so a recycled card reports the review bound
        // now, and the field is read at click time.
        reviewHolder.cardView.setOnClickListener(v -> {
            if (onReviewClickListener != null)
                onReviewClickListener.onClick(feed);
        });

        reviewHolder.usageDuration.setText(mContext.getString(R.string.usage_duration));
        reviewHolder.usageDurationValue.setText(UsageDuration.getString(feed.getUsageDuration(), mContext));
        return view;
    }

    private class ReviewHolder {
        public RatingBar mark;
        public TextView date;
        public TextView userName;
        public TextView rating;
        public TextView comment;
        public CardView cardView;
        public TextView usageDurationValue;
        public TextView usageDuration;
    }

    /**
     * The inflater and the three rating colours are resolved once here, so each bind only reads
     * fields.
     */
    public ReviewListAdapter(Context mContext, FeedbackList mFeedbackList) {
        super(mContext);
        this.mContext = mContext;
        mLayoutInflater = LayoutInflater.from(this.mContext);
        this.mFeedbackList = mFeedbackList;

        greenColor = mContext.getResources().getColor(R.color.positive_feedback);
        redColor = mContext.getResources().getColor(R.color.negative_feedback);
        blackColor = mContext.getResources().getColor(android.R.color.black);
    }

    private ReviewListAdapter.OnReviewClickListener onReviewClickListener;

    public void setOnReviewClickListener(ReviewListAdapter.OnReviewClickListener onReviewClickListener) {
        this.onReviewClickListener = onReviewClickListener;
    }

    public interface OnReviewClickListener {
        void onClick(Review review);
    }
    /**
     * The review type 2 and the loader type 0 both stay below VIEW_TYPE_COUNT, as ListView's view
     * recycling requires.
     */
    private final static int VIEW_REVIEW_TYPE = 2;
    private final static int VIEW_TYPE_COUNT = 3;

    @Override
    public int getItemViewType(int position) {
        int res = super.getItemViewType(position);
        // -1: plain item position, not handled by the base adapter
        if(res == -1)
            if (position == mFeedbackList.size() && hasMore) {
                Logger.logD(TAG, "getItemViewType - " + position + " VIEW_LOADER_TYPE");
                return 0;
            } else
                return VIEW_REVIEW_TYPE;
        return res;
    }

    @Override
    public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;

    }
}
