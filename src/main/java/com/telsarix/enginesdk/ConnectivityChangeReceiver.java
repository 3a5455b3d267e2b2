/*
 * Relays Android connectivity-change broadcasts to a static set of observers. Callers add
 * observers with register and start listening with registerBroadcastReceiver, which registers one
 * shared receiver instance; onReceive then looks up the connected network type through SDKUtils
 * and passes it to every observer. The observer set and the instance are both guarded by the class
 * lock, which the synchronized static methods also hold.
 */
package com.telsarix.enginesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.HashSet;
import java.util.Iterator;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    private static ConnectivityChangeReceiver INSTANCE = null;

    private static HashSet<ConnectivityChangeReceiver.Observer> observerSet = new HashSet<ConnectivityChangeReceiver.Observer>();

    /**
     * Returns false for null or for an observer already in the set, as judged by its equals and
     * hashCode.
     */
    public static boolean register(ConnectivityChangeReceiver.Observer observer) {
        if (observer == null) {
            return false;
        }

        synchronized (ConnectivityChangeReceiver.class) {
            return observerSet.add(observer);
        }
    }

    public static boolean remove(ConnectivityChangeReceiver.Observer observer) {
        if (observer == null) {
            return false;
        }

        synchronized (ConnectivityChangeReceiver.class) {
            if (observerSet.isEmpty()) {
                return false;
            }

            return observerSet.remove(observer);
        }
    }

    /**
     * Calls each observer in HashSet order, which is unspecified, while holding the class lock, so
     * register and remove from other threads wait until every update returns.
     */
    private void notify(int connectedNetworkType) {
        synchronized (ConnectivityChangeReceiver.class) {
            if (observerSet.isEmpty() == false) {
                Iterator<ConnectivityChangeReceiver.Observer> iter = observerSet.iterator();
                while (iter.hasNext()) {
                    iter.next().update(connectedNetworkType);
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) == false) {
            return;
        }

        // The network type is only looked up when someone is listening.
        synchronized (ConnectivityChangeReceiver.class) {
            if (observerSet.isEmpty() == false) {
                notify(SDKUtils.getConnectedNetworkType(context));
            }
        }
    }

    protected static synchronized void registerBroadcastReceiver(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }

        // A second call returns early, so the receiver is registered once until
        // unregisterBroadcastReceiver clears the instance.
        if (INSTANCE == null) {
            INSTANCE = new ConnectivityChangeReceiver();
        } else {
            return;
        }

        IntentFilter tempIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(INSTANCE, tempIntentFilter);
    }

    protected static synchronized void unregisterBroadcastReceiver(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }

        if (INSTANCE == null) {
            return;
        }

        context.unregisterReceiver(INSTANCE);
        INSTANCE = null;
    }

    public interface Observer {
        public void update(int connectedNetworkType);
    }
}
