// Stand-in for EasyVideoPlayer (no registry here serves the library): a surface that plays its
// source with android.media.MediaPlayer and reports to the EasyVideoCallback.
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The published EasyVideoPlayer is a layout with its own playback controls, including retry and
 * submit buttons that fire onRetry and onSubmit. This class is a bare SurfaceView with no
 * controls, and nothing in it ever calls onRetry or onSubmit.
 */
public class EasyVideoPlayer extends SurfaceView implements SurfaceHolder.Callback {

    private EasyVideoCallback callback;
    private MediaPlayer player;
    private boolean auto_play;

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setAutoPlay(boolean autoPlay) {
        auto_play = autoPlay;
    }

    public void setSource(Uri source) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                callback.onPrepared(EasyVideoPlayer.this);
                if (auto_play) {
                    mp.start();
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                callback.onBuffering(percent);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                callback.onCompletion(EasyVideoPlayer.this);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                callback.onError(EasyVideoPlayer.this, new Exception("Preparation/playback error (" + what + "): " + extra));
                return true;
            }
        });
        try {
            callback.onPreparing(this);
            if (source.getScheme() == null || "file".equals(source.getScheme())) {
                player.setDataSource(source.getPath());
            } else {
                player.setDataSource(getContext(), source);
            }
            if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
                player.setDisplay(getHolder());
            }
            player.prepareAsync();
        } catch (Exception e) {
            callback.onError(this, e);
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
