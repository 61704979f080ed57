/*
 * Base for fragments that compare the items of one comparison group. loadComparisonDataByGroup
 * first asks which group each item belongs to and keeps the ids in the chosen group. It then sends
 * an item-info request and a comparison-info request, and combines their answers once both have
 * arrived. The combined result updates that group's settings held in the globals, records the
 * group as last viewed and passes the data to the subclass through onGroupComparisonDataLoad.
 * isDataLoaded depends on those settings not being stale.
 */
package ru.galtavan.mobapp.fragment.comparison;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.comparison.ComparisonHelper;
import ru.galtavan.mobapp.fragment.ComparisonGroupsEmptyDialog;
import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.fragment.comparison.model.ComparisonGroupSettings;
import ru.galtavan.mobapp.model.CompareGoodGroups;
import ru.galtavan.mobapp.model.ComparisonContainer;
import ru.galtavan.mobapp.model.ComparisonGroup;
import ru.galtavan.mobapp.model.ComparisonItem;
import ru.galtavan.mobapp.model.ComparisonItemIdList;
import ru.galtavan.mobapp.model.Item;
import ru.galtavan.mobapp.model.ItemList;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.IntListUtils;
import ru.galtavan.mobapp.util.analytics.Screens;
import ru.galtavan.mobapp.util.analytics.Utils;

public abstract class ComparisonFragment extends UDataServiceFragment {
    protected ComparisonGroupSettings mComparisonGroupSettings;

    @Override
    public boolean isDataLoaded() {
        // True only after a load has fetched the settings and cleared their stale flag, as
        // onJobComplete does.
        return mComparisonGroupSettings != null && !mComparisonGroupSettings.isStaleData();
    }

    public ComparisonGroupSettings getGroupSettings() {
        // Null when no group has been viewed yet, so callers must handle null.
        if (getGlobals().getLastViewedGroup() != null) {
            return getGlobals().getComparisonGroupSettings(getGlobals().getLastViewedGroup().id);
        }
        return null;
    }

