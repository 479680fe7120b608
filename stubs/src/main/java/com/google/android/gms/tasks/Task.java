// Stand-in for Play services Tasks (stood in with Firebase and the other Play services, whose served play-services-base would clash with the Games stand-in): a finished task; listeners are called on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
	private final T result;

	/** A task finished with this result (null: failed). */
	public Task(T result) {
		this.result = result;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
		return this;
	}

	public boolean isSuccessful() {
		return result != null;
	}

	public T getResult() {
		return result;
	}
}
