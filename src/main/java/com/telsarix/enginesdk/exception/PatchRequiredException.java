package com.telsarix.enginesdk.exception;

/**
 * The engine (or the updater) on the device is too old for this SDK and must be patched first.
 */
public class PatchRequiredException extends Exception {

    public PatchRequiredException(String message) {
        super(message);
    }
}
