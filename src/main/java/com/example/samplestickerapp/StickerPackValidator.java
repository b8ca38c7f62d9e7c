/*
 * Validates one pack in a fixed order: identifier, name, publisher, sticker count, then the tray
 * image, then each sticker image. Images are read back through the provider's stickers_asset URIs,
 * so the check follows the same path other apps use, and only the header of each image is decoded
 * to learn its type and size. The first rule that fails throws with the pack identifier in the
 * message; on success nothing is returned.
 */
package com.example.samplestickerapp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Checks a pack against WhatsApp's rules; the first rule that is broken throws IllegalStateException.
 */
public class StickerPackValidator {
    /**
     * Inclusive bounds: 3 and 30 stickers pass, 2 and 31 fail.
     */
    private static final int STICKER_COUNT_MIN = 3;
    private static final int STICKER_COUNT_MAX = 30;
    /**
     * Images must match these sizes exactly in both width and height; smaller images fail too.
     */
    private static final int TRAY_IMAGE_SIZE = 96;
    private static final int STICKER_IMAGE_SIZE = 512;

    public static void verifyStickerPackValidity(Context context, StickerPack stickerPack) throws IllegalStateException {
        // isEmpty is true for null as well as for "".
        if (TextUtils.isEmpty(stickerPack.identifier)) {
            throw new IllegalStateException("sticker pack identifier is empty");
        }
        if (TextUtils.isEmpty(stickerPack.name)) {
            throw new IllegalStateException("sticker pack name is empty, sticker pack identifier: " + stickerPack.identifier);
        }
        if (TextUtils.isEmpty(stickerPack.publisher)) {
            throw new IllegalStateException("sticker pack publisher is empty, sticker pack identifier: " + stickerPack.identifier);
        }
        int count = stickerPack.stickers.size();
        if (count < STICKER_COUNT_MIN || count > STICKER_COUNT_MAX) {
            throw new IllegalStateException("sticker pack must have " + STICKER_COUNT_MIN + " to " + STICKER_COUNT_MAX
                    + " stickers, it has " + count + ", sticker pack identifier: " + stickerPack.identifier);
        }
        // The tray must be a 96x96 PNG and each sticker a 512x512 WebP.
        verifyImage(context, stickerPack.identifier, stickerPack.trayImageFile, "image/png", TRAY_IMAGE_SIZE);
        for (Sticker sticker : stickerPack.stickers) {
            verifyImage(context, stickerPack.identifier, sticker.imageFileName, "image/webp", STICKER_IMAGE_SIZE);
        }
    }

    private static void verifyImage(Context context, String identifier, String fileName, String mimeType, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the bounds and MIME type without allocating pixels; decodeStream then returns
        // null, which is why its result is ignored.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(
                StickerPackLoader.getUri(StickerContentProvider.STICKERS_ASSET, identifier, fileName))) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open " + fileName + ", sticker pack identifier: " + identifier, e);
        }
        // A file that opens but cannot be decoded leaves outMimeType null and outWidth at -1, so
        // it fails this check rather than the catch above.
        if (!mimeType.equals(options.outMimeType) || options.outWidth != size || options.outHeight != size) {
            throw new IllegalStateException(fileName + " must be a " + size + "x" + size + " " + mimeType
                    + ", sticker pack identifier: " + identifier);
        }
    }
}
