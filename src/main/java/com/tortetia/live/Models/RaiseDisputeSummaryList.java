/*
 * Holds one dispute summary row as five strings, which are the transaction ID, the dispute remark,
 * a message, the dispute status and a date-time. Values are stored and returned exactly as set,
 * with no parsing or validation.
 */
package com.tortetia.live.Models;

public class RaiseDisputeSummaryList {

    private String transID;
    private String disputeRemark;
    private String message;
    private String disputeStatus;
    /**
     * Kept as text, so any ordering or formatting by date falls to the code that sets or shows it.
     */
    private String dateTime;

    public String getTransID() {
        return transID;
    }

    public void setTransID(String transID) {
        this.transID = transID;
    }

    public String getDisputeRemark() {
        return disputeRemark;
    }

    public void setDisputeRemark(String disputeRemark) {
        this.disputeRemark = disputeRemark;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDisputeStatus() {
        return disputeStatus;
    }

    public void setDisputeStatus(String disputeStatus) {
        this.disputeStatus = disputeStatus;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
