/*
 * Text-to-speech start-up callback that switches the dialog's engine to Korean once initialisation
 * did not fail.
 */
package com.priretec.lockmodule;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

class TtsInitListener implements TextToSpeech.OnInitListener {
    final PatternDialog dialog;

    TtsInitListener(PatternDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onInit(int status) {
        // -1 is TextToSpeech.ERROR, so the language is set for every other status.
        if (status != -1) {
            this.dialog.tts.setLanguage(Locale.KOREAN);
        }
    }
}
