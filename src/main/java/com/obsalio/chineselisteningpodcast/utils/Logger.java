/*
 * Logging entry points whose bodies are empty, so every call does nothing.
 */
package com.obsalio.chineselisteningpodcast.utils;

public class Logger {
    public static void logVerbose(String label, String data) {
    }

    public static void logDebug(String label, String data) {
    }

    public static void logInfo(String label, String data) {
    }
}
