/*
 * Pins down display rules by calling the parser's and URL builder's singletons and the app's
 * static helpers directly. The rules covered are unit declension by number, image size choice,
 * count formatting, escape decoding and the rewriting of cached recipe HTML to local image files.
 * The tests run under the Robolectric runner, which supplies the Android environment the app
 * singleton needs.
 */
package com.stfalcon.cookorama;

import com.stfalcon.cookorama.services.DataParser;
import com.stfalcon.cookorama.utils.UrlBuilder;
import com.stfalcon.cookorama.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The rules that the recipe lists, the ingredient rows and the shopping amounts rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void unitsAreDeclinedByTheNumber() {
        DataParser parser = DataParser.getInstance();
        // Three semicolon-separated forms. The expectations give the first for 1, the second for 3
        // and for a fraction such as 1.5, and the third for 7 and for a range such as 2-6. A
        // single unsplit form comes back for any number.
        String forms = "piece;pieces;of pieces";
        assertEquals("piece", parser.declinationFromValue("1", forms));
        assertEquals("pieces", parser.declinationFromValue("3", forms));
        assertEquals("of pieces", parser.declinationFromValue("7", forms));
        assertEquals("pieces", parser.declinationFromValue("1.5", forms));
        assertEquals("of pieces", parser.declinationFromValue("2-6", forms));
        assertEquals("kg", parser.declinationFromValue("5", "kg"));
    }

    @Test
    public void imageUrlsAskForTheSizeAboveTheCellWidth() {
        UrlBuilder builder = UrlBuilder.getInstance();
        // The cell width picks the next larger size: 600 gets 800x800 and 1000 gets 1240x1240,
        // while 1300 and 150 leave the name unchanged. Only the "_size" marker is replaced, so a
        // name without it stays as it is.
        assertEquals("a_800x800.png", builder.buildImageUrl("a_size.png", 600));
        assertEquals("a_1240x1240.png", builder.buildImageUrl("a_size.png", 1000));
        assertEquals("a_size.png", builder.buildImageUrl("a_size.png", 1300));
        assertEquals("a_size.png", builder.buildImageUrl("a_size.png", 150));
        assertEquals("a.png", builder.buildImageUrl("a.png", 600));
    }

    @Test
    public void countsAreNormalisedForDisplay() {
        // A range shows its upper bound, and a fraction followed by a space and a unit becomes a
        // two-decimal number. A trailing .0 is dropped and a decimal comma becomes a point. With
        // no space before the unit, the text is left alone.
        assertEquals("3", CookoramaAPP.formattCount("2-3"));
        assertEquals("0.50", CookoramaAPP.formattCount("1/2 cup"));
        assertEquals("2", CookoramaAPP.formattCount("2.0"));
        assertEquals("1.25", CookoramaAPP.formattCount("1,25"));
        assertEquals("1/2cup", CookoramaAPP.formattCount("1/2cup"));
    }

    @Test
    public void serverTextHasItsEscapesDecodedAndOtherBackslashesKept() {
        assertEquals("Логін C:\\users", Utils.decodeUnicodeString("\\u041b\\u043e\\u0433\\u0456\\u043d C:\\users"));
    }

    @Test
    public void cachedRecipeHtmlPointsItsRelativeImagesAtLocalFiles() {
        String html = "<p><img src=\"img/pie.jpg\"></p>";
        assertEquals("%storage%pie.jpg", DataParser.getInstance().getAndReplaceLocalImagesPaths("7", html).get("img/pie.jpg"));
        assertEquals("<p><img src=\"file:///%storage%pie.jpg\"></p>", CookoramaAPP.getInstance().getHtmlFromCache(7));
    }
}
