/*
 * Converts between a playback position and a percentage of the duration, and formats milliseconds
 * for display.
 */
package com.obsalio.chineselisteningpodcast.utils;

import java.util.Locale;

public class TimeUtils {

    /**
     * Position as a percentage (0 to 100) of the duration; 0 when the duration is 0.
     */
    public static int progressPercent(int position, int duration) {
        if (duration <= 0) {
            return 0;
        }
        // The long product avoids int overflow on long tracks. For example, 30000 of 120000 gives
        // 25, and positions past the end clamp to 100.
        long percent = (long) position * 100 / duration;
        return (int) Math.max(0, Math.min(100, percent));
    }

    /**
     * The position that a percentage of the duration stands for.
     */
    public static int applyPercent(int percent, int duration) {
        return (int) ((long) duration * percent / 100);
    }

    /**
     * Milliseconds as "mm:ss".
     */
    public static String formatDuration(int ms) {
        // Minutes are not capped at 59: 3725000 ms is 3725 s, shown as 62:05.
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
