/*
 * Contract for the prorogue flag and its actions; the edit adapter reads isProrogue and passes
 * unavailable rows to prorogueItems or prorogueItemsToBookmarks.
 */
package ru.galtavan.mobapp.fragment.basketlist.mode.edit;

import java.util.List;

import ru.galtavan.mobapp.AsyncTaskListener;
import ru.galtavan.mobapp.basket.BasketRow;

public interface ProrogueProvider {

    boolean isProrogue();

    void returnProroguedItems();

    void prorogueItems(List<BasketRow> basketRows);

    void prorogueItemsToBookmarks(List<BasketRow> basketRows, AsyncTaskListener<Boolean> listener);
}
