/*
 * Binds a list of device records to list rows. getView inflates or reuses a row, keeps its
 * ViewHolder under tag key Integer.MAX_VALUE and its position as the plain tag, then fills in
 * name, online icon, snapshot thumbnail, alarm toggle, battery and wake state, and cloud badge.
 * idrWeakAnim and refreshIDRItem later find a row by searching the list view for that position tag
 * and read the holder back, while updateDevState finds the state icon by its "dev_state:" tag, so
 * these tag schemes must stay in step with getView. Thumbnails load in UpdateImageTask, which uses
 * the image view's tag to drop results for a row that has been rebound. Cloud state arrives later
 * through CloudSupportListener calling changeCloudState.
 */
package com.sydevia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonTouch;
import com.ui.controls.XImages.XImagesListAdapter;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.model.IDRModel;
import com.xm.device.idr.view.IDRWeakWaitNoTxtView;
import com.sydevia.entity.AlarmInfoMapEntity;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.widget.CustomerRelativeLayout;
import com.sydevia.widget.MyListView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends DeviceListAdapterBase{
    private DisplayMetrics dm;
    /**
     * Screen width in pixels, measured only in the constructor and used to size each row's first
     * child to a 16:9 box.
     */
    private int mScreenWidth;
    /**
     * Holds the last function code sent to the click listener, but getView also overwrites it with
     * the device type of the row being bound.
     */
    private int type = -1;
    /**
     * Every ViewHolder created by getView is appended here in creation order.
     */
    private List<ViewHolder> mViewBuf = new ArrayList<ViewHolder>();

    /**
     * Child views of one row, looked up once when the row is inflated. mDefaultScaleType keeps the
     * layout's original scale type so that a recycled holder can restore it for device types that
     * do not crop.
     */
    class ViewHolder {
        RelativeLayout rl;
        ImageView mIvBackground;
        TextView mTvName;
        ImageView mIvState;
        ImageView mIvPlay;
        ButtonTouch mBtShare;
        CheckBox mBtAlarm;
        ButtonTouch mBtInfo;
        ButtonTouch mBtSetting;
        CustomerRelativeLayout AlarmRl;
        BatteryView mBatteryView;
        ImageView mCoverImageView;
        LinearLayout mCloudLl;
        ImageView mIvCloud;
        TextView mTvCloud;
        ImageView mRedTip;
        IDRWeakWaitNoTxtView mIDRWeakWaitNoTxtView;
        ImageView.ScaleType mDefaultScaleType;
    }

    /**
     * Backing data for the list. getView, idrWeakAnim and refreshIDRItem index into it by list
     * position, and updateData replaces it.
     */
    private List<SDBDeviceInfo> mDevInfoList;

    /**
     * Keeps a reference to the caller's list and reads the default display's metrics once to get
     * the screen width.
     */
    public DeviceListAdapter(Activity mActivity, MyListView listView, List<SDBDeviceInfo> lDevInfoList){
        this.mActivity = mActivity;
        this.mDevInfoList = lDevInfoList;
        this.mListView = listView;
        dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
    }

    /**
     * A null list counts as empty.
     */
    public int getCount() {
        return mDevInfoList == null ? 0 : mDevInfoList.size();
    }

    public Object getItem(int position) {
        return mDevInfoList == null ? null : mDevInfoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds the device at position to a row and returns that row. Each step sets both branches of
     * a visible state, because a recycled row still shows whatever the previous device left in it.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows are inflated without attaching to parent, and their children are looked up
        // once. The holder goes under key Integer.MAX_VALUE so the plain tag stays free for the
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity)
                    .inflate(R.layout.adapter_device_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rl = (RelativeLayout)convertView.findViewById(R.id.layoutRoot);
            BaseActivity.InitItemLaguage(viewHolder.rl);
            viewHolder.mIvBackground = (ImageView) convertView.findViewById(R.id.imageview);
            viewHolder.mDefaultScaleType = viewHolder.mIvBackground.getScaleType();
            viewHolder.mTvName = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.mIvState = (ImageView) convertView.findViewById(R.id.state_tv);
            viewHolder.mIvPlay = (ImageView) convertView.findViewById(R.id.play);
            viewHolder.mBtShare = (ButtonTouch) convertView.findViewById(R.id.dev_share);
            viewHolder.mBtAlarm = (CheckBox) convertView.findViewById(R.id.dev_mode);
            viewHolder.mBtInfo = (ButtonTouch) convertView.findViewById(R.id.dev_mess);
            viewHolder.mBtSetting = (ButtonTouch) convertView.findViewById(R.id.dev_set);
            viewHolder.AlarmRl = (CustomerRelativeLayout) convertView.findViewById(R.id.dev_mode_rl);
            viewHolder.mBatteryView = (BatteryView) convertView.findViewById(R.id.batteryView);
            viewHolder.mIDRWeakWaitNoTxtView = (IDRWeakWaitNoTxtView) convertView.findViewById(R.id.idrAnimView);
            viewHolder.mCoverImageView = (ImageView) convertView.findViewById(R.id.fish_eye_cover);
            viewHolder.mCloudLl = (LinearLayout) convertView.findViewById(R.id.cloud_state_ll);
            viewHolder.mIvCloud = (ImageView) convertView.findViewById(R.id.cloud_state_img);
            viewHolder.mTvCloud = (TextView) convertView.findViewById(R.id.cloud_state_tv);
            viewHolder.mRedTip = (ImageView) convertView.findViewById(R.id.red_tip);
            convertView.setTag(Integer.MAX_VALUE, viewHolder);
            mViewBuf.add(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(Integer.MAX_VALUE);
        }
        // The position tag is what idrWeakAnim and refreshIDRItem search for with findViewWithTag.
        // It is rewritten on every bind because recycled rows move between positions.
        convertView.setTag(position);

        try {
            // Reads the DEVICE_SHARE_ENABLE boolean from the application's manifest meta-data on
            // every bind and hides the share button when it is false. A missing key reads as false
            // through Bundle.getBoolean.
            boolean Share_is_open = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean("DEVICE_SHARE_ENABLE");
            if (!Share_is_open) {
                viewHolder.mBtShare.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each tab control carries the row position, so its click callback receives the position
        // of the row it was last bound to.
        viewHolder.mBtShare.setPosition(position);
        viewHolder.AlarmRl.setPosition(position);
        viewHolder.mBtInfo.setPosition(position);
        viewHolder.mBtSetting.setPosition(position);
        // Function codes passed to the click listener are 0 for share, 1 for the alarm area, 2 for
        // info, 3 for settings and 4 for the cloud badge.
        viewHolder.mBtShare.setOnClick(new ButtonTouch.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int position) {
                type = 0;
                if(mDevFunClickListener != null)
                    mDevFunClickListener.onFunClick(type, position);
            }
        });
        viewHolder.AlarmRl.setOnClick(new CustomerRelativeLayout.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int position) {
                type = 1;
                if(mDevFunClickListener != null)
                    mDevFunClickListener.onFunClick(type, position);
            }
        });
        viewHolder.mBtInfo.setOnClick(new ButtonTouch.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int position) {
                type = 2;
                if(mDevFunClickListener != null)
                    mDevFunClickListener.onFunClick(type, position);
            }
        });
        viewHolder.mBtSetting.setOnClick(new ButtonTouch.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int position) {
                type = 3;
                if(mDevFunClickListener != null)
                    mDevFunClickListener.onFunClick(type, position);
            }
        });
        // A plain click listener receives no position, so it captures the final position argument
        // of this getView call.
        viewHolder.mCloudLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 4;
                if(mDevFunClickListener != null)
                    mDevFunClickListener.onFunClick(type, position);
            }
        });
        // String tags prefixed by function let other code find a row's controls by device id, as
        // updateDevState does with the dev_state: prefix.
        String strDevId = G.ToString(mDevInfoList.get(position).st_0_Devmac);
        viewHolder.mBtShare.setTag("share:" + strDevId);
        viewHolder.mBtAlarm.setTag("alarm:" + strDevId);
        viewHolder.mBtInfo.setTag("info:" + strDevId);
        viewHolder.mBtSetting.setTag("setting:" + strDevId);
        viewHolder.mIvBackground.setTag(Integer.valueOf(position));
        viewHolder.mIvState.setTag("dev_state:" + strDevId);
        viewHolder.mCloudLl.setTag("cloud:" + strDevId);

        // Falls back to the device id when the record has no name bytes. Otherwise the name is
        // decoded as UTF-8 and its HTML entities are unescaped.
        String devName = strDevId;
        if (mDevInfoList.get(position).st_1_Devname != null) {
            devName = G.UnescapeHtml3(G.ToString(mDevInfoList.get(position).st_1_Devname, "UTF-8"));
        }
        viewHolder.mTvName.setText(devName);
        viewHolder.mIvState.setBackgroundResource(mDevInfoList.get(position).isOnline ? R.drawable.icon_online : R.drawable.icon_offline);

        // Only rows with a non-empty device id get a thumbnail; an empty id hides the background
        // image.
        if(!XUtils.contrast(strDevId, "")){
            type = mDevInfoList.get(position).st_7_nType;
            // Device types 10, 9 and 17 fill the frame with CENTER_CROP. Any other type restores
            // the saved default, which is needed because a recycled holder may still carry a
            // previous row's crop.
            if (type == 10 || type == 9 || type == 17) {
                viewHolder.mIvBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                viewHolder.mIvBackground.setScaleType(viewHolder.mDefaultScaleType);
            }

            // The snapshot path combines the device id with the shared current channel, so id X on
            // channel 0 reads X_0.jpg from the temporary photo directory.
            String szPicPath = MyApplication.PATH_PHOTO_TEMP + File.separator
                    + strDevId + "_" + DataCenter.Instance().nOptChannel + ".jpg";

            // The snapshot's EXIF header decides the cover. Only an SDK_FishEyeFrameSW frame shows
            // it; a null frame or any other frame class hides it.
            SDK_FishEyeFrame frame = FunSDK.JPGHead_Read_Exif(szPicPath);
            // 显示鱼眼的半圆内容遮盖
            if (frame != null) {
                if (frame instanceof SDK_FishEyeFrameSW) {
                    viewHolder.mCoverImageView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mCoverImageView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.mCoverImageView.setVisibility(View.GONE);
            }

            // A new task is started on every bind. The task tags the image view with this path, so
            // the result of an older bind for the same view is thrown away.
            new UpdateImageTask(mActivity, viewHolder.mIvBackground, szPicPath).execute();
            viewHolder.mIvBackground.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIvBackground.setVisibility(View.GONE);
        }

        // Gives the root's first child the full screen width and a 16:9 height. For example, 1080
        // px wide gives 1080 * 9 / 16 = 607 px after integer division.
        ViewGroup.LayoutParams p = ((RelativeLayout) convertView).getChildAt(0).getLayoutParams();
        if (p != null && mScreenWidth > 0) {
            p.width = mScreenWidth;
            p.height = mScreenWidth * 9 / 16;
        }

        // The toggle starts unchecked with the arming label. Only an online device with a matching
        // entry in the shared alarm list can show checked with the disarming label, and the first
        // entry whose id matches decides.
        if (DataCenter.Instance().getAlarmInfoMapEntityList() != null && mDevInfoList.get(position).isOnline) {
            viewHolder.mBtAlarm.setChecked(false);
            viewHolder.mBtAlarm.setText(FunSDK.TS("Alarm_Arming"));
            for (AlarmInfoMapEntity entityMap : DataCenter.Instance().getAlarmInfoMapEntityList()) {
                if (strDevId.equals(entityMap.getDevId())) {
                    if (entityMap.getAlarmInfo() != null) {
                        viewHolder.mBtAlarm.setChecked(entityMap.getAlarmInfo().Enable);
                        if (entityMap.getAlarmInfo().Enable)
                            viewHolder.mBtAlarm.setText(FunSDK.TS("Alarm_Disarming"));
                        else
                            viewHolder.mBtAlarm.setText(FunSDK.TS("Alarm_Arming"));
                    } else {
                        viewHolder.mBtAlarm.setChecked(false);
                        viewHolder.mBtAlarm.setText(FunSDK.TS("Alarm_Arming"));
                    }
                    break;
                }
            }
        } else {
            viewHolder.mBtAlarm.setText(FunSDK.TS("Alarm_Arming"));
            viewHolder.mBtAlarm.setChecked(false);
        }

        // IDR devices hide the alarm area and show battery and wake state. Other devices show play
        // and the alarm area, hide the battery and stop any wake animation left over from a
        // recycled row.
        if (Define.isIDR(mDevInfoList.get(position).st_7_nType)) {
            idrViewHandle(viewHolder, position, strDevId);
        } else {
            viewHolder.mIvPlay.setVisibility(View.VISIBLE);
            viewHolder.mBatteryView.setVisibility(View.GONE);
            viewHolder.AlarmRl.setVisibility(View.VISIBLE);
            if (viewHolder.mIDRWeakWaitNoTxtView != null) {
                viewHolder.mIDRWeakWaitNoTxtView.stopAll();
            }
        }

        // Requested on every bind; the answer is applied later by CloudSupportListener to this
        // holder.
        cloudHandle(viewHolder, strDevId);

        // location is inherited from the base class, and a non-negative value runs its position
        // animation on this row.
        if (location >= 0) {
            startPositionAnimation(convertView);
        }
        return convertView;
    }

    /**
     * Asks SysAbilityManager for the xmc.service abilities of device sn and hands the answer to a
     * listener bound to this row's holder.
     */
    private void cloudHandle(ViewHolder viewHolder, String sn) {
        SysAbilityManager.getInstance().isSupports(sn, false, new CloudSupportListener(this, viewHolder), "xmc.service");
    }

    public void resetAllDevSysAbilityData() {
        SysAbilityManager.getInstance().resetAllData();
    }

    /**
     * State codes come from CloudSupportListener. Codes 1, 2 and 3 show the badge, each with its
     * own text colour and icon; 0 and -1 hide it; any other value leaves the badge as it was. The
     * method is package-private so the listener can call it.
     */
    final void changeCloudState(ViewHolder viewHolder, int state) {
        if (viewHolder != null) {
            switch (state){
                case -1:
                case 0:
                    /* 不支持 */
                    viewHolder.mCloudLl.setVisibility(View.GONE);
                    break;
                case 1:
                    /* 正常 */
                    viewHolder.mCloudLl.setVisibility(View.VISIBLE);
                    viewHolder.mTvCloud.setTextColor(mActivity.getResources().getColor(com.ui.libs.R.color.theme_color));
                    viewHolder.mIvCloud.setImageResource(R.drawable.cloud_using);
                    break;
                case 2:
                    /* 开启 */
                    viewHolder.mCloudLl.setVisibility(View.VISIBLE);
                    viewHolder.mTvCloud.setTextColor(mActivity.getResources().getColor(R.color.warning_orange));
                    viewHolder.mIvCloud.setImageResource(R.drawable.cloud_warning);
                    break;
                case 3:
                    /* 未开启 */
                    viewHolder.mCloudLl.setVisibility(View.VISIBLE);
                    viewHolder.mTvCloud.setTextColor(mActivity.getResources().getColor(R.color.menu_text_color));
                    viewHolder.mIvCloud.setImageResource(R.drawable.cloud_unsupport);
                    break;
            }
            // The red tip shows for any positive state while the is_first_show_cloud setting is
            // still true, and it reads as true when unset. It is hidden for zero or negative
            // states.
            if (state > 0){
                boolean isFirstShowCloud = SPUtil.getInstance(mActivity).getSettingParam("is_first_show_cloud", true);
                if (isFirstShowCloud){
                    viewHolder.mRedTip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mRedTip.setVisibility(View.GONE);
                }
            } else {
                viewHolder.mRedTip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Supplies the current IDR state code for a device id; idrViewHandle switches on this code.
     */
    public interface IDRListener {
        public int getState(String sn);
    }

    public IDRListener mIDRListener;

    public void setIDRListener(IDRListener IDRListener) {
        mIDRListener = IDRListener;
    }

    /**
     * Puts the row at pos into the awaken animation if that row is on screen, finding it by its
     * position tag. It does nothing when no IDRListener is set or the row is not currently
     * attached.
     */
    public void idrWeakAnim(int pos) {
        if (mIDRListener != null) {
            SDBDeviceInfo info = mDevInfoList.get(pos);
            if (info != null) {
                View v = mListView.findViewWithTag(pos);
                if (v != null) {
                    ViewHolder vh = (ViewHolder) v.getTag(Integer.MAX_VALUE);
                    if (vh != null) {
                        vh.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_AWAKEN);
                    }
                }
            }
        }
    }

    private void idrViewHandle(ViewHolder viewHolder, int position, String strDevId) {
        viewHolder.AlarmRl.setVisibility(View.GONE);
        int power = Define.getPower(viewHolder.mBatteryView.getContext(), strDevId);
        // The battery shows only for an online device with a non-negative power reading. The
        // reading is masked to its low byte, so 0x164 becomes 0x64, which is 100.
        if (power >= 0) {
            viewHolder.mBatteryView.setLevel(power & 0xff);
            viewHolder.mBatteryView.setCharging(false);
            if (mDevInfoList.get(position).isOnline) {
                viewHolder.mBatteryView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mBatteryView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.mBatteryView.setVisibility(View.GONE);
        }
        viewHolder.mIDRWeakWaitNoTxtView.setTag(position);
        /**************************** IDR支持在线、逻辑休眠、离线、未唤醒四种状态 **********************************/
        if (mDevInfoList.get(position).isOnline) {
            // Each state code sets the status icon, the animation state and the play button
            // together. A code not listed here leaves all three as the previous bind left them.
            switch (mIDRListener.getState(strDevId)) {
                case 10000:
                    viewHolder.mIvState.setBackgroundResource(R.drawable.ic_sleep);
                    viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_AWAKEN);
                    viewHolder.mIvPlay.setVisibility(View.GONE);
                    break;
                case 10001:
                    viewHolder.mIvState.setBackgroundResource(R.drawable.icon_online);
                    viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_WEAK_SUCCESS);
                    viewHolder.mIvPlay.setVisibility(View.VISIBLE);
                    break;
                case 10002:
                    viewHolder.mIvState.setBackgroundResource(R.drawable.ic_sleep);
                    viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_WEAK_FAILURE);
                    viewHolder.mIvPlay.setVisibility(View.GONE);
                    break;
                case 10003:
                    // For this code IDRModel decides. If isWeak holds, the row looks online with
                    // play shown; else if isUnWeakUp holds, it gets the un-wake-up icon and state;
                    // otherwise it gets the sleep icon and state.
                    if (IDRModel.isWeak(strDevId)) {
                        viewHolder.mIvState.setBackgroundResource(R.drawable.icon_online);
                        viewHolder.mIvPlay.setVisibility(View.VISIBLE);
                        viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_WEAK_SUCCESS);
                    } else if (IDRModel.isUnWeakUp(strDevId)) {
                        viewHolder.mIvState.setBackgroundResource(R.drawable.ico_un_wake_up);
                        viewHolder.mIvPlay.setVisibility(View.GONE);
                        viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_UN_WEAK_UP);
                    } else {
                        viewHolder.mIvState.setBackgroundResource(R.drawable.ic_sleep);
                        viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_SLEEP);
                        viewHolder.mIvPlay.setVisibility(View.GONE);
                    }
                    break;
                case 10004:
                    viewHolder.mIvState.setBackgroundResource(R.drawable.prepare_sleep);
                    viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_SLEEP);
                    viewHolder.mIvPlay.setVisibility(View.GONE);
                    break;
            }
        } else {
            // An offline device skips the listener query and gets the offline animation with play
            // hidden.
            viewHolder.mIvPlay.setVisibility(View.GONE);
            viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_OFF_LINE);
        }
    }

    /**
     * Changes only the state icon of a visible row, found by the dev_state: tag that getView sets.
     * The isOnline value in the data list is not changed, so the next bind draws from the stored
     * value.
     */
    public void updateDevState(String devSn, boolean isOnline) {
        ImageView iv = (ImageView) mListView.findViewWithTag("dev_state:" + devSn);
        if(iv != null)
            iv.setBackgroundDrawable(isOnline
                    ? mActivity.getResources().getDrawable(R.drawable.icon_online)
                    : mActivity.getResources().getDrawable(R.drawable.icon_offline));
    }

    /**
     * Points the adapter at the given list and redraws. A null argument keeps the current list but
     * still notifies the view.
     */
    @Override
    public void updateData(List<SDBDeviceInfo> mlist) {
        if(mlist != null){
            SoftReference<List<SDBDeviceInfo>> sr = new SoftReference<List<SDBDeviceInfo>>(mlist);
            if(sr != null){
                this.mDevInfoList = sr.get();
                if(this.mDevInfoList == null){
                    this.mDevInfoList.clear();
                    this.mDevInfoList = mlist;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Applies an IDR state code to the on-screen row of device sn. It finds the position by a
     * linear search on device id, then the row by its position tag. It returns without change for
     * an empty sn, an unknown device or a row that is not on screen.
     */
    public void refreshIDRItem(ListView mlist, String sn, int state) {
        if (TextUtils.isEmpty(sn))
            return;
        int pos = -1;
        for (int i = 0; i < mDevInfoList.size(); i++) {
            if (G.ToString(mDevInfoList.get(i).st_0_Devmac).equals(sn)) {
                pos = i;
                break;
            }
        }
        if (pos < 0) return;
        View v = mlist.findViewWithTag(pos);
        if (v == null) return;
        ViewHolder vh = (ViewHolder) v.getTag(Integer.MAX_VALUE);
        if (vh == null) return;
        // An offline device gets the offline icon, a stopped animation and a visible play button,
        // whatever state was passed.
        if (!mDevInfoList.get(pos).isOnline) {
            vh.mIvState.setBackgroundResource(R.drawable.icon_offline);
            vh.mIDRWeakWaitNoTxtView.stopAll();
            vh.mIvPlay.setVisibility(View.VISIBLE);
            return;
        }
        /**************************** IDR支持在线、逻辑休眠、离线、未唤醒四种状态 **********************************/
        switch (state) {
            // Same state mapping as idrViewHandle, but driven by the passed state rather than by
            // IDRListener, so the two switches need to be changed together.
            case 10000:
                vh.mIvState.setBackgroundResource(R.drawable.ic_sleep);
                vh.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_AWAKEN);
                vh.mIvPlay.setVisibility(View.GONE);
                break;
            case 10001:
                vh.mIvState.setBackgroundResource(R.drawable.icon_online);
                vh.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_WEAK_SUCCESS);
                vh.mIvPlay.setVisibility(View.VISIBLE);
                break;
            case 10002:
                vh.mIvState.setBackgroundResource(R.drawable.ic_sleep);
                vh.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_WEAK_FAILURE);
                vh.mIvPlay.setVisibility(View.GONE);
                break;
            case 10003:
                if (IDRModel.isWeak(sn)) {
                    vh.mIvState.setBackgroundResource(R.drawable.icon_online);
                    vh.mIvPlay.setVisibility(View.VISIBLE);
                    vh.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_WEAK_SUCCESS);
                } else if (IDRModel.isUnWeakUp(sn)) {
                    vh.mIvState.setBackgroundResource(R.drawable.ico_un_wake_up);
                    vh.mIvPlay.setVisibility(View.GONE);
                    vh.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_UN_WEAK_UP);
                } else {
                    vh.mIvState.setBackgroundResource(R.drawable.ic_sleep);
                    vh.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_SLEEP);
                    vh.mIvPlay.setVisibility(View.GONE);
                }
                break;
            case 10004:
                vh.mIvState.setBackgroundResource(R.drawable.prepare_sleep);
                vh.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_SLEEP);
                vh.mIvPlay.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Decodes a snapshot thumbnail on a background thread and applies it on the UI thread, but
     * only while the image view still carries this task's path as its tag. The bitmap shown before
     * is kept under tag key R.id.state_tv so it can be recycled once it is replaced.
     */
    class UpdateImageTask extends AsyncTask<Void, Integer, Integer> {
        ImageView mImage;
        String mPath;
        String thumbnailPath;
        Bitmap mBitmap = null;

        UpdateImageTask(Context oContext, ImageView oImage, String strPath) {
            this.mImage = oImage;
            this.mPath = strPath;
            // Tagging in the constructor, before execute, marks this task as the newest for the
            // view. A later task for the same view overwrites the tag, and this task's result is
            // then discarded.
            oImage.setTag(strPath);
            thumbnailPath = MyApplication.PATH_DEVICE_TEMP;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Passes PATH_DEVICE_TEMP and a 352 by 288 size to getImageThumbnail. A null result
            // makes onPostExecute show the placeholder image.
            mBitmap = XImagesListAdapter.getImageThumbnail(thumbnailPath, mPath, 352, 288);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Object strPath = mImage.getTag();
            // When the tags differ, the view was rebound to another path, so the decoded bitmap is
            // recycled instead of shown.
            if (strPath != null && mPath.equals(strPath)) {
                Bitmap delBitmap = (Bitmap) mImage.getTag(R.id.state_tv);
                if (mBitmap != null) {
                    mImage.setImageBitmap(mBitmap);
                    File file = new File(mPath);
                    if (file != null) {
                        Long lLastTime = file.lastModified();
                        // Stores the snapshot file's modification time under key R.id.imageview,
                        // next to the bitmap.
                        mImage.setTag(R.id.imageview, lLastTime);
                    }
                    mImage.setTag(R.id.state_tv, mBitmap);
                } else {
                    mImage.setTag(R.id.state_tv, null);
                    mImage.setImageResource(R.drawable.monitor_bg);
                }
                // The earlier bitmap is recycled only after the view has been given the new bitmap
                // or the placeholder, so the view no longer displays it.
                if (delBitmap != null) {
                    delBitmap.recycle();
                }
            } else {
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
            }
        }
    }
}
