// Stand-in for the outside SDK location helper com.ss.android.common.d.b: the last known position as an Address.
package com.ss.android.common.d;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;

public class b {
    private final Context context;

    private b(Context context) {
        this.context = context.getApplicationContext();
    }

    public static b a(Context context) {
        return new b(context);
    }

    /** The last known location (network, then GPS) as an Address with latitude/longitude; null if none or not permitted. */
    @SuppressWarnings("MissingPermission")
    public Address a() {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) return null;
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) return null;
            Address address = new Address(Locale.getDefault());
            address.setLatitude(location.getLatitude());
            address.setLongitude(location.getLongitude());
            return address;
        } catch (Exception e) {
            return null;
        }
    }
}
