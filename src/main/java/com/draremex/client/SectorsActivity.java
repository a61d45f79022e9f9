/*
 * Lists sectors from the shared Global_vars store, lets the user narrow them by a name prefix, and
 * turns a confirmed tap into a join or leave request string stored back in gv. A background thread
 * posts to a UI-thread handler every second; each tick rebuilds the visible list from gv's sector
 * array, checks for an assigned order and, when there is a new order, switches to OrderActivity.
 * While the screen is open the shared HTTP timer is set to 1000 and the area request is switched
 * on, and onDestroy restores the timer. A tap runs through showDialog, then onCreateDialog once,
 * then onPrepareDialog on each showing, and finally the click listener.
 */
package com.draremex.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draremex.data.Global_vars;
import com.draremex.other.dialogs.Dialog_order_accept;
import com.draremex.other.dialogs.Dialog_order_accept_adv;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SectorsActivity extends Activity{
	
	/**
	 * One list row holding the sector name and a second line; the constructor reads the first two
	 * arguments, so passing fewer than two throws ArrayIndexOutOfBoundsException.
	 */
	private class Model {
	    private String firstLine;
	    private String secondLine;
	 
	    Model(String... lines) {
	      firstLine = lines[0];
	      secondLine = lines[1];
	    }
	 
	    String getFirst() {
	      return firstLine;
	    }
	 
	    String getSecond() {
	      return secondLine;
	    }
	  }
	
	/**
	 * Feeds rows to the sector ListView from its own copy of the list, inflating each row from the
	 * layout id supplied together with the data.
	 */
	private class LocalAdapter extends BaseAdapter {

	    private LayoutInflater mInflater;
	    private List<Model> mList;
	    private int mRes;

        class ViewHolder {
            TextView mFirstLine, mSecondLine;

            ViewHolder(View row) {
                mFirstLine = row.findViewById(R.id.text1);
                mSecondLine = row.findViewById(R.id.text2);
            }
        }
	    
	    LocalAdapter(Context ctx) {
	      mInflater = (LayoutInflater) ctx
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	 
	    /**
	     * Copies the list so later changes to the caller's list do not reach the adapter, then
	     * redraws.
	     */
	    void setDataChanged(List<Model> list, int res) {
	      mList = new ArrayList<Model>(list);
	      mRes = res;
	      notifyDataSetChanged();
	    }
	    
	    /**
	     * Shows an empty list but keeps the last row layout id.
	     */
	    void setDataChanged() {
		      mList = new ArrayList<Model>();
		      notifyDataSetChanged();
		}
	 
	    public List<Model> getData() {
	      return mList;
	    }
	    
	    public boolean isNull(){
	    	return (mList == null || mList.isEmpty());
	    }
	    
	    @Override
	    public int getCount() {
	      return (mList != null && !mList.isEmpty()) ? mList.size() : 0;
	    }
	 
	    @Override
	    public Model getItem(int position) {
	      int count = getCount();
	 
	      if (count > 0 && position < count)
	        return mList.get(position);
	 
	      return null;
	    }
	 
	    @Override
	    public long getItemId(int position) {
	      return position;
	    }
	 
	    /**
	     * Reuses a recycled row and the ViewHolder kept in its tag, so findViewById runs only when
	     * a row is first inflated.
	     */
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View currentView = convertView;
        if (currentView == null) {
            currentView = mInflater.inflate(mRes, parent, false);
            holder = new ViewHolder(currentView);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }
            
            Model m = mList.get(position);

            if (holder != null && m != null) {
                setViewText(holder.mFirstLine, m);
                setViewText(holder.mSecondLine, m);
            }

            return currentView;
	    }

	    /**
	     * Chooses the text by the view's id: text1 gets the name at 23% and text2 the second line
	     * at 20% of gv's base size, so a base of 100 gives 23 and 20 sp.
	     */
	    private void setViewText(TextView v, Model m) {
	      switch (v.getId()) {
	      case R.id.text1:
	        v.setText(m.getFirst());
	        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 23)/100);
	        break;
	      case R.id.text2:
	        v.setText(m.getSecond());
	        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 20)/100);
	        break;
	      }
	    }
	  }
	
	  Global_vars gv;
	  Handler handler;
	  Thread timer;
	  boolean active = true;
	  /**
	   * id_list is the tapped position in sectors_list. dialog_type chooses what Yes stores: 0
	   * stores set_car_line=1 with the area id, 1 stores set_car_line=2, and 2 stores
	   * set_car_line=4 with the area id.
	   */
	  int id_list = 0, dialog_type = 0;
	  final int DIALOG_EXIT = 1;
	  /**
	   * Area id for the request, copied from the tapped row in onPrepareDialog.
	   */
	  String id_sector_select = "0";
	  /**
	   * Rows currently on screen, either filtered or gv's full array; list positions index into
	   * it.
	   */
	  String[][] sectors_list = null;
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.sectors_layout);
    
      gv = (Global_vars)getApplicationContext();
      ListView listSectors = findViewById(R.id.listSectors);
      LocalAdapter adapter = new LocalAdapter(this);
      listSectors.setAdapter(adapter);
      
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      
      Button btn_exit_sector = findViewById(R.id.btn_exit_sector);
      if (gv.getStyle_light()==1){
    	  findViewById(R.id.LL_Sectors).setBackgroundResource(R.drawable.background_white);
    	  btn_exit_sector.setBackgroundResource(R.drawable.button_style_w);
    	  btn_exit_sector.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_finish, 0, 0 , 0);
    	  btn_exit_sector.setTextColor(Color.BLACK);
    	  
    	  findViewById(R.id.btn_tracker_secrot).setBackgroundResource(R.drawable.button_style_w);
      }
      
      if(gv.getBtn_exit_car_line().equals("f")){
    	  btn_exit_sector.setVisibility(View.GONE);
      }
      
      btn_exit_sector.setTextSize(TypedValue.COMPLEX_UNIT_SP, (gv.getTextSize() * 14)/100);

      EditText editSectorName = findViewById(R.id.editSectorName);
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
    	
      // The filter box stays visible only when gv already holds at least 10 sectors, so this check
      // must run before the global list is cleared below.
      if(gv.getSectors_list() == null || (gv.getSectors_list() != null && gv.getSectors_list().length < 10)){
    	  editSectorName.setVisibility(View.GONE);
      }
      
      Button btn_tracker_secrot = findViewById(R.id.btn_tracker_secrot);
      if(!gv.isTracker_on()){
    	  btn_tracker_secrot.setVisibility(View.GONE);
      }
      
      // Clears the stored array, so the list stays empty until gv's sector array is set again.
      gv.setSectors_list(null);
    	
      handler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
            checkAndUpdate(listSectors);         
            check_service();
          }
        
      };

      timer = new Thread(new Runnable() {
			public void run() {
				while (active) {
					try {
						TimeUnit.SECONDS.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					handler.sendEmptyMessage(0);
				}
			}
		});
	
      timer.start();
      
      // Holds the shared HTTP timer at 1000 while this screen is open; onDestroy puts back the
      // configured value.
      gv.setHttp_timer(1000);
      // Adds the area-list parameter; it is reset to "" when the screen hands off through the back
      // key, the tracker button or a new order.
      gv.setURL_get_car_line_areas("&get_car_line_areas=1");
      
      listSectors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               id_list = position;
               
               String[][] temp_sectors_list = sectors_list;
               // Example: for a row {"7", "North", "3 cars", "2"}, field 3 is nonzero, so the tap
               // gives type 2 (leave); a row with no field 3, or with "0", gives type 0 (join).
               if(temp_sectors_list != null && temp_sectors_list[id_list] != null && temp_sectors_list[id_list].length > 3 && temp_sectors_list[id_list][3] != null && !temp_sectors_list[id_list][3].equals("0")){
            	   dialog_type = 2;
               }else{
            	   dialog_type = 0;
               }
               
               if(dialog_type == 2 && gv.getBtn_exit_car_line().equals("f")){
            	   // leaving the sector is disabled
               }else{
            	   showDialog(DIALOG_EXIT);
               }
	       }
	    });
      
      listSectors.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
      {
       		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
       			// Passes the tapped sector's place in the unfiltered list to SectorsInfo through
       			// the global store.
       			for (int i = 0; i < gv.getSectors_list().length; i++)
       				if (gv.getSectors_list()[i][0].equals(sectors_list[position][0])) gv.setId_sector_list(i);
   
       			Intent mainIntent = new Intent(SectorsActivity.this, SectorsInfo.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
       			startActivity(mainIntent);
       			
                return false;
       		}
       	});
            
      if(gv.getWork_service()==0) startService(new Intent(this, ServiceAction.class));
		
	}
	
	private void check_service(){
	    if (gv.getWork_application() == 1 && (System.currentTimeMillis() - gv.getTime_service()) > 10000){
	    	stopService(new Intent(this, ServiceAction.class));
	    	startService(new Intent(this, ServiceAction.class));
	    	
	        gv.setTime_service(System.currentTimeMillis());
	    }
	}
	
	@Override
	public void onDestroy() {
	    active = false;
		
	    // The interrupt cuts the one-second sleep short, so the loop sees active as false sooner.
	    if (timer != null && !timer.isInterrupted()) timer.interrupt();	
	
		try{
		  // The configured timer is in seconds, so "5" gives 5000; a value that is not a number
		  // falls back to 5000.
		  gv.setHttp_timer(Integer.parseInt(gv.getRequest_timer()) * 1000);
		}catch(NumberFormatException e){
          gv.setHttp_timer(5000);
		}
		
		super.onDestroy();
	}
	
	/**
	 * Matches are counted in one pass and copied in a second pass with the same test, so the array
	 * is filled exactly. A row matches when its name starts with the typed text, ignoring case, or
	 * equals it: "no" matches "North" and "NO" but not "Snow".
	 */
	private void checkAndUpdate(ListView listSectors){
		sectors_list = null;
    	
    	String filterText = ((EditText) findViewById(R.id.editSectorName)).getText().toString();
    	int n = 0;
    	
    	if(gv.getSectors_list() != null)
    	{
	    	if (filterText.length() > 0){
	    		for(int i = 0; i < gv.getSectors_list().length; i++){
	    			if((filterText.length() < gv.getSectors_list()[i][1].length() && (gv.getSectors_list()[i][1].substring(0, filterText.length())).equalsIgnoreCase(filterText)) || gv.getSectors_list()[i][1].equalsIgnoreCase(filterText)){// gv.getSectors_list()[i][1] - Name
	    				n++;
	    			}
	    		}
	    	
	    		if(n > 0){
	    			sectors_list = new String[n][];
	    			
	    			n = 0;
	    		
	    			for(int i = 0; i < gv.getSectors_list().length; i++){
	    				if(filterText.length() < gv.getSectors_list()[i][1].length() && (gv.getSectors_list()[i][1].substring(0, filterText.length())).equalsIgnoreCase(filterText)){// gv.getSectors_list()[i][1] - Name
	        				sectors_list[n] = gv.getSectors_list()[i];
	        				n++;
	    				}else if(gv.getSectors_list()[i][1].equalsIgnoreCase(filterText)){
	    					sectors_list[n] = gv.getSectors_list()[i];
	        				n++;
	    				}
	    			}
	    		}
	    			
	    	}
    	}
	    
	    // An empty filter, a filter with no matches, or no data at all leaves sectors_list as gv's
	    // full array, which may be null.
	    if(sectors_list == null) sectors_list = gv.getSectors_list();
	    
	    updateSectorsList(listSectors, sectors_list);
	    
		check_my_order();
		
		// The flag is cleared first so a new order is handled only once; this tick then stops the
		// loop, switches off the area request and replaces this screen with OrderActivity.
		if(gv.getNew_order()){
			gv.setNew_order(false);
			gv.setTab_new_order(true);
			active = false;
			gv.setURL_get_car_line_areas("");
			Intent mainIntent = new Intent(this, OrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		    startActivity(mainIntent);
		    this.finish();
		}
	}
	
	private void check_my_order(){
	    if(gv.getOrder_assigned() != null && gv.getUpdate_http() == true && gv.getAssign_order_dialog_type() == 0){
	    	gv.setUpdate_http(false);
	    	
			// field [0][13] selects which accept dialog is shown
			if (gv.getOrder_assigned()[0].length > 13 && gv.getOrder_assigned()[0][13] != null){
					
				if(gv.getOrder_assigned()[0][13].equals("1") || gv.getAuto_calc_time_arriving().equals("t")){
					startActivity(new Intent(this, Dialog_order_accept_adv.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}else{
					startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				}
					
			}else{
				startActivity(new Intent(this, Dialog_order_accept.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
	    }
	}
	
	/**
	 * A null list empties the adapter; otherwise each row becomes a Model built from field 1
	 * (name) and field 2.
	 */
	private void updateSectorsList(ListView listSectors, String[][] list){
		if(list == null){
			LocalAdapter adapter = (LocalAdapter) listSectors.getAdapter();
			adapter.setDataChanged();
		}else{
			List<Model> rows = new ArrayList<Model>();
			
		    for (String[] aList : list) {
		    	String second_line = aList[2];
	           
		    	// Prefixes the position text when field 3 is there and not "0".
		    	if (aList.length > 3 && Integer.parseInt(aList[3]) != 0)  {
		    		// Field 3 must parse as an int or parseInt throws; with "2", the second line
		    		// becomes t_you, " 2", t_of, a space, and then the original field 2 text.
		    		second_line = getString(R.string.t_you) + " " + aList[3] + getString(R.string.t_of) + " " + second_line;
		    	}

		    	rows.add(new Model(aList[1], second_line));
		    }
		    
		    int rowRes = 0;
			if (gv.getStyle_light() == 1) {
				rowRes = R.layout.list_order_white;
			} else {
				rowRes = R.layout.list_order;
			}
		    
		    // keep the scroll position across updates
		    int index = listSectors.getFirstVisiblePosition();
		    View v = listSectors.getChildAt(0);
		    // Pixel offset of the first visible row, negative when that row is partly scrolled off
		    // and 0 when the list has no rows yet.
		    int top = (v == null) ? 0 : v.getTop();
		    
		    LocalAdapter adapter = (LocalAdapter) listSectors.getAdapter();
		    // The cast holds because onCreate attached a LocalAdapter to this list.
		    adapter.setDataChanged(rows, rowRes);

		    listSectors.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		    listSectors.setSelectionFromTop(index, top);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Stops the timer loop and switches off the area request before the default handling closes
	  // the screen.
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
	    active = false;
	    gv.setURL_get_car_line_areas("");
	    }
	  
	  return super.onKeyDown(keyCode, event);
	}
	
	public void btn_exit_sector_Click(View v) {
		// Type 1 uses no row, so onPrepareDialog shows the leave title with an empty message.
		dialog_type = 1;
		showDialog(DIALOG_EXIT);
	}
	
	DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
		// Only the Yes button acts: it stores the request in gv's set-car-line slot, while No lets
		// the dialog close with nothing changed.
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE: // Да
				if(dialog_type == 0){
					gv.setURL_set_car_line("&set_car_line=1&id_area=" + id_sector_select);
				}else if(dialog_type == 1){
					gv.setURL_set_car_line("&set_car_line=2");
				}else if(dialog_type == 2){
					gv.setURL_set_car_line("&set_car_line=4&id_area=" + id_sector_select);
				}
				break;
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Built once and reused for later showDialog calls; onPrepareDialog overwrites the
		// "Sector" message for type 1 and whenever the tapped row has a name.
		if (id == DIALOG_EXIT) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.t_ask_set_sector);
			adb.setMessage("Sector");
			adb.setIcon(android.R.drawable.ic_dialog_info);
			adb.setPositiveButton(R.string.btn_yes, myClickListener);
			adb.setNegativeButton(R.string.btn_no, myClickListener);
			return adb.create();
		}

		return super.onCreateDialog(id);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_EXIT) {
			// Runs before every showing. id_list indexes sectors_list as rebuilt by the latest
			// tick; if that row has no name, the message and id_sector_select keep their earlier
			// values.
			if(dialog_type == 0){
				((AlertDialog) dialog).setTitle(R.string.dlg_stay_sector);
				if(sectors_list != null && sectors_list[id_list] != null && sectors_list[id_list][1] != null){
				  ((AlertDialog) dialog).setMessage(sectors_list[id_list][1]); // Name
				  id_sector_select = sectors_list[id_list][0]; // id_sector
				}
			}else if(dialog_type == 1){
				((AlertDialog) dialog).setTitle(R.string.dlg_leave_sector);
				((AlertDialog) dialog).setMessage("");
			}else if(dialog_type == 2){
				if(sectors_list != null && sectors_list[id_list] != null && sectors_list[id_list][1] != null){
					id_sector_select = sectors_list[id_list][0]; // id_sector
					
					((AlertDialog) dialog).setTitle(R.string.dlg_leave_from_sector);
					((AlertDialog) dialog).setMessage(sectors_list[id_list][1]); // Name
				}
			}
		}
	}
	
	public void btn_tracker_secrot_Click(View v){
		// Same hand-off as for a new order: stop the loop, switch off the area request, open
		// TrackerActivity and finish.
		active = false;
		gv.setURL_get_car_line_areas("");
		Intent mainIntent = new Intent(this, TrackerActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    startActivity(mainIntent);
	    this.finish();
	}
	
	@Override
	public void onResume() {
		MenuActivity.writeLastActivity(getBaseContext(), SectorsActivity.class);
		super.onResume();
	}
  
}
