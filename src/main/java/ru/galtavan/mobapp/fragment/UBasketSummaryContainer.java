/*
 * Contract for screens that add or remove extra bottom padding sized by the basket summary height.
 */
package ru.galtavan.mobapp.fragment;

import ru.galtavan.mobapp.R;

public interface UBasketSummaryContainer {
  int PADDING_DIMEN_RES = R.dimen.basket_summary_height;

  void setAdditionalBottomPadding();
  void removeAdditionalBottomPadding();
}
