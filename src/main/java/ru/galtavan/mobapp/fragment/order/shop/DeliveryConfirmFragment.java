/*
 * Shows the last step of a delivery order: it lists the basket rows, works out a loyalty discount
 * and a kit bonus, totals goods, lifting and delivery costs, and sends the order to the server.
 * onAttach registers the fragment on the EventBus and keeps the activity as the bonus updater.
 * onCreateView builds the screen by calling updateAvailability before setCosts, and for logged-in
 * users it fetches the XXL bonus balance. A confirm tap shows a progress dialog and calls
 * postOrderConfirm, whose reply goes to the shared listener. On certain server errors the listener
 * opens SMS-code, no-phone or blocked dialogs, and these resend the order through postOrderConfirm
 * after changing mSmsCode or usedXxlBonus, while the alert field holds the dialog currently open.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.ActionBarContractorReferer;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.basket.BasketRow;
import ru.galtavan.mobapp.event.BasketEvents;
import ru.galtavan.mobapp.event.FragmentEvents;
import ru.galtavan.mobapp.event.MiscEvents;
import ru.galtavan.mobapp.fragment.ActionbarTitleProvider;
import ru.galtavan.mobapp.fragment.profile.ProfileFragment;
import ru.galtavan.mobapp.model.ConfirmedOrder;
import ru.galtavan.mobapp.model.IntegerResponse;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.server.ServerResponseHandlerG;
import ru.galtavan.mobapp.util.FontsUtils;
import ru.galtavan.mobapp.util.Logger;
import ru.galtavan.mobapp.util.PriceFormatter;
import ru.galtavan.mobapp.util.ToastUtils;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;

public class DeliveryConfirmFragment extends BaseDeliveryFragment implements ActionBarContractorReferer, ActionbarTitleProvider {
  /**
   * Stores name, phone and note in the argument bundle. onCreate copies them into fields, but
   * postOrderConfirm and the confirm handlers read name, phone and note straight from the
   * arguments again.
   */
  public static DeliveryConfirmFragment getInstance(String name, String phone, String note) {
    DeliveryConfirmFragment ret = new DeliveryConfirmFragment();

    Bundle args = new Bundle();
    args.putString("name", name);
    args.putString("phone", phone);
    args.putString("note", note);
    ret.setArguments(args);

    return ret;
  }

  /**
   * onAttach casts the host activity to this interface, so a host that does not implement it
   * throws ClassCastException at attach time. updateXxlBonus receives the balance after
   * getXxlBonus succeeds.
   */
  public interface XxlBonusUpdater {
    void updateXxlBonus(int bonus);
  }

  private XxlBonusUpdater mXxlBonusUpdater;
  /**
   * Null until the user types a code in the SMS dialog; after that, every call to postOrderConfirm
   * sends it.
   */
  private String mSmsCode;
  String name;
  String note;
  String phone;
  ViewGroup root;
  LayoutInflater mInflater;
  /**
   * Non-null while an order request is in flight. Both confirm handlers ignore taps while it is
   * set, and listener.onAnyResult dismisses it and sets it back to null.
   */
  ProgressDialog wait;
  /**
   * Filled by setCosts. The logged-in confirm handler refuses a bonus amount larger than this
   * total.
   */
  double finalCost;
  LinearLayout mXxlPanel;
  private EditText promoCode;
  /**
   * Both values are reset to 0 and rebuilt from the basket on every updateAvailability call.
   */
  int kitBonus, taxDiscount;
  /**
   * xxlBonus holds the balance from the server and stays 0 until that reply arrives. usedXxlBonus
   * is the amount the user chose to spend, and the "no use" buttons reset it to 0 before
   * resending.
   */
  int xxlBonus, usedXxlBonus = 0;
  /**
   * A weak reference to the single dialog currently shown. Every show method first closes the
   * previous dialog through closeCurrentAlert, then points this field at the new one.
   */
  private WeakReference<Dialog> alert;

  public Boolean getConfirmed() {
    return isConfirmed;
  }

  /**
   * While this is true, the tariff and basket event handlers stop redrawing the screen.
   */
  Boolean isConfirmed = false;

  /**
   * Redraws only the costs. The root null check skips events that arrive before onCreateView has
   * built the views.
   */
  public void onEventMainThread(FragmentEvents.OrderChangedEvent orderChangedEvent) {
    Log.d("Tariff", "was changed");
    if (root != null && !isConfirmed) {
      setCosts(root);
    }
  }

  /**
   * updateAvailability runs before setCosts because setCosts subtracts taxDiscount, which only
   * updateAvailability recomputes.
   */
  @Override
  public void onEventMainThread(BasketEvents.ChangeEvent changeEvent) {
    Log.d("DeliveryConfirm", "BasketChange catched!");
    if (root != null && !isConfirmed) {
      updateAvailability(false);
      setCosts(root);
    }
  }

  /**
   * Refreshes the basket items from the server after a contractor switch, but only when the main
   * activity reports no latest basket list.
   */
  public void onEventMainThread(MiscEvents.OnChangeContractorEvent changeContractorEvent) {
    if (getGlobals().getMainActivity().findLatestBasketList() == null) {
      updateBasketItems();
    }
  }

  /**
   * Collects the id of each basket row, asks the server for current item data, and swaps each
   * returned item into the basket by removing and re-adding it under its id. It then tells the
   * main activity to redraw the basket. The rows are copied into an array once, so the indexed
   * loop reads the array and not the collection.
   */
  private void updateBasketItems() {
    Collection<BasketRow> rows = getGlobals().getBasket().getBasketRows();
    int[] ids = new int[rows.size()];
    BasketRow[] arr = rows.toArray(new BasketRow[rows.size()]);
    for (int i = 0; i < rows.size(); i++) {
      ids[i] = arr[i].getItem().getId();
    }
    getServer().getItemInfo(ids, new ServerResponseHandler(ItemList.class) {
      @Override
      protected void onSuccess(Object result) {
        for (Item item : (ItemList) result) {
          getGlobals().getBasket().remove(item.getId());
          getGlobals().getBasket().add(item);
        }
        getGlobals().getMainActivity().onBasketUpdate(true);
        getGlobals().getMainActivity().updateBasketSummary();
      }

      // Runs on success and on failure alike, re-enabling the confirm button that
      // onContractorIsBeingChanged disabled.
      @Override
      protected void onAnyResult(boolean isWrongData, Object result) {
        if (root != null) {
          root.findViewById(R.id.confirm).setEnabled(true);
        }
      }
    });
  }

  /**
   * Rebuilds the item list and recomputes taxDiscount and kitBonus from every basket row. It needs
   * root and mInflater, so it can only run after onCreateView has set them. When first is true
   * (the initial build), the refreshDrawableState call is skipped.
   */
  private void updateAvailability(boolean first) {
    taxDiscount = 0;
    kitBonus = 0;
    Log.d("DeliveryConfirm", "Update started!");
    LinearLayout itemContainer = (LinearLayout) root.findViewById(R.id.order_items);
    itemContainer.removeAllViews();
    for (BasketRow basketRow : getGlobals().getBasket().getBasketRows()) {
      Item item = basketRow.getItem();

      //taxDiscount
      if (getGlobals().getLoyalty().isUseOrderLoyalty()) {
        // The per-item difference is multiplied by the row amount, and the running total is
        // cut to int at every row. For example, two rows of one item each 10.5 below their loyalty
        // price give 10, then 20, not 21. Only items with a positive loyalty price contribute.
        double price = ((double) taxDiscount) + (item.getLoyaltyPrice() > 0
                ? (item.getPrice() - item.getLoyaltyPrice()) * basketRow.getAmount() : 0.0);
        taxDiscount = (int) price;
      }

      //kit bonus from XXL bonuses
      this.kitBonus += item.getXxlBonus() * basketRow.getAmount();

      ViewGroup elem = (ViewGroup) mInflater.inflate(R.layout.order_content_item, itemContainer, false);
      // With order loyalty on, the higher of the base price and the loyalty price is shown. For
      // example, a base price of 90 and a loyalty price of 100 shows 100, and with loyalty off the
      // base price of 90 is shown.
      double displayPrice = item.getPrice();
      if (getGlobals().getLoyalty().isUseOrderLoyalty() && item.getLoyaltyPrice() > displayPrice) {
        displayPrice = item.getLoyaltyPrice();
      }
      ((TextView) elem.findViewById(R.id.item_title)).setText(item.getName());
      ((TextView) elem.findViewById(R.id.article)).setText(getString(R.string.art, item.getId()));
      ((TextView) elem.findViewById(R.id.count_and_price)).setText(basketRow.getAmount() + " x " + PriceFormatter.getFormattedPrice(displayPrice));
      FontsUtils.setTypeface((TextView) elem.findViewById(R.id.count_and_price));

      itemContainer.addView(elem);
    }

    // Passes the freshly summed totals so the discount rows match the list just drawn.
    setTaxDiscountView(root, taxDiscount, kitBonus, getGlobals().getLoyalty().isUseOrderLoyalty());
    if (!first) {
      itemContainer.refreshDrawableState();
    }
  }

  /**
   * Chooses which discount rows to show. With loyalty off, both groups are hidden. A non-legal
   * person sees only the tax discount, with the user title. For a legal person, bonusId 1 shows
   * only the kit bonus, 2 shows both, and any other value shows only the tax discount with the
   * contractor title.
   */
  private void setTaxDiscountView(View root, int taxDiscount, int kitBonus, boolean useOrderLoyalty) {

    View taxDiscountGroup = root.findViewById(R.id.discount_tax_group);
    TextView taxDiscountNameTxt = (TextView) root.findViewById(R.id.discount_tax_title);
    TextView taxDiscountTxt = (TextView) root.findViewById(R.id.discount_tax);
    View separateTaxDiscountTxt = root.findViewById(R.id.discount_tax_separate_line);

    View kitBonusGroup = root.findViewById(R.id.discount_kit_group);
    TextView kitBonusTxt = (TextView) root.findViewById(R.id.discount_kit);
    View separateKitBonusTxt = root.findViewById(R.id.discount_kit_separate_line);

    FontsUtils.setTypeface(taxDiscountTxt);
    FontsUtils.setTypeface(kitBonusTxt);

    // A negative discount is shown as 0. This only changes the parameter: the taxDiscount field
    // that setCosts subtracts keeps its own value.
    taxDiscount = (taxDiscount > 0 ? taxDiscount : 0);

    if (useOrderLoyalty) {
      if (getGlobals().getLoyalty().isLegalPerson()) {
        final int bonusId = getGlobals().getLoyalty().getParticipation().getLoyaltyOptions().getBonusId();
        if (bonusId == 1) {
          separateKitBonusTxt.setVisibility(View.VISIBLE);
          kitBonusGroup.setVisibility(View.VISIBLE);
          separateTaxDiscountTxt.setVisibility(View.GONE);
          taxDiscountGroup.setVisibility(View.GONE);
        } else if (bonusId == 2) {
          separateKitBonusTxt.setVisibility(View.VISIBLE);
          kitBonusGroup.setVisibility(View.VISIBLE);
          separateTaxDiscountTxt.setVisibility(View.VISIBLE);
          taxDiscountGroup.setVisibility(View.VISIBLE);
        } else {
          separateKitBonusTxt.setVisibility(View.GONE);
          kitBonusGroup.setVisibility(View.GONE);
          separateTaxDiscountTxt.setVisibility(View.VISIBLE);
          taxDiscountGroup.setVisibility(View.VISIBLE);
        }
        kitBonusTxt.setText(PriceFormatter.getFormattedPrice(kitBonus));
        taxDiscountNameTxt.setText(getString(R.string.loyalty_contractor_discount_short_title));
      } else {
        separateTaxDiscountTxt.setVisibility(View.VISIBLE);
        taxDiscountGroup.setVisibility(View.VISIBLE);
        separateKitBonusTxt.setVisibility(View.GONE);
        kitBonusGroup.setVisibility(View.GONE);
        taxDiscountNameTxt.setText(getString(R.string.loyalty_user_discount_short_title));
      }
      taxDiscountTxt.setText(PriceFormatter.getFormattedPrice(taxDiscount));
    } else {
      separateTaxDiscountTxt.setVisibility(View.GONE);
      taxDiscountGroup.setVisibility(View.GONE);
      separateKitBonusTxt.setVisibility(View.GONE);
      kitBonusGroup.setVisibility(View.GONE);
    }

  }

  /**
   * Computes finalCost as each row's base price times its amount, plus the lifting cost when
   * lifting is available, plus the delivery cost from getOrderCost, minus taxDiscount. For
   * example, goods of 1000, lifting of 200, delivery of 300 and a discount of 50 give 1450.
   */
  public void setCosts(ViewGroup root) {
    int cost = getOrderCost();
    finalCost = 0;
    for (BasketRow basketRow : getGlobals().getBasket().getBasketRows()) {
      finalCost += basketRow.getItem().getPrice() * basketRow.getAmount();
    }
    if (mDeliveryInfo.getAvailableLifting()) {
      TextView liftCostTxt = ((TextView) root.findViewById(R.id.lift_cost));

      liftCostTxt.setText(PriceFormatter.getFormattedPrice(mDeliveryInfo.getLiftingCost()));
      ((TextView) root.findViewById(R.id.delivery_sum)).setText(PriceFormatter.getFormattedPrice(cost));

      finalCost += mDeliveryInfo.getLiftingCost();
    } else {
      // Without lifting, the lifting row is hidden and nothing is added for it.
      root.findViewById(R.id.lifting_group).setVisibility(View.GONE);
      ((TextView) root.findViewById(R.id.delivery_sum)).setText(PriceFormatter.getFormattedPrice(cost));
    }

    // Relies on taxDiscount already being current, which is why every caller runs
    // updateAvailability first.
    finalCost += (cost - taxDiscount);

    ((TextView) root.findViewById(R.id.cost)).setText(Html.fromHtml(String.format(getString(R.string.cost), PriceFormatter.getFormattedPrice(finalCost))));
  }


  /**
   * Tags the analytics screen with a copy of the current basket rows, then reads the three
   * arguments written by getInstance.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Utils.tagScreen(getActivity(), Screens.ConfirmOrderMap.from(new ArrayList<>(getGlobals().getBasket().getBasketRows()), "Доставка"));
    name = getArguments().getString("name");
    phone = getArguments().getString("phone");
    note = getArguments().getString("note");
  }

  /**
   * Builds the address and date lines, runs the item list before the cost calculation, and then
   * wires the confirm button in one of two ways depending on whether the user is logged in.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mInflater = inflater;
    isActive = true;
    root = (ViewGroup) inflater.inflate(R.layout.f_delivery_order_confirm, container, false);
    ((TextView) root.findViewById(R.id.order_address)).setText("Адрес: " + String.format(mDeliveryInfo.getAddressInfo().toString(), mDeliveryInfo.getCity()));
    ((TextView) root.findViewById(R.id.order_when)).setText("Когда: " + mDeliveryInfo.getFormattedDeliveryDate());
    // The contractor row is shown only when there is more than one contractor and the selected one
    // has a non-zero id. With enableBonusOnly set to true, the bonus panel is left as it is.
    updateContractorPanelVisibility(true, getGlobals().getContractorList().size() > 1 && getGlobals().getSelectedContractor().id != 0);

    FontsUtils.setTypeface((TextView) root.findViewById(R.id.lift_cost));
    FontsUtils.setTypeface((TextView) root.findViewById(R.id.delivery_sum));
    FontsUtils.setTypeface((TextView) root.findViewById(R.id.cost));

    updateAvailability(true);
    setCosts(root);
    boolean userIsLoggedIn = getGlobals().isUserLoggedIn();

    final EditText discount = (EditText) root.findViewById(R.id.discount);
    mXxlPanel = (LinearLayout) root.findViewById(R.id.xxl_bonus_panel);

    final ViewGroup that = this.root;
    // The bonus panel stays hidden until the bonus request finishes. onAnyResult then shows it for
    // a user contractor who is not a legal person, even when the request failed.
    this.mXxlPanel.setVisibility(View.GONE);
    if (userIsLoggedIn) {
      mXxlPanel.setVisibility(View.GONE);
      getServer().getXxlBonus(new ServerResponseHandler(IntegerResponse.class) {
        @Override
        protected void onAnyResult(boolean isWrongData, Object result) {
          if (getGlobals().getSelectedContractor() != null && getGlobals().getSelectedContractor().isUserContractor() && !getGlobals().getLoyalty().isLegalPerson()) {
            mXxlPanel.setVisibility(View.VISIBLE);
          }
        }

        @Override
        protected void onSuccess(Object e) {
          IntegerResponse result = (IntegerResponse) e;
          Logger.logD("DeliveryConfirmFragment", "XXL Bonus: " + result.getResult());
          xxlBonus = result.getResult();
          // Prefills the field with the smaller of the balance and the order cost. For example, a
          // balance of 500 and a cost of 300 gives 300.
          discount.setText(String.valueOf(Math.min(xxlBonus, getOrderCost())));
          FontsUtils.setTypeface((TextView) that.findViewById(R.id.user_xxl_bonus));
          ((TextView) that.findViewById(R.id.user_xxl_bonus))
                  .setText(String.format(getString(R.string.discount_postfix), PriceFormatter.getFormattedPriceWithoutSuffix(xxlBonus)));
          mXxlBonusUpdater.updateXxlBonus(xxlBonus);
        }

      });
      // This runs before the reply arrives, so it uses the current xxlBonus, which is 0 on a first
      // load. onSuccess later overwrites it.
      discount.setText(String.valueOf(Math.min(xxlBonus, getOrderCost())));
      root.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (wait == null) {
            mDeliveryInfo.setNotes(getArguments().getString("note"));
            // An empty field means no bonus is spent.
            usedXxlBonus = TextUtils.isEmpty(discount.getText().toString()) ? 0 : Integer.parseInt(discount.getText().toString());
            // Refuses an amount above the balance or above finalCost. For example, a balance of
            // 200 and an entry of 300 sets a field error, and nothing is sent.
            if (usedXxlBonus > xxlBonus || usedXxlBonus > finalCost) {
              discount.setError(getResources().getString(R.string.xxl_error_message));
            } else {
              ((MainActivity) getActivity()).getActionBarContractorHelper().setDropdownItemsEnabled(false);
              wait = new ProgressDialog(getActivity());
              wait = ProgressDialog.show(getActivity(), "Подождите, пожалуйста", "Идёт отправка заказа...");
              wait.setIndeterminate(true);
              postOrderConfirm();
            }
          }
        }
      });
    } else {
      // The guest path has no bonus check, and postOrderConfirm sends 0 bonus anyway when nobody
      // is logged in.
      root.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (wait == null) {
            mDeliveryInfo.setNotes(getArguments().getString("note"));
            wait = new ProgressDialog(getActivity());
            wait = ProgressDialog.show(getActivity(), "Подождите, пожалуйста", "Идёт отправка заказа...");
            wait.setIndeterminate(true);
            postOrderConfirm();
          }
        }
      });
    }

    // postOrderConfirm reads this field, so no order can be sent before onCreateView has set it.
    this.promoCode = (EditText) root.findViewById(R.id.promocode);

    return root;
  }

  /**
   * Pairs with the registration in onAttach so that a detached fragment gets no more bus events.
   */
  @Override
  public void onDetach() {
    super.onDetach();

    if (mEventBus.isRegistered(this)) {
      mEventBus.unregister(this);
    }
  }

  /**
   * Registers on the default bus here, and onDetach unregisters from it.
   */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mXxlBonusUpdater = (XxlBonusUpdater) activity;
    mEventBus = EventBus.getDefault();
    mEventBus.register(this);
  }

  private void updateBonusPanelVisibility(boolean value) {
    root.findViewById(R.id.xxl_bonus_panel).setVisibility(value ? View.VISIBLE : View.GONE);
  }

  /**
   * With enableBonusOnly set to true (the initial build), it enables confirm and only toggles the
   * contractor row. With false (after a contractor change), the bonus panel is set opposite to the
   * contractor row: it is hidden when the row is shown and shown when the row is hidden.
   */
  private void updateContractorPanelVisibility(boolean enableBonusOnly, boolean contragentVisible) {
    if (root != null) {
      if (enableBonusOnly) {
        root.findViewById(R.id.confirm).setEnabled(true);
      }

      if (contragentVisible) {
        if (!enableBonusOnly) {
          updateBonusPanelVisibility(false);
        }

        root.findViewById(R.id.contractor_group).setVisibility(View.VISIBLE);
        ((TextView) root.findViewById(R.id.contractor)).setText(getGlobals().getSelectedContractor().name);
      } else {
        if (!enableBonusOnly) {
          updateBonusPanelVisibility(true);
        }

        root.findViewById(R.id.contractor_group).setVisibility(View.GONE);
      }
    }
  }

  /**
   * Blocks confirming while the contractor switch is pending. The button is enabled again by
   * updateContractorPanelVisibility on initial setup or by the updateBasketItems response.
   */
  @Override
  public void onContractorIsBeingChanged() {
    if (root != null) {
      root.findViewById(R.id.confirm).setEnabled(false);
    }
  }

  /**
   * Shows the contractor row, and therefore hides the bonus panel, for any contractor that is not
   * the user contractor.
   */
  @Override
  public void onContractorChanged() {
    updateContractorPanelVisibility(false, !getGlobals().getSelectedContractor().isUserContractor());
  }

  /**
   * Opened when the server reports a missing phone. OK closes the dialog and opens the profile
   * screen, so the user can add a phone before confirming again.
   */
  private void showNoPhoneDialog() {
    closeCurrentAlert();
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
    final View alertLayout = LayoutInflater.from(getContext()).inflate(R.layout.order_no_phone_dialog, null, false);
    final View mOk = alertLayout.findViewById(R.id.ok);
    final View mCancel = alertLayout.findViewById(R.id.cancel);
    alertDialog.setTitle(R.string.order_no_phone_title).setView(alertLayout);
    mOk.setOnClickListener(v -> {
      closeCurrentAlert();
      getGlobals().getMainActivity().addNewFragment(ProfileFragment.getInstance(getString(R.string.account)));
    });
    mCancel.setOnClickListener(v -> {
      closeCurrentAlert();
    });
    alert = new WeakReference<>(alertDialog.create());
    alert.get().show();
  }

  /**
   * mRetryCount counts SMS dialogs shown over the fragment's lifetime and is never reset here. It
   * picks the dialog's theme, title and text.
   */
  int mRetryCount = 0;
  boolean mResending = false;

  /**
   * Does nothing if the user has no secure phone. Count 1 uses the normal theme and first title.
   * Count 2 uses the warning theme and the failure title. Count 3 uses the warning title and the
   * block text. Counts above 3 use the block text with the failure title.
   */
  private void showSmsCodeEnterDialog(boolean failed) {

    final User user = getGlobals().getUser();
    if (user.getSecurePhone() == null) {
      return;
    }
    ++mRetryCount;
    closeCurrentAlert();
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), mRetryCount == 1 ? R.style.AlertDialogTheme : R.style.AlertDialogThemeWarning);
    String text;
    // Only a user contractor counts the spent bonus. When it is 0, the "no use" button is hidden
    // and the other message text is used.
    final int xxlBonus = getGlobals().getSelectedContractor().isUserContractor() ? usedXxlBonus : 0;

    if (mRetryCount >= 3) {
      text = getString(R.string.order_confirm_sms_block_next);
    } else if (xxlBonus != 0) {
      text = getString(R.string.order_confirm_sms_code_text).replace("{phone}", user.getSecurePhone());
    } else {
      text = getString(R.string.order_confirm_sms_code_no_phone_text).replace("{phone}", user.getSecurePhone());
    }
    String title = mRetryCount == 1 ? getString(R.string.order_confirm_sms_code_titile) : mRetryCount == 3 ? getString(R.string.order_confirm_sms_code_warning_titile) : getString(R.string.code_failure_titile);

    final View alertLayout = LayoutInflater.from(getContext()).inflate(R.layout.order_sms_confirm_buttons, null, false);
    final TextView mMessage = (TextView) alertLayout.findViewById(R.id.message);
    final EditText mInput = (EditText) alertLayout.findViewById(R.id.input);
    final View mOk = alertLayout.findViewById(R.id.ok);
    final View mNoUse = alertLayout.findViewById(R.id.no_use);
    final View mRetry = alertLayout.findViewById(R.id.retry);
    final View mCancel = alertLayout.findViewById(R.id.cancel);
    mMessage.setText(text);
    alertDialog.setTitle(title).setView(alertLayout);
    // Stores the typed code in mSmsCode and resends the order. The reply comes back through
    // listener, which may open this dialog again.
    mOk.setOnClickListener(v -> {
      showProgressDialog();
      mSmsCode = mInput.getText().toString();
      postOrderConfirm();
    });
    if (xxlBonus == 0) {
      mNoUse.setVisibility(View.GONE);
    } else {
      // Resends with no bonus spent and keeps the same mSmsCode.
      mNoUse.setOnClickListener(v -> {
        showProgressDialog();
        usedXxlBonus = 0;
        postOrderConfirm();
      });
    }
    mRetry.setOnClickListener(v -> {
      showProgressDialog();
      retrySms();
    });
    mCancel.setOnClickListener(v -> {
      closeCurrentAlert();
    });
    alert = new WeakReference<>(alertDialog.create());
    alert.get().show();
  }

  private void retrySms() {
    if (!mResending) {
      mResending = true;
    }
  }

  /**
   * Does nothing if the user has no secure phone. Otherwise it replaces any open dialog with the
   * blocked title and message, and OK just dismisses it.
   */
  private void showBlockedDialog() {
    final User user = getGlobals().getUser();
    if (user.getSecurePhone() == null) {
      return;
    }
    closeCurrentAlert();
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
    String text = getString(R.string.change_email_blocked_text).replace("{phone}", user.getSecurePhone());
    final View alertLayout = LayoutInflater.from(getContext()).inflate(R.layout.order_sms_confirm_buttons, null, false);
    final TextView mMessage = (TextView) alertLayout.findViewById(R.id.message);
    final EditText mInput = (EditText) alertLayout.findViewById(R.id.input);
    final View mOk = alertLayout.findViewById(R.id.ok);
    final View mNoUse = alertLayout.findViewById(R.id.no_use);
    final View mRetry = alertLayout.findViewById(R.id.retry);
    final View mCancel = alertLayout.findViewById(R.id.cancel);
    mMessage.setText(text);
    mOk.setVisibility(View.GONE);
    mNoUse.setOnClickListener(v -> {
      showProgressDialog();
      usedXxlBonus = 0;
      postOrderConfirm();
    });
    mRetry.setVisibility(View.GONE);
    mCancel.setOnClickListener(v -> {
      closeCurrentAlert();
    });
    alertDialog
      .setTitle(R.string.change_email_blocked_title)
      .setMessage(text)
      .setPositiveButton(R.string.ok_button, (dialog, which) -> dialog.dismiss());
    alert = new WeakReference<>(alertDialog.create());
    alert.get().show();
  }

  /**
   * Dismisses the referenced dialog if it has not been collected. The reference itself is left in
   * place until the next show method replaces it.
   */
  private void closeCurrentAlert() {
    if (alert != null && alert.get() != null) {
      alert.get().dismiss();
    }
  }

  /**
   * Replaces any open dialog with an indeterminate progress dialog. The listener's error or
   * success path closes it through closeCurrentAlert, or the next dialog it opens replaces it.
   */
  public void showProgressDialog() {
    closeCurrentAlert();
    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
      .content(R.string.please_wait)
      .progress(true, 0);
    alert = new WeakReference<>(builder.build());
    alert.get().show();
  }

  ServerResponseHandler mNewAddressListener = new ServerResponseHandler(ServerOpResponse.class) {
    @Override
    protected void onSuccess(Object result) {
      Log.d("New address response", String.valueOf(((ServerOpResponse) result).result));
    }

    @Override
    protected void onErrorOrWrongData(boolean wrongData, Object error) {
      Log.d("Address error", ((ServerError) error).getMessage());
    }
  };

  /**
   * Handles every order submission made by postOrderConfirm, including resends from the SMS,
   * no-phone and blocked dialogs.
   */
  ServerResponseHandler listener = new ServerResponseHandler(ConfirmedOrder.class) {

    // Runs for every outcome. It clears wait so confirm taps work again and unlocks the dropdown;
    // the getGlobals check skips the unlock when globals are unavailable.
    @Override
    protected void onAnyResult(boolean isWrongData, Object result) {
      super.onAnyResult(isWrongData, result);
      if (wait != null) {
        wait.dismiss();
        wait = null;
      }
      if (getGlobals() != null) {
        DeliveryConfirmFragment.this.getGlobals().getMainActivity().getActionBarContractorHelper().setDropdownItemsEnabled(true);
      }
    }

    // Compares exact server messages. "Verification required" and "wrong code" open the SMS
    // dialog, each raising mRetryCount. "Phone required" opens the no-phone dialog, and "blocked"
    // opens the blocked dialog. Any other error, or one that is not a ServerError, closes the
    // progress dialog and falls back to the base handling.
    @Override
    protected void onErrorOrWrongData(boolean isWrongData, Object error) {
      if (error instanceof ServerError) {
        ServerError e = (ServerError) error;
        if (e.getMessage().equals("Phone verification is required. Sms code was sent")) {
          showSmsCodeEnterDialog(false);
        } else if (e.getMessage().equals("Phone is required")) {
          showNoPhoneDialog();
        } else if (e.getMessage().equals("SMS sending is blocked for 24 hours")) {
          showBlockedDialog();
        } else if (e.getMessage().equals("Wrong sms code")) {
          showSmsCodeEnterDialog(true);
        } else if (e.getMessage().equals("Wrong sms code")) {
          showSmsCodeEnterDialog(true);
        } else {
          closeCurrentAlert();
          super.onErrorOrWrongData(isWrongData, error);
        }
        Logger.logD("DeliveryConfirmFragment", "Confirmed order error: " + e.getMessage());
      } else {
        Logger.logD("DeliveryConfirmFragment", "Confirmed order error: " + error.toString());
        closeCurrentAlert();
        super.onErrorOrWrongData(isWrongData, error);
      }
    }


    // An order with an id posts a DeliveryFinishEvent carrying the order cost as a string and
    // shows a success toast. An order without an id shows the server's info message in a plain
    // dialog instead.
    @Override
    protected void onSuccess(Object result) {
      closeCurrentAlert();
      if (result instanceof ConfirmedOrder) {
        ConfirmedOrder order = (ConfirmedOrder) result;
        if (order.getId() != null) {
          FragmentEvents.DeliveryFinishEvent event = new FragmentEvents.DeliveryFinishEvent(order, Integer.toString(getOrderCost()));
          EventBus.getDefault().post(event);

          ToastUtils.showOrderSuccess(getContext());
        } else {
          new AlertDialog.Builder(getGlobals().getMainActivity())
            .setMessage(order.getOrderInfoMsg())
            .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
            .create()
            .show();
        }

        // Saves the delivery address only for a logged-in user when mShouldSaveAddress is set and
        // the address has a city alias. The save response is ignored.
        if (getGlobals().isUserLoggedIn()) {
          if (mShouldSaveAddress) {
            if (mDeliveryInfo.addressInfo.cityAlias != null) {
              getServer().postNewDeliveryAddress(mDeliveryInfo.addressInfo, getGlobals().getSelectedCity(), new ServerResponseHandlerG<ServerOpResponse>() {
                @Override
                protected void onSuccess(ServerOpResponse result) {

                }
              });
            }
          }
        }
      }
    }
  };

  /**
   * An empty promo field is sent as null. The bonus is sent only for a logged-in user with the
   * user contractor selected, and is 0 otherwise. Name and phone come from the arguments, and
   * every basket row goes to the shared listener.
   */
  private void postOrderConfirm() {
    String promo = promoCode.getText().toString().isEmpty() ? null : promoCode.getText().toString();
    int xxlBonus = getGlobals().isUserLoggedIn() && getGlobals().getSelectedContractor().isUserContractor() ? usedXxlBonus : 0;
    getServer().postConfirmWithDeliveryOrder(0, xxlBonus, getGlobals().getLoyalty().isUseOrderLoyalty(), promo, mSmsCode, getArguments().getString("name"), getArguments().getString("phone"), mDeliveryInfo, getGlobals().getBasket().getBasketRows(), listener);
  }

  @Override
  public String getTitle() {
    return "Оформление";
  }
}
