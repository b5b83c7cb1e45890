// Stand-in for the AMap location SDK's AMapLocation (not served here): an android.location.Location
// with AMap's error code and address fields (filled by the stand-in client from an android.location.Address).
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    private String errorInfo = "success";
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String streetNum = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    public String getErrorInfo() { return errorInfo; }
    public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }

    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNum() { return streetNum; }

    /** Takes the address parts from the Geocoder's address; parts it lacks stay empty. */
    void setAddress(Address a) {
        if (a == null) return;
        province = part(a.getAdminArea());
        city = part(a.getLocality());
        district = part(a.getSubLocality());
        street = part(a.getThoroughfare());
        streetNum = part(a.getSubThoroughfare());
    }

    private static String part(String s) {
        return s == null ? "" : s;
    }
}
