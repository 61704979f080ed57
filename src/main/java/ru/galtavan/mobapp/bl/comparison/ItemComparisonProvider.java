/*
 * Declares asynchronous calls that add one item id to, or remove one or several ids from, the
 * comparison set, each reporting through a listener.
 */
package ru.galtavan.mobapp.bl.comparison;

import ru.galtavan.mobapp.AsyncTaskListener;

public interface ItemComparisonProvider {
	void addItemInComparisonBundle(int id, AsyncTaskListener<Void> listener);
	void removeItemsFromComparisonBundle(int[] ids, AsyncTaskListener<Void> listener);
	void removeItemFromComparisonBundle(int id, AsyncTaskListener<Void> listener);
}
