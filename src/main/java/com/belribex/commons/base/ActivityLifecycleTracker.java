/*
 * Turns per-activity lifecycle callbacks into app-level events: entering and leaving the app,
 * going to the background and back, and the home key. A count of live activities, which ignores
 * destruction for configuration changes, decides when the first activity arrives and when the last
 * one leaves. The names of the last paused and resumed activity decide whether a stop means the
 * whole app left the foreground. Subclasses override the empty hook methods, and an instance must
 * be registered with the Application to receive callbacks.
 */
package com.belribex.commons.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activity完整生命周期回调
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks
{
    private final static String TAG = ActivityLifecycleTracker.class.getSimpleName();

    /**
     * Live activity count; a recreation after a configuration change leaves it unchanged because
     * both the destroy and the following create are absorbed by recreatingCount.
     */
    private AtomicInteger activeCount = new AtomicInteger(0);
    // Activities destroyed for a configuration change whose new instance is not yet created.
    private int recreatingCount;
    private boolean appEntered, inBackground;
    private String pausedActivityName, resumedActivityName;
    private BroadcastReceiver homeKeyReceiver;


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // debug messages are built but not logged
        new StringBuilder().append(TAG).append(" onActivityCreated : ").append(activity.getClass().getName());
        // A create that follows a configuration-change destroy is the same screen coming back, so
        // it consumes one pending recreation instead of counting as a new activity.
        if (recreatingCount > 0)
        {
            recreatingCount--;
        }
        else if (activeCount.getAndIncrement() == 0)
        {
            // Registered on the application context when the count goes from 0 to 1, and
            // unregistered when it drops back to 0; it calls onHomePressed only while no activity
            // is recorded as paused.
            homeKeyReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    com.growingio.android.sdk.b.g.ʻ(intent);
                    String reason;
                    if (intent.getAction().equals("android.intent.action.CLOSE_SYSTEM_DIALOGS"))
                    {
                        reason = intent.getStringExtra("reason");
                        if (reason != null && reason.equals("homekey") && pausedActivityName == null)
                        {
                            new StringBuilder().append(TAG).append(" onHomePressed.");
                            onHomePressed();
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            activity.getApplicationContext().registerReceiver(homeKeyReceiver, intentFilter);

            appEntered = true;
            new StringBuilder().append(TAG).append(" onEnterApp.");
            onEnterApp(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        new StringBuilder().append(TAG).append(" onActivityStarted : ").append(activity.getClass().getName());

    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        String activityName = activity.getClass().getName();
        new StringBuilder().append(TAG).append(" onActivityResumed : ").append(activityName);
        pausedActivityName = null;
        resumedActivityName = activityName;
        // appEntered is true only for the first resume after onEnterApp, so onAppResume gets
        // isLaunch true once per app entry and false for each return from the background.
        if (inBackground || appEntered)
        {
            inBackground = false;
            new StringBuilder().append(TAG).append(" onAppResume : ").append(appEntered).append(", ").append(resumedActivityName);
            onAppResume(activity, appEntered);
            appEntered = false;
        }

    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        String activityName = activity.getClass().getName();
        new StringBuilder().append(TAG).append(" onActivityPaused : ").append(activityName);

        pausedActivityName = activityName;
        resumedActivityName = null;
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        String activityName = activity.getClass().getName();
        new StringBuilder().append(TAG).append(" onActivityStopped : ").append(activityName);
        // pausedActivityName is still set only if no other activity resumed since the pause.
        // Opening B from A resumes B before A stops, so nothing fires; pressing home stops A with
        // its name still recorded, so onAppPause runs with isExit taken from isFinishing.
        if (pausedActivityName != null)
        {
            inBackground = true;
            boolean finishing = activity.isFinishing();
            new StringBuilder().append(TAG).append(" onAppPause : ").append(finishing).append(", ").append(pausedActivityName);
            onAppPause(activity, finishing);
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        new StringBuilder().append(TAG).append(" onActivitySaveInstanceState : ").append(activity.getClass().getName());

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        new StringBuilder().append(TAG).append(" onActivityDestroyed : ").append(activity.getClass().getName());
        if (activity.isChangingConfigurations())
        {
            recreatingCount++;
        }
        else if (activeCount.decrementAndGet() == 0)
        {
            try
            {
                // Exceptions are swallowed here, such as the IllegalArgumentException the platform
                // throws for a receiver that is not registered.
                activity.getApplicationContext().unregisterReceiver(homeKeyReceiver);
            } catch (Exception e)
            {
            }

            // Resets all state so the next first create starts a fresh entry cycle.
            appEntered = inBackground = false;
            pausedActivityName = null;
            resumedActivityName = null;
            new StringBuilder().append(TAG).append(" onExitApp.");
            onExitApp(activity);
        }
    }

    //应用启动，也就是第一个activity 启动
    public void onEnterApp(Activity entryActivity)
    {
    }

    //最后一个activity 退出
    public void onExitApp(Activity exitActivity)
    {
    }


    public void onHomePressed()
    {

    }

    //每次应用切到前台  回调
    public void onAppResume(Activity resumedActivity, boolean isLaunch)
    {

    }


    //每次应用切到后台  回调
    public void onAppPause(Activity pausedActivity, boolean isExit)
    {

    }
}
