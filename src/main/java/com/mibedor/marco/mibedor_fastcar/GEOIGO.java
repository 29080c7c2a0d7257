package com.mibedor.marco.mibedor_fastcar;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

/**
 * Started service that reports the device position to the server in a repeating loop. Binding is
 * not supported.
 */
public class GEOIGO extends Service {
    PowerManager.WakeLock wakeLock;
    public int tiempo_geolocP;
    String link,lat,lng,getLatt,getLongg;
    int Id_usuario,stat,Id_chofer,Id_empresa,Id_chofer_vehiculo,Id_vehiculo,Id_tipo_vehiculo,Id_tipo_servicio,gettiempo_geoloc,Id_servicio;
    boolean preferenciasGuardadas=false;
    String staIGOCHO;
    Context context;
    private Intent intent;
    private LocationManager locationManager;
    // Bound to the main thread, which creates the service, so the reports run there.
    private final Handler handler = new Handler();
    // Time of the last GPS fix taken by the listener.
    long tiempoGPS;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onCreate() {

        super.onCreate();
        PowerManager powerManager = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);

        // A partial wake lock keeps the CPU running with the screen off. It is held from here
        // until onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotSleep");
        wakeLock.acquire();
        Log.i("SERVICIO", "Service Created");
    }
    @Override
    public void onStart(Intent intent, int startid) {
        context=getApplicationContext();
        Bundle extras = intent.getExtras();
        Log.i("GEOLOC LINK EXTRA: ", String.valueOf(extras));
        // Without extras, link and the coordinates keep their earlier values, which are null on
        // the first start, and the interval is computed from 0. No loop runs without a link.
        if(extras == null) {
            Log.i("GEOLOC LINK: ","null");
        } else {
            link=extras.getString("link");
            getLatt=extras.getString("getLatt");
            getLongg=extras.getString("getLongg");
            gettiempo_geoloc=extras.getInt("tiempo_geolo");
            Log.i("GEOLOC LINK EX2: ", link);
        }
        // Interval in ms is the configured value times 25000, so 2 gives 50000 ms. A value of 0
        // posts each report with no delay.
        tiempo_geolocP=gettiempo_geoloc*25000;
        super.onStart(intent, startid);
        Log.i("GEOLOC LINK: ", "INICIO SERVICIO");
        Log.e("Google", "Service Started");
        try{
            locationManager = (LocationManager) getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            String provider = LocationManager.GPS_PROVIDER;
            // GPS updates arrive at most every 5000 ms or 5 m. A failure here, such as a missing
            // permission, is ignored, and runBUSQ still reads the network provider.
            locationManager.requestLocationUpdates(provider, 5000, 5, listener);
        }catch(Exception e){
        }

        // Each call to onStart replaces the pending report with a new loop.
        handler.removeCallbacksAndMessages(null);
        if (link != null) {
            runBUSQ();
        }

    }


    /**
     * The status is re-read on every tick, so a value saved by the activity reaches the next
     * report. It is "" if never saved.
     */
    public void cargarPreferenciasSTA() {
        SharedPreferences preferencias=getSharedPreferences("IGOCHOFPREFS", Context.MODE_PRIVATE);
        staIGOCHO= preferencias.getString("staIGOCHO", "");
        Log.i("GEOLOC LINK IGOCHO: ", staIGOCHO + " NO CARGO");
    }

    // Sends the current position to the server every tiempo_geolocP milliseconds
    public void runBUSQ() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cargarPreferenciasSTA();
                // A network fix replaces the GPS values only when it is newer than the last GPS fix.
                // Otherwise the last values from the listener are sent.
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location!=null && location.getTime() > tiempoGPS) {
                    getLatt = String.valueOf(location.getLatitude());
                    getLongg = String.valueOf(location.getLongitude());
                }
                try{
                    Log.i("GEOLOC LINK: ", "SERVICIO "+tiempo_geolocP+" milliseconds later");
                    // These parameters start with '&' and go to LocationWebService separately from
                    // link.
                    String data="&lat="+getLatt+"&lng="+getLongg+"&stat="+staIGOCHO;
                    LocationWebService task= new LocationWebService(context);
                    task.execute(new String[]{link,data});
                }catch(Exception e){
                    Log.i("SERVICIO: ", "NO JALA "+tiempo_geolocP+" milliseconds later");
                }

                // The task reschedules itself whether or not the send failed, so reports continue
                // until onDestroy removes it.
                runBUSQ();
            }
        }, tiempo_geolocP);
    }

    private LocationListener listener = new LocationListener() {
        public void onLocationChanged(Location location) {
            Log.i("SERVICIO", "Location Changed");
            if (location != null) {
                // The position is updated only while a network is connected or connecting.
                if(isOnline()){
                    try{
                        getLatt = String.valueOf(location.getLatitude());
                        getLongg = String.valueOf(location.getLongitude());
                        tiempoGPS = location.getTime();
                        Log.i("SERVICIO LATLONG: ", getLatt + " " + getLongg);
                    }catch(Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
            try {
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    getLatt = String.valueOf(location.getLatitude());
                    getLongg = String.valueOf(location.getLongitude());
                }

            } catch (Exception e) {

            }

        }

        public void onProviderDisabled(String provider) {
        }
    };


    @Override
    public void onDestroy() {
        Log.i("GEOLOC LINK: ", "TERMINO SERVICIO");
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        try {
            wakeLock.release();
            locationManager.removeUpdates(listener);
        } catch (Exception e) {
            Log.i("GEOLOC LINK: ",e.getMessage());
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }






    public Intent getIntent() {
        return this.intent;
    }
}
