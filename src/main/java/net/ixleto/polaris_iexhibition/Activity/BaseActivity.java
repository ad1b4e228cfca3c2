/*
 * Gives every screen the same start-up order and a shared location fix. onCreate works out the
 * swipe distance and fetches the LocationManager before the six subclass steps, so those steps can
 * use both. onResume registers one listener with every enabled provider and onPause removes it, so
 * updates arrive only while the screen is in front.
 */
package net.ixleto.polaris_iexhibition.Activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's screens. Subclasses set their layout before calling super.onCreate, which
 * then runs their steps in order: setWindows, findView, setFontAwesome, initVars, setListener,
 * setLoadingAnim. While a screen is resumed it keeps the latest location fix in mLocation.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** Horizontal travel, in px, that counts as a swipe between pages. */
    public int gestureMinDistance;
    public LocationManager mLocationManager;
    public Location mLocation;
    /** "latitude,longitude" from a second location service; none is used, so it stays null. */
    public String baiduLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: a 1080 px wide screen gives 270 px, a quarter of its width.
        gestureMinDistance = (int) (getResources().getDisplayMetrics().widthPixels / 4f);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        setWindows();
        findView();
        setFontAwesome();
        initVars();
        setListener();
        setLoadingAnim();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Each enabled provider is asked for a fix at most once a second, with no minimum
            // distance. The last known fix of the first provider that has one fills mLocation, but
            // only while mLocation is still empty, so a fix kept from before a pause is not
            // replaced.
            for (String provider : mLocationManager.getProviders(true)) {
                mLocationManager.requestLocationUpdates(provider, 1000, 0, mLocationListener);
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && mLocation == null) {
                    mLocation = last;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the calls above throw SecurityException, and the screen
            // then holds no fix.
            mLocation = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // One listener instance is registered with every provider, so this single call stops them
        // all. mLocation keeps its last value.
        mLocationManager.removeUpdates(mLocationListener);
    }

    protected abstract void setWindows();

    protected abstract void findView();

    protected abstract void setFontAwesome();

    protected abstract void initVars();

    protected abstract void setListener();

    protected abstract void setLoadingAnim();
}
