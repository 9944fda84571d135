/*
 * A serializable value object for a paid channel package. Its plain fields are set one at a time
 * through setters, and its channel and purchase lists only grow, through addTrack and addPurchase.
 * Nothing here checks the values or removes entries from the lists.
 */
package tv.alnovia.smarttv.tv;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A paid channel package of the TV+ tab: its channels (tracks) and the purchases that unlock it.
 */
public class Package implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mId;
    private String mTitle;
    private String mDescription;
    private String mGenre;
    private String mChannels;
    private String mImageURL;
    /**
     * Both lists are created once and never replaced.
     */
    private final List<Channel> mTrackList = new ArrayList<>();
    private final List<Purchase> mPurchaseList = new ArrayList<>();

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public void setChannels(String channels) {
        mChannels = channels;
    }

    public String getImageURL() {
        return mImageURL;
    }

    public void setImageURL(String imageURL) {
        mImageURL = imageURL;
    }

    public void addTrack(Channel channel) {
        mTrackList.add(channel);
    }

    /**
     * Returns the live list itself, so any change a caller makes goes straight into this package.
     */
    public List<Channel> getTrackList() {
        return mTrackList;
    }

    public void addPurchase(Purchase purchase) {
        mPurchaseList.add(purchase);
    }

    public List<Purchase> getPurchaseList() {
        return mPurchaseList;
    }
}
