/*
 * Process-wide singleton that plays one voice clip at a time. Each play() first stops the current
 * clip, configures audio routing for speaker or earpiece, and prepares the clip asynchronously.
 * When it is ready, playback starts and a main-thread loop reports percent progress every 200 ms
 * while playing. Completion calls onComplete; errors, preparation failures and explicit stops call
 * onStop; release() restores the normal audio mode in every case.
 */
package com.torratix.base.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import unnamed.VoicePlayListener;

/**
 * Plays one voice message at a time, through the speaker or the earpiece, and reports start,
 * progress (every 200 ms), completion and stop to its listener.
 */
public class VoicePlayer {
    private static final VoicePlayer INSTANCE = new VoicePlayer();

    /**
     * Bound to the main looper, so progress reports always arrive on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private VoicePlayListener listener;
    private String playingId;
    private AudioManager audioManager;

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    /**
     * stop() runs first, so the previous clip's listener gets onStop before the new clip's state
     * replaces it.
     */
    public void play(VoicePlayListener listener, String id, String url, Context context, boolean useSpeaker) {
        stop();
        this.listener = listener;
        this.playingId = id;
        // The application context is used so the AudioManager does not keep the caller's Context
        // alive.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // For the earpiece, communication mode with the speakerphone off routes sound to the
        // earpiece; the speaker path uses normal mode.
        audioManager.setMode(useSpeaker ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(useSpeaker);
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setUsage(useSpeaker
                ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION).build());
        // Fires after prepareAsync() finishes; the first progress report is posted only once
        // playback has started.
        player.setOnPreparedListener(mp -> {
            mp.start();
            listener.onStart(id);
            handler.post(this::reportProgress);
        });
        // Releases before notifying, so inside onComplete isPlaying() is already false and a new
        // play() can start cleanly.
        player.setOnCompletionListener(mp -> {
            release();
            listener.onComplete(id);
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener; the listener hears onStop only.
        player.setOnErrorListener((mp, what, extra) -> {
            stop();
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    private void reportProgress() {
        // The loop ends when playback stops or is paused, and pause() does not restart it.
        if (player == null || !player.isPlaying()) return;
        int duration = player.getDuration();
        // Integer percent: at 1500 ms of 6000 ms this reports 25; an unknown or zero duration
        // reports 0 instead of dividing by zero.
        listener.onProgress(playingId, duration <= 0 ? 0 : player.getCurrentPosition() * 100 / duration);
        handler.postDelayed(this::reportProgress, 200L);
    }

    /**
     * Does nothing when no clip is loaded, so repeated calls are harmless.
     */
    public void stop() {
        if (player == null) return;
        // The listener and id are read before release so onStop reports the clip that was playing.
        VoicePlayListener stopped = listener;
        String id = playingId;
        release();
        stopped.onStop(id);
    }

    public void pause() {
        if (isPlaying()) player.pause();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Clears the listener after stopping, so the last onStop still reaches it and later playback
     * callbacks no longer do.
     */
    public void onDestroy() {
        stop();
        listener = null;
    }

    private void release() {
        // Removes pending progress posts so no report arrives after the player is gone.
        handler.removeCallbacksAndMessages(null);
        player.release();
        player = null;
        // Restores normal mode, undoing the communication mode set for earpiece playback.
        if (audioManager != null) audioManager.setMode(AudioManager.MODE_NORMAL);
    }
}
