package com.priretec.lockmodule.patternlock;

import java.util.List;

/**
 * PatternView 의 입력 이벤트.
 */
public interface PatternListener {
    /** 손가락을 떼어 패턴 입력이 끝남 */
    void onPatternDrawn(List<PatternCell> pattern);

    /** 입력이 지워짐 */
    void onReset();

    /** 새 점이 패턴에 더해짐 */
    void onPatternFeedback(List<PatternCell> pattern);

    /** 입력 대기 시간 초과 */
    void onTimeout();
}
