package model;

import core.ContentType;

import java.util.List;

/**
 * One ad creative: its id, media type, the primary asset that is played or shown, and every asset
 * it uses (the primary included).
 */
public final class Item {
    public final String id;
    public final ContentType type;
    public final Asset primary;
    public final List<Asset> assets;

    public Item(String id, ContentType type, Asset primary, List<Asset> assets) {
        this.id = id;
        this.type = type;
        this.primary = primary;
        this.assets = assets;
    }
}
