package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.Feedback;
import ru.galtavan.mobapp.model.FeedbackHistory;
import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.TimeFormattingUtils;

/**
 * Lists the user's feedback claims loaded from the server. Tapping a row opens the message thread
 * for that row's claim id.
 */
public class FeedbackFragment extends UListDataFragment {
    FeedbackHistory feedbackHistory;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is sent only when mDataLoaded is false. If the view is recreated after a
        // load, the loaded state is just reported again.
        if (!mDataLoaded) {
            getServer().getFeedbackHistory(mFeedbackHistoryListener);
        } else {
            dataLoaded(true);
        }
        getListView().setOnItemClickListener((parent, view1, position, id) -> {
            // The id here comes from getItemId, which is the claim id as a long, passed on as a
            // string.
            addNewFragment(FeedbackMessagesFragment.getInstance(id + ""));
        });
    }

    private IServerResponseListener mFeedbackHistoryListener = new ServerResponseHandler(FeedbackHistory.class) {
        @Override
        protected void onSuccess(Object result) {
            feedbackHistory = (FeedbackHistory) result;
            notifyDataSetChange();
        }

        @Override
        protected void onAnyResult(boolean isSuccess, Object result) {
            super.onAnyResult(isSuccess, result);
            // This runs for both success and failure, so the loading state always ends, even when
            // no history arrives.
            dataLoaded(true);
        }

        @Override
        protected void onErrorOrWrongData(boolean isResponseSuccess, Object result) {
            super.onErrorOrWrongData(isResponseSuccess, result);
        }
    };

    @Override
    protected BaseAdapter getAdapterInstance() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                // A null history means no rows. An empty list shows one placeholder row with
                // R.string.empty_feedback. Otherwise there is one row per claim. The other adapter
                // methods dereference feedbackHistory, so they rely on getCount being 0 while it
                // is null.
                if (feedbackHistory == null)
                    return 0;
                else
                    return feedbackHistory.getData().size() == 0 ? 1 : feedbackHistory.getData().size();
            }

            @Override
            public Object getItem(int position) {
                return feedbackHistory.getData().size() == 0 ? null : feedbackHistory.getData().get(position);
            }

            @Override
            public long getItemId(int position) {
                return feedbackHistory.getData().size() == 0 ? 0 : (long) feedbackHistory.getData().get(position).getClaimId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (feedbackHistory.getData().size() == 0) {
                    return getTextView(convertView, parent, R.string.empty_feedback);
                } else {
                    return getFeedbackVew(convertView, parent, feedbackHistory.getData().get(position));
                }
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                return feedbackHistory.getData().size() == 0 ? 0 : 1;
            }

            @Override
            public boolean isEnabled(int position) {
                // All rows are disabled while the list is empty, so the placeholder row (item id
                // 0) cannot open a claim.
                return feedbackHistory != null && !feedbackHistory.getData().isEmpty();
            }
        };
    }

    /**
     * Reuses the recycled view when one is given. Otherwise it inflates against the parent without
     * attaching, as the adapter requires.
     */
    private View getGenericView(View convertView, ViewGroup parent, int idLayout) {
        if (convertView == null) {
            return LayoutInflater.from(getContext())
                    .inflate(idLayout, parent, false);
        }
        return convertView;
    }

    private TextView getTextView(View convertView, ViewGroup parent, int idString) {
        TextView result = (TextView) getGenericView(convertView, parent, R.layout.text_view);
        result.setText(idString);
        return result;
    }

    private View getFeedbackVew(View convertView, ViewGroup parent, Feedback feedback) {
        View result = getGenericView(convertView, parent, R.layout.v_feedback);
        ((TextView) result.findViewById(R.id.claimId)).setText("№" + feedback.getClaimId());
        ((TextView) result.findViewById(R.id.date)).setText(getFormattedDate(feedback.getCreateDate()));
        ((TextView) result.findViewById(R.id.reply)).setText(feedback.getReply().isEmpty() ?
                feedback.getDescription() :
                feedback.getReply());
        ((TextView) result.findViewById(R.id.responsibleUserName)).setText(feedback.getReply().isEmpty() ?
                "Я" :
                feedback.getResponsibleUserName());
        return result;
    }

    /**
     * Expects "dd-MM-yyyy". If parsing fails, the current date is shown instead. For example,
     * "05-03-2015" gives "05 " + TimeFormattingUtils.getMonth("03") + " 2015".
     */
    public SpannableStringBuilder getFormattedDate(String dateString) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sdf = new SimpleDateFormat("dd");
        SpannableStringBuilder cs = new SpannableStringBuilder(sdf.format(date));
        result.append(cs);
        sdf = new SimpleDateFormat("MM");
        String nmonth = TimeFormattingUtils.getMonth(sdf.format(date));
        cs = new SpannableStringBuilder(nmonth);
        result.append(" " + cs);
        sdf = new SimpleDateFormat("yyyy");
        cs = new SpannableStringBuilder(sdf.format(date));
        result.append(" " + cs);
        return result;
    }

    @Override
    public String getTitle() {
        return getString(R.string.feedback);
    }

    /**
     * Called to do initial creation of a fragment.  This is called once when the fragment is first created.  Any necessary one-time initialization should be done here
     *
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must be set for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Initialize the contents of the Activity's standard options menu.  You should place your menu items in to <var>menu</var>.  For this method to be called, you must have first called {@link #setHasOptionsMenu}.  See {@link Activity#onCreateOptionsMenu(Menu)
     * Activity.onCreateOptionsMenu} for more information.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.feedback_create, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the create item is handled. It pushes FeedbackCreateFragment, and the method still
        // returns false.
        if (item.getItemId() == R.id.feedback_create) {
            addNewFragment(FeedbackCreateFragment.newInstance());
        }
        return false;
    }

    /**
     * Called to ask the fragment to save its current dynamic state, so it can later be reconstructed in a new instance of its process is restarted.  If a new instance of the fragment later needs to be created, the data you place in the Bundle here will be available
     * in the Bundle given to {@link #onCreate(android.os.Bundle)}, {@link #onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)}, and {@link #onActivityCreated(android.os.Bundle)}.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The "loaded" key is written only when true, so a missing key means the data was not
        // loaded.
        if (mDataLoaded)
            outState.putBoolean("loaded", mDataLoaded);
    }

    /**
     * Resets the loaded state before refetching. The listener sets it back once any result
     * arrives.
     */
    public void updateData() {
        dataLoaded(false);
        getServer().getFeedbackHistory(mFeedbackHistoryListener);
    }
}
