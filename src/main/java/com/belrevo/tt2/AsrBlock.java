/*
 * Result callback: a JSONObject on success, an error string on failure.
 */
package com.belrevo.tt2;

import org.json.JSONObject;

public interface AsrBlock {

    public void checkedSuccess(JSONObject resultObj);


    public void checkedException(String netError);
}
