/*
 * Forms tile URLs by appending zoom, x and y as query parameters to the base URL, then the file
 * ending.
 */
package com.draremex.map;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

public class XYTileGoogleSource extends OnlineTileSourceBase {

    XYTileGoogleSource(String name, int minZoom, int maxZoom, int tileSizePixels,
                      String imageFilenameEnding, String[] baseUrl) {
        super(name, minZoom, maxZoom, tileSizePixels, imageFilenameEnding, baseUrl);
    }

    @Override
    public String getTileURLString(final long pMapTileIndex) {
        return getBaseUrl()
                + "&z=" + MapTileIndex.getZoom(pMapTileIndex) + "&x=" + MapTileIndex.getX(pMapTileIndex) +
                "&y=" + MapTileIndex.getY(pMapTileIndex) + mImageFilenameEnding;

    }
}
