/*
 * Pairs a key string with a value string, without accessors.
 */
package com.Telvetra.driver.data;

public class RequestModels {

	String keys;
	String values;

}
