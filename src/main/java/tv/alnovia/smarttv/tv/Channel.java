/*
 * Holds one TV channel's metadata and stream addresses as filled in by setters, and orders
 * channels by title. The category and country getters fall back to app resource defaults when
 * nothing was set. getBestLocation picks a stream by bitrate and relies on setAdaptiveLocations
 * having sorted the entries in ascending order first.
 */
package tv.alnovia.smarttv.tv;

import android.support.annotation.Nullable;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import tv.alnovia.smarttv.App;
import tv.alnovia.smarttv.R;

public class Channel implements Comparable<Channel>, Serializable {
    private String mTitle;
    private int mId;
    private int mNumber;
    private String mLocation;
    private String mImage;
    /**
     * Starts as an empty list, so getBestLocation falls back to mLocation until adaptive streams
     * are set; once set, the list is kept sorted by its bitrate key, ascending.
     */
    private List<Map.Entry<Integer, String>> mAdaptiveLocations = Collections.emptyList();
    private List<String> mCategories = Collections.emptyList();
    private String mCountryName;
    private String mCountryFlag;
    private String mDescription;
    private String mPreRollVast;

    /**
     * A fixed serialVersionUID keeps serialized channels readable for as long as it is unchanged,
     * instead of relying on a value derived from the class shape.
     */
    private static final long serialVersionUID = -1470500755562466123L;


    public int getNumber(){
        return mNumber;
    }

    public void setNumber(int number){
        mNumber=number;
    }


    private static String getDefaultCountry() {
        return App.getAppResources().getString(R.string.defaultCountry);
    }

    private static List<String> getDefaultCategories() {
        return ImmutableList.of(App.getAppResources().getString(R.string.defaultCategory));
    }

    @Override
    public int compareTo(Channel other) {
        // Orders by title text alone using String ordering, so two channels with equal titles
        // compare as 0; a null title on the receiving side makes this throw NullPointerException.
        return mTitle.compareTo(other.mTitle);
    }

    /**
     * Id 0 marks a default channel, and PlayBundle refuses to add such a channel to favorites or
     * remove it from them.
     */
    public boolean isDefault() {
        return mId == 0;
    }

    public boolean isValid() {
        return mId > 0 && mTitle != null && mLocation != null;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public void setAdaptiveLocations(Collection<Map.Entry<Integer, String>> adaptiveLocations) {
        // An empty input stores the shared empty list rather than a new ArrayList, which keeps
        // getBestLocation on the plain mLocation path.
        if (adaptiveLocations.isEmpty()) {
            mAdaptiveLocations = Collections.emptyList();
        } else {
            // Copies the entries before sorting, so the caller's collection keeps its own order;
            // ascending key order is what lets getBestLocation stop at the first bitrate above its
            // target.
            mAdaptiveLocations = new ArrayList<>(adaptiveLocations);
            Collections.sort(mAdaptiveLocations, new Comparator<Map.Entry<Integer, String>>() {
                @Override
                public int compare(Map.Entry<Integer, String> lhs, Map.Entry<Integer, String> rhs) {
                    return Ints.compare(lhs.getKey(), rhs.getKey());
                }
            });
        }
    }

    public String getBestLocation(int optimalBitRate) {
        if (!mAdaptiveLocations.isEmpty()) {
            // Starting from the lowest bitrate means a target below every entry still yields the
            // smallest stream. With keys 500, 1500 and 3000, an optimalBitRate of 2000 picks 1500,
            // 300 picks 500, and 5000 picks 3000.
            String bestLocation = mAdaptiveLocations.get(0).getValue();
            // Choose the best matching stream
            for (Map.Entry<Integer, String> bitRateLocation : mAdaptiveLocations) {
                if (bitRateLocation.getKey() <= optimalBitRate) {
                    bestLocation = bitRateLocation.getValue();
                } else {
                    break;
                }
            }
            return bestLocation;
        } else {
            return getLocation();
        }
    }

    public String getImage() {
        return mImage;
    }

    public void setImageUrl(String imageUrl) {
        mImage = imageUrl;
    }

    public Collection<String> getCategories() {
        // Returns a one-item list built from the default category resource whenever no categories
        // were set.
        return mCategories.isEmpty() ? getDefaultCategories(): mCategories;
    }

    public void setCategories(String categories) {
        if (Strings.isNullOrEmpty(categories)) {
            mCategories = Collections.emptyList();
        } else {
            // Splits on commas and trims each piece, so "News, Sport" gives News and Sport; empty
            // pieces, as in "a,,b", are kept as empty strings.
            mCategories = ImmutableList.copyOf(Splitter.on(',').trimResults().split(categories));
        }
    }

    public String getCountryName() {
        // A null or empty country name falls back to the default country resource string.
        return Strings.isNullOrEmpty(mCountryName) ? getDefaultCountry() : mCountryName;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    public String getCountryFlag() {
        return mCountryFlag;
    }

    public void setCountryFlag(String countryFlag) {
        mCountryFlag = countryFlag;
    }

    @Nullable
    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getPreRollVast(){return mPreRollVast;}

    public void setPreRollVast(String preRollVast){
        mPreRollVast=preRollVast;
    }
}
