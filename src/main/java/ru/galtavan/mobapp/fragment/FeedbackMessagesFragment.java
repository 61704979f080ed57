package ru.galtavan.mobapp.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.FeedbackHash;
import ru.galtavan.mobapp.model.FeedbackSend;
import ru.galtavan.mobapp.model.feedbackinfo.Child;
import ru.galtavan.mobapp.model.feedbackinfo.FeedbackInfo;
import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.TimeFormattingUtils;

/**
 * Shows one claim's thread. Row 0 is the claim itself and rows 1..n are its children. The user can
 * send a follow-up and rate replies.
 */
public class FeedbackMessagesFragment extends UFragment {
    @Override
    public void onResume() {
        super.onResume();
        // ADJUST_RESIZE keeps the message field and send button above the keyboard while this
        // screen is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The soft input mode belongs to the activity window, so it is reset to ADJUST_PAN when
        // leaving this screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private static String ID_KEY = "id key";
    View mSend;
    EditText mMessage;
    View mProgressBar;
    View mContent;
    ListView mListView;
    String mId;
    /**
     * Handles the result of sending a follow-up message.
     */
    IServerResponseListener mNextListener = new ServerResponseHandler(FeedbackSend.class) {
        @Override
        protected void onSuccess(Object result) {
            // The local child row was already added on click, so only a redraw is needed.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onAnyResult(boolean isSuccess, Object result) {
            super.onAnyResult(isSuccess, result);
            // The field is cleared only after the request finishes. The hash callback reads
            // mMessage at that later point, so clearing it earlier would send an empty text.
            mMessage.setText("");
            wait.dismiss();
            // Clearing wait re-enables the send button's guard for the next message.
            wait = null;
        }
    };
    BaseAdapter mAdapter;
    FeedbackInfo mFeedbackInfo;
    ProgressDialog wait;

    @Override
    public String getTitle() {
        return "Обращение №" + mId;
    }

    /**
     * The claim id goes into the arguments, so mId can be restored in onCreate after the fragment
     * is recreated.
     */
    public static FeedbackMessagesFragment getInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString(ID_KEY, id);
        FeedbackMessagesFragment result = new FeedbackMessagesFragment();
        result.setArguments(bundle);
        return result;
    }

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(android.app.Activity)} and before
     * {@link #onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)}.
     * <p/>
     * <p>Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.  If you want to do work once the activity itself is
     * created, see {@link #onActivityCreated(android.os.Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mId = this.getArguments().getString(ID_KEY);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(android.os.Bundle)} and {@link #onActivityCreated(android.os.Bundle)}.
     * <p/>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.f_feedback_messages, container, false);
        mContent = result.findViewById(R.id.content);
        mProgressBar = result.findViewById(R.id.progressBar);
        mSend = result.findViewById(R.id.sendButton);
        mMessage = (EditText) result.findViewById(R.id.messageBodyField);
        mSend.setOnClickListener(v -> {
            // Blank or whitespace-only input is ignored.
            if (!mMessage.getText().toString().trim().isEmpty()) {
                // A non-null wait means a send is in progress, which blocks a second send until
                // mNextListener clears it.
                if (wait == null && mFeedbackInfo != null) {
                    wait = new ProgressDialog(getActivity());
                    wait = wait.show(getActivity(), "Подождите, пожалуйста", "Идёт отправка сообщения...");
                    wait.setIndeterminate(true);
                    // Sending takes two requests. The first fetches a hash for the claim, then
                    // nextFeedback is sent with that hash and the current field text.
                    getServer().getFeedbackHash(mId,new ServerResponseHandler(FeedbackHash.class) {
                        @Override
                        protected void onSuccess(Object response) {
                            getServer().nextFeedback(mId, ((FeedbackHash) response).getData(), mMessage.getText().toString(),mNextListener);
                        }

                        @Override
                        protected void onErrorOrWrongData(boolean isResponseSuccess, Object result) {
                            super.onErrorOrWrongData(isResponseSuccess, result);
                            wait.dismiss();
                            wait = null;
                        }
                    });
                    // The server may return no children list. One is created so the local message
                    // can be appended.
                    if (mFeedbackInfo.getData().getChildren() == null) mFeedbackInfo.getData().setChildren(new ArrayList<>());
                    // This adds the sent text as a local child row right away. Its date uses the
                    // same pattern that getFeedbackMessageVew parses. Its empty reply hides the
                    // reply area and the rating.
                    Child temp = new Child();
                    temp.setDescription(mMessage.getText().toString());
                    temp.setCreateDate(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
                    temp.setReply("");
                    temp.setResponsibleUserName("");
                    mFeedbackInfo.getData().getChildren().add(temp);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mListView = (ListView) result.findViewById(R.id.listView);
        mListView.setAdapter(mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // No rows until the info arrives. After that there is one row for the claim plus
                // one per child.
                if (mFeedbackInfo == null) {
                    return 0;
                } else {
                    if (mFeedbackInfo.getData().getChildren() == null) return 1;
                    return mFeedbackInfo.getData().getChildren().size() + 1;
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getFeedbackMessageVew(convertView, parent, position);
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public boolean isEnabled(int position) {
                // Rows are display only and cannot be clicked.
                return false;
            }
        });
        return result;
    }

    /**
     * Called immediately after {@link #onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     * onCreateView()} has returned, but before any saved state has been restored in to the view.  This gives subclasses a chance to initialize themselves once they know their view hierarchy has been completely created.  The fragment's view hierarchy is not however attached
     * to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The progress indicator shows until the info request returns.
        updateUi(false);
        getServer().getFeedbackInfo(mId, mFeedbackInfoListener);
    }

    private IServerResponseListener mFeedbackInfoListener = new ServerResponseHandler(FeedbackInfo.class) {
        @Override
        protected void onSuccess(Object result) {
            mFeedbackInfo = (FeedbackInfo) result;
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onAnyResult(boolean isSuccess, Object result) {
            super.onAnyResult(isSuccess, result);
            // Content is shown after any result, including a failed request.
            updateUi(true);
        }

        @Override
        protected void onErrorOrWrongData(boolean isResponseSuccess, Object result) {
            super.onErrorOrWrongData(isResponseSuccess, result);
        }
    };

    private View getGenericView(View convertView, ViewGroup parent, int idLayout) {
        if (convertView == null) {
            return LayoutInflater.from(getContext())
                    .inflate(idLayout, parent, false);
        }
        return convertView;
    }

    /**
     * Position 0 reads from the claim itself, and position n reads child n-1. For example,
     * position 3 uses children.get(2).
     */
    private View getFeedbackMessageVew(View convertView, ViewGroup parent, int position) {
        View result = getGenericView(convertView, parent, R.layout.v_feedback_message);
        // A reused row still holds the listener of the claim it showed before; it is dropped so
        // setRating below does not rate that claim.
        ((RatingBar) result.findViewById(R.id.estimate)).setOnRatingBarChangeListener(null);
        String description;
        String reply;
        String createDate;
        String actualSolutionDate;
        String responsibleUserName;
        if (position == 0) {
            description = mFeedbackInfo.getData().getDescription();
            reply = mFeedbackInfo.getData().getReply();
            createDate = mFeedbackInfo.getData().getCreateDate();
            actualSolutionDate = mFeedbackInfo.getData().getActualSolutionDate();
            responsibleUserName = mFeedbackInfo.getData().getResponsibleUserName();
            if (!reply.isEmpty()) {
                RatingBar estimate = (RatingBar) result.findViewById(R.id.estimate);
                estimate.setRating(mFeedbackInfo.getData().getMarkId());
            }
        } else {
            description = mFeedbackInfo.getData().getChildren().get(position - 1).getDescription();
            reply = mFeedbackInfo.getData().getChildren().get(position - 1).getReply();
            createDate = mFeedbackInfo.getData().getChildren().get(position - 1).getCreateDate();
            actualSolutionDate = mFeedbackInfo.getData().getChildren().get(position - 1).getActualSolutionDate();
            responsibleUserName = mFeedbackInfo.getData().getChildren().get(position - 1).getResponsibleUserName();
            if (!reply.isEmpty()) {
                RatingBar estimate = (RatingBar) result.findViewById(R.id.estimate);
                estimate.setRating(mFeedbackInfo.getData().getChildren().get(position - 1).getMarkId());
            }
        }
        // Rating is wired only for rows that have a reply. A rating r picks ratingHashes index
        // r-1, so 4 stars uses index 3, and a fractional rating is truncated first (3.5 gives 3).
        // A rating of 0 sends nothing.
        if (!reply.isEmpty()) {
            final int finalPosition = position;
            ((RatingBar) result.findViewById(R.id.estimate)).setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
                if (rating != 0) {
                    String hash;
                    String id;
                    if (finalPosition == 0) {
                        // The root claim is rated with mId, and a child is rated with its own
                        // claimId. The local markId is updated so the row redraws with the new
                        // value.
                        hash = mFeedbackInfo.getData().getRatingHashes().get((int) (rating - 1));
                        id = mId;
                        mFeedbackInfo.getData().setMarkId((int) rating);
                    } else {
                        hash = mFeedbackInfo.getData().getChildren().get(finalPosition - 1).getRatingHashes().get((int) (rating - 1));
                        id = "" + mFeedbackInfo.getData().getChildren().get(finalPosition - 1).getClaimId();
                        mFeedbackInfo.getData().getChildren().get(finalPosition - 1).setMarkId((int) rating);
                    }
                    // The server response is ignored, and the local mark stays set either way.
                    getServer().feedbackEstimate(id, (int) rating, hash, (isResposeSuccess, response) -> {
                    });
                }
            });
        }
        // Dates are expected as "dd-MM-yyyy HH:mm:ss", matching what the send handler writes for
        // local rows.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date createdDate = null;
        try {
            createdDate = sdf.parse(createDate);
            ((TextView) result.findViewById(R.id.myNotes)).setText(getNotes("Я", createdDate));
            (result.findViewById(R.id.myNotes)).setVisibility(View.VISIBLE);
            (result.findViewById(R.id.replayNotes)).setVisibility(View.VISIBLE);
            // The reply note is set only when a solution date exists.
            if (actualSolutionDate != null && !actualSolutionDate.isEmpty()) {
                try {
                    // If this parse fails, createdDate still holds the creation date, so the reply
                    // note shows that time instead.
                    createdDate = sdf.parse(actualSolutionDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ((TextView) result.findViewById(R.id.replayNotes)).setText(getNotes(responsibleUserName, createdDate));
            }
        } catch (ParseException e) {
            (result.findViewById(R.id.replayNotes)).setVisibility(View.GONE);
            (result.findViewById(R.id.myNotes)).setVisibility(View.GONE);
            e.printStackTrace();
        }

        // Rows without a reply hide the whole reply container.
        if (reply == null || reply.isEmpty()) (result.findViewById(R.id.replay_container)).setVisibility(View.GONE);
        else (result.findViewById(R.id.replay_container)).setVisibility(View.VISIBLE);
        ((TextView) result.findViewById(R.id.messageText)).setText(description);
        ((TextView) result.findViewById(R.id.replay)).setText(reply);
        return result;
    }

    /**
     * Builds an HTML line with the name in bold, then the day, the month name from
     * TimeFormattingUtils.getMonth, the year and HH:mm. For example: "<b>Я</b>, 05 " +
     * getMonth("03") + " 2015 14:30".
     */
    private Spanned getNotes(String whose, Date date) {
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("dd");
        String nday = sdf.format(date);
        sdf = new SimpleDateFormat("MM");
        String nmonth = TimeFormattingUtils.getMonth(sdf.format(date));
        sdf = new SimpleDateFormat("yyyy");
        String yearNow = sdf.format(date);
        sdf = new SimpleDateFormat("HH:mm");
        String TimeNow = sdf.format(date);
        return Html.fromHtml("<b>" + whose + "</b>, " + nday + " " + nmonth + " " + yearNow + " " + TimeNow);
    }

    /**
     * Shows either the content or the progress bar, never both.
     */
    private void updateUi(boolean hasContent) {
        if (hasContent) {
            mContent.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        } else {
            mContent.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }
}
