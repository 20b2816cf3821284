/*
 * Declares a single no-argument callback, onClose, that implementers receive when something
 * closes.
 */
package com.callato.caibeitv.listener;

public interface CloseCallback {
    void onClose();
}
