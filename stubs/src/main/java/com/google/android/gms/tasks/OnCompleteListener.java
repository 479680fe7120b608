// Stand-in for Play services Tasks (stood in with Firebase and the other Play services, whose served play-services-base would clash with the Games stand-in).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
