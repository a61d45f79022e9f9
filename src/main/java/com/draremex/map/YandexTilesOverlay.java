/*
 * Replaces the standard tile overlay drawing with one that works out the visible tile range
 * through YandexUtils projection helpers. Each frame it converts the viewport corners to tile
 * coordinates, finds the screen position of the top-left tile's corner, then walks the rows and a
 * widened column range, drawing each tile from the provider in a 256-pixel grid. The two reused
 * fields carry the running draw position and the bounds of each tile between iterations.
 */
package com.draremex.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.TilesOverlay;

public class YandexTilesOverlay extends TilesOverlay {
    public YandexTilesOverlay(MapTileProviderBase aTileProvider, Context pContext) {
        super(aTileProvider, pContext);
    }

    /**
     * Reused on every draw to avoid allocating per tile.
     */
    private final Rect mTileRect = new Rect();
    private final Point mTilePos = new Point();

    @Override
    public void draw(final Canvas c, final MapView osmv, final boolean shadow) {

        /* Find the Yandex tile range covering the visible viewport. */
        final int zoomLevel = osmv.getZoomLevel();

        final Projection pj = osmv.getProjection();
        final BoundingBox viewport = osmv.getBoundingBox();
        // Corners pass from longitude/latitude through mercator to tile-pixel coordinates before
        // picking tiles.
        final double[] topleft = YandexUtils.geoToMercator(new double[]{viewport.getLonWest(), viewport.getLatNorth()});
        final double[] topleftPixels = YandexUtils.mercatorToTiles(topleft);
        final double[] bottomright = YandexUtils.geoToMercator(new double[]{viewport.getLonEast(), viewport.getLatSouth()});
        final double[] bottomrightPixels = YandexUtils.mercatorToTiles(bottomright);

        final long[] topleftTile = YandexUtils.getTile(topleftPixels, zoomLevel);
        // Tile arrays are {x, y}; for x 10..12 and y 4..5 the cache must hold 2 rows times 9
        // columns, 18 tiles.
        final long[] bottomrightTile = YandexUtils.getTile(bottomrightPixels, zoomLevel);

        // Lets the tile cache hold as many tiles as the widened rows below draw, so they all stay cached.
        mTileProvider.getTileCache().ensureCapacity((int) ((bottomrightTile[1] - topleftTile[1] + 1) * (bottomrightTile[0] - topleftTile[0] + 7)));

        // The corner is taken from the top-left tile only, and every other tile is placed relative
        // to it.
        final double[] cornerPixels = YandexUtils.getTileCorner(new long[] {topleftTile[0], topleftTile[1]}, zoomLevel);

        // The corner pixel values are truncated to long before converting back.
        final double[] cornerMercator = YandexUtils.tileToMercator(new long[] {(long)cornerPixels[0], (long)cornerPixels[1]});

        final double[] cornerGeo = YandexUtils.mercatorToGeo(cornerMercator);
        // mTilePos now holds the screen pixel of that corner and is advanced as tiles are drawn.
        pj.toPixels(new GeoPoint(cornerGeo[1], cornerGeo[0]), mTilePos);

        for(int i = (int) topleftTile[1]; i <= bottomrightTile[1]; i++) {
            int index = 0;
            // index counts the columns drawn in the row so the x position can be rewound
            // afterwards.
            for(int j = (int) topleftTile[0] - 3; j <= bottomrightTile[0] + 3; j++, index++) {
                long tileIndex = MapTileIndex.getTileIndex(zoomLevel, j, i);

                // Missing tiles return null and are skipped, but the position still advances so
                // the grid stays aligned.
                Drawable drawable = mTileProvider.getMapTile(tileIndex);
                if (drawable != null) {
                    // The rect is shifted left by three tiles so the column at topleftTile[0] - 3 lands
                    // three tiles before the anchor.
                    mTileRect.set(mTilePos.x - 256*3, mTilePos.y, mTilePos.x - 256*2, mTilePos.y + 256);
                    drawable.setBounds(mTileRect);
                    drawable.draw(c);
                }
                mTilePos.x += 256;
            }
            // Rewinds x to the row start; with 9 columns this subtracts 2304 pixels.
            mTilePos.x -= 256 * index;
            mTilePos.y += 256;
        }
    }
}
