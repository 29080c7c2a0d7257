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
	 * Background service that tracks the location and periodically reports it to the web service.
	 */
	public class ServiceDemo extends Service {
	private LocationManager locationManager;
	private Intent intent;
	int stat,
			Id_chofer ,
			Id_chofer_vehiculo ,
			Id_empresa ,
			Id_servicio ,
			Id_tipo_servicio ,
			Id_tipo_vehiculo ,
			Id_usuario,
			Id_vehiculo,
			gettiempo_geoloc;

	String getLatt,getLongg;
	String lat,lng;
	Context context;
	public int tiempo_geolocP;
	String link,staIGOCHO;
	boolean preferenciasGuardadas;
	PowerManager.WakeLock wakeLock;
	final Handler h = new Handler();
	// time of the last GPS fix
	long tiempoGPS;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
			super.onCreate();
			PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotSleep");
			wakeLock.acquire();
		Log.e("Google", "Service Created");

	}
	/*
	 requestLocationUpdates takes the provider, the minimum time between updates (ms),
	 the minimum distance between updates (meters) and the listener
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		System.out.println("El servicio a Comenzado");
		context = getApplicationContext();
		Bundle extras = intent.getExtras();
		Log.i("GEOLOC LINK EXTRA: ", String.valueOf(extras));
		if(extras == null) {
			Log.i("GEOLOC LINK: ", "null");

		} else {
			link = (String) extras.get("link");
			getLatt= (String) extras.get("getLatt");
			getLongg= (String) extras.get("getLongg");
			gettiempo_geoloc= (Integer) extras.get("tiempo_geolo");
			Log.i("GEOLOC LINK EX2: ", link);
		}
		tiempo_geolocP=gettiempo_geoloc*25000;
		super.onStart(intent, startId);
		Log.i("GEOLOC LINK: ", "INICIO SERVICIO");
		Log.e("Google", "Service Started");
		locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5,   listener);
		// one loop at a time, and none without a link
		h.removeCallbacksAndMessages(null);
		if (link != null) {
			runBUSQ();
		}
	}
	/*
	 Keeps getLatt/getLongg updated with the latest known location
	 */
	private LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			Log.e("Google", "Location Changed");
			if(location != null) {
				if(isOnline()){
					try
					{
						getLatt=""+location.getLatitude();
						getLongg=""+location.getLongitude();
						tiempoGPS=location.getTime();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}
						}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
// fetch lat long from the network provider when a provider is enabled
			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				 getLatt=""+location.getLatitude();
				 getLongg=""+location.getLongitude();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};


	public void cargarPreferenciasSTA(){
		SharedPreferences preferences= getSharedPreferences("IGOCHOFPREFS", Context.MODE_PRIVATE);
		staIGOCHO=preferences.getString("staIGOCHO","");
		Log.i("GEOLOC LINK IGOCHO: ", staIGOCHO+" NO CARGO");


	}
	public void runBUSQ(){
		final int delay = tiempo_geolocP; //milliseconds

		h.postDelayed(new Runnable() {
			public void run() {
				// load from preferences
				cargarPreferenciasSTA();
				Location location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// only a network fix newer than the last GPS fix replaces it
				if (location != null && location.getTime() > tiempoGPS) {
					getLatt=""+location.getLatitude();
					getLongg=""+location.getLongitude();
				}
				Log.i("GEOLOC LINK: ", "SERVICIO "+tiempo_geolocP+" milliseconds later");
				String paramsLOC="&lat="+getLatt+"&lng="+getLongg+"&stat="+staIGOCHO;
				new LocationWebService(context).execute(link, paramsLOC);
				runBUSQ();
			}}, delay);


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("El servicio a Terminado");
		h.removeCallbacksAndMessages(null);
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
	/**
	 * we check if we are online or not
	 *
	 * @return : boolean if we are online or not (true if online otherwise false)
	 */
	@SuppressWarnings("deprecation")
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
