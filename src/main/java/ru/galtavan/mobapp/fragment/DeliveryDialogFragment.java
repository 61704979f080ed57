/*
 * Adds stock availability for the current basket at the chosen shop to the shop dialog. On build
 * it asks the server for availability if none is held yet, and otherwise redraws from the list it
 * already has. A successful reply is stored in mAvailabilityList, cached under the shop id and
 * drawn. Drawing enables the order-change button and, unless the whole order is unavailable, the
 * pick-up-here button.
 */
package ru.galtavan.mobapp.fragment;

import android.view.View;
import android.widget.ScrollView;

import com.avast.android.dialogs.core.BaseDialogFragment;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.OrderAvailabilityStatus;
import ru.galtavan.mobapp.bl.OrderAvailabilityUtils;
import ru.galtavan.mobapp.model.ItemInfoInOrderList;
import ru.galtavan.mobapp.model.Shop;
import ru.galtavan.mobapp.server.ServerError;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.DialogUtils;

public class DeliveryDialogFragment extends ShopDialogFragment {
	
	public static DeliveryDialogFragment getInstance(Shop shop) {
		DeliveryDialogFragment fragment = new DeliveryDialogFragment();
		fragment.setShop(shop);
		return fragment;
	}

	@Override
	protected Builder build(Builder builder) {
		Builder res = super.build(builder);
		// Only a null list starts a request; once onSuccess has stored one, a later build redraws
		// from it without a server call.
		if (mAvailabilityList == null) {
			getServer().checkOrderAvailability(mShop.getId(), getGlobals().getBasket().getBasketRows(), mOrderAvailabilityListener);
		} else {
			updateAvailabilityView();
		}	
		return res;
	}
	
	private void updateAvailabilityView() {

		mStatusView.setStatus(mAvailabilityList, false);
		mProgress.setVisibility(View.GONE);
		
		//мы уже загрузили наличие, поэтому доступность кнопки "изменить заказ" не зависит ни от чего, 
		//проверка всегда пройдет
		mOrderChange.setEnabled(true);
		
		// The scroll is posted so it runs after the status view has been laid out with its new
		// content, and so it reaches the real bottom.
		mContent.post(new Runnable() {
			@Override
			public void run() {
				mContent.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		//возможность выбрать "я заберу здесь" зависит только от наличия по магазину
		if (OrderAvailabilityUtils.getOrderStatusDetails(mAvailabilityList).getStatus() != OrderAvailabilityStatus.UNAVAILABLE) {
			mTakeFromHere.setEnabled(true);
			
			// When pick-up is allowed, the order button is restyled as a gray button with black
			// text reading "view order".
			mOrderChange.setBackgroundResource(R.drawable.gray_button);
			mOrderChange.setTextColor(getResources().getColor(android.R.color.black));
			mOrderChange.setText(R.string.view_order);
		}
			
	}
	
	private ServerResponseHandler mOrderAvailabilityListener = new ServerResponseHandler(ItemInfoInOrderList.class) {
		
		@Override
		protected void onAnyResult(boolean success, Object result) {
			mProgress.setVisibility(View.GONE);
		}

		@Override
		protected void onErrorOrWrongData(boolean success, Object result) {
			// Only the discount-goods error gets its own message; any other failure uses the
			// default handling, and the dialog closes in both cases.
			if (result instanceof ServerError && ((ServerError)result).getException().equals("DiscountGoodsNotAllowed")) {
				DialogUtils.showStdErrorDialog(DeliveryDialogFragment.this.getActivity(),
						getString(R.string.attention),
						getString(R.string.discount_purchase_unavailable_body));
			} else {
				super.onErrorOrWrongData(success, result);
			}
			dismiss();
		}

		@Override
		protected void onSuccess(Object result) {
			mAvailabilityList = (ItemInfoInOrderList)result;
			// The result is kept in the field even after the view is gone, but it is cached and
			// drawn only while the view exists.
			if (getView() != null) {
				getGlobals().getAvailabilityCache().putAvailability(mShop.getId(), mAvailabilityList);
				updateAvailabilityView();
			}
		}
	};
}
