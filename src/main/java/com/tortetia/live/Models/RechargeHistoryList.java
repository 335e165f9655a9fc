/*
 * Holds one recharge history row: transaction and API transaction IDs, operator name and
 * reference, amount, number, status, date-time, and service type, operator and circle IDs. Every
 * field is a plain string with a getter and setter and no parsing or checks, so numbers such as
 * the amount stay text until a caller converts them.
 */
package com.tortetia.live.Models;

public class RechargeHistoryList {

    private String transID;
    private String operatorName;
    private String rechargeAmount;
    private String rechargeNumber;
    private String rechargeStatus;
    private String dateTime;
    private String apiTransID;
    private String operatorRef;
    /**
     * These IDs are strings, unlike the int IDs in CircleList and OperatorList. Matching them
     * needs a conversion, e.g. circleId "5" against getCircleID() 5 through String.valueOf or
     * Integer.parseInt.
     */
    private String serviceTypeId;
    private String operatorId;
    private String circleId;

    public String getTransID() {
        return transID;
    }

    public void setTransID(String transID) {
        this.transID = transID;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getRechargeNumber() {
        return rechargeNumber;
    }

    public void setRechargeNumber(String rechargeNumber) {
        this.rechargeNumber = rechargeNumber;
    }

    public String getRechargeStatus() {
        return rechargeStatus;
    }

    public void setRechargeStatus(String rechargeStatus) {
        this.rechargeStatus = rechargeStatus;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * The accessors spell APITransID in capitals while the field is apiTransID, so callers must
     * use getAPITransID and setAPITransID.
     */
    public String getAPITransID() {
        return apiTransID;
    }

    public void setAPITransID(String apiTransID) {
        this.apiTransID = apiTransID;
    }

    public String getOperatorRef() {
        return operatorRef;
    }

    public void setOperatorRef(String operatorRef) {
        this.operatorRef = operatorRef;
    }

    public String getServiceTypeId() {
        return serviceTypeId;
    }

    public void setServiceTypeId(String serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }
}
