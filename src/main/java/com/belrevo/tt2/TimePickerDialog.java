/*
 * Builds several AlertDialogs from inflated layouts and reports each result to the hosting context
 * through TimePickerDialogInterface. Each show method first calls an init method that inflates a
 * layout and binds the EditText, list and adapter fields. It then calls a second method that
 * builds the dialog and reads those same fields, so the two steps must run in that order. A
 * friends list and a Bluetooth device list share listp and adapter, so one instance should have
 * one dialog open at a time.
 */
package com.belrevo.tt2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimePickerDialog {
	/**
	 * positiveListener receives type 1 for login, 2 after a device is picked (with an empty
	 * value), 3 for both the password and the remote-account dialogs, and 4 for a meeting.
	 * negativeListener is called with 1, 2 or 4 only; cancelling the password or device dialog
	 * calls neither method.
	 */
	public interface TimePickerDialogInterface {
		void positiveListener(int type,String value);
		void negativeListener(int type);
	}
	/**
	 * These fields are rebound on each inflate. The login and meeting views both write myself and
	 * myselfname, so a dialog reads whichever of those views was inflated last.
	 */
	private EditText pswd,youself,youselfname,myself,myselfname;
	private FileHelper fh;
	private AlertDialog dialog;
	private Context mContext;
	private TimePickerDialogInterface timePickerDialogInterface;
	/**
	 * Friend rows use the keys "youself" and "youselfname", while device rows use the key "uuid".
	 */
	private List<Map<String,String>> listp=new ArrayList<Map<String,String>>();
	private ListView listWifi,listAcc;
	private SimpleAdapter adapter;
	private Button tcd;
	private TextView bts;
	/**
	 * The context must implement TimePickerDialogInterface, or this cast throws
	 * ClassCastException.
	 */
	public TimePickerDialog(Context context) {
		this.mContext = context;
		fh=new FileHelper(mContext);
		this.timePickerDialogInterface = (TimePickerDialogInterface) context;
	}
	public void showReDialog(int type) {
		View view = initReView();
		initReDlg(view);
	}	
	public void showBandDialog(int type) {
		View view = initBand();
		initDialogWifi(view);
	}	
	public void showPassd(int type,String val) {
		View view=initPassd(val);
		initDialogpsw(view);
	}	
	public void showAccDialog(int type) {
		View view = initAccView();
		initAccDlg(view);
	}	
	public void showMeetDialog(int type) {
		View view = initMeetView();
		initMeetDlg(view);
	}
	public void showMeetgDialog(int type) {
		View view = initMeetgView();
	}
	private View initPassd(String val) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.passd, null);
		pswd=view.findViewById(R.id.txtpsw);
		pswd.setText(val);
		return view;
	}
	
	private View initReView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.showfriend, null);
		myselfname=view.findViewById(R.id.name);
		myself=view.findViewById(R.id.phone);
		return view;
	}
	private View initAccView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.showfacco, null);
		youselfname=view.findViewById(R.id.name);
		youself=view.findViewById(R.id.phone);
		getList();
		listAcc=view.findViewById(R.id.plist);
		// "youselfname" fills txtwifi and "youself" fills txtadd. Tapping a row copies both values
		// into the editable fields, where the user can change them before confirming.
		adapter = new SimpleAdapter(mContext, listp, 
		R.layout.cell_acc,new String[] {"youselfname","youself"},
		new int[] { R.id.txtwifi,R.id.txtadd });
		listAcc.setAdapter(adapter);
		listAcc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				  youself.setText(listp.get(arg2).get("youself"));
				  youselfname.setText(listp.get(arg2).get("youselfname"));
			  }
		});
		return view;
	}
	/**
	 * Confirm is created with a null listener and replaced after show(), because getButton returns
	 * the button only once the dialog is shown. The replacement does not dismiss on its own, so
	 * empty input leaves the dialog open with a toast.
	 */
	private void initDialogpsw(View view) {
		dialog = new AlertDialog.Builder(mContext)
		.setView(view)
		.setPositiveButton("Confirm", null)
		.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		}).create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {			
				if(pswd.getText().toString().length()<=0)
					Toast.makeText(mContext,"Please enter ",Toast.LENGTH_SHORT).show();
				else{
					dialog.dismiss();
					timePickerDialogInterface.positiveListener(3,pswd.getText().toString());	
				}
			}
		});
	}	
	private View initMeetView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.showmeet, null);
		myselfname=view.findViewById(R.id.name);
		myself=view.findViewById(R.id.phone);
		return view;
	}	
	private View initMeetgView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.showmeet, null);
		myselfname=view.findViewById(R.id.name);
		myself=view.findViewById(R.id.phone);
		return view;
	}	
	/**
	 * Column 1 goes under "youself" and column 2 under "youselfname". Rows are appended to listp
	 * without clearing it first, and an empty cursor adds nothing.
	 */
	private void getList() {
		Cursor cursor = DBHelper.getInstance(mContext).query_friend();
		while (cursor.getCount() > 0&&cursor.moveToNext()) {
			Map<String,String> map=new HashMap<String,String>();
			map.put("youself", cursor.getString(1).toString());
			map.put("youselfname",cursor.getString(2).toString());
			listp.add(map);
		}
		cursor.close();
	}	
	private View initBand() {
		// The listener is registered before the view and adapter exist, so a scan result that
		// arrives first would reach a null adapter. Only events of type "s" add rows. Each row
		// reads "Id-<address>-<rssi>"; for address AA:BB:CC:DD:EE:FF with rssi -60 it is
		// "Id-AA:BB:CC:DD:EE:FF--60".
		BleServiceC.getInstance().setOnProgressListener(
		new BleListener() {
			@Override
			public void onProgress(BleMode bl) {
				if(bl.getType().equals("s")){
				     Map<String,String> map=new HashMap<String,String>();
				     map.put("uuid", "Id-"+bl.getDevAddress()+"-"+bl.getRssi());			    	
				     Boolean isc=false;
				     for(int j=0;j<listp.size();j++){
				    	// Splitting the example on "-" gives "Id", the address, "" and "60", so
				    	// index 1 is the address as long as the address itself contains no hyphen.
				    	// A device seen again keeps its first row and its first rssi.
				    	String[] uu=listp.get(j).get("uuid").split("\\-");
				    	String u=uu[1].toString();
				 		if(u.equals(bl.getDevAddress())){
				 		 isc=true;break;
				 		}
				 	 }
				 	 if(!isc){
				 		listp.add(map);
						adapter.notifyDataSetChanged();
				 	 }			 	
				}
			}}			
		,mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.wifi, null);
		listWifi=view.findViewById(R.id.listwifi);
		bts=view.findViewById(R.id.bsst);
		
		adapter = new SimpleAdapter(mContext, listp, 
		R.layout.cell_wifi,new String[] {"uuid"},new int[] { R.id.txtadd });			
		listWifi.setAdapter(adapter);			
		listWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				  @Override
				  public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					    // Picking a device stops the scan, saves its address under "uuid" and
					    // reports type 2 to the host.
					    BleServiceC.getInstance().stopsearch();
						String[] parts=(listp.get(arg2).get("uuid")).split("\\-");	
						fh.save("uuid",parts[1].toString());
					    dialog.dismiss();
					    timePickerDialogInterface.positiveListener(2,"");
			  }});
		return view;
	}
	private void initReDlg(View view) {
		dialog = new AlertDialog.Builder(mContext)
		.setView(view)
		.setPositiveButton("Confirm", null)
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					timePickerDialogInterface.negativeListener(1);
				}
		}).create();
		dialog.setTitle("请先登陆");
		// A tap outside does not close the dialog. The back key can still cancel it, and then
		// negativeListener is not called.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {			
				if(myselfname.getText().toString().length()>0&&myself.getText().toString().length()>0){
					dialog.dismiss();
					// Both fields are joined with "#"; for example, name "Ann" and phone "123"
					// give "Ann#123".
					timePickerDialogInterface.positiveListener(1,(myselfname.getText().toString()+"#"+myself.getText().toString()));	
				}else{
					Toast.makeText(mContext,"please enter",Toast.LENGTH_SHORT).show();
				}
			}});
	}
	private void initMeetDlg(View view) {
		dialog = new AlertDialog.Builder(mContext)
		.setView(view)
		.setPositiveButton("Confirm", null)
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					timePickerDialogInterface.negativeListener(4);
				}
		}).create();
		dialog.setTitle("创建会议室");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {			
				if(myselfname.getText().toString().length()>0&&myself.getText().toString().length()>0){
					dialog.dismiss();
					timePickerDialogInterface.positiveListener(4,(myselfname.getText().toString()+"#"+myself.getText().toString()));	
				}else{
					Toast.makeText(mContext,"please enter",Toast.LENGTH_SHORT).show();
				}
			}});
	}	
	private void initAccDlg(View view) {
		dialog = new AlertDialog.Builder(mContext)
		.setView(view)
		.setPositiveButton("Confirm", null)
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					timePickerDialogInterface.negativeListener(2);
				}
		}).create();
		dialog.setTitle("远程翻译需要对方信息");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener(){			
			@Override
			public void onClick(View v) {			
				if(youselfname.getText().toString().length()>0&&youself.getText().toString().length()>0){
					dialog.dismiss();
					// This dialog reads the youself fields, which a tapped friend row may already
					// have filled.
					timePickerDialogInterface.positiveListener(3,(youselfname.getText().toString()+"#"+youself.getText().toString()));	
				}else{
					Toast.makeText(mContext,"please enter",Toast.LENGTH_SHORT).show();
				}
			}});
	
	}		
	/**
	 * Here the positive button starts a search instead of confirming, and it does not close the
	 * dialog. Cancel stops the scan before dismissing.
	 */
	private void initDialogWifi(View view) {
		dialog = new AlertDialog.Builder(mContext).setView(view)
		.setPositiveButton(mContext.getString(R.string.sous), null)
		.setNegativeButton(mContext.getString(R.string.quxx),// cancel
						 new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BleServiceC.getInstance().stopsearch();
						dialog.dismiss();
					}
				}).create();

		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				    bts.setVisibility(View.VISIBLE);
				    // Clearing first means the list shows only devices found by the new scan. The
				    // adapter refresh shows the empty list right away.
				    listp.clear();
				    BleServiceC.getInstance().stopsearch(); 
					BleServiceC.getInstance().search();
					adapter.notifyDataSetChanged();
			}});					
	}
}
