/*
 * Holds one operator's int ID, code, name and description, each with a getter and setter and no
 * checks. SelectOperatorAdapter hands getOperatorName to its NameFilterAdapter base, so the name
 * is the text that the operator picker works with.
 */
package com.tortetia.live.Models;

public class OperatorList {

    private int operatorID;
    private String operatorCode;
    private String operatorName;
    private String operatorDesc;

    public int getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(int operatorID) {
        this.operatorID = operatorID;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorDesc() {
        return operatorDesc;
    }

    public void setOperatorDesc(String operatorDesc) {
        this.operatorDesc = operatorDesc;
    }
}
