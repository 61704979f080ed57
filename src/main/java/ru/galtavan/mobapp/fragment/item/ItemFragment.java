/*
 * Shows one product's detail page. The item comes from the fragment arguments, either as a
 * parcelable or as an id alone, and several server requests are sent for its breadcrumbs, discount
 * photo, instructions, video, characteristics and, when needed, its full info. Each response
 * handler bumps mRequestsComplete through updateLoadingState. When the count reaches
 * REQUEST_COUNT, that method fills the price, loyalty, purchase and photo views and reveals the
 * content. Buy, bookmark, compare, share and category taps go through the host activity's listener
 * interfaces or EventBus, and basket events coming back refresh the two PurchaseLayouts. Nested
 * adapters supply the description, review and availability tabs and the original and discount
 * photo tabs, while CharacteristicsHelper splits out the discount group, its saving sum and an
 * HTML description.
 */
package ru.galtavan.mobapp.fragment.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.GlobalStateImp;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.Basket;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.bl.ItemStatus;
import ru.galtavan.mobapp.bl.WarrantyTextLogic;
import ru.galtavan.mobapp.bl.comparison.ItemComparisonProvider;
import ru.galtavan.mobapp.bookmarks.Bookmarks;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.CharacteristicsListFragment;
import ru.galtavan.mobapp.fragment.LoyaltyDialog;
import ru.galtavan.mobapp.fragment.UBasketSummaryContainer;
import ru.galtavan.mobapp.fragment.UpdateableFragment;
import ru.galtavan.mobapp.model.Category;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemBreadcrumbsList;
import ru.galtavan.mobapp.model.ItemCharacteristicsList;
import ru.galtavan.mobapp.model.ItemCharacteristicsUnit;
import ru.galtavan.mobapp.model.ItemDiscountPhoto;
import ru.galtavan.mobapp.model.ItemInstructionsList;
import ru.galtavan.mobapp.model.ItemVideo;
import ru.galtavan.mobapp.model.Priceable;
import ru.galtavan.mobapp.provider.ItemsHistoryManager;
import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.ui.widget.basket.PurchaseLayout;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.InsiderHelper;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.LoyaltyUtils;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.util.remarketing.ParamsBuilder;
import ru.galtavan.mobapp.view.ItemAvailabilityStatusView;
import ru.galtavan.mobapp.view.GaltavanObservableScrollView;
import ru.galtavan.mobapp.view.WrapContentViewPager;
import ru.galtavan.mobapp.view.item.PricePolicyPopup;
import ru.galtavan.mobapp.view.menu.MenuHelper;

public class ItemFragment extends UpdateableFragment implements UBasketSummaryContainer {
    public static final String FEEDBACK_TAG = "FEEDBACK";
    public static final String PHOTO_PAGER_TAG = "PHOTO_PAGER";

    private static final String TAG = "ItemFragment";
    /**
     * Number of updateLoadingState calls needed before content appears. In incomplete mode these
     * are the six server responses. In complete mode they are five responses plus the direct call
     * made in requestData.
     */
    private static final int REQUEST_COUNT = 6;
    /**
     * Tab positions inside GoodTabsPagerAdapter. Position 0 is the description tab built from
     * mCharacteristicsListFragment.
     */
    private static final int ITEM_REVIEW_FRAGMENT = 1;
    private static final int ITEM_AVAILABILITY_FRAGMENT = 2;

    /**
     * Reused buffer for getLocationInWindow in the scroll listener; index 1 holds the window y of
     * the scrolling purchase layout.
     */
    private final int[] mCoordinates = new int[2];
    private View mMainContentView;
    private ProgressBar mProgressBar;
    /**
     * Reset to 0 in onResume before a forced refetch, so the REQUEST_COUNT comparison starts over.
     */
    private int mRequestsComplete = 0;
    /**
     * Set by a cast in onAttach and passed to Utils.tagScreen once loading completes.
     */
    private MainActivity mActivity;
    // Item, для которого отображается данный фрагмент.
    private Item mItem;
    // ID товара
    private int mItemId;
    // Колбек на событие изменения корзины.
    private Basket.BasketChangeListener mBasketChangeListener;
    /**
     * Both providers are the host activity itself, cast in onAttach; bookmark and comparison taps
     * call into them with completion callbacks.
     */
    private Bookmarks.BookmarkProvider mBookmarkProvider;
    private ItemComparisonProvider mComparisonProvider;
    /**
     * Filled from the breadcrumbs response: the first entry gives the portal, the second the
     * group, and the last the category. They stay null or 0 until that response arrives, and
     * analytics events read them as they are.
     */
    private String mPortalName = null;
    private String mCategoryGroupName = null;
    private String mCategoryName = null;
    private int mCategoryGroupId;
    private int mCategoryId;

    private boolean mInBasket;
    /**
     * Built from the last breadcrumb entry; while it is null, taps on the category layout do
     * nothing.
     */
    private Category mCategory;
    // Описательные таб лэйауты и ViewPager.
    TabLayout mTabLayout;
    // Характеристики товара
    private CharacteristicsListFragment mCharacteristicsListFragment;
    /**
     * Stays null until the characteristics list has arrived and all requests have completed.
     * Price, discount and purchase-state code checks for null before using it.
     */
    private CharacteristicsHelper mCharacteristicsHelper;
    /**
     * Both values are captured into CharacteristicsListFragment the first time initCharsFragment
     * runs.
     */
    private String mInstructionLink;
    private String mVideo;
    /**
     * The clinging and scrolling layouts receive the same data, state and clickability; the scroll
     * listener decides which one is visible.
     */
    private PurchaseLayout mClingingPurchaseLayout;
    private PurchaseLayout mScrollingPurchaseLayout;
    /**
     * Screen height minus the measured height of the root view, computed after the first layout
     * pass; the scroll listener compares window coordinates against it.
     */
    private int mTopOffset;
    /**
     * Remembers that the clinging layout is already shown, so the swap is not repeated on every
     * scroll tick.
     */
    private boolean mIsClingingLayoutShown;
    // Закладки.
    private View mBookmarkView;
    private TextView mBookmarkTextView;
    /**
     * Created once in onCreate and kept across view recreation; initDescriptionTabs attaches it to
     * each new pager.
     */
    private GoodTabsPagerAdapter mGoodTabsPagerAdapter;
    private WrapContentViewPager mGoodViewPager;
    private String mCategoryTitle;
    // Лоялти.
    private View mLoyaltyLayout;
    private TextView mLoyaltyText;
    private TextView mLoyaltyPrice;
    private ImageView mLoyaltySmile;
    /**
     * Read from the incomplete_data argument and forced to true after an auth or city change. When
     * true, requestData also fetches full item info, and several methods show the category layout.
     */
    private boolean mIsIncomplete;
    // Категория.
    private View mCategoryLayout;
    private ImageView mCategoryImageView;
    // Часть с фото.
    PhotoPagerFragmentAdapter mPhotoAdapter;
    private TabLayout mPhotoPagerToolbar;
    private ViewPager mPhotoViewPager;
    // Фото со скидкой
    private ItemDiscountPhoto mDiscountPhoto;
    // Список характеристик.
    private ItemCharacteristicsList mItemCharacteristicsList;
    // Блок "в сравнении".
    private TextView mComparisonTextView;
    // Кнопка "добавлен на сравнение".
    private View mComparisonView;
    private View mShareView;
    private int mLastActiveTab;

