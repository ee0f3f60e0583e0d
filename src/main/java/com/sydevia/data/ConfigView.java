package com.sydevia.data;

import android.app.Activity;
import android.view.View;

/**
 * Binds one view of a screen to one field of a device config, for ConfigManager: the view with
 * id viewId shows the field named key of the config configName, parsed as beanClass.
 */
public class ConfigView {
    private final Activity activity;
    private final int viewId;
    private final String key;
    private final String configName;
    private final Class<?> beanClass;

    public ConfigView(Activity activity, int viewId, String key, String configName, Class<?> beanClass) {
        this.activity = activity;
        this.viewId = viewId;
        this.key = key;
        this.configName = configName;
        this.beanClass = beanClass;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getViewId() {
        return viewId;
    }

    /** The bound view, or null when the screen does not hold it. */
    public View getView() {
        return activity == null ? null : activity.findViewById(viewId);
    }

    /** Name of the bean field the view shows, e.g. "Secene". */
    public String getKey() {
        return key;
    }

    /** Name of the device config, e.g. "Camera.FishEye". */
    public String getConfigName() {
        return configName;
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }
}
