/*
 * Full-screen photo viewer for one item. onCreate reads item_id, photo_count and position from the
 * intent extras and builds one big-image URL per photo. The URLs are shown in a ViewPager with a
 * circle page indicator. Tapping a photo toggles the top toolbar and bottom bar through the
 * adapter's callback.
 */
package ru.galtavan.mobapp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import ru.galtavan.mobapp.GlobalServices;
import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.bl.ItemImageHelper;
import ru.galtavan.mobapp.view.ImageViewPagerAdapter;
import ru.galtavan.mobapp.view.PhotoViewPagerAdapter;
import ru.galtavan.mobapp.view.layout.AnimatableLayout;

public class PhotoPreviewActivity extends AppCompatActivity{
    protected ImageViewPagerAdapter mAdapter;
    ViewPager mViewPager;
    AnimatableLayout mToolbar;
    AnimatableLayout mBottomBar;
    protected List<String> mBannerUrls = new ArrayList<>();

    /**
     * Returns n URLs for photo indices 0 to n-1 of the given item. For example, n = 3 gives images
     * 0, 1 and 2, big or average size by the flag, and n = 0 gives an empty list.
     */
    protected List<String> makeBannerUrls(int id, int n, boolean big){
        final List<String> _mBannerUrls = new ArrayList<>(n);
        for(int i=0;i<n;i++) {
            _mBannerUrls.add(big ? ItemImageHelper.getBigImageUri(id, i) : ItemImageHelper.getAverageImageUri(id, i));
        }
        return _mBannerUrls;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_photo_preview);
        mToolbar = (AnimatableLayout) findViewById(R.id.toolbar);
        mBottomBar = (AnimatableLayout) findViewById(R.id.bottom_bar);
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        Bundle bundle = getIntent().getExtras();
        // Missing int extras read as 0, so a missing photo_count gives an empty pager and a
        // missing position opens the first page.
        mBannerUrls = makeBannerUrls(bundle.getInt("item_id"), bundle.getInt("photo_count"), true);
        mAdapter = makeAdapter(mBannerUrls);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(mAdapter);
        // The starting page is set after the adapter is attached, since the pager has no pages
        // before that.
        mViewPager.setCurrentItem(bundle.getInt("position"));
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);
    }
    private void changeUiVisibility(){
        mToolbar.changeVisibility();
        mBottomBar.changeVisibility();
    }
    public ImageLoader getImageLoader() {
        return ((GlobalServices)getApplication()).getImageLoader();
    }
    /**
     * Overridable factory; the adapter's tap callback ignores the view and coordinates and just
     * toggles both bars.
     */
    public ImageViewPagerAdapter makeAdapter(List<String> list){

        return new PhotoViewPagerAdapter(this, list, getImageLoader(), (view, x, y) -> changeUiVisibility());}
}
