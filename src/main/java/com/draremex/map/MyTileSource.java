/*
 * Builds each tile URL by filling the {z}, {x} and {y} placeholders of the base URL template with
 * the tile's zoom and coordinates, and logs every resulting URL at error level under the tag
 * "url".
 */
package com.draremex.map;

import android.util.Log;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

public class MyTileSource extends XYTileSource {

    public MyTileSource(String aName, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels, String aImageFilenameEnding, String... aBaseUrl) {
        super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
    }

    @Override
    public String getTileURLString(long pMapTileIndex) {
        // A template without placeholders comes back unchanged, so every tile would request the
        // same URL.
        final String url = getBaseUrl()
                .replace("{z}", String.valueOf(MapTileIndex.getZoom(pMapTileIndex)))
                .replace("{x}", String.valueOf(MapTileIndex.getX(pMapTileIndex)))
                .replace("{y}", String.valueOf(MapTileIndex.getY(pMapTileIndex)));
        Log.e("url", url);
        return url;
    }
}
