package com.ui.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ui.controls.dialog.LoadingDialog;

/**
 * App-wide UI helpers: the activity in front (CurActive), its wait dialog and toasts.
 * Init(application) keeps CurActive current: every activity becomes current when it is created
 * or resumed and stops being current when it is destroyed. SetCurActive sets it by hand.
 */
public class APP
{
    private static Activity sCurActive;
    private static Context sAppContext;

    /**
     * Called once from Application.onCreate.
     */
    public static void Init(Application app)
    {
        sAppContext = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                SetCurActive(activity);
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
                SetCurActive(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                if (sCurActive == activity)
                {
                    sCurActive = null;
                }
            }

            @Override
            public void onActivityStarted(Activity activity)
            {
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
            }
        });
    }

    public static Activity CurActive()
    {
        return sCurActive;
    }

    public static void SetCurActive(Activity activity)
    {
        sCurActive = activity;
    }

    /** Shows the loading dialog over the current activity. */
    public static void ShowWait()
    {
        if (sCurActive != null)
        {
            LoadingDialog.getInstance(sCurActive).show();
        }
    }

    public static void DismissWait()
    {
        if (sCurActive != null)
        {
            LoadingDialog.getInstance(sCurActive).dismiss();
        }
    }

    /** Short toast; may be called from any thread. */
    public static void ShowToast(final String text)
    {
        final Context context = sAppContext != null ? sAppContext
                : sCurActive != null ? sCurActive.getApplicationContext() : null;
        if (context == null)
        {
            return;
        }
        Runnable show = new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            show.run();
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
