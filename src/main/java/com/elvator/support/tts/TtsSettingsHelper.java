/*
 * Rebuilds the settings' parameters, then reads the default, Chinese and English sets once.
 */
package com.elvator.support.tts;

public class TtsSettingsHelper {
    public static void applyDefaults(TtsSettings settings) {
        settings.rebuildParams();

        settings.getDefaultParams();
        settings.getCnParams();
        settings.getEnParams();
    }
}
