/*
 * Delivery details step of the shop checkout: the user picks a delivery date and interval from
 * tabbed tariff pages, and optionally a floor for lifting and whether there is an elevator.
 * TariffManager holds the current date, title, interval and exact time. The tariff pages and the
 * continue button read these values and update them. Floor and elevator clicks send a lifting cost
 * request, which disables continue until mLiftingListener re-enables it. On continue, the chosen
 * values are written into mDeliveryInfo and a DeliveryRecipientEvent is posted on the default
 * EventBus. The arguments must come from getInstance, because onCreate reads the address, city and
 * tariff from them.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.event.FragmentEvents;
import ru.galtavan.mobapp.fragment.ActionbarTitleProvider;
import ru.galtavan.mobapp.model.Address;
import ru.galtavan.mobapp.model.LiftingInfo;
import ru.galtavan.mobapp.model.Tariff;
import ru.galtavan.mobapp.model.TimeInterval;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.TimeFormattingUtils;
import ru.galtavan.mobapp.view.AmountDialogFragment;

public class DeliveryDetailsFragment extends BaseDeliveryFragment implements DeliveryIntervalFragment.Listener, ActionbarTitleProvider {

    int deliveryCost = 0;
    int liftingCost = 0;
    /**
     * Text of the floor last chosen in the floor dialog. onCreateView puts it back into mFloor
     * when the view is rebuilt while lifting is on.
     */
    String mLiftingFloor = "1";

    /**
     * Set only when a lifting response arrives while lifting is still chosen.
     */
    boolean isSuccess = false;

    /**
     * These view fields are assigned by ButterKnife.bind in onCreateView. They are used only
     * between that point and the view's destruction.
     */
    Button mContinue;
    TextView mRadioLift;
    TabLayout mTabLayout;
    ViewPager mViewPager;
    TextView mFloor;
    CompoundButton mFloorCheck;
    View mFloorGroup;
    View mLiftGroup;
    CompoundButton mLiftCheck;
    TextView mAdditionally;

    /**
     * Created once in onCreate, and only if still null. It holds the user's choice across view
     * recreation.
     */
    TariffManager mTariffManager;

    /**
     * Kept after the first creation so that a rebuilt view pager gets the same adapter instead of
     * a new one.
     */
    FragmentPagerAdapter mAdapter;
    String mDeliveryDate;
    View mRoot;

    public DeliveryDetailsFragment() {}

    /**
     * The field initializers read mTariff when the object is built, so it can only be created
     * after setTariff. The tariff must also have at least one date. The default selection is the
     * first date, the first title and the first interval.
     */
    public class TariffManager {
        String date = mTariff.getDates().get(0);
        String title = mTariff.getFirstTitle();
        TimeInterval interval = mTariff.getFirstInterval();
        int exactHour;
        int exactMinute;

        /**
         * When the default title is exact time, the exact hour and minute start at that interval's
         * minimum. With a null interval they stay at 0.
         */
        public TariffManager() {
            if (title.equals("Точное время")) {
                if (interval != null) {
                    exactHour = interval.getMinHour();
                    exactMinute = interval.getMinMinute();
                }
            }
        }

        /**
         * selected is the row last passed to titleSelect. current is a weak reference to the row
         * whose checkbox is currently shown, so the manager does not hold the row itself alive.
         */
        DeliveryTariffsAdapter.ViewHolder selected;
        WeakReference<DeliveryTariffsAdapter.ViewHolder> current;

        public void titleSelect(DeliveryTariffsAdapter.ViewHolder vh) {
            selected = vh;
        }

        /**
         * hideBefore runs before the fields change because it uses the old date, title and
         * interval to restore the previous row's subtitle.
         */
        public void intervalSelect(String date, String title, TimeInterval interval) {
            hideBefore();
            this.date = date;
            this.title = title;
            this.interval = interval;
        }

        public void setCurrent(DeliveryTariffsAdapter.ViewHolder vh) {
            this.current = new WeakReference<>(vh);
        }

        /**
         * position indexes both the tariff dates and the intervals for that date. The interval
         * stored is the first exact-time interval of that date, and the hour and minute come from
         * the picker.
         */
        public void exactTimeSelected(int position, int hour, int minute) {
            hideBefore();
            title = "Точное время";
            date = mTariff.getDates().get(position);
            interval = mTariff.getTimeIntervals(position, title).get(0);
            exactHour = hour;
            exactMinute = minute;
        }

        /**
         * Resets the previously shown row unless it is the selected one. It unchecks and hides the
         * row's checkbox, then sets its subtitle to the minimum cost for the old date and title,
         * or to the free text when the old cost is 0. A negative cost leaves the subtitle as it
         * was. Afterwards the selected row becomes current.
         */
        private void hideBefore() {
            if (current != null) {
                DeliveryTariffsAdapter.ViewHolder vh = current.get();
                if (vh != null && vh != selected) {
                    vh.checkBox.setChecked(false);
                    vh.checkBox.setVisibility(View.INVISIBLE);
                    if (interval.getCost() > 0) {
                        int cost = mTariff.getMinCost(date, title);
                        String rub = getContext().getString(R.string.rub);
                        current.get().subtitle.setText(("от " + cost + " " + rub));
                    } else if (interval.getCost() == 0) {
                        current.get().subtitle.setText(R.string.is_free);
                    }
                }
            }
            current = new WeakReference<>(selected);
        }
    }

    /**
     * One handler serves both the floor dialog and the elevator toggle. onSuccess only applies the
     * data while mHasLifting is still true, so a reply that arrives after lifting was cleared does
     * not change the cost text. onAnyResult re-enables continue on every outcome, undoing the
     * disable that both request paths apply.
     */
    ServerResponseHandler mLiftingListener = new ServerResponseHandler(LiftingInfo.class) {

        @Override
        protected void onSuccess(Object data) {
            if (mHasLifting) {
                isSuccess = true;
                Log.e("Lifting", "Success: data=" + data.toString());
                updateLiftingInfo((LiftingInfo) data);
                // Read after updateLiftingInfo, so it holds the cost taken from this response.
                liftingCost = mDeliveryInfo.getLiftingCost();
                if (mDeliveryInfo.getLiftingCost() > 0) {
                    mAdditionally.setText(String.format("+ %d ₽", mDeliveryInfo.getLiftingCost()));
                } else {
                    mAdditionally.setText("Бесплатно");
                }
            }
        }

        @Override
        protected void onErrorOrWrongData(boolean isCancellation, Object data) {
            super.onErrorOrWrongData(isCancellation, data);
        }

        @Override
        protected void onAnyResult(boolean isCancellation, Object data) {
            mContinue.setEnabled(true);
        }
    };


    @Override
    public void onTariffChanged(TimeInterval interval) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment registers on the default bus while attached; onDetach unregisters it only
        // if it is still registered.
        mEventBus = EventBus.getDefault();
        mEventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records this screen's class name under a Crashlytics key.
        Crashlytics.setString("last_fragment", DeliveryDetailsFragment.class.getSimpleName());

        //получаем временные данные адреса и обновляем информацию
        Address tmpAddress = getArguments().getParcelable("address");
        String tmpCity = getArguments().getString("city");
        updateAddressInfo(tmpAddress, tmpCity);

        Tariff tariff = getArguments().getParcelable("tariff");
        // setTariff must run before mTariff is read on the next line and before TariffManager is
        // built below.
        setTariff(tariff);
        mDeliveryInfo.setAvailableLifting(mTariff.getLiftingAvailable());
        // The elevator flag in the delivery info starts false here, matching the initial value of
        // hasElevator.
        mDeliveryInfo.setElevator(false);

        //Специальный менеджер состояния тарифов
        if (mTariffManager == null) {
            mTariffManager = new TariffManager();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isActive stays true until continue succeeds, which sets it back to false.
        isActive = true;
        View root = inflater.inflate(R.layout.f_order_delivery, container, false);
        ButterKnife.bind(this, root);
        mTariff.getDates();
        mViewPager.setAdapter(mAdapter != null ? mAdapter : (mAdapter = new TariffsPagerAdapter(getChildFragmentManager())));
        ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
        // The height is 24 dp plus 56 dp per interval. dpToPx multiplies by density, so with 3
        // intervals and density 2 it is 192 dp, giving 384 px.
        layoutParams.height = dpToPx(24 + 56 * mTariff.getMaxIntervals());
        mViewPager.setLayoutParams(layoutParams);
        // Creates one tab per adapter page, titled by getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        FontsUtils.setTypeface(mAdditionally);
        if (mHasLifting) {
            mAdditionally.setText(mDeliveryInfo.getLiftingCost() > 0 ? String.format("+ %d ₽", mDeliveryInfo.getLiftingCost()) : "Бесплатно");
        } else {
            mAdditionally.setText("Подъём не выбран");
        }

        // The floor starts at "1", or at the chosen floor while lifting is set. The floor and
        // elevator listeners parse this text as an integer.
        mFloor.setText(mHasLifting ? mLiftingFloor : "1");
        mFloorGroup.setOnClickListener(onFloorListener);
        mLiftGroup.setOnClickListener(onRadioLiftListener);
        mContinue.setOnClickListener(continueListener);
        return root;
    }

    /**
     * Rounds to the nearest pixel; for example, 10 dp at density 1.5 gives 15 px.
     */
    public int dpToPx(int recycler_height) {
        Resources r = getContext().getResources();
        return Math.round(recycler_height * r.getDisplayMetrics().density);
    }

    public TariffManager getTariffManager() {
        return mTariffManager;
    }

    /**
     * This runs after the views have restored their saved state. It sets the checkmark and
     * visibility of both checkboxes from the fragment's flags, so the flags decide what is shown.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        mFloorCheck.setChecked(mHasLifting);
        mFloorCheck.setVisibility(mHasLifting ? View.VISIBLE : View.INVISIBLE);
        mLiftCheck.setChecked(hasElevator);
        mLiftCheck.setVisibility(hasElevator ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Continue only proceeds when the date of the selected tab matches the date held by
     * TariffManager; otherwise it shows a toast and changes nothing.
     */
    private View.OnClickListener continueListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(checkSameDateSelected()){
                // Pops the whole child back stack at once, before the selection is written.
                getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                mDeliveryInfo.setTariff(
                        mTariff.getTariffInfo(
                                mTariffManager.date,
                                mTariffManager.title,
                                mTariffManager.interval));

                String f = mFloor.getText().toString();
                // An empty floor field becomes floor 0. Any other text is parsed as an integer.
                if (f.isEmpty()) {
                    mDeliveryInfo.setFloorNumber(0);
                } else {
                    mDeliveryInfo.setFloorNumber(Integer.parseInt(f));
                }

                // For exact time, the delivery date and mDeliveryFrom both come from the date plus
                // the exact hour and minute. mDeliveryTo is left as it was.
                if (mTariffManager.title.equals("Точное время")) {
                    mDeliveryInfo.setFormattedDeliveryDate(TimeFormattingUtils.getFormattedDate(mTariffManager.date, mTariffManager.exactHour, mTariffManager.exactMinute).toString());
                    mDeliveryInfo.setDeliveryDate(TimeFormattingUtils.getExactDate(mTariffManager.date, mTariffManager.exactHour, mTariffManager.exactMinute));
                    mDeliveryFrom = TimeFormattingUtils.getExactDate(mTariffManager.date, mTariffManager.exactHour, mTariffManager.exactMinute);
                } else {
                    mDeliveryFrom = mTariffManager.interval.from;
                    mDeliveryTo = mTariffManager.interval.to;
                    mDeliveryInfo.setFormattedDeliveryDate(TimeFormattingUtils.getFormattedDate(mTariffManager.interval.from, mTariffManager.interval.to).toString());
                    // The delivery date is the cropped date plus the interval's end time. When
                    // that end time is not valid, the start time is used instead.
                    mDeliveryInfo.setDeliveryDate(TimeFormattingUtils.cropDate(mTariffManager.date) + " " + (TimeFormattingUtils.isValidTime(mTariffManager.interval.to) ? TimeFormattingUtils.cropTime(mTariffManager.interval.to) : TimeFormattingUtils.cropTime(mTariffManager.interval.from)));
                }

                mDeliveryInfo.setCost(mTariffManager.interval.cost);
                // The interval's cost is stored both in the delivery info and through setCost.
                setCost(mTariffManager.interval.cost);

                //уведомляем что можно навигировать на следующий слайд
                FragmentEvents.DeliveryRecipientEvent event = new FragmentEvents.DeliveryRecipientEvent();
                EventBus.getDefault().post(event);

                // Cleared only on this path, after the event is posted.
                isActive = false;
            }else {
                Toast.makeText(getContext(),R.string.pls_select_delivery_time,Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener onFloorListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no floor chosen, a click opens the floor dialog, starting at the current floor
            // with an upper limit of 99. With a floor already chosen, the same click clears
            // lifting.
            if (!mHasLifting) {
                final int number = Integer.parseInt(mFloor.getText().toString());
                AmountDialogFragment.show(getChildFragmentManager(), number, 99, "Выберите этаж", new AmountDialogFragment.IAmountSelectedLstener() {
                    @Override
                    public void onSelect(int amount) {
                        //установили что этаж выбран
                        mFloorCheck.setVisibility(View.VISIBLE);
                        mFloorCheck.setChecked(true);
                        mHasLifting = true;
                        // Continue stays disabled until mLiftingListener.onAnyResult runs for the
                        // request sent below.
                        mContinue.setEnabled(false);

                        mFloor.setText(Integer.toString(amount));
                        mLiftingFloor = Integer.toString(amount);
                        boolean liftingAvailable = mLiftCheck.isChecked();
                        // The current elevator checkbox state is sent with the floor, so the cost
                        // accounts for it.
                        getLiftingCost(amount, liftingAvailable, mLiftingListener);
                    }
                });
            } else {
                //сбрасываем выбор подъёма
                mDeliveryInfo.setLiftingServiceId(null);
                mDeliveryInfo.setLiftingCost(0);
                mAdditionally.setText("Подъём не выбран");
                mFloorCheck.setVisibility(View.INVISIBLE);
                mFloorCheck.setChecked(false);
                mHasLifting = false;
            }
        }
    };

    /**
     * Tracks the elevator checkbox. The click listener flips it together with the checkbox, and
     * onViewStateRestored applies it back to the checkbox.
     */
    boolean hasElevator = false;

    private View.OnClickListener onRadioLiftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checkbox and the flag are flipped together. For example, an unchecked box gives
            // false here; the box is then checked and shown, and the negation below sets the flag
            // to true.
            hasElevator = mLiftCheck.isChecked();
            if (hasElevator) {
                mLiftCheck.setChecked(false);
                mLiftCheck.setVisibility(View.INVISIBLE);
            } else {
                mLiftCheck.setChecked(true);
                mLiftCheck.setVisibility(View.VISIBLE);
            }
            hasElevator = !hasElevator;
            // Only when lifting is chosen is the cost requested again with the new elevator state.
            // The agent id is null for a guest. The cost text shows "..." until the listener
            // replaces it, and continue stays disabled until then.
            if (mHasLifting) {
                boolean liftingAvailable = mLiftCheck.isChecked();
                Collection<BasketRow> basketRows = getGlobals().getBasket().getBasketRows();
                String zipCode = mDeliveryInfo.getZipCode();
                int liftingNumber = Integer.parseInt(mFloor.getText().toString());
                Integer agentId = getGlobals().isUserLoggedIn() ? getGlobals().getUser().getAgentId() : null;
                mDeliveryInfo.setElevator(liftingAvailable);
                mAdditionally.setText("...");
                mContinue.setEnabled(false);
                getServer().postLiftingInfo(agentId, basketRows, zipCode, liftingAvailable, liftingNumber, mLiftingListener);
            }
        }
    };

    @Override
    public String getTitle() {
        return "Оформление";
    }

    /**
     * One page per tariff date. Page i is DeliveryTariffFragment.newInstance(i) and its title is
     * that date formatted by the tariff.
     */
    class TariffsPagerAdapter extends FragmentPagerAdapter {

        public TariffsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return DeliveryTariffFragment.newInstance(i);
        }

        @Override
        public int getCount() {
            return mTariff.getDates().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTariff.getFormattedDate(position);
        }
    }

    /**
     * Returns null when the tab layout or tariff is missing, when the tariff has no date list, or
     * when no tab is selected (position -1). Otherwise it returns the raw date string at the
     * selected tab's index.
     */
    private String getSelectedTabDateStr() {
        if (mTabLayout != null && mTariff != null) {
            if (mTariff.getDates() == null) return null;

            if (mTabLayout.getSelectedTabPosition() == -1) return null;

            return mTariff.getDates().get(mTabLayout.getSelectedTabPosition());
        } else {
            return null;
        }
    }

    /**
     * Parses with the dd-MM-yyyy pattern. On a parse failure it prints the stack trace and returns
     * null.
     */
    private Date getDateByString(String dateString) {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }



    /**
     * Returns true (allowing continue) when either date string is empty or either fails to parse.
     * Otherwise the two strings are compared as parsed dates rather than as text.
     */
    public boolean checkSameDateSelected(){
        String selectedTabString = getSelectedTabDateStr();
        if(TextUtils.isEmpty(getTariffManager().date)||TextUtils.isEmpty(selectedTabString)){
            return true;
        }else {
            Date selectedTabDate = getDateByString(selectedTabString);
            Date selectedTariffDate = getDateByString(getTariffManager().date);
            if(selectedTabDate==null||selectedTariffDate==null){
                return true;
            }else{
                return selectedTabDate.equals(selectedTariffDate);
            }
        }
    }



    /**
     * Creates the fragment and stores the address, tariff and city under the keys that onCreate
     * reads back.
     */
    public static DeliveryDetailsFragment getInstance(String city, Address address, Tariff tariff) {
        DeliveryDetailsFragment deliveryDetailsFragment = new DeliveryDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("address", address);
        args.putParcelable("tariff", tariff);
        args.putString("city", city);
        deliveryDetailsFragment.setArguments(args);
        return deliveryDetailsFragment;
    }
}
