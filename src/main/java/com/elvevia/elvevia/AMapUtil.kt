package com.elvevia.elvevia

import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint

/**
 * Converts a search-service point into a map point.
 */
object AMapUtil {
    fun convertToLatLng(latLonPoint: LatLonPoint): LatLng {
        return LatLng(latLonPoint.latitude, latLonPoint.longitude)
    }
}
