/*
 * Turns the GPS's positions into map coordinates: ddmmtoddd splits NMEA degree-minute values into
 * decimal degrees, and wgs84ToBd09 takes decimal WGS-84 degrees through the GCJ-02 polynomial
 * offset and then the BD-09 rotation and shift. Both return [longitude, latitude], and the class
 * keeps no state between calls.
 */
package com.dravovel.welllid

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class CoordinateTransform {
    /** The GPS's NMEA ddmm.mmmm (degrees times 100 plus minutes) to decimal degrees: [longitude, latitude]. */
    fun ddmmtoddd(longitude: Double, latitude: Double): DoubleArray =
        doubleArrayOf(degrees(longitude), degrees(latitude))

    private fun degrees(ddmm: Double): Double {
        // toInt truncates toward zero, so 11623.4567 gives 116 whole degrees and 23.4567 minutes,
        // and 23.4567 / 60 = 0.390945 makes 116.390945.
        val whole = (ddmm / 100).toInt()
        return whole + (ddmm - whole * 100) / 60
    }

    /** WGS-84 to GCJ-02 (Krasovsky offset), then GCJ-02 to BD-09: [longitude, latitude]. */
    fun wgs84ToBd09(longitude: Double, latitude: Double): DoubleArray {
        // The offset polynomials take positions relative to 105°E, 35°N.
        val x = longitude - 105.0
        val y = latitude - 35.0
        val radLat = latitude / 180.0 * PI
        val magic = 1 - EE * sin(radLat) * sin(radLat)
        val sqrtMagic = sqrt(magic)
        // Scales the polynomial's offset to degrees by the meridian radius of curvature, A(1 - EE)
        // / (1 - EE sin² lat)^1.5; the longitude line below uses the prime-vertical radius times
        // cos lat instead.
        val dLat = offsetLat(x, y) * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * PI)
        val dLon = offsetLon(x, y) * 180.0 / (A / sqrtMagic * cos(radLat) * PI)
        val gcjLon = longitude + dLon
        val gcjLat = latitude + dLat
        // BD-09 nudges the GCJ-02 point's polar radius and angle about the origin, then shifts it
        // by 0.0065 and 0.006 degrees.
        val z = sqrt(gcjLon * gcjLon + gcjLat * gcjLat) + 0.00002 * sin(gcjLat * X_PI)
        val theta = atan2(gcjLat, gcjLon) + 0.000003 * cos(gcjLon * X_PI)
        return doubleArrayOf(z * cos(theta) + 0.0065, z * sin(theta) + 0.006)
    }

    private fun offsetLat(x: Double, y: Double): Double =
        -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x)) +
            (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0 +
            (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0 +
            (160.0 * sin(y / 12.0 * PI) + 320.0 * sin(y * PI / 30.0)) * 2.0 / 3.0

    private fun offsetLon(x: Double, y: Double): Double =
        300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x)) +
            (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0 +
            (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0 +
            (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0

    companion object {
        /**
         * A and EE are the Krasovsky ellipsoid's semi-major axis in metres and its first
         * eccentricity squared.
         */
        private const val A = 6378245.0
        private const val EE = 0.00669342162296594323
        private const val X_PI = PI * 3000.0 / 180.0
    }
}
