/*
 * Fills the fragment's pager and indicator fields from the inflated layout, and clears them again
 * on unbind.
 */
package ru.galtavan.mobapp.fragment.item;

import android.support.v4.view.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import me.relex.circleindicator.CircleIndicator;

import ru.galtavan.mobapp.R;

public class ItemPhotoPagerFragment_ViewBinding<T extends ItemPhotoPagerFragment> implements Unbinder {
  protected T target;

  public ItemPhotoPagerFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails if an id is missing or its view has a different type; the
    // quoted text names the field in that error.
    target.mViewPager = finder.findRequiredViewAsType(source, R.id.photo_pager, "field 'mViewPager'", ViewPager.class);
    target.mIndicator = finder.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CircleIndicator.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // unbind may run only once; it drops the target, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewPager = null;
    target.mIndicator = null;

    this.target = null;
  }
}
