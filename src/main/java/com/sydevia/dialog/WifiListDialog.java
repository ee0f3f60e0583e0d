/*
 * Shows a popup list of scanned Wi-Fi networks and hands the tapped network's name to a listener.
 * Although the class extends Dialog, init builds a separate inner Dialog, and show and dismiss act
 * on that inner one. The inner dialog is sized to 90% of the screen width and 70% of its height.
 * The list reads DataCenter's shared mWifiList, and the refresh button replaces that list with
 * WifiManager's latest scan results and rebinds the adapter. Each row shows the SSID and a signal
 * icon chosen from the absolute scan level.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.xm.csee.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private Dialog mDlg;
	private View view;
	private LinearLayout rl;
	private ImageView mIvClose;
	private TextView mIvRefresh;
	private ListView mLvWifi;
	private MyAdapter adapter;
	private OnWifiListener mOnWifiListener;
	private DisplayMetrics dm;
	private WifiManager mWifiManager;
	/**
	 * Reads the SSID from the tapped row's text view rather than from the adapter, whose getItem
	 * returns null. setWifiListener must have been called before any row is tapped.
	 */
	private AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			TextView tv = (TextView)view.findViewById(R.id.wifi_name);
			mOnWifiListener.setWifi(tv.getText().toString());
			dismiss();
		}
	};

	public WifiListDialog(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	private void init(){
		mDlg = new Dialog(mContext,R.style.WifiDialog);
		view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wifi_list,null);
		mDlg.setContentView(view);
		initView();
		Window dialogWindow = mDlg.getWindow();
	    WindowManager.LayoutParams p = dialogWindow.getAttributes();
	    dm = new DisplayMetrics();
	    ((Activity) mContext).getWindowManager().getDefaultDisplay() .getMetrics(dm);
	    // For example, on a 1080 by 1920 screen the window becomes 972 by 1344 pixels, and the int
	    // casts drop any fraction.
	    p.width = (int) (dm.widthPixels * 0.9);
	    p.height = (int) (dm.heightPixels * 0.7);
	    dialogWindow.setAttributes(p);
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);

		mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
	}
	
	@Override
	public void show(){
		mDlg.show();
	}
	
	@Override
	public void dismiss(){
		mDlg.dismiss();
	}
	
	private void initView(){
		rl = (LinearLayout) view.findViewById(R.id.wifi_dlg);
		BaseActivity.InitItemLaguage(rl);
		mIvClose = (ImageView) view.findViewById(R.id.wifi_close);
		mLvWifi = (ListView) view.findViewById(R.id.wifi_list);
		mIvRefresh = (TextView) view.findViewById(R.id.wifi_refresh);
		mIvClose.setOnClickListener(this);
		mIvRefresh.setOnClickListener(this);
		// The adapter keeps the list object DataCenter holds at this moment, so a later
		// replacement of mWifiList reaches it only through onUpdateWifiData.
		adapter = new MyAdapter(DataCenter.Instance().mWifiList); 
		mLvWifi.setAdapter(adapter);
		mLvWifi.setOnItemClickListener(mItemListener);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.wifi_refresh:
			// getScanResults returns the results of the last completed scan, and they replace the
			// shared list for every other user of DataCenter.
			DataCenter.Instance().mWifiList = (ArrayList<ScanResult>) mWifiManager.getScanResults();
			onUpdateWifiData();
			break;
		case R.id.wifi_close:
			dismiss();
			break;
		}
	}

	/**
	 * Rebinds the adapter to whatever list DataCenter holds now, so code that refreshes the shared
	 * list elsewhere can call this to update the rows.
	 */
	public void onUpdateWifiData(){
		adapter.setList(DataCenter.Instance().mWifiList);
		adapter.notifyDataSetChanged();
	}
	
	public void setWifiListener(OnWifiListener listener){
		mOnWifiListener = listener;
	}
	
	public interface OnWifiListener{
		void setWifi(String wifi);
	}
	
	private class MyAdapter extends BaseAdapter{
		private List<ScanResult> list;
		
		public MyAdapter(List<ScanResult> list){
			this.list = list;
		}
		
		/**
		 * Swaps in the new list and redraws. A null list shows zero rows because getCount checks
		 * for null.
		 */
		public void setList(List<ScanResult> list){
			this.list = list;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return (list == null)?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				// Views are looked up only when a row is first inflated, and the holder keeps them
				// for recycled rows.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wifi_list,null);
				holder.name = (TextView) convertView.findViewById(R.id.wifi_name);
				holder.signal = (ImageView) convertView.findViewById(R.id.wifi_signal);
				holder.lock = (ImageView)convertView.findViewById(R.id.wifi_lock);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			ScanResult scanResult = list.get(position);
			
			holder.name.setText(scanResult.SSID);
			// ScanResult.level is in dBm, so a larger absolute value means a weaker signal. For
			// example, a level of -75 gives 75, which fails the 100 and 80 tests and passes 70, so
			// the row gets wifi_ss_1, the same icon as the band above 80.
			if (Math.abs(scanResult.level) > 100) {
            	holder.signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_0));
            }else if (Math.abs(scanResult.level) > 80) {
            	holder.signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_1));
            }else if (Math.abs(scanResult.level) > 70) {
            	holder.signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_1));
            }else if (Math.abs(scanResult.level) > 60) {
            	holder.signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_2));
            }else if (Math.abs(scanResult.level) > 50) {
            	holder.signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_3));
            }else {
            	holder.signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.wifi_ss_4));
            }
			
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView name;
		ImageView signal;
		ImageView lock;
	}

}
