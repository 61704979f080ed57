/*
 * Copies view references from a layout into the fields of a DeliveryAddressFragment and clears
 * them again. The constructor looks up each view by resource id in the given source through the
 * ButterKnife Finder and stores it in the matching target field. unbind nulls every one of those
 * fields and then drops the target, so a second unbind call fails. The target must already be
 * constructed before binding, and each looked-up id must exist in the source layout.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.view.DelayAutoCompleteTextView;
import ru.galtavan.mobapp.view.expandable.ExpandableLayout;

public class DeliveryAddressFragment_ViewBinding<T extends DeliveryAddressFragment> implements Unbinder {
    /**
     * The fragment whose fields are filled; it stays non-null until unbind, which uses null here
     * to mean the bindings are gone.
     */
    protected T target;

    /**
     * Every lookup is a required one, so ButterKnife throws if an id is missing from the source,
     * and its message names the quoted field. The typed lookups also cast the found view to the
     * given class.
     */
    public DeliveryAddressFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mContinue = finder.findRequiredViewAsType(source, R.id.continued, "field 'mContinue'", Button.class);
        target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        // mContent and mAddressCreateButton are looked up without a type, so they get a plain View
        // reference.
        target.mContent = finder.findRequiredView(source, R.id.content, "field 'mContent'");
        target.mCity = finder.findRequiredViewAsType(source, R.id.city, "field 'mCity'", DelayAutoCompleteTextView.class);
        target.mStreet = finder.findRequiredViewAsType(source, R.id.street, "field 'mStreet'", DelayAutoCompleteTextView.class);
        target.mBuilding = finder.findRequiredViewAsType(source, R.id.building, "field 'mBuilding'", DelayAutoCompleteTextView.class);
        target.mCityProgress = finder.findRequiredViewAsType(source, R.id.cityProgress, "field 'mCityProgress'", ProgressBar.class);
        target.mStreetProgress = finder.findRequiredViewAsType(source, R.id.streetProgress, "field 'mStreetProgress'", ProgressBar.class);
        target.mHomeProgress = finder.findRequiredViewAsType(source, R.id.homeProgress, "field 'mHomeProgress'", ProgressBar.class);
        target.mFlat = finder.findRequiredViewAsType(source, R.id.flat, "field 'mFlat'", EditText.class);
        target.mIndex = finder.findRequiredViewAsType(source, R.id.index, "field 'mIndex'", EditText.class);
        target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.addresses_recycler, "field 'mRecyclerView'", RecyclerView.class);
        target.mAddressCreateLayout = finder.findRequiredViewAsType(source, R.id.address_group, "field 'mAddressCreateLayout'", ExpandableLayout.class);
        target.mAddressCreateButton = finder.findRequiredView(source, R.id.address_create, "field 'mAddressCreateButton'");
        target.mScrollView = finder.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", NestedScrollView.class);
        target.mNewAddressCheck = finder.findRequiredViewAsType(source, R.id.checkbox, "field 'mNewAddressCheck'", CompoundButton.class);
        target.mStreetInput = finder.findRequiredViewAsType(source, R.id.street_input, "field 'mStreetInput'", TextInputLayout.class);
        target.mBuildingInput = finder.findRequiredViewAsType(source, R.id.build_input, "field 'mBuildingInput'", TextInputLayout.class);
        target.mFlatInput = finder.findRequiredViewAsType(source, R.id.flat_input, "field 'mFlatInput'", TextInputLayout.class);
        target.mIndexInput = finder.findRequiredViewAsType(source, R.id.index_inpit, "field 'mIndexInput'", TextInputLayout.class);
        target.mCityInput = finder.findRequiredViewAsType(source, R.id.city_input, "field 'mCityInput'", TextInputLayout.class);
    }

    /**
     * The fields are cleared in the same order they were bound. The null check means only the
     * first call after construction does any work; a repeated call throws IllegalStateException.
     */
    @Override public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mContinue = null;
        target.mProgressBar = null;
        target.mContent = null;
        target.mCity = null;
        target.mStreet = null;
        target.mBuilding = null;
        target.mCityProgress = null;
        target.mStreetProgress = null;
        target.mHomeProgress = null;
        target.mFlat = null;
        target.mIndex = null;
        target.mRecyclerView = null;
        target.mAddressCreateLayout = null;
        target.mAddressCreateButton = null;
        target.mScrollView = null;
        target.mNewAddressCheck = null;
        target.mStreetInput = null;
        target.mBuildingInput = null;
        target.mFlatInput = null;
        target.mIndexInput = null;
        target.mCityInput = null;

        // Dropping the target here is what makes a later unbind call hit the check above.
        this.target = null;
    }
}
