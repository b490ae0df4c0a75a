/*
 * Receives BleMode events from BleServiceC: scan hits, link changes and notifications.
 */
package com.belrevo.tt2;

public interface BleListener {

	public abstract void onProgress(BleMode bleMode);

}
