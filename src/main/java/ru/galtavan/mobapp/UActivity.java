/*
 * Base activity that pins the font scale, registers itself with ErrorHandler as the error display,
 * and gives subclasses global state, the image loader and the server through the application
 * object. Registration and isResumed are set in onResume and undone in onPause, so they hold only
 * while the activity is in the foreground. It also offers error-dialog helpers and size helpers
 * that scale a layout by screen width.
 */
package ru.galtavan.mobapp;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;

import ru.galtavan.mobapp.server.Server;
import ru.galtavan.mobapp.util.DialogUtils;
import ru.galtavan.mobapp.util.ErrorHandler;
import ru.galtavan.mobapp.util.IErrorDisplay;

public class UActivity extends AppCompatActivity implements IErrorDisplay {
    protected boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpConfigForTextSizeSettings();
    }

    private void setUpConfigForTextSizeSettings() {
        Configuration configuration = getResources().getConfiguration();
        // Forcing scale 1.0 makes the system text-size setting ignored. scaledDensity is reset to
        // match, so density 2.0 gives scaledDensity 2.0 whatever the system value was.
        configuration.fontScale = 1.0f;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isResumed = true;
        ErrorHandler.setErrorDisplay(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        isResumed = false;
        ErrorHandler.removeErrorDisplay(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up button simply finishes this activity.
        if(item.getItemId() == android.R.id.home)
        {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void showStdErrorDialog(String message) {
        showStdErrorDialog(null, message);
    }

    public void showStdErrorDialog(String title, String message) {
        DialogUtils.showStdErrorDialog(this, title, message);
    }

    protected void showStdServerErrorDialog(String title, String message)
    {
        DialogUtils.showStdErrorDialog(this, title, message);
    }

    protected int computeMenuWidth()
    {
        // Screen width minus 50dp. On a 1080 px screen at density 3.0 that is 1080 - 150 = 930 px.
        return (int) (getResources().getDisplayMetrics().widthPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
    }

    protected void setViewHeightFromScreenWidth(LinearLayout layout, double ratio) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Height as a truncated fraction of screen width: ratio 0.5 on a 1080 px screen gives 540.
        // The layout must already have layout params.
        params.height = (int)(displayMetrics.widthPixels * ratio);
        layout.setLayoutParams(params);
    }

    protected void setViewWidthFromScreenWidth(LinearLayout layout, double ratio) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        params.width = (int)(displayMetrics.widthPixels * ratio);
        layout.setLayoutParams(params);
    }

    @Override
    public void displayError(String title, String message) {
        DialogUtils.showStdErrorDialog(this, title, message);
    }

    @Override
    public void displayError(int titleResId, int messageResId) {
        showStdErrorDialog(getString(titleResId), getString(messageResId));
    }

    @Override
    public void displayError(int titleResId, String message) {
        showStdErrorDialog(getString(titleResId), message);
    }

    public GlobalState getGlobals() {
        // The cast requires the Application to be UApplication; the next two getters require it to
        // implement GlobalServices.
        return ((UApplication) getApplication()).getGlobalState();
    }
    public ImageLoader getImageLoader() {
        return ((GlobalServices) getApplication()).getImageLoader();
    }
    public Server getServer() {return ((GlobalServices) getApplication()).getServer();}
}
