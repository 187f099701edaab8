/*
 * Plain stand-in for Nokia's tone player, which no registry serves: it plays nothing, it only
 * keeps the state the game reads. play makes getState report playing, stop reports stopped again.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;

    public Sound( byte[] data, int type ) {
    }

    public void setGain( int gain ) {
    }

    public int getState() {
        return state;
    }

    public void play( int loop ) {
        // Unlike Nokia's, never stops by itself.
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }
}
