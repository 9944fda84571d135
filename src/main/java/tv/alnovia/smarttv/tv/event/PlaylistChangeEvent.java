/*
 * Event announcing a changed playlist. Equality and the hash code use only the playlist's type, so
 * events for different playlists of the same type are equal. The playlist must be non-null, since
 * toString, equals and hashCode call methods on it.
 */
package tv.alnovia.smarttv.tv.event;

import com.google.common.base.MoreObjects;

import tv.alnovia.smarttv.framework.Event;
import tv.alnovia.smarttv.tv.Playlist;

public class PlaylistChangeEvent extends Event {
    private final Playlist mPlaylist;

    public PlaylistChangeEvent(Playlist playlist) {
        mPlaylist = playlist;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("type", mPlaylist.getType())
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlaylistChangeEvent that = (PlaylistChangeEvent) o;

        if (mPlaylist.getType() != that.mPlaylist.getType()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return mPlaylist.getType().hashCode();
    }

    public Playlist getPlaylist() {
        return mPlaylist;
    }
}
