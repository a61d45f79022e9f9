/*
 * Chooses the map tile source from the map type stored in Global_vars. Types 1 to 5 each build a
 * new source with its own URL scheme, and any other value falls back to osmdroid's shared MAPNIK
 * source. Callers get an ITileSource whose subclass decides how tile URLs are formed.
 */
package com.draremex.map;

import com.draremex.data.Global_vars;

import java.util.Locale;

import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;

public class TileSourceMap {
    Global_vars gv;
    public TileSourceMap(Global_vars gv) {
        this.gv = gv;
    }
    public ITileSource getTileSourceMap(){
        OnlineTileSourceBase tileSource;
        // Map type codes: 1 Google, 2 Yandex, 3 Visicom, 4 local tile server, 5 custom template.
        if (gv.getMap_type() == 1) {
            // The device language ends the base URL as the hl value, and XYTileGoogleSource then
            // appends the zoom and tile query parameters after it.
            final String lang = Locale.getDefault().getLanguage();
            tileSource =  new XYTileGoogleSource("Google",
                    1, 18, 256, "",
                    new String[]{"http://mt1.google.com/vt/hl=" + lang});
        } else if (gv.getMap_type() == 2) {
            // These four templates hold {x}, {y} and {z} placeholders, which XYTileYandexSource
            // fills in for each tile; zoom is capped at 16.
            tileSource =  new XYTileYandexSource("YandexMap",
                    0, 16, 256, ".png",
                    "http://vec01.maps.yandex.net/tiles?l=map&v=2.28.0&x={x}&y={y}&z={z}&lang=ru-RU",
                    "https://vec02.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}",
                    "https://vec03.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}",
                    "https://vec04.maps.yandex.net/tiles?l=map&v=2.26.0-0&x={x}&y={y}&z={z}");
        } else if (gv.getMap_type() == 3) {
            String base;
            String path = "2.0.0/planet3";
            final String lang = Locale.getDefault().getLanguage();
            // Only uk, ru and en have their own base layer; any other language, such as "de", uses
            // "base".
            switch (lang) {
                case "uk":  base = "base_uk"; break;
                case "ru":  base = "base_ru"; break;
                case "en":  base = "base_en"; break;
                default:    base = "base"; break;
            }
            // The trailing slash is needed because XYTileVisicomSource appends zoom/x/y directly
            // after the base URL.
            tileSource =  new XYTileVisicomSource("Visicom",
                    1, 18, 256, ".png",
                    new String[]{"http://tms1.visicom.ua/" + path + "/" + base + "/"});
        } else if (gv.getMap_type() == 4) {
            // getMapslocalTiles supplies only the host part here, and osmdroid's XYTileSource adds
            // zoom/x/y and the .png ending.
            tileSource =  new XYTileSource("LocalServer",
                    1, 18, 256, ".png",
                    new String[]{"http://" + gv.getMapslocalTiles() + "/osm_tiles/"});
        } else if (gv.getMap_type() == 5) {
             // Here getMapslocalTiles is the whole URL template, with placeholders filled by
             // XYTileCustomSource; the ending is empty, so the template must carry any extension
             // itself.
             tileSource =  new XYTileCustomSource("LocalServerCustom",
                    1, 18, 256, "",
                    new String[]{gv.getMapslocalTiles()});
        } else {
            tileSource =  TileSourceFactory.MAPNIK;
        }
        return tileSource;
    }
}
