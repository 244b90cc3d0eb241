// Stand-in for JcPlayer's JcPlayerView (no registry here serves the library): plays the playlist
// with android.media.MediaPlayer, shows the current title with a play/pause button, reports status
// and time to the listener, calls onPathError for a missing file and posts a plain notification.
package com.example.jean.jcplayer.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.jean.jcplayer.JcPlayerManagerListener;
import com.example.jean.jcplayer.general.JcStatus;
import com.example.jean.jcplayer.general.errors.OnInvalidPathListener;
import com.example.jean.jcplayer.model.JcAudio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The published JcPlayerView draws a seek bar with previous and next buttons and plays through a
 * bound background service. This view shows only a title and one play/pause button, and it plays
 * on a MediaPlayer it owns itself.
 */
public class JcPlayerView extends LinearLayout {

    private static final String CHANNEL_ID = "jcplayer_channel";
    private static final int NOTIFICATION_ID = 100;
    private static final long TIME_STEP_MS = 1000;

    private final ArrayList<JcAudio> playlist = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView txt_title;
    private final Button btn_play_pause;
    private JcPlayerManagerListener listener;
    private MediaPlayer player;
    private JcAudio current_audio;

    private final Runnable time_ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                listener.onTimeChanged(status(JcStatus.PlayState.PLAYING));
                handler.postDelayed(this, TIME_STEP_MS);
            }
        }
    };

    public JcPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        txt_title = new TextView(context);
        btn_play_pause = new Button(context);
        btn_play_pause.setText("Play");
        addView(txt_title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(btn_play_pause);
        btn_play_pause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TogglePlayPause();
            }
        });
    }

    public void initPlaylist(List<JcAudio> audios, JcPlayerManagerListener listener) {
        playlist.clear();
        playlist.addAll(audios);
        this.listener = listener;
    }

    public List<JcAudio> getMyPlaylist() {
        return playlist;
    }

    public JcAudio getCurrentAudio() {
        return current_audio;
    }

    public void playAudio(final JcAudio audio) {
        release();
        current_audio = audio;
        txt_title.setText(audio.getTitle());
        if (!new File(audio.getPath()).exists()) {
            if (listener instanceof OnInvalidPathListener) {
                ((OnInvalidPathListener) listener).onPathError(audio);
            }
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                btn_play_pause.setText("Pause");
                listener.onPreparedAudio(status(JcStatus.PlayState.PREPARING));
                listener.onPlaying(status(JcStatus.PlayState.PLAY));
                handler.post(time_ticker);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(time_ticker);
                btn_play_pause.setText("Play");
                listener.onCompletedAudio();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onJcpError(new Exception("Playback error " + what + " (" + extra + ") for " + audio.getPath()));
                return true;
            }
        });
        try {
            player.setDataSource(audio.getPath());
            player.prepareAsync();
        } catch (Exception e) {
            listener.onJcpError(e);
        }
    }

    public void removeAudio(JcAudio audio) {
        playlist.remove(audio);
    }

    public void createNotification() {
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Audio player", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(getContext(), CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(current_audio != null ? current_audio.getTitle() : "")
                .setContentText(player != null && player.isPlaying() ? "Playing" : "Paused")
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    public void kill() {
        release();
        ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private void TogglePlayPause() {
        if (player == null) {
            if (current_audio != null) {
                playAudio(current_audio);
            }
        } else if (player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(time_ticker);
            btn_play_pause.setText("Play");
            listener.onPaused(status(JcStatus.PlayState.PAUSE));
        } else {
            player.start();
            btn_play_pause.setText("Pause");
            listener.onContinueAudio(status(JcStatus.PlayState.CONTINUE));
            handler.post(time_ticker);
        }
    }

    private JcStatus status(JcStatus.PlayState state) {
        JcStatus status = new JcStatus();
        status.setJcAudio(current_audio);
        status.setDuration(player.getDuration());
        status.setCurrentPosition(player.getCurrentPosition());
        status.setPlayState(state);
        return status;
    }

    private void release() {
        handler.removeCallbacks(time_ticker);
        if (player != null) {
            player.release();
            player = null;
            listener.onStopped(new JcStatus());
        }
    }
}
