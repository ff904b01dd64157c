// Stand-in for Play Core's task listener (not on Maven Central).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
