/*
 * Shows a month calendar in a pager, asks the device, cloud or message service which days of each
 * month have media, marks those days and passes the picked date to a listener. Pages are built
 * lazily through makeView, which sends one month query per page tagged with that page's month
 * offset. Answers arrive in OnFunSDKResult, are merged into the day map held through opsCalendar,
 * and the matching page is redrawn. The query path and the result path both lock on opsCalendar
 * because they share its month and year. A FunSDK user id is registered for the life of the dialog
 * and released once on cancel, day selection or dismiss.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.cloud.MediaDates;
import com.lib.sdk.bean.OPSCalendarMonth;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.cloudmedia.CloudMediaDatesBean;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.XUtils;
import com.xm.csee.R;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.adapter.CalendarPagerAdapter;
import com.sydevia.calendarpageview.CalendarPageView;
import com.sydevia.calendarpageview.support.OnDaySelectedChangedListener;
import com.sydevia.widget.ViewPager;
import com.sydevia.xinterface.ViewFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarDlg extends XMFamilyDialog implements ViewFactory , ViewPager.OnPageChangeListener, OnDaySelectedChangedListener, IFunSDKResult {
    public interface OnCalendarListener {
        void onDate(int mediaType, Date date);
    }

    private ViewPager pager;

    private boolean binit = true;

    private TextView dateTv;

    private ImageView leftIv, rightIv;

    private Activity activity;

    private HashMap<Integer, CalendarPageView> pageViewMap;

    /**
     * Month offset of the selected page relative to initCalendar, set by onPageSelected; the 6201,
     * 6202 and 6014 results redraw the page stored under this key.
     */
    private int position;

    private View layout;

    private String fileType = "h264";

    private CalendarPagerAdapter adapter;

    private boolean isFirstCreate = true;

    private int userId;

    private boolean userRegistered;

    public TextView no_tv, have_tv;

    private Calendar initCalendar;

    private OnCalendarListener ls;

    /**
     * Day map taken from opsCalendar once in initDataDlg; every page is handed this same map, so
     * an entry added for one month is visible to all pages.
     */
    private HashMap<Object, Boolean> fileMaps;

    private String deviceId;

    private OPSCalendarMonth opsCalendar;

    private int streamType;

    private int mediaType;// 0历史视频1云视频2云留言

    /**
     * 日历构造方法
     *
     * @param act
     * @param initCalendar 日历选择的时间
     * @param fileType     文件类型
     * @param mediaType    0历史视频1云视频2云留言
     * @param streamType
     */
    public CalendarDlg(Activity act, Calendar initCalendar, String fileType, int mediaType, int streamType) {
        super(act);
        this.activity = act;
        this.initCalendar = initCalendar == null ? Calendar.getInstance() : initCalendar;
        this.fileType = fileType;
        this.mediaType = mediaType;
        layout = LayoutInflater.from(activity).inflate(R.layout.dlg_calendar, null);
        BaseActivity.InitItemLaguage(GetRootLayout(layout));
        no_tv = (TextView) layout.findViewById(R.id.no_tv);
        have_tv = (TextView) layout.findViewById(R.id.have_tv);
        this.streamType = streamType;
        initLayoutDlg();
        initDataDlg();
    }

    // 绘制日历窗体
    private void initLayoutDlg() {
        pager = (ViewPager) layout.findViewById(R.id.dlg_calendar_viewpager);
        pager.setOnPageChangeListener(this);
        dateTv = (TextView) layout.findViewById(R.id.dlg_calendar_date_tv);
        leftIv = (ImageView) layout.findViewById(R.id.dlg_calendar_left_tv);
        leftIv.setOnClickListener(this);
        rightIv = (ImageView) layout.findViewById(R.id.dlg_calendar_right_tv);
        rightIv.setOnClickListener(this);

        setTitle(FunSDK.TS("SELECT_DATE"));
        // The dialog's own footer is reduced to a single cancel button, and the calendar layout is
        // placed in its content frame; onClick handles that button under R.id.left_btn.
        mXMDlgHolder.left_btn.setVisibility(View.VISIBLE);
        mXMDlgHolder.right_btn.setVisibility(View.GONE);
        mXMDlgHolder.line_tv.setVisibility(View.GONE);
        mXMDlgHolder.close_iv.setVisibility(View.GONE);
        mXMDlgHolder.left_btn.setText(FunSDK.TS("cancel"));
        mXMDlgHolder.content_fl.setVisibility(View.VISIBLE);
        mXMDlgHolder.content.setVisibility(View.GONE);
        mXMDlgHolder.content_fl.addView(layout);
        setOnClickListener(this);
    }

    // 初始化数据
    private void initDataDlg() {

        adapter = new CalendarPagerAdapter(this);
        // After the adapter is set, the pager starts at index Integer.MAX_VALUE / 2 (1073741823),
        // leaving room to page far backwards and forwards; onPageSelected subtracts this same
        // index to get a month offset.
        pager.setAdapter(adapter);
        // 设置当前页为中间的页面
        pager.setCurrentItem(Integer.MAX_VALUE / 2);

        // Results for this user id come back through OnFunSDKResult; userRegistered pairs with it
        // so releaseUser unregisters at most once and makeView can register again after a release.
        userId = FunSDK.RegUser(this);
        userRegistered = true;
        // Dismissing by any path also releases the user id; the flag in releaseUser makes this
        // harmless when cancel or day selection already released it.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                releaseUser();
            }
        });

        deviceId = DataCenter.Instance().strOptDevID;

        pageViewMap = new HashMap<Integer, CalendarPageView>();

        // Query template with the event pattern "*" and the constructor's file type; month and
        // year are overwritten before each request.
        opsCalendar = new OPSCalendarMonth();
        opsCalendar.setEvent("*");
        opsCalendar.setFileType(fileType);
        opsCalendar.setRev("");
        fileMaps = opsCalendar.getRecordMap(); // 日历时间集合
    }

    @Override
    public View makeView(int position) {
        CalendarPageView calendarView = null;
        // Returns null while the dialog is not shown, so no page is built and no query is sent
        // before show().
        if (!isShowing()) {
            return calendarView;
        }
        // Registers again if an earlier close released the id, because the query below needs a
        // live user id for its reply.
        if (!userRegistered) {
            userId = FunSDK.RegUser(this);
            userRegistered = true;
        }
        // Cloned so that adding months does not move initCalendar, which every other page still
        // uses as its base.
        Calendar calendar = (Calendar) (initCalendar == null ? Calendar.getInstance() : initCalendar.clone());
        calendarView = new CalendarPageView(activity);
        calendarView.setOnDaySelectListener(this);
        // 设置并更新日历的月份数
        calendar.add(Calendar.MONTH, position);
        calendarView.setInitCalendar(initCalendar);// 设置日历类的初始日期
        // position is a month offset: with initCalendar in March, position -2 gives January, and
        // +10 gives January of the next year because Calendar.add rolls the year.
        calendarView.setCurrentMonth(calendar);// 设置日历当前的日期

        calendarView.setFileCalendars(fileMaps);// 在日历标记出哪天有文件
        pageViewMap.put(position, calendarView);

        // Each media type sends one month query with position as the final argument;
        // Calendar.MONTH is zero-based, hence the +1 when the month is filled in.
        if (mediaType == 0) {
            synchronized (opsCalendar) { // 加锁
                opsCalendar.setMonth(calendar.get(Calendar.MONTH) + 1);
                opsCalendar.setYear(calendar.get(Calendar.YEAR));
                // Device query carrying opsCalendar's request text; its reply is handled in the
                // 5131 branch, which reads ex.seq as the page's month offset.
                FunSDK.DevCmdGeneral(userId, deviceId, 1446, "OPSCalendar", -1, 10000, opsCalendar.getSendMsg().getBytes(), -1, position);
            }
        } else if (mediaType == 1) {
            synchronized (opsCalendar) { // 加锁
                opsCalendar.setMonth(calendar.get(Calendar.MONTH) + 1);
                opsCalendar.setYear(calendar.get(Calendar.YEAR));

                // Start time is year, one-based month, day, then zero hour, minute and second,
                // converted by FunSDK.ToTimeType.
                int startTime[] = new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0};

                CloudDirectory.SearchMediaByMoth(userId, deviceId, 0, "Main", FunSDK.ToTimeType(startTime), position);
            }
        } else if (mediaType == 2) {
            synchronized (opsCalendar) { // 加锁
                opsCalendar.setMonth(calendar.get(Calendar.MONTH) + 1);
                opsCalendar.setYear(calendar.get(Calendar.YEAR));
                int startTime[] = new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0};
                MpsClient.SearchAlarmByMoth(userId, deviceId, 0, "MSG", FunSDK.ToTimeType(startTime), position);
            }
        }
        return calendarView;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    // 滑动页面切换日历月份时执行
    @Override
    public void onPageSelected(int position) {
        // Converts the pager index to a month offset: index 1073741822, one left of the start
        // index 1073741823, gives -1, the month before initCalendar.
        this.position = position - Integer.MAX_VALUE / 2;

        Calendar calendar = (Calendar) (initCalendar == null ? Calendar.getInstance() : initCalendar.clone());
        calendar.add(Calendar.MONTH, this.position);
        // The header is updated to the new month even when no stored page view is found below.
        dateTv.setText(XUtils.date2Str("yyyy/MM", calendar.getTime()));
        if (pageViewMap == null || this.position >= pageViewMap.size())
            return;

        // Applies the listener, base date, month and file map again to the page stored for this
        // offset, so it shows the latest marks.
        CalendarPageView calendarView = pageViewMap.get(this.position);
        if (calendarView != null) {
            calendarView.setOnDaySelectListener(this);
            calendarView.setInitCalendar(initCalendar);
            calendarView.setCurrentMonth(calendar);
            calendarView.setFileCalendars(fileMaps);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn: // 关闭对话框
                // Cancel closes the dialog, drops the SDK user id and resumes playback in either
                // playback activity if it was playing.
                onDismiss();
                releaseUser();
                if (activity instanceof PlayBackActivity) {
                    if (((PlayBackActivity) activity).isPlaying) {
                        ((PlayBackActivity) activity).resumePlayBack();
                    }
                } else if (activity instanceof CloudPlayBackActivity) {
                    if (((CloudPlayBackActivity) activity).isPlaying) {
                        ((CloudPlayBackActivity) activity).resumePlayBack();
                    }
                }
                break;
            case R.id.dlg_calendar_left_tv: // 点击左箭头切换上一个月份
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                break;
            case R.id.dlg_calendar_right_tv: // 点击右箭头切换下一个月份
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                break;
            default:
                break;
        }
    }

    public void setOnCalendarListener(OnCalendarListener ls) {
        this.ls = ls;
    }

    // 点击某天后触发该事件
    @Override
    public void onDaySelectedChanged(Calendar dateSelected) {
        if (ls != null) {
            ls.onDate(mediaType, dateSelected.getTime());
        }
        onDismiss();
        releaseUser();
    }

    /**
     * The flag makes repeated calls from cancel, day selection and the dismiss listener unregister
     * only once.
     */
    private void releaseUser() {
        if (userRegistered) {
            FunSDK.UnRegUser(userId);
            userRegistered = false;
        }
    }

    /**
     * Changes the base month that later makeView and onPageSelected calls offset from.
     */
    public void setInitDate(Calendar calendar) {
        initCalendar = calendar;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // A negative arg1 is an error and is shown to the user; otherwise the branch is chosen by
        // message id.
        if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
        } else {
            if (msg.what == 5131) {
                if (ex.pData != null) {
                    // Reply bytes are decoded as UTF-8; an empty string leaves the map unchanged.
                    String msgRet = G.ToString(ex.pData, "UTF-8");
                    if (!StringUtils.isStringNULL(msgRet)) {
                        synchronized (opsCalendar) { // 加锁

                            // Rebuilds the month from ex.seq so that opsCalendar has the requested
                            // month and year set before onParse, not whichever month the latest
                            // request left behind.
                            Calendar calendar = (Calendar) (initCalendar == null ? Calendar.getInstance()
                                    : initCalendar.clone());
                            calendar.add(Calendar.MONTH, ex.seq);

                            opsCalendar.setMonth(calendar.get(Calendar.MONTH) + 1);
                            opsCalendar.setYear(calendar.get(Calendar.YEAR));

                            // Only a successful parse redraws the page stored under ex.seq.
                            if (opsCalendar.onParse(msgRet)) {
                                CalendarPageView calendarView = pageViewMap.get(ex.seq);
                                if (calendarView != null) {
                                    calendarView.setFileCalendars(fileMaps);
                                }
                            }
                        }
                    }
                }
            } else if (msg.what == 6201) {
                if (ex.pData != null) {
                    MediaDates date = new MediaDates();
                    G.BytesToObj(date, ex.pData);
                    // Each of the st_3_nItemCount dates in the reply is marked true in the shared
                    // map; entries are only added here.
                    for (int i = 0; i < date.st_3_nItemCount; i++) {
                        fileMaps.put(date.st_4_date[i].getDate(), true);
                    }
                    // Redraws the currently selected page, not a page tied to the request.
                    CalendarPageView calendarView = pageViewMap.get(position);
                    if (calendarView != null) {
                        calendarView.setFileCalendars(fileMaps);
                    }
                }
            } else if (msg.what == 6202) {
                // Replaces opsCalendar's record map with the JSON parsed from ex.str before
                // redrawing the selected page; the 6014 branch does the same.
                opsCalendar.setRecordMap(new CloudMediaDatesBean().parseJson(ex.str));
                CalendarPageView calendarView = pageViewMap.get(position);
                if (calendarView != null) {
                    calendarView.setFileCalendars(fileMaps);
                }

            } else if (msg.what == 6014) {

                opsCalendar.setRecordMap(new CloudMediaDatesBean().parseJson(ex.str));
                CalendarPageView calendarView = pageViewMap.get(position);
                if (calendarView != null) {
                    calendarView.setFileCalendars(fileMaps);
                }
            }
        }
        return 0;
    }
}
