/*
 * Callback pair: onSucess receives a path, and fail reports failure without any detail.
 */
package com.easy.occlient;

public interface LoaderEZPLisener {
    void onSucess(String path);
    void fail();
}
