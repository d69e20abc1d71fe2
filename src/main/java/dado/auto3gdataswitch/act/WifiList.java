/*
 * List fragment that shows Wi-Fi locations saved in the "locations" preferences and lets the user
 * delete one or also forget its network. onCreateView captures the host activity, and
 * onActivityCreated builds the list from generateData. On a row click it keeps the row's id, name
 * and cells in fields, then opens a three-button dialog. The dialog's buttons call
 * removeProxAlert, which edits the stored lists and indexed keys, cancels that slot's proximity
 * alert, optionally removes the network configuration and rebuilds the list.
 */
package dado.auto3gdataswitch.act;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import dado.auto3gdataswitch.Item;
import dado.auto3gdataswitch.MyAdapter;
import dado.auto3gdataswitch.R;

import java.util.ArrayList;
import java.util.Arrays;

public class WifiList extends ListFragment {
	
	private SharedPreferences locPrefs; 
	private int idP;
	private FragmentActivity faActivity; 
	private String wName;
	private String wCell;
	private LocationManager lm;
	/**
	 * Action of the broadcast intent whose PendingIntent, keyed by a location slot, identifies a
	 * proximity alert in LocationManager.
	 */
	private static final String PROX_ALERT_INTENT = "dado.auto3gdataswitch.PROXALERT";


	

	/**
	 * Records live under indexed keys such as "ssid"+i, for i from 0 to locationCount-1. A slot
	 * whose ssid is missing reads as "0" and is skipped, so each Item keeps its slot index as id
	 * text; a count of 3 with slot 1 removed gives ids "0" and "2".
	 */
	private ArrayList<Item> generateData() {
		
		locPrefs=faActivity.getSharedPreferences("locations", Context.MODE_PRIVATE);
		int locationCount = locPrefs.getInt("locationCount",0);

		ArrayList<Item> items = new ArrayList<Item>();
		if(locationCount!=0){
			for (int i=0;i<locationCount;i++){
					String ssid = locPrefs.getString("ssid"+i, "0");
					String cellsOfWifiId = locPrefs.getString("cellsOfWifiId"+i, "0");

					if (!ssid.equals("0")){ 
					items.add(new Item(ssid, "CellID: "+cellsOfWifiId, ""+i));}

			}
		
		}
		return items;
	}


	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// faActivity is captured here and used by every other method, so they depend on
		// onCreateView having run first.
		faActivity = super.getActivity();
		return inflater.inflate(R.layout.list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lm = (LocationManager) faActivity.getSystemService(Context.LOCATION_SERVICE);
		MyAdapter adapter = new MyAdapter(faActivity,generateData());
		ListView lv = getListView();
		setListAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long idv) {
				// The row's texts are stored in fields because the dialog's button listeners later
				// call removeProxAlert with idP, wName and wCell.
				String wifiName = ((TextView) v.findViewById(R.id.wifiName)).getText().toString();
				String cellsName = ((TextView) v.findViewById(R.id.wifiCell)).getText().toString();
				String id = ((TextView) v.findViewById(R.id.id)).getText().toString();
				idP = Integer.parseInt(id);
				wName = wifiName;
				wCell = cellsName;			
				wifiOpzDialog(wName);				
			
		}});
	
	}
	
	public void removeProxAlert(int id, String ssid, String cells,int forget){ 
		
		locPrefs=faActivity.getSharedPreferences("locations", Context.MODE_PRIVATE);
		String s = cells.replace("CellID: ","");
		String ssidArray = locPrefs.getString("ssidArray", "");
		String cellsOfWifi= locPrefs.getString("cellsOfWifi", "");
		// Example: ssidArray "home,work," with ssid "home" becomes ",home,work,", then ",work,",
		// then "work,"; the added leading comma lets the first entry match.
		ssidArray=(","+ssidArray).replace(","+ssid+",", ",").substring(1);
		// Each saved cell carries a "-id" tag that the plain list in cellsOfWifi lacks.
		ArrayList<String> cellList = new ArrayList<String>(Arrays.asList(cellsOfWifi.split(",")));
		for (String c : s.split(","))
			cellList.remove(c.substring(0, c.lastIndexOf("-")));
		cellsOfWifi = TextUtils.join(",", cellList);
		// Read before the editor removes "ssidID"+id, because the forget path needs this network
		// id; it is -1 when none is stored.
		int ssidID = locPrefs.getInt("ssidID"+ Integer.toString(id),-1);

		
		SharedPreferences.Editor editor = locPrefs.edit();
		
		editor.remove("lng" + Integer.toString(id));
		editor.remove("lat"+ Integer.toString(id));
		editor.remove("ssid" + Integer.toString(id));
		editor.remove("ssidID"+ Integer.toString(id));
		editor.remove("cellsOfWifiId" + Integer.toString(id));
		editor.putString("ssidArray", ssidArray);
		editor.putString("cellsOfWifi", cellsOfWifi);
		
		editor.commit();
		
		Intent pIntent = new Intent(PROX_ALERT_INTENT);
		// Rebuilt with the same action and the slot id as request code so that it equals the
		// PendingIntent of this slot's alert.
		PendingIntent proximityIntent = PendingIntent.getBroadcast(faActivity, id, pIntent, 0);
		lm.removeProximityAlert(proximityIntent);
		
		// A value of 1 also removes the network configuration under the stored id and, when that
		// succeeds, persists the change.
		if(forget ==1){
			WifiManager wifiManager = (WifiManager)faActivity.getSystemService(Context.WIFI_SERVICE);
			if(wifiManager.removeNetwork(ssidID)){
			wifiManager.saveConfiguration();
			Toast.makeText(faActivity, getString(R.string.wififorgotten), Toast.LENGTH_SHORT).show();}

		}
		
		Toast.makeText(faActivity, getString(R.string.wifiremoved), Toast.LENGTH_SHORT).show();
		// Rebuilding the adapter from the committed preferences drops the deleted slot from the
		// list.
		setListAdapter(new MyAdapter(faActivity,generateData()));
		
	}

	/**
	 * Delete passes forget 0 and Forget passes 1; Undo has no listener and only dismisses the
	 * dialog.
	 */
	public void wifiOpzDialog(String name){	
			AlertDialog.Builder b = new AlertDialog.Builder(faActivity);
	        b.setTitle(name)
	         .setMessage(getString(R.string.wifiDialog))
	         .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	removeProxAlert(idP,wName,wCell,0);}
		            })
		         .setNegativeButton(getString(R.string.forget), new DialogInterface.OnClickListener(){
		        	 	public void onClick(DialogInterface dialog, int which){
			            	removeProxAlert(idP,wName,wCell,1);}
	            })
	            .setNeutralButton(getString(R.string.undo), null)
	         .setIcon(android.R.drawable.ic_dialog_alert)
	         .show();
		
	}
	
	
	
}
