/*
 * Playlist adapter over the player's list of JcAudio, one row per song with a title, a progress
 * bar and a delete icon. updateProgress finds the song's row, stores its fraction in a map and
 * asks for a rebind, and onBindViewHolder turns the stored fraction into bar units. Row and delete
 * taps go to one listener, which receives the current adapter position.
 */
package com.norvonix.sdcardstorage.filemanage.rs.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jean.jcplayer.model.JcAudio;
import com.norvonix.sdcardstorage.filemanage.rs.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the player's playlist: the title with its play progress, and a delete icon. It keeps the
 * player's own list, so a song removed from the player is gone here too once notified.
 */
public class JCAudioAdapter extends RecyclerView.Adapter<JCAudioAdapter.AudioAdapterViewHolder> {

    /**
     * Bar scale: a fraction of 0.25 is drawn as 250 of 1000.
     */
    private static final int PROGRESS_MAX = 1000;

    private final List<JcAudio> jcAudioList;
    /**
     * Keyed by the JcAudio object, so progress survives rebinds and a song with no entry shows an
     * empty bar.
     */
    private final HashMap<JcAudio, Float> progress_map = new HashMap<>();
    /**
     * Null until setOnItemClickListener is called; taps before that are ignored.
     */
    private OnItemClickListener mListener;

    public JCAudioAdapter(List<JcAudio> jcAudioList) {
        this.jcAudioList = jcAudioList;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onSongItemDeleteClicked(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public static class AudioAdapterViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_title;
        public ProgressBar progress_audio;
        public ImageView img_delete;

        public AudioAdapterViewHolder(View view) {
            super(view);
            txt_title = view.findViewById(R.id.row_jc_audio_txt_title);
            progress_audio = view.findViewById(R.id.row_jc_audio_progress);
            img_delete = view.findViewById(R.id.row_jc_audio_img_delete);
        }
    }

    @Override
    public AudioAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_jc_audio, parent, false);
        return new AudioAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AudioAdapterViewHolder holder, int position) {
        JcAudio jcAudio = jcAudioList.get(position);
        holder.txt_title.setText(jcAudio.getTitle());
        Float progress = progress_map.get(jcAudio);
        // Max is set on every bind before the progress, so the value is read against 1000; e.g. a
        // stored 0.5 gives 500.
        holder.progress_audio.setMax(PROGRESS_MAX);
        holder.progress_audio.setProgress(progress == null ? 0 : (int) (progress * PROGRESS_MAX));

        // Positions are read when tapped, because rows shift after a removal without a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // getBindingAdapterPosition returns RecyclerView.NO_POSITION while the row is
                    // being removed; that value is passed on unchanged.
                    mListener.onItemClick(holder.getBindingAdapterPosition());
                }
            }
        });
        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSongItemDeleteClicked(holder.getBindingAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return jcAudioList.size();
    }

    /**
     * Progress of a song between 0 and 1; its row is redrawn.
     */
    public void updateProgress(JcAudio jcAudio, float progress) {
        // indexOf compares with equals; an unknown song leaves the map and the rows untouched.
        int position = jcAudioList.indexOf(jcAudio);
        if (position >= 0) {
            progress_map.put(jcAudio, progress);
            notifyItemChanged(position);
        }
    }
}
