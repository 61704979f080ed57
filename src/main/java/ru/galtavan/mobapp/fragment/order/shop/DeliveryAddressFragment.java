/*
 * Shows a delivery-address step where the user either picks a saved address from a list or fills
 * in a new one, then asks the server for delivery tariffs. onCreateView binds the views and wires
 * the autocomplete fields. onResume calls restoreState, which for a logged-in user loads addresses
 * through requestData and mAddressListener. The continue button points at mContinueListener or
 * mContinueNewAddressListener depending on mSelectedPosition, where -1 means the new-address form
 * is active. Either listener stores the address in the five string fields and requests tariffs.
 * mAvailabilityListener then builds an Address from those fields and posts a DeliveryDetailsEvent
 * on EventBus.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.Collection;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.event.FragmentEvents;
import ru.galtavan.mobapp.fragment.ActionbarTitleProvider;
import ru.galtavan.mobapp.fragment.order.shop.AutoCompleteAdepter.CityAutoCompleteAdapter;
import ru.galtavan.mobapp.fragment.order.shop.AutoCompleteAdepter.HomeAutoCompleteAdapter;
import ru.galtavan.mobapp.fragment.order.shop.AutoCompleteAdepter.StreetAutoCompleteAdapter;
import ru.galtavan.mobapp.model.Address;
import ru.galtavan.mobapp.model.AddressList;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.Tariff;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.server.ServerResponseHandlerG;
import ru.galtavan.mobapp.ui.AddressesItemAnimator;
import ru.galtavan.mobapp.util.ErrorHandler;
import ru.galtavan.mobapp.util.SharedPreferencesUtils;
import ru.galtavan.mobapp.view.DelayAutoCompleteTextView;
import ru.galtavan.mobapp.view.expandable.ExpandableLayout;
import ru.galtavan.mobapp.view.expandable.ExpandableLayoutListener;

/**
 * isActive, mTariff, mShouldSaveAddress, getServer, getGlobals and setTariff are used here without
 * being declared, so they come from BaseDeliveryFragment; every cast of getActivity() to
 * MainActivity requires that activity as host.
 */
@SuppressWarnings("ConstantConditions")
public class DeliveryAddressFragment extends BaseDeliveryFragment implements ActionbarTitleProvider {

    @BindView(R.id.address_content)
    View mContent;

    @BindView(R.id.addresses_progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.address_continue)
    Button mContinue;

    @BindView(R.id.address_selector_scrollview)
    NestedScrollView mScrollView;

    @BindView(R.id.address_recyclerview)
    RecyclerView mRecyclerView;
    /**
     * Stays null until the first address response arrives; restoreState treats null as "addresses
     * not loaded yet" and requests them.
     */
    AddressesAdapter mAddressesAdapter;

    @BindView(R.id.address_new_checkbox)
    CompoundButton mNewAddressCheck;

    @BindView(R.id.address_create_action)
    View mAddressCreateButton;

    @BindView(R.id.address_create)
    ExpandableLayout mAddressCreateLayout;

    /**
     * Created in onCreate and used only to delay the scroll animation when the new-address form
     * opens.
     */
    Handler mHandler;
    /**
     * Filled only in mAvailabilityListener.onSuccess, from the string fields, right before the
     * event is posted.
     */
    Address mSelectedAddress;
    /**
     * Starts empty and is replaced by the server's AddressList, which the success handler also
     * checks for null.
     */
    AddressList mAddresses = new AddressList();
    /**
     * Index into mAddresses of the chosen saved address, or -1 while the new-address form is in
     * use; restoreState, the create button and the continue listeners all branch on it.
     */
    int mSelectedPosition = 0;

    @BindView(R.id.autocomplete_index_input)
    TextInputLayout mIndexInput;

    @BindView(R.id.autocomplete_city_input)
    TextInputLayout mCityInput;

    @BindView(R.id.autocomplete_street_input)
    TextInputLayout mStreetInput;

