/*
 * Holds one contractor's record (tax codes, addresses, bank details, balance and the npl flag),
 * filled from JSON by Jackson with unknown keys ignored, and passes it between Android components
 * as a Parcelable. The Parcel constructor and writeToParcel must handle the same fields in the
 * same order with the same types, and CREATOR rebuilds instances through that constructor. The
 * agentId and userId fields are not parcelled, so a copy rebuilt from a parcel has both at 0.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Contractor implements Priceable, Parcelable {
    /**
     * A value of 0 is what isUserContractor checks for, and 0 is also the default when no value
     * was set.
     */
    public int id;

    public String name;
    public String inn;
    public String kpp;
    public String okpo;
    public String consignee;

    public int balance;
    public boolean npl;
    public String juridicalAddress;
    public String actualAddress;
    public String phone;
    public String email;
    public String bankName;
    public String bankBik;
    public String correspondingAccount;
    public String paymentAccount;

    public int agentId;
    public int userId;
    public String userType;

    /**
     * Returns true only when id is 0, for example on an instance made with the no-argument
     * constructor whose id was never assigned.
     */
    public boolean isUserContractor() {
        return id == 0;
    }

    public static final Parcelable.Creator<Contractor> CREATOR =
        new Parcelable.Creator<Contractor>() {
            @Override
            public Contractor createFromParcel(final Parcel source) {
                return new Contractor(source);
            }

            @Override
            public Contractor[] newArray(final int size) {
                return new Contractor[size];
            }
        };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a field added, removed or moved on one
     * side must change on the other too, or every later value is shifted.
     */
    public Contractor(final Parcel source) {
        id = source.readInt();
        name = source.readString();
        inn = source.readString();
        kpp = source.readString();
        okpo = source.readString();
        consignee = source.readString();
        juridicalAddress = source.readString();

        actualAddress = source.readString();
        phone = source.readString();
        email = source.readString();

        bankName = source.readString();
        bankBik = source.readString();

        correspondingAccount = source.readString();
        paymentAccount = source.readString();

        userType = source.readString();

        balance = source.readInt();
        // Decodes the flag written as 1 or 0, so any non-zero int counts as true.
        npl = source.readInt() != 0;
    }

    /**
     * Jackson needs this no-argument constructor to create an instance before setting the public
     * fields.
     */
    public Contractor() {
        // Default constructor
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(inn);
        dest.writeString(kpp);
        dest.writeString(okpo);
        dest.writeString(consignee);
        dest.writeString(juridicalAddress);

        dest.writeString(actualAddress);
        dest.writeString(phone);
        dest.writeString(email);

        dest.writeString(bankName);
        dest.writeString(bankBik);

        dest.writeString(correspondingAccount);
        dest.writeString(paymentAccount);

        dest.writeString(userType);

        dest.writeInt(balance);
        // A boolean is parcelled as an int, 1 for true and 0 for false.
        dest.writeInt(npl ? 1 : 0);
    }

    /**
     * Both getters serve the Priceable interface and return the raw fields, which may be null.
     */
    @Override
    public String getUserType() {
        return userType;
    }

    @Override
    public String getName() {
        return name;
    }
}
