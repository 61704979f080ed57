/*
 * Holds the shared state and server calls for the delivery checkout screens that extend this
 * fragment. The order being built lives in static fields, so every delivery fragment reads and
 * writes the same DeliveryInfo, tariff, cost and contact values until dropDeliveryInfo resets
 * them. getTariff and getLiftingCost send the basket rows and the stored zip code to the server.
 * The tariff reply goes through updateTariffInfo, which keeps the chosen interval in step with
 * fresh prices. Basket change events either trigger both requests again or end the order.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.util.Collection;

import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.event.FragmentEvents;
import ru.galtavan.mobapp.model.Address;
import ru.galtavan.mobapp.model.Contractor;
import ru.galtavan.mobapp.model.DeliveryInfo;
import ru.galtavan.mobapp.model.LiftingInfo;
import ru.galtavan.mobapp.model.Tariff;
import ru.galtavan.mobapp.model.TariffInfo;
import ru.galtavan.mobapp.model.TimeInterval;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.TimeFormattingUtils;

public abstract class BaseDeliveryFragment extends DisabledDrawerPannelsFragment {

    /**
     * Static so the values carry across delivery fragments. The server calls read the zip code
     * from here, and updateAddressInfo is what sets it.
     */
    public static DeliveryInfo mDeliveryInfo = new DeliveryInfo();
    public static String mDeliveryFrom;
    public static String mDeliveryTo;
    public static String name;
    public static String phone;
    public static int mCost;
    public static boolean mHasLifting = false;
    public static boolean mShouldSaveAddress;
    public static Tariff mTariff;

    public static String mSelected;
    public static String mSelectedText;
    public static String mSelectedDay;

    /**
     * Cleared when the tariff error dialog is dismissed; basket changes refresh prices only while
     * this is set.
     */
    boolean isActive;

    /**
     * False while a tariff request is outstanding, and true after a successful reply.
     */
    static boolean isLoaded;

    ProgressDialog load;
    EventBus mEventBus;

    /**
     * Resets the draft order; mCost and mShouldSaveAddress keep their values.
     */
    public static void dropDeliveryInfo() {
        mDeliveryInfo = new DeliveryInfo();
        mTariff = null;
        mDeliveryFrom = null;
        mDeliveryTo = null;
        name = null;
        phone = null;
        mSelected = null;
        mSelectedDay = null;
        mSelectedText = null;
        mHasLifting = false;
    }

    public static void setTariff(Tariff mTariff) {
        BaseDeliveryFragment.mTariff = mTariff;
    }

    /**
     * Splits both texts on whitespace and compares the words at the same positions, allowing up to
     * two differing words when the word counts match. Example: "from 9 to 18" and "from 10 to 21"
     * have four words with two matches, and 2 >= 4 - 2, so they count as equal. Texts with
     * different word counts never match.
     */
    public static boolean fuzzyEquals(String s1, String s2) {
        int wordMatches = 0;
        String[] l1 = s1.split("\\s+");
        String[] l2 = s2.split("\\s+");
        if (l1.length != l2.length)
            return false;
        for (int i = 0; i < l1.length; i++) {
            if (l1[i].equals(l2[i]))
                wordMatches += 1;
        }
        return wordMatches >= l1.length - 2;
    }

    /**
     * Finds the first day whose cropped date equals date, then the first interval on that day
     * whose title fuzzy-matches name. The result is a new TariffInfo holding only that interval
     * plus the day's warehouse, hour, minutes and id. Returns null when no day or interval
     * matches.
     */
    public static TariffInfo getTariffInfo(String date, String name, Tariff mTariff) {
        TariffInfo[] tariffInfos = mTariff.getTariffInfo();
        for (TariffInfo info : tariffInfos) {
            String on = TimeFormattingUtils.cropDate(info.getSapDeliveryDate());
            if (date.equals(on)) {
                for (TimeInterval interval : info.getIntervals()) {
                    Log.d("TariffInterval info", String.format("%s, %s", interval.getTitle(), interval.getCost()));
                    if (fuzzyEquals(interval.getTitle(), name)) {
                        TariffInfo newInfo = new TariffInfo();
                        newInfo.setIntervals(new TimeInterval[]{interval});
                        newInfo.setSapDeliveryWarehouse(info.getSapDeliveryWarehouse());
                        newInfo.setSapHour(info.getSapHour());
                        newInfo.setSapMinutes(info.getSapMinutes());
                        newInfo.setSapId(info.getSapId());
                        Log.d("new cost", Integer.toString(interval.cost));
                        return newInfo;
                    }
                }
            }
        }
        return null;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public void updateLiftingInfo(LiftingInfo info) {
        mDeliveryInfo.setLiftingServiceId(info.serviceId);
        // A missing lifting cost is stored as zero.
        if (info.cost == null)
            mDeliveryInfo.setLiftingCost(0);
        else
            mDeliveryInfo.setLiftingCost(info.cost);
    }

    public void updateAddressInfo(Address address, String cityName) {
        mDeliveryInfo.setAddressInfo(address);
        mDeliveryInfo.setCity(cityName);
        mDeliveryInfo.setAddress(address.toString());
        mDeliveryInfo.setZipCode(address.getZipCode());
    }

    /**
     * If a tariff is already chosen, its first interval title and cropped delivery date are looked
     * up again in the fresh reply, so the same slot picks up new prices. If that slot no longer
     * exists, the old tariff stays and an alert asks the user to choose another. If no tariff is
     * chosen yet, the whole reply is stored as mTariff.
     */
    public void updateTariffInfo(Tariff tariffInfo) {
        if (mDeliveryInfo.getTariff() != null) {
            String tariffInfoName = mDeliveryInfo.getTariff().getIntervals()[0].getTitle();
            String on = TimeFormattingUtils.cropDate(mDeliveryInfo.getDeliveryDate());

            Log.d("Old tariff info", String.format("%s, %s", mDeliveryInfo.getTariff().getIntervals()[0].getTitle(),
                    mDeliveryInfo.getTariff().getIntervals()[0].getCost()));
            if (getTariffInfo(on, tariffInfoName, tariffInfo) != null) {
                mDeliveryInfo.setTariff(getTariffInfo(on, tariffInfoName, tariffInfo));
                Log.d("New tariff info", String.format("%s, %s", mDeliveryInfo.getTariff().getIntervals()[0].getTitle(),
                        mDeliveryInfo.getTariff().getIntervals()[0].getCost()));
                // Only a successful lookup posts OrderChangedEvent; the failed lookup below posts
                // nothing.
                mEventBus.post(new FragmentEvents.OrderChangedEvent());
            } else {
                Log.d("tariffError", "no update");
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage("Пожалуйста, выберите другой тариф доставки")
                        .setPositiveButton("OK", (dialog, id) -> {
                            dialog.cancel();
                        }).create();
                alertDialog.show();
            }
        } else {
            setTariff(tariffInfo);
            mEventBus.post(new FragmentEvents.OrderChangedEvent());
        }
    }

    public void getTariff() {
        Log.d("Tariff", "update starting...");
        Collection<BasketRow> rows = getGlobals().getBasket().getBasketRows();
        String zipCode = mDeliveryInfo.getZipCode();
        Integer agentId = null;
        Integer contractorId = null;

        // Agent and contractor ids are sent only for a logged-in user, and contractorId stays null
        // when no contractor is selected.
        if (getGlobals().isUserLoggedIn()) {
            agentId = ((MainActivity) getActivity()).getGlobals().getUser().getAgentId();

            Contractor contractor = ((MainActivity) getActivity()).getGlobals().getSelectedContractor();
            contractorId = contractor != null ? contractor.id : null;
        }

        isLoaded = false;
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // The progress dialog is kept in load so that mDefaultTariffsListener can dismiss it when
        // the reply arrives.
        load = ProgressDialog.show(getActivity(), "Подождите, пожалуйста", "Идёт расчёт тарифов...");
        load.setIndeterminate(true);
        getServer().requestDeliveryTariffs(
                agentId,
                contractorId,
                rows,
                zipCode,
                mDefaultTariffsListener
        );
    }

    public int getOrderCost() {
        return mCost;
    }

    public void setCost(int cost) {
        mCost = cost;
    }

    public void getLiftingCost(int floorNumber, boolean elevator, ServerResponseHandler handler) {
        Collection<BasketRow> rows = getGlobals().getBasket().getBasketRows();
        String zipCode = mDeliveryInfo.getZipCode();
        // Uses the same inputs as getTariff but without the contractor and without a progress
        // dialog; the caller's handler receives the reply.
        Integer agentId = getGlobals().isUserLoggedIn() ? getGlobals().getUser().getAgentId() : null;
        getServer().postLiftingInfo(
                agentId, rows, zipCode, elevator, floorNumber, handler
        );
    }

    /**
     * Stores the returned lifting service id and cost in the shared DeliveryInfo.
     */
    public ServerResponseHandler mDefaultLiftingListener = new ServerResponseHandler(LiftingInfo.class) {
        @Override
        protected void onSuccess(Object result) {
            LiftingInfo info = (LiftingInfo) result;
            updateLiftingInfo(info);
        }
    };

    public ServerResponseHandler mDefaultTariffsListener = new ServerResponseHandler(Tariff.class) {
        @Override
        protected void onSuccess(Object result) {
            Log.d("Tariff", "Done");
            isLoaded = true;
            Tariff tariffInfo = (Tariff) result;
            updateTariffInfo(tariffInfo);
        }

        @Override
        protected void onErrorOrWrongData(boolean isError, Object result) {
            SpannableStringBuilder errorMessage;
            if (result instanceof ServerError) {
                ServerError error = (ServerError) result;
                errorMessage = (SpannableStringBuilder) Html.fromHtml(error.getMessage());
            } else {
                super.onErrorOrWrongData(isError, result);
                errorMessage = null;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setMessage(errorMessage)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            isActive = false;
                            cancel();
                        }
                    })
                    .create();
            alertDialog.show();
        }

        @Override
        protected void onAnyResult(boolean hasError, Object result) {
            super.onAnyResult(hasError, result);
            // Runs after both success and failure, so the progress dialog shown by getTariff
            // closes in either case.
            load.dismiss();
        }
    };

    /**
     * Clears the shared order state before going home, so a later checkout starts empty.
     */
    public void cancel() {
        dropDeliveryInfo();
        ((MainActivity) getActivity()).goHome();
    }

    public OrderStartFragment getContainer() {
        return ((MainActivity)getActivity()).getOrderContainer();
    }

    /**
     * Handles basket change events on the main thread, following EventBus's onEventMainThread
     * naming. An empty basket ends the order unless a DeliveryConfirmFragment reports it as
     * confirmed. Otherwise, an active fragment requests the lifting cost again when lifting is
     * available above the first floor, clears lifting in all other cases, and always requests
     * fresh tariffs.
     */
    public void onEventMainThread(BasketEvents.ChangeEvent e) {
        boolean isConfirmed = false;
        if (this instanceof DeliveryConfirmFragment) {
            isConfirmed = ((DeliveryConfirmFragment) this).getConfirmed();
        }
        if (getGlobals().getBasket().isEmpty() && !isConfirmed) {
            cancel();
        } else if (isActive) {
            if (mDeliveryInfo.getAvailableLifting() && mDeliveryInfo.getFloorNumber() > 1)
                getLiftingCost(mDeliveryInfo.getFloorNumber(), mDeliveryInfo.getElevator(), mDefaultLiftingListener);
            else {
                mDeliveryInfo.setLiftingServiceId(null);
                mDeliveryInfo.setLiftingCost(0);
                Log.d("Lifting", "Not enough");
            }
            getTariff();
        }
    }
}
