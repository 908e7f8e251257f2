/*
 * Named source that delivers a value asynchronously, reporting success through a callback.
 */
package com.selrotor.booster;

public interface AsyncValueSource {

	String getName();

	void getValueAsync(String defValue, ValueCallback valueCallback);

	public interface ValueCallback {

		void onResult(boolean success);
	}
}
