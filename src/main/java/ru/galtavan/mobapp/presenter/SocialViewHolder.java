/*
 * Finds the VK and Facebook image buttons in a root view and tags them "vkontakte" and "facebook",
 * the values SocialAuthPresenterImp reads to pick a provider. It then lets one click listener be
 * set on both buttons.
 */
package ru.galtavan.mobapp.presenter;

import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import ru.galtavan.mobapp.R;

public class SocialViewHolder {

    public final ImageButton vk;

    public final ImageButton fb;

    List<ImageButton> buttons;

    public SocialViewHolder(View view) {
        vk = (ImageButton) view.findViewById(R.id.vk);
        fb = (ImageButton) view.findViewById(R.id.fb);
        buttons = new ArrayList<>(5);
        buttons.add(vk);
        buttons.add(fb);

        vk.setTag("vkontakte");
        fb.setTag("facebook");
    }

    public void setButtonsOnClikListener(View.OnClickListener listener) {
        for (ImageButton v : buttons) {
            v.setOnClickListener(listener);
        }
    }

}
