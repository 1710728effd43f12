// Stand-in for Play Core (the app store's in-app updates, which can't be had here).
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
