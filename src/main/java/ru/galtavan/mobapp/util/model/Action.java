/*
 * Action objects are filled from JSON by Jackson through the annotated fields and accessors, and
 * are passed between Android components as Parcelables. The parcel constructor and writeToParcel
 * must handle the same fields in the same order. CREATOR rebuilds each object through that
 * constructor.
 */
package ru.galtavan.mobapp.util.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One action (special offer): a list row and the details page. Dates are the server's strings,
 * shown as received. Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Action implements Parcelable {

    @JsonProperty("id")
    private int id;
    @JsonProperty("title")
    private String title;
    /**
     * HTML text of the offer.
     */
    @JsonProperty("body")
    private String body;
    @JsonProperty("imageUrl")
    private String imageUrl;
    @JsonProperty("dateFrom")
    private String dateFrom;
    @JsonProperty("dateTo")
    private String dateTo;
    @JsonProperty("disclaimer1")
    private String disclaimer1;
    @JsonProperty("disclaimer2")
    private String disclaimer2;
    @JsonProperty("disclaimer3")
    private String disclaimer3;

    /**
     * Jackson needs this no-argument constructor to create the object before it applies the JSON
     * values; fields missing from the JSON keep their defaults (0 for id, null for the strings).
     */
    public Action() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: one int, then eight strings. If the orders
     * differ, every later value lands in the wrong field. Strings may come back null, because
     * writeString accepts null.
     */
    protected Action(Parcel in) {
        id = in.readInt();
        title = in.readString();
        body = in.readString();
        imageUrl = in.readString();
        dateFrom = in.readString();
        dateTo = in.readString();
        disclaimer1 = in.readString();
        disclaimer2 = in.readString();
        disclaimer3 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in the parcel constructor at the same
        // position.
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(imageUrl);
        dest.writeString(dateFrom);
        dest.writeString(dateTo);
        dest.writeString(disclaimer1);
        dest.writeString(disclaimer2);
        dest.writeString(disclaimer3);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android finds this creator through reflection, so it must stay public, static and named
     * CREATOR; newArray serves array unparcelling.
     */
    public static final Parcelable.Creator<Action> CREATOR = new Parcelable.Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    /**
     * The same JSON key is named on the field and on both accessors, so renaming the key means
     * changing all three annotations together.
     */
    @JsonProperty("id")
    public int getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }

    @JsonProperty("title")
    public String getTitle() {
        return title;
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonProperty("body")
    public String getBody() {
        return body;
    }

    @JsonProperty("body")
    public void setBody(String body) {
        this.body = body;
    }

    @JsonProperty("imageUrl")
    public String getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("imageUrl")
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @JsonProperty("dateFrom")
    public String getDateFrom() {
        return dateFrom;
    }

    @JsonProperty("dateFrom")
    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    @JsonProperty("dateTo")
    public String getDateTo() {
        return dateTo;
    }

    @JsonProperty("dateTo")
    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    @JsonProperty("disclaimer1")
    public String getDisclaimer1() {
        return disclaimer1;
    }

    @JsonProperty("disclaimer1")
    public void setDisclaimer1(String disclaimer1) {
        this.disclaimer1 = disclaimer1;
    }

    @JsonProperty("disclaimer2")
    public String getDisclaimer2() {
        return disclaimer2;
    }

    @JsonProperty("disclaimer2")
    public void setDisclaimer2(String disclaimer2) {
        this.disclaimer2 = disclaimer2;
    }

    @JsonProperty("disclaimer3")
    public String getDisclaimer3() {
        return disclaimer3;
    }

    @JsonProperty("disclaimer3")
    public void setDisclaimer3(String disclaimer3) {
        this.disclaimer3 = disclaimer3;
    }
}
