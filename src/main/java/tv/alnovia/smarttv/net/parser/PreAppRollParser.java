/*
 * Reads the pre-app-roll URL from an XML document whose param root holds a PreAppRoll element; the
 * URL text must be non-empty or parsing fails, and other elements are ignored.
 */
package tv.alnovia.smarttv.net.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import tv.alnovia.smarttv.tv.PreAppRoll;

public class PreAppRollParser extends BasicParser {

    private enum State {
        PARAM
    }

    private final PreAppRoll mPreAppRoll = new PreAppRoll();

    private PreAppRollParser(byte[] responseBody) throws XmlPullParserException {
        super(responseBody);
    }

    public static PreAppRoll parsePreAppRoll(byte[] xmlBuffer)
            throws IOException, XmlPullParserException {
        PreAppRollParser parser = new PreAppRollParser(xmlBuffer);
        parser.parse();
        return parser.mPreAppRoll;
    }

    @Override
    protected void onStartTag() throws IOException, XmlPullParserException {
        if (state("param", null, State.PARAM)) nothing();
        else if(state("PreAppRoll", State.PARAM)) mPreAppRoll.setUrl(nextText(true));
    }

    @Override
    protected void onEndTag() throws IOException, XmlPullParserException {
        // Resetting to null lets a later param root be entered again, and its PreAppRoll replaces
        // the URL.
        if (state("param", State.PARAM, null)) nothing();
    }
}
