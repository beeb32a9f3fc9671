/*
 * Keeps this install's Firebase topic subscriptions in line with the user's follow settings.
 * subscribeTopics logs the current instance token, then updateTopicSubscriptions walks topicIds.
 * It subscribes to the topic for each followed list, unsubscribes from each unfollowed one, and
 * finally always subscribes to "all". An IOException from that pass is reported and logged instead
 * of reaching the caller.
 */
package com.obsalio.chineselisteningpodcast.fcm;

import android.content.Context;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.chineselisteningpodcast.manager.data.AppStrings;
import com.obsalio.chineselisteningpodcast.storage.AppPreferences;
import com.obsalio.chineselisteningpodcast.utils.Logger;

import java.io.IOException;

public class FcmTopicSubscriber {
    // List ids whose topics can be followed
    private static final int[] topicIds = {
            0

    };

    public static void subscribeTopics(final Context context) {
        String token = FirebaseInstanceId.getInstance().getToken();
        Logger.logVerbose("FCM Utils", "InstanceID token: " + token);

        try {
            updateTopicSubscriptions(context);
        } catch (IOException e) {
            FirebaseCrash.report(e);
            Logger.logDebug("FCM Utils", "Something error occur when subscribe topic");
        }
    }

    private static void updateTopicSubscriptions(Context context) throws IOException {
        FirebaseMessaging topicMessaging = FirebaseMessaging.getInstance();
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        for (int topicId : topicIds) {
            // isFollowFeature defaults to true, so a list the user never touched is subscribed.
            // With the single id 0, the topic name is "slowChinese" from AppStrings.getSourceKey.
            if (appPreferences.isFollowFeature(topicId)) {
                Logger.logInfo("FCM Utils", "Subscribe : " + AppStrings.getSourceKey(topicId));
                topicMessaging.subscribeToTopic(AppStrings.getSourceKey(topicId));
            } else {
                Logger.logInfo("FCM Utils", "UnSubscribe : " + AppStrings.getSourceKey(topicId));
                topicMessaging.unsubscribeFromTopic(AppStrings.getSourceKey(topicId));
            }
        }

        Logger.logInfo("FCM Utils", "Subscribe : all");
        topicMessaging.subscribeToTopic("all");
    }
}
