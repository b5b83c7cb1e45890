// Stand-in for the AMap search SDK's geocoder.GeocodeSearch (not served here): answers through
// android.location.Geocoder (its listener form from API 33, else on a background thread) and calls
// the listener on the main thread. Geocode: rCode 1000 with the Geocoder's first point; when the
// Geocoder gives none, rCode 1804 (AMap's network error) with an empty list, since no AMap service
// is reached (an empty 1000 answer would make the caller ask again forever). Regeocode: rCode 1000
// with the Geocoder's first address line, or else the point's "lat,lon" text.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        String name = (query.getCity() == null ? "" : query.getCity()) + query.getLocationName();
        if (!Geocoder.isPresent()) {
            answerGeocode(null);
        } else if (Build.VERSION.SDK_INT >= 33) {
            new Geocoder(mContext).getFromLocationName(name, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answerGeocode(addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    answerGeocode(null);
                }
            });
        } else {
            new Thread(() -> {
                List<Address> addresses = null;
                try {
                    addresses = new Geocoder(mContext).getFromLocationName(name, 1);
                } catch (IOException | RuntimeException e) {
                    // no answer
                }
                answerGeocode(addresses);
            }).start();
        }
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        if (!Geocoder.isPresent()) {
            answerRegeocode(point, null);
        } else if (Build.VERSION.SDK_INT >= 33) {
            new Geocoder(mContext).getFromLocation(point.getLatitude(), point.getLongitude(), 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    answerRegeocode(point, addresses);
                }

                @Override
                public void onError(String errorMessage) {
                    answerRegeocode(point, null);
                }
            });
        } else {
            new Thread(() -> {
                List<Address> addresses = null;
                try {
                    addresses = new Geocoder(mContext).getFromLocation(point.getLatitude(), point.getLongitude(), 1);
                } catch (IOException | RuntimeException e) {
                    // keep the coordinates as the address
                }
                answerRegeocode(point, addresses);
            }).start();
        }
    }

    private void answerGeocode(List<Address> addresses) {
        List<GeocodeAddress> list = new ArrayList<>();
        if (addresses != null) {
            for (Address a : addresses) {
                if (a.hasLatitude() && a.hasLongitude()) list.add(new GeocodeAddress(new LatLonPoint(a.getLatitude(), a.getLongitude())));
            }
        }
        GeocodeResult result = new GeocodeResult(list);
        int rCode = list.isEmpty() ? 1804 : 1000;
        mHandler.post(() -> {
            if (mListener != null) mListener.onGeocodeSearched(result, rCode);
        });
    }

    private void answerRegeocode(LatLonPoint point, List<Address> addresses) {
        String text = point.getLatitude() + "," + point.getLongitude();
        if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
            text = addresses.get(0).getAddressLine(0);
        }
        RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(text));
        mHandler.post(() -> {
            if (mListener != null) mListener.onRegeocodeSearched(result, 1000);
        });
    }
}
