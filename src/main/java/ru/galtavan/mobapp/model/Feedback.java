/*
 * Holds one feedback record bound from JSON by Jackson, and ignores keys it does not know. Every
 * field and both of its accessors carry the same JSON key, so the wire name stays fixed even if
 * Java names change. Numbers and flags use wrapper types, dates are kept as raw strings, and three
 * loosely shaped values are typed as Object. No field is checked or converted here.
 */
package ru.galtavan.mobapp.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Feedback {

    /**
     * Integer rather than int, so a missing or null key leaves null here and callers must check
     * for null before unboxing.
     */
    @JsonProperty("claimId")
    private Integer claimId;
    @JsonProperty("createDate")
    private String createDate;
    @JsonProperty("departmentName")
    private String departmentName;
    @JsonProperty("maxReplyDate")
    private String maxReplyDate;
    @JsonProperty("description")
    private String description;
    /**
     * The key is written exactly as stateID, with a capital ID. A change to it must be made on the
     * field and on both accessors.
     */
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
    /**
     * Typed as Object, so Jackson binds whatever JSON arrives: null, a string, a number, a map for
     * an object, or a list for an array. Readers must check the runtime type before casting.
     */
    @JsonProperty("actualSolutionDate")
    private Object actualSolutionDate;
    @JsonProperty("markId")
    private Integer markId;
    @JsonProperty("typename")
    private String typename;
    /**
     * Boolean rather than boolean, so the value has three states: true, false, or null when the
     * key is missing.
     */
    @JsonProperty("checkedByUser")
    private Boolean checkedByUser;
    @JsonProperty("originalClaimId")
    private Integer originalClaimId;
    /**
     * Object as well, so an array of child records arrives as a list of maps, not as Feedback
     * instances.
     */
    @JsonProperty("children")
    private Object children;
    @JsonProperty("ratingHashes")
    private Object ratingHashes;
    /**
     * Kept as a plain string like createDate, with no date parsing or format check done here.
     */
    @JsonProperty("creationDateStr")
    private String creationDateStr;
    @JsonProperty("solutionDateStr")
    private String solutionDateStr;

    /**
     * The annotation on each accessor repeats the field's key, so the mapping for that key stays
     * the same if the field and the method are renamed separately.
     */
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
    public Object getActualSolutionDate() {
        return actualSolutionDate;
    }

    /**
     * Accepts any Object with no type check, so a caller can store a value of a different shape
     * than the one Jackson produced.
     */
    @JsonProperty("actualSolutionDate")
    public void setActualSolutionDate(Object actualSolutionDate) {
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

    @JsonProperty("children")
    public void setChildren(Object children) {
        this.children = children;
    }

    @JsonProperty("ratingHashes")
    public Object getRatingHashes() {
        return ratingHashes;
    }

    @JsonProperty("ratingHashes")
    public void setRatingHashes(Object ratingHashes) {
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
