/*
 * Forms tile URLs in the path form base/zoom/x/y plus ending, after converting y to bottom-up
 * numbering.
 */
package com.draremex.map;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

public class XYTileVisicomSource extends OnlineTileSourceBase {
    XYTileVisicomSource(String name, int minZoom, int maxZoom, int tileSizePixels,
                      String imageFilenameEnding, String[] baseUrl) {
        super(name, minZoom, maxZoom, tileSizePixels, imageFilenameEnding, baseUrl);
    }
    @Override
    public String getTileURLString(final long pMapTileIndex) {
        // TMS numbering: y counts from the bottom
        final int realY = (int) Math.pow(2, MapTileIndex.getZoom(pMapTileIndex)) - MapTileIndex.getY(pMapTileIndex) - 1;
        // For example, at zoom 3 there are 8 rows, so tile y 1 becomes 8 - 1 - 1 = 6, giving base
        // + "3/5/6.png" for x 5.
        return getBaseUrl()
                + MapTileIndex.getZoom(pMapTileIndex) + "/" + MapTileIndex.getX(pMapTileIndex) + "/"
                + realY + mImageFilenameEnding;
    }
}
