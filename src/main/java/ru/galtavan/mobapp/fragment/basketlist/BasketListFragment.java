/*
 * Shows the shopping basket as a list whose adapter and controls depend on one of three modes: a
 * plain basket view, order editing for a chosen shop with per-item availability, and a merge view
 * built from a basket diff. The mode, shop and diff are stored in the fragment arguments as well
 * as in fields, so the enable methods must be called before the view is (re)built, and
 * onCreateView then picks the adapter and binds the loyalty footer and checkbox. Basket rows are
 * copied from the host activity's basket into one list that is refilled on every refresh. Row
 * edits and the contextual delete action go to the host activity through the interfaces checked in
 * onAttach. EventBus events, registered in onCreate, refresh the loyalty figures and item data.
 */
package ru.galtavan.mobapp.fragment.basketlist;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.ActionBarContractorReferer;
import ru.galtavan.mobapp.activity.AvailabilityCacheProvider;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.basket.BasketDiffHelper;
import ru.galtavan.mobapp.basket.BasketProvider;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.UBasketSummaryContainer;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.fragment.basketlist.mode.edit.EditModeBasketListAdapter;
import ru.galtavan.mobapp.fragment.basketlist.mode.edit.ProrogueProvider;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemInfoInOrderList;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.model.Shop;
import ru.galtavan.mobapp.model.participation.Participation;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.server.ServerResponseHandlerG;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.LoyaltyUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.util.model.ConjugationUtils;
import ru.galtavan.mobapp.view.UListViewAdapter;

