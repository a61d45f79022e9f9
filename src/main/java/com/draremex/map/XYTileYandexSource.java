/*
 * Builds each tile URL by filling the {z}, {x} and {y} placeholders in the chosen base URL
 * template, and logs every resulting URL at error level under the tag "url".
 */
package com.draremex.map;

import android.util.Log;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.MapTileIndex;

public class XYTileYandexSource extends XYTileSource {

    public XYTileYandexSource(String aName, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels, String aImageFilenameEnding, String... aBaseUrl) {
        super(aName, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, aImageFilenameEnding, aBaseUrl);
    }

    @Override
    public String getTileURLString(long pMapTileIndex) {
        // osmdroid's getBaseUrl picks among the four configured templates, so requests spread over
        // several hosts.
        final String url = getBaseUrl()
                .replace("{z}", String.valueOf(MapTileIndex.getZoom(pMapTileIndex)))
                .replace("{x}", String.valueOf(MapTileIndex.getX(pMapTileIndex)))
                .replace("{y}", String.valueOf(MapTileIndex.getY(pMapTileIndex)));
        Log.e("url", url);
        return url;
    }
}
