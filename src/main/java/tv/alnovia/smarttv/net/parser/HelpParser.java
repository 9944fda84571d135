/*
 * Reads a help document whose playlist root carries a title and a help page into one help model;
 * both must have non-empty text or parsing fails, and tags outside the playlist element are
 * ignored.
 */
package tv.alnovia.smarttv.net.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import tv.alnovia.smarttv.tv.HelpModel;

public class HelpParser extends BasicParser {

    private enum State {
        PLAYLIST
    }

    private final HelpModel mHelp = new HelpModel();

    private HelpParser(byte[] responseBody) throws XmlPullParserException {
        super(responseBody);
    }

    public static HelpModel parseHelp(byte[] xmlBuffer) throws IOException, XmlPullParserException {
        HelpParser parser = new HelpParser(xmlBuffer);
        parser.parse();
        return parser.mHelp;
    }

    @Override
    protected void onStartTag() throws IOException, XmlPullParserException {
        // A second playlist tag does not match once the state is set, because the opening
        // transition requires a null state.
        if (state("playlist", null, State.PLAYLIST)) nothing();
        else if(state("title", State.PLAYLIST)) mHelp.setTitle(nextText(true));
        else if(state("help", State.PLAYLIST)) mHelp.setPage(nextText(true));
    }

    @Override
    protected void onEndTag() throws IOException, XmlPullParserException {
        if (state("playlist", State.PLAYLIST, null)) nothing();
    }
}
