/*
 * Holds a settlement row's date, amount and payment as strings, each with a getter and a setter;
 * nothing is parsed or checked, and unset fields stay null.
 */
package com.Telvetra.driver.data;

/**
 * One row of a settlement list.
 */
public class SettlementModel {

    private String date, amount, payment;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }
}
