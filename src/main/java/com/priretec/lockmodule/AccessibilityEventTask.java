/*
 * Runnable that sends one accessibility announcement built from the dialog's title and content
 * text when the dialog's timeout fires. TimeoutTimer creates it and posts it with a delay.
 * Everything it touches (the event object, the views, the design hide flags and the mode) is read
 * from the dialog it reaches through the timer.
 */
package com.priretec.lockmodule;

import com.priretec.lockmodule.core.PatternFileStore;
import com.priretec.lockmodule.core.PatternLockDbManager;
import com.dalleria.common.logger.OnePassLogger;

class AccessibilityEventTask implements Runnable {
    final TimeoutTimer timer;

    AccessibilityEventTask(TimeoutTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        // Nothing is sent unless accessibility is on and touch exploration is also active, so only
        // screen-reader users receive the announcement.
        if (this.timer.dialog.accessibilityManager.isEnabled() && this.timer.dialog.accessibilityManager.isTouchExplorationEnabled()) {
            String descry = PatternLockDbManager.unscramble("");
            String decry = PatternFileStore.decode("");
            String descry2 = PatternLockDbManager.unscramble("");
            OnePassLogger.i(descry, decry, descry2);
            // Announce the dialog's title and content to the screen reader
            this.timer.dialog.accessibilityEvent.setEventType(16384);
            // Class and package name mark the event's source. The event object is a dialog field,
            // so every run fills and sends that same instance.
            this.timer.dialog.accessibilityEvent.setClassName(getClass().getName());
            this.timer.dialog.accessibilityEvent.setPackageName(this.timer.dialog.getContext().getPackageName());
            // Mode 4 checks the registration-title hide flag and every other mode checks the
            // auth-title flag. Content is added in either branch unless hidden, always after the
            // title, so the title is spoken first.
            if (this.timer.dialog.mode == 4) {
                if (!this.timer.dialog.design.isHideRegistTitle()) {
                    this.timer.dialog.accessibilityEvent.getText().add(String.valueOf(this.timer.dialog.titleView.getText()));
                }
                if (!this.timer.dialog.design.isHideContent()) {
                    this.timer.dialog.accessibilityEvent.getText().add(String.valueOf(this.timer.dialog.contentView.getText()));
                }
            } else {
                if (!this.timer.dialog.design.isHideAuthTitle()) {
                    this.timer.dialog.accessibilityEvent.getText().add(String.valueOf(this.timer.dialog.titleView.getText()));
                }
                if (!this.timer.dialog.design.isHideContent()) {
                    this.timer.dialog.accessibilityEvent.getText().add(String.valueOf(this.timer.dialog.contentView.getText()));
                }
            }
            // If both hide flags are set, the event is still sent, with no text added by this run.
            this.timer.dialog.accessibilityManager.sendAccessibilityEvent(this.timer.dialog.accessibilityEvent);
        }
    }
}
