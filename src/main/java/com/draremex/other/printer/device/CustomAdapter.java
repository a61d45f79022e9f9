/*
 * Spinner adapter that shows BondedDevice entries and can find an entry by its MAC. RowView builds
 * both the closed view and the dropdown rows, reusing recycled rows through a holder stored in the
 * view tag.
 */
package com.draremex.other.printer.device;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import driver.grand.R;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<BondedDevice> {
    private LayoutInflater mInflater;

    public CustomAdapter(Context context, List<BondedDevice> objects) {
        super(context, R.layout.spinner_item, objects);
        setDropDownViewResource(android.R.layout.simple_list_item_checked);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the index of the first entry with this MAC, or 0, which is the placeholder slot in
     * the getDevices list, when none matches.
     */
    public int getDevicePosition(String macAddress) {
        for (int i = 0; i < getCount(); i++) {
            BondedDevice bd = getItem(i);
            if (bd != null && bd.getMac().equals(macAddress)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return RowView(convertView, position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return RowView(convertView, position);
    }

    private View RowView(View convertView , int position){
        viewHolder holder;
        View rowView = convertView;

        if (rowView == null) {
            holder = new viewHolder();
            rowView = mInflater.inflate(R.layout.spinner_item, null, false);

            holder.mName = rowView.findViewById(android.R.id.text1);
            rowView.setTag(holder);
        } else {
            holder = (viewHolder)rowView.getTag();
        }

        BondedDevice item = getItem(position);
        if (item != null) {
            // Row 0 is grayed as the placeholder. Single-line mode is reset on every bind because
            // a recycled row may have been switched to two lines.
            holder.mName.setTextColor(position == 0 ? Color.GRAY : Color.BLACK);
            holder.mName.setSingleLine(true);

            // Entries without a MAC show only the name; the others show the name and MAC on two
            // lines.
            if (item.getMac().isEmpty()) {
                holder.mName.setText(item.getName());
            } else {
                holder.mName.setSingleLine(false);
                holder.mName.setText(String.format("%s\n%s", item.getName(), item.getMac()));
            }
        }

        return rowView;
    }

    private class viewHolder{
        TextView mName;
    }
}
