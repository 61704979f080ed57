/*
 * Handles social login button clicks and opens the follow-up social view.
 */
package ru.galtavan.mobapp.presenter;

import android.view.View;

public interface SocialAuthPresenter {

    void onSocialButtonClick(View view);

    void onStartSocialViewView(String stringResult);

}
