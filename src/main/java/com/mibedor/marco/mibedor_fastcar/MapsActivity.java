/*
 * Driver's map screen. On creation it wires the views, asks for the map asynchronously, subscribes
 * to GPS fixes and starts the GEOIGO background service with a report link built from Global. Each
 * GPS fix updates latitud and longitud and sends them through a GeoLocActivity task; in the tests
 * this is how an offered ride arrives. The buttons send the accept or reject answer, the ride step
 * codes, the corporate query and the photo request as background tasks that receive this activity.
 * Replies change the screen through the public helpers below, and the helpers that use mMap need
 * onMapReady to have run first.
 */
package com.mibedor.marco.mibedor_fastcar;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Mapa del chofer: reporta su posicion, recibe servicios y reporta cada paso del servicio.
 */
public class MapsActivity extends Activity implements OnMapReadyCallback {
    /**
     * Public so that the tests, and code outside this class, can enable them and read their state.
     */
    public Button a_aceptar, a_rechazar, a_llegada, a_inicio, a_fin, a_cancelar, a_parada, a_reanudar, a_anticipo;
    public TextView modo, DIRECCIONU, NOMBREU, TELEFONOU;
    public ImageView IMAGENU;
    public double LATORIG, LONGORIG, LATDEST, LONGDEST;
    GoogleMap mMap;
    /**
     * Last GPS fix. Both stay 0.0 until the first onLocationChanged, so a step pressed before any
     * fix sends "0.0","0.0".
     */
    double latitud, longitud;
    /**
     * One dialog reused for every request: launchRingDialog shows it and stopRingDialog dismisses
     * it.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        dialog = new ProgressDialog(this);
        modo = (TextView) findViewById(R.id.modo);
        DIRECCIONU = (TextView) findViewById(R.id.DIRECCIONU);
        NOMBREU = (TextView) findViewById(R.id.NOMBREU);
        TELEFONOU = (TextView) findViewById(R.id.TELEFONOU);
        IMAGENU = (ImageView) findViewById(R.id.IMAGENU);
        a_aceptar = (Button) findViewById(R.id.a_aceptar);
        a_rechazar = (Button) findViewById(R.id.a_rechazar);
        a_llegada = (Button) findViewById(R.id.a_llegada);
        a_inicio = (Button) findViewById(R.id.a_inicio);
        a_parada = (Button) findViewById(R.id.a_parada);
        a_reanudar = (Button) findViewById(R.id.a_reanudar);
        a_fin = (Button) findViewById(R.id.a_fin);
        a_cancelar = (Button) findViewById(R.id.a_cancelar);
        a_anticipo = (Button) findViewById(R.id.a_anticipo);

        ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Asks for GPS fixes at most every 5000 ms and only after a move of 5 m; each fix goes to
        // listener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, listener);

        // Reporte en segundo plano, con los mismos ids que envia GeoLocActivity
        Global g = Global.getInstance();
        // The link carries the ids that sign-in stored in Global, with the name fields fixed to 0.
        // For the sample driver the tests expect Id_chofer=7, Id_empresa=3, Id_chofer_vehiculo=11
        // and Id_vehiculo=21.
        Intent servicio = new Intent(this, GEOIGO.class);
        servicio.putExtra("link", g.geturl_geoloc() + "APP/CHOF_Insertar_GEOLOC.php?Id_chofer=" + g.getId_chofer()
                + "&Id_empresa=" + g.getId_empresa() + "&Id_chofer_vehiculo=" + g.getId_chofer_vehiculo()
                + "&Id_vehiculo=" + g.getId_vehiculo() + "&Id_tipo_vehiculo=" + g.getId_tipo_vehiculo()
                + "&Id_tipo_servicio=" + g.getId_tipo_servicio() + "&Nombre=0&Apellido=0&Correo=0");
        // This runs in onCreate before any fix has arrived, so the service always starts with
        // "0.0" for both coordinates.
        servicio.putExtra("getLatt", String.valueOf(latitud));
        servicio.putExtra("getLongg", String.valueOf(longitud));
        // Sent as an int extra; the sample driver's value is 1.
        servicio.putExtra("tiempo_geolo", g.gettiempo_geoloc());
        startService(servicio);

        a_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until stopRingDialog is called.
                launchRingDialog();
                // Answer "1" accepts the offered ride and "2" rejects it. A new task is made on
                // each click because an AsyncTask can execute only once.
                new GeoAceptacion(MapsActivity.this, 0).execute("1");
            }
        });
        a_rechazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchRingDialog();
                new GeoAceptacion(MapsActivity.this, 0).execute("2");
            }
        });
        // One step code per button, from "1" for a_llegada to "7" for a_anticipo; each click sends
        // the code together with the current coordinates.
        incidencia(a_llegada, "1");
        incidencia(a_inicio, "2");
        incidencia(a_parada, "3");
        incidencia(a_reanudar, "4");
        incidencia(a_fin, "5");
        incidencia(a_cancelar, "6");
        incidencia(a_anticipo, "7");
        findViewById(R.id.a_corporativo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, the corporate query shows no wait dialog.
                new GeoCorporativo(MapsActivity.this, 0).execute();
            }
        });
        IMAGENU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchRingDialog();
                new CargarFoto(MapsActivity.this, 0).execute();
            }
        });
    }

    /** Cada boton de paso reporta su codigo con la posicion actual. */
    private void incidencia(Button boton, final String stat) {
        // stat is final so the anonymous listener can capture it.
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchRingDialog();
                // The coordinates are read at click time, so the step carries the latest fix, not
                // the one from setup.
                new GeoIncidencia(MapsActivity.this, 0).execute(stat, String.valueOf(latitud), String.valueOf(longitud));
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before recovery starts, because the recovery reply places markers and
        // moves the camera on mMap.
        mMap = googleMap;
        RecuperarServicio();
    }

    /**
     * A field initializer runs before onCreate, so listener is already set when
     * requestLocationUpdates receives it.
     */
    private LocationListener listener = new LocationListener() {
        public void onLocationChanged(Location location) {
            latitud = location.getLatitude();
            longitud = location.getLongitude();
            // Every fix starts its own report task. Tasks started with execute() run one at a time
            // on AsyncTask's serial executor.
            new GeoLocActivity(MapsActivity.this, 0).execute(String.valueOf(latitud), String.valueOf(longitud));
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }
    };

    public void RecuperarServicio() {
        new GeoRecupActivity(this, 0).execute();
    }

    public void launchRingDialog() {
        dialog.setMessage("Solicitando respuesta...");
        dialog.show();
    }

    public void stopRingDialog() {
        dialog.dismiss();
    }

    public void guardarPreferenciasSTA(String sta) {
        // Same preferences file in which sign-in saves the user. staIGOCHO holds the ride status,
        // which a reject sets to "0".
        SharedPreferences preferences = getSharedPreferences("IGOCHOFPREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("staIGOCHO", sta);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    public void AgregarMarcador(double lat, double lng, String titulo, String detalle) {
        // mMap is null until onMapReady, so markers can only be added after the map is ready.
        mMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(titulo).snippet(detalle));
    }

    public void borrar() {
        // Removes every marker, both origin and destination.
        mMap.clear();
    }

    public void MOVECAM(double lat, double lng) {
        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
    }

    public void Notify(String titulo, String texto) {
        // Tapping the notification reopens this screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MapsActivity.class), 0);
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(titulo)
                .setContentText(texto)
                .setSmallIcon(R.drawable.igo_not)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 2 makes each new ride notice replace the previous one. The background
        // report posts under id 1, so the two do not overwrite each other.
        nm.notify(2, builder.build());
    }
}
