/*
 * Holds one referral row: the referred person's mobile and email, the points earned and the date,
 * all stored as strings with plain getters and setters.
 */
package com.tortetia.live.Models;

public class ReferralHistoryModel {

    private String referralMobile;
    private String referralEmail;
    /**
     * Text, so totals need parsing first, e.g. "100" to 100.
     */
    private String referralPoint;
    private String date;

    public String getReferralMobile() {
        return referralMobile;
    }

    public void setReferralMobile(String referralMobile) {
        this.referralMobile = referralMobile;
    }

    public String getReferralEmail() {
        return referralEmail;
    }

    public void setReferralEmail(String referralEmail) {
        this.referralEmail = referralEmail;
    }

    public String getReferralPoint() {
        return referralPoint;
    }

    public void setReferralPoint(String referralPoint) {
        this.referralPoint = referralPoint;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
