// Stand-in for Play Core's task (not on Maven Central): already completed with its result, so a
// success listener is called at once.
package com.google.android.play.core.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }

    // It never fails.
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
