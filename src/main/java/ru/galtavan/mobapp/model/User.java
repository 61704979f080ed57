/*
 * Holds a customer account profile that Jackson fills from server JSON and that Android passes
 * between components as a Parcelable. Two static tables, both keyed by the raw userType code, turn
 * that code into a display label and a numeric price tier, which getUserType, getUserPrice and
 * getUserPriceIndex read. Jackson binds through the annotated fields and the setters, and ignores
 * unknown JSON keys; birthday goes through a custom deserializer. Parceling carries only a subset
 * of the fields, which writeToParcel writes and the Parcel constructor reads back in one fixed
 * order.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

import ru.galtavan.mobapp.server.deserialize.UserBirthDayDeserializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User implements Priceable, Parcelable {
    /**
     * Maps raw userType codes to Russian labels shown to the user; a code missing here makes the
     * label getters return null.
     */
    private static final HashMap<String, String> READABLE_USER_TYPE = new HashMap<String, String>();

    static {
        READABLE_USER_TYPE.put("RETAIL_CUSTOMER", "Розничный клиент");
        READABLE_USER_TYPE.put("REGULAR_CUSTOMER", "Постоянный клиент");
        READABLE_USER_TYPE.put("FRIEND", "Для друзей");
        READABLE_USER_TYPE.put("BIG_WHOLESALE_CUSTOMER", "Крупнооптовый клиент");
        READABLE_USER_TYPE.put("DEALER", "Дилер");
        READABLE_USER_TYPE.put("SUPERDEALER", "Супер дилер");
        READABLE_USER_TYPE.put("PURCHASE", "Закупочная");
        READABLE_USER_TYPE.put("RETAIL_CUSTOMER_TERMINAL", "Розничный клиент (КМ)");
    }

    /**
     * Maps the same codes to a price tier index and must keep the same keys as READABLE_USER_TYPE.
     * Both retail codes share tier 1, so RETAIL_CUSTOMER_TERMINAL gets the RETAIL_CUSTOMER price
     * while keeping its own label.
     */
    private static final HashMap<String, Integer> USER_TYPE_PRICE = new HashMap<String, Integer>();

    static {
        USER_TYPE_PRICE.put("RETAIL_CUSTOMER", 1);
        USER_TYPE_PRICE.put("REGULAR_CUSTOMER", 2);
        USER_TYPE_PRICE.put("FRIEND", 3);
        USER_TYPE_PRICE.put("BIG_WHOLESALE_CUSTOMER", 4);
        USER_TYPE_PRICE.put("DEALER", 5);
        USER_TYPE_PRICE.put("SUPERDEALER", 6);
        USER_TYPE_PRICE.put("PURCHASE", 7);
        USER_TYPE_PRICE.put("RETAIL_CUSTOMER_TERMINAL", 1);
    }

    public String lastName;
    public String firstName;
    /**
     * Read from and written to the JSON key middleName, not the field name.
     */
    @JsonProperty("middleName")
    public String patronymic;
    public int qtyCompares;
    private String phone;
    private String securePhone;
    /**
     * Bound to the JSON key isNPL exactly as written, and isPrevNPL below the same way.
     */
    @JsonProperty("isNPL")
    private boolean isNPL;
    @JsonProperty("isPrevNPL")
    private boolean isPrevNPL;
    private int xxlBonus;

    @JsonProperty("notifies")
    private List<Notify> notifies = new ArrayList<Notify>();
    private int userId;
    private int agentId;
    private String login;
    private String password;
    private String userType;
    /**
     * Parsed by UserBirthDayDeserializer instead of Jackson's default Date handling.
     */
    @JsonDeserialize(using = UserBirthDayDeserializer.class)
    private Date birthday;
    private String promoCode;
    private int cityId;
    private int readyOrders;
    /**
     * These flags are boxed, so a flag never set or absent from the JSON stays null. The boolean
     * getters below, except isNotifySpecOfferByEmail, unbox it and throw NullPointerException on null.
     */
    private Boolean notifySpecOfferByEmail;
    private Boolean notifySpecOfferBySms;
    private Boolean notifyGoodInWhs;
    private Boolean notifyDeliverySms;
    private Boolean notifyDeliveryEmail;
    private Boolean notifyCompBuild;
    private Boolean notifyBalance;
    private Boolean notifyNonCash;
    private boolean notifyEmail;
    private boolean notifySms;
    private int userPrice;

    public User() {
    }

    public boolean isNPL() {
        return isNPL;
    }

    public void setNPL(boolean NPL) {
        isNPL = NPL;
    }

    public boolean isPrevNPL() {
        return isPrevNPL;
    }

    public void setPrevNPL(boolean prevNPL) {
        isPrevNPL = prevNPL;
    }

    /**
     * Rebuilds a User by reading values in exactly the order writeToParcel writes them; reordering
     * either side shifts every later value into the wrong field. Fields that are not written, such
     * as notifies, the notify flags, cityId, readyOrders, securePhone and the NPL flags, keep
     * their defaults, so the boxed flags come back null.
     */
    public User(Parcel in) {
        setUserId(in.readInt());
        setAgentId(in.readInt());
        setLogin(in.readString());
        setPassword(in.readString());
        setUserType(in.readString());
        // readSerializable returns Object, so the cast restores the Date written by
        // writeSerializable; a null birthday comes back as null.
        setBirthdate((Date) in.readSerializable());
        setPromoCode(in.readString());
        setXxlBonus(in.readInt());
        lastName = in.readString();
        firstName = in.readString();
        patronymic = in.readString();
        setPhone(in.readString());
    }


    public List<Notify> getNotifies() {
        return notifies;
    }

    public void setNotifies(List<Notify> notifies) {
        this.notifies = notifies;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAgentId() {
        return agentId;
    }

    public void setAgentId(int agentId) {
        this.agentId = agentId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String nickName) {
        this.login = nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Static lookup for any raw code; a null or unknown code gives null.
     */
    public static String getReadableUserType(String user_type) {
        return READABLE_USER_TYPE.get(user_type);
    }

    /**
     * Returns the display label, not the stored code, so passing this result to setUserType would
     * store a label that neither table contains.
     */
    @Override
    public String getUserType() {
        return READABLE_USER_TYPE.get(userType);
    }

    /**
     * Builds a caption from the tier: "DEALER" gives 5 and the text "Цена 5". For a null or
     * unknown code the map yields null, String.valueOf turns it into "null", and the caption ends
     * in "null".
     */
    public String getUserPrice() {
        return "Цена " + String.valueOf(USER_TYPE_PRICE.get(userType));
    }

    /**
     * Unboxes the map value, so a null or unknown userType throws NullPointerException instead of
     * returning a number.
     */
    public int getUserPriceIndex() {
        return USER_TYPE_PRICE.get(userType);
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public Date getBirthdate() {
        return birthday;
    }

    public void setBirthdate(Date birthDate) {
        this.birthday = birthDate;
    }

    public boolean isNotifySpecOfferByEmail() {
        return notifySpecOfferByEmail != null && notifySpecOfferByEmail;
    }

    public void setNotifySpecOfferByEmail(boolean notifySpecOfferByEmail) {
        this.notifySpecOfferByEmail = notifySpecOfferByEmail;
    }

    public boolean isNotifySpecOfferBySms() {
        return notifySpecOfferBySms;
    }

    public void setNotifySpecOfferBySms(boolean notifySpecOfferBySms) {
        this.notifySpecOfferBySms = notifySpecOfferBySms;
    }

    public boolean isNotifyGoodInWhs() {
        return notifyGoodInWhs;
    }

    public void setNotifyGoodInWhs(boolean notifyGoodInWhs) {
        this.notifyGoodInWhs = notifyGoodInWhs;
    }

    public boolean isNotifyDeliverySms() {
        return notifyDeliverySms;
    }

    public void setNotifyDeliverySms(boolean notifyDeliverySms) {
        this.notifyDeliverySms = notifyDeliverySms;
    }

    public boolean isNotifyDeliveryEmail() {
        return notifyDeliveryEmail;
    }

    public void setNotifyDeliveryEmail(boolean notifyDeliveryEmail) {
        this.notifyDeliveryEmail = notifyDeliveryEmail;
    }

    public boolean isNotifyCompBuild() {
        return notifyCompBuild;
    }

    public void setNotifyCompBuild(boolean notifyCompBuild) {
        this.notifyCompBuild = notifyCompBuild;
    }

    public boolean isNotifyBalance() {
        return notifyBalance;
    }

    public void setNotifyBalance(boolean notifyBalance) {
        this.notifyBalance = notifyBalance;
    }

    public boolean isNotifyNonCash() {
        return notifyNonCash;
    }

    public void setNotifyNonCash(boolean notifyNonCash) {
        this.notifyNonCash = notifyNonCash;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public int getXxlBonus() {
        return xxlBonus;
    }

    public void setXxlBonus(int xxlBonus) {
        this.xxlBonus = xxlBonus;
    }

    public boolean isNotifyEmail() {
        return notifyEmail;
    }

    public void setNotifyEmail(boolean notifyEmail) {
        this.notifyEmail = notifyEmail;
    }

    public boolean isNotifySms() {
        return notifySms;
    }

    public void setNotifySms(boolean notifySms) {
        this.notifySms = notifySms;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }


    /**
     * Joins last, first and middle names with single spaces and skips null parts; trim drops the
     * trailing space left when patronymic is null. Example: "A", null, "C" gives "A C". Empty
     * strings are not skipped, but trim removes the edge spaces they leave.
     */
    @Override
    public String getName() {
        return ((lastName == null ? "" : lastName + " ")
                + (firstName == null ? "" : firstName + " ")
                + (patronymic == null ? "" : patronymic))
                .trim();
    }

    /**
     * Sets only firstName; lastName and patronymic stay as they were, so getName afterwards may
     * return more than the name passed in.
     */
    public void setName(String name) {
        this.firstName = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    /**
     * Compares the raw userType code, not the display label. notifies, cityId, readyOrders,
     * securePhone, the NPL flags, userPrice and qtyCompares are left out of the comparison. The
     * String and Date fields may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        if (agentId != user.agentId) return false;
        if (notifyBalance != user.notifyBalance) return false;
        if (notifyCompBuild != user.notifyCompBuild) return false;
        if (notifyDeliveryEmail != user.notifyDeliveryEmail) return false;
        if (notifyDeliverySms != user.notifyDeliverySms) return false;
        if (notifyEmail != user.notifyEmail) return false;
        if (notifyGoodInWhs != user.notifyGoodInWhs) return false;
        if (notifyNonCash != user.notifyNonCash) return false;
        if (notifySms != user.notifySms) return false;
        if (notifySpecOfferByEmail != user.notifySpecOfferByEmail) return false;
        if (notifySpecOfferBySms != user.notifySpecOfferBySms) return false;
        if (userId != user.userId) return false;
        if (xxlBonus != user.xxlBonus) return false;
        // The Object-typed fields go through eq, so a null on both sides counts as equal.
        if (!eq(birthday, user.birthday)) return false;
        if (!eq(login, user.login)) return false;
        if (!eq(firstName, user.firstName)) return false;
        if (!eq(lastName, user.lastName)) return false;
        if (!eq(patronymic, user.patronymic)) return false;
        if (!eq(password, user.password)) return false;
        if (!eq(phone, user.phone)) return false;
        if (!eq(promoCode, user.promoCode)) return false;
        if (!eq(userType, user.userType)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same 22 fields that equals compares. The primitives are autoboxed into the
        // array, and Arrays.hashCode counts null elements as 0.
        return Arrays.hashCode(new Object[]{agentId, notifyBalance, notifyCompBuild,
                notifyDeliveryEmail, notifyDeliverySms, notifyEmail, notifyGoodInWhs, notifyNonCash,
                notifySms, notifySpecOfferByEmail, notifySpecOfferBySms, userId, xxlBonus, birthday,
                login, firstName, lastName, patronymic, password, phone, promoCode, userType});
    }

    /**
     * Null-tolerant equality: two nulls match, and a null never matches a non-null value.
     */
    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Returns 0 because the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getUserId());
        dest.writeInt(getAgentId());
        dest.writeString(getLogin());
        dest.writeString(getPassword());
        // Writes the raw userType field, not getUserType(), so the code survives the parcel and
        // both lookup tables still resolve it afterwards.
        dest.writeString(userType);
        dest.writeSerializable(getBirthdate());
        dest.writeString(getPromoCode());
        dest.writeInt(getXxlBonus());
        dest.writeString(lastName);
        dest.writeString(firstName);
        dest.writeString(patronymic);
        dest.writeString(getPhone());
    }

    /**
     * Android's Parcelable contract requires this field to recreate instances; createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates.
     */
    public final static Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public final int getReadyOrders() {
        return readyOrders;
    }

    public void setReadyOrders(int readyOrders) {
        this.readyOrders = readyOrders;
    }

    public String getSecurePhone() {
        return securePhone;
    }

    public void setSecurePhone(String securePhone) {
        this.securePhone = securePhone;
    }
}
