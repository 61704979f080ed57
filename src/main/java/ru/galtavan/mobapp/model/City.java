package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import java.io.Serializable;
import java.util.Collections;

/**
 * A city (or a region with its sub-localities in childCities) with its contacts. Serializable,
 * because city lists travel in fragment arguments. Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class City implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    private int id;
    /**
     * Id of the region city this one belongs to; 0 for a top-level city.
     */
    @JsonProperty("parentId")
    private int parentId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("alias")
    private String alias;
    /**
     * Name of the region, shown for a city that has sub-localities.
     */
    @JsonProperty("regionName")
    private String regionName;
    /**
     * Null (not empty) for a city without sub-localities; the screens test for null.
     */
    @JsonProperty("childCities")
    private CityList childCities;
    /**
     * The name in the prepositional case ("в Москве"), for tab titles.
     */
    @JsonProperty("namePrepositional")
    private String namePrepositional;
    @JsonProperty("namePrepositionalRegion")
    private String namePrepositionalRegion;
    @JsonProperty("deliveryAvailable")
    private boolean deliveryAvailable;
    /**
     * Contact phone without the area code, which is in phoneCode: "+7 (phoneCode) phone".
     */
    @JsonProperty("phone")
    private String phone;
    @JsonProperty("phoneCode")
    private String phoneCode;
    @JsonProperty("emailCorp")
    private String emailCorp;
    @JsonProperty("emailDelivery")
    private String emailDelivery;
    @JsonProperty("emailRetail")
    private String emailRetail;
    @JsonProperty("emailWarranty")
    private String emailWarranty;

    @JsonProperty("id")
    public int getId() {
        return id;
    }

    @JsonProperty("parentId")
    public int getParentId() {
        return parentId;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("alias")
    public String getAlias() {
        return alias;
    }

    @JsonProperty("regionName")
    public String getRegionName() {
        return regionName;
    }

    @JsonProperty("childCities")
    public CityList getChildCities() {
        return childCities;
    }

    /**
     * The sub-localities, or an empty list instead of null.
     */
    @JsonIgnore
    public Iterable<City> getChildCitiesSafe() {
        return childCities != null ? childCities : Collections.<City>emptyList();
    }

    @JsonProperty("namePrepositional")
    public String getNamePrepositional() {
        return namePrepositional;
    }

    @JsonProperty("namePrepositionalRegion")
    public String getNamePrepositionalRegion() {
        return namePrepositionalRegion;
    }

    @JsonProperty("deliveryAvailable")
    public boolean isDeliveryAvailable() {
        return deliveryAvailable;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return phone;
    }

    @JsonProperty("phoneCode")
    public String getPhoneCode() {
        return phoneCode;
    }

    @JsonProperty("emailCorp")
    public String getEmailCorp() {
        return emailCorp;
    }

    @JsonProperty("emailDelivery")
    public String getEmailDelivery() {
        return emailDelivery;
    }

    @JsonProperty("emailRetail")
    public String getEmailRetail() {
        return emailRetail;
    }

    @JsonProperty("emailWarranty")
    public String getEmailWarranty() {
        return emailWarranty;
    }
}
