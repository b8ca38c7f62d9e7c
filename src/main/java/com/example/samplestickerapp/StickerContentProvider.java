/*
 * Answers content queries under one authority by reading assets/contents.json once, on first use,
 * into a cached list of StickerPack objects that query, findPacks and getPackInfo all share. query
 * sends each URI through the matcher to one of three cursor shapes: metadata for all packs,
 * metadata filtered to one identifier, or the sticker rows of one pack. openAssetFile hands out
 * raw asset files by folder and file name. onCreate must register the patterns before any query is
 * answered, or every match returns NO_MATCH; writes are refused and getType reports no MIME type.
 */
package com.example.samplestickerapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Serves the sticker packs of assets/contents.json to WhatsApp: metadata of every pack or of one,
 * the stickers of a pack, and each file of a pack from its assets folder.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * StickerPackLoader, StickerPackValidator and WhitelistCheck build their URIs from this
     * constant, and the tests hard-code the same string, so a change here must be made there as
     * well.
     */
    public static final String AUTHORITY = "my.com.fendavel.senyumsikit.stickercontentprovider";
    public static final String METADATA = "metadata";
    public static final String STICKERS = "stickers";
    public static final String STICKERS_ASSET = "stickers_asset";

    /**
     * Column names of the returned cursors; StickerPackLoader looks columns up by these names, so
     * both sides must use the same constants.
     */
    public static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    public static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    public static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    public static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    public static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    public static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    /**
     * Match codes handed back by the UriMatcher; any distinct values other than NO_MATCH (-1)
     * would work.
     */
    private static final int METADATA_CODE = 1;
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    private static final int STICKERS_CODE = 3;
    private static final int STICKERS_ASSET_CODE = 4;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Filled lazily by getStickerPacks and then kept for the provider's lifetime; null means the
     * file has not been read yet.
     */
    private List<StickerPack> stickerPacks;

    @Override
    public boolean onCreate() {
        matcher.addURI(AUTHORITY, METADATA, METADATA_CODE);
        // "*" matches exactly one segment, so metadata/a/b matches no pattern and query throws for
        // it.
        matcher.addURI(AUTHORITY, METADATA + "/*", METADATA_CODE_FOR_SINGLE_PACK);
        matcher.addURI(AUTHORITY, STICKERS + "/*", STICKERS_CODE);
        // Two wildcards: the pack's asset folder and the file name, e.g.
        // stickers_asset/senyumsikit/2.webp.
        matcher.addURI(AUTHORITY, STICKERS_ASSET + "/*/*", STICKERS_ASSET_CODE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unregistered URI yields NO_MATCH, falls to the default branch and throws.
        switch (matcher.match(uri)) {
            case METADATA_CODE:
                return getPackInfo(getStickerPacks());
            case METADATA_CODE_FOR_SINGLE_PACK:
                // The last segment is taken as the identifier. An unknown identifier gives a valid
                // cursor with no rows rather than an error, as the metadata/other test expects.
                return getPackInfo(findPacks(uri.getLastPathSegment()));
            case STICKERS_CODE:
                // Emojis are joined with commas, so ["a","b"] is sent as "a,b" and
                // StickerPackLoader splits it back. An empty list becomes "", which splits back to
                // an empty list.
                MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY});
                // If several packs share the identifier, the stickers of all of them are added in
                // list order.
                for (StickerPack stickerPack : findPacks(uri.getLastPathSegment())) {
                    for (Sticker sticker : stickerPack.stickers) {
                        cursor.addRow(new Object[]{sticker.imageFileName, TextUtils.join(",", sticker.emojis)});
                    }
                }
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The path is [stickers_asset, folder, file]. The match check below guarantees exactly
        // three segments, so get(1) and get(2) are in range.
        List<String> segments = uri.getPathSegments();
        if (matcher.match(uri) != STICKERS_ASSET_CODE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        try {
            // The asset path is folder/file, e.g. senyumsikit/2.webp. Any asset that cannot be
            // opened as a descriptor ends up in the catch below.
            return getContext().getAssets().openFd(segments.get(1) + "/" + segments.get(2));
        } catch (IOException e) {
            // Callers of openAssetFile expect FileNotFoundException, so the IOException is
            // rethrown as one, with the URI added to its message.
            throw new FileNotFoundException(uri + ": " + e.getMessage());
        }
    }

    /**
     * Builds one row per pack in list order; the icon column carries the tray image's file name,
     * not the image itself.
     */
    private Cursor getPackInfo(List<StickerPack> packs) {
        MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_PACK_IDENTIFIER_IN_QUERY,
                STICKER_PACK_NAME_IN_QUERY, STICKER_PACK_PUBLISHER_IN_QUERY, STICKER_PACK_ICON_IN_QUERY});
        for (StickerPack stickerPack : packs) {
            cursor.addRow(new Object[]{stickerPack.identifier, stickerPack.name, stickerPack.publisher, stickerPack.trayImageFile});
        }
        return cursor;
    }

    /**
     * Uses an exact, case-sensitive equals. A null identifier matches nothing, and no match at all
     * gives an empty list.
     */
    private List<StickerPack> findPacks(String identifier) {
        List<StickerPack> found = new ArrayList<>();
        for (StickerPack stickerPack : getStickerPacks()) {
            if (stickerPack.identifier.equals(identifier)) {
                found.add(stickerPack);
            }
        }
        return found;
    }

    /**
     * synchronized so that concurrent queries never parse the file twice or see a half-built list.
     * The cache is assigned only after the whole file has parsed, so a failed read leaves it null
     * and the next call tries again.
     */
    private synchronized List<StickerPack> getStickerPacks() {
        if (stickerPacks == null) {
            List<StickerPack> packs = new ArrayList<>();
            try (InputStream in = getContext().getAssets().open("contents.json")) {
                // The \A delimiter makes next() return the whole stream as a single token, which
                // is then parsed as one JSON object.
                JSONArray packArray = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("sticker_packs");
                for (int i = 0; i < packArray.length(); i++) {
                    JSONObject pack = packArray.getJSONObject(i);
                    List<Sticker> stickers = new ArrayList<>();
                    // getJSONArray and getString throw JSONException for a missing key or a wrong
                    // type. So every pack needs identifier, name, publisher, tray_image_file and a
                    // stickers array, and every sticker needs image_file and an emojis array.
                    JSONArray stickerArray = pack.getJSONArray("stickers");
                    for (int j = 0; j < stickerArray.length(); j++) {
                        JSONObject sticker = stickerArray.getJSONObject(j);
                        JSONArray emojiArray = sticker.getJSONArray("emojis");
                        List<String> emojis = new ArrayList<>();
                        for (int k = 0; k < emojiArray.length(); k++) {
                            emojis.add(emojiArray.getString(k));
                        }
                        stickers.add(new Sticker(sticker.getString("image_file"), emojis));
                    }
                    packs.add(new StickerPack(pack.getString("identifier"), pack.getString("name"),
                            pack.getString("publisher"), pack.getString("tray_image_file"), stickers));
                }
            } catch (IOException | JSONException e) {
                // Any read or parse failure reaches the caller of query as an
                // IllegalStateException.
                throw new IllegalStateException("could not read contents.json", e);
            }
            stickerPacks = packs;
        }
        return stickerPacks;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null, so no MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only: insert, delete and update all throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
