/*
 * Keeps cached Wi-Fi and mobile connection flags and tells registered listeners when either flag
 * changes. init must run first: it creates the listener lists, gets the ConnectivityManager, reads
 * the current state and registers a receiver for connectivity broadcasts, each of which rereads
 * the state. The query methods return the cached flags and refresh first only when both are false.
 * refreshNetworkState is the one place that updates the flags and calls listeners.
 */
package com.belribex.commons.base;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 网络状态监听
 */
public class NetworkMonitor
{
    private final static String TAG = NetworkMonitor.class.getSimpleName();

    /**
     * Listeners held weakly; on a change they are called before the strong ones, and a cleared
     * reference is logged instead of called.
     */
    private static List<WeakReference<NetworkChangeListener>> weakListeners;
    private static List<NetworkChangeListener> listeners;
    private static ConnectivityManager connectivityManager;
    /**
     * False until the first refresh, which makes that refresh store the flags and notify even when
     * both are false and so match the defaults.
     */
    private static boolean initialized = false;
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;

    // 工具类不允许实例化构造函数
    private NetworkMonitor()
    {
    }

    /**
     * 注册网络改变监听器
     * Init Network listener. Usually calling this in Application.
     * 在Application注册
     * <p/>
     * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
     *
     * @param app application
     */
    public static void init(Application app)
    {
        // Calling init again replaces both lists, dropping every registered listener, and
        // registers a second receiver.
        weakListeners = new ArrayList<>();
        listeners = new ArrayList<>();
        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        refreshNetworkState();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver networkReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                com.growingio.android.sdk.b.g.ʻ(intent);
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
                {
                    refreshNetworkState();
                }
            }
        };
        app.registerReceiver(networkReceiver, filter);
    }

    /**
     * is network available
     *
     * @return true if network is connected
     */
    public static boolean isNetworkAvailable()
    {
        // A cached true is returned without querying the system; the state is reread only when
        // both flags are false, so a drop from connected to disconnected shows up only after a
        // connectivity broadcast triggers a refresh.
        if (!wifiConnected && !mobileConnected)
        {
            refreshNetworkState();
        }
        return wifiConnected || mobileConnected;
    }

    /**
     * is wifi connected
     *
     * @return true if wifi is connected
     */
    public static boolean isWifiConnected()
    {
        if (!wifiConnected && !mobileConnected)
        {
            refreshNetworkState();
        }
        return wifiConnected;
    }

    /**
     * is mobile phone connected
     *
     * @return true if mobile phone is connected
     */
    public static boolean isMobileConnected()
    {
        if (!wifiConnected && !mobileConnected)
        {
            refreshNetworkState();
        }
        return mobileConnected;
    }

    /**
     * 添加网络状态改变监听器
     * you can add many listeners. maybe memory leak if you do a wrong operation
     *
     * @param listener listener
     */
    public static void addListener(NetworkChangeListener listener)
    {
        addListenerIfAbsent(listener);
    }

    /**
     * Compares by identity, so an equal but distinct listener is still added; null is ignored.
     */
    private static void addListenerIfAbsent(NetworkChangeListener listener)
    {
        if (listener == null)
            return;

        boolean registered = false;
        for (NetworkChangeListener reg : listeners)
        {
            if (reg == listener)
            {
                registered = true;
                break;
            }
        }

        if (!registered)
        {
            listeners.add(listener);
        }
    }

    /**
     * remove the listener
     *
     * @param listener listener
     */
    public static void removeListener(NetworkChangeListener listener)
    {
        if (listener != null)
        {
            removeReference(weakListeners, listener);
            // List.remove matches by equals, unlike the identity check used when adding.
            listeners.remove(listener);
        }
    }

    /**
     * Walks the list once, dropping cleared references it passes and stopping after removing the
     * first whose referent is object; cleared references after that match stay.
     */
    private static <T> void removeReference(List<WeakReference<T>> listeners, T object)
    {
        Iterator<WeakReference<T>> iterator = listeners.iterator();
        while (iterator.hasNext())
        {
            WeakReference<?> reg = iterator.next();
            if (reg.get() == null)
            {
                iterator.remove();
            }
            if (reg.get() == object && object != null)
            {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * get newest network state and notify listeners when it changed.
     */
    @SuppressLint("MissingPermission")
    private static void refreshNetworkState()
    {
        boolean wifi;
        boolean mobile;
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        wifi = isConnected(wifiInfo);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        mobile = isConnected(mobileInfo);
        // Example: cached wifi true and mobile false, then a refresh reading wifi false and mobile
        // true differs, so both flags are replaced and every listener receives (false, true); a
        // refresh reading the same pair notifies no one.
        if (!initialized || (wifiConnected != wifi || mobileConnected != mobile))
        {
            initialized = true;
            wifiConnected = wifi;
            mobileConnected = mobile;
            // message is built but not logged
            new StringBuilder("Wifi: ").append(wifiConnected).append(", mobile: ").append(mobileConnected);
            for (WeakReference<NetworkChangeListener> reference : weakListeners)
            {
                NetworkChangeListener listener = reference.get();
                if (listener != null)
                {
                    listener.onNetworkChanged(wifiConnected, mobileConnected);
                } else
                {
                    Log.e(TAG, "Callback has been GC.");
                }
            }
            for (NetworkChangeListener listener : listeners)
            {
                if (listener != null)
                {
                    listener.onNetworkChanged(wifiConnected, mobileConnected);
                }
            }
        }
    }

    private static boolean isConnected(NetworkInfo info)
    {
        // A network counts as connected only if its info exists, it is available, and either
        // isConnected is true or its detailed state is CONNECTED.
        return info != null && info.isAvailable() && (info.isConnected() || info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
    }

    public interface NetworkChangeListener
    {
        void onNetworkChanged(boolean isWifi, boolean isMobile);
    }
}
