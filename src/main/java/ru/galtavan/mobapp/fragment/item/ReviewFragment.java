/*
 * Shows one review passed in the arguments: item title, author, coloured rating, pros, cons, star
 * mark, date, usage duration and comment. The Review parcel must be present, since every field is
 * read through it.
 */
package ru.galtavan.mobapp.fragment.item;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.activity.UDrawerActivity;
import ru.galtavan.mobapp.bl.UsageDuration;
import ru.galtavan.mobapp.fragment.UFragment;
import ru.galtavan.mobapp.model.Review;

public class ReviewFragment extends UFragment {

    public static ReviewFragment getInstance(String tag, String itemTitle, Review review) {

        ReviewFragment fragment = new ReviewFragment();

        Bundle args = new Bundle();
        args.putString("item_title", itemTitle);
        args.putParcelable("review", review);
        fragment.setArguments(tag, args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a MainActivity host gets its action bar title changed.
        if(getActivity() instanceof MainActivity) {
            ((UDrawerActivity)getActivity()).getSupportActionBar().setTitle(R.string.review);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.f_review, container, false);

        TextView tvReviewItemTitle = (TextView) root.findViewById(R.id.item_title);
        tvReviewItemTitle.setText(getArguments().getString("item_title"));

        Review review = getArguments().getParcelable("review");

        TextView tvReviewUserName = (TextView) root.findViewById(R.id.user_name);
        tvReviewUserName.setText(review.getUserName());

        TextView tvRating = (TextView) root.findViewById(R.id.rating);
        int color;
        // Picks the rating colour: above zero uses positive_feedback, below zero uses
        // negative_feedback, and zero uses black; for example, 3 gets positive_feedback and -2
        // gets negative_feedback.
        if (review.getRating() > 0) {
            color = getResources().getColor(R.color.positive_feedback);
        } else if (review.getRating() < 0) {
            color = getResources().getColor(R.color.negative_feedback);
        } else {
            color = getResources().getColor(android.R.color.black);
        }
        // The label is followed by the rating inside a font tag, and the whole string is parsed as
        // HTML, so only the number is meant to take the chosen colour.
        tvRating.setText(Html.fromHtml(getString(R.string.feedback_item_rating) + "<font color='" + color + "'>" + String.valueOf(review.getRating() + "</font>")));

        TextView tvReviewProsText = (TextView) root.findViewById(R.id.pros_text);
        tvReviewProsText.setText(review.getPros());

        TextView tvReviewConsText = (TextView) root.findViewById(R.id.cons_text);
        tvReviewConsText.setText(review.getCons());

        RatingBar mark = (RatingBar) root.findViewById(R.id.mark);
        mark.setRating(review.getMark());

        TextView tvReviewDate = (TextView) root.findViewById(R.id.date);
        // Keeps the first ten characters of the date string; a shorter string makes substring
        // throw StringIndexOutOfBoundsException.
        tvReviewDate.setText(review.getDate().substring(0, 10));

        TextView tvReviewUsageDurationText = (TextView) root.findViewById(R.id.usage_duration_text);
        // Joins the localized label with the text that UsageDuration builds from the review's
        // duration value.
        tvReviewUsageDurationText.setText(getString(R.string.usage_duration) + UsageDuration.getString(review.getUsageDuration(), getActivity()));

        TextView tvReviewCommentText = (TextView) root.findViewById(R.id.comment_text);
        tvReviewCommentText.setText(review.getResume());

        return root;
    }
}
