/*
 * Single-method callback that code granting a reward invokes; it carries no data about the reward.
 */
package com.obsalio.chineselisteningpodcast.listener;

/**
 * Called when a rewarded ad grants its reward.
 */
public interface RewardListener {
    void onRewarded();
}
