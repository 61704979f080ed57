/*
 * Looks up the title, subtitle and checkbox views of a tariff row by id and stores them in the
 * holder's fields, then clears them again on unbind; the holder's content field is not set here.
 */
package ru.galtavan.mobapp.fragment.order.shop;

import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ru.galtavan.mobapp.R;

public class DeliveryTariffsAdapter$ViewHolder_ViewBinding<T extends DeliveryTariffsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  public DeliveryTariffsAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.title = finder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = finder.findRequiredViewAsType(source, R.id.subTitle, "field 'subtitle'", TextView.class);
    target.checkBox = finder.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", CompoundButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails because the first one nulls the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.subtitle = null;
    target.checkBox = null;

    this.target = null;
  }
}
