/*
 * Shows an item's photos in a swipeable pager with a dot indicator, and opens a full-screen
 * preview of the current photo when a photo is tapped. onCreate builds the photo URL list from the
 * item id and photo count in the arguments and creates the adapter, so the adapter already exists
 * when onCreateView attaches it to the pager. A page-change listener tracks the selected page in
 * mCurrentPage, which is written to saved state and restored when the view is rebuilt. Every page
 * shares one click listener, which reads the same arguments to tag an analytics event and to build
 * the preview intent.
 */
package ru.galtavan.mobapp.fragment.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.PhotoPreviewActivity;
import ru.galtavan.mobapp.util.DimensionUtils;
import ru.galtavan.mobapp.util.analytics.Events;
import ru.galtavan.mobapp.util.analytics.Utils;
import ru.galtavan.mobapp.view.ImageViewPagerAdapter;

public class ItemPhotoPagerFragment extends BasePhotoPagerFragment {

    /**
     * These argument keys are also used for the preview intent extras, so the preview screen must
     * read ITEM_ID, PHOTO_COUNT and POSITION under these same strings.
     */
    private static final String ITEM_ID = "item_id";
    private static final String PHOTO_COUNT = "photo_count";
    private static final String ITEM_NAME = "item_name";
    public static final String CURRENT_POSITION_KEY = "CURRENT_POSITION";
    private static final String POSITION = "position";

    private ImageViewPagerAdapter mAdapter;
    /**
     * Index of the visible page; it starts at 0 and is then updated by swipes and restored from
     * saved state.
     */
    private int mCurrentPage;
    /**
     * Package-private because ItemPhotoPagerFragment_ViewBinding assigns both fields directly and
     * nulls them on unbind.
     */
    CircleIndicator mIndicator;
    ViewPager mViewPager;

    private View.OnClickListener mOnPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps do nothing while the adapter holds no photos.
            if (!mAdapter.isEmpty()) {
                String itemName = getArguments().getString(ITEM_NAME);
                final int itemId = getArguments().getInt(ITEM_ID, 0);
                // The one-argument getInstance stores no name, so fragments built that way never
                // tag this event; an item id of 0 is also treated as absent.
                if (itemId != 0 && itemName != null) {
                    Utils.tagEvent(getActivity(), Events.ProductEventMap.photoClick(itemId, itemName));
                }
                Intent intent = new Intent(getContext(), PhotoPreviewActivity.class);
                Bundle b = new Bundle();
                b.putInt(ITEM_ID, getArguments().getInt(ITEM_ID));
                b.putInt(PHOTO_COUNT, getArguments().getInt(PHOTO_COUNT));
                // mCurrentPage, not the tapped view, picks the photo the preview opens on.
                b.putInt(POSITION, mCurrentPage);
                intent.putExtras(b);
                getContext().startActivity(intent);
            }
        }
    };

    public static ItemPhotoPagerFragment getInstance(final int itemId, final int photoCount, final String itemName) {
        ItemPhotoPagerFragment fragment = new ItemPhotoPagerFragment();

        final Bundle args = new Bundle();
        args.putInt(ITEM_ID, itemId);
        args.putString(ITEM_NAME, itemName);
        args.putInt(PHOTO_COUNT, photoCount);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores no name or photo count, so getInt returns 0 for PHOTO_COUNT and onCreate passes a
     * count of 0 to makeBannerUrls.
     */
    public static ItemPhotoPagerFragment getInstance(final int itemId) {
        ItemPhotoPagerFragment fragment = new ItemPhotoPagerFragment();

        final Bundle args = new Bundle();
        args.putInt(ITEM_ID, itemId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.v_item_photo, container, false);
        ButterKnife.bind(this, v);

        DimensionUtils.setViewSizeFromScreenWidth(mViewPager, 1.0f, 1.0f);

        mViewPager.setAdapter(mAdapter);
        // The indicator is hidden only for exactly one photo; any other count, including zero,
        // binds it to the pager.
        if (mAdapter.getCount() == 1) {
            mIndicator.setVisibility(View.GONE);
        } else {
            mIndicator.setViewPager(mViewPager);
        }
        // A saved position replaces the in-memory value; passing false to setCurrentItem jumps to
        // the page without a scroll animation.
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_POSITION_KEY)) {
            mCurrentPage = savedInstanceState.getInt(CURRENT_POSITION_KEY);
        }
        mViewPager.setCurrentItem(mCurrentPage, false);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Keeps mCurrentPage in step with swipes, so both the tap handler and
                // onSaveInstanceState see the visible page.
                ItemPhotoPagerFragment.this.mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(final int state) {

            }
        });

        return v;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_POSITION_KEY, mCurrentPage);
    }

    public ItemPhotoPagerFragment() {
        super();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onCreateView, which reads mAdapter; the URLs are appended to the
        // inherited mBannerUrls list that the adapter receives.
        mBannerUrls.addAll(makeBannerUrls(getArguments().getInt(ITEM_ID), getArguments().getInt(PHOTO_COUNT),true));
        mAdapter = makeAdapter(mBannerUrls);
    }

    public ImageViewPagerAdapter makeAdapter(List<String> bannerUrls) {
        return new ItemPhotoPagerAdapter(getActivity(), bannerUrls, getImageLoader(), mOnPhotoClickListener);
    }

    /**
     * Static nested class, so it keeps no hidden reference to the fragment and reaches it only
     * through the listener it is given.
     */
    private static class ItemPhotoPagerAdapter extends ImageViewPagerAdapter {

        private View.OnClickListener mListener;

        private ItemPhotoPagerAdapter(Context context, List<String> bannerUrls, ImageLoader imageLoader, View.OnClickListener listener) {
            super(context, bannerUrls, imageLoader);
            this.mListener = listener;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View item = (View) super.instantiateItem(container, position);
            item.setOnClickListener(mListener);
            return item;
        }

    }

}
