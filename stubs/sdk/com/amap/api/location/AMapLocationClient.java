// Stand-in for the AMap location SDK's AMapLocationClient (not served here): reports the device's
// last known location (GPS or network provider of android.location.LocationManager) to the
// listener on the main thread, once or every interval. Without location permission it reports
// error 12, without any known location error 13, as AMap does. With needAddress the address parts come
// from android.location.Geocoder (left empty when it knows none).
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();

    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = locate();
            if (mListener != null) mListener.onLocationChanged(location);
            if (!mOption.isOnceLocation()) mHandler.postDelayed(this, mOption.getInterval());
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        mHandler.removeCallbacks(mTask);
        mHandler.post(mTask);
    }

    public void stopLocation() {
        mHandler.removeCallbacks(mTask);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private AMapLocation locate() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return error(12, "缺少定位权限");
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
            }
        } catch (SecurityException e) {
            return error(12, "缺少定位权限");
        }
        if (best == null) return error(13, "定位失败，没有可用的定位结果");
        AMapLocation location = new AMapLocation(best);
        if (mOption.isNeedAddress()) location.setAddress(address(best));
        return location;
    }

    /** The first address the Geocoder knows for the point, or null. */
    private Address address(Location point) {
        try {
            List<Address> list = new Geocoder(mContext).getFromLocation(point.getLatitude(), point.getLongitude(), 1);
            return list == null || list.isEmpty() ? null : list.get(0);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static AMapLocation error(int code, String info) {
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(code);
        location.setErrorInfo(info);
        return location;
    }
}
