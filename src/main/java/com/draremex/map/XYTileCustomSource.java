/*
 * Builds tile URLs from a user-supplied template, replacing {z}, {x}, {y} and {lang}, where {lang}
 * becomes the device's current language code.
 */
package com.draremex.map;

import java.util.Locale;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

public class XYTileCustomSource extends OnlineTileSourceBase {

    /**
     * Package-private, so only classes in this package can create it.
     */
    XYTileCustomSource(
            String name, int minZoom, int maxZoom, int tileSizePixels,
            String imageFilenameEnding, String[] baseUrl) {
        super(name, minZoom, maxZoom, tileSizePixels, imageFilenameEnding, baseUrl);
    }

    @Override
    public String getTileURLString(final long pMapTileIndex) {
        // The ending passed to the constructor is not appended, so the template controls the whole
        // URL.
        return getBaseUrl()
                .replace("{z}", String.valueOf(MapTileIndex.getZoom(pMapTileIndex)))
                .replace("{x}", String.valueOf(MapTileIndex.getX(pMapTileIndex)))
                .replace("{y}", String.valueOf(MapTileIndex.getY(pMapTileIndex)))
                .replace("{lang}", Locale.getDefault().getLanguage());
    }
}
