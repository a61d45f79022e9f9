/*
 * Keeps the other cars' osmdroid markers in a list, looked up by call sign through a linear search
 * on the marker id. addPoint builds a marker and its icon but leaves putting it on the map to the
 * caller; update moves a known car; remove drops it from the list and the given map. setIcon
 * stores the icon type as the marker's related object, which is how update detects a change.
 */
package com.draremex.other.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

import driver.grand.R;

/**
 * Markers of the other cars, found by call sign. The caller puts a new marker on the map;
 * remove takes it off. Icon types as in the sector view: 0 free (green), 1 to 5 busy (red),
 * others plain.
 */
public class PointCars {

    private final MapView mMapView;
    private final DisplayMetrics mMetrics;
    private final boolean mShowCallSigns;
    private final List<Marker> mMarkers = new ArrayList<>();

    public PointCars(MapView mv, DisplayMetrics dm, boolean showCallSigns) {
        mMapView = mv;
        mMetrics = dm;
        mShowCallSigns = showCallSigns;
    }

    public int size() {
        return mMarkers.size();
    }

    /**
     * Indices follow insertion order; a removal shifts later ones down, so an index from getIndex
     * holds only until the next remove.
     */
    public Overlay get(int index) {
        return mMarkers.get(index);
    }

    public void addPoint(String id, GeoPoint p, int iconType) {
        Marker marker = new Marker(mMapView);
        marker.setId(id);
        marker.setTitle(id);
        marker.setPosition(p);
        setIcon(marker, iconType);
        mMarkers.add(marker);
    }

    /**
     * Moves the car; the icon is drawn again only when its type changed.
     */
    public void update(String id, GeoPoint p, int iconType) {
        int index = getIndex(id);
        // Unknown call signs are ignored; new cars must go through addPoint.
        if (index == -1) {
            return;
        }
        Marker marker = mMarkers.get(index);
        marker.setPosition(p);
        // Boxing iconType lets equals compare it with the Integer stored by setIcon; a null
        // related object also counts as a change.
        if (!Integer.valueOf(iconType).equals(marker.getRelatedObject())) {
            setIcon(marker, iconType);
        }
    }

    public int getIndex(String id) {
        for (int i = 0; i < mMarkers.size(); i++) {
            if (mMarkers.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public String getCall(int index) {
        return mMarkers.get(index).getId();
    }

    public void remove(int index, MapView mv) {
        mMarkers.remove(index).remove(mv);
    }

    /**
     * The call sign, if shown, is written under the car in black with a white outline, readable on
     * any map; the car's centre stays on the position.
     */
    private void setIcon(Marker marker, int iconType) {
        Resources res = mMapView.getResources();
        int icon = iconType == 0 ? R.drawable.car_info_green : iconType >= 1 && iconType <= 5 ? R.drawable.car_info_red : R.drawable.car_info;
        Bitmap car = BitmapFactory.decodeResource(res, icon);
        marker.setRelatedObject(iconType);

        if (!mShowCallSigns) {
            marker.setIcon(new BitmapDrawable(res, car));
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
            return;
        }

        String call = marker.getId();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text is 12 sp and the outline 3 dp in pixels; at density 2 the stroke is 6 px.
        paint.setTextSize(12 * mMetrics.scaledDensity);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(3 * mMetrics.density);
        Paint.FontMetrics fm = paint.getFontMetrics();

        // Wide enough for the wider of car and text plus half the stroke on each side: text 50 px
        // with a 6 px stroke over a 40 px car gives 56.
        int width = Math.max(car.getWidth(), (int) Math.ceil(paint.measureText(call) + paint.getStrokeWidth()));
        int height = car.getHeight() + (int) Math.ceil(fm.descent - fm.ascent + paint.getStrokeWidth());
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(car, (width - car.getWidth()) / 2f, 0, null);

        // Subtracting the negative ascent puts the top of the text just under the car bitmap.
        float baseline = car.getHeight() - fm.ascent;
        // The white stroke is drawn first so the black fill covers its inner half, leaving an
        // outline.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawText(call, width / 2f, baseline, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        canvas.drawText(call, width / 2f, baseline, paint);

        marker.setIcon(new BitmapDrawable(res, bmp));
        // The car's centre as a fraction of the taller bitmap: a 40 px car in an 80 px bitmap
        // gives 0.25.
        marker.setAnchor(Marker.ANCHOR_CENTER, car.getHeight() / 2f / height);
    }
}
