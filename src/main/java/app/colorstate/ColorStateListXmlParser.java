/*
 * Builds a ColorStateList from selector XML. parseColorStateList moves the pull parser to the
 * first start tag, then parseSelectorItems walks that selector's direct item children. Each item
 * yields a color, taken from its color attribute and scaled by an optional alpha, and a state spec
 * built from its other attributes. Entries collect in growing parallel arrays, which are trimmed
 * and passed in XML order to the ColorStateList constructor. That constructor picks the first
 * matching state spec, so item order in the XML decides precedence.
 */
package app.colorstate;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import com.selriria.parking.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ColorStateListXmlParser {

    /**
     * Expects the parser on the selector start tag and consumes events up to its matching end tag,
     * or to end of document, returning whatever items were read by then.
     */
    public static ColorStateList parseSelectorItems(Resources r, XmlPullParser parser,
                                                    AttributeSet attrs, Resources.Theme theme)
            throws XmlPullParserException, IOException {

        final String tagName = parser.getName();
        // Any other root tag is rejected, with the parser's position description in the message.
        if (!tagName.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription()
                    + ": invalid color state list tag " + tagName);
        }

        // Items are direct children of the selector, one level deeper; items nested deeper are
        // skipped by the filter below.
        int innerDepth = parser.getDepth()+1;
        int depth;

        // Both arrays start with room for 20 entries and grow in step as items are appended.
        int[][] stateSpecList = new int[20][];
        int[] colorList = new int[stateSpecList.length];
        int listSize = 0;

        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                // Reached end of XML file unexpectedly.
                break;
            }

            depth = parser.getDepth();
            if (depth < innerDepth && type == XmlPullParser.END_TAG) {
                // Matches our container tag, we're done.
                break;
            }

            // Ignore everything that's not an "item" tag.
            if (type != XmlPullParser.START_TAG || depth > innerDepth
                    || !parser.getName().equals("item")) {
                continue;
            }

            float alphaMod = 1.0f;

            int[] styleable = R.styleable.ColorStateListItem;
            // With a theme, attributes are resolved through it so theme attribute references work;
            // without one, only plain resource values are read.
            final TypedArray a = theme == null ? r.obtainAttributes(attrs, styleable)
                    : theme.obtainStyledAttributes(attrs, styleable, 0, 0);
            // A missing color attribute falls back to 0xffff00ff.
            final int baseColor = a.getColor(R.styleable.ColorStateListItem_android_color, 0xffff00ff);

            // When both alpha attributes are present, android:alpha wins and app:alpha is ignored.
            if (a.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
                alphaMod = a.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0f);
            } else if (a.hasValue(R.styleable.ColorStateListItem_alpha)) {
                alphaMod = a.getFloat(R.styleable.ColorStateListItem_alpha, 1.0f);
            }

            // The TypedArray is recycled here, so a must not be read after this line.
            a.recycle();

            // Parse all unrecognized attributes as state specifiers.
            int j = 0;
            final int numAttrs = attrs.getAttributeCount();
            int[] stateSpec = new int[numAttrs];
            for (int i = 0; i < numAttrs; i++) {
                final int stateResId = attrs.getAttributeNameResource(i);
                // Every attribute other than color and the two alpha attributes becomes a state:
                // true adds the state id, and false or a non-boolean value adds its negation, so
                // state_pressed="false" adds -state_pressed.
                if (stateResId != android.R.attr.color && stateResId != android.R.attr.alpha
                        && stateResId != R.attr.alpha) {
                    final boolean enabled = attrs.getAttributeBooleanValue(i, false);
                    stateSpec[j++] = enabled ? stateResId : -stateResId;
                }
            }
            // Cuts the array to the j states actually written, dropping the slots reserved for
            // skipped attributes.
            stateSpec = StateSet.trimStateSet(stateSpec, j);

            // Scales the base color's alpha and keeps its RGB bits; a base alpha of 0xFF with
            // alphaMod 0.5 gives 127.5, which rounds to 128 (0x80).
            final int color = Math.round(Color.alpha(baseColor) * alphaMod) << 24 | (baseColor & 0xffffff);

            // Append the entry, growing both arrays when they are full.
            final int newSize = listSize + 1;
            if (newSize > colorList.length) {
                // Grows to 8 when four or fewer entries are held, otherwise doubles; since the
                // arrays start at 20, the first growth comes at the 21st item and yields 40.
                int[] grownColors = new int[listSize <= 4 ? 8 : listSize * 2];
                System.arraycopy(colorList, 0, grownColors, 0, listSize);
                colorList = grownColors;
            }
            colorList[listSize] = color;
            if (newSize > stateSpecList.length) {
                int[][] grownSpecs = new int[listSize <= 4 ? 8 : listSize * 2][];
                System.arraycopy(stateSpecList, 0, grownSpecs, 0, listSize);
                stateSpecList = grownSpecs;
            }
            stateSpecList[listSize] = stateSpec;
            listSize = newSize;
        }

        // Copies exactly listSize entries so the ColorStateList gets no empty trailing slots; a
        // selector with no items gives zero-length arrays.
        int[] colors = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSpecList, 0, stateSpecs, 0, listSize);

        return new ColorStateList(stateSpecs, colors);
    }

    /**
     * Inflate ColorStateList from XML.
     *
     * @throws IOException Thrown if the underlying XML file cannot be read.
     * @throws XmlPullParserException Thrown if parsing of the underlying XML file fails.
     */
    public static ColorStateList parseColorStateList(Resources res, XmlPullParser parser,
                                                     Resources.Theme theme)
            throws XmlPullParserException, IOException {

        // The attribute set is a live view over the parser, so it reflects whichever element the
        // parser is on when parseSelectorItems reads each item's attributes.
        final AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        // Skips every event before the root element, such as comments or whitespace text.
        while ((type=parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Seek parser to start tag.
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        // The parser now sits on the root start tag, as parseSelectorItems requires.
        return parseSelectorItems(res, parser, attrs, theme);
    }

}
