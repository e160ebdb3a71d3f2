/*
 * Answers connectivity questions from the ConnectivityManager's active network; isOnline just
 * delegates to isConnected.
 */
package com.telnovo.partnersminiscreentester.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnovo.partnersminiscreentester.App;

public class NetworkHelper {
    private static NetworkInfo getActiveNetworkInfo2() {
        ConnectivityManager connManager = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, so this helper yields null, and callers treat that as
        // no network.
        if (connManager == null) {
            return null;
        }
        return connManager.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Requires both an active network and a connected state; a network that is still
        // connecting yields false.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isMobileNetworkAvailable(){
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo2();

        if (activeNetworkInfo == null) {
            return false;
        }

        //should skip wifi network
        if(activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE){
            return false;
        }

        return activeNetworkInfo.isAvailable();
    }

    public static boolean isOnline() {
        return isConnected();
    }
}
