/*
 * Shows one row per day with a job count, distance, commission and price, in a white or dark
 * layout picked by the light-style flag of Global_vars. getView sizes the row's text from the
 * global text size and labels the day as today, yesterday or its raw text. It then fills the other
 * fields and formats the price with '.' as decimal separator. Response holds one day's figures,
 * and OrderHistory wraps a status flag with a list of them.
 */
package com.draremex.other;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import driver.grand.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdapterOrderHistory_perDay extends BaseAdapter {

	Context ctx;
	LayoutInflater lInflater;
	List<Response> objects;
	Global_vars gv;

	public AdapterOrderHistory_perDay(Context context, List<AdapterOrderHistory_perDay.Response> general) {
		ctx = context;
		// The caller's list itself is kept, so changes to it show after notifyDataSetChanged.
		objects = general;
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the item itself; a position out of range throws from List.get.
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// The white and the dark rows are recycled apart, so a row drawn after a style change gets
	// that style's layout.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return ((Global_vars) ctx.getApplicationContext()).getStyle_light() == 1 ? 1 : 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View v = view;
		// Read fresh for every row, so the current style and text size apply.
		gv = (Global_vars) ctx.getApplicationContext();
		int styleLight = gv.getStyle_light();
		// getItemViewType reads the same flag, so a recycled v here was inflated from this
		// branch's layout.
		if (styleLight == 1) {
			int converter=18;
			if (v == null) {
				v = lInflater.inflate(R.layout.list_item_orders_per_day_white, parent, false);	

				((TextView)v.findViewById(R.id.order_his_date_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*16/100);				
				((TextView)v.findViewById(R.id.order_his_orders_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);			
				((TextView)v.findViewById(R.id.order_his_comission_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.orders_his_distance_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.order_his_sumtext_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
				((TextView)v.findViewById(R.id.order_his_sum_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*32/100);
				
				
			} else {
				
				((TextView)v.findViewById(R.id.order_his_date_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*16/100);				
				((TextView)v.findViewById(R.id.order_his_orders_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);			
				((TextView)v.findViewById(R.id.order_his_comission_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.orders_his_distance_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.order_his_sumtext_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
				((TextView)v.findViewById(R.id.order_his_sum_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*32/100);
			}
		
		} else {
			// Dark style: the same sizes, applied to the dark row layout.
			int converter=18;
			if (v == null) {
				v = lInflater.inflate(R.layout.list_item_orders_per_day, parent, false);	

				((TextView)v.findViewById(R.id.order_his_date_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*16/100);				
				((TextView)v.findViewById(R.id.order_his_orders_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);			
				((TextView)v.findViewById(R.id.order_his_comission_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.orders_his_distance_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.order_his_sumtext_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
				((TextView)v.findViewById(R.id.order_his_sum_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*32/100);
				
				
			} else {
				
				((TextView)v.findViewById(R.id.order_his_date_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*16/100);				
				((TextView)v.findViewById(R.id.order_his_orders_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);			
				((TextView)v.findViewById(R.id.order_his_comission_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.orders_his_distance_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.order_his_sumtext_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
				((TextView)v.findViewById(R.id.order_his_sum_per_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*32/100);
			}
			
		}

			
			// From here both styles fill the row alike. The count shows as the jobs label, " - "
			// and the number; distance and commission follow the same pattern with " km" and the
			// Global_vars unit.
			double price;
			String formattedDouble;
			DecimalFormat df;
			
    		
    		// The day must split on '-' into year, month and day, in that order and all numeric,
    		// or the parsing below throws.
    		String[]dayParts = objects.get(position)
    				.getDay().split("-");
    		
    		// Today's day, month and year as numbers, compared field by field with the row's
    		// parts.
    		String currentDay = new SimpleDateFormat("dd",Locale.getDefault()).format(
    				new Date());
    		
    		String currentMonth = new SimpleDateFormat("MM",Locale.getDefault()).format(
    				new Date());
    		
    		String currentYear = new SimpleDateFormat("yyyy",Locale.getDefault()).format(
    				new Date());

    		// rough difference in days between today and the row's day
    		int daysAgo = Integer.parseInt(currentDay) - Integer.parseInt(dayParts[2])
    				+ (Integer.parseInt(currentMonth) - Integer.parseInt(dayParts[1])) * 35
    				+ (Integer.parseInt(currentYear) - Integer.parseInt(dayParts[0])) * 35 * 12;
    		
    		
    			// Months weigh 35 and years 12 times that. The same day gives 0, and the previous day in
    			// the same month gives 1. Yesterday across a month end, e.g. 1 - 31 + 35 = 5,
    			// shows the raw date.
    			switch (daysAgo) {
    			// Only the exact results 0 and 1 get labels. Any other result, including a
    			// negative one for a day after today, shows the day string as received.
    			case 0:
    				((TextView) v.findViewById(R.id.order_his_date_per_day)).setText(ctx.getResources().getString(R.string.today));
    				break;
    			case 1:
    				((TextView) v.findViewById(R.id.order_his_date_per_day)).setText(ctx.getResources().getString(R.string.yesterday));
    				break;
    			default:
    				((TextView) v.findViewById(R.id.order_his_date_per_day)).setText(objects.get(position).getDay());
    				break;
    			}
    		
		
			((TextView) v.findViewById(R.id.order_his_orders_per_day)).setText(String.format(ctx.getResources().getString(R.string.jobs) + " - %s",
			Integer.toString(objects.get(position).getCount()) ));	
			
			((TextView) v.findViewById(R.id.orders_his_distance_per_day)).setText(String.format(ctx.getResources().getString(R.string.t_distance) + " - %s km",
					Double.toString(objects.get(position).getDistance())));
			((TextView) v.findViewById(R.id.order_his_comission_per_day)).setText(String.format(ctx.getResources().getString(R.string.сommission) + " - %s " + gv.getS_unit(),
					Double.toString(objects.get(position).getCommission())));
			((TextView) v.findViewById(R.id.order_his_sumtext_per_day)).setText(ctx.getResources().getString(R.string.t_order_price));			
			
			
			// getPrice returns a primitive double, so a Response whose price was never set shows
			// as 0.
			price = objects.get(position).getPrice();

			// Double.toString stays as the shown text only for non-whole prices of 100 or more.
			formattedDouble = Double.toString(objects.get(position).getPrice());
			
			// German symbols with '.' forced as decimal separator keep the result independent of
			// the device locale.
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
			otherSymbols.setDecimalSeparator('.');
			
			if (objects.get(position).getPrice() == 0)
        	{
			formattedDouble = "0";
        	}
			// Magnitude below 100 gets two decimals, so 7 shows "7.00".
			if (Math.abs(price) < 100)
        	{

			df = new DecimalFormat("#0.00", otherSymbols);
			formattedDouble = df.format(price);
        	}
			else
			{
		
				// Whole prices of 100 or more lose the ".0", so 250 shows "250".
				if(price % 1 == 0) {  
					df = new DecimalFormat("#0", otherSymbols);
					formattedDouble = df.format(price);
	        	}	
	        	
			}
			

			// Selection lets a marquee ellipsize, if the layout sets one, scroll a long price.
			v.findViewById(R.id.order_his_sum_per_day).setSelected(true);
			((TextView) v.findViewById(R.id.order_his_sum_per_day)).setText(formattedDouble );
		
		
		
		return v;
	}




/**
 * One day's figures. As a non-static inner class, an instance can only be created through an
 * enclosing adapter.
 */
public class Response{

        /**
         * Boxed count that getView unboxes, so it must be set before the row is drawn.
         */
        private Integer count;
        private String day;
        /**
         * Primitive doubles default to 0 when never set.
         */
        private double price;
        private double distance;
        private double commission;
        private Map<String, Object> additionalProperties = new HashMap<String, Object>();

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public double getPrice() {
            return price;
        }

        /**
         * Takes an Integer and widens it to double, so a price set here is always whole; a null
         * argument throws on unboxing.
         */
        public void setPrice(Integer price) {
            this.price = price;
        }

        public double getDistance() {
            return distance;
        }

        /**
         * Widened from Integer like setPrice, so a distance set here is whole.
         */
        public void setDistance(Integer distance) {
            this.distance = distance;
        }


        public double getCommission() {
            return commission;
        }

        /**
         * Widened from Integer like setPrice, so a commission set here is whole.
         */
        public void setCommission(Integer commission) {
            this.commission = commission;
        }

        /**
         * Returns the live map, so changes made through it are kept.
         */
        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }

    }
/**
 * Wraps a status flag and a list of Response. The list stays null until setResponse is called.
 */
public class OrderHistory{

    private Boolean status;
    private List<Response> response = null;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public List<Response> getResponse() {
        return response;
    }

    public void setResponse(List<Response> response) {
        this.response = response;
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
	 
}
