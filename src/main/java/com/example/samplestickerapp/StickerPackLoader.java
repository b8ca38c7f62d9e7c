/*
 * Rebuilds StickerPack objects from the provider's cursors the way an outside client would. One
 * metadata query lists the packs, then one stickers query per pack fills that pack's sticker list.
 * Columns are looked up by name through getString, so the provider's column order does not matter.
 * getUri also builds the asset URIs that StickerPackValidator opens.
 */
package com.example.samplestickerapp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.example.samplestickerapp.StickerContentProvider.*;

/**
 * Reads the sticker packs through StickerContentProvider with the ContentResolver, as WhatsApp does.
 */
public class StickerPackLoader {

    public static ArrayList<StickerPack> fetchStickerPacks(Context context) throws IllegalStateException {
        ContentResolver resolver = context.getContentResolver();
        // Any null cursor from the resolver is treated as the provider being unavailable.
        Cursor cursor = resolver.query(getUri(METADATA), null, null, null, null);
        if (cursor == null) {
            throw new IllegalStateException("could not fetch from content provider, " + AUTHORITY);
        }
        ArrayList<StickerPack> stickerPacks = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String identifier = getString(cursor, STICKER_PACK_IDENTIFIER_IN_QUERY);
                // fetchStickers runs while this cursor is still open, so each pack costs one more
                // query.
                stickerPacks.add(new StickerPack(identifier, getString(cursor, STICKER_PACK_NAME_IN_QUERY),
                        getString(cursor, STICKER_PACK_PUBLISHER_IN_QUERY), getString(cursor, STICKER_PACK_ICON_IN_QUERY),
                        fetchStickers(resolver, identifier)));
            }
        } finally {
            // Closed in finally, so the cursor is released even when a row throws.
            cursor.close();
        }
        return stickerPacks;
    }

    private static List<Sticker> fetchStickers(ContentResolver resolver, String identifier) {
        List<Sticker> stickers = new ArrayList<>();
        Cursor cursor = resolver.query(getUri(STICKERS, identifier), null, null, null, null);
        if (cursor == null) {
            throw new IllegalStateException("could not fetch the stickers of " + identifier + " from " + AUTHORITY);
        }
        try {
            while (cursor.moveToNext()) {
                // TextUtils.split turns "a,b" into [a, b] and an empty string into an empty array.
                // Arrays.asList returns a fixed-size list, so adding to a sticker's emojis later
                // throws.
                stickers.add(new Sticker(getString(cursor, STICKER_FILE_NAME_IN_QUERY),
                        Arrays.asList(TextUtils.split(getString(cursor, STICKER_FILE_EMOJI_IN_QUERY), ","))));
            }
        } finally {
            cursor.close();
        }
        return stickers;
    }

    private static String getString(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    static Uri getUri(String... paths) {
        Uri.Builder builder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY);
        for (String path : paths) {
            builder.appendPath(path);
        }
        return builder.build();
    }
}
