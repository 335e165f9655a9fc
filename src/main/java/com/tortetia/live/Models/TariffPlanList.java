/*
 * Holds one tariff plan: an int id, the operator and circle IDs, amount, talktime, validity, short
 * and long descriptions and a type, all but id as strings. The id, operatorID, circleId,
 * rechargeShortDesc and rechargeType have setters but no getters. Only amount, talktime, validity
 * and long description can be read back.
 */
package com.tortetia.live.Models;

public class TariffPlanList {

    /**
     * The only numeric field; the operator and circle IDs here are strings.
     */
    private int id;
    private String operatorID;
    private String circleId;
    private String rechargeAmount;
    private String rechargeTalktime;
    private String rechargeValidity;
    private String rechargeShortDesc;
    private String rechargeLongDesc;
    private String rechargeType;

    public void setId(int id) {
        this.id = id;
    }

    public void setOperatorID(String operatorID) {
        this.operatorID = operatorID;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getRechargeTalktime() {
        return rechargeTalktime;
    }

    public void setRechargeTalktime(String rechargeTalktime) {
        this.rechargeTalktime = rechargeTalktime;
    }

    public String getRechargeValidity() {
        return rechargeValidity;
    }

    public void setRechargeValidity(String rechargeValidity) {
        this.rechargeValidity = rechargeValidity;
    }

    public void setRechargeShortDesc(String rechargeShortDesc) {
        this.rechargeShortDesc = rechargeShortDesc;
    }

    public String getRechargeLongDesc() {
        return rechargeLongDesc;
    }

    public void setRechargeLongDesc(String rechargeLongDesc) {
        this.rechargeLongDesc = rechargeLongDesc;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
    }
}
