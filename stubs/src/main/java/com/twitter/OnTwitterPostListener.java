// Stand-in for the vendor Twitter share wrapper (com.twitter, not served): post result callback.
package com.twitter;

public interface OnTwitterPostListener {
	void onPost(int code, String msg);
}
