/*
 * Draws YandexTilesOverlay once on a 768×768 MapView at zoom 10, centred on one point, with a tile
 * provider that records every tile it hands out. It then checks three things: the recorded tile
 * holding the point, the vertical reach of all drawn tiles, and that protectDisplayedTilesForCache
 * shrinks the tile cache. The overlay reads the map's projection, so the map is measured, laid
 * out, zoomed and centred before draw is called.
 */
package com.draremex.map;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.MapTileIndex;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YandexTilesOverlayTest {

    /** Hands out an empty drawable for every tile and keeps it to see where it was drawn. */
    private static class Tiles extends MapTileProviderBase {
        /**
         * Keyed by tile index, so a second request for the same index replaces the first drawable
         * and only its bounds are checked.
         */
        final Map<Long, Drawable> drawn = new HashMap<>();

        Tiles() {
            super(TileSourceFactory.MAPNIK);
        }

        /**
         * The returned drawable is kept, so its bounds can be read after draw to see where the
         * overlay placed that tile.
         */
        @Override
        public Drawable getMapTile(long index) {
            Drawable tile = new ColorDrawable();
            drawn.put(index, tile);
            return tile;
        }

        @Override
        public int getMinimumZoomLevel() {
            return 0;
        }

        @Override
        public int getMaximumZoomLevel() {
            return 23;
        }

        @Override
        public IFilesystemCache getTileWriter() {
            return null;
        }

        @Override
        public long getQueueSize() {
            return 0;
        }
    }

    @Test
    public void drawsThePointInsideItsYandexTile() {
        Application app = RuntimeEnvironment.getApplication();
        Tiles tiles = new Tiles();
        // Measuring and laying out gives the view its 768-pixel size; without this it stays 0×0
        // and the projection covers no screen. 768 is three 256-pixel tiles across and down.
        MapView map = new MapView(app, tiles);
        map.measure(View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(768, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 768, 768);
        GeoPoint point = new GeoPoint(55.65, 37.8);
        map.getController().setZoom(10.0);
        map.getController().setCenter(point);

        YandexTilesOverlay overlay = new YandexTilesOverlay(tiles, app);
        Canvas canvas = new Canvas(Bitmap.createBitmap(768, 768, Bitmap.Config.ARGB_8888));
        overlay.draw(canvas, map, false);

        // ellipsoidal Mercator puts it in row 321 at zoom 10; the spherical one would give 320
        Rect tile = tiles.drawn.get(MapTileIndex.getTileIndex(10, 619, 321)).getBounds();
        // Passing null makes toPixels return a new Point, holding the screen pixel of the same
        // point the tile was chosen for.
        Point pixel = map.getProjection().toPixels(point, null);
        assertTrue(tile + " " + pixel, tile.contains(pixel.x, pixel.y));

        // the rows drawn cover the screen from top to bottom
        int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        for (Drawable drawn : tiles.drawn.values()) {
            top = Math.min(top, drawn.getBounds().top);
            bottom = Math.max(bottom, drawn.getBounds().bottom);
        }
        // At least one drawn tile must start at or above the top edge (0) and one end at or below
        // the bottom edge (768), or a strip of screen would stay blank.
        assertTrue(top + ".." + bottom, top <= 0 && bottom >= 768);

        // tiles left behind by panning are let go at the map's next frame, down to the rows drawn
        for (int x = 0; x < 1000; x++) tiles.getTileCache().putTile(MapTileIndex.getTileIndex(10, x, 100), new ColorDrawable());
        overlay.protectDisplayedTilesForCache(canvas, map.getProjection());
        // After the call the cache may hold no more tiles than were drawn, so most of the 1000
        // off-screen tiles must have been evicted.
        assertTrue(tiles.getTileCache().getSize() + " tiles", tiles.getTileCache().getSize() <= tiles.drawn.size());
    }
}
