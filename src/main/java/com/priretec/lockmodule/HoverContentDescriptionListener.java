/*
 * Hover listener that refreshes the close button's content description from a string resource on
 * every hover event over the view it is attached to.
 */
package com.priretec.lockmodule;

import android.view.MotionEvent;
import android.view.View;

import com.priretec.lockmodule.api.PatternManager;
import com.priretec.lockmodule.core.PatternFileStore;

class HoverContentDescriptionListener implements View.OnHoverListener {
    final PatternDialog dialog;

    HoverContentDescriptionListener(PatternDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        String decry = PatternManager.decodeString("");
        String descry = PatternFileStore.decode("");
        // The resource id comes from the dialog's getResourceId with two decoded strings.
        // getString throws Resources.NotFoundException if that id does not exist.
        this.dialog.closeButton.setContentDescription(this.dialog.context.getResources().getString(this.dialog.getResourceId(decry, descry)));
        if (this.dialog.patternView.isPatternInputed()) {
            return false;
        }
        // Both paths return false, so the hover is not consumed and the view's normal hover
        // handling still runs.
        return false;
    }
}
