package com.obsalio.chineselisteningpodcast.audio;

/**
 * Invoked from AudioFocusHandler. canDuck is true only for AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK.
 */
public interface AudioFocusCallback {
    /*
     * When our "pause" audio focus handling is triggered this is interface will be invoked,
     * we use this as a loose abstraction and can manipulate the various temp-audio focus modes
     * here.
     */
    void onFocusLost(boolean canDuck);

    /*
     * When the audio focus is gained again we want to continue playback.
     */
    void onFocusGained();
}
