/*
 * Looks up six views by id in the source and assigns them to the fragment's package-private
 * fields; findRequiredView fails with the quoted field name when an id is missing. unbind clears
 * those fields and the target reference so the views can be released.
 */
package ru.galtavan.mobapp.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.view.DescriptionTextView;
import ru.galtavan.mobapp.view.item.CharacteristicsListView;

public class CharacteristicsListFragment_ViewBinding<T extends CharacteristicsListFragment> implements Unbinder {
  protected T target;

  public CharacteristicsListFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mInstructionsToolbar = finder.findRequiredView(source, R.id.toolbar_i_v, "field 'mInstructionsToolbar'");
    target.mInstructionsLayout = finder.findRequiredView(source, R.id.instruction_layout, "field 'mInstructionsLayout'");
    target.mVideoLayout = finder.findRequiredView(source, R.id.video_layout, "field 'mVideoLayout'");
    target.mCharLayout = finder.findRequiredViewAsType(source, R.id.item_characteristics, "field 'mCharLayout'", CharacteristicsListView.class);
    target.mDescriptionTextView = finder.findRequiredViewAsType(source, R.id.item_description_text, "field 'mDescriptionTextView'", DescriptionTextView.class);
    target.mInstructionsVideoBounder = finder.findRequiredView(source, R.id.i_v_bounder, "field 'mInstructionsVideoBounder'");
  }

  /**
   * Nulling target makes a second unbind throw instead of silently clearing again.
   */
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mInstructionsToolbar = null;
    target.mInstructionsLayout = null;
    target.mVideoLayout = null;
    target.mCharLayout = null;
    target.mDescriptionTextView = null;
    target.mInstructionsVideoBounder = null;

    this.target = null;
  }
}
