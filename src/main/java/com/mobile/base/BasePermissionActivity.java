/*
 * Permission handling for activities. checkPermission asks RxPermissions for each listed
 * permission and routes each answer to the subclass: permissionGranted when allowed; otherwise it
 * shows one shared PermissionDialog whose confirm button opens the system permission settings,
 * reporting the choice through permissionResult. permissionForbidden is called only when the
 * system would still show a rationale. rxPermissions is created before the base onCreate runs, so
 * checkPermission must not be called earlier.
 */
package com.mobile.base;

import android.os.Bundle;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.sydevia.dialog.PermissionDialog;
import com.sydevia.utils.MobileInfoUtils;

import io.reactivex.functions.Consumer;

public abstract class BasePermissionActivity  extends BaseActivity{

    protected RxPermissions rxPermissions;
    protected PermissionDialog mPermissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the field already exists for any code that the base
        // onCreate runs.
        rxPermissions = new RxPermissions(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * 检查权限
     * @param permissionTitle   提示标题
     * @param permission        权限列表
     */
    protected boolean checkPermission(final String permissionTitle, final String... permission) {
        try {
            // A one-element array lets the anonymous callbacks write the outcome that the method
            // returns.
            final boolean[] result = {false};
            rxPermissions.requestEach(permission)
                    .subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            // Three cases per permission: granted; denied but still askable; or
                            // denied with no rationale available.
                            if (permission.granted) {
                                result[0] = true;
                                permissionGranted(permission);
                            } else if (permission.shouldShowRequestPermissionRationale) {
                                result[0] = false;
                                // Denied permission without ask never again
                                if (mPermissionDialog == null) {
                                    mPermissionDialog = new PermissionDialog();
                                }
                                // isAdded stops a second show of the same dialog when several
                                // permissions are refused in one request.
                                if(!mPermissionDialog.isAdded()) {
                                    mPermissionDialog.setTitle(permissionTitle);
                                    mPermissionDialog.setOperateListener(new PermissionDialog.OperateListener() {
                                        @Override
                                        public void onCancel() {
                                            result[0] = false;
                                            permissionResult(false, permission);
                                        }

                                        @Override
                                        public void onConfirm() {
                                            MobileInfoUtils.jumpToPermission(getApplicationContext());
                                            permissionResult(true, permission);
                                            result[0] = true;
                                        }
                                    });
                                    mPermissionDialog.show(getSupportFragmentManager(), "mPermissionDialog");
                                }
                                // Called even when the dialog was already showing, but only in
                                // this branch, not in the else branch below.
                                permissionForbidden(permission);
                            } else {
                                // Same dialog as the rationale branch, without the
                                // permissionForbidden call.
                                if (mPermissionDialog == null) {
                                    mPermissionDialog = new PermissionDialog();
                                }
                                if(!mPermissionDialog.isAdded()) {
                                    mPermissionDialog.setTitle(permissionTitle);
                                    mPermissionDialog.setOperateListener(new PermissionDialog.OperateListener() {
                                        @Override
                                        public void onCancel() {
                                            result[0] = false;
                                            permissionResult(false, permission);
                                        }

                                        @Override
                                        public void onConfirm() {
                                            MobileInfoUtils.jumpToPermission(getApplicationContext());
                                            permissionResult(true, permission);
                                            result[0] = true;
                                        }
                                    });
                                    mPermissionDialog.show(getSupportFragmentManager(), "mPermissionDialog");
                                }
                            }
                        }
                    });
            // Returns only what the subscriber wrote before subscribe returned; with several
            // permissions the last one handled wins, and later dialog button presses never change
            // this value.
            return result[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the request throws.
        return false;
    }

    /** 授予权限 */
    protected abstract void permissionGranted(Permission permission);
    /** 禁止权限 */
    protected abstract void permissionForbidden(Permission permission);
    /**
     * 权限检测结果
     * @param granted 是否已经授权
     */
    protected abstract void permissionResult(boolean granted, Permission permission);
}
