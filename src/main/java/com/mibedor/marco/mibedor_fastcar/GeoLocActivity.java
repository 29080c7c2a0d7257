/*
 * Sends the driver's current position to the server and, when the reply announces an assigned
 * service, presents that service on the map screen. The constructor copies ids from the Global
 * singleton. doInBackground takes latitude and longitude, sends them in a GET query and returns
 * the body or the exception message. onPostExecute splits the reply on "@@". When the first field
 * is a positive service id, it plays the notification sound, reads the coordinates, addresses,
 * phone, details and payment type, and places markers. It then raises a notification, enables
 * accept and reject, and centres the camera. A zero or negative id gives only a waiting toast.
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

public class GeoLocActivity extends AsyncTask<String, Void, String> {
    private TextView statusField;
    private TextView roleField;
    private Context context1;
    private int byGetOrPost = 0;
    public String msj="";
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



    /**
     * Id_servicio is not assigned here, so the request below sends its default value 0.
     */
    public GeoLocActivity(Context context,int flag) {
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

    }



    @Override
    protected String doInBackground(String... params) {
        StringBuffer sb = new StringBuffer("");
        String msj;
        try {
            // params must hold latitude then longitude. A missing value throws, and the catch
            // returns the exception message.
            String lat1 = params[0];
            String lng1 = params[1];

            // Nombre, Apellido and Correo are sent as the literal 0 rather than the copied field
            // values.
            String link = g.geturl_geoloc()+"APP/CHOF_Insertar_GEOLOC.php?Id_chofer="+Id_chofer+"&Id_empresa="+Id_empresa+"&Id_chofer_vehiculo="+Id_chofer_vehiculo+"&Id_vehiculo="+Id_vehiculo+"&Id_tipo_vehiculo="+Id_tipo_vehiculo+"&Id_tipo_servicio="+Id_tipo_servicio+"&Nombre=0&Apellido=0&Correo=0&stat="+stat+"&lat="+lat1+"&lng="+lng1+"&Id_servicio="+Id_servicio+"&Id_usuario="+Id_usuario;
            Log.i("GEOLOC LINK: ",link);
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
            // Lines are concatenated without separators, since readLine strips line breaks.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            msj = sb.toString();
        } //try end
        catch (Exception ex) {
            // An error message as the result makes the first-field parse in onPostExecute throw,
            // so a failed request ends only in a log line, with no toast.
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
        Log.i("GEOLOC RESULT: ", result);
        MapsActivity mMap = (MapsActivity) context1;
        // La respuesta del servidor viene separada por "@@"
        String [] partes = result.split("@@");
        try {
            // A non-numeric first field throws NumberFormatException. The outer catch then only
            // logs it.
            if(Integer.parseInt(partes[0]) > 0){

                Log.i("GEOLOC Servicio: ",partes[0]);


                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The completion listener releases each player once its sound ends, so repeated
                // notifications do not keep players alive.
                MediaPlayer mp = MediaPlayer.create(context1, notification);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) { mp.release(); }
                });
                mp.start();

                // Parsing happens after the sound has started. A reply with fewer than ten fields,
                // or a bad number, throws here and skips every UI update below.
                int SERV = Integer.parseInt(partes[0]);
                double LONO = Double.parseDouble(partes[1]);
                double LATO = Double.parseDouble(partes[2]);
                String DIRO = partes[5]; //Direccion origen
                double LOND = Double.parseDouble(partes[3]);
                double LATD = Double.parseDouble(partes[4]);
                String DIRD = partes[6];//Direccion destino
                String CEL = partes[7];
                String DETALLE = partes[8];
                String tipo_pago = "";

                if(partes[9] != null) {

                    // 1 gives the card label. 2 gives the cash label and stores 2 in Global, which
                    // GeoIncidencia checks later. Any other value leaves the label empty and
                    // Global unchanged.
                    int Id_tipo_pago = Integer.parseInt(partes[9]);
                    if (Id_tipo_pago == 1) {
                        tipo_pago = "Pago con tarjeta";
                    }
                    if (Id_tipo_pago == 2) {
                        g.setId_tipo_pago(2);
                        tipo_pago = "Pago en efectivo";
                    }
                }

                // This is set before DIRD may be replaced below, so it shows the server's
                // destination text even for trips with no destination.
                mMap.DIRECCIONU.setText("DE: "+DIRO+" A: "+DIRD);
                // Longitud de destino 0 indica servicio sin destino
                if(LOND == 0 ){
                    DIRD = "Sin destino, acuda por el usuario y llévelo a donde le indique \n"+tipo_pago;
                }
                String TITULOO="Origen: "+DIRO+"\nDestino: "+DIRD+"\nDETALLES "+DETALLE+"\nCEL: "+CEL+" "+tipo_pago;
                String TITULOD="Destino: "+DIRD+"\n"+tipo_pago+"\nDETALLES "+DETALLE;


                // Only Id_servicio is stored in Global here, not Id_servicio_act.
                g.setId_servicio(SERV);
                mMap.AgregarMarcador(LATO, LONO, "Origen", TITULOO);
                // With no destination, only the origin marker is placed, and the MapsActivity
                // route fields LATORIG, LONGORIG, LATDEST and LONGDEST keep their previous values.
                if(LOND == 0 ){

                    Toast.makeText(mMap.getApplicationContext(), "Tiene un servicio en: "+DIRO+" acuda por el usuario y llévelo a donde le indique "+tipo_pago, Toast.LENGTH_LONG).show();
                    mMap.Notify( "Tiene un servicio", "en: "+DIRO+" acuda por el usuario y llévelo a donde le indique "+tipo_pago );
                }
                else{
                    mMap.AgregarMarcador(LATD, LOND, "Destino", TITULOD);
                    mMap.LATORIG = LATO; mMap.LONGORIG = LONO; mMap.LATDEST = LATD; mMap.LONGDEST = LOND;
                    Toast.makeText(mMap.getApplicationContext(), "Tiene un servicio de: "+DIRO+" a: "+DIRD+" "+tipo_pago, Toast.LENGTH_LONG).show();
                    mMap.Notify( "Tiene un servicio", "de: "+DIRO+" a: "+DIRD+" "+tipo_pago );
                }
                // The driver can respond only after a service has been parsed successfully.
                mMap.a_aceptar.setEnabled(true);
                mMap.a_rechazar.setEnabled(true);

                // MOVECAM takes latitude first, the reverse of the field order in the reply.
                mMap.MOVECAM(LATO, LONO);
            }else{
                Toast.makeText(mMap.getApplicationContext(), "Este al pendiente de su dispositivo...", Toast.LENGTH_LONG).show();
            }
        } catch(Exception e) {
            // Any exception above, including a short or malformed reply, is only logged.
            Log.i("GEOLOCActivity RESULT: ", String.valueOf(e));
        }
    }

} // end Async Task