    /**
     * @param item         Из фиды
     * @param categoryName название категории для отслеживания подкатегорий
     */
    public static ItemFragment newInstance(Item item, String categoryName) {
        // fromBasket and incomplete_data are left unset, so Bundle.getBoolean yields false for
        // both. The item is treated as complete, and category_name becomes the category title in
        // requestData.
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putString("category_name", categoryName);
        args.putString("location", "fromPortalsCatalog");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param item           Из фиды
     * @param incompleteData Должны ли мы получить данные дополнительно (from server)
     * @param fromBasket     Открыт ли товар из корзины
     */
    public static ItemFragment newInstance(Item item, boolean incompleteData, boolean fromBasket) {
        // Both flags are stored explicitly; with incompleteData true, requestData also fetches
        // full info and characteristics for the item.
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putBoolean("fromBasket", fromBasket);
        args.putBoolean("incomplete_data", incompleteData);
        args.putString("location", "fromPortalsCatalog");
        fragment.setArguments(args);
        return fragment;
    }

    public static ItemFragment newInstance(Item item, boolean incompleteData, boolean fromBasket, String location) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putBoolean("fromBasket", fromBasket);
        args.putBoolean("incomplete_data", incompleteData);
        // A null location falls back to the same default the other item factories use.
        args.putString("location", location == null ? "fromPortalsCatalog" : location);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param itemId ID товара для отображения
     */
    public static Fragment newInstance(int itemId) {
        // No item parcelable is stored, so mItem starts null. onResume then sees item_id and
        // fetches the item before anything else. No location is stored, so the location field
        // stays null.
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromBasket", false);
        args.putBoolean("incomplete_data", true);
        args.putInt("item_id", itemId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Обновляет состояние кликабельности области с кнопками покупки.
     */
    private void updatePurchaseClickability(boolean clickable) {
        // Purchase taps are disabled while a basket add or remove is in flight; onEventMainThread
        // re-enables them when the matching basket event arrives.
        mClingingPurchaseLayout.setClickable(clickable);
        mScrollingPurchaseLayout.setClickable(clickable);
    }

    public Item getItem() {
        return mItem;
    }

    @Override
    public List<MenuHelper> getMenuHelpers() {
        // The item page contributes no extra menu helpers; the menu comes from getMenuResourceId.
        return new ArrayList<>();
    }

    @Override
    public String getTitle() {
        return getString(R.string.item_description);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logD(TAG, "onResume");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        // Id-only launch with no data yet: fetch the item first; mItemResponseListener stores it
        // and then calls requestData.
        if (getArguments().containsKey("item_id") && !isDataLoaded()) {
            getServer().getItemInfo(mItemId, mItemResponseListener);
        } else if (!isDataLoaded()) {
            requestData();
        } else if (authStateUpdated() || cityUpdated()) {
            mIsIncomplete = true;
            mRequestsComplete = 0;
            requestData();
        }
        else if (!isViewConfigured()) {
            onItemLoad(mItem);
            if (mCharacteristicsHelper != null) {
                mCharacteristicsHelper.getDescription();
            }

            updateLoyaltyView(mItem);
            // The discount sum falls back to 0 when there is no characteristics helper or no
            // discount group.
            mScrollingPurchaseLayout.updateData(
                    mItem.getStartPrice(),
                    mItem.getPrice(),
                    mCharacteristicsHelper != null && mCharacteristicsHelper.hasDiscountInfo() ? mCharacteristicsHelper.getDiscountSum() : 0);
            mClingingPurchaseLayout.updateData(
                    mItem.getStartPrice(),
                    mItem.getPrice(),
                    mCharacteristicsHelper != null && mCharacteristicsHelper.hasDiscountInfo() ? mCharacteristicsHelper.getDiscountSum() : 0);
            updateDiscountCharacteristicsView();
            updatePurchaseLayout();
            showContent();
            // Lazy mode keeps an adapter already attached to the pager instead of replacing it.
            updatePhotoPager(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast sits outside the try block, so a host that is not a MainActivity fails here
        // with the plain ClassCastException.
        mActivity = (MainActivity) activity;
        try {
            mBasketChangeListener = (Basket.BasketChangeListener) getActivity();
            mBookmarkProvider = (Bookmarks.BookmarkProvider) getActivity();
            mComparisonProvider = (ItemComparisonProvider) getActivity();
        } catch (ClassCastException e) {
            // Any failed cast of the three listener interfaces is rethrown with a message naming
            // the host activity.
            throw new ClassCastException(getActivity().toString() + " must implement Basket.BasketChangeListener, "
                    + "ULinkEntity.ULinkEntityHandler");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logD(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.f_item, container, false);
        ButterKnife.bind(this, view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Without an item there is nothing to show, so the data is marked as not loaded and
        // onResume will request it.
        if (mItem == null) {
            setIsDataLoaded(false);
        }
        initPhotoPagerToolbar(view);
        initDescriptionTabs(view);
        initBookmarks(view);
        initComparison(view);
        initShareButton(view);
        initPurchaseLayout(view);
        initLoyaltyLayout(view);
        initCategoryLayout(view);
        // The init helpers above must run before any update method, because those methods
        // dereference the views the helpers look up.
        mMainContentView = view.findViewById(R.id.main_content);
        return view;
    }

    private void initPhotoPagerToolbar(View view) {
        mPhotoPagerToolbar = (TabLayout) view.findViewById(R.id.photo_pager_toolbar);
        mPhotoViewPager = (ViewPager) view.findViewById(R.id.photo_pager);

        // With no item yet, the photo pager gets no adapter; updatePhotoPager attaches one once
        // the item exists.
        if (mItem == null) {
            mPhotoViewPager.setAdapter(null);
        } else {
            // изображения
            mPhotoViewPager.setAdapter(mPhotoAdapter == null
                    ? mPhotoAdapter = new PhotoPagerFragmentAdapter(getChildFragmentManager())
                    : mPhotoAdapter);
            // The toolbar takes its tab titles from PhotoPagerFragmentAdapter.getPageTitle.
            mPhotoPagerToolbar.setupWithViewPager(mPhotoViewPager);
        }
    }

    private void initComparison(View view) {
        mComparisonTextView = (TextView) view.findViewById(R.id.ic_compare_text);
        mComparisonView = view.findViewById(R.id.compare_layout);
        mComparisonView.setOnClickListener(v -> {
            // Comparison is offered only to logged-in users; guests just get a toast.
            if (!getGlobals().isUserLoggedIn()) {
                Toast.makeText(getActivity(),
                        getString(R.string.comparison_is_only_available_for_auth_users),
                        Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The button stays disabled until mComparisonTaskListener reports back, which
                // blocks repeated taps during the request.
                v.setEnabled(false);
                // Add or remove is chosen from the global set of compared item ids, not from the
                // label on the button.
                if (!getGlobals().getComparedItems().contains(mItem.getId())) {
                    mComparisonProvider.addItemInComparisonBundle(mItem.getId(), mComparisonTaskListener);
                    Utils.tagEvent(
                            getActivity(),
                            Events.ProductEventMap.newProductBuilder()
                                    .addToCompare(mItem, "ProductPage")
                                    .categoryName(mCategoryName)
                                    .categoryId(mCategoryId)
                                    .build());
                } else {
                    mComparisonProvider.removeItemFromComparisonBundle(mItem.getId(), mComparisonTaskListener);
                    Utils.tagEvent(
                            getActivity(),
                            Events.ProductEventMap.newProductBuilder()
                                    .removeFromCompare(mItem, "ProductPage")
                                    .categoryName(mCategoryName)
                                    .categoryId(mCategoryId)
                                    .build());
                }
            }
        });
    }

    private void initShareButton(View view) {
        mShareView = view.findViewById(R.id.share_layout);
        mShareView.setOnClickListener(v -> {
            // An analytics event is logged before the share request is posted on the default
            // EventBus.
            Utils.tagEvent(
                    getActivity(),
                    Events.ProductEventMap
                            .newProductBuilder()
                            .share(mItem, "ProductPage")
                            .categoryName(mCategoryName)
                            .categoryId(mCategoryId)
                            .build());
            EventBus.getDefault().post(new MiscEvents.ItemShareEvent(mItem));
        });
    }

    /**
     * On success the button is re-enabled and its label redrawn from the global compared set. On
     * failure it is only re-enabled, so the label keeps its old state.
     */
    private AsyncTaskListener<Void> mComparisonTaskListener = new AsyncTaskListener<Void>() {

        @Override
        public void onComplete(Void result) {
            mComparisonView.setEnabled(true);
            updateComparisonButton(getGlobals().getComparedItems().contains(mItem.getId()));
        }

        @Override
        public void onException(Exception e) {
            mComparisonView.setEnabled(true);
        }
    };

    /**
     * The click listener is attached later, in onItemLoad, so the bookmark button does nothing
     * until an item has been shown.
     */
    private void initBookmarks(View view) {
        mBookmarkTextView = (TextView) view.findViewById(R.id.text_bookmark);
        mBookmarkView = view.findViewById(R.id.bookmark_layout);
    }

    private void initPurchaseLayout(View view) {
        final View rootView = view.findViewById(R.id.root);
        // Posted so that it runs after layout, when rootView has a measured height. getView is
        // checked because the view may be destroyed by then. Example: a screen 1920 px tall with a
        // root 1776 px tall gives mTopOffset 144.
        rootView.post(() -> {
            if (getView() != null) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                mTopOffset = displaymetrics.heightPixels - rootView.getMeasuredHeight();
            }
        });
        mClingingPurchaseLayout = (PurchaseLayout) view.findViewById(R.id.clinging_order);
        mScrollingPurchaseLayout = (PurchaseLayout) view.findViewById(R.id.order_container);
        // Both layouts share one listener, so a tap on either behaves the same.
        mScrollingPurchaseLayout.setOnClickListener(mOnBuyClickListener);
        mClingingPurchaseLayout.setOnClickListener(mOnBuyClickListener);
        GaltavanObservableScrollView scrollView =
                (GaltavanObservableScrollView) view.findViewById(R.id.observable_scroll_view);
        scrollView.setScrollViewListener(mOnScrollListener);
    }

    private void initDescriptionTabs(View view) {
        // Описание товара
        mGoodViewPager = (WrapContentViewPager) view.findViewById(R.id.good_tabs_pager);
        // With three pages, a limit of 2 keeps every tab page alive.
        mGoodViewPager.setOffscreenPageLimit(2);
        mGoodViewPager.setAdapter(mGoodTabsPagerAdapter);
        mGoodViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int pos) {
                // The wrap-content pager is re-measured to the newly selected page, so its height
                // follows that page's content.
                mGoodViewPager.reMeasureCurrentPage(pos);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        // The tab strip takes its titles from GoodTabsPagerAdapter.getPageTitle.
        mTabLayout.setupWithViewPager(mGoodViewPager);

        View.OnClickListener onTabClickListener = view1 -> {
            Integer pos = Integer.parseInt(view1.getTag().toString());
            mGoodViewPager.setCurrentItem(pos);
        };
        // The description tab is selected first.
        mGoodViewPager.setCurrentItem(0);
    }

    private void initLoyaltyLayout(View view) {
        mLoyaltyLayout = view.findViewById(R.id.loyalty_layout);
        mLoyaltyText = (TextView) view.findViewById(R.id.loyalty);
        mLoyaltyPrice = (TextView) view.findViewById(R.id.loyalty_price);
        mLoyaltySmile = (ImageView) view.findViewById(R.id.loyalty_smile);
        // Tapping the loyalty block opens LoyaltyDialog for the current item. getGlobals is cast
        // to GlobalStateImp for it.
        mLoyaltyLayout.setOnClickListener(v -> LoyaltyDialog.newInstance(mItem, (GlobalStateImp) getGlobals())
                .show(getChildFragmentManager(), LoyaltyDialog.class.getName()));
        FontsUtils.setTypeface(mLoyaltyPrice);
    }

    private void initCategoryLayout(View view) {
        mCategoryLayout = view.findViewById(R.id.category_layout);
        mCategoryImageView = (ImageView) view.findViewById(R.id.category_image_view);
        mCategoryLayout.setOnClickListener(v -> {
            // An empty child-category list is sent with the category. The event is posted only
            // after breadcrumbs have built mCategory.
            ArrayList<Category> ch = new ArrayList<>();
            if (mCategory != null) {
                EventBus.getDefault().post(new MiscEvents.CatalogClickEvent(mCategory, ch));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records this fragment's class name in crash reports as the last fragment opened.
        Crashlytics.setString("last_fragment", ItemFragment.class.getSimpleName());

        // The tab adapter is created only if the field is still null, so a reused fragment
        // instance keeps its adapter.
        if (mGoodTabsPagerAdapter == null) {
            mGoodTabsPagerAdapter = new GoodTabsPagerAdapter(getChildFragmentManager());
        }
        mItem = getArguments().getParcelable("item");

        if (mPhotoAdapter != null) {
            mPhotoAdapter.notifyDataSetChanged();
        }
        mIsIncomplete = getArguments().getBoolean("incomplete_data");
        // The location comes from the factory arguments; the id-only factory stores none, so it
        // can be null.
        location = getArguments().getString("location");

        // Id-only launches take the id from the arguments. Other launches require the item
        // parcelable, since mItem.getId() is called on it.
        if (getArguments().containsKey("item_id")) {
            mItemId = getArguments().getInt("item_id");
        } else {
            mItemId = mItem.getId();
        }

        //Отправляет insider-у инфу про прсмотренный продукт
        InsiderHelper.productDetailEvent(getActivity(), mItem);
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        // Marks this fragment as the product page.
        setFragmentTag("ProductPage");
    }

    private void reportRemarketing(Item item) {
        // Skipped when the fragment is detached, because the application context comes from the
        // activity. The event carries the item id, the view-item action and the item price.
        if (getActivity() != null) {
            ParamsBuilder builder = new ParamsBuilder();
            builder.productId(item.getId());
            builder.actionType(ParamsBuilder.ActionType.VIEW_ITEM);
            builder.value(item.getPrice());
            AdWordsRemarketingReporter.reportWithConversionId(getActivity().getApplicationContext(), "YOUR_CONVERSION_ID",
                    builder.getParams());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.view_price_policy) {
            // The price policy can only be shown once item data has loaded. Returning false leaves
            // the menu tap unhandled.
            if (isDataLoaded()) {
                Utils.tagEvent(getActivity(), Events.ProductEventMap.pricePoliceClick(mItem));

                // A selected contractor with a non-zero id takes precedence; otherwise the
                // logged-in user supplies the price context.
                Priceable priceable = getGlobals().getSelectedContractor() != null
                        && getGlobals().getSelectedContractor().id != 0
                        ? getGlobals().getSelectedContractor() : getGlobals().getUser();

                Logger.logD("PricePolicy", "" + mItem.getFirstPrice());
                PricePolicyPopup.Show(getActivity(), priceable,
                        mItem.getFirstPrice(),
                        mItem.getSecondPrice(),
                        mItem.getThirdPrice());
            } else {
                return false;
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void requestData() {
        // These four requests are sent in both modes; each success handler counts once toward
        // REQUEST_COUNT.
        getServer().getItemBreadcrumbs(mItemId, mItemBreadcrumbsListener);
        getServer().getItemDiscountPhoto(mItemId, mItemDiscountPhotoListener);
        getServer().getItemInstructions(mItemId, mItemInstructionsListener);
        getServer().getItemVideo(mItemId, mItemVideoListener);

        // Incomplete mode adds item info and characteristics, giving six counted responses.
        if (mIsIncomplete) {
            getServer().getItemInfo(mItemId, mItemInfoListener);
            getServer().getItemCharacteristics(mItemId, mItemCharacteristicsListener);
        } else /***
         * Если фрагмент был запущен с информацией о товаре, мы получаем полностью сформированный mItem, и больше никаких
         * данных запрашивать не надо. Выводим все как есть.
         */ {
            // Complete mode uses the category name passed by the factory as the title. It counts
            // one step here directly and shows the item at once, because no info request will
            // arrive.
            mCategoryTitle = getArguments().getString("category_name");
            updateLoadingState();
            onItemLoad(mItem);
            //запрашиваем только характеристики
            getServer().getItemCharacteristics(mItemId, mItemCharacteristicsListener);
            // In complete mode the category shortcut stays hidden; other code reveals it only when
            // mIsIncomplete is true.
            mCategoryImageView.setVisibility(View.INVISIBLE);
            mCategoryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Basket events are handled on the main thread. Clickability is restored for any item, but the
     * purchase state is redrawn only when the event concerns this item.
     */
    public void onEventMainThread(BasketEvents.AddedEvent event) {
        processBasketEvent(event.getItem().getId());
        updatePurchaseClickability(true);
    }

    public void onEventMainThread(BasketEvents.RemovedEvent event) {
        processBasketEvent(event.getItem().getId());
        updatePurchaseClickability(true);
    }

    private void processBasketEvent(int eventItemId) {
        // Compares ids rather than objects, so a basket copy of the item still matches.
        if (eventItemId == mItem.getId()) {
            updatePurchaseLayout();
        }
    }

    /**
     * Used only for id-only launches. After storing the item it calls requestData, which, since
     * incomplete_data is true there, fetches item info again through mItemInfoListener.
     */
    private IServerResponseListener mItemResponseListener = new ServerResponseHandler(Item.class) {
        @Override
        protected void onSuccess(Object object) {
            mItem = (Item) object;
            if (mPhotoAdapter != null) {
                mPhotoAdapter.notifyDataSetChanged();
            }
            requestData();
        }
    };

    private final View.OnClickListener mOnBuyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // An item not yet in the basket is added through an AddEvent. The buttons stay
            // disabled until BasketEvents.AddedEvent arrives.
            if (!getGlobals().getBasket().contains(mItem)) {
                List<BasketRow> changedRows = new ArrayList<>();
                changedRows.add(new BasketRow(mItem, 1));

                InsiderHelper.productAddToCart(getActivity());
                EventBus.getDefault().post(new BasketEvents.AddEvent(mItem, "ProductPage"));
                updatePurchaseClickability(false);
            } else {

                // When the page was opened from the basket, a tap on an item already there does
                // nothing.
                if (getArguments().getBoolean("fromBasket")) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String[] items = new String[2];
                items[0] = "Перейти в корзину";
                items[1] = "Убрать из корзины";

                // Choice 0 opens the basket through the host and logs an add-to-cart event. Choice
                // 1 asks the host to delete the item and disables the buttons until the
                // RemovedEvent arrives.
                builder.setItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            mBasketChangeListener.onBasketClick();
                            Collection<BasketRow> changedRows = new ArrayList<>();
                            changedRows.add(new BasketRow(mItem, 1));
                            Utils.tagEvent(
                                    getActivity(),
                                    Events.ProductEventMap.newProductBuilder()
                                            .addToCart(changedRows, "ProductPage")
                                            .categoryName(ItemFragment.this.mCategoryName)
                                            .categoryId(ItemFragment.this.mCategoryId)
                                            .build());
                            break;
                        case 1:
                            mBasketChangeListener.onDelete(mItem, "ProductPage");
                            List<BasketRow> changeRows = new ArrayList<>();
                            changeRows.add(new BasketRow(mItem, 1));

                            updatePurchaseClickability(false);
                            break;
                    }
                });

                builder.setNegativeButton("Отмена", (dialog, which) -> dialog.cancel());

                builder.create().show();
            }
        }
    };

    private final GaltavanObservableScrollView.ScrollViewListener mOnScrollListener =
            new GaltavanObservableScrollView.ScrollViewListener() {
                @Override
                public void onScrollChanged(GaltavanObservableScrollView scrollView, int x, int y,
                                            int oldx, int oldy) {
                    // Before data loads, the purchase layouts are not swapped.
                    if (!isDataLoaded()) {
                        return;
                    }
                    mScrollingPurchaseLayout.getLocationInWindow(mCoordinates);

                    // Example: with mTopOffset 144 and the scrolling layout at window y 100, 100 -
                    // 144 = -44 ≤ 0, so the clinging copy is shown. In incomplete mode the
                    // category layout is also revealed.
                    if (mCoordinates[1] - mTopOffset <= 0 && !mIsClingingLayoutShown) {
                        mClingingPurchaseLayout.setVisibility(View.VISIBLE);
                        mScrollingPurchaseLayout.setVisibility(View.INVISIBLE);

                        if (mIsIncomplete) {
                            mCategoryLayout.setVisibility(View.VISIBLE);
                        }

                        mIsClingingLayoutShown = true;
                    } else if (mCoordinates[1] - mTopOffset > 0) {
                        mClingingPurchaseLayout.setVisibility(View.INVISIBLE);
                        mScrollingPurchaseLayout.setVisibility(View.VISIBLE);
                        mIsClingingLayoutShown = false;
                    }
                }
            };

    private final ServerResponseHandler mItemBreadcrumbsListener = new ServerResponseHandler(ItemBreadcrumbsList.class) {

        // Errors and any-result callbacks are left empty, so a failed breadcrumbs request never
        // counts toward REQUEST_COUNT.
        @Override
        protected void onErrorOrWrongData(boolean isSuccess, Object object) {

        }

        @Override
        protected void onAnyResult(boolean isSuccess, Object object) {

        }

        @Override
        public void onSuccess(Object object) {

            ItemBreadcrumbsList breadcrumbs = (ItemBreadcrumbsList) object;
            // Only a path of two or more entries fills the category data and counts as loaded.
            // Example with four entries [portal, group, sub, leaf]: the category is leaf, the
            // title is sub, the portal is entry 0, the group is entry 1. With two entries, group
            // and category are the same entry and the title is the portal.
            if (breadcrumbs.size() > 1) {

                mCategory = new Category();
                mCategory.setId(breadcrumbs.get(breadcrumbs.size() - 1).getId());
                mCategory.setAlias(breadcrumbs.get(breadcrumbs.size() - 1).getAlias());
                mCategory.setCategoryName(breadcrumbs.get(breadcrumbs.size() - 1).getName());

                mCategoryTitle = breadcrumbs.get(breadcrumbs.size() - 2).getName();

                // The category title is stored in the arguments under __action_bar_title, so it
                // stays with the fragment's arguments.
                getArguments().putString("__action_bar_title", mCategoryTitle);

                mPortalName = breadcrumbs.get(0).getName();
                mCategoryGroupName = breadcrumbs.get(1).getName();
                mCategoryGroupId = breadcrumbs.get(1).getId();
                mCategoryName = breadcrumbs.get(breadcrumbs.size() - 1).getName();
                mCategoryId = breadcrumbs.get(breadcrumbs.size() - 1).getId();
                // Category data is copied onto the item, so analytics and history built from mItem
                // carry it.
                mItem.setPortalName(mPortalName);
                mItem.setCategoryGroupName(mCategoryGroupName);
                mItem.setCategoryName(mCategoryName);
                mItem.setCategoryId(Integer.toString(mCategoryId));
                mItem.setCategoryGroupId(Integer.toString(mCategoryGroupId));
                updateLoadingState();
            }
        }
    };

    private final ServerResponseHandler mItemInstructionsListener = new ServerResponseHandler(ItemInstructionsList.class) {
        // An empty error callback means a failed instructions request is never counted.
        @Override
        protected void onErrorOrWrongData(boolean isSuccess, Object object) {

        }

        @Override
        public void onSuccess(Object object) {
            ItemInstructionsList mItemInstructionsList = (ItemInstructionsList) object;
            // Only the first instruction's link is kept; an empty list keeps the link null but
            // still counts.
            if (!mItemInstructionsList.isEmpty()) {
                mInstructionLink = mItemInstructionsList.get(0).link;
            }
            updateLoadingState();
        }
    };

    private final ServerResponseHandler mItemVideoListener = new ServerResponseHandler(ItemVideo.class) {

        @Override
        public void onSuccess(Object object) {
            mVideo = ((ItemVideo) object).video;
            if (mVideo != null && !mVideo.contains("https:")) {
                mVideo = mVideo.replace("//www", "https://www");
                Logger.logD("FixVideo", mVideo);
            }
            updateLoadingState();
        }
    };

    private final ServerResponseHandler mItemDiscountPhotoListener = new ServerResponseHandler(ItemDiscountPhoto.class) {
        @Override
        public void onSuccess(Object object) {
            mDiscountPhoto = (ItemDiscountPhoto) object;
            // A new discount photo can raise the photo adapter's page count from 1 to 2, so the
            // adapter is notified.
            if (mPhotoAdapter != null) {
                mPhotoAdapter.notifyDataSetChanged();
            }
            updateLoadingState();
        }
    };

    private final ServerResponseHandler mItemCharacteristicsListener = new ServerResponseHandler(ItemCharacteristicsList.class) {

        @Override
        public void onSuccess(Object object) {
            // The list is only stored here; CharacteristicsHelper is built from it once every
            // request has completed.
            mItemCharacteristicsList = (ItemCharacteristicsList) object;
            updateLoadingState();
        }
    };

    private final ServerResponseHandler mItemInfoListener = new ServerResponseHandler(Item.class) {

        @Override
        protected void onErrorOrWrongData(boolean isSuccess, Object object) {

        }

        @Override
        public void onSuccess(Object object) {
            // The list position of the previously held item survives replacement. It defaults to 1
            // when there was no item.
            int pos = mItem != null ? mItem.getPosition() : 1;
            mItem = (Item) object;
            mItem.setPosition(pos);
            if (mPhotoAdapter != null) {
                mPhotoAdapter.notifyDataSetChanged();
            }
            // Views are filled only while the fragment has a view; the data is still kept and
            // counted.
            if (getView() != null) {
                onItemLoad(mItem);
            }
            updateLoadingState();
        }

    };

    private final View.OnClickListener bookmarkClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The button stays disabled until the bookmark provider calls back, and the callback
            // re-enables it and redraws its label.
            view.setEnabled(false);
            // Removal passes a one-element list to the provider; an add passes the item itself and
            // also reports a wish-list event through InsiderHelper.
            if (getGlobals().getBookmarks().contains(mItem)) {
                ArrayList<Item> items = new ArrayList<>();
                items.add(mItem);
                Utils.tagEvent(
                        getActivity(),
                        Events.ProductEventMap.newProductBuilder()
                                .removeFromBookmarks(mItem, "ProductPage")
                                .categoryName(ItemFragment.this.mCategoryName)
                                .categoryId(ItemFragment.this.mCategoryId)
                                .build());
                //удаляем с сервера
                mBookmarkProvider.removeBookmark(items, () -> {
                    view.setEnabled(true);
                    setBookmarkButton();
                });
            } else {
                mBookmarkProvider.addBookmark(mItem, () -> {
                    view.setEnabled(true);
                    setBookmarkButton();
                });
                Utils.tagEvent(
                        getActivity(),
                        Events.ProductEventMap.newProductBuilder()
                                .addToBookmarks(mItem, "ProductPage")
                                .categoryName(ItemFragment.this.mCategoryName)
                                .categoryId(ItemFragment.this.mCategoryId)
                                .build());
                InsiderHelper.productAddToWish(getActivity());
            }
            mInBasket = !mInBasket;
        }
    };

    private String location;


    private void onItemLoad(Item item) {
        setBookmarkButton();
        // The compared state is looked up by mItemId rather than by the id of the passed item.
        updateComparisonButton(getGlobals().getComparedItems().contains(mItemId));
        // The bookmark listener is attached only here, once an item is on screen.
        mBookmarkView.setOnClickListener(bookmarkClick);
        updateItemViews(item);
    }

    private void setBookmarkButton() {

        // Skipped when the fragment is detached, because the resources come from the activity.
        if (getActivity() == null) {
            return;
        }

        // A null bookmark collection counts as "not bookmarked".
        boolean inBookmarks = (getGlobals().getBookmarks() != null) && getGlobals().getBookmarks().contains(mItem);
        mBookmarkTextView.setText(inBookmarks ? R.string.in_bookmarks : R.string.bookmark);
        mBookmarkTextView.setTextColor(
                getActivity().getResources().getColor(inBookmarks ? R.color.plashka_red : R.color.toolbar_grey));
        Drawable bookmarkIcon = makeCompoundDrawable(
                inBookmarks ? R.drawable.bookmarks_red : R.drawable.bookmarks_grey);
        mBookmarkTextView.setCompoundDrawables(bookmarkIcon, null, null, null);
    }

    private boolean isItemUnavailable(Item item) {
        // Reserved and not-available items both count as unavailable for purchase.
        return item.getStatus() == ItemStatus.RESERVED || item.getStatus() == ItemStatus.NOT_AVAILABLE;
    }

    private void updateComparisonButton(boolean itemIsCompared) {

        // Skipped when the fragment is detached, because the colour lookup needs the activity.
        if (getActivity() == null) {
            return;
        }

        mComparisonTextView.setText(itemIsCompared ? R.string.in_compared_items : R.string.compare);
        mComparisonTextView.setTextColor(
                getActivity().getResources().getColor(itemIsCompared ? R.color.plashka_red : R.color.toolbar_grey));
        Drawable compareIcon = makeCompoundDrawable(
                itemIsCompared ? R.drawable.compare_red : R.drawable.compare_grey);
        mComparisonTextView.setCompoundDrawables(compareIcon, null, null, null);
    }

    private Drawable makeCompoundDrawable(int iconId) {

        // setCompoundDrawables draws a drawable within its own bounds, so the bounds are set to
        // the intrinsic size first.
        Drawable drawable = getResources().getDrawable(iconId);
        int iconHeight = drawable.getIntrinsicHeight();
        int iconWidth = drawable.getIntrinsicWidth();
        drawable.setBounds(0, 0, iconWidth, iconHeight);
        return drawable;
    }

    /**
     * Обновляет основные вью товара.
     */
    private void updateItemViews(Item item) {
        ((TextView) getView().findViewById(R.id.item_title_long)).setText(item.getName());
        ((TextView) getView().findViewById(R.id.item_id)).setText(getString(R.string.art, item.getId()));
        ((RatingBar) getView().findViewById(R.id.rating_bar)).setRating(item.getMark());
        ((TextView) getView().findViewById(R.id.vote_count)).setText(String.valueOf(item.getMarkCount()));
        ((ItemAvailabilityStatusView) getView().findViewById(R.id.item_status)).setStatus(item.getStatus());
        ((TextView) getView().findViewById(R.id.item_warranty)).setText(getString(R.string.warranty) + WarrantyTextLogic.getWarranty(item, getActivity(), R.string.no_warranty));
    }

    private void updateLoadingState() {
        // Each counted response, plus the direct call in complete mode, adds one step.
        mRequestsComplete++;

        // The check is for equality, so only the call that reaches REQUEST_COUNT does this work;
        // extra calls after it do nothing until onResume resets the counter.
        if (mRequestsComplete == REQUEST_COUNT) {
            // An item with id 0 is not added to view history and is not reported as a screen view.
            if (mItem.getId() != 0) {
                mItem.setCategoryName(mCategoryName);
                mItem.setCategoryId("" + mCategoryId);

                //Добавляем в хранилище истории просмотра товаров
                ItemsHistoryManager.getInstance(getContext()).add(mItem);

                Utils.tagScreen(mActivity, Screens.ItemScreenMap.newBuilder().from(mItem)
                        .portalName(mPortalName)
                        .categoryName(mCategoryName)
                        .categoryId(mCategoryId)
                        .categoryGroupName(mCategoryGroupName)
                        .categoryGroupId(mCategoryGroupId)
                        .productTag(mItem)
                        .ecommerce(mItem)
                        .build());
            }

            if (mItemCharacteristicsList != null) {
                mCharacteristicsHelper = new CharacteristicsHelper(mItemCharacteristicsList);
                // The loyalty price is used only when loyalty is active and that price is
                // positive. Example: price 1000 and loyalty price 950 with loyalty active gives
                // 950; with loyalty inactive it gives 1000.
                double price = (getGlobals().getLoyalty().isLoyaltyActivated() && mItem.getLoyaltyPrice() > 0)
                        ? mItem.getLoyaltyPrice() : mItem.getPrice();
                float discountSum = mCharacteristicsHelper.hasDiscountInfo() ? mCharacteristicsHelper.getDiscountSum() : 0;
                updateLoyaltyView(mItem);
                mScrollingPurchaseLayout.updateData(mItem.getStartPrice(), price, discountSum);
                mClingingPurchaseLayout.updateData(mItem.getStartPrice(), price, discountSum);
                mCharacteristicsHelper.getDescription();
                updateDiscountCharacteristicsView();
            }
            updatePurchaseLayout();

            // Everything below needs views. Without a view, the data is not marked loaded, so
            // onResume will request it again.
            if (getView() != null) {
                updatePhotoPager(false);
                initCharsFragment();
                updateCityId();
                updateUserAuthState();

                // The tab adapter is refreshed after initCharsFragment, so the description tab can
                // return the new fragment.
                mGoodTabsPagerAdapter.notifyDataSetChanged();

                setIsDataLoaded(true);
                showContent();
            }
        }
    }

    private void updatePhotoPager(boolean lazy) {
        if (mItem == null) {
            mPhotoViewPager.setAdapter(null);
        } else {
            // изображения
            if (!lazy || mPhotoViewPager.getAdapter() == null) {
                // A non-lazy call, or a pager with no adapter, attaches the adapter again, which
                // makes the pager rebuild its photo pages.
                mPhotoViewPager.setAdapter(mPhotoAdapter == null
                        ? mPhotoAdapter = new PhotoPagerFragmentAdapter(getChildFragmentManager())
                        : mPhotoAdapter);
            }
        }
        // The pager is sized from the screen width, with factor 1 for at most one image and 1.06
        // for two or more.
        DimensionUtils.setViewSizeFromScreenWidth(mPhotoViewPager, 1,
                mItem.getNumberOfImages() <= 1 ? 1 : 106 / 100f);
        mPhotoAdapter.notifyDataSetChanged();
    }

    private void initCharsFragment() {
        // The fragment is created only once, from the helper, link and video known at the first
        // completion; later reloads do not replace it.
        if (mCharacteristicsListFragment == null) {
            mCharacteristicsListFragment =
                    CharacteristicsListFragment.newInstance(mCharacteristicsHelper, mInstructionLink, mVideo);
        }
    }

    private void updateLoyaltyView(Item item) {
        // Does nothing unless the fragment is resumed; the configured-view branch of onResume
        // calls it again.
        if (isResumed()) {
            mLoyaltyLayout.setVisibility(View.VISIBLE);
            if (getGlobals().getLoyalty().isLoyaltyActivated()) {
                mLoyaltyText.setText(String.format(getString(R.string.loyalty_profit_title),
                        getGlobals().getLoyalty().isLegalPerson()
                                ? getString(R.string.loyalty_contractor_short_title)
                                : getString(R.string.loyalty_user_short_second_title)));

                // Example: second price 1200 and loyalty price 1100 give a discount of 100. A
                // loyalty price above the second price is clamped to 0, and with no loyalty price
                // the discount stays 0.
                double loyaltyDiscount = 0;
                if (item.getLoyaltyPrice() > 0) {
                    double discount = item.getSecondPrice().intValue() - item.getLoyaltyPrice();
                    loyaltyDiscount = Math.max(discount, 0);
                }

                if (getGlobals().getLoyalty().isLegalPerson()) {
                    int bonusType = getGlobals()
                            .getLoyalty()
                            .getParticipation()
                            .getLoyaltyOptions()
                            .getBonusId();
                    // For legal persons, bonus type 1 replaces the discount with the item's XXL
                    // bonus and type 2 adds it. Example: 100 + bonus 30 gives 130.
                    if (bonusType == 1) {
                        loyaltyDiscount = item.getXxlBonus();
                    } else if (bonusType == 2) {
                        loyaltyDiscount += item.getXxlBonus();
                    }
                }
                mLoyaltyPrice.setText(PriceFormatter.getFormattedPrice(Double.valueOf(loyaltyDiscount)));
            } else {
                // Without active loyalty, the page shows the potential discount computed from the
                // second price and the item's category colour.
                mLoyaltyText.setText(
                        Html.fromHtml(
                                String.format(getString(R.string.loyalty_profit_potentially_title),
                                        getGlobals().getLoyalty().isLegalPerson()
                                                ? getString(R.string.loyalty_contractor_short_title)
                                                : getString(R.string.loyalty_user_short_second_title))));
                mLoyaltyPrice.setText(PriceFormatter.getFormattedPrice(
                        LoyaltyUtils.getLoyaltyDiscount(item.getSecondPrice().intValue(),
                                item.getCategoryColor())));
            }
            LoyaltyUtils.setSmileToView(item.getCategoryColor(), mLoyaltySmile);
        }
    }

    private void updateDiscountCharacteristicsView() {
        // When the characteristics contain a discount group and the page is in incomplete mode,
        // the category layout is made visible.
        if (mCharacteristicsHelper != null && mCharacteristicsHelper.hasDiscountInfo()) {
            List<ItemCharacteristicsUnit> descList = new ArrayList<>(1);
            descList.add(mCharacteristicsHelper.getDiscountGroup());
            if (mIsIncomplete) {
                mCategoryLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    private void updatePurchaseLayout() {
        // Order of precedence: in the basket, then discounted and available, then unavailable,
        // then available for purchase. A discounted item that is unavailable still shows as
        // unavailable.
        if (getGlobals().getBasket().contains(mItem)) {
            mScrollingPurchaseLayout.updateState(PurchaseLayout.State.ALREADY_IN_BASKET);
            mClingingPurchaseLayout.updateState(PurchaseLayout.State.ALREADY_IN_BASKET);
        } else if (mCharacteristicsHelper != null
                && mCharacteristicsHelper.hasDiscountInfo()
                && !isItemUnavailable(mItem)) {
            mScrollingPurchaseLayout.updateState(PurchaseLayout.State.DISCOUNTED);
            mClingingPurchaseLayout.updateState(PurchaseLayout.State.DISCOUNTED);
        } else if (isItemUnavailable(mItem)) {
            mScrollingPurchaseLayout.updateState(PurchaseLayout.State.UNAVAILABLE);
            mClingingPurchaseLayout.updateState(PurchaseLayout.State.UNAVAILABLE);
        } else {
            mScrollingPurchaseLayout.updateState(PurchaseLayout.State.AVAILABLE_FOR_PURCHASING);
            mClingingPurchaseLayout.updateState(PurchaseLayout.State.AVAILABLE_FOR_PURCHASING);
        }
    }

    private void showContent() {
        // Reveals the content, hides the progress bar and shows the scrolling purchase layout.
        getView().findViewById(R.id.content).setVisibility(View.VISIBLE);

        if (mIsIncomplete) {
            mCategoryLayout.setVisibility(View.VISIBLE);
        }

        mProgressBar.setVisibility(View.GONE);
        getView().findViewById(R.id.order_container).setVisibility(View.VISIBLE);
        // Marks the views as configured, so onResume will not rebuild them from cached data.
        setIsViewConfigured(true);

        // The photo tabs appear only when both discount photos and regular images exist, the same
        // condition under which the photo adapter reports two pages.
        if (mDiscountPhoto != null && mDiscountPhoto.getDiscountPhotoCount() > 0 &&
                mItem.getNumberOfImages() > 0) {
            mPhotoPagerToolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.logD(TAG, "onSaveInstanceState");
    }

    @Override
    protected void onInvalidateData() {
    }

    @Override
    public void setAdditionalBottomPadding() {
        // The bottom padding becomes the basket summary height; the other sides keep their current
        // padding.
        mMainContentView.setPadding(mMainContentView.getPaddingLeft(), mMainContentView.getPaddingTop(),
                mMainContentView.getPaddingRight(), getGlobals().getMainActivity().getResources().getDimensionPixelSize(
                        R.dimen.basket_summary_height));
    }

    @Override
    public void removeAdditionalBottomPadding() {
        // Restores a zero bottom padding and leaves the other sides untouched.
        mMainContentView.setPadding(mMainContentView.getPaddingLeft(), mMainContentView.getPaddingTop(),
                mMainContentView.getPaddingRight(), 0);
    }

    @Override
    public int getMenuResourceId() {
        return R.menu.item_menu;
    }

    /**
     * Serves the three fixed tabs; fragment state is kept and restored by
     * FragmentStatePagerAdapter.
     */
    class GoodTabsPagerAdapter extends FragmentStatePagerAdapter {

        private static final int PAGE_COUNT = 3;


        public GoodTabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {

                case 0: {
                    return getString(R.string.description);
                }

                case ITEM_REVIEW_FRAGMENT: {
                    // Example: an item with 5 reviews gives the review-list title followed by "
                    // (5)". A missing item or a non-positive count shows " (0)".
                    return new StringBuilder(getString(R.string.review_list)).append(' ').append('(').append(mItem != null && mItem.getReviewCount() > 0 ? mItem.getReviewCount() : 0).append(')').toString();
                }

                case ITEM_AVAILABILITY_FRAGMENT: {
                    return getString(R.string.availability);
                }

                default: {
                    return null;
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    // Returns the fragment set by initCharsFragment, which runs before
                    // updateLoadingState refreshes this adapter.
                    return mCharacteristicsListFragment;
                }

                case ITEM_REVIEW_FRAGMENT: {
                    // Review and availability pages are built from the current item's id and name
                    // each time the adapter asks for them.
                    return AbridgedReviewListFragment.getInstance(mItem.getId(), mItem.getName(), mItem.getReviewCount());
                }

                case ITEM_AVAILABILITY_FRAGMENT: {
                    return ShopListFragment.getInstance(mItem.getId(), mItem.getName());
                }

                default: {
                    return null;
                }
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

    }

    class PhotoPagerFragmentAdapter extends FragmentStatePagerAdapter {

        public PhotoPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: {
                    // getString can throw, for example when the fragment is not attached; the
                    // title then falls back to an empty string.
                    try {
                        return getString(R.string.tab_original);
                    } catch (Exception e) {
                        return "";
                    }
                }
                case 1: {
                    try {
                        return getString(R.string.tab_discount);
                    } catch (Exception e) {
                        return "";
                    }
                }
            }
            return null;
        }

        @Override
        public ItemPhotoPagerFragment getItem(int position) {
            switch (position) {

                case 0: {
                    // The first page shows the item's regular photos.
                    return ItemPhotoPagerFragment.getInstance(mItem.getPhotoId(), mItem.getNumberOfImages(), mItem.getName());
                }
                case 1: {
                    // The second page shows the discount photos; the suffix keeps its name
                    // different from the first page's.
                    return ItemPhotoPagerFragment.getInstance(mDiscountPhoto.getDiscountPhotoId(),
                            mDiscountPhoto.getDiscountPhotoCount(), mItem.getName() + "дисконт");
                }

                default: {
                    return null;
                }
            }
        }

        @Override
        public int getCount() {
            // Zero pages without an item, two when there are both discount photos and regular
            // images, otherwise one.
            if (mItem == null) {
                return 0;
            } else {
                return !(mDiscountPhoto != null && mDiscountPhoto.getDiscountPhotoCount() > 0 &&
                        mItem.getNumberOfImages() > 0) ? 1 : 2;
            }

        }
    }

    /**
     * Splits a characteristics list into the regular groups, the discount group with its saving
     * sum, and an HTML description. It is Parcelable, and writeToParcel and the Parcel constructor
     * use the same field order.
     */
    public static class CharacteristicsHelper implements Parcelable {

        /**
         * Group and row titles are matched with case-sensitive equals against these constants.
         */
        private static final String DISCOUNT_GROUP_NAME = "Дисконт";
        private static final String DISCOUNT_SUM_NAME = "Экономия";
        private ArrayList<ItemCharacteristicsUnit> mCharacteristicsList;
        private ItemCharacteristicsUnit mDiscountGroup;
        private float mDiscountSum;
        private String mDescription;

        public CharacteristicsHelper(ItemCharacteristicsList characteristicsList) {
            mCharacteristicsList = new ArrayList<>(characteristicsList.size());
            for (ItemCharacteristicsUnit x : characteristicsList) {

                // Only the first group that has a matching description row supplies mDescription.
                // Within that group, a later matching row overrides an earlier one.
                if ((mDescription == null) && (x.getDescription() != null)) {
                    for (ItemCharacteristicsUnit.DescriptionUnit y : x.getDescription()) {
                        if ((y.getTitle().compareToIgnoreCase("описание") == 0)) {
                            mDescription = makeValueString(y.getValue());
                        }
                    }
                }
                // The discount group is kept apart and left out of mCharacteristicsList; if
                // several groups match, the last one wins.
                if (x.getGroupName().equals(DISCOUNT_GROUP_NAME)) {
                    mDiscountGroup = x;
                    for (ItemCharacteristicsUnit.DescriptionUnit y : mDiscountGroup.getDescription()) {
                        if (y.getTitle().equals(DISCOUNT_SUM_NAME)) {
                            // The first value of the saving row is parsed as a float, so "250"
                            // becomes 250.0. A non-numeric value throws NumberFormatException, and
                            // an empty value list throws IndexOutOfBoundsException.
                            mDiscountSum = Float.valueOf(y.getValue().get(0));
                        }
                    }
                } else {
                    mCharacteristicsList.add(x);
                }
            }
        }

        protected String makeValueString(List<String> l) {
            // Example: ["a", "b"] builds "a<br/>b<br/>", and cutting the last five characters
            // gives "a<br/>b". An empty list throws StringIndexOutOfBoundsException at the
            // substring call.
            String result = "";
            for (String x : l) {
                result += x + "<br/>";
            }
            return result.substring(0, result.length() - 5);
        }

        public String getDescription() {
            return mDescription;
        }

        public float getDiscountSum() {
            return mDiscountSum;
        }

        public ItemCharacteristicsUnit getDiscountGroup() {
            return mDiscountGroup;
        }

        public ArrayList<ItemCharacteristicsUnit> getCharacteristicsList() {
            return mCharacteristicsList;
        }

        public boolean hasDiscountInfo() {
            // The presence of a discount group alone decides discount handling, even when the
            // saving sum stays 0.
            return mDiscountGroup != null;
        }


        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are needed.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order here must match the reads in the Parcel constructor: list, discount group,
            // sum, description.
            dest.writeTypedList(mCharacteristicsList);
            dest.writeParcelable(mDiscountGroup, flags);
            dest.writeFloat(mDiscountSum);
            dest.writeString(mDescription);
        }

        protected CharacteristicsHelper(Parcel in) {
            // Reads the fields back in the order writeToParcel wrote them.
            mCharacteristicsList = in.createTypedArrayList(ItemCharacteristicsUnit.CREATOR);
            mDiscountGroup = in.readParcelable(ItemCharacteristicsUnit.class.getClassLoader());
            mDiscountSum = in.readFloat();
            mDescription = in.readString();
        }

        /**
         * Standard creator that lets Parcel rebuild the helper through the protected constructor.
         */
        public static final Parcelable.Creator<CharacteristicsHelper> CREATOR = new Parcelable.Creator<CharacteristicsHelper>() {
            @Override
            public CharacteristicsHelper createFromParcel(Parcel source) {
                return new CharacteristicsHelper(source);
            }

            @Override
            public CharacteristicsHelper[] newArray(int size) {
                return new CharacteristicsHelper[size];
            }
        };
    }
}
