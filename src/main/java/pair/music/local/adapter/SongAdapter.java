/*
 * Binds a list of Song objects to RecyclerView rows built from the item_songs_list_pink layout and
 * reports taps on each row's left area. onBindViewHolder hands each song and its index to
 * ViewHolder.setData, which stores the index in the holder. A tap passes that index to the
 * registered listener, then records it as the current left song in the static
 * MusicService.positionLeft and in preferences under NOW_SONG_ID_LEFT. The adapter keeps the
 * caller's list by reference rather than copying it.
 */
package pair.music.local.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pair.music.local.R;
import pair.music.local.model.Song;
import pair.music.local.service.MusicService;
import pair.music.local.share.ShareNames;
import pair.music.local.share.ShareUtil;
import pair.music.local.util.SongUtil;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {
    private OnSongItemClickListen listen;
    /**
     * Read by getItemCount and onBindViewHolder, so a null list makes them throw
     * NullPointerException.
     */
    public List<Song> mSong;

    public interface OnSongItemClickListen {
        void onClick_Song(int position);
    }

    public void setOnSongItemClickListen(OnSongItemClickListen listen) {
        this.listen = listen;
    }

    public SongAdapter(List<Song> songList) {
        this.mSong = songList;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "SongAdapter";
        /**
         * Index of the row this holder last showed; rewritten on every bind because holders are
         * reused for other rows.
         */
        private int mPosition;
        View songView;
        TextView tv_album;
        TextView tv_position;
        TextView tv_time;
        TextView tv_title;
        final ImageView iv_icon;
        LinearLayout ll_list_item_left;
        TextView iv_singer;

        public ViewHolder(View itemView) {
            super(itemView);
            this.songView = itemView;
            this.tv_position = itemView.findViewById(R.id.tv_position);
            this.iv_icon = itemView.findViewById(R.id.iv_icon);
            this.tv_title = itemView.findViewById(R.id.tv_title);
            this.iv_singer = itemView.findViewById(R.id.iv_singer);
            this.tv_time = itemView.findViewById(R.id.tv_time);
            this.tv_album = itemView.findViewById(R.id.tv_album);
            this.ll_list_item_left = itemView.findViewById(R.id.ll_list_item_left);
            this.ll_list_item_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the tap does nothing at all, and even the position is
                    // not stored.
                    if (listen != null) {
                        listen.onClick_Song(mPosition);
                        // The listener runs before positionLeft and the preference are updated, so
                        // code inside it that reads MusicService.positionLeft still sees the
                        // previous song.
                        MusicService.positionLeft = mPosition;
                        ShareUtil.putInt(v.getContext(), ShareNames.NOW_SONG_ID_LEFT, mPosition);
                    }
                }
            });
        }

        public void setData(Song song, int position) {
            this.mPosition = position;
            this.iv_singer.setText(song.getSinger());
            this.tv_title.setText(song.getName());
            this.tv_album.setText(song.getAlbum());
            this.tv_time.setText(SongUtil.timeToString(song.getDuration()));
            // The shown number is one-based: index 0 displays "1", index 9 displays "10".
            this.tv_position.setText(String.valueOf(position + 1));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the row's layout parameters are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_songs_list_pink, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Song song = this.mSong.get(position);
        holder.setData(song, position);
    }

    @Override
    public int getItemCount() {
        return this.mSong.size();
    }
}
