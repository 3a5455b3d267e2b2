package com.telsarix.enginesdk.rc;

/**
 * The app's receiver of the engine's hooking detections (RootChecker.setHookingCheckCallback). The engine
 * calls no member of it in this code.
 */
public interface HookingCheckCallback {
}
