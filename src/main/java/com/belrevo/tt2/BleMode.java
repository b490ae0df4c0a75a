/*
 * Plain holder for one event's fields, filled through setters; every field except the name also
 * has a getter, so the name can be set but not read back through this class.
 */
package com.belrevo.tt2;

/**
 * One BleServiceC event: type "s" scan result, "l" link state, "t" band frame.
 */
public class BleMode {
	private String type;
	private String name;
	private String devAddress;
	private int rssi;
	private String value;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDevAddress() {
		return devAddress;
	}
	public void setDevAddress(String devAddress) {
		this.devAddress = devAddress;
	}
	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
