/*
 * Answers search-suggestion queries over channels by keyword matching. update rebuilds a map from
 * channel id to a lowercased text blob for each channel of the given playlists. getSuggestions
 * splits the query into space-separated words, keeps the channels whose blob contains every word,
 * and returns their ids as a one-column cursor. Results are kept in a 32-entry LRU cache keyed by
 * the lowercased query, which update and reset empty so a changed channel set never serves old
 * results.
 */
package tv.alnovia.smarttv.tv;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;
import android.support.v4.util.LruCache;
import android.util.SparseArray;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class SuggestionsDatabase {
    private static final int CACHE_SIZE = 32;
    /**
     * Strips anything between angle brackets, shortest match first, so "<b>News</b>" becomes
     * "news" before matching.
     */
    private static final Pattern KEYWORD_PATTERN = Pattern.compile("<.*?>");
    private final SparseArray<CachedChannel> mChannels = new SparseArray<>();
    private final LruCache<String, List<Channel>> mCache = new LruCache<>(CACHE_SIZE);

    public Channel findChannelById(int id) {
        return mChannels.get(id).channel;
    }

    /**
     * Returns the cached list instance itself on a hit, so callers must not change it. A query of
     * only spaces yields no keywords, so every channel matches.
     */
    private List<Channel> findChannelsByText(String text) {
        text = text.toLowerCase();
        List<Channel> matches = mCache.get(text);
        if (matches != null) {
            return matches;
        }

        final Iterable<String> keywords = Splitter.on(' ').omitEmptyStrings().trimResults().split(text);
        matches = new ArrayList<>();

        for (int i = 0; i < mChannels.size(); i++) {
            CachedChannel channel = mChannels.valueAt(i);
            boolean matchAll = true;
            for (String keyword : keywords) {
                // Plain substring test on the joined text, so the word "new" also matches "news".
                if (!channel.keywords.contains(keyword)) {
                    matchAll = false;
                    break;
                }
            }
            if (matchAll) {
                matches.add(channel.channel);
            }
        }
        // Uses Channel's natural order, so the cursor rows come out in that order rather than map
        // order.
        Collections.sort(matches);
        mCache.put(text, matches);
        return matches;
    }

    public void update(Collection<Playlist> playlists) {
        reset();
        for (Playlist playlist : playlists) {
            for (Channel channel : playlist.getChannels()) {
                // A later channel with the same id replaces the earlier one.
                mChannels.put(channel.getId(), new CachedChannel(channel));
            }
        }
    }

    public void reset() {
        mChannels.clear();
        mCache.evictAll();
    }

    public Cursor getSuggestions(String query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{ BaseColumns._ID });
        List<Channel> list = findChannelsByText(query);
        for (Channel channel: list) {
            cursor.addRow(new Object[]{channel.getId()});
        }
        return cursor;
    }

    private static class CachedChannel {
        public final Channel channel;
        public final String keywords;

        private CachedChannel(Channel channel) {
            this.channel = channel;
            // notice, id not used here
            String cat = channel.getTitle() + channel.getDescription() + channel.getCategories() + channel.getCountryName();
            this.keywords = KEYWORD_PATTERN.matcher(cat.toLowerCase()).replaceAll("");
        }
    }
}
