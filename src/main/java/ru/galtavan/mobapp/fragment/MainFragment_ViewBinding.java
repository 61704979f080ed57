/*
 * Fills MainFragment's five view fields from the given source when bound. findRequiredViewAsType
 * is given each field's name and expected type, so a missing or mismatched view fails with that
 * field named. unbind sets the same fields back to null and drops the target.
 */
package ru.galtavan.mobapp.fragment;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.view.WrapContentViewPager;

// Generated code from Butter Knife. Do not modify!
public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder {
  protected T target;

  public MainFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mTabLayout = finder.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = finder.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", WrapContentViewPager.class);
    target.mAppBarLayout = finder.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mSearchView = finder.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", Button.class);
    target.mCategoriesRecycler = finder.findRequiredViewAsType(source, R.id.categories_recycler, "field 'mCategoriesRecycler'", RecyclerView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mAppBarLayout = null;
    target.mSearchView = null;
    target.mCategoriesRecycler = null;

    this.target = null;
  }
}