    @BindView(R.id.autocomplete_building_input)
    TextInputLayout mBuildingInput;

    @BindView(R.id.autocomplete_flat_input)
    TextInputLayout mFlatInput;

    @BindView(R.id.autocomplete_index)
    EditText mIndex;

    @BindView(R.id.autocomplete_city)
    DelayAutoCompleteTextView mCity;

    @BindView(R.id.autocomplete_street)
    DelayAutoCompleteTextView mStreet;

    @BindView(R.id.autocomplete_building)
    DelayAutoCompleteTextView mBuilding;

    @BindView(R.id.autocomplete_flat)
    EditText mFlat;

    @BindView(R.id.autocomplete_city_progress)
    ProgressBar mCityProgress;

    @BindView(R.id.autocomplete_street_progress)
    ProgressBar mStreetProgress;

    @BindView(R.id.autocomplete_building_progress)
    ProgressBar mHomeProgress;

    /**
     * Kept as a field because picking a street hands the street id to this adapter.
     */
    HomeAutoCompleteAdapter mHomeAdapter;
    StreetAutoCompleteAdapter mStreetAdapter;

    /**
     * Shown by both continue listeners and dismissed in both outcomes of mAvailabilityListener.
     */
    ProgressDialog wait;

    /**
     * These five fields are a snapshot taken by whichever continue listener ran;
     * mAvailabilityListener reads them later, when the asynchronous tariff response arrives.
     */
    String zipCode;
    String city;
    String street;
    String home;
    String flat;

    private boolean mIsDataLoaded;
    /**
     * Read once in onAttach; restoreState and the new-address listener use it to decide between
     * the guest flow and the account flow.
     */
    private boolean mIsUserLoggedIn;

    /**
     * The title goes into the arguments bundle; getTitle in this class returns a fixed string and
     * does not read it.
     */
    public static DeliveryAddressFragment getInstance(final String actionBarTitle) {
        final DeliveryAddressFragment f = new DeliveryAddressFragment();
        final Bundle args = new Bundle();
        args.putString("__action_bar_title", actionBarTitle);
        f.setArguments(args);
        return f;
    }

