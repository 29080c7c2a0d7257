/*
 * Sends a GET request built from a base link and a query string, both passed to execute(), and
 * posts a persistent notification when the server's reply asks for a service. doInBackground reads
 * the whole body, splits it on "@@" and checks the first field. createNotification posts through
 * the NotificationManager under one fixed id. ServiceDemo starts one of these tasks on each timer
 * tick, and any network or parse failure is caught and only logged.
 */
package com.mibedor.marco.mibedor_fastcar;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LocationWebService extends AsyncTask<String, String, Boolean> {
	PendingIntent contentIntent;
	private Context mContext;
	/**
	 * The id is fixed, so each notify call replaces the same notification instead of adding
	 * another.
	 */
	private int NOTIFICATION_ID = 1;
	private NotificationManager nm;
	private Notification noti;
	private boolean bound = false;
	public LocationWebService(Context context) {
		super();
		mContext=context;
	}

	protected void onPreExecute(String... params){

		// a intent to do action when the notification is clicked
		Intent notificationIntent = new Intent(mContext.getApplicationContext(),MapsActivity.class);

		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code before
		// this one, which opens MapsActivity, is created.
		contentIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0,
				notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}
	@Override
	protected Boolean doInBackground(String... params) {
		String msj="";
		StringBuffer sb=new StringBuffer("");
		try {

			// Enviar petición GET con la latitud, la longitud
			// actual y el estado del chofer
			String urlP=params[0];
			String parametros=params[1];
			// The two parts are joined with nothing in between, so params[1] must bring its own
			// separators; ServiceDemo passes a string such as "&lat=1.5&lng=-2.0&stat=0".
			String url=urlP+parametros;
			Log.i("GEOLOC LINK: ", url);
			URL url2 = new URL(url);
			HttpURLConnection conn =(HttpURLConnection) url2.openConnection();
			conn.setRequestProperty("User-Agent", "");
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.connect();
			InputStream in = conn.getInputStream();

			BufferedReader rd = new BufferedReader(new InputStreamReader(in));
			String linea="";
			while ((linea = rd.readLine()) != null) {
				sb.append(linea);
			}

			msj=sb.toString();
			// readLine drops line breaks, so a multi-line reply is joined into one string before
			// it is split into fields.
			String datos[]= msj.split("@@");

			int okNOT=0;
			// A positive first field means a request is waiting. For example, "3@@..." enters the
			// block and "0@@..." skips it. A non-number, or fewer than nine fields, throws and is
			// handled by the catch.
			if(Integer.parseInt(datos[0])>0) {

				Log.i("GEOLOC Servicio: ", datos[0]);
				okNOT=Integer.parseInt(datos[0]);
				double LAT = Double.parseDouble(datos[1]);
				double LNG = Double.parseDouble(datos[2]);
				String feha_inicio = datos[5];
				double LOND = Double.parseDouble(datos[3]);
				double LAT_DEST = Double.parseDouble(datos[4]);
				String direccion = datos[6];//Direccion de  inicio
				String nombre = datos[7];//Nombre de usuario
				String telefono = datos[8];//Telefono de usuario

				createNotification();


				if (LOND == 0) {

					createNotification();

				}
			}

		} catch (Exception ex) {
			msj="Sin conexión...";
			Log.i("GEOLOC ERROR: ", msj);
		}
		return null;
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void createNotification() {
		//context is your Application or Activity object

		//the intent that is started when the notification is clicked
		Intent notificationIntent = new Intent("com.rj.notitfications.SECACTIVITY");
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity( mContext, 1, notificationIntent,0);


		// setOngoing(true) keeps the notification from being swiped away, and setAutoCancel(false)
		// keeps it after a tap.
		Notification.Builder builder = new Notification.Builder(mContext)
				.setAutoCancel(false)
				.setTicker("RUTA MOVIL")
				.setContentTitle("RUTA Servicio")
				.setContentText("Tiene una solicitud de servicio")
				.setSmallIcon(R.drawable.igo_not)
				.setContentIntent(pendingNotificationIntent)
				.setOngoing(true)
				.setNumber(100);
		builder.build();


		noti = builder.getNotification();

		nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, noti);


	}
}
