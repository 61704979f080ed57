/*
 * Base for item photo pagers that builds lists of photo URLs from an item id, leaving mBannerUrls
 * for subclasses to fill.
 */
package ru.galtavan.mobapp.fragment.item;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.bl.ItemImageHelper;
import ru.galtavan.mobapp.fragment.UFragment;

public abstract class BasePhotoPagerFragment extends UFragment {

    protected List<String> mBannerUrls = new ArrayList<>();

    protected List<String> makeBannerUrls(int itemId, int photoCount, boolean isBigPhoto) {
        List<String> bannerUrls = new ArrayList<>(photoCount);

        // Indices run from 0 to photoCount - 1, so a count of 3 gives images 0, 1 and 2. A count
        // of 0 gives an empty list, and a negative count makes the ArrayList constructor throw.
        for (int i = 0; i < photoCount; i++) {
            bannerUrls.add(isBigPhoto ? ItemImageHelper.getBigImageUri(itemId, i) :
                    ItemImageHelper.getAverageImageUri(itemId, i));
        }

        return bannerUrls;
    }

}
