/*
 * Displays an order's route as a list of address rows, taking each row's main and secondary text
 * from a list of NewJsonOrder items. Row styling follows shared settings in Global_vars: the light
 * style switches text to black with a light label background, and a text-size percentage scales
 * the fonts and the marker icon. The first row also shows the trip distance, taken from the order
 * model when one is given and otherwise from the distance string. A click on any row is passed
 * through OnItemClickListener with the whole order model, not the row's own item.
 */
package com.draremex.other;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draremex.client.OrderActivity;
import com.draremex.data.Global_vars;
import com.draremex.pojo.classes.NewJsonOrder;

import driver.grand.R;

import java.util.ArrayList;
import java.util.List;

public class Adapter_NewAdress extends RecyclerView.Adapter<Adapter_NewAdress.ViewItemHolder> {

    private final LayoutInflater mInflater;

    List<NewJsonOrder> newJsonOrderList = new ArrayList<NewJsonOrder>();
    Context ctx;
    private OnItemClickListener mItemClickListener;
    Global_vars gv;
    /**
     * May be null; the distance branch then falls back to dist, and the colour block's exception
     * path keeps the text colour set earlier.
     */
    OrderActivity.OrderModel order_item;

    /**
     * Distance in kilometres as text, used only for the first row when no order model is given;
     * the km suffix is added at bind time.
     */
    String dist;

    public Adapter_NewAdress(
            Context context,
            List<NewJsonOrder> items, Global_vars gv, OrderActivity.OrderModel orderitem, String dist) {
        this.mInflater = LayoutInflater.from(context);
        this.newJsonOrderList = items;
        ctx = context;
        this.gv = gv;
        order_item = orderitem;
        this.dist  = dist;
    }

