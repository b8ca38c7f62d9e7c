package com.example.samplestickerapp;

import java.util.List;

/**
 * A sticker pack as contents.json lists it; its files lie in the assets folder named after the
 * identifier.
 */
public class StickerPack {
    /**
     * Also the assets folder holding the pack's files and the last path segment of metadata and
     * stickers URIs.
     */
    public final String identifier;
    public final String name;
    public final String publisher;
    /**
     * A file name inside the identifier's folder, opened through stickers_asset like the sticker
     * images.
     */
    public final String trayImageFile;
    public final List<Sticker> stickers;

    public StickerPack(String identifier, String name, String publisher, String trayImageFile, List<Sticker> stickers) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.stickers = stickers;
    }
}
