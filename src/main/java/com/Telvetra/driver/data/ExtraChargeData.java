/*
 * Plain holder for one extra charge: its name, id, status and amount, all kept as strings and read
 * or written through getters and setters with no checks or conversion.
 */
package com.Telvetra.driver.data;

public class ExtraChargeData {

	String charges_name;
	String charges_id;
	String status;
	/**
	 * Stored as text, so any arithmetic on the amount needs a parse first.
	 */
	String charge_amount;

	public String getCharges_name() {
		return charges_name;
	}

	public void setCharges_name(String charges_name) {
		this.charges_name = charges_name;
	}

	public String getCharges_id() {
		return charges_id;
	}

	public void setCharges_id(String charges_id) {
		this.charges_id = charges_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCharge_amount() {
		return charge_amount;
	}

	public void setCharge_amount(String charge_amount) {
		this.charge_amount = charge_amount;
	}

}
