package com.Telvetra.driver.interfaces;

/**
 * On success, object carries the raw response body; on failure, a readable message.
 */
public interface APIResult {

	/**
	 * Ask the implementing class to do whatever it wants to do with the result
	 * code and object / objects
	 * 
	 * @param isSuccess
	 *            is success or failure
	 * @param object
	 *            result object/objects
	 */
	void getResult(boolean isSuccess, String object);
}
