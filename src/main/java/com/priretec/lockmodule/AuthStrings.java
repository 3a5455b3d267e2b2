package com.priretec.lockmodule;

import android.content.Context;

import com.priretec.lockmodule.api.PatternDesign;

/**
 * Texts of the pattern dialog, taken from the pattern design (PatternDialog's textProvider).
 * Its static decode is the string table of the pattern lock: the callers' arguments are hidden (emptied);
 * no decoding is done here: a lookup yields the value it is given.
 */
public final class AuthStrings {
    private final PatternDesign design;

    public AuthStrings(PatternDesign design, Context context) {
        this.design = design;
    }

    public static String decode(String value) {
        return value;
    }

    public String getRegistTitle() {
        return this.design.getTitleRegist();
    }

    public String getRegistContent() {
        return this.design.getContentRegist();
    }

    public String getUnregisteredDesc() {
        return this.design.getDescNotRegist();
    }

    public String getAuthTitle() {
        return this.design.getTitleAuth();
    }

    public String getAuthContent() {
        return this.design.getContentAuth();
    }

    public String getRegistFailDesc() {
        return this.design.getDescFailRegist();
    }

    public String getBiodataWrongDesc() {
        return this.design.getDescAuthIncorrect();
    }

    public String getExceedDesc() {
        return this.design.getDescFailMax();
    }

    /** 실패 횟수를 붙이지 않는 안내 (패턴이 너무 짧음) */
    public String getNoCountKeyword() {
        return this.design.getDescFailLack();
    }
}
