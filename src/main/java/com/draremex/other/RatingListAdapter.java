/*
 * Supplies an Android list with one row per rating, each row showing up to five star images and an
 * optional comment. setDataChanged splits "rate;comment" strings into the parallel mRates and
 * mComments arrays and refreshes the list. getView then fills recycled rows from those arrays
 * through a Holder kept in each row's tag. The star image and the comment color follow the
 * application's light-style setting.
 */
package com.draremex.other;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draremex.data.Global_vars;

import driver.grand.R;

public class RatingListAdapter extends BaseAdapter{
    Global_vars gv;

	private LayoutInflater mInflater;
	private String[][] mData;

	private String mRates[];
	private String mComments[];
	private int star_image;
	public RatingListAdapter(Context c) {
        gv = (Global_vars) c.getApplicationContext();
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The filled-star image is picked once here, so a later style change only shows in
		// adapters built afterwards.
		star_image = gv.getStyle_light() == 1 ? R.drawable.rate_true_blue : R.drawable.rate_true;

	}
	/**
	 * The given arrays are used as they are, so mComments must be at least as long as mRates and
	 * hold no null entries, because getView calls equals on each comment.
	 */
	public RatingListAdapter(Context c,String[] rates,String[] comments) {
		this(c);
		mRates = rates;
		mComments = comments;
	}
	/**
	 * data[0] must have at least two entries. For data[0] = {x, y, "4;Good", "5"} this gives
	 * mRates {"4", "5"} and mComments {"Good", ""}, and any text after a second ";" is dropped.
	 */
	public void setDataChanged(String[][] data) {
		mData = data;
		mRates = new String[data[0].length-2] ;
		mComments = new String[data[0].length-2] ;

		// entries start at index 2, each formatted as "rate;comment"
        for (int i=2;i<data[0].length;i++) {
			mRates[i-2] = data[0][i].split(";")[0];
			if(data[0][i].split(";").length>1){
				mComments[i - 2] = data[0][i].split(";")[1];
			}else{
				mComments[i - 2] = "";
			}
		}
		notifyDataSetChanged();
	}
	public String[][] getData() {
		return mData;
	}
	@Override
	public int getCount() {
		// Stays 0 until rates are set by the second constructor or by setDataChanged.
		if (mRates==null||mRates.length==0) return 0;
		else return mRates.length;
	}

	@Override
	public Object getItem(int position) {
		if (getCount()> 0 && position < getCount()) {
			return mRates[position];
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// New rows are inflated once and keep their Holder in the tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_rating_item, parent, false);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else{
			holder = (Holder) convertView.getTag();
		}

        String rate = mRates[position];
        String comment =  mComments[position];
        if (holder != null) {
        	// A recycled row first loses the stars of its earlier item.
        	for (ImageView star : holder.stars) star.setImageResource(R.drawable.false_star1);
        	int star_count;
            try{
            	// An empty or null rate lights only the first star. A rate that is not a number is
            	// caught below and leaves all stars empty after the reset above.
            	if(rate!=null&&!rate.isEmpty()){
                star_count =Integer.parseInt(rate);
		            for (int i=0;i<star_count;i++) {
		            	holder.stars[i].setImageResource(star_image);
		            }
            	}else{
            		holder.stars[0].setImageResource(star_image);
            	}
            }catch(NumberFormatException nfe){

            }
            if(!comment.equals("")){
	            holder.comment.setVisibility(View.VISIBLE);
	            holder.comment.setText(mComments[position]);
	            if(gv.getStyle_light()==1) holder.comment.setTextColor(Color.BLACK);
	            // The comment size scales with the app's text-size setting; for example, a setting
	            // of 100 gives 14 sp.
	            holder.comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*14/100);
            }else{
            	holder.comment.setVisibility(View.GONE);
            }
        }
		return convertView;
	}
	/**
	 * Holds the five star views in order star1 to star5, so stars[i] is the (i+1)th star that
	 * getView lights.
	 */
	public class Holder {
		ImageView[] stars;
		TextView comment;

		Holder(View view) {
			stars = new ImageView[5];
			stars[0] = view.findViewById(R.id.star1);
			stars[1] = view.findViewById(R.id.star2);
			stars[2] = view.findViewById(R.id.star3);
			stars[3] = view.findViewById(R.id.star4);
			stars[4] = view.findViewById(R.id.star5);
			comment = view.findViewById(R.id.comment);
		}
	}

}
