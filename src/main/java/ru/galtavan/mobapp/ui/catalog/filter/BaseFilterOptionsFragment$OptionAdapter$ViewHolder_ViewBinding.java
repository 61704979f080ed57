/*
 * Fills the option row holder's checkbox and title fields from the row view on construction and
 * clears them on unbind; the held target doubles as a flag, so a second unbind throws.
 */
package ru.galtavan.mobapp.ui.catalog.filter;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.view.CheckBox;

public class BaseFilterOptionsFragment$OptionAdapter$ViewHolder_ViewBinding<T extends BaseFilterOptionsFragment.OptionAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public BaseFilterOptionsFragment$OptionAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Required lookup: if the id is absent or the view is of another type, the finder fails, and
    // the quoted field description names the culprit.
    target.checkBox = finder.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CheckBox.class);
    target.optionName = finder.findRequiredViewAsType(source, R.id.option_name, "field 'optionName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.checkBox = null;
    target.optionName = null;

    this.target = null;
  }
}
