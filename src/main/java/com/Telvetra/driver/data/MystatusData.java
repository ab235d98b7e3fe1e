/*
 * Mutable holder for the current trip: its status, id, passenger name and image, drop location,
 * and the pickup, drop and driver coordinates, all kept as strings, plus a saved time kept as a
 * long. Every string field has only a setter here; saveTime alone can be read back.
 */
package com.Telvetra.driver.data;

/**
 * The current trip's state as the services and screens share it through MainActivity.mMyStatus.
 */
public class MystatusData {

    /**
     * Each starts as "" rather than null, so a field that was never set reads as empty; nothing in
     * the setters stops a null from being stored.
     */
    private String status = "", tripId = "", onstatus = "", onPassengerImage = "", onpassengerName = "",
            ondropLocation = "", onpickupLatitude = "", onpickupLongitude = "", ondropLatitude = "",
            ondropLongitude = "", ondriverLatitude = "", ondriverLongitude = "";
    /**
     * Stays 0 until setsaveTime stores a value; the unit is whatever the caller passes.
     */
    private long saveTime = 0L;

    public void setStatus(String status) {
        this.status = status;
    }

    public void settripId(String tripId) {
        this.tripId = tripId;
    }

    public void setOnstatus(String onstatus) {
        this.onstatus = onstatus;
    }

    public void setOnPassengerImage(String onPassengerImage) {
        this.onPassengerImage = onPassengerImage;
    }

    public void setOnpassengerName(String onpassengerName) {
        this.onpassengerName = onpassengerName;
    }

    public void setOndropLocation(String ondropLocation) {
        this.ondropLocation = ondropLocation;
    }

    public void setOnpickupLatitude(String onpickupLatitude) {
        this.onpickupLatitude = onpickupLatitude;
    }

    public void setOnpickupLongitude(String onpickupLongitude) {
        this.onpickupLongitude = onpickupLongitude;
    }

    public void setOndropLatitude(String ondropLatitude) {
        this.ondropLatitude = ondropLatitude;
    }

    public void setOndropLongitude(String ondropLongitude) {
        this.ondropLongitude = ondropLongitude;
    }

    public void setOndriverLatitude(String ondriverLatitude) {
        this.ondriverLatitude = ondriverLatitude;
    }

    public void setOndriverLongitude(String ondriverLongitude) {
        this.ondriverLongitude = ondriverLongitude;
    }

    public long getsaveTime() {
        return saveTime;
    }

    public void setsaveTime(long saveTime) {
        this.saveTime = saveTime;
    }
}
