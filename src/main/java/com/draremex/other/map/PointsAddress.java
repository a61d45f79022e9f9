package com.draremex.other.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.draremex.data.Global_vars;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers of the orders' addresses, found by order id. The caller puts a new marker on the map;
 * remove takes it off. The short address and time are written on the icon, the full address and
 * comment show when the marker is tapped.
 */
public class PointsAddress {

    private final Global_vars gv;
    private final List<Marker> mMarkers = new ArrayList<>();
    // labels and type of each marker, kept to draw the icon again on update (the map drops a
    // marker's related object when it is detached)
    private final List<String[]> mLabels = new ArrayList<>();

    public PointsAddress(Global_vars gv) {
        this.gv = gv;
    }

    public int size() {
        return mMarkers.size();
    }

    public Overlay get(int index) {
        return mMarkers.get(index);
    }

    /**
     * type is "1" for a free order, "2" for an accepted one.
     */
    public void addPoint(MapView mv, String id, String adress1, String time, String adress2, String comment, Drawable icon, String type, GeoPoint p) {
        Marker marker = new Marker(mv);
        marker.setId(id);
        marker.setTitle(adress2);
        marker.setSnippet(comment);
        marker.setPosition(p);
        marker.setIcon(labelIcon(icon, adress1, time));
        mMarkers.add(marker);
        // mLabels runs parallel to mMarkers: index i is the same order in both, so adding and
        // removing must touch both lists.
        mLabels.add(new String[]{adress1, time, type});
    }

    /**
     * Moves the marker; the icon is drawn again only when the order's type changed.
     */
    public void update(String id, Drawable icon, String type, GeoPoint p) {
        int index = getIndex(id);
        if (index == -1) {
            return;
        }
        Marker marker = mMarkers.get(index);
        marker.setPosition(p);
        String[] labels = mLabels.get(index);
        // A null type stored by addPoint would throw here. The passed icon is redrawn with the
        // stored lines.
        if (!labels[2].equals(type)) {
            labels[2] = type;
            marker.setIcon(labelIcon(icon, labels[0], labels[1]));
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

    public String getId(int index) {
        return mMarkers.get(index).getId();
    }

    public void remove(int index, MapView mv) {
        // Both lists shrink at the same index, which keeps them aligned.
        mLabels.remove(index);
        mMarkers.remove(index).remove(mv);
    }

    /**
     * Two centred lines in white with a dark outline, readable on any icon colour, sized by the
     * app's text size setting. Without text the icon is used as it is.
     */
    private Drawable labelIcon(Drawable icon, String line1, String line2) {
        // Both lines must be non-null. If only one is empty, a blank line is still drawn.
        if (line1.isEmpty() && line2.isEmpty()) {
            return icon;
        }
        // createBitmap throws for a size of 0 or less, as with an icon that has no intrinsic size.
        int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);

        Resources res = gv.getResources();
        float density = res.getDisplayMetrics().scaledDensity;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 11 sp scaled by the text size percentage: 11 sp at 100, 22 sp at 200.
        paint.setTextSize(11 * density * gv.getTextSize() / 100);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(2 * density);
        float lineHeight = paint.getFontSpacing();
        float first = h / 2f - lineHeight - paint.getFontMetrics().ascent;

        // The stroke goes first, so the white fill covers its inner half and leaves a dark rim.
        for (Paint.Style style : new Paint.Style[]{Paint.Style.STROKE, Paint.Style.FILL}) {
            paint.setStyle(style);
            paint.setColor(style == Paint.Style.STROKE ? Color.BLACK : Color.WHITE);
            canvas.drawText(line1, w / 2f, first, paint);
            canvas.drawText(line2, w / 2f, first + lineHeight, paint);
        }
        return new BitmapDrawable(res, bmp);
    }
}
