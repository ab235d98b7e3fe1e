/*
 * Holds shared keys and codes for passing location and address lookups and their results between
 * components: intent extra names built on the package name, result codes 0 and 1, and two type
 * codes, 1 and 2.
 */
package com.Telvetra.driver.service;

final public class Constants {

    public static final String PACKAGE_NAME =
            "com.Telvetra.driver";

    /**
     * SUCCESS_RESULT (0) and FAILURE_RESULT (1) differ, so a receiver tells the outcome by
     * comparing the code it gets.
     */
    public static final int SUCCESS_RESULT = 0;

    public static final int FAILURE_RESULT = 1;

    /**
     * Every key is PACKAGE_NAME plus a suffix, e.g. "com.Telvetra.driver.RECEIVER", so these extra
     * names cannot clash with another app's extras.
     */
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";

    public static final String FETCH_TYPE_EXTRA = PACKAGE_NAME + ".FETCH_TYPE_EXTRA";

    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";

    public static final String LOCATION_LATITUDE_DATA_EXTRA =
            PACKAGE_NAME + ".LOCATION_LATITUDE_DATA_EXTRA";


    public static final String LOCATION_NAME_DATA_EXTRA =
            PACKAGE_NAME + ".LOCATION_NAME_DATA_EXTRA";

    /**
     * USE_ADDRESS_LOCATION (2) and USE_ADDRESS_NAME (1) are distinct, so one int tells the two
     * cases apart.
     */
    public static final int USE_ADDRESS_LOCATION = 2;

    public static final String LOCATION_LONGITUDE_DATA_EXTRA =
            PACKAGE_NAME + ".LOCATION_LONGITUDE_DATA_EXTRA";

    public static final String RESULT_ADDRESS =
            PACKAGE_NAME + ".RESULT_ADDRESS";

    public static final int USE_ADDRESS_NAME = 1;

}
