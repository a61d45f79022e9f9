/*
 * Lists saved messages and queues a new outgoing one through the shared Global_vars object.
 * onCreate styles the screen, attaches a LocalAdapter to the list and reads the message file.
 * open_message_file splits each "title|text" line, trims the stored file to 100 lines and hands
 * the rows to updateMessageList. That method turns the rows into Model items and gives them to the
 * adapter with the row layout for the current style. The send handler does no network work itself:
 * it stores an encoded request string through gv.setURL_message.
 */
package com.draremex.client;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draremex.data.Global_vars;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends Activity{
	
	Global_vars gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);		
		gv = (Global_vars) getApplicationContext();	
		
		Button btn_send_message = findViewById(R.id.btn_send_message);		

		if (gv.getStyle_light() == 1) {
			findViewById(R.id.LL_Message)
			.setBackgroundResource(R.drawable.background_white);

			btn_send_message
			.setBackgroundResource(R.drawable.button_style_w_yes);
			btn_send_message.setTextColor(Color.BLACK);
		}
		// Text sizes are percentages of gv.getTextSize(): with 150, the button gets 150 * 14 / 100
		// = 21 sp.
		btn_send_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 14 / 100);
		
		ListView listView = findViewById(R.id.listMessage);
		LocalAdapter mAdapter = new LocalAdapter(this);
		listView.setAdapter(mAdapter);

		// The adapter must be attached before this call, since updateMessageList reads it back
		// from the ListView.
		open_message_file(listView);
	}

	/**
	 * Reads the message file, where each line is "title|text". Arrays are fixed at 200 lines and
	 * 101 entries, so at most 101 lines are read; the file is then cut to its first 100.
	 */
	private void open_message_file(ListView listView) {
		String[] lines = null;
		String[][] message = null;
		FileOutputStream fos;
		lines = new String[200];
		// Each row starts as two nulls; rows past the last line read keep a null title and are
		// skipped by updateMessageList.
		message = new String[100+1][2];
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(
					openFileInput(gv.getF_message())));
			int i = 0;
			String line;
			while (i < message.length && (line = br.readLine()) != null) {				
				lines[i] = line;
				// A line with no "|" splits into one element, and an empty line gives a single
				// empty title; both then show "text" as the body.
				message[i] = lines[i].split("\\|");
				i++;
			}

			// keep only the first 100 lines in the file
			if (i > 99) {
				// With exactly 100 lines the file is rewritten with the same lines ending in \r\n.
				// A 101st line is dropped from the file but still reaches the list this time.
				StringBuilder data = new StringBuilder();
				for (int u = 0; u <= 99; u++) {
					data.append(lines[u]).append("\r\n");
				}
				fos = openFileOutput(gv.getF_message(), Context.MODE_PRIVATE);
				fos.write(data.toString().getBytes());
				fos.close();
			}
			// Only reached after a successful read; a missing file throws IOException, so the
			// adapter keeps no data and shows zero rows.
			updateMessageList(listView, message);
		} catch (IOException e) {
		}
	}

	private void updateMessageList(ListView listView, String[][] message) {
		LocalAdapter mAdapter = (LocalAdapter) listView.getAdapter();
		// A null table clears the list rather than keeping old rows.
		if(message==null){
			mAdapter.setDataChanged();
			return;
		}
		List<Model> data = new ArrayList<Model>();
		for (String[] element : message) {
			if (element[0] != null)
				data.add(new Model(element[0], element.length > 1 ? element[1] : "text"));
		}
		int res;
		if (gv.getStyle_light() == 1)
			res = R.layout.list_order_white;
		else
			res = R.layout.list_order;
		
		mAdapter.setDataChanged(data, res);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	/* Обработчик события для кнопки ОТПРАВИТЬ */
	public void btn_send_message_Click(View v) {
		EditText editMessage = findViewById(R.id.EditMessage);
		String msg = editMessage.getText().toString();
		if (msg.length() > 0) {
			try {
				// If encoding fails, msg stays as typed.
				msg = URLEncoder.encode(msg, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The id is set to "0" and read straight back into the request.
			gv.setId_msg("0");
			if(msg.length()>0)
				gv.setURL_message("&set_message=1&id_msg=" + gv.getId_msg()
						+ "&text=" + msg);
			editMessage.setText("");
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editMessage.getWindowToken(), 0);
			// The toast follows storing the request string, without waiting for any reply.
			Toast toast = Toast
					.makeText(this, "Your message is successfully sent!!!",
							Toast.LENGTH_LONG);
			toast.show();
		} else {
			Toast toast = Toast.makeText(this, "Message is empty!!!",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private class Model {
		private String firstLine;
		private String secondLine;

		/**
		 * Needs at least two values; the first is the title and the second the body.
		 */
		Model(String... values) {
			firstLine = values[0];
			secondLine = values[1];
		}

		String getFirst() {
			return firstLine;
		}

		String getSecond() {
			return secondLine;
		}
	}

	/**
	 * Until the first setDataChanged, mList is null and mRes is 0. getCount treats the null list
	 * as empty, so getView is not asked for rows then.
	 */
	private class LocalAdapter extends BaseAdapter {

		private List<Model> mList;
		private LayoutInflater mInflater;
		private int mRes;

		LocalAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		void setDataChanged(List<Model> list, int res) {
			// Copies the given list, so later changes to it don't alter rows already shown.
			mList = new ArrayList<>(list);
			mRes = res;
			notifyDataSetChanged();
		}
		
		void setDataChanged() {
			mList = new ArrayList<MessageActivity.Model>();
			notifyDataSetChanged();
		}

		public List<Model> getData() {
			return mList;
		}

		public boolean isNull() {
			return mList == null || mList.isEmpty();
		}

		@Override
		public int getCount() {
			return mList == null || mList.isEmpty() ? 0 : mList.size();
		}

		@Override
		public Model getItem(int position) {
			// Returns null for a position at or past the end instead of throwing.
			int count = getCount();
			if (count > 0 && position < count)
				return mList.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				view = mInflater.inflate(mRes, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			Model m = mList.get(position);

			if (holder != null && m != null) {
				setViewText(holder.mFirstLine, m);
				setViewText(holder.mSecondLine, m);
			}

			return view;
		}

		private void setViewText(TextView text, Model m) {
			// The view id picks the field: text1 shows the title at 23 percent of
			// gv.getTextSize(), and text2 shows the body at 20 percent with phone numbers made
			// into links.
			switch (text.getId()) {					
			case R.id.text1:
				text.setText(m.getFirst());	
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 23 / 100);
				break;
			case R.id.text2:
				text.setText(m.getSecond());
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, gv.getTextSize() * 20 / 100);
				Linkify.addLinks(text, Linkify.PHONE_NUMBERS);				
				break;
			}
		}

		class ViewHolder {

			TextView mFirstLine;
			TextView mSecondLine;

			ViewHolder(View v) {
				mFirstLine = v.findViewById(R.id.text1);
				mSecondLine = v.findViewById(R.id.text2);
			}
		}
	}
	

	@Override
	public void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(),
				MessageActivity.class);
		super.onResume();
	}
}
