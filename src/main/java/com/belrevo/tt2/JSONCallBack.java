/*
 * Callback that receives a success result as three strings.
 */
package com.belrevo.tt2;

public interface JSONCallBack {
	public void checkedSuccess(String cdt,String type,String txt);

}
