package com.priretec.lockmodule.view;

import android.view.View;

/**
 * 패턴 영역을 누르면 대기 타이머를 다시 시작한다.
 */
class PatternClickListener implements View.OnClickListener {
    final PatternAuthView view;

    PatternClickListener(PatternAuthView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        this.view.setTimer();
    }
}
