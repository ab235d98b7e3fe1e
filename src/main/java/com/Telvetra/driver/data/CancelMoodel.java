/*
 * Plain holder for one cancel reason's text, with a getter and a setter.
 */
package com.Telvetra.driver.data;

/**
 * One cancel reason.
 */
public class CancelMoodel {

    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
