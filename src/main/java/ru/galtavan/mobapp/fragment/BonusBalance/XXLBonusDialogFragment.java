/*
 * Builds a dialog saying this section is unavailable, with a cancel button that dismisses it and a
 * button that opens the bonus page of the website through a VIEW intent.
 */
package ru.galtavan.mobapp.fragment.BonusBalance;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.avast.android.dialogs.core.BaseDialogFragment;

public class XXLBonusDialogFragment extends BaseDialogFragment {
    @Override
    protected Builder build(Builder builder) {
        return builder
                .setTitle("Раздел пока недоступен")
                .setNegativeButton("Отменить", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                })
                .setPositiveButton("Перейти на сайт", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This button starts the browser activity without dismissing the dialog
                        // itself.
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.shop.example/cabinet/bonus")));
                    }
                })
                .setMessage("Для управления XXL-бонусами воспользуйтесь сайтом www.shop.example");

    }


}
