/*
 * Maps a confirmed-order JSON payload onto plain Java objects through Jackson 1.x annotations,
 * with CartInfo, Good and AddressInfo as nested static types. Jackson builds a ConfirmedOrder with
 * its no-argument constructor and fills each key through the annotated setter or public field. A
 * "cartInfo" object becomes a CartInfo, and that cart's "goods" array becomes a
 * GoodsInConfirmedOrderList whose elements are bound as Good. Each of the four types keeps a map
 * of extra entries, which Jackson fills through the any-setter and writes back out through the
 * any-getter. ConfirmedOrder and Good also implement Android's Parcelable, so instances can be
 * written to and rebuilt from a Parcel through their CREATOR fields.
 */
package ru.galtavan.mobapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * With ignoreUnknown set, a key this class does not know does not fail deserialization. NON_NULL
 * drops null reference fields when writing JSON, but it never drops the primitive bblFee,
 * bblDiscount and npl, which are always written.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ConfirmedOrder implements Parcelable {
    /**
     * Android finds this static field by the name CREATOR when it rebuilds a ConfirmedOrder from a
     * Parcel. createFromParcel hands the Parcel to the Parcel constructor. newArray returns an
     * array of the requested length in which every slot is null.
     */
    public static final Creator<ConfirmedOrder> CREATOR = new Creator<ConfirmedOrder>() {
        @Override
        public ConfirmedOrder createFromParcel(Parcel in) {
            return new ConfirmedOrder(in);
        }

        @Override
        public ConfirmedOrder[] newArray(int size) {
            return new ConfirmedOrder[size];
        }
    };
    /**
     * Each property is named by the same string on its field, getter and setter, and Jackson
     * merges the three into one property. Renaming the key on only one of them would split it into
     * two JSON properties, so change all three together.
     */
    @JsonProperty("id")
    public String id;
    @JsonProperty("orderDate")
    public String orderDate;
    @JsonProperty("storageUntilDate")
    public String storageUntilDate;
    @JsonProperty("storageDueToDate")
    public String storageDueToDate;
    @JsonProperty("storageDueToDateText")
    public String storageDueToDateText;
    /**
     * Writing goes through CartInfo's declared properties even when a subclass instance is stored
     * here, so extra subclass fields are left out of the output.
     */
    @JsonProperty("cartInfo")
    @JsonSerialize(as = CartInfo.class)
    public CartInfo cartInfo;
    /**
     * Boxed numbers stay null when the key is missing or the JSON value is null, and NON_NULL then
     * drops them from the output. Unboxing a null here, as in "int b = order.acquiredXxlBonus",
     * throws NullPointerException, so check for null before arithmetic.
     */
    @JsonProperty("acquiredXxlBonus")
    public Integer acquiredXxlBonus;
    @JsonProperty("status")
    public String status;
    @JsonProperty("invoiceNo")
    public String invoiceNo;
    @JsonProperty("invoiceDate")
    public String invoiceDate;
    /**
     * Object-typed properties take whatever JSON value arrives in its natural Java form: a String,
     * a numeric wrapper, a Boolean, a Map for an object, a List for an array, or null. Check the
     * runtime type before casting: for example, a JSON 12345 arrives as an Integer, and casting it
     * to String throws ClassCastException.
     */
    @JsonProperty("invoiceId")
    public Object invoiceId;
    @JsonProperty("orderInfoMsg")
    public String orderInfoMsg;
    /**
     * Integer properties must fit in 32 bits. A JSON number above Integer.MAX_VALUE (2147483647)
     * makes binding fail instead of wrapping around.
     */
    @JsonProperty("price")
    public Integer price;
    @JsonProperty("priceTotal")
    public Integer priceTotal;
    @JsonProperty("documentId")
    public Object documentId;
    /**
     * A Boolean has three states: true, false and null. When the key is absent, "if
     * (order.getComplete())" throws NullPointerException, while
     * Boolean.TRUE.equals(order.getComplete()) treats null as false.
     */
    @JsonProperty("complete")
    public Boolean complete;
    @JsonProperty("serviceType")
    public String serviceType;
    @JsonProperty("paymentType")
    public String paymentType;
    @JsonProperty("priceKopecks")
    public Integer priceKopecks;
    @JsonProperty("basketAddress")
    public Object basketAddress;
    @JsonProperty("townName")
    public Object townName;
    @JsonProperty("shopPhone")
    public Object shopPhone;
    @JsonProperty("trackId")
    public Object trackId;
    @JsonProperty("formattedOrderDate")
    public String formattedOrderDate;
    @JsonProperty("formattedStorageDueToDate")
    public String formattedStorageDueToDate;
    @JsonProperty("bonusTypeName")
    public Object bonusTypeName;
    @JsonProperty("typeOrder")
    public Object typeOrder;
    @JsonProperty("shortFormattedStorageUntilDate")
    public String shortFormattedStorageUntilDate;
    @JsonProperty("formattedStatus")
    public String formattedStatus;
    @JsonProperty("formattedStorageUntilDate")
    public String formattedStorageUntilDate;
    @JsonProperty("invoiceDateStr")
    public String invoiceDateStr;
    @JsonProperty("availablePrintDocument")
    public Boolean availablePrintDocument;
    @JsonProperty("deliveryDateStr")
    public String deliveryDateStr;
    @JsonProperty("formattedStorageDueToDateForCheck")
    public String formattedStorageDueToDateForCheck;
    @JsonProperty("formattedId")
    public String formattedId;
    @JsonIgnore
    public Map<String, Object> additionalProperties = new HashMap<>();
    @JsonProperty("shortFormattedStorageDueToDate")
    public String shortFormattedStorageDueToDate;
    @JsonProperty("shortFormattedStorageUntilDateMobile")
    public String shortFormattedStorageUntilDateMobile;

    /**
     * As a primitive, bblFee starts at 0. An order read from JSON without a "bblFee" key still
     * writes "bblFee":0 when it is serialized again.
     */
    @JsonProperty("bblFee")
    private int bblFee;

    @JsonProperty("bblFee")
    public int getBblFee() {
        return bblFee;
    }

    @JsonProperty("bblFee")
    public void setBblFee(int bblFee) {
        this.bblFee = bblFee;
    }

    /**
     * Because the type is int, a value of 0 cannot be told apart from a payload that never carried
     * "bblDiscount".
     */
    @JsonProperty("bblDiscount")
    private int bblDiscount;

    @JsonProperty("bblDiscount")
    public int getBblDiscount() {
        return bblDiscount;
    }

    @JsonProperty("bblDiscount")
    public void setBblDiscount(int bblDiscount) {
        this.bblDiscount = bblDiscount;
    }

    /**
     * The flag starts as false. Its getter uses the get prefix rather than is, and the explicit
     * annotation keeps the JSON key "npl" whatever accessor name Jackson would otherwise derive.
     */
    @JsonProperty("npl")
    private boolean npl;

    @JsonProperty("npl")
    public boolean getNpl() {
        return npl;
    }

    @JsonProperty("npl")
    public void setNpl(boolean npl) {
        this.npl = npl;
    }

    /**
     * Jackson needs this no-argument constructor to create the instance before it calls any
     * setter. Removing it breaks deserialization of every ConfirmedOrder.
     */
    public ConfirmedOrder() {
    }

    public ConfirmedOrder(Parcel in) {
    }

    /**
     * Each accessor pair reads and writes the same public field, so a value set through the setter
     * is seen by direct field access, and the reverse holds too.
     */
    @JsonProperty("id")
    public String getId() {
        return this.id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    @JsonProperty("orderDate")
    public String getOrderDate() {
        return this.orderDate;
    }

    @JsonProperty("orderDate")
    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    @JsonProperty("storageUntilDate")
    public String getStorageUntilDate() {
        return this.storageUntilDate;
    }

    @JsonProperty("storageUntilDate")
    public void setStorageUntilDate(String storageUntilDate) {
        this.storageUntilDate = storageUntilDate;
    }

    @JsonProperty("storageDueToDate")
    public String getStorageDueToDate() {
        return this.storageDueToDate;
    }

    @JsonProperty("storageDueToDate")
    public void setStorageDueToDate(String storageDueToDate) {
        this.storageDueToDate = storageDueToDate;
    }

    @JsonProperty("storageDueToDateText")
    public String getStorageDueToDateText() {
        return this.storageDueToDateText;
    }

    @JsonProperty("storageDueToDateText")
    public void setStorageDueToDateText(String storageDueToDateText) {
        this.storageDueToDateText = storageDueToDateText;
    }

    /**
     * Returns the stored CartInfo itself, so changes made through it change this order's cart and
     * its next serialization.
     */
    @JsonProperty("cartInfo")
    public CartInfo getCartInfo() {
        return this.cartInfo;
    }

    @JsonProperty("cartInfo")
    public void setCartInfo(CartInfo cartInfo) {
        this.cartInfo = cartInfo;
    }

    @JsonProperty("acquiredXxlBonus")
    public Integer getAcquiredXxlBonus() {
        return this.acquiredXxlBonus;
    }

    @JsonProperty("acquiredXxlBonus")
    public void setAcquiredXxlBonus(Integer acquiredXxlBonus) {
        this.acquiredXxlBonus = acquiredXxlBonus;
    }

    @JsonProperty("status")
    public String getStatus() {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status) {
        this.status = status;
    }

    @JsonProperty("invoiceNo")
    public String getInvoiceNo() {
        return invoiceNo;
    }

    @JsonProperty("invoiceNo")
    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    @JsonProperty("invoiceDate")
    public String getInvoiceDate() {
        return invoiceDate;
    }

    @JsonProperty("invoiceDate")
    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    @JsonProperty("invoiceId")
    public Object getInvoiceId() {
        return invoiceId;
    }

    @JsonProperty("invoiceId")
    public void setInvoiceId(Object invoiceId) {
        this.invoiceId = invoiceId;
    }

    @JsonProperty("orderInfoMsg")
    public String getOrderInfoMsg() {
        return orderInfoMsg;
    }

    @JsonProperty("orderInfoMsg")
    public void setOrderInfoMsg(String orderInfoMsg) {
        this.orderInfoMsg = orderInfoMsg;
    }

    @JsonProperty("price")
    public Integer getPrice() {
        return price;
    }

    @JsonProperty("price")
    public void setPrice(Integer price) {
        this.price = price;
    }

    @JsonProperty("priceTotal")
    public Integer getPriceTotal() {
        return priceTotal;
    }

    @JsonProperty("priceTotal")
    public void setPriceTotal(Integer priceTotal) {
        this.priceTotal = priceTotal;
    }

    /**
     * documentId and invoiceId are typed Object, unlike the String invoiceNo, so their Java type
     * depends on the JSON value that arrives. A JSON number and a JSON string come back as
     * different classes.
     */
    @JsonProperty("documentId")
    public Object getDocumentId() {
        return documentId;
    }

    @JsonProperty("documentId")
    public void setDocumentId(Object documentId) {
        this.documentId = documentId;
    }

    @JsonProperty("complete")
    public Boolean getComplete() {
        return complete;
    }

    @JsonProperty("complete")
    public void setComplete(Boolean complete) {
        this.complete = complete;
    }

    @JsonProperty("serviceType")
    public String getServiceType() {
        return serviceType;
    }

    @JsonProperty("serviceType")
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    @JsonProperty("paymentType")
    public String getPaymentType() {
        return paymentType;
    }

    @JsonProperty("paymentType")
    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * priceKopecks is a separate key from price and priceTotal. Each field holds only what its own
     * key carried, and nothing here derives one value from another.
     */
    @JsonProperty("priceKopecks")
    public Integer getPriceKopecks() {
        return priceKopecks;
    }

    @JsonProperty("priceKopecks")
    public void setPriceKopecks(Integer priceKopecks) {
        this.priceKopecks = priceKopecks;
    }

    @JsonProperty("basketAddress")
    public Object getBasketAddress() {
        return basketAddress;
    }

    @JsonProperty("basketAddress")
    public void setBasketAddress(Object basketAddress) {
        this.basketAddress = basketAddress;
    }

    @JsonProperty("townName")
    public Object getTownName() {
        return townName;
    }

    @JsonProperty("townName")
    public void setTownName(Object townName) {
        this.townName = townName;
    }

    @JsonProperty("shopPhone")
    public Object getShopPhone() {
        return shopPhone;
    }

    @JsonProperty("shopPhone")
    public void setShopPhone(Object shopPhone) {
        this.shopPhone = shopPhone;
    }

    @JsonProperty("trackId")
    public Object getTrackId() {
        return trackId;
    }

    @JsonProperty("trackId")
    public void setTrackId(Object trackId) {
        this.trackId = trackId;
    }

    @JsonProperty("formattedOrderDate")
    public String getFormattedOrderDate() {
        return formattedOrderDate;
    }

    @JsonProperty("formattedOrderDate")
    public void setFormattedOrderDate(String formattedOrderDate) {
        this.formattedOrderDate = formattedOrderDate;
    }

    @JsonProperty("formattedStorageDueToDate")
    public String getFormattedStorageDueToDate() {
        return formattedStorageDueToDate;
    }

    @JsonProperty("formattedStorageDueToDate")
    public void setFormattedStorageDueToDate(String formattedStorageDueToDate) {
        this.formattedStorageDueToDate = formattedStorageDueToDate;
    }

    @JsonProperty("bonusTypeName")
    public Object getBonusTypeName() {
        return bonusTypeName;
    }

    @JsonProperty("bonusTypeName")
    public void setBonusTypeName(Object bonusTypeName) {
        this.bonusTypeName = bonusTypeName;
    }

    @JsonProperty("typeOrder")
    public Object getTypeOrder() {
        return typeOrder;
    }

    @JsonProperty("typeOrder")
    public void setTypeOrder(Object typeOrder) {
        this.typeOrder = typeOrder;
    }

    @JsonProperty("shortFormattedStorageUntilDate")
    public String getShortFormattedStorageUntilDate() {
        return shortFormattedStorageUntilDate;
    }

    @JsonProperty("shortFormattedStorageUntilDate")
    public void setShortFormattedStorageUntilDate(String shortFormattedStorageUntilDate) {
        this.shortFormattedStorageUntilDate = shortFormattedStorageUntilDate;
    }

    @JsonProperty("formattedStatus")
    public String getFormattedStatus() {
        return formattedStatus;
    }

    @JsonProperty("formattedStatus")
    public void setFormattedStatus(String formattedStatus) {
        this.formattedStatus = formattedStatus;
    }

    @JsonProperty("formattedStorageUntilDate")
    public String getFormattedStorageUntilDate() {
        return formattedStorageUntilDate;
    }

    @JsonProperty("formattedStorageUntilDate")
    public void setFormattedStorageUntilDate(String formattedStorageUntilDate) {
        this.formattedStorageUntilDate = formattedStorageUntilDate;
    }

    @JsonProperty("invoiceDateStr")
    public String getInvoiceDateStr() {
        return invoiceDateStr;
    }

    @JsonProperty("invoiceDateStr")
    public void setInvoiceDateStr(String invoiceDateStr) {
        this.invoiceDateStr = invoiceDateStr;
    }

    /**
     * This one is typed Boolean, while the property of the same name inside CartInfo is typed
     * Object. The two are separate keys at different levels of the payload.
     */
    @JsonProperty("availablePrintDocument")
    public Boolean getAvailablePrintDocument() {
        return availablePrintDocument;
    }

    @JsonProperty("availablePrintDocument")
    public void setAvailablePrintDocument(Boolean availablePrintDocument) {
        this.availablePrintDocument = availablePrintDocument;
    }

    @JsonProperty("deliveryDateStr")
    public String getDeliveryDateStr() {
        return deliveryDateStr;
    }

    @JsonProperty("deliveryDateStr")
    public void setDeliveryDateStr(String deliveryDateStr) {
        this.deliveryDateStr = deliveryDateStr;
    }

    @JsonProperty("formattedStorageDueToDateForCheck")
    public String getFormattedStorageDueToDateForCheck() {
        return formattedStorageDueToDateForCheck;
    }

    @JsonProperty("formattedStorageDueToDateForCheck")
    public void setFormattedStorageDueToDateForCheck(String formattedStorageDueToDateForCheck) {
        this.formattedStorageDueToDateForCheck = formattedStorageDueToDateForCheck;
    }

    @JsonProperty("formattedId")
    public String getFormattedId() {
        return formattedId;
    }

    @JsonProperty("formattedId")
    public void setFormattedId(String formattedId) {
        this.formattedId = formattedId;
    }

    @JsonProperty("shortFormattedStorageDueToDate")
    public String getShortFormattedStorageDueToDate() {
        return shortFormattedStorageDueToDate;
    }

    @JsonProperty("shortFormattedStorageDueToDate")
    public void setShortFormattedStorageDueToDate(String shortFormattedStorageDueToDate) {
        this.shortFormattedStorageDueToDate = shortFormattedStorageDueToDate;
    }

    @JsonProperty("shortFormattedStorageUntilDateMobile")
    public String getShortFormattedStorageUntilDateMobile() {
        return shortFormattedStorageUntilDateMobile;
    }

    @JsonProperty("shortFormattedStorageUntilDateMobile")
    public void setShortFormattedStorageUntilDateMobile(String shortFormattedStorageUntilDateMobile) {
        this.shortFormattedStorageUntilDateMobile = shortFormattedStorageUntilDateMobile;
    }

    /**
     * When writing JSON, the any-getter emits each map entry as a top-level key beside the
     * declared properties. It returns the live map, so entries a caller adds appear in the next
     * serialization, in HashMap iteration order, which has no fixed sequence.
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Jackson calls the any-setter once for each key it routes here. A repeated name overwrites
     * the earlier value, because HashMap.put replaces it, and a JSON null is kept as an entry
     * whose value is null.
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Returning 0 declares that the parceled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Nested cart object bound from "cartInfo". It is not Parcelable and carries no NON_NULL
     * annotation, so its null fields follow the mapper's default inclusion instead of being
     * dropped the way ConfirmedOrder's are.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CartInfo {
        @JsonProperty("userId")
        public Integer userId;
        @JsonProperty("agentId")
        public Integer agentId;
        @JsonProperty("shopId")
        public Integer shopId;
        @JsonProperty("shopIds")
        public Object shopIds;
        @JsonProperty("sapShopId")
        public String sapShopId;
        @JsonProperty("outpost")
        public Object outpost;
        @JsonProperty("phone")
        public String phone;
        @JsonProperty("warehouseName")
        public Object warehouseName;
        @JsonDeserialize(as = GoodsInConfirmedOrderList.class, contentAs = Good.class)
        public GoodsInConfirmedOrderList goods;
        @JsonProperty("digitalGoods")
        public Object digitalGoods;
        @JsonProperty("esdGoods")
        public Object esdGoods;
        @JsonProperty("certs")
        public Object certs;
        @JsonProperty("deliveryDate")
        public Object deliveryDate;
        /**
         * The cart's xxlBonus is typed Integer, while Good's xxlBonus is typed Object. Code
         * summing per-item values against this total has to convert each item's value first.
         */
        @JsonProperty("xxlBonus")
        public Integer xxlBonus;
        @JsonProperty("contractorId")
        public Object contractorId;
        @JsonProperty("name")
        public String name;
        @JsonProperty("email")
        public Object email;
        /**
         * Writing uses DeliveryInfo's declared properties even when a subclass instance is stored
         * here.
         */
        @JsonProperty("deliveryInfo")
        @JsonSerialize(as = DeliveryInfo.class)
        public DeliveryInfo deliveryInfo;
        @JsonProperty("postDeliveryInfo")
        public Object postDeliveryInfo;
        @JsonProperty("terminalInfo")
        public Object terminalInfo;
        @JsonProperty("managerCode")
        public Object managerCode;
        @JsonProperty("promoCode")
        public Object promoCode;
        @JsonProperty("remoteAddr")
        public Object remoteAddr;
        @JsonProperty("advertCampaign")
        public Object advertCampaign;
        @JsonProperty("hasAssembly")
        public Boolean hasAssembly;
        /**
         * This is typed Object, so even a JSON boolean should be checked with instanceof Boolean
         * before casting.
         */
        @JsonProperty("availablePrintDocument")
        public Object availablePrintDocument;
        @JsonProperty("availableTotalSum")
        public Object availableTotalSum;
        @JsonProperty("requestTotalSum")
        public Object requestTotalSum;
        @JsonProperty("contactPageUrl")
        public Object contactPageUrl;
        @JsonProperty("timestamp")
        public Object timestamp;
        @JsonProperty("goodsStr")
        public String goodsStr;
        @JsonProperty("empty")
        public Boolean empty;
        @JsonProperty("formattedPhone")
        public String formattedPhone;
        /**
         * Holds keys that reach this cart object's any-setter. Keys at the top level of the order
         * are stored in ConfirmedOrder's own map instead.
         */
        @JsonIgnore
        public Map<String, Object> additionalProperties = new HashMap<>();

        /**
         * Convenience constructor that sets only the name, through setName. Every other field
         * stays null and the extras map stays empty.
         */
        public CartInfo(String name) {
            this.setName(name);
        }

        /**
         * Jackson uses this constructor when it builds the cart from JSON.
         */
        public CartInfo() {
        }

        @JsonProperty("userId")
        public Integer getUserId() {
            return userId;
        }

        @JsonProperty("userId")
        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        @JsonProperty("agentId")
        public Integer getAgentId() {
            return agentId;
        }

        @JsonProperty("agentId")
        public void setAgentId(Integer agentId) {
            this.agentId = agentId;
        }

        @JsonProperty("shopId")
        public Integer getShopId() {
            return shopId;
        }

        @JsonProperty("shopId")
        public void setShopId(Integer shopId) {
            this.shopId = shopId;
        }

        @JsonProperty("shopIds")
        public Object getShopIds() {
            return shopIds;
        }

        @JsonProperty("shopIds")
        public void setShopIds(Object shopIds) {
            this.shopIds = shopIds;
        }

        @JsonProperty("sapShopId")
        public String getSapShopId() {
            return sapShopId;
        }

        @JsonProperty("sapShopId")
        public void setSapShopId(String sapShopId) {
            this.sapShopId = sapShopId;
        }

        @JsonProperty("outpost")
        public Object getOutpost() {
            return outpost;
        }

        @JsonProperty("outpost")
        public void setOutpost(Object outpost) {
            this.outpost = outpost;
        }

        @JsonProperty("phone")
        public String getPhone() {
            return phone;
        }

        @JsonProperty("phone")
        public void setPhone(String phone) {
            this.phone = phone;
        }

        @JsonProperty("warehouseName")
        public Object getWarehouseName() {
            return warehouseName;
        }

        @JsonProperty("warehouseName")
        public void setWarehouseName(Object warehouseName) {
            this.warehouseName = warehouseName;
        }

        /**
         * Returns the stored list itself, so adding or removing elements through it changes this
         * cart.
         */
        @JsonProperty("goods")
        public GoodsInConfirmedOrderList getGoods() {
            return goods;
        }

        @JsonProperty("goods")
        public void setGoods(GoodsInConfirmedOrderList goods) {
            this.goods = goods;
        }

        @JsonProperty("digitalGoods")
        public Object getDigitalGoods() {
            return digitalGoods;
        }

        @JsonProperty("digitalGoods")
        public void setDigitalGoods(Object digitalGoods) {
            this.digitalGoods = digitalGoods;
        }

        @JsonProperty("esdGoods")
        public Object getEsdGoods() {
            return esdGoods;
        }

        @JsonProperty("esdGoods")
        public void setEsdGoods(Object esdGoods) {
            this.esdGoods = esdGoods;
        }

        @JsonProperty("certs")
        public Object getCerts() {
            return certs;
        }

        @JsonProperty("certs")
        public void setCerts(Object certs) {
            this.certs = certs;
        }

        @JsonProperty("deliveryDate")
        public Object getDeliveryDate() {
            return deliveryDate;
        }

        @JsonProperty("deliveryDate")
        public void setDeliveryDate(Object deliveryDate) {
            this.deliveryDate = deliveryDate;
        }

        @JsonProperty("xxlBonus")
        public Integer getXxlBonus() {
            return xxlBonus;
        }

        @JsonProperty("xxlBonus")
        public void setXxlBonus(Integer xxlBonus) {
            this.xxlBonus = xxlBonus;
        }

        @JsonProperty("contractorId")
        public Object getContractorId() {
            return contractorId;
        }

        @JsonProperty("contractorId")
        public void setContractorId(Object contractorId) {
            this.contractorId = contractorId;
        }

        @JsonProperty("name")
        public String getName() {
            return name;
        }

        @JsonProperty("name")
        public void setName(String name) {
            this.name = name;
        }

        @JsonProperty("email")
        public Object getEmail() {
            return email;
        }

        @JsonProperty("email")
        public void setEmail(Object email) {
            this.email = email;
        }

        @JsonProperty("deliveryInfo")
        public DeliveryInfo getDeliveryInfo() {
            return deliveryInfo;
        }

        @JsonProperty("deliveryInfo")
        public void setDeliveryInfo(DeliveryInfo deliveryInfo) {
            this.deliveryInfo = deliveryInfo;
        }

        @JsonProperty("postDeliveryInfo")
        public Object getPostDeliveryInfo() {
            return postDeliveryInfo;
        }

        @JsonProperty("postDeliveryInfo")
        public void setPostDeliveryInfo(Object postDeliveryInfo) {
            this.postDeliveryInfo = postDeliveryInfo;
        }

        @JsonProperty("terminalInfo")
        public Object getTerminalInfo() {
            return terminalInfo;
        }

        @JsonProperty("terminalInfo")
        public void setTerminalInfo(Object terminalInfo) {
            this.terminalInfo = terminalInfo;
        }

        @JsonProperty("managerCode")
        public Object getManagerCode() {
            return managerCode;
        }

        @JsonProperty("managerCode")
        public void setManagerCode(Object managerCode) {
            this.managerCode = managerCode;
        }

        @JsonProperty("promoCode")
        public Object getPromoCode() {
            return promoCode;
        }

        @JsonProperty("promoCode")
        public void setPromoCode(Object promoCode) {
            this.promoCode = promoCode;
        }

        @JsonProperty("remoteAddr")
        public Object getRemoteAddr() {
            return remoteAddr;
        }

        @JsonProperty("remoteAddr")
        public void setRemoteAddr(Object remoteAddr) {
            this.remoteAddr = remoteAddr;
        }

        @JsonProperty("advertCampaign")
        public Object getAdvertCampaign() {
            return advertCampaign;
        }

        @JsonProperty("advertCampaign")
        public void setAdvertCampaign(Object advertCampaign) {
            this.advertCampaign = advertCampaign;
        }

        @JsonProperty("hasAssembly")
        public Boolean getHasAssembly() {
            return hasAssembly;
        }

        @JsonProperty("hasAssembly")
        public void setHasAssembly(Boolean hasAssembly) {
            this.hasAssembly = hasAssembly;
        }

        @JsonProperty("availablePrintDocument")
        public Object getAvailablePrintDocument() {
            return availablePrintDocument;
        }

        @JsonProperty("availablePrintDocument")
        public void setAvailablePrintDocument(Object availablePrintDocument) {
            this.availablePrintDocument = availablePrintDocument;
        }

        @JsonProperty("availableTotalSum")
        public Object getAvailableTotalSum() {
            return availableTotalSum;
        }

        @JsonProperty("availableTotalSum")
        public void setAvailableTotalSum(Object availableTotalSum) {
            this.availableTotalSum = availableTotalSum;
        }

        @JsonProperty("requestTotalSum")
        public Object getRequestTotalSum() {
            return requestTotalSum;
        }

        @JsonProperty("requestTotalSum")
        public void setRequestTotalSum(Object requestTotalSum) {
            this.requestTotalSum = requestTotalSum;
        }

        @JsonProperty("contactPageUrl")
        public Object getContactPageUrl() {
            return contactPageUrl;
        }

        @JsonProperty("contactPageUrl")
        public void setContactPageUrl(Object contactPageUrl) {
            this.contactPageUrl = contactPageUrl;
        }

        @JsonProperty("timestamp")
        public Object getTimestamp() {
            return timestamp;
        }

        @JsonProperty("timestamp")
        public void setTimestamp(Object timestamp) {
            this.timestamp = timestamp;
        }

        @JsonProperty("goodsStr")
        public String getGoodsStr() {
            return goodsStr;
        }

        @JsonProperty("goodsStr")
        public void setGoodsStr(String goodsStr) {
            this.goodsStr = goodsStr;
        }

        /**
         * Holds the "empty" flag exactly as received. Nothing here computes it from goods, so it
         * can disagree with the list's actual size.
         */
        @JsonProperty("empty")
        public Boolean getEmpty() {
            return empty;
        }

        @JsonProperty("empty")
        public void setEmpty(Boolean empty) {
            this.empty = empty;
        }

        @JsonProperty("formattedPhone")
        public String getFormattedPhone() {
            return formattedPhone;
        }

        @JsonProperty("formattedPhone")
        public void setFormattedPhone(String formattedPhone) {
            this.formattedPhone = formattedPhone;
        }

        /**
         * Serializing a cart writes these entries inside the cart object, beside its declared
         * keys.
         */
        @JsonAnyGetter
        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        /**
         * A repeated key replaces the earlier value, the same as in the order-level map.
         */
        @JsonAnySetter
        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }
    }

    /**
     * Type of each element in the cart's goods list. Like ConfirmedOrder, it ignores unknown keys
     * and leaves null reference fields out of its JSON.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    public static class Good implements Parcelable {
        /**
         * Android finds this field by name to rebuild a Good. createFromParcel calls the protected
         * Parcel constructor, and newArray returns an array of null slots.
         */
        public static final Creator<Good> CREATOR = new Creator<Good>() {
            @Override
            public Good createFromParcel(Parcel in) {
                return new Good(in);
            }

            @Override
            public Good[] newArray(int size) {
                return new Good[size];
            }
        };
        @JsonProperty("goodId")
        public Integer goodId;
        @JsonProperty("barcode")
        public Object barcode;
        /**
         * amount is typed Integer, while amountInCart and availableAmount are typed Object.
         * Arithmetic that mixes them must first convert the Object values from whatever numeric
         * wrapper or String arrived.
         */
        @JsonProperty("amount")
        public Integer amount;
        @JsonProperty("amountInCart")
        public Object amountInCart;
        @JsonProperty("availabilityDate")
        public Object availabilityDate;
        @JsonProperty("strAvailabilityDate")
        public Object strAvailabilityDate;
        @JsonProperty("availableAmount")
        public Object availableAmount;
        /**
         * A Good's price is typed Object, unlike the Integer price on ConfirmedOrder, so check its
         * runtime type before using it as a number.
         */
        @JsonProperty("price")
        public Object price;
        @JsonProperty("xxlBonus")
        public Object xxlBonus;
        @JsonProperty("name")
        public Object name;
        @JsonProperty("assembly")
        public Object assembly;
        @JsonProperty("goodStatus")
        public Object goodStatus;
        /**
         * goodOrderStatus is the one Good field that is carried across a Parcel, through
         * writeToParcel and the Parcel constructor.
         */
        @JsonProperty("goodOrderStatus")
        public String goodOrderStatus;
        @JsonProperty("warehouseId")
        public Object warehouseId;
        @JsonProperty("categoryId")
        public Object categoryId;
        @JsonProperty("dimensionsInfo")
        public Object dimensionsInfo;
        @JsonProperty("photoId")
        public Object photoId;
        /**
         * The boxed flag is null when "isDiscount" is absent, so compare it with
         * Boolean.TRUE.equals rather than unboxing it.
         */
        @JsonProperty("isDiscount")
        public Boolean isDiscount;
        @JsonProperty("categoryName")
        public Object categoryName;
        @JsonProperty("breadcrumbs")
        public Object breadcrumbs;
        @JsonProperty("description")
        public Object description;
        @JsonProperty("brandName")
        public Object brandName;
        @JsonProperty("brandId")
        public Object brandId;
        @JsonProperty("utuning")
        public Object utuning;
        /**
         * Extras map for one goods item. Each Good in the list has its own map.
         */
        @JsonIgnore
        public Map<String, Object> additionalProperties = new HashMap<>();

        /**
         * Jackson calls this constructor for each element it binds from the goods array.
         */
        public Good() {
        }

        /**
         * Reads back what writeToParcel wrote, in the same order. A field added to the Parcel must
         * be written there and read here at the same position, or every later value is read into
         * the wrong field. Fields not read here stay null.
         */
        protected Good(Parcel in) {
            goodOrderStatus = in.readString();
        }

        @JsonProperty("goodId")
        public Integer getGoodId() {
            return goodId;
        }

        @JsonProperty("goodId")
        public void setGoodId(Integer goodId) {
            this.goodId = goodId;
        }

        @JsonProperty("barcode")
        public Object getBarcode() {
            return barcode;
        }

        @JsonProperty("barcode")
        public void setBarcode(Object barcode) {
            this.barcode = barcode;
        }

        @JsonProperty("amount")
        public Integer getAmount() {
            return amount;
        }

        @JsonProperty("amount")
        public void setAmount(Integer amount) {
            this.amount = amount;
        }

        @JsonProperty("amountInCart")
        public Object getAmountInCart() {
            return amountInCart;
        }

        @JsonProperty("amountInCart")
        public void setAmountInCart(Object amountInCart) {
            this.amountInCart = amountInCart;
        }

        @JsonProperty("availabilityDate")
        public Object getAvailabilityDate() {
            return availabilityDate;
        }

        @JsonProperty("availabilityDate")
        public void setAvailabilityDate(Object availabilityDate) {
            this.availabilityDate = availabilityDate;
        }

        @JsonProperty("strAvailabilityDate")
        public Object getStrAvailabilityDate() {
            return strAvailabilityDate;
        }

        @JsonProperty("strAvailabilityDate")
        public void setStrAvailabilityDate(Object strAvailabilityDate) {
            this.strAvailabilityDate = strAvailabilityDate;
        }

        @JsonProperty("availableAmount")
        public Object getAvailableAmount() {
            return availableAmount;
        }

        @JsonProperty("availableAmount")
        public void setAvailableAmount(Object availableAmount) {
            this.availableAmount = availableAmount;
        }

        @JsonProperty("price")
        public Object getPrice() {
            return price;
        }

        @JsonProperty("price")
        public void setPrice(Object price) {
            this.price = price;
        }

        @JsonProperty("xxlBonus")
        public Object getXxlBonus() {
            return xxlBonus;
        }

        @JsonProperty("xxlBonus")
        public void setXxlBonus(Object xxlBonus) {
            this.xxlBonus = xxlBonus;
        }

        @JsonProperty("name")
        public Object getName() {
            return name;
        }

        @JsonProperty("name")
        public void setName(Object name) {
            this.name = name;
        }

        @JsonProperty("assembly")
        public Object getAssembly() {
            return assembly;
        }

        @JsonProperty("assembly")
        public void setAssembly(Object assembly) {
            this.assembly = assembly;
        }

        @JsonProperty("goodStatus")
        public Object getGoodStatus() {
            return goodStatus;
        }

        @JsonProperty("goodStatus")
        public void setGoodStatus(Object goodStatus) {
            this.goodStatus = goodStatus;
        }

        @JsonProperty("goodOrderStatus")
        public String getGoodOrderStatus() {
            return goodOrderStatus;
        }

        @JsonProperty("goodOrderStatus")
        public void setGoodOrderStatus(String goodOrderStatus) {
            this.goodOrderStatus = goodOrderStatus;
        }

        @JsonProperty("warehouseId")
        public Object getWarehouseId() {
            return warehouseId;
        }

        @JsonProperty("warehouseId")
        public void setWarehouseId(Object warehouseId) {
            this.warehouseId = warehouseId;
        }

        @JsonProperty("categoryId")
        public Object getCategoryId() {
            return categoryId;
        }

        @JsonProperty("categoryId")
        public void setCategoryId(Object categoryId) {
            this.categoryId = categoryId;
        }

        @JsonProperty("dimensionsInfo")
        public Object getDimensionsInfo() {
            return dimensionsInfo;
        }

        @JsonProperty("dimensionsInfo")
        public void setDimensionsInfo(Object dimensionsInfo) {
            this.dimensionsInfo = dimensionsInfo;
        }

        @JsonProperty("photoId")
        public Object getPhotoId() {
            return photoId;
        }

        @JsonProperty("photoId")
        public void setPhotoId(Object photoId) {
            this.photoId = photoId;
        }

        @JsonProperty("isDiscount")
        public Boolean getIsDiscount() {
            return isDiscount;
        }

        @JsonProperty("isDiscount")
        public void setIsDiscount(Boolean isDiscount) {
            this.isDiscount = isDiscount;
        }

        @JsonProperty("categoryName")
        public Object getCategoryName() {
            return categoryName;
        }

        @JsonProperty("categoryName")
        public void setCategoryName(Object categoryName) {
            this.categoryName = categoryName;
        }

        @JsonProperty("breadcrumbs")
        public Object getBreadcrumbs() {
            return breadcrumbs;
        }

        @JsonProperty("breadcrumbs")
        public void setBreadcrumbs(Object breadcrumbs) {
            this.breadcrumbs = breadcrumbs;
        }

        @JsonProperty("description")
        public Object getDescription() {
            return description;
        }

        @JsonProperty("description")
        public void setDescription(Object description) {
            this.description = description;
        }

        @JsonProperty("brandName")
        public Object getBrandName() {
            return brandName;
        }

        @JsonProperty("brandName")
        public void setBrandName(Object brandName) {
            this.brandName = brandName;
        }

        @JsonProperty("brandId")
        public Object getBrandId() {
            return brandId;
        }

        @JsonProperty("brandId")
        public void setBrandId(Object brandId) {
            this.brandId = brandId;
        }

        @JsonProperty("utuning")
        public Object getUtuning() {
            return utuning;
        }

        @JsonProperty("utuning")
        public void setUtuning(Object utuning) {
            this.utuning = utuning;
        }

        /**
         * Entries come out as extra keys on this item's JSON object, in HashMap order.
         */
        @JsonAnyGetter
        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        /**
         * A repeated key overwrites the earlier value, and a null value is stored as a null entry.
         */
        @JsonAnySetter
        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel.writeString accepts null and Parcel.readString then returns null, so a missing
         * status rebuilds as null without extra handling.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(goodOrderStatus);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
    @JsonPropertyOrder({"addressId", "agentId", "userId", "zipCode", "aliasCityName", "town", "kladrCode", "street", "home", "flat", "needSaveAddress", "addressString"})
    public static class AddressInfo {
        @JsonProperty("addressId")
        public Object addressId;
        @JsonProperty("agentId")
        public Object agentId;
        @JsonProperty("userId")
        public Object userId;
        // zipCode, street, home and flat are typed String, so a value such as a zip code with
        // leading zeros keeps its exact text when it arrives as a JSON string.
        @JsonProperty("zipCode")
        public String zipCode;
        @JsonProperty("aliasCityName")
        public Object aliasCityName;
        // town and aliasCityName are typed Object, so a JSON object here binds to a Map rather
        // than a String.
        @JsonProperty("town")
        public Object town;
        @JsonProperty("kladrCode")
        public Object kladrCode;
        @JsonProperty("street")
        public String street;
        @JsonProperty("home")
        public String home;
        @JsonProperty("flat")
        public String flat;
        // needSaveAddress is typed Object, so a JSON true arrives as a Boolean and a JSON "true"
        // arrives as a String. Test it accordingly.
        @JsonProperty("needSaveAddress")
        public Object needSaveAddress;
        @JsonProperty("addressString")
        public String addressString;
        // Extras map for one address, filled and read only through the any-setter and any-getter
        // below.
        @JsonIgnore
        public Map<String, Object> additionalProperties = new HashMap<>();

        // Jackson uses this constructor to create the address before it sets any field.
        public AddressInfo() {
        }

        public AddressInfo(Parcel in) {
        }

        @JsonProperty("addressId")
        public Object getAddressId() {
            return addressId;
        }

        @JsonProperty("addressId")
        public void setAddressId(Object addressId) {
            this.addressId = addressId;
        }

        @JsonProperty("agentId")
        public Object getAgentId() {
            return agentId;
        }

        @JsonProperty("agentId")
        public void setAgentId(Object agentId) {
            this.agentId = agentId;
        }

        @JsonProperty("userId")
        public Object getUserId() {
            return userId;
        }

        @JsonProperty("userId")
        public void setUserId(Object userId) {
            this.userId = userId;
        }

        @JsonProperty("zipCode")
        public String getZipCode() {
            return zipCode;
        }

        @JsonProperty("zipCode")
        public void setZipCode(String zipCode) {
            this.zipCode = zipCode;
        }

        @JsonProperty("aliasCityName")
        public Object getAliasCityName() {
            return aliasCityName;
        }

        @JsonProperty("aliasCityName")
        public void setAliasCityName(Object aliasCityName) {
            this.aliasCityName = aliasCityName;
        }

        @JsonProperty("town")
        public Object getTown() {
            return town;
        }

        @JsonProperty("town")
        public void setTown(Object town) {
            this.town = town;
        }

        @JsonProperty("kladrCode")
        public Object getKladrCode() {
            return kladrCode;
        }

        @JsonProperty("kladrCode")
        public void setKladrCode(Object kladrCode) {
            this.kladrCode = kladrCode;
        }

        @JsonProperty("street")
        public String getStreet() {
            return street;
        }

        @JsonProperty("street")
        public void setStreet(String street) {
            this.street = street;
        }

        @JsonProperty("home")
        public String getHome() {
            return home;
        }

        @JsonProperty("home")
        public void setHome(String home) {
            this.home = home;
        }

        @JsonProperty("flat")
        public String getFlat() {
            return flat;
        }

        @JsonProperty("flat")
        public void setFlat(String flat) {
            this.flat = flat;
        }

        @JsonProperty("needSaveAddress")
        public Object getNeedSaveAddress() {
            return needSaveAddress;
        }

        @JsonProperty("needSaveAddress")
        public void setNeedSaveAddress(Object needSaveAddress) {
            this.needSaveAddress = needSaveAddress;
        }

        @JsonProperty("addressString")
        public String getAddressString() {
            return addressString;
        }

        @JsonProperty("addressString")
        public void setAddressString(String addressString) {
            this.addressString = addressString;
        }

        // These entries are written in addition to the ordered keys. The ordering annotation names
        // only the declared properties, so the order of the extras follows the HashMap.
        @JsonAnyGetter
        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        // A repeated key overwrites the earlier value through HashMap.put.
        @JsonAnySetter
        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }
    }
}
