/*
 * Parses the button_text color selector with ColorStateListXmlParser under Robolectric and checks
 * the color the resulting list picks for a disabled state, a pressed state and a plain enabled
 * state.
 */
package app;

import static org.junit.Assert.assertEquals;

import android.R.attr;
import android.content.res.ColorStateList;
import android.content.res.Resources;

import app.colorstate.ColorStateListXmlParser;
import com.selriria.parking.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ColorStateListXmlParserTest {
    @Test
    public void readsTheScanButtonSelector() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        ColorStateList list = ColorStateListXmlParser.parseColorStateList(res, res.getXml(R.color.button_text), null);
        // disabled: black with app:alpha 0.38 (255 * 0.38 rounds to 97); pressed: green; else black
        assertEquals(0x61000000, list.getColorForState(new int[] {-attr.state_enabled}, 0));
        // Enabled and pressed together give the pressed item's green, because getColorForState
        // returns the first item whose states all match.
        assertEquals(0xff2e7d32, list.getColorForState(new int[] {attr.state_enabled, attr.state_pressed}, 0));
        // With only enabled set, neither the disabled item nor the pressed item matches, so the
        // catch-all black comes back at full alpha 0xff.
        assertEquals(0xff000000, list.getColorForState(new int[] {attr.state_enabled}, 0));
    }
}
