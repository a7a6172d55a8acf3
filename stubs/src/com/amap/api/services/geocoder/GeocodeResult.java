/*
 * Stand-in for the AMap search SDK's com.amap.api.services.geocoder.GeocodeResult: the answer of a
 * forward geocode. The app only names the type (in its listener); no forward geocode is made.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
