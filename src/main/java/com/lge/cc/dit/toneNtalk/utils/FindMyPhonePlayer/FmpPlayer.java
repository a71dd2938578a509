/*
 * Contract for a looping sound player that can be started, stopped and asked whether it is
 * playing.
 */
package com.lge.cc.dit.toneNtalk.utils.FindMyPhonePlayer;

public interface FmpPlayer {
    public abstract boolean isPlaying();
    public abstract void play();
    public abstract void stop();
}
