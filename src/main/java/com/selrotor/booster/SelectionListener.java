/*
 * Callback that receives the string value chosen by a selection.
 */
package com.selrotor.booster;

public interface SelectionListener {

	void onSelected(String value);
}
