/*
 * Shows a captcha by starting CaptchaActivity with the base64 image in the "CAPTCHA" extra;
 * execute() itself does not advance the chain. RequestCaptcha registers this step with the server
 * as its captcha listener, and OnCaptcha moves on to the next link, normally the EmailAuth.
 */
package ru.galtavan.mobapp.server.AuthChain;

import android.content.Context;
import android.content.Intent;

import ru.galtavan.mobapp.activity.CaptchaActivity;
import ru.galtavan.mobapp.server.Captcha;
import ru.galtavan.mobapp.server.Server;

@Deprecated
public class ShowCaptcha extends BaseChain implements CaptchaListener{

    public static final String CAPTCHA_PREF_KEY = "captcha_key";
    Context context;
    Captcha captcha;
    private Server server;

    @Override
    public void OnCaptcha() {
        next();
    }

    public ShowCaptcha(Context context, Captcha captcha,Server server, BaseChain next ) {
        this.next = next;
        this.context = context;
        this.captcha = captcha;
        this.server = server;
    }

    @Override
    public void execute() {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
        context.startActivity(new Intent(context, CaptchaActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("CAPTCHA",captcha.getCaptchaBase64()));
    }
}