    /**
     * Errors and focus are cleared before collapsing so hidden fields keep no error state.
     * Unchecking the box keeps it in line with a saved address being chosen.
     */
    final void hideCreateAddress() {
        clearFocus();
        clearError();
        mAddressCreateLayout.collapse();
        mNewAddressCheck.setChecked(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mIsUserLoggedIn = ((MainActivity) getActivity()).getGlobals().isUserLoggedIn();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clicking the city field asks for the keyboard implicitly; the listener is set again on
        // each resume.
        mCity.setOnClickListener(view -> ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(mCity, InputMethodManager.SHOW_IMPLICIT));
        restoreState();
    }

    /**
     * A guest is forced to -1, so the form opens. Example: not logged in → -1 → the form expands
     * with no animation (duration 0), the box is checked and continue uses
     * mContinueNewAddressListener. A logged-in user with an adapter gets the earlier selection
     * reapplied.
     */
    private void restoreState() {
        if (mIsUserLoggedIn) {
            if (mAddressesAdapter == null) {
                requestData();
            } else {
                mAddressesAdapter.setSelectedPosition(mSelectedPosition);
            }
            // On first load the adapter is still null here; mAddressListener attaches the real one
            // when data arrives.
            mRecyclerView.setAdapter(mAddressesAdapter);
        } else {
            mSelectedPosition = -1;
        }
        if (mSelectedPosition >= 0) {
            mAddressCreateLayout.collapse(0, null);
            mContinue.setOnClickListener(mContinueListener);
        } else {
            mAddressCreateLayout.expand(0, null);
            mNewAddressCheck.setChecked(true);
            mContinue.setOnClickListener(mContinueNewAddressListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.f_order_address, container, false);
        ButterKnife.bind(this, rootView);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setNestedScrollingEnabled(false);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setItemAnimator(new AddressesItemAnimator(mRecyclerView));

        // Set true whenever the view is built; it is set false after the event is posted or after
        // the error dialog's OK.
        isActive = true;

        mAddressCreateLayout.setListener(new ExpandableLayoutListener() {
            @Override
            public void onAnimationStart() {
            }

            @Override
            public void onAnimationEnd() {
            }

            @Override
            public void onPreOpen(int height, int offset) {
                // scroll down by the opened part after the layout starts expanding
                mHandler.postDelayed(() -> {
                    // Example: with scrollY at 200 and an offset of 350, the scroll view animates
                    // to 550 over 300 ms.
                    ObjectAnimator animator = ObjectAnimator.ofInt(mScrollView, "scrollY", mScrollView.getScrollY() + offset).setDuration(300);
                    animator.setInterpolator(new FastOutSlowInInterpolator());
                    animator.start();
                }, 150);
            }

            @Override
            public void onPreClose() {
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void updateAnimation(int value) {
            }
        });

        // Switches to new-address mode: clears the list selection, sets -1, swaps the continue
        // listener and opens the form. When already at -1 it returns at once, so callers that need
        // it to run must move off -1 first.
        mAddressCreateButton.setOnClickListener(view -> {
            if(mSelectedPosition == -1){
                return;
            }
            if (mAddressesAdapter != null) {
                mAddressesAdapter.clearSelection();
            }
            mSelectedPosition = -1;

            mContinue.setOnClickListener(mContinueNewAddressListener);
            mNewAddressCheck.setChecked(true);

            clearFocus();
            mAddressCreateLayout.expand();
        });

        //region ## set Autocomplete adapters
        mCity.setText(getGlobals().getSelectedCity().getName());

        mHomeAdapter = new HomeAutoCompleteAdapter(getActivity(), getServer());
        mBuilding.setAdapter(mHomeAdapter);
        // Choosing a building suggestion copies its zip code into the index field when the
        // suggestion has one.
        mBuilding.setOnItemClickListener((adapterView, view, position, id) -> {
            String zipCode = mHomeAdapter.getItem(position).getZipCode();
            if (zipCode != null) {
                mIndex.setText(zipCode + "");
            }
        });
        mBuilding.setLoadingIndicator(mHomeProgress);

        CityAutoCompleteAdapter cityAutoCompleteAdapter = new CityAutoCompleteAdapter(getActivity(), getServer());
        mCity.setAdapter(cityAutoCompleteAdapter);
        mCity.setLoadingIndicator(mCityProgress);

        mStreetAdapter = new StreetAutoCompleteAdapter(mCity, getActivity(), getServer());
        mStreet.setAdapter(mStreetAdapter);
        // Choosing a street passes its id to mHomeAdapter and, when present, copies its zip code
        // into the index field.
        mStreet.setOnItemClickListener((adapterView, view, position, id) -> {
            String zipCode = mStreetAdapter.getItem(position).getZipCode();
            mHomeAdapter.setStreetId(mStreetAdapter.getItem(position).getId());
            if (zipCode != null) {
                mIndex.setText(zipCode + "");
            }
        });
        mStreet.setLoadingIndicator(mStreetProgress);
        //endregion

        mContinue.setText(getResources().getString(R.string.continued));
        // This is only the initial listener; restoreState in onResume replaces it according to
        // mSelectedPosition.
        mContinue.setOnClickListener(mContinueListener);

        // One watcher is shared by all five fields, so editing any of them clears the errors on
        // every field.
        ClearErrorWatcher watcher = new ClearErrorWatcher();
        mCity.addTextChangedListener(watcher);
        mBuilding.addTextChangedListener(watcher);
        mStreet.addTextChangedListener(watcher);
        mFlat.addTextChangedListener(watcher);
        mIndex.addTextChangedListener(watcher);

        // отрабатываем нажатие кнопки Готово на клавиатуре
        mIndex.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            // Returning true consumes that action, and any other
            // action falls through to default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Runs whichever continue listener is currently attached, then hides the keyboard.
                mContinue.callOnClick();
                hideSoftKeyboard();
                return true;
            }
            return false;
        });

        return rootView;
    }

