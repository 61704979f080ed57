/*
 * Holds one claim record that Jackson reads from JSON or writes to it. Each value keeps the plain
 * type it arrives in: numeric ids as nullable Integer, dates and texts as unparsed String, one
 * nullable Boolean flag, and two lists. Each field and its getter/setter pair carry the same
 * @JsonProperty name, so Jackson binds the key to the accessors and to the field under one name.
 * Nothing here validates or converts; Jackson fills the object through the setters, and callers
 * read the values back through the getters.
 */
package ru.galtavan.mobapp.model.feedbackinfo;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

/**
 * Sets the order in which Jackson writes keys when serializing, so a new field that must appear at
 * a fixed position has to be added to this list as well. The ignoreUnknown setting below lets
 * input carry keys not declared here without failing deserialization; those extra keys are
 * dropped.
 */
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
@JsonIgnoreProperties(ignoreUnknown = true)
public class Data {

    // Wrapper types rather than primitives let a missing or null key stay null, so callers can
    // tell an absent value from 0. Arithmetic on these fields must check for null first, or
    // unboxing throws NullPointerException.
    @JsonProperty("claimId")
    private Integer claimId;
    // Dates are kept as received text and nothing here parses them, so any comparison or
    // formatting is left to the caller and a malformed value passes through unchanged.
    @JsonProperty("createDate")
    private String createDate;
    @JsonProperty("departmentName")
    private String departmentName;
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
    // Boolean rather than boolean gives three states: true, false, and null when the key is
    // missing.
    @JsonProperty("checkedByUser")
    private Boolean checkedByUser;
    @JsonProperty("originalClaimId")
    private Integer originalClaimId;
    // Starts as an empty list, so getChildren() on an object built in code, or from JSON lacking
    // the key, returns an empty list instead of null. A null passed to the setter still leaves the
    // field null.
    @JsonProperty("children")
    private List<Child> children = new ArrayList<Child>();
    @JsonProperty("ratingHashes")
    private List<String> ratingHashes = new ArrayList<String>();
    // Stored as a separate key next to createDate; the two are not linked here, and setting one
    // leaves the other unchanged.
    @JsonProperty("creationDateStr")
    private String creationDateStr;
    @JsonProperty("solutionDateStr")
    private String solutionDateStr;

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
    public List<Child> getChildren() {
        return children;
    }

    // Stores the given reference rather than copying its elements, so this object and the caller
    // share one list and later changes to either show in both.
    @JsonProperty("children")
    public void setChildren(List<Child> children) {
        this.children = children;
    }

    @JsonProperty("ratingHashes")
    public List<String> getRatingHashes() {
        return ratingHashes;
    }

    // Same reference-sharing rule as setChildren: the passed list is kept as-is, including null.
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
