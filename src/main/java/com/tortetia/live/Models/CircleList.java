/*
 * Holds one circle's int ID, code and name; AppController creates one per circles.json entry and
 * keeps them in its static circle lists.
 */
package com.tortetia.live.Models;

public class CircleList {

    private int circleID;
    private String circleCode;
    private String circleName;

    public int getCircleID() {
        return circleID;
    }

    public void setCircleID(int circleID) {
        this.circleID = circleID;
    }

    public String getCircleCode() {
        return circleCode;
    }

    public void setCircleCode(String circleCode) {
        this.circleCode = circleCode;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }
}
