/*
 * Builds a list of packages from XML nested as packages, then package, then either trackList with
 * track elements or purchases with purchase elements. Each opening package, track or purchase tag
 * creates a fresh object that the following child tags fill. The matching closing tag attaches a
 * track or purchase to the current package, or appends the package to the result, and then clears
 * the field. Because the state decides which object a child fills, a tag such as id or title goes
 * to the package, channel or purchase depending on nesting.
 */
package tv.alnovia.smarttv.net.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import tv.alnovia.smarttv.tv.Channel;
import tv.alnovia.smarttv.tv.Package;
import tv.alnovia.smarttv.tv.Purchase;

public class PackageParser extends BasicParser {

    /**
     * Used both as attribute names on the duration element and as the unit stored in the resulting
     * duration.
     */
    public static final String DURATION_DAY = "day";
    public static final String DURATION_MONTH = "month";

    private Package mPackage;
    private Channel mChannel;
    private Purchase mPurchase;

    private enum State {
        PACKAGES,
        PACKAGE,
        TRACK_LIST,
        TRACK,
        PURCHASES,
        PURCHASE
    }

    private final List<Package> mPackagelist = new ArrayList<>();

    public static List<Package> parsePackagelist(byte[] xmlBuffer)
            throws IOException, XmlPullParserException {
        PackageParser parser = new PackageParser(xmlBuffer);
        parser.parse();
        return parser.mPackagelist;
    }

    private PackageParser(byte[] responseBody) throws XmlPullParserException {
        super(responseBody);
    }

    @Override
    protected void onStartTag() throws IOException, XmlPullParserException {
        if (state("packages", null, State.PACKAGES)) nothing();
        else if(state("package", State.PACKAGES, State.PACKAGE)) mPackage = new Package();
        else if(state("id", State.PACKAGE)) check(mPackage).setId(nextInt(false));
        else if(state("title", State.PACKAGE)) check(mPackage).setTitle(nextText(false));
        else if(state("description", State.PACKAGE)) check(mPackage).setDescription(nextText(false));
        else if(state("genre", State.PACKAGE)) check(mPackage).setGenre(nextText(false));
        else if(state("channels", State.PACKAGE)) check(mPackage).setChannels(nextText(false));
        else if(state("imageUrl", State.PACKAGE)) check(mPackage).setImageURL(nextText(false));
        else if (state("trackList", State.PACKAGE, State.TRACK_LIST)) nothing();
        else if (state("track", State.TRACK_LIST, State.TRACK)) mChannel = new Channel();
        else if(state("title", State.TRACK)) check(mChannel).setTitle(nextText(false));
        else if(state("id", State.TRACK)) check(mChannel).setId(nextInt(false));
        else if(state("location", State.TRACK)) check(mChannel).setLocation(nextText(false));
        else if(state("image", State.TRACK)) check(mChannel).setImageUrl(nextText(false));
        else if(state("category", State.TRACK)) check(mChannel).setCategories(nextText(false));
        else if(state("country", State.TRACK)) check(mChannel).setCountryName(nextText(false));
        else if(state("flag", State.TRACK)) check(mChannel).setCountryFlag(nextText(false));
        else if(state("desc", State.TRACK)) check(mChannel).setDescription(nextText(false));
        else if (state("purchases", State.PACKAGE, State.PURCHASES)) nothing();
        else if (state("purchase", State.PURCHASES, State.PURCHASE))
          mPurchase = new Purchase();
        else if(state("id", State.PURCHASE)) check(mPurchase).setId(nextInt(false));
        else if(state("name", State.PURCHASE)) check(mPurchase).setName(nextText(false));
        else if(state("duration", State.PURCHASE)) {
          // The attributes are read instead of the element text, so the duration end tag still
          // reaches onEndTag, where no branch matches it.
          String durationDays = nextAttrText(DURATION_DAY, false);
          String durationMonths = nextAttrText(DURATION_MONTH, false);
          // When both attributes are present the day count wins; the value is kept as the raw
          // string, e.g. day="30" gives a day duration of "30".
          if (durationDays != null) {
            check(mPurchase).setDuration(
                new Purchase.Duration(DURATION_DAY, durationDays));
          } else if (durationMonths != null) {
            check(mPurchase).setDuration(
                new Purchase.Duration(DURATION_MONTH, durationMonths));
          } else {
            nothing();
          }
        } else if (state("googlePlayProductId", State.PURCHASE)) {
          check(mPurchase).setProductId(nextText(false));
       }
    }

    @Override
    protected void onEndTag() throws XmlPullParserException {
        if (state("packages", State.PACKAGES, null)) nothing();
        else if (state("trackList", State.TRACK_LIST, State.PACKAGE)) nothing();
        else if (state("purchases", State.PURCHASES, State.PACKAGE)) nothing();
        else if (state("package", State.PACKAGE, State.PACKAGES)) {
            mPackagelist.add(mPackage);
            mPackage = null;
        } else if (state("track", State.TRACK, State.TRACK_LIST)) {
            // Channels that fail their own validity check are dropped from the package without
            // error.
            if (mChannel.isValid()) mPackage.addTrack(mChannel);
            mChannel = null;
        } else if (state("purchase", State.PURCHASE, State.PURCHASES)) {
          mPackage.addPurchase(mPurchase);
          mPurchase = null;
      }
    }
}
