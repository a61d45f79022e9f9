/*
 * Holds a payment link parsed from a split text row [id, name, url] and lists links by name
 * through a ListView adapter. A row with fewer than three fields is only logged, which leaves id
 * at 0 and name and url null.
 */
package com.draremex.other;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import driver.grand.R;

import java.util.ArrayList;
import java.util.List;

public class PayLink {
    private int id;
    private String name;
    private String url;

    /**
     * An empty id gives 0, an empty name gives "Error" and an empty url gives ""; a non-numeric id
     * throws NumberFormatException.
     */
    public PayLink(String[] from_split) {
        if (from_split == null || from_split.length <= 0 || from_split.length < 3) { //ERROR
            Log.e("TEST", "ERROR");
        } else {
            id = !from_split[0].isEmpty() ? Integer.parseInt(from_split[0]) : 0;
            name = !from_split[1].isEmpty() ? from_split[1] : "Error";
            url = !from_split[2].isEmpty() ? from_split[2] : "";
            Log.e("TEST", String.format("OK: %s: %s url=%s", id, name, url));
        }
    }

    public String getName() {
        return name;
    }

    /**
     * With a null url, as after a short row, Uri.parse throws.
     */
    public Uri getLink() {
        return Uri.parse(url);
    }

    /**
     * Inflates the given layout for each row and puts the link's name in its text1 view, reusing
     * rows through a ViewHolder kept in the view's tag.
     */
    public static class Adapter extends ArrayAdapter<PayLink> {
        private LayoutInflater mInflater;
        private int mRes = R.layout.list_pay_item;
        private List<PayLink> mList = new ArrayList<>();

        public Adapter(Context context, List<PayLink> mList, int mRes) {
            super(context, 0, mList);
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mRes = mRes;
            this.mList = mList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows.
            return mList != null && !mList.isEmpty() ? mList.size() : 0;
        }

        @Override
        public PayLink getItem(int position) {
            int count = getCount();
            // Returns null instead of throwing for positions past the end.
            return (count > 0 && (position < count)) ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(mRes, parent, false);
                mHolder = new ViewHolder(convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            PayLink mItem = mList.get(position);
            if (mHolder != null && mItem != null) {
                mHolder.mLink.setText(mItem.name);
            }
            return convertView;
        }

        class ViewHolder {
            TextView mLink;

            ViewHolder(View view) {
                mLink = view.findViewById(R.id.text1);
            }
        }

    }
}
