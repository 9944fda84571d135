/*
 * Runs an XML pull parser over a byte buffer or an Android resource parser and hands each start
 * and end tag to a subclass. Subclasses track their place in the document through a single enum
 * held here: the three-argument state check both tests the current tag and moves to a new state.
 * The typed next helpers read the text or attributes of the current element. Reading text leaves
 * the parser on the element's end tag, which parse then steps past, so end-tag callbacks fire only
 * for elements whose text was not read.
 */
package tv.alnovia.smarttv.net.parser;

import android.content.res.XmlResourceParser;

import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Abstract XML parsing class.
 */
public abstract class BasicParser {

    private final XmlPullParser mParser;
    /**
     * Null before the root element; subclasses compare it by identity with their own enum
     * constants.
     */
    private Enum<?> mState;

    public BasicParser(byte[] responseBody) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        mParser = factory.newPullParser();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(responseBody);
        // A null encoding lets the parser detect it from the document itself.
        mParser.setInput(inputStream, null);
    }

    public BasicParser(XmlResourceParser parser) {
        mParser = parser;
    }

    protected String getTag() {
        return mParser.getName();
    }

    protected abstract void onStartTag() throws IOException, XmlPullParserException;

    protected abstract void onEndTag() throws IOException, XmlPullParserException;

    protected boolean state(Enum<?> state) {
        return mState == state;
    }

    protected boolean state(String tag, Enum<?> state) {
        return state(state) && mParser.getName().equals(tag);
    }

    /** Switches to newState when the current tag and state match. */
    protected boolean state(String tag, Enum<?> stepState, Enum<?> newState) {
        if (state(tag, stepState)) {
            mState = newState;
            return true;
        }
        return false;
    }

    protected void nothing() {
    }

    protected <T> T check(T object) throws XmlPullParserException {
        // The exception is built with the parser so it can report the current position.
        if (object == null) throw new XmlPullParserException(null, mParser, null);
        return object;
    }

    protected String nextText(boolean checkNull) throws IOException, XmlPullParserException {
        String text = mParser.nextText();
        // Whitespace-only text counts as missing, so both "  " and an empty element yield null.
        if (text != null) text = Strings.emptyToNull(text.trim());
        if (checkNull && text == null) throw new XmlPullParserException(null, mParser, null);
        return text;
    }

    protected int nextInt(boolean checkNull) throws IOException, XmlPullParserException {
        // Optional values fall back to 0 when absent or not a number, e.g. " 42 " gives 42 but
        // "abc" gives 0; required ones throw instead.
        int value = 0;
        String s = nextText(checkNull);
        if (checkNull || s != null) {
            try {
                value = Integer.parseInt(s);
            } catch (NumberFormatException nfe) {
                if (checkNull) throw new XmlPullParserException(null, mParser, nfe);
            }
        }
        return value;
    }

    protected boolean nextBool(boolean checkNull) throws IOException, XmlPullParserException {
        String s = nextText(checkNull);
        // Only a case-insensitive "true" gives true; any other text, or absent optional text,
        // gives false.
        return (checkNull || s != null) && Boolean.parseBoolean(s);
    }

    protected <E extends Enum<E>> E nextEnum(Class<E> enumClass, boolean checkNull)
            throws IOException, XmlPullParserException {
        String s = nextText(checkNull);
        // Matching ignores case, so the text "first" would find a constant named FIRST; null text
        // matches nothing.
        for (E e : enumClass.getEnumConstants()) if (e.name().equalsIgnoreCase(s)) return e;
        if (checkNull) throw new XmlPullParserException(null, mParser, null);
        return null;
    }

    protected String nextAttrText(String name, boolean checkNull) throws XmlPullParserException {
        String s = mParser.getAttributeValue(null, name);
        if (checkNull && s == null) throw new XmlPullParserException(null, mParser, null);
        return s;
    }

    protected int nextAttrInt(String name, boolean checkNull) throws XmlPullParserException {
        int value = 0;
        // A missing optional attribute gives 0, while a value that is present must parse as an int
        // or the method throws.
        String s = nextAttrText(name, checkNull);
        if (checkNull || s != null) {
            try {
                value = Integer.parseInt(s);
            } catch (NumberFormatException nfe) {
                throw new XmlPullParserException(null, mParser, nfe);
            }
        }
        return value;
    }

    protected boolean nextAttrBool(String name, boolean checkNull) throws XmlPullParserException {
        String s = nextAttrText(name, checkNull);
        return (checkNull || s != null) && Boolean.parseBoolean(s);
    }

    protected void parse() throws XmlPullParserException, IOException {
        // Loops until END_DOCUMENT; text and other event types are ignored here.
        for (int event = mParser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = mParser.next())
            switch (event) {
                case XmlPullParser.START_TAG:
                    onStartTag();
                    break;
                case XmlPullParser.END_TAG:
                    onEndTag();
                    break;
            }
    }
}