    protected void onComparisonDataIsEmpty(final int amountOfFragmentsToPop) {
        // Clearing the last viewed group makes getGroupSettings return null afterwards. Dismissing
        // the dialog pops the given number of back stack entries, for example two entries when
        // passed 2.
        getGlobals().setLastViewedGroup(null);
        ComparisonGroupsEmptyDialog dialog = new ComparisonGroupsEmptyDialog();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mFragmentHelper.popBackStack(amountOfFragmentsToPop);
            }
        });
        // The dialog uses the main activity's manager, while the toast needs isAdded because
        // getActivity is null once detached.
        dialog.show(getGlobals().getMainActivity().getSupportFragmentManager(), "empty_groups");
        if (isAdded()) {
            Toast.makeText(getActivity(), getString(R.string.removed_from_comparison), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request items that corresponds to group
     *
     * @param group - group for loading
     */
    protected void loadComparisonDataByGroup(final ComparisonGroup group) {
        getServer().getComparisonGoods(new ServerResponseHandler(CompareGoodGroups.class) {

            // Each sub-request decrements this in onAnyResult, and onJobComplete runs only when an
            // onSuccess finds it at zero, which requires onAnyResult to be delivered before
            // onSuccess. For example, item info answers first (2 to 1) and its onSuccess sees 1
            // and waits; comparison info then answers (1 to 0) and its onSuccess sees 0 and runs
            // the job.
            private int mTaskCounter = 2; // because we have 2 calls.
            private ItemList mItemList;
            private ComparisonContainer mComparisonContainer;
            private ComparisonItemIdList mComparisonItemIdList;
            // This handler field shadows the fragment's field of the same name; the fragment's
            // copy is assigned separately in onJobComplete.
            private ComparisonGroupSettings mComparisonGroupSettings;

            private void onSubTaskComplete() {
                mTaskCounter--;
            }

            private void onSubTaskCallbackHandled() {
                if (mTaskCounter == 0) onJobComplete();
            }

            private void onJobComplete() {
                // A missing container, models or groups ends the job (with a toast while attached),
                // leaving settings and the stale flag untouched.
                if (mComparisonContainer == null || mComparisonContainer.models == null || mComparisonContainer.groups == null) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getString(R.string.empty_server_response), Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                mergeItemInfoInItemComparison();

                // Looked up by group id in the globals; prepareComparisonData then changes these
                // settings in place.
                mComparisonGroupSettings = getGlobals().getComparisonGroupSettings(group.id);
                prepareComparisonData();

                // TODO this extra call should be removed and normal fixes should performed
                getGlobals().setLastViewedGroup(group);
                // Set after the group is recorded as last viewed, so getGroupSettings looks up
                // this same group id.
                ComparisonFragment.this.mComparisonGroupSettings = getGlobals().getComparisonGroupSettings(group.id);
                // This refers to the handler's own shadowing field, fetched from the globals in
                // the same way.
                mComparisonGroupSettings.setStaleData(false);

                onGroupComparisonDataLoad(group.id, mComparisonGroupSettings.getItemComparisonData(), mComparisonContainer.models);
            }

            /**
             * Method add info from {@link ItemList} into {@link ComparisonItem}
             */
            private void mergeItemInfoInItemComparison() {
                // For each model, a linear search over the items finds the one with a matching id
                // and attaches it. Models without a match keep their previous item, and the cost
                // grows with models times items.
                for (int i = 0; i < mComparisonContainer.models.size(); i++)
                    for (Item item : mItemList)
                        if (item.getId() == mComparisonContainer.models.get(i).id) {
                            mComparisonContainer.models.get(i).item = item;
                            break;
                        }
            }

            /**
             * Method prepare data structure for using in pager
             */
            private void prepareComparisonData() {

                if (mComparisonGroupSettings.isEmpty()) {
                    ComparisonHelper.sortKeyListByGroups(mComparisonGroupSettings.getVisibleKeyOrder(),
                            ComparisonHelper.joinKeys(mComparisonContainer.models),
                            mComparisonContainer.groups);
                } else { // Can be not empty for small update, don't need to update all groups, we only need to know visible and hidden groups!
                    ComparisonHelper.sortKeyListByPreference(mComparisonGroupSettings.getVisibleKeyOrder(),
                            mComparisonGroupSettings.getHiddenKeyOrder(),
                            ComparisonHelper.joinKeys(mComparisonContainer.models));
                    // After updating, we need to update all descriptions in compare data
                }
                // Runs after either branch, so the settings' item comparison data follows the
                // newly received models.
                ComparisonHelper.updateItemList(mComparisonGroupSettings.getItemComparisonData(), mComparisonContainer.models);
            }

            @Override
            protected void onSuccess(Object data) {
                CompareGoodGroups compareGoodGroups = (CompareGoodGroups) data;
                mComparisonItemIdList = new ComparisonItemIdList();
                // The response maps item id to group id. For example, {11:5, 12:7, 13:5} with
                // group 5 keeps 11 and 13, in keySet iteration order.
                for (int id : compareGoodGroups.keySet())
                    if (compareGoodGroups.get(id) == group.id)
                        mComparisonItemIdList.add(id);

                final int[] arrayOfItemsIds = IntListUtils.makeIntArrayFromIntList(mComparisonItemIdList);

                //  call getItemInfo
                getServer().getItemInfo(arrayOfItemsIds, new ServerResponseHandler(ItemList.class) {

                    @Override
                    protected void onSuccess(Object data) {
                        mItemList = (ItemList) data;
                        Log.d("items", mItemList.toString());
                        Utils.tagScreen(getActivity(), Screens.ComparisonMap.from(mItemList));
                        onSubTaskCallbackHandled();
                    }

                    @Override
                    protected void onErrorOrWrongData(boolean isSuccess, Object response) {
                        super.onErrorOrWrongData(isSuccess, response);
                        onSubTaskComplete();
                    }

                    @Override
                    protected void onAnyResult(boolean isSuccess, Object response) {
                        super.onAnyResult(isSuccess, response);
                        onSubTaskComplete();
                    }
                });

                //  call getComparisonInfo
                getServer().getComparisonInfo(arrayOfItemsIds, new ServerResponseHandler(ComparisonContainer.class) {
                    @Override
                    protected void onSuccess(Object data) {
                        mComparisonContainer = (ComparisonContainer) data;
                        onSubTaskCallbackHandled();
                    }

                    @Override
                    protected void onAnyResult(boolean isSuccess, Object response) {
                        super.onAnyResult(isSuccess, response);
                        onSubTaskComplete();
                    }
                });
            }
        });
    }

    @Override
    protected void onFirstCreate() {
        super.onFirstCreate();
        setFragmentTag("ComparingPage");
    }

    /**
     * Callback for successful loading comparison data for group
     *
     * @param selectedGroupId    - an id of just loaded group
     * @param itemComparisonData - data received during loading
     * @param items              - items in current group
     */
    protected abstract void onGroupComparisonDataLoad(int selectedGroupId, List<ComparisonItem> itemComparisonData,
                                                      List<ComparisonItem> items);
}