public class BasketListFragment extends UDataServiceFragment implements UBasketSummaryContainer,
                                                                        ActionBarContractorReferer, ProrogueProvider {
    /**
     * Argument key under which the current Mode is stored; onCreate reads it and each enable
     * method rewrites it.
     */
    private static final String MODE_KEY = "mode";
    private TextView discountDescriptionText;
    private TextView ostatokLimitText;
    private TextView ostatokSrokText;
    private TextView bonusText;
    private TextView discountText;
    private TextView headerNPLTitle;
    private Mode mMode;
    /**
     * Set by the enable methods so that the next onCreateView builds a fresh adapter for the new
     * mode instead of reusing the existing one; cleared once that adapter is made.
     */
    private boolean mModeChanged;
    private Basket.BasketChangeListener mBasketListener;
    private BasketProvider mBasketProvider;
    private AvailabilityCacheProvider mAvailabilityProvider;
    private NormalModeBasketListAdapter mBasketListAdapter;
    private ListView mBasketListView;
    private View mBlankFooter;
    private View mUseLayout;
    private CheckBox isUseNPL;
    private TextView isUseNPLDescription;
    private TextView isUseNPLTitle;
    private ActionMode mActionMode;
    private Shop mShop;
    /**
     * Most recent availability answer from the server for the current shop; null until
     * updateAvailability succeeds.
     */
    private ItemInfoInOrderList mLastAvailability;
    private Spinner mDeliveryTypeSpinner;
    /**
     * Entries of the delivery spinner in order-editing mode: choosing position 1 asks the activity
     * to change shop, and onCreateView overwrites index 0 to append the shop's catalog address.
     */
    private String[] mDeliveryTypes = new String[] { "Самовывоз", "Выбрать другой магазин" };
    private Listener mListener;
    /**
     * Rows copied from the provider's basket; the same list object is passed to every adapter this
     * class builds, and it is cleared and refilled in place rather than replaced.
     */
    private List<BasketRow> mBasketRows = new ArrayList<>();
    private boolean mIsProrogue = false;
    private View bonusView;
    private View bonusViewLine;
    private View discountView;
    private View discountViewLine;
    ProgressBar mProgressBar;

    public Mode getMode() {
        return mMode;
    }

    public enum Mode {
        NORMAL, ORDER_EDITING, MERGE
    }

    public interface Listener {
        /**
         * The listener (activity) have to implement this method
         * to change current shop
         */
        void changeShop();
    }

    /**
     * Builds a fragment in NORMAL mode; the tag-taking setArguments comes from the base class.
     */
    @Deprecated
    public static BasketListFragment getInstance(String fragmentTag) {
        BasketListFragment fragment = new BasketListFragment();
        Bundle args = new Bundle();

        args.putSerializable(MODE_KEY, Mode.NORMAL);
        fragment.setArguments(fragmentTag, args);

        return fragment;
    }

    /**
     * Prefers the availability last received from the server and otherwise falls back to the
     * activity's cache for the current shop, so mShop must be set whenever no server answer has
     * arrived yet.
     */
    public ItemInfoInOrderList getLastAvailability() {
        if (mLastAvailability == null) {
            return getMainActivity().getAvailabilityCache().getAvailabilityByShopId(mShop.getId());
        }
        return mLastAvailability;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In order-editing mode the main activity's drawer panels are disabled on resume and
        // re-enabled on pause, so the two calls stay paired for this mode.
        if (mMode == Mode.ORDER_EDITING && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).disableDrawerPannels();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMode == Mode.ORDER_EDITING && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).enableDrawerPannels();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement all three interfaces; a failed cast is rethrown with a
        // message naming them instead of the bare cast error.
        try {
            mBasketListener = (Basket.BasketChangeListener) getActivity();
            mBasketProvider = (BasketProvider) getActivity();
            mAvailabilityProvider = (AvailabilityCacheProvider) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement BasketChangeListener, BasketProvider, AvailabilityCacheProvider");
        }

        // The change-shop callback is checked separately so that its error names the Listener
        // interface.
        try {
            mListener = (Listener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement BasketListFragment.Listener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishing the action mode runs onDestroyActionMode, which clears the selection and sets
        // mActionMode back to null.
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from EventBus, pairing the register call in onCreate, then hands any
        // prorogued rows back through the main activity.
        EventBus.getDefault().unregister(this);
        returnProroguedItems();
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        setFragmentTag("Cart");
        Utils.tagScreen(getActivity(), "Cart", "Cart");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The shop is read from the arguments each time the view is built, so setShop and
        // enableOrderEditMode must have stored it there.
        mShop = getArguments().getParcelable("shop");
        // Order editing needs cached availability for the shop; without it the fragment drops to
        // normal mode before any widget is bound, which also clears mShop and forces a new adapter
        // below.
        if (mMode == Mode.ORDER_EDITING
                && mAvailabilityProvider.getAvailabilityCache().getAvailabilityByShopId(mShop.getId()) == null) {

            enableNormalMode();
        }

        mBasketRows.clear();
        mBasketRows.addAll(mBasketProvider.getBasket().getBasketRows());

        View view = inflater.inflate(R.layout.f_basket_list, container, false);

        // initView binds only the widgets the current mode uses; for MERGE it binds nothing.
        initView(view, inflater, mMode);

        if (mMode == Mode.ORDER_EDITING) {
            // The spinner adapter is built over the mDeliveryTypes array itself, so the address
            // written into index 0 further down appears as the first entry.
            mDeliveryTypeSpinner.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.v_spinner_item, mDeliveryTypes));
            // The item listener is attached in a runnable posted to the view, after position 0 is
            // selected again; from then on choosing position 1 asks the activity to change shop,
            // while position 0 does nothing.
            view.post(new Runnable() {
                @Override
                public void run() {
                    mDeliveryTypeSpinner.setSelection(0);
                    mDeliveryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (position == 1) {
                                mListener.changeShop();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            });

            mDeliveryTypes[0] = "Самовывоз: " + mShop.getCatalogAddress();
            mDeliveryTypeSpinner.setSelection(0);

            mDeliveryTypeSpinner.setVisibility(View.VISIBLE);
        }

        mBasketListView = (ListView) view.findViewById(R.id.basket_list);
        mBasketListView.setItemsCanFocus(false);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // The adapter outlives view recreation and is rebuilt only when none exists yet or a mode
        // switch was requested.
        if (mBasketListAdapter == null || mModeChanged) {
            switch (mMode) {
                case NORMAL:
                    mBasketListAdapter = makeNormalModeAdapter();
                    break;
                case ORDER_EDITING:
                    mBasketListAdapter = makeEditModeAdapter();
                    break;
                case MERGE:
                    // MERGE without a stored diff falls back to NORMAL; initView runs again
                    // because the first call bound no widgets for MERGE, and the loyalty setup
                    // below needs the NORMAL ones.
                    if (getArguments().getParcelable("diff") == null) {
                        mMode = Mode.NORMAL;
                        initView(view, inflater, mMode);
                        mBasketListAdapter = makeNormalModeAdapter();
                    } else {
                        mBasketListAdapter = makeMergeModeAdapter((BasketDiffHelper.BasketDiff)
                                getArguments().getParcelable("diff"));
                    }
                    break;
            }
            mModeChanged = false;
        }
        // The adapter is told on every view build whether order loyalty is in use, since that
        // setting can change while the adapter is reused.
        mBasketListAdapter.setNPL(getGlobals().getLoyalty().isUseOrderLoyalty());
        mBasketListView.setAdapter(mBasketListAdapter);

        // Both loyalty setups act only in NORMAL mode and do nothing in the other modes.
        initUseLoyaltyView(mMode);
        initLoyaltyView(mMode);

        return view;
    }

    /**
     * Looks up the widgets each mode needs: NORMAL inflates the loyalty footer, which
     * initLoyaltyView attaches later, and reads its text and layout views from it, while
     * ORDER_EDITING only needs the delivery spinner.
     */
    private void initView(View view, LayoutInflater inflater, Mode mode) {
        mBasketListView = (ListView) view.findViewById(R.id.basket_list);

        switch (mode) {
            case NORMAL:
                mBlankFooter = inflater.inflate(R.layout.v_basket_footer, mBasketListView, false);

                mUseLayout = view.findViewById(R.id.basket_use_layout);
                isUseNPL = (CheckBox) mUseLayout.findViewById(R.id.basket_loyalty_check_box);
                isUseNPLTitle = (TextView) mUseLayout.findViewById(R.id.basket_loyalty_use_title);
                isUseNPLDescription = (TextView) mUseLayout.findViewById(R.id.basket_loyalty_use_description);

                discountDescriptionText = (TextView) mBlankFooter.findViewById(R.id.loyalty_details_discount_description);
                ostatokLimitText = (TextView) mBlankFooter.findViewById(R.id.loyalty_details_balance_of_limit);
                ostatokSrokText = (TextView) mBlankFooter.findViewById(R.id.loyalty_details_balance_of_day);
                bonusText = (TextView) mBlankFooter.findViewById(R.id.loyalty_details_bonus_value);
                discountText = (TextView) mBlankFooter.findViewById(R.id.loyalty_details_discount_price);
                headerNPLTitle = (TextView) mBlankFooter.findViewById(R.id.loyalty_details_header_title);
                bonusView = mBlankFooter.findViewById(R.id.loyalty_details_bonus_layout);
                bonusViewLine = mBlankFooter.findViewById(R.id.loyalty_details_bonus_line);
                discountView = mBlankFooter.findViewById(R.id.loyalty_details_discount_layout);
                discountViewLine = mBlankFooter.findViewById(R.id.loyalty_details_discount_line);

                FontsUtils.setTypeface(ostatokLimitText);
                FontsUtils.setTypeface(bonusText);
                FontsUtils.setTypeface(discountText);
                break;
            case ORDER_EDITING:
                mDeliveryTypeSpinner = (Spinner) view.findViewById(R.id.delivery_spinner);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode defaults to NORMAL when the arguments carry none; registering here lets the
        // onEventMainThread handlers receive basket and contractor events until onDestroy.
        mMode = getArguments().containsKey(MODE_KEY) ? (Mode) getArguments().getSerializable(MODE_KEY) : Mode.NORMAL;
        EventBus.getDefault().register(this);
    }

    /**
     * The checkbox is the inverse of the stored setting: checked means order loyalty is not used.
     */
    private void initUseLoyaltyView(Mode mode) {
        switch (mode) {
            case NORMAL:
                // The listener is removed before setChecked so that restoring the state does not
                // run the toggle logic.
                isUseNPL.setOnCheckedChangeListener(null);
                isUseNPL.setChecked(!getGlobals().getLoyalty().isUseOrderLoyalty());
                // A toggle stores the new setting, passes it to the adapter, refreshes rows and
                // loyalty figures through updateList and asks the main activity to update the
                // basket and its summary.
                isUseNPL.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    getGlobals().getLoyalty().setUseOrderLoyalty(!isChecked);
                    mBasketListAdapter.setNPL(
                            getGlobals().getLoyalty().isUseOrderLoyalty()
                    );
                    updateList();
                    getGlobals().getMainActivity().onBasketUpdate(true);
                    getGlobals().getMainActivity().updateBasketSummary();
                });
                // With loyalty active the use layout is shown and the list gets no bottom padding;
                // otherwise the layout is hidden and the list gets bottom padding equal to
                // basket_summary_height.
                mUseLayout.setVisibility(getGlobals().getLoyalty().isLoyaltyActivated() ? View.VISIBLE : View.GONE);
                if (getGlobals().getLoyalty().isLoyaltyActivated()) {
                    mBasketListView.setPadding(0, 0, 0, 0);
                } else {
                    mBasketListView.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.basket_summary_height));
                }
                break;
        }
    }

    private void initLoyaltyView(Mode mode) {
        switch (mode) {
            case NORMAL:
                // The footer is removed before it is conditionally added, so repeated calls from
                // onCreateView, contractor changes and availability updates never attach it twice;
                // it is added as non-selectable.
                mBasketListView.removeFooterView(mBlankFooter);
                if (getGlobals().getLoyalty().isLoyaltyActivated()) {
                    mBasketListView.addFooterView(mBlankFooter, null, false);

                    // Each title and description uses the user wording for a non-legal person and
                    // the contractor wording for a legal person.
                    headerNPLTitle.setText(String.format(Locale.getDefault(), getString(R.string.loyalty_program_title),
                            !getGlobals().getLoyalty().isLegalPerson() ?
                                    getString(R.string.loyalty_user_short_quoted_title) : getString(R.string.loyalty_contractor_short_quoted_title)));
                    isUseNPLTitle.setText(String.format(Locale.getDefault(), getString(R.string.loyalty_do_not_use),
                            !getGlobals().getLoyalty().isLegalPerson() ?
                                    getString(R.string.loyalty_user_short_first_quoted_title) : getString(R.string.loyalty_contractor_short_quoted_title)));
                    isUseNPLDescription.setText(String.format(Locale.getDefault(), getString(R.string.loyalty_do_not_use_description),
                            !getGlobals().getLoyalty().isLegalPerson() ?
                                    getString(R.string.loyalty_user_short_quoted_title) : getString(R.string.loyalty_contractor_short_quoted_title)));

                    // For a legal person the bonus id picks the rows: 1 shows only the bonus row,
                    // 2 shows bonus and discount, and any other value shows only the discount; a
                    // non-legal person always sees only the discount row.
                    if (getGlobals().getLoyalty().isLegalPerson()) {
                        int bonusId = getGlobals().getLoyalty().getParticipation().getLoyaltyOptions().getBonusId();
                        if (bonusId == 1) {
                            bonusView.setVisibility(View.VISIBLE);
                            bonusViewLine.setVisibility(View.VISIBLE);
                            discountView.setVisibility(View.GONE);
                            discountViewLine.setVisibility(View.GONE);
                        } else if (bonusId == 2) {
                            bonusView.setVisibility(View.VISIBLE);
                            bonusViewLine.setVisibility(View.VISIBLE);
                            discountView.setVisibility(View.VISIBLE);
                            discountViewLine.setVisibility(View.VISIBLE);
                        } else {
                            bonusView.setVisibility(View.GONE);
                            bonusViewLine.setVisibility(View.GONE);
                            discountView.setVisibility(View.VISIBLE);
                            discountViewLine.setVisibility(View.VISIBLE);
                        }
                    } else {
                        bonusView.setVisibility(View.GONE);
                        bonusViewLine.setVisibility(View.GONE);
                        discountView.setVisibility(View.VISIBLE);
                        discountViewLine.setVisibility(View.VISIBLE);
                    }

                    discountDescriptionText.setText(String.format(getString(R.string.loyalty_program_discount_title),
                            getString(!getGlobals().getLoyalty().isLegalPerson() ?
                                    R.string.loyalty_user_short_second_title :
                                    R.string.loyalty_contractor_short_title)));

                    Participation participation = getGlobals().getLoyalty().getParticipation();
                    // A balance limit of -1 is shown with the unlimited string; any other value is
                    // formatted as a price.
                    int balanceLimit = LoyaltyUtils.getBalanceLimit(participation.getProgramTotalPrice(), participation.getReleasedVal());
                    String ostatokLimit = balanceLimit == -1 ? getString(R.string.loyalty_contractor_unlimited) : PriceFormatter.getFormattedPrice(balanceLimit);
                    ostatokLimitText.setText(String.format(Locale.getDefault(), "%s", ostatokLimit));

                    // Days left until the participation end date, turned into text by
                    // LoyaltyUtils.
                    int leaveDay = LoyaltyUtils.getLeaveDay(participation.getToDate());
                    ostatokSrokText.setText(LoyaltyUtils.getDays(getContext(), leaveDay));

                    setDiscountText(getGlobals().getBasket().getLoyaltyDiscount());
                    setBonusText(getGlobals().getBasket().getBonusValue());
                }
                break;
        }
    }

    /**
     * Switches to plain mode for the next view build, storing it in the arguments so it survives
     * recreation, and drops the shop.
     */
    public void enableNormalMode() {
        getArguments().putSerializable(MODE_KEY, Mode.NORMAL);
        mMode = Mode.NORMAL;
        mModeChanged = true;
        mShop = null;
    }

    /**
     * Stores shop and mode in both arguments and fields; the shop must be non-null because order
     * editing reads its id when the adapter is built.
     */
    public void enableOrderEditMode(Shop shop) {
        getArguments().putParcelable("shop", shop);
        getArguments().putSerializable(MODE_KEY, Mode.ORDER_EDITING);
        mMode = Mode.ORDER_EDITING;
        mModeChanged = true;
        mShop = shop;
    }

    /**
     * The diff is kept only in the arguments; onCreateView reads it from there when building the
     * merge adapter.
     */
    public void enableMergeMode(BasketDiffHelper.BasketDiff diff) {
        getArguments().putParcelable("diff", diff);
        getArguments().putSerializable(MODE_KEY, Mode.MERGE);
        mMode = Mode.MERGE;
        mModeChanged = true;
    }

    public Shop getShop() {
        return mShop;
    }

    /**
     * Written to the arguments too, since onCreateView reloads mShop from them.
     */
    public void setShop(Shop shop) {
        getArguments().putParcelable("shop", shop);
        mShop = shop;
    }

    /**
     * Refills the shared row list from the basket and redraws. In order-editing mode the spinner
     * is hidden for an empty basket, and the adapter, cast to the edit adapter, gets the cached
     * availability for mShop.
     */
    public void updateList() {
        mBasketRows.clear();
        mBasketRows.addAll(mBasketProvider.getBasket().getBasketRows());

        if (mMode == Mode.ORDER_EDITING) {
            mDeliveryTypeSpinner.setVisibility(mBasketRows.size() == 0 ? View.GONE : View.VISIBLE);
            ((EditModeBasketListAdapter)mBasketListAdapter).updateAvailability(
                    mAvailabilityProvider.getAvailabilityCache().getAvailabilityByShopId(mShop.getId()));
        }
        // An empty basket puts the adapter into its nothing-found state, which the long-click
        // handler checks for.
        mBasketListAdapter.setLoading(false);
        mBasketListAdapter.setNothingFound(mBasketRows.size() == 0);
        mBasketListAdapter.notifyDataSetChanged();

        setDiscountText(getGlobals().getBasket().getLoyaltyDiscount());
        setBonusText(getGlobals().getBasket().getBonusValue());
    }

    /**
     * After a removal only the discount and bonus figures are refreshed from the basket's current
     * totals.
     */
    public void onEventMainThread(BasketEvents.RemovedEvent event) {
        setDiscountText(getGlobals().getBasket().getLoyaltyDiscount());
        setBonusText(getGlobals().getBasket().getBonusValue());
    }

    /**
     * After a contractor change the item data for every row is requested again by id. Each
     * returned item replaces the basket entry with the same id, removed first and then added.
     * After that the loyalty views, figures and list are rebuilt and the main activity is asked to
     * update.
     */
    public void onEventMainThread(MiscEvents.OnChangeContractorEvent event) {

        final Collection<BasketRow> basketRows = getGlobals().getBasket().getBasketRows();
        // ids and itemSet share indexing, so ids[i] is the item id of itemSet[i]; two rows holding
        // items 15 and 42 give ids {15, 42}.
        int[] ids = new int[basketRows.size()];
        final BasketRow[] itemSet = basketRows.toArray(new BasketRow[basketRows.size()]);

        for (int i = 0; i < basketRows.size(); i++) {
            ids[i] = itemSet[i].getItem().getId();
        }

        getServer().getItemInfo(ids, new ServerResponseHandler(ItemList.class) {
            @Override
            protected void onSuccess(Object result) {
                for (Item item : (ItemList) result) {
                    getGlobals().getBasket().remove(item.getId());
                    getGlobals().getBasket().add(item);
                }

                mBasketListAdapter.setNPL(getGlobals().getLoyalty().isUseOrderLoyalty());
                initUseLoyaltyView(mMode);
                initLoyaltyView(mMode);
                setDiscountText(getGlobals().getBasket().getLoyaltyDiscount());
                setBonusText(getGlobals().getBasket().getBonusValue());

                updateList();
                getGlobals().getMainActivity().onBasketUpdate(true);
                getGlobals().getMainActivity().updateBasketSummary();

            }
        });

    }

    /**
     * Shows zero instead of the given sum when order loyalty is switched off, and returns early
     * while the footer views have never been bound.
     */
    private void setDiscountText(double discountSum) {
        if (discountText == null) {
            return;
        }
        if (!getGlobals().getLoyalty().isUseOrderLoyalty()) {
            discountSum = 0;
        }
        discountText.setText(PriceFormatter.getFormattedPrice(discountSum));
    }

    /**
     * Same rule as the discount: the int bonus is widened to double for the price formatter and
     * shown as zero when order loyalty is off.
     */
    private void setBonusText(int bonusValue) {
        if (bonusText == null) {
            return;
        }
        double newValue = bonusValue;
        if (!getGlobals().getLoyalty().isUseOrderLoyalty()) {
            newValue = 0;
        }
        bonusText.setText(PriceFormatter.getFormattedPrice(newValue));
    }

    /**
     * Checked positions can hold entries with false values, so only true ones are collected; for
     * example {0: true, 2: false, 3: true} collects the items of rows 0 and 3.
     */
    private void deleteSelectedItemsFromBasket(SparseBooleanArray checkedItems) {
        final List<Item> setItems = new ArrayList<>();

        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                final BasketRow basketRow = (BasketRow) mBasketListAdapter.getItem(checkedItems.keyAt(i));
                setItems.add(basketRow.getItem());
            }
        }

        // The selection is cleared at once. A posted runnable then turns choice mode off, shows
        // the adapter's loading state and asks the activity to delete the collected items with the
        // Cart source.
        if (setItems.size() > 0) {
            mBasketListView.clearChoices();
            mBasketListView.invalidateViews();
            mBasketListView.post(() -> {
                mBasketListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                mBasketListAdapter.setLoading(true);
                mBasketListAdapter.notifyDataSetChanged();

                mBasketListener.onDelete(setItems, "Cart");
            });
        }
    }

    /**
     * Contextual action bar for multi-select deletion; its title starts at a count of 0, and the
     * long-click handler sets it to 1.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.basket_context, menu);
            mode.setTitle(ConjugationUtils.selected(0, getActivity()));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_delete:
                    // Checked positions must be read before finish, because finishing runs
                    // cancelEditing, which clears them.
                    deleteSelectedItemsFromBasket(mBasketListView.getCheckedItemPositions());
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // However the action mode ends (delete, onStop or a second long click), the list
            // returns to having no selection.
            cancelEditing();
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // When the adapter's first row is the nothing-found placeholder, long clicks are
            // ignored, so selection cannot start on an empty basket.
            if (mBasketListAdapter.getItemViewType(0) == UListViewAdapter.VIEW_NOTHING_FOUND_TYPE) {
                return false;
            }

            // The first long click starts the action mode with the pressed row checked; a long
            // click while it is active ends it instead.
            if (mActionMode == null) {
                mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
                mBasketListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                mBasketListView.setItemChecked(position, true);
                mActionMode.setTitle(ConjugationUtils.selected(1, getActivity()));
            } else {
                mActionMode.finish();
            }
            return true;
        }
    };

    /**
     * Clears checks and redraws rows now, turns choice mode off in a posted runnable, and forgets
     * the action mode so the next long click starts a new one.
     */
    private void cancelEditing() {
        mBasketListView.clearChoices();
        mBasketListView.invalidateViews();
        mBasketListView.post(new Runnable() {
            @Override
            public void run() {
                mBasketListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            }
        });
        mActionMode = null;
    }

    public BaseBasketListAdapter.BasketChangeListener getOnBasketChangeListener() {
        return mOnBasketListChangeListener;
    }

    /**
     * Adapter callbacks forwarded to the host activity; deletions carry the Cart source label.
     */
    private BaseBasketListAdapter.BasketChangeListener mOnBasketListChangeListener =
            new BaseBasketListAdapter.BasketChangeListener() {
                @Override
                public void onUpdate(Item item, int quantity) {
                    mBasketListener.onUpdate(item, quantity);
                }

                @Override
                public void onDelete(Item item) {
                    mBasketListener.onDelete(item, "Cart");
                }

            };

    private NormalModeBasketListAdapter makeNormalModeAdapter() {
        return new NormalModeBasketListAdapter(
                getActivity(),
                getFragmentManager(),
                mOnBasketListChangeListener,
                getImageLoader(),
                mBasketRows
        );
    }

    /**
     * Needs mShop set: it reads the cached availability for that shop's id and passes this
     * fragment as the prorogue provider.
     */
    private EditModeBasketListAdapter makeEditModeAdapter() {
        return new EditModeBasketListAdapter (
                getActivity(),
                getFragmentManager(),
                mOnBasketListChangeListener,
                getImageLoader(),
                mBasketRows,
                mAvailabilityProvider.getAvailabilityCache().getAvailabilityByShopId(mShop.getId()),
                this
        );
    }

    private MergeModeBasketListAdapter makeMergeModeAdapter(BasketDiffHelper.BasketDiff basketDiff) {
        return new MergeModeBasketListAdapter(
                getActivity(),
                getFragmentManager(),
                mOnBasketListChangeListener,
                getImageLoader(),
                mBasketRows,
                basketDiff
        );
    }

    /**
     * Skipped when the fragment is not added, since getResources needs an attached fragment; the
     * padding follows the same loyalty rule as initUseLoyaltyView.
     */
    @Override
    public void setAdditionalBottomPadding() {
        if (isAdded()) {
            int px = (int)getResources().getDimension(R.dimen.basket_summary_height);
            if (getGlobals().getLoyalty().isLoyaltyActivated()) {
                mBasketListView.setPadding(0, 0, 0, 0);
            } else {
                mBasketListView.setPadding(0, 0, 0, px);
            }
        }
    }

    @Override
    public void removeAdditionalBottomPadding() {
        mBasketListView.setPadding(0, 0, 0, 0);
    }

    @Override
    public String getTitle() {
        return getString(R.string.basket);
    }

    /**
     * Hands the rows to the main activity, swaps the list for the progress bar and reloads
     * availability when the fragment still has a context.
     */
    @Override
    public void prorogueItems(List<BasketRow> itemsToProrogue) {
        getMainActivity().prorogueItems(itemsToProrogue);
        mProgressBar.setVisibility(View.VISIBLE);
        mBasketListView.setVisibility(View.GONE);

        if (getContext() != null) {
            updateAvailability();
        }
    }

    /**
     * Detaches the adapter, refills rows and requests fresh availability for mShop. The lines
     * after the request install an edit adapter built from the cached availability. On success, if
     * the view still exists, the answer is stored in mLastAvailability, and a new edit adapter
     * built from it replaces that adapter. The activity's summary and order button are then
     * updated and the list replaces the progress bar.
     */
    private void updateAvailability() {
        mBasketListView.setAdapter(null);

        mBasketRows.clear();
        mBasketRows.addAll(mBasketProvider.getBasket().getBasketRows());

        getServer().checkOrderAvailability(mShop.getId(), getGlobals().getBasket().getBasketRows(), new ServerResponseHandlerG<ItemInfoInOrderList>() {
            @Override
            protected void onSuccess(ItemInfoInOrderList result) {
                // An answer that arrives after the view is gone is ignored.
                if (BasketListFragment.this.getView() != null) {
                    mLastAvailability = result;
                    mBasketListAdapter = new EditModeBasketListAdapter(
                            getActivity(),
                            getFragmentManager(),
                            mOnBasketListChangeListener,
                            getImageLoader(),
                            mBasketRows,
                            result,
                            BasketListFragment.this
                    );
                    mBasketListAdapter.setNPL(getGlobals().getLoyalty().isUseOrderLoyalty());
                    mBasketListView.setAdapter(mBasketListAdapter);
                    getMainActivity().updateBasketSummary();
                    getMainActivity().updateBasketOrderButton();
                    initUseLoyaltyView(mMode);
                    initLoyaltyView(mMode);
                    mProgressBar.setVisibility(View.GONE);
                    mBasketListView.setVisibility(View.VISIBLE);
                }
            }
        });

        mBasketListAdapter = makeEditModeAdapter();
        mBasketListAdapter.setNPL(getGlobals().getLoyalty().isUseOrderLoyalty());
        mBasketListView.setAdapter(mBasketListAdapter);
        initUseLoyaltyView(mMode);
        initLoyaltyView(mMode);
    }

    /**
     * Prorogue state lives in the main activity; this method and isProrogue only delegate to it.
     */
    @Override
    public void returnProroguedItems() {
        getMainActivity().returnProroguedItems();
    }

    @Override
    public boolean isProrogue() {
        return getMainActivity().isProrogue();
    }

    @Override
    public void onContractorChanged() {

    }

    @Override
    public void onContractorIsBeingChanged() {

    }

    /**
     * Shows progress while the main activity moves the rows to bookmarks. Success reloads
     * availability and failure restores the list, and both are skipped once the view is gone.
     */
    @Override
    public void prorogueItemsToBookmarks(List<BasketRow> toBookmarks, AsyncTaskListener<Boolean> listener) {
        mProgressBar.setVisibility(View.VISIBLE);
        mBasketListView.setVisibility(View.GONE);

        getMainActivity().prorogueItemsToBookmarks(toBookmarks, new AsyncTaskListener<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                if (BasketListFragment.this.getView() != null) {
                    updateAvailability();
                }
            }

            @Override
            public void onException(Exception exception) {
                if (BasketListFragment.this.getView() != null) {
                    mProgressBar.setVisibility(View.GONE);
                    mBasketListView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
