/*
 * Shows an item's photos at full size in a swipeable pager that opens at a chosen photo.
 * getInstance stores the item id, photo count and start position as arguments. onCreate turns them
 * into big-image URLs and an adapter, and onCreateView builds a ViewPager in code around that
 * adapter. The adapter is created once per fragment instance, so each recreated view reuses it.
 */
package ru.galtavan.mobapp.fragment.item;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.galtavan.mobapp.view.ImageViewPagerAdapter;
import ru.galtavan.mobapp.view.PhotoViewPagerAdapter;

public class InnerPhotoPagerFragment extends BasePhotoPagerFragment {

    protected ImageViewPagerAdapter mAdapter;

    public static InnerPhotoPagerFragment getInstance(String name, int itemId, int position, int photoCount) {
        InnerPhotoPagerFragment fragment = new InnerPhotoPagerFragment();
        Bundle args = new Bundle();
        args.putInt("item_id", itemId);
        args.putInt("photo_count", photoCount);
        args.putInt("position", position);
        fragment.setArguments(name, args);

        return fragment;
    }

    /**
     * Public factory for the pager adapter over the given URLs; onCreate calls it once with the
     * big-image list.
     */
    public ImageViewPagerAdapter makeAdapter(List<String> bannerUrls) {
        return new PhotoViewPagerAdapter(getActivity(), bannerUrls, getImageLoader(), null);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // These keys must match the ones written in getInstance, or getInt silently returns 0.
        int itemId = getArguments().getInt("item_id");
        int photoCount = getArguments().getInt("photo_count");

        mBannerUrls = makeBannerUrls(itemId, photoCount, true);

        mAdapter = makeAdapter(mBannerUrls);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager viewPager = new ViewPager(getActivity());
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(getArguments().getInt("position"));
        return viewPager;
    }

}
