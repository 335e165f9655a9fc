/*
 * Holds one point-redemption row, made up of the points redeemed, the amount and the date, all as
 * unparsed strings with plain getters and setters.
 */
package com.tortetia.live.Models;

public class RedeemPointHistoryModel {

    private String redeemPoint;
    private String amount;
    private String date;

    public String getRedeemPoint() {
        return redeemPoint;
    }

    public void setRedeemPoint(String redeemPoint) {
        this.redeemPoint = redeemPoint;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
