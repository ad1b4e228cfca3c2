/*
 * Reports whether the device is currently connected through its active network, and logs the
 * result each time it is asked.
 */
package net.ixleto.polaris_iexhibition.Model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import net.ixleto.polaris_iexhibition.Common.Log;

//-----------------------------------
//
//檢查網路使否異常 Model
//
//-----------------------------------
public class InternetStatusModel  {

    private ConnectivityManager mConnectivityManager;
    private NetworkInfo mNetworkInfo;

    private Context mContext;

    public InternetStatusModel(Context context) {
        mContext = context;
    }

    //檢查網路使否異常
    public boolean InternetCheck() {
        boolean result;
        // The service and network are read again on every call, so the answer reflects that
        // moment. No active network gives null and counts as offline.
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();

        if (mNetworkInfo != null && mNetworkInfo.isConnected()){
            Log.v("InternetStatusModel", "InternetChecktrue");
            result = true;
        }else {
            Log.v("InternetStatusModel", "InternetCheckfalse");
            result = false;
        }
        return result ;
    }
}
