/*
 * Callback reporting that a dialog closed, with the action string it closed with.
 */
package com.inqbarna.citypass.interfaces;

public interface OnDialogCloseListener {

	void onDialogClosed(String action);
}
