/*
 * Reports a trip incident for the current driver to the server as an HTTP GET and shows the reply
 * on the map screen. The constructor copies driver, vehicle and user ids from the shared Global
 * singleton. doInBackground takes status, latitude and longitude from its params, adds them to the
 * query and returns the whole response body. onPostExecute runs on the UI thread and casts the
 * stored context to MapsActivity, so the task must be created with that activity. For cash trips
 * it appends the reply to the mode label and toasts it, and in every case it then stops the ring
 * dialog.
 */
package com.mibedor.marco.mibedor_fastcar;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GeoIncidencia extends AsyncTask<String, Void, String> {
    private TextView statusField;
    private TextView roleField;
    private Context context1;
    private int byGetOrPost = 0;
    public String msj="";
    /**
     * The fields below are filled from this singleton once, in the constructor. The URL base and
     * the current service id are read again through g when the request is built, so they reflect
     * Global at that moment.
     */
    public Global g = Global.getInstance();
    public int Id_chofer;
    public int Id_empresa;
    public int Id_chofer_vehiculo;
    public int Id_vehiculo;
    public int Id_tipo_vehiculo;
    public String Nombre;
    public String Apellido;
    public String Correo;
    public String url_geoloc;
    public int tiempo_geoloc;
    public int stat;
    public int Id_tipo_servicio;
    private Activity activity;
    public int Id_servicio;
    public int Id_usuario;
    public int Id_servicio_act;



    public GeoIncidencia(Context context,int flag) {
        context1 = context;

        byGetOrPost = flag;
        Id_chofer = g.getId_chofer();
        Id_empresa = g.getId_empresa();
        Id_chofer_vehiculo = g.getId_chofer_vehiculo();
        Id_vehiculo = g.getId_vehiculo();
        Id_tipo_vehiculo = g.getId_tipo_vehiculo();
        Id_tipo_servicio = g.getId_tipo_servicio();
        Nombre = g.getNombre();
        Apellido = g.getApellido();
        Correo = g.getCorreo();
        url_geoloc = g.geturl_geoloc();
        tiempo_geoloc = g.gettiempo_geoloc();
        stat = g.getstat();
        Id_usuario = g.getId_usuario();
        Id_servicio = g.getId_servicio();
        Id_servicio_act = g.getId_servicio_act();


    }



    @Override
    protected String doInBackground(String... params) {
        StringBuffer sb = new StringBuffer("");
        String msj;
        try {
            // params must hold at least three values in the order status, latitude, longitude.
            // With fewer, the array access throws, and the catch below returns the exception
            // message as the result.
            String stat1 = params[0];
            String lat1 = params[1];
            String lng1 = params[2];

            // stat comes from params, not the stat field. Id_servicio is taken from
            // g.getId_servicio_act() at this moment, not from the Id_servicio field, so it follows
            // the service last stored as active.
            String link = g.geturl_geoloc()+"APP/CHOF_Incidencia_servicio.php?Id_chofer="+Id_chofer+"&Id_empresa="+Id_empresa+"&Id_chofer_vehiculo="+Id_chofer_vehiculo+"&Id_vehiculo="+Id_vehiculo+"&Id_tipo_vehiculo="+Id_tipo_vehiculo+"&Id_tipo_servicio="+Id_tipo_servicio+"&stat="+stat1+"&Id_servicio="+g.getId_servicio_act()+"&Id_usuario="+Id_usuario+"&lat="+lat1+"&lng="+lng1;

            URL url = new URL(link);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "");
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            InputStream in = conn.getInputStream();
            BufferedReader reader;
            String line;
            reader = new BufferedReader(new InputStreamReader(in));
            // readLine drops line breaks, so a multi-line reply is joined into one string with no
            // separators.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            conn.disconnect();
            msj = sb.toString();
        } //try end
        catch (Exception ex) {
            // String.valueOf turns a null exception message into the text "null", so onPostExecute
            // always receives a non-null string to log and display.
            msj= String.valueOf(ex.getMessage());
            Log.i("GEOLOC ERROR: ", msj);
        }
        return msj;
    }
    //End doInBackground

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("GEOLOC INCIDENCIA: ", result);
        MapsActivity mMap = (MapsActivity) context1;
        // This is read when the request finishes. GeoLocActivity and GeoRecupActivity store 2 here
        // when the trip is paid in cash.
        int tp = g.getId_tipo_pago();
        // Solo en pago en efectivo se muestra la respuesta del servidor
        if(tp == 2)
        {

            String ech = (String) mMap.modo.getText();
            // For example, a label "Inicio el servicio Pago en efectivo" with reply "OK" becomes
            // "Inicio el servicio Pago en efectivo OK".
            String newText = ech + " "+ result;
            mMap.modo.setText(newText);

            Toast.makeText(mMap.getApplicationContext(), "Pago en efectivo " + result, Toast.LENGTH_LONG).show();
        }
        // This runs whatever the payment type and even when the request failed.
        mMap.stopRingDialog();
    }

} // end Async Task
