/*
 * Holds the maximum chunk size: 5*(1<<20) = 5 * 1,048,576 = 5,242,880 bytes.
 */
package com.selrotor.booster;

public class SizeConstants {

	// 5 MB
	public static long maxChunkSize = 5*(1<<20);
}
