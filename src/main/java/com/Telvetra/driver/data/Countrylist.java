package com.Telvetra.driver.data;

/**
 * One country of a spinner: its name and its number.
 */
public class Countrylist {

    private String name, number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
