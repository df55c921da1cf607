package com.amap.api.services.geocoder;

/**
 * Stand-in for GeocodeResult (AMap search SDK; not served by any registry): only named by the
 * listener; forward geocoding is never run here.
 */
public class GeocodeResult {
}
