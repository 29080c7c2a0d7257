/*
 * Sends the driver's reply to an offered service, passed as params[0], together with the ids held
 * in Global, and acts on the numeric code the server returns. Code 1 records the service as the
 * active one. Codes 2 (rejected) and 3 (taken by another driver) disable the accept and reject
 * buttons, zero the service id and stat in Global, save "0" through guardarPreferenciasSTA and
 * call borrar. Zero, negative, non-numeric or higher codes only show an error toast, and each
 * handled path closes the ring dialog of the MapsActivity that must be the context.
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

public class GeoAceptacion extends AsyncTask<String, Void, String> {
    private TextView roleField,statusField;
    private int byGetOrPost = 0;
    public int Id_chofer,Id_empresa,Id_chofer_vehiculo,Id_vehiculo,Id_tipo_vehiculo,Id_tipo_servicio,stat,Id_usuario,tiempo_geoloc,Id_servicio;
    public String Nombre,Apellido,Correo,url_geoloc,msj="";
    public Global g = Global.getInstance();
    private Context context1;
    private Activity activity;


    /**
     * Ids are copied from Global when the task is built, but doInBackground reads the base URL
     * again, so a later URL change is seen while later id changes are not.
     */
    public GeoAceptacion(Context context, int flag) {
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
        Id_servicio=g.getId_servicio();


    }
    /**
     * params[0] is sent as stat, and the stat field is not used in the URL. Returns the body, or the
     * exception message on failure.
     */
    protected String doInBackground(String... params) {
        String msj;
        try {

            String act=params[0];
            // act is inserted as given, so its text must already be valid inside a URL query.
            String link=g.geturl_geoloc()+"APP/CHOF_Aceptar_servicio.php?Id_chofer="+Id_chofer+"&Id_empresa="+Id_empresa+
                    "&Id_chofer_vehiculo="+Id_chofer_vehiculo+"&Id_vehiculo="+Id_vehiculo+"&Id_tipo_vehiculo="+Id_tipo_vehiculo+
                    "&Id_tipo_servicio="+Id_tipo_servicio+"&stat="+act+"&Id_servicio="+Id_servicio+"&Id_usuario="+Id_usuario;

            StringBuffer sb = new StringBuffer("");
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
            // Lines are joined without separators, so a reply of "1" followed by a newline still
            // compares as "1".
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            msj=sb.toString();
            return msj;
        } catch (Exception ex) {
            msj=String.valueOf(ex.getMessage());
            Log.i("GEOLOC ERROR: ", msj);
        }
        return msj;
    }

    /**
     * Accepts whatever Double.parseDouble accepts, so "1.5" passes here but fails the
     * Integer.parseInt that follows, ending in the outer catch and the connection toast. A null
     * argument throws NullPointerException, which this catch does not handle.
     */
    public static boolean isNumeric(String cadena){
        try {
            Double.parseDouble(cadena);
            return true;
        } catch (NumberFormatException exception) {
            return false;
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("GEOLOC RESULT: ", result);
        MapsActivity mMap = (MapsActivity) context1;
        String mensaje="";
        try {
            if(isNumeric(result)) {
                // Zero and negative codes skip the switch and get the server-problem toast.
                if (Integer.parseInt(result) > 0) {
                    switch (Integer.parseInt(result)) {
                        case 1:
                            mensaje="Acuda lo antes posible al origen de su servicio";
                            // Accepting keeps the buttons enabled and copies the offered service
                            // id into the active one.
                            g.setId_servicio_act(g.getId_servicio());
                            break;
                        case 2:
                            mensaje="Usted rechazo el servicio";
                            mMap.a_aceptar.setEnabled(false);
                            mMap.a_rechazar.setEnabled(false);
                            // Cases 2 and 3 perform identical resets and differ only in their
                            // toast text.
                            g.setId_servicio(0);
                            mMap.DIRECCIONU.setText("");
                            g.setstat(0);
                            mMap.guardarPreferenciasSTA("0");
                            mMap.borrar();
                            break;
                        case 3:
                            mensaje="Alguien acepto antes que usted el servicio, sea mas veloz para la proxima";
                            mMap.a_aceptar.setEnabled(false);
                            mMap.a_rechazar.setEnabled(false);
                            g.setId_servicio(0);
                            mMap.DIRECCIONU.setText("");
                            g.setstat(0);
                            mMap.guardarPreferenciasSTA("0");
                            mMap.borrar();
                            break;
                        default:
                            // Positive codes above 3, such as 4, change no state and only show
                            // this message.
                            mensaje="Se presento un problema con el servidor intente en unos minutos";
                            break;
                    }
                    // For all four cases the toast is shown first and the dialog is closed after
                    // it.
                    Toast.makeText(mMap.getApplicationContext(), mensaje, Toast.LENGTH_LONG).show();
                    mMap.stopRingDialog();
                }else{
                    mMap.stopRingDialog();
                    Toast.makeText(mMap.getApplicationContext(), "Se presento un problema con el servidor, espere unos minutos por favor...", Toast.LENGTH_LONG).show();
                }
            }else{
                mMap.stopRingDialog();
                Toast.makeText(mMap.getApplicationContext(), "Se presento un problema con el servidor, espere unos minutos por favor...", Toast.LENGTH_LONG).show();
            }

        }catch(Exception e) {
            // Reached by a non-integer numeric reply such as "1.5", or by any exception thrown
            // from the MapsActivity calls above.
            mMap.stopRingDialog();
            Toast.makeText(mMap.getApplicationContext(), "Sin conexión. Vuelva a intentar...", Toast.LENGTH_LONG).show();
        }
    }
}
