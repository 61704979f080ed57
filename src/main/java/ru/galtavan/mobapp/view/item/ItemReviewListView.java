/*
 * Shows an item's reviews as a vertical stack of cards, or a "reviews absent" placeholder when
 * there are none. The caller sets the feedback list and a click listener, then calls updateView.
 * updateView dereferences the list without a check, so setFeedbackList must come first. Each
 * card's click hands its Review to the listener.
 */
package ru.galtavan.mobapp.view.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.UsageDuration;
import ru.galtavan.mobapp.fragment.item.NothingFoundViewUtils;
import ru.galtavan.mobapp.model.FeedbackList;
import ru.galtavan.mobapp.model.Review;
import ru.galtavan.mobapp.util.Logger;

public class ItemReviewListView extends LinearLayout {

	private static final String TAG = "ItemReviewListView";

	private FeedbackList mFeedbackList;

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Receives the Review of a tapped card, and must be set before any card is tapped.
	 */
	private OnItemClickListener mListener;

	public interface OnItemClickListener {
		public void onClick(Review review);
	}

	public ItemReviewListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setOrientation(VERTICAL);
	}

	public void setFeedbackList(FeedbackList feedbackList) {
		mFeedbackList = feedbackList;
	}

	public void setListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Clears all children first, so repeated calls rebuild the list rather than append to it.
	 */
	public void updateView() {
		removeAllViews();
		Logger.logD(TAG, "mFeedbackList.size(): " + mFeedbackList.size());
		if (mFeedbackList.isEmpty()) {
			addView(NothingFoundViewUtils.getNothingFoundView(mLayoutInflater,
					getContext().getString(R.string.reviews_absent)));
		} else {
			for (Review review : mFeedbackList) {
				addView(getFeedbackView(review));
			}
		}
		invalidate();
	}

	/**
	 * The view comes from inflation with a null root, so it is the inflated layout itself and is
	 * attached by the caller's addView.
	 */
	private View getFeedbackView(final Review review) {
		View view = mLayoutInflater.inflate(R.layout.v_review, null, true);

		((RatingBar) view.findViewById(R.id.mark)).setRating(review.getMark());
		((TextView) view.findViewById(R.id.date)).setText("| "
				+ review.getDate().substring(0, 10));
		((TextView) view.findViewById(R.id.user_name)).setText((review
				.getUserName() == null) ? mContext
				.getString(R.string.no_name) : review.getUserName());
		((TextView) view.findViewById(R.id.comment_text)).setText(review
				.getResume());
		((TextView) view.findViewById(R.id.rating)).setText(String
				.valueOf(review.getRating()));
		// A positive rating is shown in the positive color and a negative one in the negative
		// color. A zero rating keeps the layout's default color.
		if (review.getRating() > 0) {
			((TextView) view.findViewById(R.id.rating)).setTextColor(mContext
					.getResources().getColor(R.color.positive_feedback));
		} else if (review.getRating() < 0) {
			((TextView) view.findViewById(R.id.rating)).setTextColor(mContext
					.getResources().getColor(R.color.negative_feedback));
		}
		((TextView) view.findViewById(R.id.usage_duration_text))
				.setText(R.string.usage_duration);
		((TextView) view.findViewById(R.id.usage_duration_value))
				.setText(UsageDuration.getString(
						review.getUsageDuration(),
						mContext));

		view.findViewById(R.id.card_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The review is captured as final, so each card reports its own review.
						mListener.onClick(review);
					}
				});

		return view;
	}
}
