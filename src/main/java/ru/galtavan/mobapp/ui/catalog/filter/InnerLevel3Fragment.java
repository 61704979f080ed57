package ru.galtavan.mobapp.ui.catalog.filter;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import de.greenrobot.event.EventBus;

import ru.galtavan.mobapp.fragment.UDataServiceFragment;
import ru.galtavan.mobapp.model.CategoryInfo;
import ru.galtavan.mobapp.model.DiscountInfoMap;
import ru.galtavan.mobapp.ui.catalog.level3.Level3Fragment;

/**
 * A screen shown inside Level3Fragment's container (the item list, the filters, the sorting). The
 * parent loads the category data and posts it on the event bus; this base receives it for the
 * fragment's whole lifetime and hands it to onDataReceive. Subclasses also get the bus events they
 * declare handlers for.
 */
public abstract class InnerLevel3Fragment extends UDataServiceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The Level3Fragment this screen is shown in, or null when it is not inside one.
     */
    public Level3Fragment getLevel3Fragment() {
        Fragment parent = getParentFragment();
        return parent instanceof Level3Fragment ? (Level3Fragment) parent : null;
    }

    public void onEventMainThread(Level3Fragment.Events.NormalCatalogDataReceivedEvent event) {
        onDataReceive(event.getCategoryInfo());
    }

    public void onEventMainThread(Level3Fragment.Events.DiscountCatalogDataReceivedEvent event) {
        onDataReceive(event.getCategoryInfo(), event.getDiscountInfo());
    }

    /**
     * A page of an ordinary catalog arrived.
     */
    protected void onDataReceive(CategoryInfo categoryInfo) {
        setIsDataLoaded(true);
    }

    /**
     * A page of the discount catalog arrived, with the discounts of its items. This does not call
     * onDataReceive(CategoryInfo); subclasses that want both do it themselves.
     */
    protected void onDataReceive(CategoryInfo categoryInfo, DiscountInfoMap discountInfo) {
        setIsDataLoaded(true);
    }
}
