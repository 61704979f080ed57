/*
 * Shows a product review form: a rating bar, three text fields (pros, cons, overall impression)
 * and a usage-duration spinner. The submit button is enabled only when the rating is above zero,
 * all three texts are non-empty and no post is in flight. Each rating or text change re-runs that
 * check. A tap builds a Review from the fields and posts it under the item id taken from the
 * arguments. On a positive server result it shows a toast and requests the item's breadcrumbs,
 * whose handler logs the category path and then navigates back; the progress view and in-flight
 * flag are reset after any post result while attached.
 */
package ru.galtavan.mobapp.ui.item.review;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemBreadcrumbsList;
import ru.galtavan.mobapp.model.Review;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.ui.promo.item_of_the_day.DurationSpinner;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;

public class AddReviewFragment extends UDataServiceFragment {
    /**
     * Argument key under which newInstance stores the item id as an int; the submit handler reads
     * it back with getInt.
     */
    private static final String ITEM_KEY = "item";
    Item mItem;
    private DurationSpinner mDurationSpinner;
    private RatingBar mRatingBar;
    private EditText mProsEditText;
    private EditText mConsEditText;
    private EditText mImpressionEditText;
    private Button mReviewButton;
    private View mProgressView;

    /**
     * Handler for the breadcrumb request sent after a successful post; it is built with
     * ItemBreadcrumbsList.class, so onSuccess casts its result to that type.
     */
    private final ServerResponseHandler mItemInfoListener = new ServerResponseHandler(
            ItemBreadcrumbsList.class) {

        @Override
        protected void onAnyResult(boolean success, Object result) {
            // Navigates back when the breadcrumb request ends, whether it succeeded or failed, but
            // only while the fragment is resumed.
            if (isResumed()) {
                getGlobals().getMainActivity().onBackPressed();
            }
        }

        @Override
        public void onSuccess(Object result) {
            ItemBreadcrumbsList list = (ItemBreadcrumbsList) result;
            // At least two entries are needed so lastCategoryIndex - 1 is a valid index; for
            // example, with size 3 entries 0, 1 and 2 are logged as portal, group and category,
            // while with size 2 entry 0 is logged as both portal and group.
            if (list.size() > 1) {
                int lastCategoryIndex = list.size() - 1;
                Log.d("AddReview", String.format("portal %s, categoryGroup %s, category %s",
                        list.get(0).getName(), list.get(lastCategoryIndex - 1).getName(),
                        list.get(lastCategoryIndex).getName()));
            }
        }
    };

    public static AddReviewFragment newInstance(int item_id) {
        AddReviewFragment fragment = new AddReviewFragment();
        Bundle args = new Bundle();
        args.putInt(ITEM_KEY, item_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.new_review);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The same tag is set again in onCreate.
        this.setFragmentTag("NewReview");
        Utils.tagScreen(getActivity(), new Screens.ScreenMap("NewReview", "ProductReviews", true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_add_review, container, false);
        mRatingBar = (RatingBar) rootView.findViewById(R.id.rating_bar);
        mProsEditText = (EditText) rootView.findViewById(R.id.pros_edit);
        mConsEditText = (EditText) rootView.findViewById(R.id.cons_edit);
        mImpressionEditText = (EditText) rootView.findViewById(R.id.overall_impressions_text);

        // Rating changes re-check the button; fromUser is ignored, so changes made in code also
        // count.
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                enabledReviewButton();
            }
        });
        // The rating and text listeners call enabledReviewButton, which reads mReviewButton; that
        // field is assigned in initAddReviewButton below, and the listeners only fire on later
        // edits.
        initTextWatcher();
        initDurationSpinner(rootView);
        initAddReviewButton(rootView);

        mProgressView = rootView.findViewById(R.id.loading);
        return rootView;
    }

    private void initTextWatcher() {
        // One watcher instance is shared by all three fields, and only afterTextChanged acts.
        TextWatcher textChangeReactor = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                enabledReviewButton();
            }
        };

        mProsEditText.addTextChangedListener(textChangeReactor);
        mConsEditText.addTextChangedListener(textChangeReactor);
        mImpressionEditText.addTextChangedListener(textChangeReactor);
    }

    // true while a review is being sent to the server
    boolean isSensed = false;


    /**
     * Example: rating 3 with pros and cons filled but the impression empty disables the button.
     * Whitespace-only text counts as filled because isEmpty does not trim.
     */
    public void enabledReviewButton() {
        if (mRatingBar.getRating() <= 0
                || mProsEditText.getText().toString().isEmpty()
                || mConsEditText.getText().toString().isEmpty()
                || mImpressionEditText.getText().toString().isEmpty()
                || isSensed)
            mReviewButton.setEnabled(false);
        else
            mReviewButton.setEnabled(true);
    }

    private void initDurationSpinner(View rootView) {
        mDurationSpinner = (DurationSpinner) rootView.findViewById(R.id.duration_spinner);
        mDurationSpinner.setFragmentManager(getChildFragmentManager());
    }

    private void initAddReviewButton(View rootView) {
        mReviewButton = (Button) rootView.findViewById(R.id.add_review_btn);
        // Starts disabled because the fields begin empty and the rating starts at zero.
        mReviewButton.setEnabled(false);
        rootView.findViewById(R.id.add_review_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag and re-checking the button before the request blocks a second
                // tap from posting a duplicate review while this one is pending.
                isSensed = true;
                enabledReviewButton();
                mProgressView.setVisibility(View.VISIBLE);
                getServer().postItemFeedback(getArguments().getInt(ITEM_KEY),
                        makeReview(), new ServerResponseHandler(ServerOpResponse.class) {
                            @Override
                            protected void onSuccess(Object result) {
                                // The toast and the breadcrumb request happen only when the
                                // server's result flag is true; otherwise the user stays on the
                                // form, and onAnyResult re-enables the button.
                                if (!isDetached() && ((ServerOpResponse) result).result) {
                                    Toast.makeText(getGlobals().getMainActivity(), R.string.feedback_sended, Toast.LENGTH_LONG).show();
                                    getServer().getItemBreadcrumbs(getArguments().getInt(ITEM_KEY), mItemInfoListener);
                                }
                            }

                            @Override
                            protected void onAnyResult(boolean success, Object result) {
                                // The UI reset is skipped once the fragment is detached, so no
                                // views or state are touched after it leaves its activity.
                                super.onAnyResult(success, result);
                                if (!isDetached()) {
                                    mProgressView.setVisibility(View.GONE);
                                    isSensed = false;
                                    enabledReviewButton();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFragmentTag("NewReview");
        mItem = getArguments().getParcelable(ITEM_KEY);
    }

    private Review makeReview() {
        Review review = new Review();
        // The cast truncates, so a fractional rating such as 3.5 is sent as 3.
        review.setRating((int) mRatingBar.getRating());
        review.setPros(mProsEditText.getText().toString());
        review.setCons(mConsEditText.getText().toString());
        review.setResume(mImpressionEditText.getText().toString());
        review.setUsageDuration(mDurationSpinner.getSelectedDuration());
        return review;
    }
}
