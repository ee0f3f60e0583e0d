package com.mobile.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment builds its view in MyOnCreate.
 */
public interface IBaseFragment {
    View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
