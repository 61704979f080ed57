/*
 * Shows the signed-in user's profile as one list. A header holds loyalty-program details, the
 * middle rows are contractors (only when the globals hold more than one), and a footer form holds
 * name, email, phone, birth date and account actions. onCreate reads the user from the globals and
 * builds the adapter over mContractorList; onCreateView refills that list, inflates header and
 * footer, wires every listener and checks the row of the globally selected contractor. Editing a
 * name field or picking a date reveals an apply/cancel bar, and apply sends a UserUpdateContainer
 * whose success handler copies the sent values back into mUser. Email and phone changes are driven
 * by SecurityPresenter through the SecurityView callbacks below, which share one weak `alert`
 * dialog reference that most of them close before showing a new dialog.
 */
package ru.galtavan.mobapp.fragment.profile;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.base.UPresenterFragment;
import ru.galtavan.mobapp.fragment.ChangePasswordFragment;
import ru.galtavan.mobapp.fragment.DatePickerDialogFragment;
import ru.galtavan.mobapp.fragment.profile.contractor.ContractorDetailsFragment;
import ru.galtavan.mobapp.fragment.profile.contractor.ContractorLoyaltyFragment;
import ru.galtavan.mobapp.fragment.profile.contractor.registration.ContractorLookupFormFragment;
import ru.galtavan.mobapp.fragment.profile.loyalty.LoyaltyDetailsFragment;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.Loyalty;
import ru.galtavan.mobapp.model.StringResult;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.model.participation.Participation;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.server.map.UserUpdateContainer;
import ru.galtavan.mobapp.settings.UserCredentials;
import ru.galtavan.mobapp.util.PhoneNumberFormatter;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.ListView;
import ru.galtavan.mobapp.view.profile.ProfileAdapter;

/**
 * Acts as the SecurityView for the SecurityPresenter built in getPresenterInstance, so presenter
 * steps in the email and phone flows come back here as dialog calls.
 */
public class ProfileFragment extends UPresenterFragment<SecurityPresenter> implements SecurityView {

    /**
     * Must be implemented by the host activity; onAttach enforces this. onLogOut fires only after
     * the server confirms logout, and onContractorSelect fires after a contractor switch and after
     * a successful profile update.
     */
    public interface Listener {
        void onLogOut();
        void onContractorSelect();
    }

    /**
     * The title goes through the base class's two-argument setArguments with an otherwise empty
     * bundle; no user or contractor data is passed, since both are read from the globals later.
     */
    public static ProfileFragment getInstance(String title) {
        ProfileFragment result = new ProfileFragment();
        final Bundle bundle = new Bundle();
        result.setArguments(title, bundle);
        return result;
    }

    /**
     * Narrows the base accessor to SecurityPresenter so the click lambdas can call presenter
     * methods without casts.
     */
    @Override
    protected SecurityPresenter getPresenter() {
        return super.getPresenter();
    }



    /**
     * Set in onAttach from the host activity and used from server callbacks.
     */
    private Listener mListener;
    /**
     * Read from the globals in onCreate; the update success handler later writes names and birth
     * date back into this same object.
     */
    private User mUser; //user getted from server
    private Context mApplicationContext;
    /**
     * Kept as a field so mOnUpdateUserListener can read what was actually sent once the server
     * answers.
     */
    private UserUpdateContainer mSentContainer;//user sent to server

    private ProfileAdapter mProfileAdapter;
    private View mProfileHeaderView;
    private EditText mLastNameEditText;
    private EditText mFirstNameEditText;
    private EditText mPatronymicEditText;
    private EditText mEmailEditText;
    private EditText mPhoneEditText;
    private ViewGroup mProfileFooterView;
    private ListView mProfileListView;
    private View mOrganizationLabel;
    private View mContent;
    private View mActionSubBar;
    private View mProgressOverlayView;

    /**
     * A TextView that is never typed into; a tap opens the date picker, and the text is set from
     * mAbridgedBirthDateFormatter.
     */
    private TextView mBirthDateEditText;
    /**
     * Non-null only while a picker is showing, which stops a second tap from opening a second
     * picker; the date listener sets it back to null on select and on dismiss.
     */
    private DatePickerDialogFragment mDatePickerDialogFragment;
    /**
     * The same list instance is handed to ProfileAdapter in onCreate, so updateContractors must
     * clear and refill it in place rather than replace it.
     */
    private List<Contractor> mContractorList = new ArrayList<>();
    /**
     * Birth date to send on apply; starts as the user's stored date and is replaced when a date is
     * picked.
     */
    private Date mSelectedDate;
    /**
     * List position of the checked contractor row, header offset included; revertUIUpdates
     * restores it when a switch fails.
     */
    private int mCurrentlySelected;
    private View loyaltyDetailsLayout;
    private TextView loyaltyDetailsTitle;
    private TextView loyaltyDetailsLevel;

