/*
 * Learns the hours of the day at which the app is used and derives an alarm hour from that
 * history. updateAlarm adds one to the current hour in a 24-slot count array stored as JSON in
 * AppPreferences. computeAlarmHour then finds the busiest three-hour block and the count-weighted
 * mean hour inside it. Both the alarm hour and the updated counts are saved back.
 */
package com.obsalio.chineselisteningpodcast.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;

import java.lang.reflect.Type;
import java.util.Calendar;

public class AlarmHourTracker {

    public static void updateAlarm(AppPreferences pref) {
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // Hours 1 to 5 are neither counted nor allowed to change the alarm, but hour 0 is still
        // counted.
        if (currentHour > 0 && currentHour < 6)
            return;

        Logger.logInfo("Alarm tracking", currentHour + "");

        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String listHourSaved = pref.getListHour();
        int[] listHourInt;

        Logger.logInfo("Data hour save", listHourSaved);
        if (StringUtils.isBlank(listHourSaved)) // if blank --> init
            listHourInt = new int[24];
        else {

            // convert data from json to array
            Type type = new TypeToken<int[]>() {
            }.getType();
            listHourInt = gson.fromJson(listHourSaved, type);

            // A stored array of any other length is discarded, and counting restarts from zeros.
            if (listHourInt.length != 24)
                listHourInt = new int[24];
        }

        listHourInt[currentHour]++;
        int alarmHour = computeAlarmHour(listHourInt);

        // update back
        Logger.logInfo("Alarm set hour", alarmHour + "");
        pref.setAlarmTime(alarmHour);
        pref.setListHour(gson.toJson(listHourInt));
    }

    /**
     * Example: counts of 2, 1 and 1 at hours 18, 19 and 20 make block 6 the busiest. The weighted
     * sum is 36+19+20 = 75, and 75/4 = 18.75; the fraction .75 is above 0.5, so 19 is returned. A
     * fraction of exactly 0.5 rounds down.
     */
    private static int computeAlarmHour(int[] listHour) {
        int[] chunk = new int[8];
        // usage counts per block of three hours
        for (int i = 0; i < chunk.length; i++) {
            chunk[i] = listHour[3 * i] + listHour[3 * i + 1] + listHour[3 * i + 2];
        }
        int maxChunk = indexOfMax(chunk);
        int sum = listHour[maxChunk * 3] * (3 * maxChunk) + listHour[maxChunk * 3 + 1] * (3 * maxChunk + 1) + listHour[maxChunk * 3 + 2] * (3 * maxChunk + 2);
        // 17 is chosen only when the selected block has no counts, which happens only when every
        // hour is zero.
        int alarm = (listHour[maxChunk * 3] + listHour[maxChunk * 3 + 1] + listHour[maxChunk * 3 + 2]) == 0 // in case dividing by 0
                ? 17 // set to 17 if list = 0
                : (float) sum / (listHour[maxChunk * 3] + listHour[maxChunk * 3 + 1] + listHour[maxChunk * 3 + 2]) - Math.floor((float) sum / (listHour[maxChunk * 3] + listHour[maxChunk * 3 + 1] + listHour[maxChunk * 3 + 2])) > 0.5
                ? sum / (listHour[maxChunk * 3] + listHour[maxChunk * 3 + 1] + listHour[maxChunk * 3 + 2]) + 1
                : sum / (listHour[maxChunk * 3] + listHour[maxChunk * 3 + 1] + listHour[maxChunk * 3 + 2]);

        return alarm;
    }

    /**
     * Returns the first index holding the largest value, so ties keep the earlier block. An
     * all-zero, null or empty array yields 0 because max starts at 0.
     */
    private static int indexOfMax(int[] arr) {
        int index = 0;
        if (arr != null && arr.length != 0) {
            index = 0;
            int max = 0;

            for (int i = 0; i < arr.length; ++i) {
                if (max < arr[i]) {
                    max = arr[i];
                    index = i;
                }
            }
        }

        return index;
    }
}
