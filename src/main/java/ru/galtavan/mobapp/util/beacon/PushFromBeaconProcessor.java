/*
 * Turns a beacon push message into a confirmation dialog. On confirm, it opens a
 * BssShowInfoFragment in MainActivity showing the title, text, link and extra data. The
 * constructor parses the optional JSON data once, and the dialog and fragment reuse the stored
 * fields.
 */
package ru.galtavan.mobapp.util.beacon;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.activity.MainActivity;
import ru.galtavan.mobapp.fragment.BssShowInfoFragment;

public class PushFromBeaconProcessor {

    Context mContext;
    String mTitle;
    String mText;
    HashMap<String, String> mData;
    String mLink;

    public PushFromBeaconProcessor(Context context, String title, String text, String link, String data) {
        mContext = context;
        mTitle = title;
        mText = text;
        // When data is null, mData stays null and is passed to the fragment as null. A JSON object
        // such as {"a":"1"} becomes a map from a to 1. Malformed JSON makes Gson throw from the
        // constructor.
        if(data != null) {
            Gson mGson = new GsonBuilder().create();
            HashMap<String, String> dataTreeMap = mGson.fromJson(data, new TypeToken<HashMap<String, String>>() {
            }.getType());
            mData = dataTreeMap;
        }
        mLink = link;
    }

    public void showPopup() {
        // A null title shows no dialog. The fixed notification string is the dialog title, and the
        // push title, rendered as HTML, is its message. The negative button only closes the
        // dialog.
        if(mTitle != null) {
            new AlertDialog.Builder(mContext)
                    .setTitle(mContext.getString(R.string.title_notification))
                    .setMessage(Html.fromHtml(mTitle))
                    .setNegativeButton(R.string.canceling, null)
                    .setPositiveButton(R.string.BSSpositive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            showFragment();
                        }
                    })
                    .create()
                    .show();
        }
    }

    public void showFragment() {
        // The context must be a MainActivity, otherwise this cast throws ClassCastException.
        MainActivity activity = (MainActivity) mContext;

        BssShowInfoFragment bssFragment = BssShowInfoFragment.newInstance(mTitle, mText, mLink, mData);
        activity.addNewFragment(bssFragment);
    }

    class PushModel {
        @Expose
        @SerializedName("image")
        private String image;

        @Expose
        @SerializedName("message")
        private String message;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
