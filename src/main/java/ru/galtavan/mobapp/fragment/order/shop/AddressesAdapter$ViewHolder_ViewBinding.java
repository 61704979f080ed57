/*
 * Looks up the row's title, subtitle and checkbox views by id when it is constructed and writes
 * them into the holder's fields. unbind clears those fields and drops the holder.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;

public class AddressesAdapter$ViewHolder_ViewBinding<T extends AddressesAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public AddressesAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from the row or the view has a different
    // type; the quoted text names the field in that error.
    target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = finder.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.checkBox = finder.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CompoundButton.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.subtitle = null;
    target.checkBox = null;

    this.target = null;
  }
}
