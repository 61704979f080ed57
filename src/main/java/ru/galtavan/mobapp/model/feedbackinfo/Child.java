/*
 * Plain Jackson data holder for one claim record, bound property by property to JSON keys of the
 * same names. Each field has a getter and a setter annotated with that same key, and unknown keys
 * in the input are ignored instead of failing. Dates arrive and stay as strings, with no parsing
 * here, and nested children are kept untyped.
 */
package ru.galtavan.mobapp.model.feedbackinfo;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * ignoreUnknown lets the input carry extra keys without breaking deserialization;
 * JsonPropertyOrder fixes the key order when a Child is serialized, so output starts with claimId
 * and ends with solutionDateStr.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
        "claimId",
        "createDate",
        "departmentName",
        "maxReplyDate",
        "description",
        "stateID",
        "reply",
        "reply2",
        "responsibleUserID",
        "responsibleUserName",
        "actualSolutionDate",
        "markId",
        "typename",
        "checkedByUser",
        "originalClaimId",
        "children",
        "ratingHashes",
        "creationDateStr",
        "solutionDateStr"
})
public class Child {

    // The boxed numbers and the Boolean stay null when a key is missing or JSON null. A record
    // without claimId gives null from getClaimId, and assigning that to an int throws
    // NullPointerException.
    @JsonProperty("claimId")
    private Integer claimId;
    @JsonProperty("createDate")
    private String createDate;
    @JsonProperty("departmentName")
    private String departmentName;
    // createDate, maxReplyDate and actualSolutionDate keep the server's text unchanged; nothing
    // here checks or converts their format.
    @JsonProperty("maxReplyDate")
    private String maxReplyDate;
    @JsonProperty("description")
    private String description;
    @JsonProperty("stateID")
    private Integer stateID;
    @JsonProperty("reply")
    private String reply;
    @JsonProperty("reply2")
    private String reply2;
    @JsonProperty("responsibleUserID")
    private Integer responsibleUserID;
    @JsonProperty("responsibleUserName")
    private String responsibleUserName;
    @JsonProperty("actualSolutionDate")
    private String actualSolutionDate;
    @JsonProperty("markId")
    private Integer markId;
    @JsonProperty("typename")
    private String typename;
    @JsonProperty("checkedByUser")
    private Boolean checkedByUser;
    @JsonProperty("originalClaimId")
    private Integer originalClaimId;
    // Declared as Object, so Jackson binds whatever JSON appears here: an array becomes a List, an
    // object a Map, a scalar its boxed value, and null stays null. Callers have to check the type
    // before casting.
    @JsonProperty("children")
    private Object children;
    // Initialised to null rather than an empty list, so a record without ratingHashes returns null
    // from getRatingHashes.
    @JsonProperty("ratingHashes")
    private List<String> ratingHashes = null;
    // Kept as plain strings alongside createDate and actualSolutionDate; nothing here keeps the
    // two forms in agreement.
    @JsonProperty("creationDateStr")
    private String creationDateStr;
    @JsonProperty("solutionDateStr")
    private String solutionDateStr;


    // The getter and the setter carry the same key as the field, so Jackson treats all three as
    // one property named claimId; the accessors below follow the same pattern.
    @JsonProperty("claimId")
    public Integer getClaimId() {
        return claimId;
    }

    @JsonProperty("claimId")
    public void setClaimId(Integer claimId) {
        this.claimId = claimId;
    }

    @JsonProperty("createDate")
    public String getCreateDate() {
        return createDate;
    }

    @JsonProperty("createDate")
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    @JsonProperty("departmentName")
    public String getDepartmentName() {
        return departmentName;
    }

    @JsonProperty("departmentName")
    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    @JsonProperty("maxReplyDate")
    public String getMaxReplyDate() {
        return maxReplyDate;
    }

    @JsonProperty("maxReplyDate")
    public void setMaxReplyDate(String maxReplyDate) {
        this.maxReplyDate = maxReplyDate;
    }

    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("stateID")
    public Integer getStateID() {
        return stateID;
    }

    @JsonProperty("stateID")
    public void setStateID(Integer stateID) {
        this.stateID = stateID;
    }

    @JsonProperty("reply")
    public String getReply() {
        return reply;
    }

    @JsonProperty("reply")
    public void setReply(String reply) {
        this.reply = reply;
    }

    @JsonProperty("reply2")
    public String getReply2() {
        return reply2;
    }

    @JsonProperty("reply2")
    public void setReply2(String reply2) {
        this.reply2 = reply2;
    }

    @JsonProperty("responsibleUserID")
    public Integer getResponsibleUserID() {
        return responsibleUserID;
    }

    @JsonProperty("responsibleUserID")
    public void setResponsibleUserID(Integer responsibleUserID) {
        this.responsibleUserID = responsibleUserID;
    }

    @JsonProperty("responsibleUserName")
    public String getResponsibleUserName() {
        return responsibleUserName;
    }

    @JsonProperty("responsibleUserName")
    public void setResponsibleUserName(String responsibleUserName) {
        this.responsibleUserName = responsibleUserName;
    }

    @JsonProperty("actualSolutionDate")
    public String getActualSolutionDate() {
        return actualSolutionDate;
    }

    @JsonProperty("actualSolutionDate")
    public void setActualSolutionDate(String actualSolutionDate) {
        this.actualSolutionDate = actualSolutionDate;
    }

    @JsonProperty("markId")
    public Integer getMarkId() {
        return markId;
    }

    @JsonProperty("markId")
    public void setMarkId(Integer markId) {
        this.markId = markId;
    }

    @JsonProperty("typename")
    public String getTypename() {
        return typename;
    }

    @JsonProperty("typename")
    public void setTypename(String typename) {
        this.typename = typename;
    }

    @JsonProperty("checkedByUser")
    public Boolean getCheckedByUser() {
        return checkedByUser;
    }

    @JsonProperty("checkedByUser")
    public void setCheckedByUser(Boolean checkedByUser) {
        this.checkedByUser = checkedByUser;
    }

    @JsonProperty("originalClaimId")
    public Integer getOriginalClaimId() {
        return originalClaimId;
    }

    @JsonProperty("originalClaimId")
    public void setOriginalClaimId(Integer originalClaimId) {
        this.originalClaimId = originalClaimId;
    }

    @JsonProperty("children")
    public Object getChildren() {
        return children;
    }

    // Stores any object reference as given, with no type check and no copy.
    @JsonProperty("children")
    public void setChildren(Object children) {
        this.children = children;
    }

    @JsonProperty("ratingHashes")
    public List<String> getRatingHashes() {
        return ratingHashes;
    }

    // Stores the caller's list reference, so later changes the caller makes to that list show
    // through getRatingHashes.
    @JsonProperty("ratingHashes")
    public void setRatingHashes(List<String> ratingHashes) {
        this.ratingHashes = ratingHashes;
    }

    @JsonProperty("creationDateStr")
    public String getCreationDateStr() {
        return creationDateStr;
    }

    @JsonProperty("creationDateStr")
    public void setCreationDateStr(String creationDateStr) {
        this.creationDateStr = creationDateStr;
    }

    @JsonProperty("solutionDateStr")
    public String getSolutionDateStr() {
        return solutionDateStr;
    }

    @JsonProperty("solutionDateStr")
    public void setSolutionDateStr(String solutionDateStr) {
        this.solutionDateStr = solutionDateStr;
    }

}
