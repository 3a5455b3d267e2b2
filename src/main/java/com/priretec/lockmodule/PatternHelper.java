/*
 * Resolves the texts shown by the pattern screen. Most getters return a text of the PatternDesign
 * passed in, while the step, suffix, success and failure-count texts come from this module's
 * string resources through the context. Several getters share one design text, so changing that
 * text changes all of them.
 */
package com.priretec.lockmodule;

import android.content.Context;

import com.dalleria.pattern.R;
import com.priretec.lockmodule.api.PatternDesign;

/**
 * Texts of the pattern screen (PatternAuthView) and of LockManager's results: the pattern design's texts, and
 * the step/suffix/count texts of src/main/res/values/pattern.xml.
 */
public class PatternHelper {
    private final PatternDesign design;
    private final Context context;

    public PatternHelper(PatternDesign design, Context context) {
        this.design = design;
        this.context = context;
    }

    private String text(int id) {
        // Resolved against the context's current configuration, so the locale in effect at call
        // time picks the translation; an unknown id throws Resources.NotFoundException.
        return this.context.getResources().getString(id);
    }

    public String getTitleText() {
        // Gives the authentication title; the change and re-change flows use their own titles
        // below.
        return this.design.getTitleAuth();
    }

    public String getSuccessMessage() {
        return text(R.string.pattern_success);
    }

    public String getMaxWrongMessage() {
        return this.design.getDescFailMax();
    }

    public String getWrongMessage() {
        return this.design.getDescAuthIncorrect();
    }

    public String getWrongCountMessage() {
        // Same design text as getAuthFailureMessage.
        return this.design.getDescFailAuth();
    }

    public String getFailCountText() {
        return text(R.string.pattern_fail_count);
    }

    public String getFailLimitText() {
        return text(R.string.pattern_fail_limit);
    }

    public String getFailureMessage() {
        // Same design text as getRegistFailDesc.
        return this.design.getDescFailRegist();
    }

    public String getAuthFailureMessage() {
        return this.design.getDescFailAuth();
    }

    public String getErrorMessage() {
        // getErrorMessage and getShortInput both return getDescFailLack.
        return this.design.getDescFailLack();
    }

    public String getShortInput() {
        return this.design.getDescFailLack();
    }

    public String getChangeTitle() {
        return this.design.getTitleChange();
    }

    public String getChangeContent() {
        return this.design.getContentChange();
    }

    public String getPrevTitle() {
        return this.design.getTitleReChange();
    }

    public String getPrevDesc() {
        return this.design.getContentReChange();
    }

    public String getEasyTitle() {
        return this.design.getDescSimple();
    }

    public String getSameAsFirst() {
        return this.design.getDescSameNewPattern();
    }

    public String getMismatchTitle() {
        // getMismatchTitle and getRetryTitle both return the re-registration title, while their
        // descriptions differ.
        return this.design.getTitleReregist();
    }

    public String getMismatchDesc() {
        return this.design.getDescRegistIncorrect();
    }

    public String getRetryTitle() {
        return this.design.getTitleReregist();
    }

    public String getRetryDesc() {
        return this.design.getContentReregist();
    }

    public String getRegistFailDesc() {
        return this.design.getDescFailRegist();
    }

    public String getFirstStep() {
        return text(R.string.pattern_first_step);
    }

    public String getSecondStep() {
        return text(R.string.pattern_second_step);
    }

    public String getSuffix() {
        return text(R.string.pattern_suffix);
    }
}
