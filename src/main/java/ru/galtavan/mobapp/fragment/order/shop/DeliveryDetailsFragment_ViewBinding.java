/*
 * Binds eleven views from an inflated layout onto fields of a DeliveryDetailsFragment, and clears
 * them again. The constructor looks up each view by id through the Finder. Most lookups use
 * findRequiredViewAsType, which also casts the view to the field's type; three fields are left as
 * plain View. unbind nulls every field and then the stored target, so the binding can be cleared
 * only once.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;

public class DeliveryDetailsFragment_ViewBinding<T extends DeliveryDetailsFragment> implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value means the bindings are already cleared.
   */
  protected T target;

  public DeliveryDetailsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The quoted field description is passed to the Finder so that a missing or wrongly typed view
    // can be named in the failure it raises.
    target.mTabLayout = finder.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = finder.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.mAdditionally = finder.findRequiredViewAsType(source, R.id.add_cost, "field 'mAdditionally'", TextView.class);
    target.mFloorGroup = finder.findRequiredView(source, R.id.floor_group, "field 'mFloorGroup'");
    target.mFloorCheck = finder.findRequiredViewAsType(source, R.id.flor, "field 'mFloorCheck'", CompoundButton.class);
    target.mLiftCheck = finder.findRequiredViewAsType(source, R.id.lift, "field 'mLiftCheck'", CompoundButton.class);
    target.mRadioLift = finder.findRequiredViewAsType(source, R.id.radio_lift, "field 'mRadioLift'", TextView.class);
    target.mContinue = finder.findRequiredViewAsType(source, R.id.continued, "field 'mContinue'", Button.class);
    target.mLiftGroup = finder.findRequiredView(source, R.id.lift_group, "field 'mLiftGroup'");
    target.mFloor = finder.findRequiredViewAsType(source, R.id.floor, "field 'mFloor'", TextView.class);
    target.mRoot = finder.findRequiredView(source, R.id.container, "field 'mRoot'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind finds target null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mAdditionally = null;
    target.mFloorGroup = null;
    target.mFloorCheck = null;
    target.mLiftCheck = null;
    target.mRadioLift = null;
    target.mContinue = null;
    target.mLiftGroup = null;
    target.mFloor = null;
    target.mRoot = null;

    // Dropping the target reference lets the fragment be collected and arms the guard above.
    this.target = null;
  }
}
