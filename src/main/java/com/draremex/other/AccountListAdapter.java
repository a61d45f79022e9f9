/*
 * Turns rows of strings into list items that each show a title, a detail line and a signed amount.
 * Rows enter through the setDataChanged overloads, which append to or replace mList and then
 * notify the list. getView reuses row views through ViewHolder and passes each TextView to
 * setViewText, which decides what to show from the view's id. The amount comes from the bracketed
 * part of a Model's first value. Global_vars supplies the light-style flag that picks the row
 * layout and the text size that scales every line.
 */
package com.draremex.other;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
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
import java.util.ArrayList;
import java.util.Locale;

public class AccountListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Row layout, chosen once in the constructor from the light-style flag; a later style change
	 * does not reach an existing adapter.
	 */
	private int mRes;
	/**
	 * The two overloads that replace contents assign a new list, so a reference taken earlier from
	 * getData no longer reflects the adapter after them.
	 */
	private ArrayList<Model> mList = new ArrayList<AccountListAdapter.Model>();
	Global_vars gv;
	
	public AccountListAdapter(final Context context) {
		gv = ((Global_vars)context.getApplicationContext());

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRes = gv.getStyle_light() == 1 ? R.layout.list_item_pay_white : R.layout.list_item_pay;
	}

	/**
	 * Appends to the current list and never clears it. Each row needs at least three elements;
	 * row[3] and row[4] are optional. Example: {"A", "-5", "B", "C"} becomes first "A  [-5]",
	 * second "B\n[C]" and an empty id, and row[1] later becomes the amount that setViewText
	 * parses.
	 */
	public void setDataChanged(final String[][] rows) {
		for (final String[] row : rows) {
			final String name = String.format("%s  [%s]",
					row[0], row[1]);
			final StringBuilder phones = new StringBuilder(row[2]);
			if (row.length > 3 && row[3] != null
					&& row[3].length() > 0) {
				phones.append(String.format("\n[%s]", row[3]));
			}
			final String photoId = row.length > 4 && row[4] != null
					&& row[4].length() > 0 ? row[4] : "";
			final Model model = new Model(name, phones.toString(), photoId);

			// Model.equals compares all three strings, so a row with an id is skipped when an
			// equal Model is already listed. Rows with an empty id are always appended, duplicates
			// included.
			if (!mList.contains(model) || photoId.isEmpty()) {
				mList.add(model);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * replaces list contents with the given data
	 */
	public void setDataChanged(final ArrayList<Model> data) {
		// Copies into a new list, so later changes to the caller's list do not show up in the
		// adapter.
		mList = new ArrayList<AccountListAdapter.Model>(data);
		notifyDataSetChanged();
	}

	/**
	 * complete clears list from all saved data
	 */
	public void setDataChanged() {
		mList = new ArrayList<AccountListAdapter.Model>();
		notifyDataSetChanged();
	}

	/**
	 * returns main data array
	 */
	public ArrayList<Model> getData() {
		return mList;
	}

	/**
	 * check if list is empty
	 */
	public boolean isNull() {
		return (mList == null || mList.isEmpty());
	}

	@Override
	public int getCount() {
		return mList == null || mList.isEmpty() ? 0 : mList.size();
	}

	@Override
	public Model getItem(int position) {
		final int count = getCount();
		// A position at or past the count gives null instead of throwing; a negative position
		// still reaches mList.get, which throws.
		return count > 0 && position < count ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Only freshly inflated rows build a ViewHolder; recycled rows carry theirs in the tag, so
		// the findViewById lookups run once per row view.
		if (convertView == null) {
			convertView = mInflater.inflate(mRes, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads mList directly rather than through getItem, so position must be below getCount.
		final Model currentModel = mList.get(position);

		if (holder != null && currentModel != null) {
			setViewText(holder.mFirstLine, currentModel);
			setViewText(holder.mSecondLine, currentModel);
			setViewText(holder.mCash, currentModel);
		}

		return convertView;
	}

	/**
	 * Fills one TextView, picked by its resource id; a view with any other id is left unchanged.
	 */
	private void setViewText(final TextView view, final Model currentModel) {
		final int resId = view.getId();
		
		switch (resId) {
		case R.id.text11:	
			final String firstLine = currentModel.getFirst();
			// Shows the text before the first '[', so "A  [-5]" becomes "A  ". Size is an integer
			// share of the global text size: 100 gives 15 sp.
			view.setText(firstLine.indexOf('[') != -1 ? firstLine.substring(0, firstLine.indexOf('[')) : firstLine);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*15/100);
			break;
		case R.id.text22:	
			// Each '(' starts a new line: "x (y)" becomes "x \n (y)".
			view.setText(currentModel.getSecond().indexOf('(') != -1 ? currentModel.getSecond().replace("(", "\n (") : currentModel.getSecond());
           view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*18/100);
			break;
		case R.id.text33:
			
			final String first = currentModel.getFirst();
			String amount = first;
			double amountValue ;
			DecimalFormat df ;
			String formattedDouble = "";
			// German symbols with '.' forced as decimal separator make the output independent of
			// the device locale; the pattern has no grouping.
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.GERMAN);
			otherSymbols.setDecimalSeparator('.');
			if (first.indexOf('[') != -1 && first.indexOf(']')!=-1) {
				
				
				// Takes the text between the first '[' and the first ']'.
				amount = first.substring(first.indexOf('[')+1, first.indexOf(']'));
				// leading sign pair of the bracketed amount, e.g. "+-" or "--"
				String signPair = amount.length() > 1 ? Character.toString(amount.charAt(0))+Character.toString(amount.charAt(1)) : amount;
				
				// Sign pairs are cleaned before parsing: "+-5" drops every '-' and gives "+5",
				// "-+5" drops every '+' and gives "-5", and "--5" drops the first character and
				// gives "-5".
				if (signPair.equals("+-")) {

					amount = amount.replaceAll("\\-", "");

					
				}
				if (signPair.equals("-+")) {

					amount = amount.replaceAll("\\+", "");
				}
				if (signPair.equals("--")) {

					amount = amount.substring(1, amount.length());
					
				}
				
				amountValue = Double.parseDouble(amount);
				
			} else {
				
				
				// Without brackets, the whole first value must be a number, or parseDouble throws.
				amountValue = Double.parseDouble(first);
				
			}
		
			// Positive amounts get one fixed color. Zero and negative amounts get a second one, or
			// black in the light style.
			if (amountValue > 0) {
				
				view.setTextColor(Color.parseColor("#1F9CED"));
				
				
			} 
			if (amountValue <= 0) {
				view.setTextColor(Color.parseColor("#D7D7E0"));
				if (gv.getStyle_light()==1) {
					view.setTextColor(Color.BLACK);					
				}
			
			}
			
			// Below 100 in magnitude the value is reformatted with two decimals and a '+' for
			// positives: 5 shows "+5.00" and -12.5 shows "-12.50". From 100 up the cleaned text is
			// shown as it is, so "+-150" shows "+150".
			if ( Math.abs(amountValue) < 100)
        	{
		
			df = new DecimalFormat("#0.00", otherSymbols);
			formattedDouble = df.format(amountValue);
        	
			
			if (amountValue > 0) {
				view.setText("+" + formattedDouble);
			} else {
				view.setText(formattedDouble);
			}
        	}else
			view.setText(amount);
			
			// Selection lets a marquee ellipsize, if the layout sets one, scroll the amount.
			view.setSelected(true);
			
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize()*42/100);
		
			break;
		}

		
	}



	/**
	 * Holds the three TextViews of one row view. They are found once at inflation and kept in the
	 * view's tag.
	 */
	class ViewHolder {

		TextView mFirstLine;
		TextView mSecondLine;
		TextView mCash;

		ViewHolder(final View view) {
			mFirstLine = view.findViewById(R.id.text11);
			mSecondLine = view.findViewById(R.id.text22);
			mCash = view.findViewById(R.id.text33);
		}
	}

	/**
	 * Three strings: the first line, the second line and an id, parceled in that order.
	 */
	public static class Model implements Parcelable {

		private String firstVal,  secondVal, thirdVal;

		/**
		 * Needs at least three arguments; any extra ones are ignored.
		 */
		Model(final String... data) {

			firstVal = data[0];
			secondVal = data[1];
			thirdVal = data[2];
		}

		String getFirst() {
			return firstVal;
		}

		String getSecond() {
			return secondVal;
		}

		/**
		 * gets the id string value
		 */
		String getIdStringVal() {
			return thirdVal;
		}

		/**
		 * Equal only to another Model of exactly the same class whose three strings are all equal.
		 * This Model's own fields must be non-null.
		 */
		@Override
		public boolean equals(final Object obj) {
			// null or different class
			if (obj == null || obj.getClass() != this.getClass()) {
				return false;
			}

			// type check and cast
			final Model model = (Model) obj;

			return firstVal.equals(model.getFirst())
					&& secondVal.equals(model.getSecond())
					&& thirdVal.equals(model.getIdStringVal());

		}

		/*
		 * Parcelable methods
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * The write order must match the read order in the Parcel constructor.
		 */
		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			out.writeString(firstVal);
			out.writeString(secondVal);
			out.writeString(thirdVal);
		}

		/**
		 * Lets Android rebuild a Model from a Parcel through the Parcel constructor.
		 */
		public static final Parcelable.Creator<Model> CREATOR = new Parcelable.Creator<Model>() {
			public Model createFromParcel(final Parcel in) {
				return new Model(in);
			}

			public Model[] newArray(final int size) {
				return new Model[size];
			}
		};

		// constructor for CREATOR
		Model(final Parcel in) {
			firstVal = in.readString();
			secondVal = in.readString();
			thirdVal = in.readString();
		}
	}
}
