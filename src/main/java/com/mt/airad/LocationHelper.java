/*
 * Gathers the device's position, turns it into place names and hands both to AdRequestHelper as
 * string parameter maps. refreshLocation checks the fine-location permission, calls
 * requestGpsLocation and then requestCellLocation, which posts the GSM cell identity as JSON to a
 * web service and reads back latitude and longitude. Unless the device moved less than
 * Config.threshold since the stored position, the coordinates go out with fetchLongLat.
 * reverseGeocode then asks a geocoding service for up to three place names, and the extended map
 * is stored in Config.params and sent with fetchLocation. The HTTP requests made here block the
 * calling thread.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves location-based information through the Google Geolocation, Maps
 * Cell ID and Geocoding services.
 * 
 */
final class LocationHelper {
    // HTTP request object.
    private HttpPost postRequest = null;

    private Activity activity;
    private LocationManager locationManager;
    private AdRequestHelper geoService;
    private PrefsCache prefs;
    private Config config;

    // True until the first location has been handled.
    private boolean firstFix = true;

    // Get position from location manager.
    private String provider;
    private Criteria criteria;

    protected LocationHelper( AirAD ad ) {
        activity = ad.activity;
        locationManager = (LocationManager) activity
                .getSystemService( Context.LOCATION_SERVICE );
        geoService = new AdRequestHelper( ad );
        prefs = PrefsCache.getInstance( activity );
        config = Config.getInstance();
    }

    /**
     * Returns the parsed body of a GET request, or null when the status is not 200 or the request
     * or JSON parsing fails.
     */
    private static JSONObject requestJson( String urlStr ) {
        HttpGet getRequest = new HttpGet( urlStr );
        HttpResponse response = null;
        JSONObject json = null;
        try {
            response = new DefaultHttpClient().execute( getRequest );
            if ( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
                String jsonStr = EntityUtils.toString( response.getEntity() );
                json = new JSONObject( jsonStr );
            }
        } catch ( ClientProtocolException e ) {
        } catch ( IOException e ) {
        } catch ( JSONException e ) {
        }
        return json;
    }

    private static String[] reverseGeocode( final Location location ) {
        // Reverse-geocode device location to determine region to send along
        // with request.
        String[] addressElements = {
                "0" , "0" , "0"
        };
        // Each slot defaults to "0", so a failed or partial lookup still yields three entries for
        // the P, C and A parameters.
        String geoReq = "http://maps.google.com/maps/api/geocode/json?latlng="
                + location.getLatitude() + "," + location.getLongitude()
                + "&sensor=true&language=en";
        JSONObject json = requestJson( geoReq );

        if ( json != null ) {
            JSONArray addressTypes, results, components;
            JSONObject result, component;
            String tmp;
            int resultsLen, componentsLen;
            int i = 0;
            try {
                tmp = json.getString( "status" );
                if ( tmp.equals( "OK" ) ) {
                    List addressWanted = Arrays.asList( new String[] {
                            "administrative_area_level_1" , "locality" ,
                            "sublocality"
                    } );
                    // Iterating through appropriate JSON array to fill in all
                    // the appropriate address elements.
                    results = json.getJSONArray( "results" );
                    resultsLen = results.length();
                    // The last result and its last component are taken as the country. An empty
                    // results or components array makes the index -1, getJSONObject throws, and
                    // the catch keeps the defaults.
                    result = results.getJSONObject( resultsLen - 1 );
                    components = result.getJSONArray( "address_components" );
                    componentsLen = components.length();
                    component = components.getJSONObject( componentsLen - 1 );
                    tmp = component.getString( "long_name" );
                    // Only for China are the three levels filled from the results; any other
                    // country name goes to slot 0, and slots 1 and 2 stay "0".
                    if ( tmp.equals( "China" ) ) {
                        // Walks at most four results from the end toward the start. It takes the
                        // first component name of each result whose first type is one of the
                        // wanted levels, until three slots are filled. Example: with 6 results it
                        // checks indices 5, 4, 3 and 2.
                        for ( int f = 0 ; f < Math.min( resultsLen , 4 ) ; f++ ) {
                            if ( i >= 3 ) {
                                break;
                            }
                            addressTypes = results.getJSONObject( resultsLen - f - 1 )
                                    .getJSONArray( "types" );
                            tmp = addressTypes.getString( 0 );
                            if ( addressWanted.contains( tmp ) ) {
                                addressElements[i] = results
                                        .getJSONObject( resultsLen - f - 1 )
                                        .getJSONArray( "address_components" )
                                        .getJSONObject( 0 ).getString(
                                                "long_name" );
                                i++;
                            }
                        }
                    } else {
                        addressElements[0] = tmp;
                    }
                }
            } catch ( JSONException e ) {
            }
        }
        return addressElements;
    }

