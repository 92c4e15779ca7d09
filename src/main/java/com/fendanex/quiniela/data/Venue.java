package com.fendanex.quiniela.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.fendanex.quiniela.QuinielaApp;
import com.fendanex.quiniela.data.json.boleto.JsonVenue;

import java.util.HashMap;

public class Venue {
    private static final String TAG = "Venue";

    static HashMap<String, Venue> venues = new HashMap<String, Venue>();

    public String id;
    public String name;
    float distance;
    Location location;
    private static final float VENUE_IN_RADIO = 200; // distancia para decidir si estoy en si el bar
    private static final float VENUE_OUT_RADIO = 500; // distancia para decidir si estoy en si el bar
    private static final float VENUE_NEIGHBOURHOOD = 500; // distancia para decidir si estoy en si el bar

    public static Location cachedLocation = null;
    public static long expiryCachedLocation = 0;
    public static long EXPIRY_TIME = 1000 * 60;

    public Venue(JsonVenue jsonVenue) {
        this.id = jsonVenue.id;
        this.name = jsonVenue.name;
        try {
            double lat = Double.parseDouble(jsonVenue.lat);
            double lon = Double.parseDouble(jsonVenue.lon);
            location = new Location(name);
            location.setLatitude(lat);
            location.setLongitude(lon);

            Location lastLocation = getLastLocation();
            if (lastLocation == null) {
                distance = Float.MAX_VALUE;
            } else {
                if (location != null) {
                    distance = location.distanceTo(lastLocation);
                } else {
                    distance = Float.MAX_VALUE;
                }
            }
        } catch (NumberFormatException ex) {
            // invalid coordinates: the venue is registered without a location
            distance = Float.MAX_VALUE;
        }

        venues.put(this.id, this);
    }

    public boolean inTheVenue() {
        return distance < VENUE_IN_RADIO;
    }

    private boolean nearTheVenue() {
        return distance < VENUE_NEIGHBOURHOOD;
    }

    public boolean outOfTheVenue() {
        return distance > VENUE_OUT_RADIO;
    }

    public static Venue getClosestVenue() {
        float minDistance = Float.MAX_VALUE;
        Venue mVenue = null;
        Location lastLocation = getLastLocation();
        if (lastLocation == null) {
            Log.d(TAG, "[LOCATION] getClosestVenue - Last Location is null");
            return null;
        }
        Log.d(TAG, "[LOCATION] getClosestVenue - Last Location: [" +
                lastLocation.getLatitude() + "," + lastLocation.getLongitude() + "]");

        for (Venue venue : venues.values()) {
            if (venue.location == null) continue;
            float distance = venue.location.distanceTo(lastLocation);
            venue.distance = distance;

            if (distance < minDistance) {
                mVenue = venue;
                minDistance = distance;
            }
        }
        if (mVenue != null) {
            Log.d(TAG, "[LOCATION] Closest Venue: " + mVenue.name + " [" + mVenue.distance + "]");
        } else {
            Log.d(TAG, "[LOCATION] Closest Venue: Cannot find closest venue");
        }
        Data.closestVenue = mVenue;
        if (Data.nuevaInstalacion && mVenue != null && mVenue.nearTheVenue()) {
            Data.notifyNewInstallOnVenue(mVenue);
            Data.nuevaInstalacion = false;
        }
        return mVenue;
    }

    public static Location getLastLocation() {
        long currentTime = System.currentTimeMillis();
        if (expiryCachedLocation > currentTime)
            return cachedLocation;
        LocationManager mLocationManager = (LocationManager) QuinielaApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(QuinielaApp.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(QuinielaApp.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "[LOCATION] No Permission: Null location");
            cachedLocation = null;
            expiryCachedLocation = currentTime + EXPIRY_TIME;
            return null;
        }
        Location lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (lastKnownLocation == null) {
            Log.d(TAG, "[LOCATION] Null location");
            cachedLocation = null;
            expiryCachedLocation = currentTime + EXPIRY_TIME;
            return null;
        }
        Log.d(TAG, "[LOCATION] location found: " + lastKnownLocation.getLatitude() + ", " + lastKnownLocation.getLongitude());
        cachedLocation = lastKnownLocation;
        expiryCachedLocation = currentTime + EXPIRY_TIME;
        return lastKnownLocation;
    }
}
