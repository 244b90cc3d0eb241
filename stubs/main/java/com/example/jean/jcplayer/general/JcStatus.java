// Stand-in for JcPlayer's JcStatus: the audio, its position and duration in ms, and the play state.
package com.example.jean.jcplayer.general;

import com.example.jean.jcplayer.model.JcAudio;

public class JcStatus {

    public enum PlayState {
        PLAY, PAUSE, STOP, CONTINUE, PREPARING, PLAYING
    }

    private JcAudio jc_audio;
    private long duration;
    private long current_position;
    private PlayState play_state;

    public JcAudio getJcAudio() {
        return jc_audio;
    }

    public void setJcAudio(JcAudio jcAudio) {
        jc_audio = jcAudio;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCurrentPosition() {
        return current_position;
    }

    public void setCurrentPosition(long currentPosition) {
        current_position = currentPosition;
    }

    public PlayState getPlayState() {
        return play_state;
    }

    public void setPlayState(PlayState playState) {
        play_state = playState;
    }
}
