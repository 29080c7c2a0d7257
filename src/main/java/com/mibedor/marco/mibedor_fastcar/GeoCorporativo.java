/*
 * Downloads the pending corporate services and places one marker per service on the MapsActivity
 * passed as context. doInBackground sends a GET and returns the plain-text body or an exception
 * message. onPostExecute calls borrar first. For a non-empty result it then plays the default
 * notification sound and turns each service record into a marker. Parse errors are caught and only
 * logged.
 */
package com.mibedor.marco.mibedor_fastcar;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class GeoCorporativo extends AsyncTask<String, Void, String> {
    private TextView roleField,statusField;
    private int byGetOrPost = 0;
    public int Id_chofer,Id_empresa,Id_chofer_vehiculo,Id_vehiculo,Id_tipo_vehiculo,Id_tipo_servicio,stat,Id_usuario,tiempo_geoloc,Id_servicio;
    public String Nombre,Apellido,Correo,url_geoloc,msj="";
    public Global g = Global.getInstance();
    private Context context1;
    private Activity activity;


    /**
     * Values are copied from Global once; the request itself reads the base URL from Global again.
     */
    public GeoCorporativo(Context context, int flag) {
        context1 = context;
        byGetOrPost = flag;
        Id_chofer=g.getId_chofer();
        Id_empresa=g.getId_empresa();
        Id_chofer_vehiculo=g.getId_chofer_vehiculo();
        Id_vehiculo=g.getId_vehiculo();
        Id_tipo_vehiculo=g.getId_tipo_vehiculo();
        Id_tipo_servicio=g.getId_tipo_servicio();
        Nombre=g.getNombre();
        Apellido=g.getApellido();
        Correo=g.getCorreo();
        url_geoloc=g.geturl_geoloc();
        tiempo_geoloc=g.gettiempo_geoloc();
        stat=g.getstat();
        Id_usuario=g.getId_usuario();


    }
    protected String doInBackground(String... params) {
        String msj;
        try {
            StringBuffer sb = new StringBuffer("");
            // nextInt(25000) + 1 gives a value from 1 to 25000, sent as fecha, so consecutive
            // request URLs usually differ.
            int numeroAleatorio = new Random().nextInt(25000) + 1;
            String link=g.geturl_geoloc()+"APP/CHOFE_viajes_corporativo_vacios.php?fecha="+numeroAleatorio;

            URL url = new URL(link);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "");
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // Read text sent from server
            InputStream input = conn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(input));
            String line = "";
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            msj=sb.toString();
            return msj;
        } catch (Exception ex) {

            // The failure message is returned like a body. Because it is not empty, the sound
            // plays, then indexing its fields fails and the catch only logs, so no toast appears.
            msj=String.valueOf(ex.getMessage());
            Log.i("GEOLOC ERROR: ", msj);
        }
        return msj;
    }
    @Override
    protected void onPreExecute() {


    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("GEOLOC RESULT: ", result);
        // you have the result, do whatever you want to do, for example, showing message or update your interface
        MapsActivity mMap = (MapsActivity) context1;
        // borrar is called before the result is checked, so it also runs for empty and failed
        // results.
        mMap.borrar();
        // Services are separated by "@@@@" and fields by "@". The fields are id, lat, lng, field 3
        // and days since request. An empty body means no services.
        String[] parts = result.split("@@@@");//Aqui separo los servicios
        Log.i("NO DE PARTES 1 : ", "PARTES 1 : "+parts.length);
        try {
            Log.i("NO DE PARTES: ", "PARTES: "+parts.length);

            // The test is on result, not on parts: "".split("@@@@") yields one empty element, so
            // parts.length is 1 even when nothing was returned.
            if (!result.isEmpty()) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // MediaPlayer.create returns null when the player cannot be prepared; start then
                // throws, the catch logs it, and no markers are added.
                MediaPlayer player=MediaPlayer.create(context1,notification);
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // Releases the player once the sound has finished, since only this local
                    // variable refers to it.
                    public void onCompletion(MediaPlayer mp) { mp.release(); }
                });
                player.start();
                for (int i = 0; i < parts.length; i++) {
                    String SER[] = parts[i].split("@");
                    String TITULOO="SERVICIO:" + SER[3] + ": TIENE " + SER[4] + " DIAS DE SOLICITADO";
                    mMap.AgregarMarcador(Double.parseDouble(SER[1]), Double.parseDouble(SER[2]), TITULOO, SER[0]);
                }
                Toast.makeText(mMap.getApplicationContext(), "Existen servicios corporativos", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mMap.getApplicationContext(), "No hay servicio corporativos...", Toast.LENGTH_LONG).show();
            }
        } catch(Exception e) {
            Log.i("GEOCorporativo RESULT: ", String.valueOf(e));
        }
    }
}
