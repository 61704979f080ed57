package ru.galtavan.mobapp.activity;

import android.os.Bundle;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.UActivity;
import ru.galtavan.mobapp.fragment.security.CaptchaFragment;
import ru.galtavan.mobapp.server.Server;

public class CaptchaActivity extends UActivity {
    private String captcha = null;

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.a_captcha);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Введите код с картинки");

		// The fragment is added only on first creation, because after recreation the fragment
		// manager already holds it.
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
			CaptchaFragment fragment = CaptchaFragment.newInstanse( getIntent().getStringExtra("CAPTCHA"));
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the screen finishes, the recovery server gets a value: the captcha that was set, or
        // "cancel" if none was set or back was pressed. A rotation leaves the wait running.
        if (isFinishing())
            getServer().setCaptcha( captcha == null ? "cancel": captcha);
    }

    @Override
    public void onBackPressed() {
        captcha = "cancel";
        finish();
    }

    @Override
    public Server getServer() {
        return super.getServer().getRecoveryServer();
    }
}
