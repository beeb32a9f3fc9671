package com.obsalio.chineselisteningpodcast.audio;

import android.content.Context;
import android.media.AudioManager;

/*
 * Abstraction around our audio focus based logic.
 */
public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    // References
    AudioManager audioManager;
    /**
     * May be null; focus changes are then ignored.
     */
    AudioFocusCallback listener;


    public AudioFocusHandler(Context ctx, AudioFocusCallback listener) {
        // Acquire pointer to audio service from context
        this.audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        // Set listener function
        this.listener = listener;
    }


    /*
     * Request the audio focus, will reconfigure our player service as necessary so that it can
     * play or pause audio.
     */
    public boolean requestFocus() {
        // Request auido focus for playback
        int result = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // Any result other than granted returns false, so playback should not start on false.
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
    }

    /*
     * Abandon audio focus when our playback is about to stop.
     */
    public boolean abandonFocus() {
        // Passing this removes the same listener that requestFocus registered.
        int result = audioManager.abandonAudioFocus(this);
        return (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result);
    }

    /*
     * Called when the audio focus of the system is updated. Each case matches up with the events
     * defined in the AudioManager static values.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // We invoke the static listener here based on the focus types, a quick abstraction to clean
        // up and abstract the necessary audio focus handling to the interested classs.
        if (this.listener != null) {
            // Permanent and transient loss both report canDuck false. Only the can-duck case
            // passes true, so the callback cannot tell permanent loss from transient loss.
            switch (focusChange) {
                case (AudioManager.AUDIOFOCUS_GAIN):
                    this.listener.onFocusGained();
                    break;
                case (AudioManager.AUDIOFOCUS_LOSS):
                    // This is our forever handler for losing audio focus, eg another program
                    // starts playing and we should be quiet
                    this.listener
                            .onFocusLost(false);
                    break;
                case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK):
                    // We can lower the volume but still continue quietly
                    this.listener
                            .onFocusLost(true);
                    break;
                case (AudioManager.AUDIOFOCUS_LOSS_TRANSIENT):
                    // Temp. focus loss, pause but be quick to react upon regain
                    this.listener
                            .onFocusLost(false);
                    break;
                // Any other focus code is ignored.
                default:
                    break;
            }
        }
    }
}
