/*
 * Shows single orders, one row per Responses item, in a white or dark layout picked by the
 * light-style flag of Global_vars. getView picks the layout and sizes the row's text and up to
 * four image views from the global text size. It then fills date, distance, waiting time,
 * commission, price and route from the item at that position. Prices use '.' as decimal separator,
 * with two decimals below 100. Responses holds one order's fields, and OrderHistory wraps a status
 * flag with a list of them; both are inner classes of the adapter.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdapterOrderHistory extends BaseAdapter {

	/**
	 * Source of resources, the inflater and Global_vars.
	 */
	Context ctx;
	LayoutInflater lInflater;
	/**
	 * The caller's list itself is kept, not copied, so changes to it show after
	 * notifyDataSetChanged.
	 */
	List<Responses> objects;
	/**
	 * Assigned in each getView call; null until the first row is drawn.
	 */
	Global_vars gv;

	public AdapterOrderHistory(Context context, List<AdapterOrderHistory.Responses> general) {
		ctx = context;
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
		// The row id is simply its position.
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
		// getItemViewType reads the same flag, so a recycled v handed in here was inflated from
		// this branch's layout.
		if (styleLight == 1) {
			// Percentage of the global text size used for the main lines and for the image side.
			int converter=18;
			// Fresh and recycled rows set the same sizes, so a change of the global text size
			// reaches rows inflated before it.
			if (v == null) {
				v = lInflater.inflate(R.layout.list_item_orders_white, parent, false);	

				((TextView)v.findViewById(R.id.order_his_date)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*16/100);				
				((TextView)v.findViewById(R.id.order_his_orders)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);			
				((TextView)v.findViewById(R.id.order_his_comission)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.orders_his_distance)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.order_his_waitTime)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.order_his_sumtext)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
				((TextView)v.findViewById(R.id.order_his_sum)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*32/100);
				
				
			} else {
				
				((TextView)v.findViewById(R.id.order_his_date)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*16/100);				
				((TextView)v.findViewById(R.id.order_his_orders)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);			
				((TextView)v.findViewById(R.id.order_his_comission)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.orders_his_distance)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.order_his_waitTime)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.order_his_sumtext)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
				((TextView)v.findViewById(R.id.order_his_sum)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*32/100);
			}
			// Image side in sp, equal to the main text size, so each image becomes a square
			// matching the text. At a global size of 100 that is 18 sp, turned into pixels with
			// the display's scaled density.
			int typedSize = gv.getTextSize()*converter/100;

			// Each image view is optional in the layout; a missing one is skipped.
			if (v.findViewById(R.id.order_his_img1) != null) {
				v.findViewById(R.id.order_his_img1).getLayoutParams().height = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
			if (v.findViewById(R.id.order_his_img1) != null) {
				v.findViewById(R.id.order_his_img1).getLayoutParams().width = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}		
			if (v.findViewById(R.id.order_his_img2) != null) {
				v.findViewById(R.id.order_his_img2).getLayoutParams().height = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
			if (v.findViewById(R.id.order_his_img2) != null) {
				v.findViewById(R.id.order_his_img2).getLayoutParams().width = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
			if (v.findViewById(R.id.order_his_img3) != null) {
				v.findViewById(R.id.order_his_img3).getLayoutParams().height = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
			if (v.findViewById(R.id.order_his_img3) != null) {
				v.findViewById(R.id.order_his_img3).getLayoutParams().width = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
			if (v.findViewById(R.id.order_his_img4) != null) {
				v.findViewById(R.id.order_his_img4).getLayoutParams().height = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
			if (v.findViewById(R.id.order_his_img4) != null) {
				v.findViewById(R.id.order_his_img4).getLayoutParams().width = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
		} else {
			// Dark style: the same text and image sizing, applied to the dark row layout.
			int converter=18;
			if (v == null) {
				v = lInflater.inflate(R.layout.list_item_orders, parent, false);	

				((TextView)v.findViewById(R.id.order_his_date)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*16/100);				
				((TextView)v.findViewById(R.id.order_his_orders)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);			
				((TextView)v.findViewById(R.id.order_his_comission)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.orders_his_distance)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.order_his_waitTime)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.order_his_sumtext)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
				((TextView)v.findViewById(R.id.order_his_sum)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*32/100);
				
				
			} else {
				
				((TextView)v.findViewById(R.id.order_his_date)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*16/100);				
				((TextView)v.findViewById(R.id.order_his_orders)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);			
				((TextView)v.findViewById(R.id.order_his_comission)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.orders_his_distance)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.order_his_waitTime)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*converter/100);
				((TextView)v.findViewById(R.id.order_his_sumtext)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
				((TextView)v.findViewById(R.id.order_his_sum)).setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*32/100);
			}
			int typedSize = gv.getTextSize()*converter/100;

			if (v.findViewById(R.id.order_his_img1) != null) {
				v.findViewById(R.id.order_his_img1).getLayoutParams().height = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
			if (v.findViewById(R.id.order_his_img1) != null) {
				v.findViewById(R.id.order_his_img1).getLayoutParams().width = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}		
			if (v.findViewById(R.id.order_his_img2) != null) {
				v.findViewById(R.id.order_his_img2).getLayoutParams().height = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
			if (v.findViewById(R.id.order_his_img2) != null) {
				v.findViewById(R.id.order_his_img2).getLayoutParams().width = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
			if (v.findViewById(R.id.order_his_img3) != null) {
				v.findViewById(R.id.order_his_img3).getLayoutParams().height = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
			if (v.findViewById(R.id.order_his_img3) != null) {
				v.findViewById(R.id.order_his_img3).getLayoutParams().width = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
			if (v.findViewById(R.id.order_his_img4) != null) {
				v.findViewById(R.id.order_his_img4).getLayoutParams().height = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
			if (v.findViewById(R.id.order_his_img4) != null) {
				v.findViewById(R.id.order_his_img4).getLayoutParams().width = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_SP, typedSize,
								ctx.getResources().getDisplayMetrics());
			}
		}

			
			// From here both styles fill the row the same way. Each label comes from a string
			// resource followed by " - " and the value. A distance of 3.5 reads as the label plus
			// " - 3.5 km", and the commission ends with the unit from Global_vars.
			double price;
			String formattedDouble;
			DecimalFormat df;
			((TextView) v.findViewById(R.id.order_his_date)).setText(objects.get(position).getDateTime());
			((TextView) v.findViewById(R.id.orders_his_distance)).setText(String.format(ctx.getResources().getString(R.string.t_distance) + " - %s km",
					Double.toString(objects.get(position).getDistance()) ));	
			((TextView) v.findViewById(R.id.order_his_waitTime)).setText(String.format(ctx.getResources().getString(R.string.t_time_wait) + " - %s min",
			objects.get(position).getTimeWait() ));	
			((TextView) v.findViewById(R.id.order_his_comission)).setText(String.format(ctx.getResources().getString(R.string.сommission) + " - %s " + gv.getS_unit(),
					Double.toString(objects.get(position).getCommission())));
			((TextView) v.findViewById(R.id.order_his_sumtext)).setText(ctx.getResources().getString(R.string.t_order_price));
			
			
			// getPrice returns a boxed Double that is unboxed here, so every item needs a price
			// set. Distance and commission are unboxed above as well.
			price = objects.get(position).getPrice();

			// Double.toString stays as the shown text only for non-whole prices of 100 or more,
			// for example 250.5 shows "250.5".
			formattedDouble = Double.toString(objects.get(position).getPrice());
			
			// German symbols with '.' forced as decimal separator keep the result independent of
			// the device locale.
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
			otherSymbols.setDecimalSeparator('.');
			
			if (objects.get(position).getPrice() == 0)
        	{
			formattedDouble = "0";
        	}
			// Magnitude below 100 gets two decimals: 7.5 shows "7.50" and -3 shows "-3.00".
			if (Math.abs(price) < 100)
        	{

			df = new DecimalFormat("#0.00", otherSymbols);
			formattedDouble = df.format(price);
        	}
			else
			{
		
				// Whole prices of 100 or more drop the decimal part, so 250.0 shows "250" instead
				// of "250.0".
				if(price % 1 == 0) {  
					df = new DecimalFormat("#0", otherSymbols);
					formattedDouble = df.format(price);
	        	}	
	        	
			}
			

			// Selection lets a marquee ellipsize, if the layout sets one, scroll a long price.
			v.findViewById(R.id.order_his_sum).setSelected(true);
			((TextView) v.findViewById(R.id.order_his_sum)).setText(formattedDouble );
			((TextView) v.findViewById(R.id.order_his_orders))
					.setText(objects.get(position).getRoute());
		
		
		
		return v;
	}




/**
 * One order's row data; getView reads every field except additionalProperties. As a non-static
 * inner class, an instance can only be created through an enclosing adapter.
 */
public class Responses{

        private String date_time;
        private String route;
        /**
         * Boxed values stay null until set; getView unboxes price, distance and commission.
         */
        private Double price;
        private Double distance;
        /**
         * Waiting time is kept as text and shown as given, followed by " min".
         */
        private String time_wait;
        private Double commission;
        /**
         * Collects properties beyond the named fields. The getter hands out this same map, so
         * changes made through it are kept.
         */
        private Map<String, Object> additionalProperties = new HashMap<String, Object>();

        public String getDateTime() {
            return date_time;
        }

        public void setDateTime(String date_time) {
            this.date_time = date_time;
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        public Double getPrice() {
            return price;
        }

        public void setPrice(Double price) {
            this.price = price;
        }

        public Double getDistance() {
            return distance;
        }

        public void setDistance(Double distance) {
            this.distance = distance;
        }

        public String getTimeWait() {
            return time_wait;
        }
        public void setTimeWait(String time_wait) {
            this.time_wait = time_wait;
        }

        public Double getCommission() {
            return commission;
        }

        public void setCommission(Double commission) {
            this.commission = commission;
        }

        public Map<String, Object> getAdditionalProperties() {
            return this.additionalProperties;
        }

        public void setAdditionalProperty(String name, Object value) {
            this.additionalProperties.put(name, value);
        }

    }
/**
 * Wraps a status flag and a list of Responses. The list stays null until setResponse is called.
 */
public class OrderHistory{

    private Boolean status;
    private List<Responses> response = null;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public List<Responses> getResponse() {
        return response;
    }

    public void setResponse(List<Responses> response) {
        this.response = response;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
	 
}
