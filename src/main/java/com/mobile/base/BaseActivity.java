/*
 * Sets up each screen's life cycle and the helpers its forms share. onCreate registers the screen,
 * records the display size and runs MyOnCreate, then translates the finished layout. onDestroy
 * frees the screen's resources and unregisters it. The form helpers find views by id and pick
 * their behaviour by the view's class. Spinners and two-state image checks keep their item values
 * as an int array in the view's tag. The same tag layout is shared by SetValue, GetIntValue,
 * onClick and setImageCheck. Other helpers build QR code bitmaps and push the phone's clock and
 * time zone to a device through FunSDK config calls.
 */
package com.mobile.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.LocationBean;
import com.lib.sdk.bean.TimeZoneBean;
import com.mobile.main.DataCenter;
import com.sydevia.utils.DeviceWifiManager;
import com.sydevia.widget.SpinnerSelectItem;
import com.ui.controls.dialog.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the app's screens. It registers the screen with FunSDK (GetId), calls MyOnCreate,
 * translates the layout's texts (InitItemLaguage), sends clicks to OnClicked, and offers the
 * form helpers keyed by view id.
 */
public abstract class BaseActivity extends FragmentActivity implements IFunSDKResult,
        View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The simple name of the runtime subclass, not of BaseActivity, so each screen logs under its
     * own name.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * In pixels, set in onCreate before MyOnCreate runs, so subclasses can already size views
     * there.
     */
    protected int mScreenWidth;
    protected int mScreenHeight;

    /**
     * Handle from FunSDK.RegUser, exposed through GetId and given back to FunSDK.UnRegUser in
     * onDestroy.
     */
    private int mUserId;
    /**
     * At most one prompt player exists at a time: playSound releases the previous one and
     * onDestroy releases the last.
     */
    private MediaPlayer mSoundPlayer;

    /**
     * The subclass must set its content view here, because the translation pass that follows walks
     * only the views present when this returns.
     */
    public abstract void MyOnCreate(Bundle savedInstanceState);

    /**
     * For an image check, the picture and value have already switched when this is called, so
     * GetIntValue reads the new value.
     */
    public abstract void OnClicked(int id);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first so that GetId is already valid inside MyOnCreate.
        mUserId = FunSDK.RegUser(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        MyOnCreate(savedInstanceState);
        // Runs after MyOnCreate so it sees the inflated layout, as android.R.id.content is the
        // parent of the set content view; views added later are not translated by this pass.
        InitItemLaguage((ViewGroup) findViewById(android.R.id.content));
    }

    @Override
    protected void onResume() {
        // Screens that act differently on a device's own hotspot learn it here, before their resume.
        initLoginMode(DeviceWifiManager.isXMDeviceWifi(DeviceWifiManager.getInstance(this).getSSID()));
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog comes from LoadingDialog.getInstance and is dismissed only when
        // IsSameDialog matches it to this activity.
        if (LoadingDialog.IsSameDialog(this)) {
            LoadingDialog.getInstance(this).dismiss();
        }
        if (mSoundPlayer != null) {
            mSoundPlayer.release();
            mSoundPlayer = null;
        }
        FunSDK.UnRegUser(mUserId);
        super.onDestroy();
    }

    /**
     * Told whether the phone is on a device hotspot. The base only reports it back.
     */
    protected boolean initLoginMode(boolean isAPMode) {
        return isAPMode;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // An image check is recognised by its five-int tag; a click asks for the other value, so
        // with off value 0 and on value 1 a shown 0 becomes 1 and a shown 1 becomes 0.
        if (v instanceof ImageView && tag instanceof int[] && ((int[]) tag).length == 5) {
            int[] check = (int[]) tag;
            setImageCheck((ImageView) v, check, check[4] == check[1] ? check[3] : check[1]);
        }
        // Called after the toggle above, so handlers see the new state.
        OnClicked(v.getId());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to the view's own handling, so clicks still fire.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The FunSDK handle of this screen, valid from the start of MyOnCreate until onDestroy.
     */
    public int GetId() {
        return mUserId;
    }

    /**
     * The device the user works on, set by the device list before a device screen opens.
     */
    public String GetCurDevId() {
        // Read from DataCenter on each call, so it follows later changes to strOptDevID.
        return DataCenter.Instance().strOptDevID;
    }

    public LoadingDialog getLoadingDlg() {
        return LoadingDialog.getInstance(this);
    }

    /**
     * Replaces each text and hint in the tree by its translation: layouts carry text keys.
     */
    public static void InitItemLaguage(ViewGroup root) {
        // A null root, as when the content view is missing, ends the pass.
        if (root == null) {
            return;
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Containers are recursed into, so text views at any depth are reached; a container
            // itself gets no text change.
            if (child instanceof ViewGroup) {
                InitItemLaguage((ViewGroup) child);
            } else if (child instanceof TextView) {
                TextView tv = (TextView) child;
                // The contents of an EditText are left as typed, while its hint is still
                // translated; empty texts are left as they are.
                if (!(tv instanceof EditText) && tv.getText().length() > 0) {
                    tv.setText(FunSDK.TS(tv.getText().toString()));
                }
                if (tv.getHint() != null) {
                    tv.setHint(FunSDK.TS(tv.getHint().toString()));
                }
            }
        }
    }

    public static String getFullName(String name, int channel) {
        // The static form takes the channel from the caller; the instance form below uses
        // DataCenter's nOptChannel.
        return HandleConfigData.getFullName(name, channel);
    }

    public String getFullName(String name) {
        return HandleConfigData.getFullName(name, DataCenter.Instance().nOptChannel);
    }

    public void openActivity(Class<? extends Activity> cls) {
        startActivity(new Intent(this, cls));
    }

    public void ListenButtons(int[] ids) {
        for (int id : ids) {
            View v = findViewById(id);
            // Ids absent from the current layout are skipped, so one id list can serve layouts
            // that lack some buttons.
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    public String GetEditText(int id) {
        // The view must be a TextView or absent; a missing view gives "" and the text is trimmed,
        // so "  abc " reads as "abc".
        TextView tv = (TextView) findViewById(id);
        return tv == null ? "" : tv.getText().toString().trim();
    }

    public void SetEditText(int id, String text) {
        // An EditText is a TextView, so this is the same as SetTextView.
        SetTextView(id, text);
    }

    public void SetTextView(int id, String text) {
        TextView tv = (TextView) findViewById(id);
        if (tv != null) {
            tv.setText(text);
        }
    }

    public void SetEnable(int id, boolean enabled) {
        View v = findViewById(id);
        if (v != null) {
            v.setEnabled(enabled);
        }
    }

    public void SetViewVisibility(int id, int visibility) {
        View v = findViewById(id);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    public int SetValue(int id, String value) {
        View v = findViewById(id);
        // Any TextView qualifies; returns 0 when set and -1 when the id is missing or is not a
        // text view.
        if (v instanceof TextView) {
            ((TextView) v).setText(value);
            return 0;
        }
        return -1;
    }

    public int SetValue(int id, boolean value) {
        // True becomes 1, so a CheckBox is checked.
        return SetValue(id, value ? 1 : 0);
    }

    /**
     * A CheckBox is checked by 1, a SeekBar moves to the value, a Spinner selects the item whose
     * value (its tag) matches, an image check shows the image of that value, a text shows it.
     */
    public int SetValue(int id, int value) {
        View v = findViewById(id);
        // CheckBox is tested before TextView because CheckBox extends TextView; in the other order
        // a checkbox would get "1" as its label.
        if (v instanceof CheckBox) {
            ((CheckBox) v).setChecked(value == 1);
        } else if (v instanceof TextView) {
            ((TextView) v).setText(String.valueOf(value));
        } else if (v instanceof SeekBar) {
            ((SeekBar) v).setProgress(value);
        } else if (v instanceof Spinner || v instanceof SpinnerSelectItem) {
            // A SpinnerSelectItem is unwrapped to its inner Spinner, and the tag is the value
            // table set by InitSpinnerText. With values {10, 20, 30}, a value of 20 selects
            // position 1; a value not in the table leaves the selection unchanged.
            Spinner sp = toSpinner(v);
            int[] values = (int[]) sp.getTag();
            for (int i = 0; values != null && i < values.length; i++) {
                if (values[i] == value) {
                    sp.setSelection(i);
                    break;
                }
            }
        } else if (v instanceof ImageView && v.getTag() instanceof int[]) {
            // Only onValue shows the on picture; any other value shows the off state.
            setImageCheck((ImageView) v, (int[]) v.getTag(), value);
        } else {
            // -1 for a missing id or an unhandled view type, 0 otherwise.
            return -1;
        }
        return 0;
    }

    public int GetIntValue(int id) {
        View v = findViewById(id);
        // CheckBox is tested before TextView, as in SetValue. A TextView must hold a whole number
        // after trimming, or Integer.parseInt throws NumberFormatException; an empty field throws
        // too.
        if (v instanceof CheckBox) {
            return ((CheckBox) v).isChecked() ? 1 : 0;
        } else if (v instanceof TextView) {
            return Integer.parseInt(((TextView) v).getText().toString().trim());
        } else if (v instanceof SeekBar) {
            return ((SeekBar) v).getProgress();
        } else if (v instanceof Spinner || v instanceof SpinnerSelectItem) {
            return GetIntValue(toSpinner(v));
        } else if (v instanceof ImageView && v.getTag() instanceof int[]) {
            // Index 4 holds the value shown, which setImageCheck keeps current.
            return ((int[]) v.getTag())[4];
        }
        // A missing or unhandled view reads as 0, which cannot be told apart from a real 0.
        return 0;
    }

    public int GetIntValue(Spinner sp) {
        int[] values = (int[]) sp.getTag();
        int pos = sp.getSelectedItemPosition();
        // Returns the value at the selected position, so values {10, 20, 30} at position 2 give
        // 30. With no selection the position -1 is returned as is, as is the bare position when
        // the spinner has no value table.
        return values == null || pos < 0 ? pos : values[pos];
    }

    /**
     * Has no spinner or image-check case, so those views give "".
     */
    public String GetStringValue(int id) {
        View v = findViewById(id);
        if (v instanceof CheckBox) {
            return ((CheckBox) v).isChecked() ? "1" : "0";
        } else if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        } else if (v instanceof SeekBar) {
            return String.valueOf(((SeekBar) v).getProgress());
        }
        return "";
    }

    public int InitSpinnerText(int id, String[] texts, int[] values) {
        // An id of a SpinnerSelectItem is unwrapped to its inner Spinner.
        return InitSpinnerText(toSpinner(findViewById(id)), texts, values);
    }

    /**
     * Fills the spinner; the item values go to its tag (position i is value i when values is null).
     */
    public int InitSpinnerText(Spinner sp, String[] texts, int[] values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, texts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        if (values == null) {
            // The default table maps each position to itself: three texts give {0, 1, 2}.
            values = new int[texts.length];
            for (int i = 0; i < texts.length; i++) {
                values[i] = i;
            }
        }
        sp.setTag(values);
        return 0;
    }

    private Spinner toSpinner(View v) {
        // Any other non-null view type makes the cast throw ClassCastException.
        return v instanceof SpinnerSelectItem ? ((SpinnerSelectItem) v).getSpinner() : (Spinner) v;
    }

    /**
     * An image that toggles between two pictures, each standing for a value; a click switches it
     * and GetIntValue reads the value shown.
     */
    public void InitImageCheck(int id, int offRes, int offValue, int onRes, int onValue) {
        ImageView iv = (ImageView) findViewById(id);
        // Tag layout shared with onClick, setImageCheck and GetIntValue: indexes 0 and 1 hold the
        // off picture and value, indexes 2 and 3 the on picture and value, and index 4 the value
        // shown, starting at off. Clicks toggle the image only once a listener is set, for example
        // through ListenButtons.
        int[] check = new int[]{offRes, offValue, onRes, onValue, offValue};
        iv.setTag(check);
        iv.setImageResource(offRes);
    }

    private void setImageCheck(ImageView iv, int[] check, int value) {
        // Any value other than onValue is stored as offValue, so index 4 only ever holds one of
        // the two. With off 0 and on 1, a value of 7 stores 0 and shows the off picture.
        check[4] = value == check[3] ? check[3] : check[1];
        iv.setImageResource(check[4] == check[3] ? check[2] : check[0]);
    }

    /**
     * Switches the password field between hidden and shown.
     */
    public void SetShowPsd(int id) {
        SetPassWordEditText(id);
    }

    public void SetShowPsd(int id, boolean show) {
        EditText et = (EditText) findViewById(id);
        // HideReturnsTransformationMethod shows the characters and PasswordTransformationMethod
        // masks them.
        et.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // After the switch, the cursor is placed at the end of the text.
        et.setSelection(et.getText().length());
    }

    /**
     * Switches the password field and returns true when its text is now shown.
     */
    public boolean SetPassWordEditText(int id) {
        EditText et = (EditText) findViewById(id);
        // A masked field gets shown and any other state gets masked, so two calls in a row return
        // true, then false.
        boolean show = et.getTransformationMethod() instanceof PasswordTransformationMethod;
        SetShowPsd(id, show);
        return show;
    }

    public AutoCompleteTextView InitAutoCompleteTextView(int id, int itemLayout, String[] items) {
        AutoCompleteTextView view = (AutoCompleteTextView) findViewById(id);
        view.setAdapter(new ArrayAdapter<String>(this, itemLayout, items));
        return view;
    }

    /**
     * Plays one of the app's voice prompts.
     */
    public void playSound(int rawId, String ttsText, String englishText) {
        if (mSoundPlayer != null) {
            mSoundPlayer.release();
        }
        // MediaPlayer.create returns null when the resource cannot be played; then nothing plays
        // and the field stays null until the next call.
        mSoundPlayer = MediaPlayer.create(this, rawId);
        if (mSoundPlayer != null) {
            mSoundPlayer.start();
        }
    }

    /**
     * A QR code of the content with the logo in its middle.
     */
    public Bitmap createCode(String content, Bitmap logo, BarcodeFormat format, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A one-module quiet zone instead of ZXing's wider default lets the code fill more of the
        // bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        // The logo covers the middle: level H keeps the code readable without it.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, size, size, hints);
        // The pixels are stored row by row: column x of row y sits at y*size+x, matching setPixels
        // with a stride of size.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap code = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        code.setPixels(pixels, 0, size, 0, 0, size, size);
        if (logo != null) {
            // The logo takes a fifth of each side and is centred: with a size of 500 it is 100
            // pixels square, drawn at 200,200.
            int side = size / 5;
            Bitmap scaled = Bitmap.createScaledBitmap(logo, side, side, true);
            new Canvas(code).drawBitmap(scaled, (size - side) / 2f, (size - side) / 2f, null);
        }
        return code;
    }

    public Drawable setTextDrawable(int resId) {
        Drawable drawable = ContextCompat.getDrawable(this, resId);
        // Compound drawables on a TextView need bounds before use; here they are the picture's own
        // size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Sets the device clock to the phone's local time, as DeviceManager.onTimeSyn does.
     */
    public void syncDevTime(int userId, String devId) {
        // The phone's local wall-clock time, with no zone in the text.
        String sysTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        FunSDK.DevSetConfigByJson(userId, devId, "OPTimeSetting",
                HandleConfigData.getSendData("OPTimeSetting", "0x1", sysTime), -1, 5000, 0);
    }

    /**
     * Sets the device time zone to the phone's, in minutes west.
     */
    public void syncDevTimeZone(int userId, String devId) {
        TimeZoneBean timeZoneBean = new TimeZoneBean();
        // ZONE_OFFSET is in milliseconds east of UTC, so UTC+8 gives 28800000 ms, or 480 minutes,
        // stored as -480. Only the standard offset is used; DST_OFFSET is not added.
        timeZoneBean.timeMin = -(Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET) / 60000);
        timeZoneBean.FirstUserTimeZone = 0;
        FunSDK.DevSetConfigByJson(userId, devId, "System.TimeZone",
                HandleConfigData.getSendData("System.TimeZone", "0x1", timeZoneBean), -1, 5000, 0);
    }

    /**
     * Also sends the device's location settings back with it, when they were read.
     */
    public void syncDevTimeZone(int userId, String devId, LocationBean location) {
        syncDevTimeZone(userId, devId);
        // When no location was read, only the time zone is sent.
        if (location != null) {
            FunSDK.DevSetConfigByJson(userId, devId, "General.Location",
                    HandleConfigData.getSendData("General.Location", "0x1", location), -1, 5000, 0);
        }
    }

    public void clearAllCookie() {
        // A null callback means the result of the removal is not reported back.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * The splash advert comes from an advertising service that this build does not include, so
     * ClientMessage holds no advert and the splash shows none.
     */
    public void getAdvertise(String adName) {
    }
}
