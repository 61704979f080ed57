/*
 * Fills SearchParentFragment's pager, tab layout and app bar fields from the source view when
 * constructed, and unbind sets them back to null and drops the target reference.
 */
package ru.galtavan.mobapp.fragment.search;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;

public class SearchParentFragment_ViewBinding<T extends SearchParentFragment> implements Unbinder {
  protected T target;

  public SearchParentFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The required lookups throw when an id is missing or has the wrong type, so all three fields
    // are non-null once the constructor returns.
    target.mViewPager = finder.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mTabLayout = finder.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mAppBarLayout = finder.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBarLayout'", AppBarLayout.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // The target is cleared at the end of unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;
    target.mTabLayout = null;
    target.mAppBarLayout = null;

    this.target = null;
  }
}