    /**
     * The one dialog currently shown by the security flows; most show methods dismiss it through
     * closeCurrentAlert before storing a new one.
     */
    private WeakReference<Dialog> alert;

    /**
     * Any change to a watched field reveals the apply/cancel bar. It is attached in onViewCreated,
     * after onCreateView has already filled the fields, so the initial fill does not show the bar.
     */
    private final TextWatcher mApplayTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            //can be empty
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            mActionSubBar.setVisibility(View.VISIBLE);
        }
        @Override
        public void afterTextChanged(Editable editable) {
            //can be empty
        }
    };

    /**
     * Seeds the date picker. onCreate sets it to the birth date or to now, and the date listener
     * overwrites only year, month and day, so the time of day is kept.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Full date-time form used both for the birthDate string sent to the server and to parse that
     * string back into mUser after success.
     */
    private SimpleDateFormat mBirthDateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
    /**
     * Day-first form shown in the birth date field, for example 05.03.1990.
     */
    private SimpleDateFormat mAbridgedBirthDateFormatter = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    /**
     * Rows whose contractor id is 0 take the user's current full name, so after a name change that
     * row shows the new name. The organization label is hidden when there are no rows, and the
     * adapter is told to redraw.
     */
    private void updateProfileAdapter() {
        for (Contractor contractor : mContractorList) {
            if (contractor.id == 0) {
                contractor.name = mUser.getName();
            }
        }
        mOrganizationLabel.setVisibility(mContractorList == null || mContractorList.isEmpty() ? View.GONE : View.VISIBLE);
        mProfileAdapter.notifyDataSetChanged();
    }

    /**
     * Fails fast with a message naming the activity if the host does not implement Listener,
     * instead of a bare cast error later.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (Listener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement ProfileFragment.Listener");
        }
    }

    /**
     * Runs once per fragment instance: sets the fragment tag and reports the screen name to the
     * analytics helper.
     */
    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        setFragmentTag("Profile");
        Utils.tagScreen(getActivity(), "Profile", "Profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the header is inflated, because the organization label's visibility
        // below depends on the list contents.
        updateContractors();
        int selectedIndex = 0;

        View fragmentView = inflator.inflate(R.layout.f_profile, container, false);

        mContent = fragmentView.findViewById(R.id.content);
        mContent.setVisibility(View.VISIBLE);

        mProfileListView = (ListView) fragmentView.findViewById(R.id.profile_list);

        mProfileHeaderView = inflator.inflate(R.layout.v_profile_header, mProfileListView, false);
        mOrganizationLabel = mProfileHeaderView.findViewById(R.id.organization_header);
        // Hidden when updateContractors left the list empty, which happens whenever the globals
        // hold one contractor or none.
        mOrganizationLabel.setVisibility(mContractorList == null || mContractorList.isEmpty() ? View.GONE : View.VISIBLE);

        mActionSubBar = fragmentView.findViewById(R.id.action_sub_bar);
        // Cancel drops unsaved edits: it clears focus on the footer's direct EditText children,
        // refills every field from mUser and removes validation errors.
        mActionSubBar.findViewById(R.id.cancel).setOnClickListener(view -> {
            for(int i = 0; i < mProfileFooterView.getChildCount(); ++i) {
                if(mProfileFooterView.getChildAt(i) instanceof EditText) {
                    ((EditText) mProfileFooterView.getChildAt(i)).clearFocus();
                }
            }
            updateUserInputFields();
            clearErrors();
            // Must come after updateUserInputFields, because refilling the name fields fires
            // mApplayTextWatcher, which shows the bar again.
            mActionSubBar.setVisibility(View.GONE);
        });
        // The bar hides whether or not validation passes; when it fails, the error messages stay
        // on the fields and the user must edit again to get the bar back.
        mActionSubBar.findViewById(R.id.apply).setOnClickListener(view -> {
            updateProfileData();
            mActionSubBar.setVisibility(View.GONE);
        });

        mProfileFooterView = (ViewGroup) inflator.inflate(R.layout.v_profile_footer, mProfileListView, false);
        mLastNameEditText = (EditText) mProfileFooterView.findViewById(R.id.input_last_name);
        mFirstNameEditText = (EditText) mProfileFooterView.findViewById(R.id.input_first_name);
        mPatronymicEditText = (EditText) mProfileFooterView.findViewById(R.id.input_patronymic);
        mEmailEditText = (EditText) mProfileFooterView.findViewById(R.id.user_email);

        mPhoneEditText = (EditText) mProfileFooterView.findViewById(R.id.user_phone);

        // Email and phone are not edited in place; a tap starts the presenter's verification flow,
        // which answers through the dialog methods below.
        mEmailEditText.setOnClickListener(view -> getPresenter().onEmailChangeClick());

        mPhoneEditText.setOnClickListener(view -> getPresenter().onPhoneChangeClick());

        // The formatter holds the field only weakly and reformats it as text changes, including
        // the "7"-prefixed value written by updateUserInputFields.
        PhoneNumberFormatter phoneFormatter = new PhoneNumberFormatter( new WeakReference<>(mPhoneEditText));
        mPhoneEditText.addTextChangedListener(phoneFormatter);

        mBirthDateEditText = (TextView) mProfileFooterView.findViewById(R.id.user_bdate);
        // Opens a picker seeded from mCalendar only when none is showing; the listener later
        // clears mDatePickerDialogFragment so the next tap can open one again.
        mBirthDateEditText.setOnClickListener(v -> {
            if (mDatePickerDialogFragment == null) {
                mDatePickerDialogFragment = DatePickerDialogFragment.newInstance(mCalendar);
                mDatePickerDialogFragment.setListener(mDataPickerDialogListenr);
                mDatePickerDialogFragment.show(getChildFragmentManager(), "dataPicker");
            }
        });

        // Without this, applying name edits without touching the picker would send a null birth
        // date instead of the stored one.
        mSelectedDate = mUser.getBirthdate();

        updateUserInputFields();

        // Opens the contractor lookup form for the current user id.
        mProfileFooterView.findViewById(R.id.add_contractor_layout).
                setOnClickListener(v -> mFragmentHelper.addNewFragment(ContractorLookupFormFragment.getInstance(getString(R.string.register_corporate), mUser.getUserId())));

        // Logout signs out of the Facebook SDK locally first, then asks the server. The host is
        // told only when the server reports success, and the overlay is hidden on any outcome.
        // mProgressOverlayView is looked up further down, which works because clicks only arrive
        // after onCreateView returns.
        mProfileFooterView.findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgressOverlayView.setVisibility(View.VISIBLE);
                LoginManager.getInstance().logOut();
                getServer().logoutUser(new ServerResponseHandler(ServerOpResponse.class) {
                    @Override
                    protected void onSuccess(Object data) {
                        ServerOpResponse response = (ServerOpResponse) data;
                        if(response.result) {
                            mListener.onLogOut();
                        }
                    }

                    @Override
                    protected void onAnyResult(boolean hasResult, Object result) {
                        super.onAnyResult(hasResult, result);
                        mProgressOverlayView.setVisibility(View.GONE);
                    }
                });
            }
        });

        mProfileFooterView.findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFragmentHelper.addNewFragment(ChangePasswordFragment.getInstance());
            }
        });

        mProgressOverlayView = fragmentView.findViewById(R.id.loading);
        mProgressOverlayView.setVisibility(View.GONE);

        // A legal-person loyalty opens the contractor loyalty screen with the current
        // participation; otherwise the user's own loyalty details open for this user id.
        mProfileHeaderView.findViewById(R.id.loyalty_program_levels).setOnClickListener((view) -> {
            Loyalty loyalty = getGlobals().getLoyalty();
            if(loyalty.isLegalPerson()) {
                ContractorLoyaltyFragment contractorLoyaltyFragment = new ContractorLoyaltyFragment();
                contractorLoyaltyFragment.init(loyalty.getParticipation(), getString(R.string.loyalty_contractor_quoted_title));
                mFragmentHelper.addNewFragment(contractorLoyaltyFragment);
            } else {
                mFragmentHelper.addNewFragment(LoyaltyDetailsFragment.getInstance(getString(R.string.loyalty_user_program_title), mUser.getUserId()));
            }
        });

        loyaltyDetailsLayout = mProfileHeaderView.findViewById(R.id.loyalty_details_layout);
        loyaltyDetailsTitle = (TextView) mProfileHeaderView.findViewById(R.id.loyalty_program_title);
        loyaltyDetailsLevel = (TextView) mProfileHeaderView.findViewById(R.id.loyalty_program_levels);
        // Fills the loyalty header from the globals' current Loyalty; it is refreshed again after
        // a contractor switch.
        updateDetailsLayout(getGlobals().getLoyalty());

        // Header and footer are added as non-selectable, so clicks on them do not reach the item
        // listener, and getHeaderViewsCount becomes the offset between list positions and adapter
        // indexes.
        mProfileListView.addHeaderView(mProfileHeaderView, null, false);
        mProfileListView.addFooterView(mProfileFooterView, null, false);
        mProfileListView.setAdapter(mProfileAdapter);
        // Finds the adapter index of the globally selected contractor by id. If there is no
        // selection or no match, index 0 stays, so the first contractor row is checked.
        Contractor selectedContractor = getGlobals().getSelectedContractor();
        if(selectedContractor != null){
            for (int i =0; i < mContractorList.size(); ++i ) {
                if(mContractorList.get(i).id == selectedContractor.id){
                    selectedIndex = i;
                    break;
                }
            }
        }

        // Worked example: with one header view and the selected contractor at index 2, this gives
        // 2 + 1 = 3.
        mCurrentlySelected = selectedIndex + mProfileListView.getHeaderViewsCount();

        mProfileListView.setItemChecked(mCurrentlySelected, true);

        // Switching contractor: the list position is turned into an adapter index (position 1 with
        // one header gives index 0), the server is asked to select that contractor, and the UI is
        // rolled back if it refuses or errors.
        mProfileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final int actualComparedPosition = position - mProfileListView.getHeaderViewsCount();
                // Read at click time but stored in mCurrentlySelected only after the server
                // accepts, so a failure can restore the older position.
                final int currentSecectedId = mProfileListView.getCheckedItemPosition();
                final Contractor selectedContractor = (Contractor) mProfileAdapter.getItem(actualComparedPosition);
                // Tapping the contractor that is already selected does nothing, so no request or
                // progress dialog appears.
                if(getGlobals().getSelectedContractor() != null && selectedContractor.id == getGlobals().getSelectedContractor().id)return;

                ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getString(R.string.prepearing));
                progressDialog.show();

                // On acceptance the id is saved to shared preferences and the host is notified. If
                // the view is already gone, the dialog is dismissed and the loyalty refresh is
                // skipped; otherwise participation is fetched and the loyalty header is shown, or
                // hidden when the fetch fails or loyalty is unavailable.
                getServer().selectContractor(selectedContractor.id, new ServerResponseHandler(ServerOpResponse.class) {
                    @Override
                    protected void onSuccess(Object data) {
                        if(data instanceof ServerOpResponse){
                            ServerOpResponse opResponse = (ServerOpResponse) data;
                            if(!opResponse.result){
                             //error
                                if(getView() != null) revertUIUpdates();
                                progressDialog.dismiss();
                                return;
                            }

                            SharedPreferencesUtils.setUserContractorId(mApplicationContext, selectedContractor.id);
                            mCurrentlySelected = currentSecectedId;
                            mListener.onContractorSelect();
                            if(getView() == null){
                                progressDialog.dismiss();
                                return;
                            }

                            final Loyalty loyalty = getGlobals().getLoyalty();
                            loyalty.getParticipationFromServer(getServer(), new Loyalty.OnParticipationListener() {
                                @Override
                                public void OnParticipationIsObtained(Participation p) {
                                    updateDetailsLayout(loyalty);
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void OnParticipationError() {
                                    loyaltyDetailsLayout.setVisibility(View.GONE);
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void OnLoyaltyUnavailable() {
                                    loyaltyDetailsLayout.setVisibility(View.GONE);
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }

                    @Override
                    protected void onErrorOrWrongData(boolean hasError, Object data) {
                        super.onErrorOrWrongData(hasError, data);
                        revertUIUpdates();
                        progressDialog.dismiss();
                    }

                    // Shows an error toast and puts the check mark back on the last accepted
                    // position; a stored position of 0 or less clears all checks instead. The
                    // overlay is also hidden.
                    private void revertUIUpdates(){
                        Toast.makeText(getActivity(), R.string.contractor_update_error, Toast.LENGTH_SHORT).show();

                        if(mCurrentlySelected > 0){
                            mProfileListView.setItemChecked(mCurrentlySelected, true);
                        } else {
                            mProfileListView.clearChoices();
                        }
                        mProgressOverlayView.setVisibility(View.GONE);
                    }
                });
            }
        });

        return fragmentView;
    }

    /**
     * The block is visible only when loyalty is activated or expired. Both texts use the same
     * template argument, the contractor short title for a legal person and the user short title
     * otherwise.
     */
    private void updateDetailsLayout(Loyalty loyalty) {
        loyaltyDetailsLayout.setVisibility(loyalty.isLoyaltyActivated() || loyalty.isLoyaltyExpired() ?  View.VISIBLE : View.GONE);
        loyaltyDetailsTitle.setText(String.format(getString(R.string.loyalty_program_title), loyalty.isLegalPerson() ? getString(R.string.loyalty_contractor_short_title) : getString(R.string.loyalty_user_short_title)));
        loyaltyDetailsLevel.setText(String.format(getString(R.string.loyalty_your_program_title), loyalty.isLegalPerson() ? getString(R.string.loyalty_contractor_short_title) : getString(R.string.loyalty_user_short_title)));
    }

    /**
     * Only the three name fields reveal the apply bar; email and phone change through dialogs, and
     * the birth date through the picker listener.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLastNameEditText.addTextChangedListener(mApplayTextWatcher);
        mFirstNameEditText.addTextChangedListener(mApplayTextWatcher);
        mPatronymicEditText.addTextChangedListener(mApplayTextWatcher);
    }

    /**
     * Fills the form from mUser. The stored phone lacks the leading country digit, so "7" is
     * prepended before the formatter sees it. When the phone is null or empty, the phone field is
     * left as it was. A null birth date shows as an empty field.
     */
    private void updateUserInputFields() {
        mLastNameEditText.setText(mUser.lastName);
        mFirstNameEditText.setText(mUser.firstName);
        mPatronymicEditText.setText(mUser.patronymic);
        mEmailEditText.setText(mUser.getLogin());
        if(mUser.getPhone() != null && !mUser.getPhone().isEmpty()) {
            mPhoneEditText.setText("7" + mUser.getPhone());
        }
        mBirthDateEditText.setText(mUser.getBirthdate() == null ? "" : mAbridgedBirthDateFormatter.format(mUser.getBirthdate()));
    }

    /**
     * Clears errors only on the fields validateFormData can mark; first name and patronymic are
     * never validated.
     */
    private void clearErrors() {
        mLastNameEditText.setError(null);
        mEmailEditText.setError(null);
        mPhoneEditText.setError(null);
        mBirthDateEditText.setError(null);
    }

    /**
     * Refills the shared list in place. With one contractor, or none, the list stays empty, so no
     * contractor rows appear and the label is hidden; with two or more, all of them are listed.
     */
    private void updateContractors() {
        mContractorList.clear();
        List<Contractor> filialList = getGlobals().getContractorList();
        if(filialList.size()>1){
            mContractorList.addAll(filialList);
        }
    }

    /**
     * The user is read once here, and the calendar is seeded from the birth date, or from now when
     * there is none. A tap on a contractor row's detail control opens that contractor's details
     * screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplicationContext = getActivity().getApplicationContext();
        mUser = getGlobals().getUser();
        if(mUser != null) {
            mCalendar.setTime(mUser.getBirthdate() == null ? new Date() : mUser.getBirthdate());
        }
        mProfileAdapter = new ProfileAdapter(getActivity(), mContractorList);
        mProfileAdapter.setListener(contractor -> {
            ContractorDetailsFragment contractorDetailsFragment = new ContractorDetailsFragment();
            contractorDetailsFragment.init(contractor, getString(R.string.register_corporate));
            mFragmentHelper.addNewFragment(contractorDetailsFragment);
        });
    }

    /**
     * Gives the presenter the globals, the server, this fragment as its view, and a context.
     */
    @Override
    protected SecurityPresenter getPresenterInstance() {
        return new SecurityPresenter(getGlobals(), getServer() , this, getContext());
    }

    /**
     * Month is passed straight to Calendar.MONTH, which counts from 0. Picking a date reveals the
     * apply bar, because the birth date field has no text watcher. Both callbacks release the
     * picker reference so it can be opened again.
     */
    private final DatePickerDialogFragment.OnDateSelectListener mDataPickerDialogListenr = new DatePickerDialogFragment.OnDateSelectListener() {
        @Override
        public void onDateSelected(int year, int month, int day) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);
            mSelectedDate = mCalendar.getTime();
            mBirthDateEditText.setText(mAbridgedBirthDateFormatter.format(mSelectedDate));
            mBirthDateEditText.clearFocus();
            mActionSubBar.setVisibility(View.VISIBLE);
            releaseInstance();
        }

        @Override
        public void onDissmis() {
            releaseInstance();
        }

        private void releaseInstance() {
            mDatePickerDialogFragment = null;
        }
    };

    /**
     * Every check runs even after one fails, so all invalid fields get their error at once. The
     * last name must be non-empty, the email must match the platform email pattern, and the phone
     * digits may be empty or null, but otherwise must be exactly 10 long.
     */
    private boolean validateFormData() {
        boolean success = true;

        if (TextUtils.isEmpty(mLastNameEditText.getText().toString())) {
            mLastNameEditText.setError(getString(R.string.invalid_name));
            success = false;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(mEmailEditText.getText().toString()).matches()) {
            mEmailEditText.setError(getString(R.string.invalid_email));
            success = false;
        }

        String phoneNumber = PhoneNumberFormatter.FormatedNumberToDigital(mPhoneEditText.getText() + "");
        if(phoneNumber != null && !phoneNumber.isEmpty() && phoneNumber.length() != 10) {
            mPhoneEditText.setError(getString(R.string.invalid_phone));
            success = false;
        }

        return success;
    }

    /**
     * Sends only after validation passes. Email and phone are copied from mUser rather than from
     * the fields, because those fields change only through the presenter's verified flows. The
     * city is the globally selected one, and the overlay stays up until the handler's onAnyResult.
     */
    private void updateProfileData() {
        if(validateFormData()) {

            mSentContainer = new UserUpdateContainer();
            mSentContainer.agentId = mUser.getAgentId();
            mSentContainer.lastName = mLastNameEditText.getText().toString();
            mSentContainer.firstName = mFirstNameEditText.getText().toString();
            mSentContainer.patronymic = mPatronymicEditText.getText().toString();
            mSentContainer.email = mUser.getLogin();
            mSentContainer.phone = mUser.getPhone();

            mSentContainer.cityId = getGlobals().getSelectedCity().getId();
            // A null birth date is sent as null rather than formatted.
            mSentContainer.birthDate = mSelectedDate == null ? null : mBirthDateFormatter.format(mSelectedDate);
            mProgressOverlayView.setVisibility(View.VISIBLE);
            getServer().updateUserData(mSentContainer, mUser, mOnUpdateUserListener);
        }
    }

    /**
     * Success requires a StringResult whose text equals "success"; any other answer leaves mUser
     * unchanged. On success the sent names, and the birth date parsed back from its sent string,
     * go into mUser. The contractor rows are redrawn so the id 0 row shows the new name, the
     * stored credentials are rewritten with the sent email and the existing password, and the
     * drawer header is updated.
     */
    private ServerResponseHandler mOnUpdateUserListener = new ServerResponseHandler(StringResult.class) {
        @Override
        protected void onSuccess(Object data) {
            if (data != null && data instanceof StringResult && ((StringResult) data).getResult().equals("success")) {
                mActionSubBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getGlobals().getMainActivity(), getString(R.string.data_update_success), Toast.LENGTH_SHORT).show();
                }
                mUser.lastName = mSentContainer.lastName;
                mUser.firstName = mSentContainer.firstName;
                mUser.patronymic = mSentContainer.patronymic;
                mListener.onContractorSelect();
                updateProfileAdapter();
                if(mSentContainer.birthDate != null) {
                    try {
                        mUser.setBirthdate(mBirthDateFormatter.parse(mSentContainer.birthDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                UserCredentials credentials = SharedPreferencesUtils.getUserCredentials(mApplicationContext);
                SharedPreferencesUtils.setUserCredentials(mApplicationContext, new UserCredentials(mSentContainer.email, credentials.getPassword()));
                getGlobals().getMainActivity().updateNavigationDrawerUser();
            }
        }

        // Hides the overlay on every outcome, success or failure.
        @Override
        protected void onAnyResult(boolean hasResult, Object result) {
            super.onAnyResult(hasResult, result);
            mProgressOverlayView.setVisibility(View.GONE);
        }
    };

    /**
     * The Change button starts disabled and is enabled only while the typed text differs from the
     * current login; pressing it passes the typed email to the presenter for verification.
     */
    @Override
    public void showChangeEmailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.v_email, null, false);

        EditText emailInput = (EditText) view.findViewById(R.id.email);
        emailInput.setText(mUser.getLogin());
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(alert != null && alert.get() != null){
                    boolean enable = !charSequence.toString().equals(mUser.getLogin());
                    ((AlertDialog)alert.get()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        builder.setTitle(R.string.email)
                .setView(view)
                .setPositiveButton(R.string.change, (dialogInterface, i) -> {
                    if(alert != null && alert.get() != null){
                        String email = emailInput.getText().toString();
                        getPresenter().onEmailChangeVerification(email);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
        alert = new WeakReference<>(builder.create());

        // The button can only be fetched after show, when the dialog has built its buttons.
        alert.get().show();
        ((AlertDialog)alert.get()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * The input uses a phone keyboard and the same formatter as the footer field. The Change
     * button is disabled while the typed digits equal the stored phone, and it starts disabled
     * after show whatever the prefilled text.
     */
    @Override
    public void showChangePhoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.v_phone, null, false);

        EditText phoneInput = (EditText) view.findViewById(R.id.phone);
        phoneInput.setHint("+7 (999) 999 99-99");
        PhoneNumberFormatter phoneFormatter = new PhoneNumberFormatter( new WeakReference<>(phoneInput));

        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.addTextChangedListener(phoneFormatter);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(alert != null && alert.get() != null){
                    boolean enable = true;

                    String typedPhoneNumber = PhoneNumberFormatter.FormatedNumberToDigital(charSequence.toString());
                    if(typedPhoneNumber != null){
                        if(typedPhoneNumber.equals(mUser.getPhone()))
                            enable = false;
                    }
                    if(alert.get() instanceof AlertDialog){
                        ((AlertDialog)alert.get()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enable);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The prefill adds the "7" prefix the stored phone lacks, matching updateUserInputFields.
        phoneInput.setText("7" + mUser.getPhone());

        builder.setTitle(R.string.phone)
                .setView(view)
                .setPositiveButton(R.string.change, (dialogInterface, i) -> {
                    if(alert != null && alert.get() != null){
                        // The presenter receives the digit form of the number, not the formatted
                        // text.
                        String phone = PhoneNumberFormatter.FormatedNumberToDigital(phoneInput.getText().toString());
                        getPresenter().onPhoneChangeVerification(phone);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
        alert = new WeakReference<>(builder.create());

        alert.get().show();
        ((AlertDialog)alert.get()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Shows the code-entry dialog for an email change, telling the user which secure phone the
     * code went to. Submit sends the typed code, retry asks for a new one and cancel closes it.
     * Without a secure phone nothing is shown.
     */
    @Override
    public void showEnterChangeEmailDialog(boolean incorrect) {
        closeCurrentAlert();

        if(mUser.getSecurePhone() == null){
            // hope, this never happen
            return;
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.v_secure_input_phone_code, null, false);
        TextView textView = (TextView) view.findViewById(R.id.message);
        String message = getString(R.string.change_email_text).replace("{phone}", mUser.getSecurePhone());
        textView.setText(message);
        EditText smsCodeInput = (EditText) view.findViewById(R.id.input);
        View submitButton = view.findViewById(R.id.ok);
        View retryButton = view.findViewById(R.id.retry);
        View cancelButton = view.findViewById(R.id.cancel);

        submitButton.setOnClickListener(view1 -> getPresenter().confirmEmailChange(smsCodeInput.getText().toString()) );
        retryButton.setOnClickListener(view1 ->  getPresenter().resendEmailChangeCode());
        cancelButton.setOnClickListener((view1 ) -> closeCurrentAlert() );

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);

        builder.setTitle(R.string.verify_email)
                .setView(view);
        alert = new WeakReference<>(builder.create());

        alert.get().show();

    }

    /**
     * After the dialog is dismissed, the footer email is replaced. The email field has no apply
     * watcher, so the bar stays as it was.
     */
    @Override
    public void updateEmail(String email) {
        if(alert != null && alert.get() != null){
            alert.get().dismiss();
        }
        mEmailEditText.setText(email);
        Toast.makeText(getContext(), R.string.email_changed, Toast.LENGTH_LONG).show();
    }

    /**
     * Tells the user that code entry for the email change is blocked, naming the secure phone.
     * Without a secure phone nothing is shown.
     */
    @Override
    public void showBlockedCode() {
        closeCurrentAlert();

        if(mUser.getSecurePhone() == null){
            // hope, this never happen
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);

        String message = getString(R.string.change_email_blocked_text).replace("{phone}", mUser.getSecurePhone());
        builder.setTitle(R.string.change_email_blocked_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_button, (dialog1, which) -> {
                        closeCurrentAlert();
                });
        alert = new WeakReference<>(builder.create());
        alert.get().show();


    }

    /**
     * An indeterminate progress dialog stored in `alert`, so the next dialog shown by the
     * presenter's callbacks dismisses it first.
     */
    @Override
    public void showProgressDialog() {
        closeCurrentAlert();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext()).content(R.string.please_wait).progress(true, 0);
        alert = new WeakReference<>(builder.build());
        alert.get().show();
    }

    @Override
    public void cancelDialog() {
        closeCurrentAlert();
    }

    /**
     * Reopens the email code dialog for another attempt.
     */
    @Override
    public void invalidSmsCode() {
        showEnterChangeEmailDialog(true);
    }

    @Override
    public void showEnterChangePhoneDialog() {
        showEnterPhoneDialog(false);
    }

    @Override
    public void showConfirmNewPhoneDialog() {
        confirmNewPhoneDialog(false);
    }

    /**
     * Closes the current dialog and shows the new number with the "7" prefix the formatter
     * expects.
     */
    @Override
    public void showPhoneChanged(String phone) {
        closeCurrentAlert();
        mPhoneEditText.setText("7" + phone);
        Toast.makeText(getContext(), R.string.phone_changed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void retryEntryPhoneChangeCode() {
        showEnterPhoneDialog(true);
    }

    /**
     * A simple acknowledgement dialog; only the OK button dismisses it.
     */
    @Override
    public void showNoPhone() {
        closeCurrentAlert();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);

        builder.setMessage(R.string.on_change_email)
                .setPositiveButton(R.string.ok_button, (dialog1, which) -> dialog1.dismiss());
        alert = new WeakReference<>(builder.create());
        alert.get().show();

    }

    @Override
    public void retryConfirmNewPhone() {
        confirmNewPhoneDialog(true);
    }

    /**
     * Shows the server's message under a fixed server-error title.
     */
    @Override
    public void showError(String message) {
        closeCurrentAlert();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);

        builder.setTitle(R.string.server_error)
                .setMessage(message)
                .setPositiveButton(R.string.ok_button, (dialog1, which) -> dialog1.dismiss());
        alert = new WeakReference<>(builder.create());
        alert.get().show();
    }

    /**
     * Builds the blocked message from the phone-change text, with the current login in place of
     * {email}.
     */
    @Override
    public void showEmailBlockedDialog() {
        closeCurrentAlert();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);

        String message = getString(R.string.change_phone_blocked_text).replace("{email}", mUser.getLogin());
        builder.setTitle(R.string.change_email_blocked_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_button, (dialog1, which) -> dialog1.dismiss());
        alert = new WeakReference<>(builder.create());
        alert.get().show();

    }

    /**
     * Code entry for the new phone. Retry is hidden, so there is no resend here; a wrong code
     * reopens it through retryConfirmNewPhone with the warning theme and a failure title.
     */
    private void confirmNewPhoneDialog(boolean incorrect){
        closeCurrentAlert();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.v_secure_input_phone_code, null, false);
        TextView textView = (TextView) view.findViewById(R.id.message);
        String message = getString(R.string.confirm_new_phone_text) ;
        textView.setText(message);
        EditText smsCodeInput = (EditText) view.findViewById(R.id.input);
        View submitButton = view.findViewById(R.id.ok);
        View retryButton = view.findViewById(R.id.retry);
        View cancelButton = view.findViewById(R.id.cancel);

        submitButton.setOnClickListener(view1 -> getPresenter().confirmNewPhone(smsCodeInput.getText().toString()) );
        retryButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener((view1 ) -> closeCurrentAlert() );
        smsCodeInput.setHint(R.string.enter_code);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), incorrect ? R.style.AlertDialogThemeWarning : R.style.AlertDialogTheme);

        builder.setTitle(incorrect ? R.string.code_failure_titile : R.string.verify_new_phone)
                .setView(view);
        alert = new WeakReference<>(builder.create());

        alert.get().show();
    }

    /**
     * Code entry for a phone change, naming the login the code went to. Retry asks the presenter
     * to resend; with incorrect set, the warning theme and failure title are used.
     */
    private void showEnterPhoneDialog(boolean incorrect){
        closeCurrentAlert();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.v_secure_input_phone_code, null, false);
        TextView textView = (TextView) view.findViewById(R.id.message);
        String message = getString(R.string.change_phone_text).replace("{email}", mUser.getLogin());
        textView.setText(message);
        EditText smsCodeInput = (EditText) view.findViewById(R.id.input);
        smsCodeInput.setHint(R.string.enter_code);
        View submitButton = view.findViewById(R.id.ok);
        View retryButton = view.findViewById(R.id.retry);
        View cancelButton = view.findViewById(R.id.cancel);

        submitButton.setOnClickListener(view1 -> getPresenter().confirmPhoneChange(smsCodeInput.getText().toString()) );
        retryButton.setOnClickListener(view1 ->  getPresenter().resendChangePhoneCode());
        cancelButton.setOnClickListener((view1 ) -> closeCurrentAlert() );

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), incorrect ? R.style.AlertDialogThemeWarning :R.style.AlertDialogTheme);

        builder.setTitle(  incorrect ?getString(R.string.code_failure_titile) :getString(R.string.verify_phone) )
                .setView(view);
        alert = new WeakReference<>(builder.create());

        alert.get().show();

    }

    /**
     * Dismisses whatever dialog `alert` still points to. The reference itself is kept, so a later
     * call on an already dismissed dialog simply dismisses it again.
     */
    private void closeCurrentAlert() {
        if(alert != null && alert.get() != null){
            alert.get().dismiss();
        }
    }
}