    private void showSoftKeyboard() {
        // Toggles the keyboard only when some view in the activity has focus.
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    private void hideSoftKeyboard() {
        // Uses the fragment root's window token, so the call is skipped without a view or focus.
        if (getActivity().getCurrentFocus() != null && getView() != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    private void clearFocus() {
        mCity.clearFocus();
        mStreet.clearFocus();
        mBuilding.clearFocus();
        mFlat.clearFocus();
        mIndex.clearFocus();
    }

    protected void requestData() {

        // Hides the content behind the progress bar until mAddressListener calls showUi(true).
        showUi(false);
        getServer().getAddressesAsync(getGlobals().getSelectedCity(), mAddressListener);
    }

    public boolean isDataLoaded() {
        return mIsDataLoaded;
    }

    public void setIsDataLoaded(final boolean isDataLoaded) {
        this.mIsDataLoaded = isDataLoaded;
    }

    final void showUi(boolean show) {
        // The progress bar and the content are always in opposite visibility states.
        mProgressBar.setVisibility(show ? View.GONE : View.VISIBLE);
        mContent.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void clearError() {
        mCityInput.setErrorEnabled(false);
        mStreetInput.setErrorEnabled(false);
        mBuildingInput.setErrorEnabled(false);
        mFlatInput.setErrorEnabled(false);
        mIndexInput.setErrorEnabled(false);
    }

    @Override
    public String getTitle() {
        return "\u041e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0435";
    }

    //region ### Listeners

    ServerResponseHandler mAvailabilityListener = new ServerResponseHandler(Tariff.class) {
        // Dismisses the wait dialog and records delivery as available before inspecting the
        // tariff. A missing tariff info shows the server's message or a generic error; otherwise
        // an Address is built from the stored strings and sent on.
        @Override
        protected void onSuccess(final Object object) {
            wait.dismiss();
            SharedPreferencesUtils.setDeliveryAvailability(getActivity(), true);
            setTariff((Tariff) object);
            if (mTariff.getTariffInfo() == null) {
                if (mTariff.getMessage() != null) {
                    ErrorHandler.showError(R.string.server_error, mTariff.getMessage());
                } else {
                    ErrorHandler.showError(R.string.server_error, R.string.delivery_error);
                }
            } else {
                // The Address is constructed from a freshly obtained Parcel, which is recycled
                // immediately; all of its fields are then set explicitly below.
                Parcel parcel = Parcel.obtain();
                mSelectedAddress = new Address(parcel);
                parcel.recycle();
                // The alias is looked up only for a non-null city, but the town is set either way.
                if (city != null) {
                    mSelectedAddress.setCityAlias(((MainActivity) getActivity()).getGlobals().getCityAlias(city));
                }
                mSelectedAddress.setTown(city);
                mSelectedAddress.setStreet(street);
                mSelectedAddress.setHome(home);
                mSelectedAddress.setFlat(flat);
                mSelectedAddress.setZipCode(zipCode);

                // Marks the step inactive before the event leaves, so anything reacting to the
                // event sees it already finished.
                isActive = false;
                FragmentEvents.DeliveryDetailsEvent question = new FragmentEvents.DeliveryDetailsEvent(city, mSelectedAddress, mTariff);
                EventBus.getDefault().post(question);
            }
        }

        @Override
        protected void onErrorOrWrongData(final boolean isServerError, final Object object) {
            // Only a ServerError gets the custom dialog, with its HTML message rendered; any other
            // object goes to the base handler and this method returns.
            wait.dismiss();
            SpannableStringBuilder statusMessage = null;
            if (object instanceof ServerError) {
                statusMessage = (SpannableStringBuilder) Html.fromHtml(((ServerError) object).getMessage());
            } else {
                super.onErrorOrWrongData(isServerError, object);
                return;
            }
            new AlertDialog.Builder(getActivity())
                    .setMessage(statusMessage)
                    .setPositiveButton("OK", (dialog, which) -> {
                        // Dismissing the error also marks the step inactive.
                        isActive = false;
                        dialog.dismiss();
                    })
                    .create()
                    .show();
        }
    };

    /**
     * Saved-address path: nothing needs saving, and the five fields come from the mAddresses entry
     * at mSelectedPosition. It reads the user's agent id without a login check; this listener is
     * attached only while a saved address is selected.
     */
    View.OnClickListener mContinueListener = view -> {
        mShouldSaveAddress = false;
        zipCode = mAddresses.get(mSelectedPosition).zipCode;
        city = mAddresses.get(mSelectedPosition).town;
        street = mAddresses.get(mSelectedPosition).street;
        home = mAddresses.get(mSelectedPosition).home;
        flat = mAddresses.get(mSelectedPosition).flat;
        Integer numDoct = null;
        Integer contrN = null;
        numDoct = ((MainActivity) getActivity()).getGlobals().getUser().getAgentId();
        Contractor contr = ((MainActivity) getActivity()).getGlobals().getSelectedContractor();
        if (contr != null) {
            contrN = contr.id;
        }
        Collection<BasketRow> listBsk = ((MainActivity) getActivity()).getGlobals().getBasket().getBasketRows();
        wait = new ProgressDialog(getActivity());
        wait = ProgressDialog.show(getActivity(),
                "\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430",
                "\u0418\u0434\u0451\u0442 \u0440\u0430\u0441\u0447\u0451\u0442 \u0442\u0430\u0440\u0438\u0444\u043e\u0432...");
        wait.setIndeterminate(true);
        getServer().requestDeliveryTariffs(numDoct, contrN, listBsk, zipCode, mAvailabilityListener);
    };

    /**
     * Only onTextChanged acts; the other two callbacks are required by TextWatcher and do nothing.
     */
    private class ClearErrorWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            clearError();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    ServerResponseHandler mAddressListener = new ServerResponseHandler(AddressList.class) {
        @Override
        protected void onSuccess(final Object object) {
            mAddresses = (AddressList) object;
            setIsDataLoaded(true);

            if (getView() != null) {
                // A null or empty list opens the form and runs the create handler, which leaves
                // mode -1; otherwise the form collapses and the first address is selected.
                if (mAddresses == null || mAddresses.isEmpty()){
                    mAddressCreateLayout.expand(0, null);
                    mAddressCreateButton.callOnClick();
                } else {
                    mAddressCreateLayout.collapse(0, null);
                    mSelectedPosition = 0;
                }

                // The adapter is created only once, with mSelectedPosition as its initial
                // selection; later responses reattach the existing adapter.
                if (mAddressesAdapter == null) {
                    mAddressesAdapter = new AddressesAdapter(getContext(), mAddresses, new AddressesAdapter.AddressSelectedListener() {
                        @Override
                        public void onSelected(final int position) {
                            // Selecting a saved address leaves new-address mode and points
                            // continue back at mContinueListener.
                            mSelectedPosition = position;
                            hideCreateAddress();
                            mContinue.setOnClickListener(mContinueListener);
                        }

                        @Override
                        public void onDeleted(final int position) {
                            // Deleting asks for confirmation first; cancelling only closes the
                            // dialog.
                            new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                                    .setMessage(R.string.do_item_delete)
                                    .setPositiveButton(R.string.delete, (dialog, which) -> {
                                        // keep the list height fixed while the item is removed
                                        mRecyclerView.getLayoutParams().height = mRecyclerView.getMeasuredHeight();
                                        // The delete request result is ignored, and the item is
                                        // removed locally straight away without waiting for the
                                        // server.
                                        getServer().deleteAddress(mAddresses.get(position), new ServerResponseHandlerG<ServerOpResponse>() {
                                            @Override
                                            protected void onSuccess(final ServerOpResponse data) {
                                            }
                                        });
                                        // deleteItem returns the new selection, with -1 meaning
                                        // none is left. The position is then reset to 0 because
                                        // the create handler returns early at -1. Example:
                                        // deleting the only address gives -1, then 0, then the
                                        // handler sets -1 and opens the form.
                                        mSelectedPosition = mAddressesAdapter.deleteItem(position);
                                        if (mSelectedPosition == -1) {
                                            mSelectedPosition = 0;
                                            mAddressCreateButton.callOnClick();
                                        }
                                        dialog.dismiss();
                                    })
                                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                        dialog.dismiss();
                                    })
                                    .create()
                                    .show();
                        }
                    }, mSelectedPosition);
                }
                mRecyclerView.setAdapter(mAddressesAdapter);
            }
            showUi(true);
        }
    };

    /**
     * New-address path: the entered address should be saved, and the fields are read from the
     * inputs. A guest sends null agent and contractor ids.
     */
    View.OnClickListener mContinueNewAddressListener = view -> {
        mShouldSaveAddress = true;
        zipCode = mIndex.getText().toString();
        city = mCity.getText().toString();
        street = mStreet.getText().toString();
        home = mBuilding.getText().toString();
        flat = mFlat.getText().toString();
        Integer numDoct = null;
        Integer contrN = null;

        if (mIsUserLoggedIn) {
            numDoct = ((MainActivity) getActivity()).getGlobals().getUser().getAgentId();
            Contractor contr = ((MainActivity) getActivity()).getGlobals().getSelectedContractor();
            if (contr != null) {
                contrN = contr.id;
            }
        }

        // Every check runs before returning, so all invalid fields show their errors together.
        // Example: an empty index and a building like "12a" mark both inputs and no request is
        // sent.
        boolean hasError = false;
        if (TextUtils.isEmpty(zipCode)) {
            mIndexInput.setError(getString(R.string.index_field_empty_err));
            hasError = true;
        }
        if (TextUtils.isEmpty(home)) {
            mBuildingInput.setError(getString(R.string.field_empty_err));
            hasError = true;
        } else if (ru.galtavan.mobapp.util.TextUtils.isContainsLetters(home)) {
            mBuildingInput.setError(getString(R.string.letter_char_err));
            hasError = true;
        }
        if (TextUtils.isEmpty(street)) {
            mStreetInput.setError(getString(R.string.field_empty_err));
            hasError = true;
        } else if (ru.galtavan.mobapp.util.TextUtils.isContainsLatinLetters(street)) {
            mStreetInput.setError(getString(R.string.latin_char_err));
            hasError = true;
        } else if (ru.galtavan.mobapp.util.TextUtils.isContainsOnlyNumbers(street, true)) {
            mStreetInput.setError(getString(R.string.only_numer_err));
            hasError = true;
        }
        if (TextUtils.isEmpty(city)) {
            mCityInput.setError(getString(R.string.field_empty_err));
            hasError = true;
        } else if (ru.galtavan.mobapp.util.TextUtils.isContainsLatinLetters(city)) {
            mCityInput.setError(getString(R.string.latin_char_err));
            hasError = true;
        } else if (ru.galtavan.mobapp.util.TextUtils.isContainsOnlyNumbers(city, true)) {
            mCityInput.setError(getString(R.string.only_numer_err));
            hasError = true;
        }
        if (hasError) {
            return;
        }

        // Once validation passes, the request is the same as on the saved-address path, keyed by
        // the entered zip code.
        Collection<BasketRow> listBsk = ((MainActivity) getActivity()).getGlobals().getBasket().getBasketRows();
        wait = new ProgressDialog(getActivity());
        wait = ProgressDialog.show(getActivity(),
                "\u041f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430",
                "\u0418\u0434\u0451\u0442 \u0440\u0430\u0441\u0447\u0451\u0442 \u0442\u0430\u0440\u0438\u0444\u043e\u0432...");
        wait.setIndeterminate(true);

        getServer().requestDeliveryTariffs(numDoct, contrN, listBsk, zipCode, mAvailabilityListener);
    };
    //endregion

}
