/*
 * Turns an ad-list XML buffer into a list of ad bindings, and writes interstitial switches
 * straight to preferences as a side effect. The callbacks walk a small state machine. Each adItem
 * opens a fresh options builder; its position, type and service children fill dedicated fields,
 * and any other child becomes an option entry. The closing adItem tag assembles one binding and
 * resets the fields for the next item. Interstitial elements are read only inside Interstitials
 * and never add list entries.
 */
package tv.alnovia.smarttv.net.parser;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import tv.alnovia.smarttv.ad.AdPosition;
import tv.alnovia.smarttv.ad.AdType;
import tv.alnovia.smarttv.ad.impl.AdBinding;
import tv.alnovia.smarttv.ad.impl.AdKey;
import tv.alnovia.smarttv.util.PreferenceManager;

public class AdListParser extends BasicParser {

    private enum State {
        AD_LIST,
        AD_ITEM,
        INTERSTITIALS,
        INTERSTITIAL
    }

    private final List<AdBinding> mAdList = new ArrayList<>();
    private ImmutableMap.Builder<String, String> mOptions;
    private AdPosition mPosition;
    /**
     * Stays UNAVAILABLE when an adItem has no type child, and is restored to it after each item.
     */
    private AdType mType = AdType.UNAVAILABLE;
    private String mServiceName;

    private AdListParser(byte[] responseBody) throws XmlPullParserException {
        super(responseBody);
    }

    public static List<AdBinding> parseAdList(byte[] xmlBuffer)
            throws IOException, XmlPullParserException {
        AdListParser parser = new AdListParser(xmlBuffer);
        parser.parse();
        return parser.mAdList;
    }

    @Override
    protected void onStartTag() throws IOException, XmlPullParserException {
        // The named children must be tested before the bare AD_ITEM branch, which would otherwise
        // store them as options; an option whose text is missing is stored as an empty string.
        if (state("adList", null, State.AD_LIST)) nothing();
        else if(state("adItem", State.AD_LIST, State.AD_ITEM)) mOptions = ImmutableMap.builder();
        else if(state("position", State.AD_ITEM)) mPosition = nextEnum(AdPosition.class, true);
        else if(state("type", State.AD_ITEM)) mType = nextEnum(AdType.class, true);
        else if(state("service", State.AD_ITEM)) mServiceName = nextText(true);
        else if(state(State.AD_ITEM)) mOptions.put(getTag(), Strings.nullToEmpty(nextText(false)));
        else if (state("Interstitials", State.AD_LIST, State.INTERSTITIALS)) nothing();
        else if (state("Interstitial", State.INTERSTITIALS)) {
            // The section attribute has to be read before nextBool, because reading the text moves
            // the parser off the start tag; an unknown section leaves the element unread and
            // changes nothing.
            String interstitialSectionName = nextAttrText("section", true);
            if (interstitialSectionName != null && interstitialSectionName.equalsIgnoreCase("internettv")) PreferenceManager.saveInterstitialInternetTv(nextBool(true));
            else if (interstitialSectionName != null && interstitialSectionName.equalsIgnoreCase("providertv")) PreferenceManager.saveInterstitialProviderTv(nextBool(true));
            else if (interstitialSectionName != null && interstitialSectionName.equalsIgnoreCase("tvplus")) PreferenceManager.saveInterstitialTvPlus(nextBool(true));
            else if (interstitialSectionName != null && interstitialSectionName.equalsIgnoreCase("favorites")) PreferenceManager.saveInterstitialFavorites(nextBool(true));
        }
    }

    @Override
    protected void onEndTag() throws IOException, XmlPullParserException {
        if (state("adItem", State.AD_ITEM, State.AD_LIST)) {
            // A missing position or service aborts the whole parse, and a repeated option tag
            // within one item makes the map build fail.
            mAdList.add(new AdBinding(AdKey.of(check(mPosition), mType), check(mServiceName),
                    mOptions.build()));
            mPosition = null;
            mType = AdType.UNAVAILABLE;
            mServiceName = null;
        }
        else if (state("Interstitials", State.INTERSTITIALS, State.AD_LIST)) nothing();
        else if (state("adList", State.AD_LIST, null)) nothing();
    }
}