    @NonNull
    @Override
    public Adapter_NewAdress.ViewItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_newadress, parent, false);
        return new Adapter_NewAdress.ViewItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final Adapter_NewAdress.ViewItemHolder holder, final int position) {
        // Every row reports the same order model, so the listener cannot tell from the argument
        // which address was tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(order_item);
                }
            }
        });
        // Only style 1 counts as light here, while the colour block below gives black address text
        // for any non-zero style.
        boolean isLight = (gv.getStyle_light() == 1);
        //для адреса отправителя
        if (position == 0) {
            // Only the first row, the pickup address, shows a distance; the model's value is shown
            // as is, while the bare dist string gets the localized km suffix and is skipped when
            // blank.
            if (order_item != null) {
                holder.order_info_distance.setText(order_item.getDistanceKM());
            } else {
                if (!dist.trim().equals("")) {
                    holder.order_info_distance.setText(dist + " " + ctx.getString(R.string.t_km));
                }
            }
        }

        holder.zone_name.setText(newJsonOrderList.get(position).getSecondary());
        // The secondary line is hidden when null or blank; nothing sets it visible again, which is
        // why holders are kept out of recycling.
        if (newJsonOrderList.get(position).getSecondary() != null) {
            if (newJsonOrderList.get(position).getSecondary().trim().equals("")) {
                holder.zone_name.setVisibility(View.GONE);
            }
        } else holder.zone_name.setVisibility(View.GONE);
            holder.adress_info_orders.setText(newJsonOrderList.get(position).getMain());
            // Marker choice: row 0 gets the start pin, the last row of a list of two or more gets
            // the finish icon, and rows between get a circle; a one-row list shows just the start
            // pin.
            int last = newJsonOrderList.size()-1;
            if (position == 0) Glide.with(ctx).load(R.drawable.ic_mdi_location_on).into(holder.adress_image);
            if ((position == last) && (position != 0)) Glide.with(ctx).load(R.drawable.ic_location_finish_new).into(holder.adress_image);
            if ((position != last) && (position != 0)) Glide.with(ctx).load(R.drawable.ic_white_circle).into(holder.adress_image);
            if (isLight) {
                holder.zone_name.setTextColor(Color.BLACK);
                holder.zone_name.setBackgroundResource(R.drawable.baloon_l);
                holder.order_info_distance.setTextColor(Color.BLACK);
                holder.adress_info_orders.setTextColor(Color.BLACK);

            }
            // Sizes scale by the text-size percentage: at 150 the icon is 34*150/100 = 51 sp, the
            // labels 14*150/100 = 21 sp and the address 24*150/100 = 36 sp.
            float size_image= 34* gv.getTextSize()/100;
            if (holder.zone_name != null)
                holder.zone_name.setTextSize(14 * gv.getTextSize() / 100);

            if (holder.order_info_distance != null)
                holder.order_info_distance.setTextSize(14 * gv.getTextSize() / 100);

            if (holder.adress_info_orders != null)
                holder.adress_info_orders.setTextSize(24 * gv.getTextSize() / 100);

            // The icon side is converted from sp to pixels with the display metrics, so it follows
            // the user's font scale as the text does.
            if (holder.adress_image != null)
                holder.adress_image.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size_image, ctx.getResources().getDisplayMetrics());

            if (holder.adress_image != null)
                holder.adress_image.getLayoutParams().width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size_image, ctx.getResources().getDisplayMetrics());

        // Address colour is set last, so it replaces the black set above: pale grey by default,
        // black for any non-zero style, and blue when the route has more than two characters and
        // begins with a plus. A null order model throws here, and the catch keeps the earlier
        // colour.
        try {
            String addressColor = "#dde2e6";
            if (gv.getStyle_light() != 0) addressColor = "#000000";
            if (order_item.getRoute().length()>2 && order_item.getRoute().substring(0,1).equals("+"))
            addressColor = "#00a8ff";
            holder.adress_info_orders.setTextColor(Color.parseColor(addressColor));
        } catch (Exception e) {

        }

    }

    /**
     * A null list yields zero rows instead of failing.
     */
    @Override
    public int getItemCount() {
        // total number of cells
        return newJsonOrderList != null ? newJsonOrderList.size() : 0;
    }


    // holds the views of one address row
    class ViewItemHolder extends RecyclerView.ViewHolder {
        private final TextView adress_info_orders;
        private final ImageView adress_image;
        private final TextView zone_name;
        private final TextView order_info_distance;
        private final LinearLayout line_add_info;
        private final LinearLayout adress_item_layout;

        ViewItemHolder(View itemView) {
            super(itemView);
            adress_info_orders = itemView.findViewById(R.id.adress_info_orders);
            zone_name = itemView.findViewById(R.id.zone_name);
            order_info_distance = itemView.findViewById(R.id.order_info_distance);
            adress_image = itemView.findViewById(R.id.adress_image);
            line_add_info = itemView.findViewById(R.id.line_add_info);
            adress_item_layout = itemView.findViewById(R.id.adress_item_layout);
            // Each holder is used for one row only, so visibility and colours set for one row
            // never carry over into another.
            setIsRecyclable(false);
        }
    }

    private double distance (double lat1, double lon1, double lat2, double lon2){
        return (rad2deg(Math.acos(Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad((lon1 - lon2)))))) * 60 * 1.1515;
    }

    public interface OnItemClickListener {
        void onItemClick(OrderActivity.OrderModel order_item);
    }

    /**
     * Replaces any earlier listener; while none is set, row clicks are ignored.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    private double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double pk = 57.294003f;
        lat_a = lat_a / pk;
        lng_a = lng_a / pk;
        lat_b = lat_b / pk;
        lng_b = lng_b / pk;
        double t1 = Math.cos(lat_a) * Math.cos(lng_a) * Math.cos(lat_b) * Math.cos(lng_b);
        double t2 = Math.cos(lat_a) * Math.sin(lng_a) * Math.cos(lat_b) * Math.sin(lng_b);
        double t3 = Math.sin(lat_a) * Math.sin(lat_b);
        double tt = Math.acos(t1 + t2 + t3);
        return (6366000 * tt);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180 / Math.PI);
    }

}
