/*
 * Dialog telling the user that the bonus section is not available in the app, with a cancel button
 * that dismisses it and a button that opens the bonus page in a browser.
 */
package ru.galtavan.mobapp.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

public class XXLBonusDialogFragment extends BaseDialogFragment {

    @Override
    protected Builder build(Builder builder) {
        return builder.setTitle("Раздел пока недоступен")
                .setNegativeButton("Отменить", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                })
                .setPositiveButton("Перейти на сайт", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view intent lets the system choose the app, and this handler does
                        // not dismiss the dialog itself.
                        startActivity(
                            new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("http://www.shopsite.example/cabinet/bonus"))
                        );
                    }
                })
                .setMessage("Для управления XXL-бонусами воспользуйтесь сайтом www.shopsite.example");
    }

}
