package com.example.samplestickerapp;

import java.util.List;

/**
 * One sticker of a pack: its image file in the pack's assets folder and the emojis that go with it.
 */
public class Sticker {
    public final String imageFileName;
    /**
     * Stored comma-joined by StickerContentProvider and split on commas by StickerPackLoader, so
     * an emoji containing a comma would come back as two.
     */
    public final List<String> emojis;

    public Sticker(String imageFileName, List<String> emojis) {
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }
}
