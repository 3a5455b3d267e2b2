package com.priretec.lockmodule.patternlock;

/**
 * 그려진 패턴의 표시 방식: 보통 / 틀림(오류 색).
 */
public enum DisplayMode {
    NORMAL,
    WRONG
}