    // Looks up the best GPS provider; the resulting location is discarded, so
    // this always returns null.
    private Location requestGpsLocation() {
        boolean gpsAvailable;
        locationManager = (LocationManager) activity
                .getSystemService( Context.LOCATION_SERVICE );
        gpsAvailable = locationManager != null
                && locationManager.isProviderEnabled( "gps" );
        if ( gpsAvailable ) {
            try {
                criteria = new Criteria();
                criteria.setAccuracy( Criteria.ACCURACY_FINE );
                criteria.setAltitudeRequired( false );
                criteria.setBearingRequired( false );
                criteria.setCostAllowed( false );
                criteria.setSpeedRequired( false );
                criteria.setPowerRequirement( Criteria.POWER_LOW );
                provider = locationManager.getBestProvider( criteria , true );
                new Location( provider );
                criteria = null;
                provider = null;
            } catch ( IllegalArgumentException e ) {
                // Exception parsing location (unlikely to happen).
            } catch ( SecurityException e ) {
                // Missing location permissions.
            }
        }
        return null;
    }

    /**
     * Returns null in any of these cases: no READ_PHONE_STATE permission, no TelephonyManager, a
     * non-GSM cell, an operator string shorter than five characters, or a request that throws
     * before a Location is created.
     */
    private Location requestCellLocation() {
        if ( !DeviceInfo.checkPermission( activity ,
                "android.permission.READ_PHONE_STATE" ) ) {
            return null;
        }
        TelephonyManager tManager = (TelephonyManager) activity
                .getSystemService( Context.TELEPHONY_SERVICE );
        if ( tManager == null ) {
            return null;
        }
        // A CDMA phone has no GSM cell to look up.
        CellLocation location = tManager.getCellLocation();
        GsmCellLocation cellLocation = location instanceof GsmCellLocation ? (GsmCellLocation) location : null;
        if ( cellLocation == null ) {
            return null;
        }
        // MCC (3 digits) + MNC (2 or 3); empty without a SIM or network.
        String operator = tManager.getNetworkOperator();
        if ( operator.length() < 5 ) {
            return null;
        }
        String responseStr;
        DefaultHttpClient httpClient;
        StringEntity stringEntity;
        BufferedReader reader;
        HttpEntity entity;
        int cell_id = cellLocation.getCid();
        int location_area_code = cellLocation.getLac();
        // The first three digits are the country code and the rest the network code: operator
        // "12345" gives 123 and 45. A non-numeric operator makes Integer.valueOf throw
        // NumberFormatException, which is not caught here.
        int mobile_country_code = Integer.valueOf( operator.substring( 0 , 3 ) );
        int mobile_network_code = Integer.valueOf( operator.substring( 3 ) );
        Location retLocation = null;
        try {
            // Form JSON object for posting to the location given by Google
            // Cell ID API.
            JSONObject json = new JSONObject();
            JSONArray cellTowers = new JSONArray();
            JSONObject tmp = new JSONObject();
            tmp.put( "cell_id" , cell_id );
            tmp.put( "location_area_code" , location_area_code );
            tmp.put( "mobile_country_code" , mobile_country_code );
            tmp.put( "mobile_network_code" , mobile_network_code );
            cellTowers.put( tmp );
            // The body carries version, host, request_address and a one-element cell_towers array
            // with the four values above.
            json.put( "version" , "1.1.0" );
            json.put( "host" , "maps.google.com" );
            json.put( "request_address" , true );
            // Add the details of cellTowers to the JSON object for posting
            // to Google.
            json.put( "cell_towers" , cellTowers );
            // Post the request and read the response body.
            httpClient = new DefaultHttpClient();
            postRequest = new HttpPost( "http://www.google.hk/loc/json" );
            stringEntity = new StringEntity( json.toString() );
            postRequest.setEntity( stringEntity );
            HttpResponse resp = httpClient.execute( postRequest );
            entity = resp.getEntity();
            reader = new BufferedReader( new InputStreamReader(
                    entity.getContent() ) );
            StringBuffer sb = new StringBuffer();
            try {
                String line = reader.readLine();
                while ( line != null ) {
                    sb.append( line );
                    line = reader.readLine();
                }
            } finally {
                // Closing in finally releases the response stream even when a read fails midway.
                reader.close();
            }
            responseStr = sb.toString();
            json = new JSONObject( responseStr );
            // retLocation is assigned before the coordinates are read. A JSONException from a
            // missing key therefore returns this Location with its default coordinates instead of
            // null.
            retLocation = new Location( "" );
            retLocation.setLatitude( Double
                    .parseDouble( json.getJSONObject( "location" ).getString(
                            "latitude" ) ) );
            retLocation.setLongitude( Double.parseDouble( json
                    .getJSONObject( "location" ).getString( "longitude" ) ) );
            postRequest = null;
        } catch ( JSONException e ) {
        } catch ( UnsupportedEncodingException e ) {
        } catch ( IOException e ) {
        }
        return retLocation;
    }

