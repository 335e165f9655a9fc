/*
 * Holds a banker ID and name as strings; the ID can only be set, while the name can be both set
 * and read.
 */
package com.tortetia.live.Models;

public class BankDetailPojo {

    private String bankerMasterID;
    private String bankerMasterName;

    public void setBankerMasterID(String bankerMasterID) {
        this.bankerMasterID = bankerMasterID;
    }

    public String getBankerMasterName() {
        return bankerMasterName;
    }

    public void setBankerMasterName(String bankerMasterName) {
        this.bankerMasterName = bankerMasterName;
    }
}
