/*
 * Shows a captcha image inside CaptchaActivity and hands the typed code back to it. The image
 * arrives Base64-encoded in the arguments. If it is missing or cannot be decoded, a new one is
 * fetched through the activity's server. The refreshDataLoaded flag is true only while an image is
 * on screen, and the refresh button uses it so that only one request runs at a time. Sending an
 * empty code marks the input field with an error instead. A non-empty code is passed to the
 * activity, which is then finished.
 */
package ru.galtavan.mobapp.fragment.security;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.CaptchaActivity;
import ru.galtavan.mobapp.server.Captcha;

public class CaptchaFragment extends Fragment {
    ImageView mCaptchaView;
    EditText mCaptchaPlain;
    View mRefreshButton;
    View mSendButton;

    /**
     * False while a request is running or before the first image appears. The refresh button does
     * nothing until it becomes true.
     */
    boolean refreshDataLoaded = false;

    public static CaptchaFragment newInstanse(final String imageEncoded) {
        CaptchaFragment fragment = new CaptchaFragment();
        Bundle b = new Bundle();
        b.putString("CAPTCHA", imageEncoded);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedState) {
        final View v = inflater.inflate(R.layout.f_capcha, container, false);
        mCaptchaView = (ImageView) v.findViewById(R.id.captcha);
        mCaptchaPlain = (EditText) v.findViewById(R.id.code);
        mRefreshButton = v.findViewById(R.id.refresh);
        mSendButton = v.findViewById(R.id.send);

        return v;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The decoder returns null both for a missing argument and for bad data, so either case
        // falls through to a network request.
        final Bitmap bitmap = decodeString(getArguments().getString("CAPTCHA"));

        if (bitmap == null)
            requestImage();
        else {
            refreshDataLoaded = true;
            mCaptchaView.setImageBitmap(bitmap);
        }

        mSendButton.setOnClickListener(v -> {
           if (mCaptchaPlain.getText().toString().isEmpty()) {
               mCaptchaPlain.setError("Пустой код");
           } else {
               if (getActivity() instanceof CaptchaActivity) {
                   ((CaptchaActivity) getActivity()).setCaptcha(mCaptchaPlain.getText().toString());
                   getActivity().finish();
               }
           }
        });

        mRefreshButton.setOnClickListener(v -> {
            // The flag is cleared before the request starts, so repeated taps during loading are
            // ignored.
            if (refreshDataLoaded) {
                refreshDataLoaded = false;
                // Clears the old image so the user does not type a code for a captcha that is
                // being replaced.
                mCaptchaView.setImageBitmap(null);
                requestImage();
            }
        });
    }

    /**
     * Does nothing when the host is not a CaptchaActivity. On a failed call, a result of the wrong
     * type, or undecodable data, it calls itself again, so it keeps retrying until a valid image
     * arrives.
     */
    public void requestImage() {
        if (getActivity() instanceof CaptchaActivity) {
            ((CaptchaActivity) getActivity()).getServer().getCaptchaAsync((success, object) -> {
                if (!success || !(object instanceof Captcha)) {
                    requestImage();
                } else {

                    final Bitmap bitmap = decodeString(((Captcha) object).getCaptchaBase64());
                    if (bitmap == null)
                        requestImage();
                    else {
                        refreshDataLoaded = true;
                        mCaptchaView.setImageBitmap(bitmap);
                    }
                }

            });
        }
    }

    /**
     * Returns null for null input or invalid Base64. Otherwise it returns whatever BitmapFactory
     * produces, which is null when the bytes are not a supported image.
     */
    private Bitmap decodeString(String encodedImage) {
        byte[] encodeByte;
        if (encodedImage == null)
            return null;
        try {
            encodeByte = Base64.decode(encodedImage, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
    }

    /**
     * Decodes Base64 and reads the bytes as UTF-8 text. It returns null only if the charset is
     * unsupported.
     */
    String decodeBase64String(String s) {
        byte[] imageAsBytes = Base64.decode(s, Base64.DEFAULT);
        try {
            return new String(imageAsBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    Bitmap textToBitmap(String text) {
        final Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(12);

        final Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        final Bitmap bitmap = Bitmap.createBitmap(textBounds.width(), textBounds.height(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, 0, paint);
        return bitmap;
    }

}