    // Parses a "longitude,latitude" string.
    public final Location parseLocation( String locationStr ) {
        // Expects longitude before latitude, split at the first comma: "10.5,20.25" gives
        // longitude 10.5 and latitude 20.25. Without a comma indexOf returns -1 and substring
        // throws StringIndexOutOfBoundsException; non-numeric parts throw NumberFormatException.
        Location out = new Location( "" );
        int commaIdx = locationStr.indexOf( ',' );
        String longitude = locationStr.substring( 0 , commaIdx );
        String latitude = locationStr.substring( commaIdx + 1 );
        out.setLongitude( Double.parseDouble( longitude ) );
        out.setLatitude( Double.parseDouble( latitude ) );
        return out;
    }

    /**
     * Only the cell lookup supplies loc, because requestGpsLocation returns null. Without the
     * fine-location permission nothing is requested and nothing is sent.
     */
    protected final void refreshLocation() {
        Location loc = null;
        HashMap<String , String> paramsDict = new HashMap<String , String>();
        boolean hasPermission = DeviceInfo.checkPermission( activity ,
                "android.permission.ACCESS_FINE_LOCATION" );

        if ( hasPermission ) {
            requestGpsLocation();
            loc = requestCellLocation();
        }
        if ( loc != null ) {
            double longitude = loc.getLongitude();
            double latitude = loc.getLatitude();

            // The first fix in this object's life is sent without comparison and without storing
            // LO and LA. The next fix is therefore compared against whatever the preferences held
            // before, 0.0 if never written. Example: stored 116.0 and 40.0 against new 116.3 and
            // 40.2 differ by less than 0.5 on both axes, so the method returns without sending.
            if ( !firstFix ) {
                // Compare location since last launch to see if resend is
                // necessary.
                boolean conditionLongitude = ( Math
                        .abs( prefs.getFloat( "LO" ) - (float) longitude ) < Config.threshold );
                boolean conditionLatitude = ( Math.abs( prefs
                        .getFloat( "LA" ) - (float) latitude ) < Config.threshold );
                // Both axes must be within the threshold to skip; a move beyond it on either axis
                // stores the new position and sends it.
                if ( conditionLongitude && conditionLatitude ) {
                    // Moved less than the threshold defined in Config.
                    return;
                }
                prefs.putValue( "LO" , (float) longitude );
                prefs.putValue( "LA" , (float) latitude );
            } else {
                firstFix = false;
            }
            // Its current longitude and latitude.
            paramsDict.put( "LO" , Double.toString( loc.getLongitude() ) );
            paramsDict.put( "LA" , Double.toString( loc.getLatitude() ) );
            // fetchLongLat receives the same map object that gets P, C and A added right after
            // this call.
            geoService.fetchLongLat( paramsDict );
            // The reverseGeocode method is blocking.
            String[] addressElements = reverseGeocode( loc );
            paramsDict.put( "P" , addressElements[0] );
            paramsDict.put( "C" , addressElements[1] );
            paramsDict.put( "A" , addressElements[2] );
            // Config.params keeps the full map, coordinates plus the three place names, for other
            // classes to read.
            config.params = paramsDict;
            geoService.fetchLocation( paramsDict );
        }
    }
}
