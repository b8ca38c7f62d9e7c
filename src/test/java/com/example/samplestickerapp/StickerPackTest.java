/*
 * Runs the provider, loader and validator against the app's real assets under Robolectric, with
 * native graphics so that BitmapFactory reads real image headers. The first test queries each URI
 * shape directly and checks the rows returned and one asset's decoded header. The second loads the
 * pack through the loader and checks that it passes. It then builds packs that each break one rule
 * and checks the message of the error thrown.
 */
package com.example.samplestickerapp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPackTest {
    /**
     * Base URI of the provider; each test appends path segments to it.
     */
    private static final String CONTENT = "content://my.com.fendavel.senyumsikit.stickercontentprovider/";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Turns the current row into "column=value" strings, so one assertion checks both the column
     * names and the values, in order.
     */
    private String[] row(Cursor cursor) {
        String[] values = new String[cursor.getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = cursor.getColumnName(i) + "=" + cursor.getString(i);
        }
        return values;
    }

    @Test
    public void providerServesContentsJson() throws Exception {
        // The all-packs URI and the single-pack URI must both give the same single row, because
        // the assets hold one pack.
        for (String path : new String[]{"metadata", "metadata/senyumsikit"}) {
            try (Cursor cursor = resolver.query(Uri.parse(CONTENT + path), null, null, null, null)) {
                assertEquals(1, cursor.getCount());
                cursor.moveToFirst();
                assertArrayEquals(new String[]{"sticker_pack_identifier=senyumsikit", "sticker_pack_name=Senyum Sikit",
                        "sticker_pack_publisher=Fendavel", "sticker_pack_icon=tray.png"}, row(cursor));
            }
        }
        // An unknown identifier gives an empty cursor, not an exception.
        try (Cursor cursor = resolver.query(Uri.parse(CONTENT + "metadata/other"), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        try (Cursor cursor = resolver.query(Uri.parse(CONTENT + "stickers/senyumsikit"), null, null, null, null)) {
            // The pack has three stickers; the first and last rows show emojis joined by commas.
            assertEquals(3, cursor.getCount());
            cursor.moveToFirst();
            assertArrayEquals(new String[]{"sticker_file_name=1.webp", "sticker_emoji=😀,😄"}, row(cursor));
            cursor.moveToLast();
            assertArrayEquals(new String[]{"sticker_file_name=3.webp", "sticker_emoji=😆,👍"}, row(cursor));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes the header only, which is enough to get the type and width.
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(Uri.parse(CONTENT + "stickers_asset/senyumsikit/2.webp"))) {
            BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/webp", options.outMimeType);
        assertEquals(512, options.outWidth);
    }

    /**
     * Passes only if validation throws an IllegalStateException whose message contains rule. If
     * nothing is thrown the test fails; if the text does not match, the actual message is shown.
     */
    private void assertInvalid(String rule, String identifier, String name, String publisher, String tray, Sticker... stickers) {
        try {
            StickerPackValidator.verifyStickerPackValidity(context,
                    new StickerPack(identifier, name, publisher, tray, Arrays.asList(stickers)));
            fail("no error for: " + rule);
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(rule));
        }
    }

    @Test
    public void validatorRejectsEachBrokenRule() {
        // The pack from the assets must pass first, so each failure below comes from the one field
        // that was changed.
        StickerPack pack = StickerPackLoader.fetchStickerPacks(context).get(0);
        StickerPackValidator.verifyStickerPackValidity(context, pack);
        Sticker[] three = pack.stickers.toArray(new Sticker[0]);
        List<String> emoji = Collections.singletonList("😀");
        // Thirty-one copies of one sticker, one more than the maximum.
        Sticker[] thirtyOne = Collections.nCopies(31, three[0]).toArray(new Sticker[0]);
        Sticker png = new Sticker("tray.png", emoji);
        Sticker missing = new Sticker("9.webp", emoji);

        // Each call breaks one rule, in the validator's order: identifier, name, publisher, a
        // count of 2, then a count of 31.
        assertInvalid("identifier is empty", "", "Senyum Sikit", "Fendavel", "tray.png", three);
        assertInvalid("name is empty", "senyumsikit", "", "Fendavel", "tray.png", three);
        assertInvalid("publisher is empty", "senyumsikit", "Senyum Sikit", "", "tray.png", three);
        assertInvalid("it has 2", "senyumsikit", "Senyum Sikit", "Fendavel", "tray.png", three[0], three[1]);
        assertInvalid("it has 31", "senyumsikit", "Senyum Sikit", "Fendavel", "tray.png", thirtyOne);
        // A sticker file used as the tray fails the 96x96 PNG rule.
        assertInvalid("1.webp must be a 96x96 image/png", "senyumsikit", "Senyum Sikit", "Fendavel", "1.webp", three);
        // Two valid stickers plus one extra keep the count at three, so the check gets past the
        // tray to the sticker images; the PNG fails the WebP rule, and in the next call the absent
        // 9.webp fails when it is opened.
        assertInvalid("tray.png must be a 512x512 image/webp", "senyumsikit", "Senyum Sikit", "Fendavel", "tray.png", three[0], three[1], png);
        assertInvalid("cannot open 9.webp", "senyumsikit", "Senyum Sikit", "Fendavel", "tray.png", three[0], three[1], missing);
    }
}
