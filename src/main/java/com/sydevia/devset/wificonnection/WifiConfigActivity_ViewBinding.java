/*
 * Connects WifiConfigActivity's view fields to the views in its layout and later releases them.
 * The constructor without a view uses the window's decor view as the source; each lookup finds a
 * view by id and casts it to the field's type, and the quoted field name is used in the error
 * raised when the view is missing or of the wrong type. unbind clears the target reference first
 * and then every field.
 */
package com.sydevia.devset.wificonnection;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

public class WifiConfigActivity_ViewBinding implements Unbinder {
  private WifiConfigActivity target;

  @UiThread
  public WifiConfigActivity_ViewBinding(WifiConfigActivity target) {
    // Delegates to the two-argument constructor, so binding runs only once, in that constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WifiConfigActivity_ViewBinding(WifiConfigActivity target, View source) {
    this.target = target;

    target.mTxtWifi = Utils.findRequiredViewAsType(source, R.id.wifi, "field 'mTxtWifi'", TextView.class);
    target.mEtWifiPsd = Utils.findRequiredViewAsType(source, R.id.wifi_psd, "field 'mEtWifiPsd'", EditText.class);
    target.mBcPsdShow = Utils.findRequiredViewAsType(source, R.id.psd_show, "field 'mBcPsdShow'", ButtonCheck.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.route_title, "field 'mTitle'", XTitleBar.class);
    target.mBtnWifiConfig = Utils.findRequiredViewAsType(source, R.id.btn_route_set, "field 'mBtnWifiConfig'", BtnColorBK.class);
    target.mConnectQue = Utils.findRequiredViewAsType(source, R.id.connect_que, "field 'mConnectQue'", TextView.class);
    target.mImgWifiDrop = Utils.findRequiredViewAsType(source, R.id.wifi_drop, "field 'mImgWifiDrop'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiConfigActivity target = this.target;
    // A second unbind call throws here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtWifi = null;
    target.mEtWifiPsd = null;
    target.mBcPsdShow = null;
    target.mTitle = null;
    target.mBtnWifiConfig = null;
    target.mConnectQue = null;
    target.mImgWifiDrop = null;
  }
}
