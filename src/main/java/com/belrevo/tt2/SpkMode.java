/*
 * Plain holder for six String values, each with a getter and setter. Nothing is validated, and a
 * field that was never set reads as null.
 */
package com.belrevo.tt2;

public class SpkMode {
	private String type;
	private String ytxt;
	private String dtxt;
	private String flang;
	private String tlang;
	private String hear;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}	
	public String getYtxt() {
		return ytxt;
	}
	public void setYtxt(String ytxt) {
		this.ytxt = ytxt;
	}
	public String getDtxt() {
		return dtxt;
	}
	public void setDtxt(String dtxt) {
		this.dtxt = dtxt;
	}
	public String getFlang() {
		return flang;
	}
	public void setFlang(String flang) {
		this.flang = flang;
	}
	public String getTlang() {
		return tlang;
	}
	public void setTlang(String tlang) {
		this.tlang = tlang;
	}
	public String getHear() {
		return hear;
	}
	public void setHear(String hear) {
		this.hear = hear;
	}	


}
