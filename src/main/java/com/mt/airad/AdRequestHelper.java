/*
 * Builds JSON request bodies from fixed key lists, posts them through ApiClient and copies chosen
 * reply keys into a HashMap of strings. Each request type is mapped to an endpoint path by
 * getEndpointPath and to a body builder by buildPayload. The fetch methods differ mainly in the
 * reply keys they copy. Device details come from DeviceInfo and are mirrored in PrefsCache, so
 * they are added to the online body only when the stored "NU" is "1" or a value changed. A null
 * response, a missing reply key or any JSON error gives an empty map.
 */
package com.mt.airad;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdRequestHelper {
   /**
    * Always part of the online body.
    */
   private String[] baseParamKeys = new String[]{"AI", "SID", "SV", "SA", "FV", "CA"};
   /**
    * Sent only conditionally and compared one by one with the copies stored in prefs.
    */
   private String[] deviceParamKeys = new String[]{"SH", "SW", "AN", "AV", "D", "SM", "O", "SY", "V", "PN"};
   /**
    * Every one of these keys must be present in the online reply, or the whole result is emptied.
    */
   private String[] onlineResponseKeys = new String[]{"STEP", "CF", "MSG", "FV", "HN", "RL", "NU"};
   private String[] longLatKeys = new String[]{"LO", "LA"};
   private String[] locationKeys = new String[]{"P", "C", "A"};
   /**
    * "IDL" is read as an array of ad objects, and the other keys are read as strings.
    */
   private String[] adResponseKeys = new String[]{"STEP", "HN", "IDL", "CF", "MSG"};
   private String[] idKeys = new String[]{"ID"};
   private String[] adStatusKeys = new String[]{"STEP", "CF", "MSG"};
   private String[] statusKeys = new String[]{"STEP", "CF", "MSG"};
   private final boolean debug = false;
   private Activity activity;
   private DeviceInfo paramProvider;
   private Config config;
   private PrefsCache prefs;
   private ApiClient transport;

   protected AdRequestHelper(AirAD airAd) {
      this.activity = airAd.activity;
      this.paramProvider = new DeviceInfo(airAd);
      this.config = Config.getInstance();
      this.prefs = PrefsCache.getInstance(this.activity);
      this.transport = ApiClient.getInstance();
   }

   /**
    * Any type not listed gives an empty path; "bannerShow", "adShow" and "adShowFinished" reach
    * this through fetchAdStatus.
    */
   private String getEndpointPath(String type) {
      String path = "";
      if(type.equals("online")) {
         path = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTsAlr8d8U7mM=";
      } else if(type.equals("longLat")) {
         path = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTtAgNfSJrXwOfNsEYmx4x_w==";
      } else if(type.equals("location")) {
         path = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTtAgNfSJrXwMjlUd0zZ7BTAjldlM56kJ7";
      } else if(type.equals("ad")) {
         path = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTrDrSGf-LNX8=";
      } else if(type.equals("bannerShow")) {
         path = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQT_tuBtBw0dU7UW3rCFqLK0g==";
      } else if(type.equals("adShow")) {
         path = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTnvQwvzqbC3oI5XZTOepCew==";
      } else if(type.equals("adShowFinished")) {
         path = "84bVlfSBjT9lcfYS_gsHucCI0i2VIZQTrgLfKsKBJDb-ECj5LVLgYw==";
      }

      return path;
   }

   /**
    * "online" and "ad" ignore params, and every other type reads params[0], so callers must pass
    * one map. Any unlisted type, including the three show types, falls through to buildIdJson.
    */
   private String buildPayload(String type, HashMap... params) {
      return type.equals("online")?this.buildBaseJson(this.paramProvider.collectInfo()):(type.equals("longLat")?this.buildLongLatJson(params[0]):(type.equals("location")?this.buildLocationJson(params[0]):(type.equals("ad")?this.buildAdLocationJson(this.config.params):this.buildIdJson(params[0]))));
   }

   /**
    * The optional varargs timeout overrides Config.timeoutMs only when a value is given, and only
    * its first element is used.
    */
   private JSONObject sendRequest(String type, HashMap params, int... timeout) {
      int timeoutMs = Config.timeoutMs;
      if(timeout.length != 0) {
         timeoutMs = timeout[0];
      }

      HashMap[] payloadParams = new HashMap[]{params};
      return this.transport.post(false, timeoutMs, this.getEndpointPath(type), this.buildPayload(type, payloadParams));
   }

   private String buildBaseJson(HashMap info) {
      JSONObject json = new JSONObject();

      try {
         String[] keys = this.baseParamKeys;
         int count = keys.length;

         for(int i = 0; i < count; ++i) {
            String key = keys[i];
            json.put(key, info.get(key));
         }

         // device details are sent when the server asked for them or when they changed
         if(this.prefs.getString("NU").equals("1") || this.updateDeviceInfo(info)) {
            keys = this.deviceParamKeys;
            count = keys.length;

            for(int i = 0; i < count; ++i) {
               String key = keys[i];
               json.put(key, info.get(key));
            }
         }
      } catch (JSONException e) {
         return null;
      }

      return json.toString();
   }

   /**
    * Writes back each device value that differs from the stored one and returns true if at least
    * one differed; if only "O" changed, one value is written and the result is true.
    */
   private boolean updateDeviceInfo(HashMap info) {
      boolean changed = false;
      String[] keys = this.deviceParamKeys;
      int count = keys.length;

      for(int i = 0; i < count; ++i) {
         String key = keys[i];
         String value = (String)info.get(key);
         String stored = this.prefs.getString(key);
         if(!value.equals(stored)) {
            this.prefs.putValue(key, info.get(key));
            changed = true;
         }
      }

      return changed;
   }

   /**
    * An empty map gives a null body. A key absent from params is left out, since JSONObject.put
    * with a null value removes that key.
    */
   private String buildLongLatJson(HashMap params) {
      String result = null;
      JSONObject json = new JSONObject();
      if(!params.isEmpty()) {
         try {
            String[] keys = this.longLatKeys;
            int count = keys.length;

            for(int i = 0; i < count; ++i) {
               String key = keys[i];
               json.put(key, params.get(key));
            }
         } catch (JSONException e) {
            return result;
         }

         result = json.toString();
      }

      return result;
   }

   /**
    * Same rules as buildLongLatJson, using the "P", "C" and "A" keys.
    */
   private String buildLocationJson(HashMap params) {
      String result = null;
      JSONObject json = new JSONObject();
      if(!params.isEmpty()) {
         try {
            String[] keys = this.locationKeys;
            int count = keys.length;

            for(int i = 0; i < count; ++i) {
               String key = keys[i];
               json.put(key, params.get(key));
            }
         } catch (JSONException e) {
            return result;
         }

         result = json.toString();
      }

      return result;
   }

   /**
    * Reads the shared Config.params instead of a caller's map, so an ad request always carries all
    * five position keys.
    */
   private String buildAdLocationJson(HashMap params) {
      JSONObject json = new JSONObject();

      try {
         if(params != null && !params.isEmpty()) {
            for(String key : this.longLatKeys) {
               json.put(key, params.get(key));
            }

            for(String key : this.locationKeys) {
               json.put(key, params.get(key));
            }
         } else {
            // no known position: every coordinate and location field is sent as "0"
            for(String key : this.longLatKeys) {
               json.put(key, "0");
            }

            for(String key : this.locationKeys) {
               json.put(key, "0");
            }
         }
      } catch (JSONException e) {
         return null;
      }

      return json.toString();
   }

   /**
    * Only "ID" is copied; an empty map gives a null body.
    */
   private String buildIdJson(HashMap params) {
      String result = null;
      JSONObject json = new JSONObject();
      if(!params.isEmpty()) {
         try {
            String[] keys = this.idKeys;
            int count = keys.length;

            for(int i = 0; i < count; ++i) {
               String key = keys[i];
               json.put(key, params.get(key));
            }
         } catch (JSONException e) {
            return result;
         }

         result = json.toString();
      }

      return result;
   }

   /**
    * Each IDL entry becomes a map that keeps AA, ID, BT and BU as strings and AU as its JSON text.
    * An IDL of two objects gives a list of two maps. A single missing field anywhere clears the
    * whole result.
    */
   protected final HashMap fetchAdList() {
      JSONObject response = this.transport.post(false, Config.timeoutMs, this.getEndpointPath("ad"), this.buildPayload("ad", new HashMap[0]));
      HashMap result = new HashMap();
      if(response != null) {
         try {
            String[] keys = this.adResponseKeys;
            int count = keys.length;

            for(int i = 0; i < count; ++i) {
               String key = keys[i];
               if(key.equals("IDL")) {
                  ArrayList adList = new ArrayList();
                  JSONArray ads = response.getJSONArray(key);

                  for(int j = 0; j < ads.length(); ++j) {
                     HashMap ad = new HashMap();
                     ad.put("AA", ads.getJSONObject(j).getString("AA"));
                     ad.put("ID", ads.getJSONObject(j).getString("ID"));
                     ad.put("BT", ads.getJSONObject(j).getString("BT"));
                     ad.put("BU", ads.getJSONObject(j).getString("BU"));
                     ad.put("AU", ads.getJSONObject(j).getJSONObject("AU").toString());
                     adList.add(ad);
                  }

                  result.put(key, adList);
               } else {
                  // getString throws for a missing key, which sends control to the catch and
                  // empties the map.
                  String value = response.getString(key);
                  result.put(key, value);
               }
            }
         } catch (JSONException e) {
            result.clear();
            return result;
         }
         return result;
      } else {
         return result;
      }
   }

   /**
    * type selects the endpoint, and the body is the {"ID": id} object built by buildIdJson. The
    * empty int array keeps the default timeout. The result holds STEP, CF and MSG, or is empty on
    * any failure.
    */
   protected final HashMap fetchAdStatus(String type, String id) {
      HashMap params = new HashMap();
      params.put("ID", id);
      JSONObject response = this.sendRequest(type, params, new int[0]);
      HashMap result = new HashMap();
      if(response != null) {
         try {
            String[] keys = this.adStatusKeys;
            int count = keys.length;

            for(int i = 0; i < count; ++i) {
               String key = keys[i];
               String value = response.getString(key);
               result.put(key, value);
            }
         } catch (JSONException e) {
            result.clear();
         }

         return result;
      } else {
         return result;
      }
   }

   /**
    * Posts the caller's LO and LA values and returns STEP, CF and MSG from the reply.
    */
   protected final HashMap fetchLongLat(HashMap params) {
      JSONObject response = this.sendRequest("longLat", params);
      HashMap result = new HashMap();
      if(response != null) {
         try {
            String[] keys = this.statusKeys;
            int count = keys.length;

            for(int i = 0; i < count; ++i) {
               String key = keys[i];
               String value = response.getString(key);
               result.put(key, value);
            }
         } catch (JSONException e) {
            result.clear();
         }

         return result;
      } else {
         return result;
      }
   }

   /**
    * reload is passed unchanged to ApiClient.post; true starts a new HttpClient. The reply keys are
    * copied as strings, and an empty map means failure.
    */
   protected final HashMap fetchOnlineStatus(boolean reload) {
      JSONObject response = this.transport.post(reload, Config.timeoutMs, this.getEndpointPath("online"), this.buildPayload("online", new HashMap[0]));
      HashMap result = new HashMap();
      if(response != null) {
         try {
            String[] keys = this.onlineResponseKeys;
            int count = keys.length;

            for(int i = 0; i < count; ++i) {
               String key = keys[i];
               // A reply lacking any of the seven keys, such as "NU", ends in the catch and
               // returns an empty map.
               String value = response.getString(key);
               result.put(key, value);
            }
         } catch (JSONException e) {
            result.clear();
            return result;
         }
         return result;
      } else {
         return result;
      }
   }

   /**
    * Posts the caller's P, C and A values and returns STEP, CF and MSG, or an empty map.
    */
   protected final HashMap fetchLocation(HashMap params) {
      JSONObject response = this.sendRequest("location", params);
      HashMap result = new HashMap();
      if(response != null) {
         try {
            String[] keys = this.statusKeys;
            int count = keys.length;

            for(int i = 0; i < count; ++i) {
               String key = keys[i];
               String value = response.getString(key);
               result.put(key, value);
            }
         } catch (JSONException e) {
            result.clear();
         }

         return result;
      } else {
         return result;
      }
   }
}
