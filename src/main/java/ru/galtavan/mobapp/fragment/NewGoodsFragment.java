/*
 * Loads a list of new goods from the server and shows it through the inherited super-price list.
 * The load-in-progress flag is set before the request and cleared in onAnyResult after every
 * reply. On success the parent MainFragment is also told about the loaded items.
 */
package ru.galtavan.mobapp.fragment;

import ru.galtavan.mobapp.model.SuperPriceItemList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.ui.promo.SuperPriceFragment;
import ru.galtavan.mobapp.util.Logger;

public class NewGoodsFragment extends SuperPriceFragment {

    @Override
    protected void requestItems() {
        setIsLoadInProgress(true);
        getServer().getNewGoods(7, new ServerResponseHandler(SuperPriceItemList.class) {
            @Override
            protected void onSuccess(Object response) {
                setIsDataLoaded(true);
                // The list is replaced, not appended, so repeated requests do not duplicate items.
                mItems.clear();
                mItems.addAll((SuperPriceItemList) response);
                // Only a MainFragment parent receives the items; any other parent just gets a log
                // entry.
                if (getParentFragment() instanceof MainFragment) {
                    ((MainFragment) getParentFragment()).notifyDataLoaded(mItems);
                } else {
                    Logger.logE("Main", "parent fragment is't MainFragment");
                }
                updateView();
            }

            @Override
            protected void onAnyResult(boolean success, Object fail) {
                // Runs on success and failure alike, so the progress flag never stays set after a
                // reply.
                super.onAnyResult(success, fail);
                setIsLoadInProgress(false);
            }
        });
    }
}
