/*
 * Accessibility delegate that filters which child events a dialog container passes toward the
 * accessibility service. Three event types are dropped and all others get the platform's default
 * handling, with a debug log on each path.
 */
package com.priretec.lockmodule;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.priretec.lockmodule.api.PatternManager;
import com.dalleria.common.logger.OnePassLogger;

class AccessibilityFilterDelegate extends View.AccessibilityDelegate {
    final PatternDialog dialog;

    AccessibilityFilterDelegate(PatternDialog patternDialog) {
        this.dialog = patternDialog;
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        // Content-change, announcement and accessibility-focus events from children are swallowed
        switch (event.getEventType()) {
            // The values match the platform's window-content-changed, announcement and
            // view-accessibility-focused types. Returning false ends the request here, so the
            // parent does not pass the event on.
            case 2048:
            case 16384:
            case 32768:
                String decry = PatternManager.decodeString("");
                String decry2 = AuthStrings.decode("");
                OnePassLogger.d("PatternDialog", decry, decry2);
                return false;
            // Every other event type keeps the default delegate behaviour.
            default:
                String decry3 = PatternManager.decodeString("");
                String decry4 = AuthStrings.decode("");
                OnePassLogger.d("PatternDialog", decry3, decry4);
                return super.onRequestSendAccessibilityEvent(host, child, event);
        }
    }
}
