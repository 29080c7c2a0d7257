/*
 * Asks the server for the service currently held by this driver and rebuilds the map screen for
 * it, including which trip action buttons are usable. The constructor copies ids from the Global
 * singleton. doInBackground sends them in a GET query and returns the body or the exception
 * message. onPostExecute splits the reply on "@@" and, for a positive service id, plays the
 * notification sound and reads the trip fields. An extra incident code selects the enabled buttons
 * and the mode text. The id is stored in Global both as the service and as the active service, so
 * later incident reports from GeoIncidencia refer to it. If parsing fails, control passes to
 * MapsActivity.RecuperarServicio.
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

public class GeoRecupActivity extends AsyncTask<String, Void, String> {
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
    public GeoRecupActivity(Context context,int flag) {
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
            // Unlike the location update, this query carries no coordinates, only identifiers and
            // the stat copied at construction.
            String link = g.geturl_geoloc()+"APP/CHOF_recuperar_serv.php?Id_chofer="+Id_chofer+"&Id_empresa="+Id_empresa+"&Id_chofer_vehiculo="+Id_chofer_vehiculo+"&Id_vehiculo="+Id_vehiculo+"&Id_tipo_vehiculo="+Id_tipo_vehiculo+"&Id_tipo_servicio="+Id_tipo_servicio+"&Nombre=0&Apellido=0&Correo=0&stat="+stat+"&Id_servicio="+Id_servicio+"&Id_usuario="+Id_usuario;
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
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            msj = sb.toString();
        } //try end
        catch (Exception ex) {
            // An exception message as the result makes the parse in onPostExecute throw, which
            // leads to the RecuperarServicio call in the catch.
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
            // A zero or negative id means nothing to restore and gives only the toast in the else
            // branch.
            if(Integer.parseInt(partes[0]) > 0){

                Log.i("GEOLOC Servicio: ",partes[0]);


                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Each player is released by its completion listener after the sound ends.
                MediaPlayer mp = MediaPlayer.create(context1, notification);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) { mp.release(); }
                });
                mp.start();

                // The raw id text is kept for the final toast.
                String se = partes[0];
                int SERV = Integer.parseInt(partes[0]);
                double LONO = Double.parseDouble(partes[1]);
                double LATO = Double.parseDouble(partes[2]);
                String DIRO = partes[5]; //Direccion origen
                double LOND = Double.parseDouble(partes[3]);
                double LATD = Double.parseDouble(partes[4]);
                String DIRD = partes[6];//Direccion destino
                String CEL = partes[7];
                int inciden = Integer.parseInt(partes[8]);
                String DETALLE = partes[9];
                // This is parsed without a check. A reply with fewer than eleven fields, or any
                // bad number above, throws after the sound has started. The catch then hands over
                // to RecuperarServicio.
                int Id_tipo_pago = Integer.parseInt(partes[10]);
                String tipo_pago = "";

                // 1 gives the card label. 2 gives the cash label and stores 2 in Global, which
                // GeoIncidencia checks before showing its replies. Other values leave the label
                // empty.
                if(Id_tipo_pago == 1)
                {
                    tipo_pago = "Pago con tarjeta";
                }
                if(Id_tipo_pago == 2)
                {
                    tipo_pago = "Pago en efectivo";
                    g.setId_tipo_pago(2);
                }
                // This is set before DIRD may be replaced, so it shows the server's destination
                // text.
                mMap.DIRECCIONU.setText("DE: "+DIRO+" A: "+DIRD);


                // Habilita los botones segun la ultima incidencia del servicio
                switch (inciden) {
                    // Code 0 changes only the text. It is reached only when the service id is
                    // positive, and it leaves the buttons as they were.
                    case 0:
                        mMap.modo.setText("No hay servicio para recuperar");
                        break;
                    // Code 1, arrived at pickup: only start and cancel remain usable.
                    case 1:
                        mMap.a_llegada.setEnabled(false);
                        mMap.a_inicio.setEnabled(true);
                        mMap.a_fin.setEnabled(false);
                        mMap.a_cancelar.setEnabled(true);
                        mMap.a_parada.setEnabled(false);
                        mMap.a_reanudar.setEnabled(false);
                        mMap.a_anticipo.setEnabled(false);
                        mMap.modo.setText("Llegada al punto " + tipo_pago);
                        break;

                    // Code 2, trip started: end, stop, resume and early finish are usable, while
                    // arrival, start and cancel are not.
                    case 2:
                        mMap.a_llegada.setEnabled(false);
                        mMap.a_inicio.setEnabled(false);
                        mMap.a_fin.setEnabled(true);
                        mMap.a_cancelar.setEnabled(false);
                        mMap.a_parada.setEnabled(true);
                        mMap.a_reanudar.setEnabled(true);
                        mMap.a_anticipo.setEnabled(true);
                        mMap.modo.setText("Inicio el servicio " + tipo_pago);
                        break;

                    // Code 3, intermediate stop: the stop button is disabled so a second stop
                    // cannot be recorded, and resume is enabled.
                    case 3:
                        mMap.a_llegada.setEnabled(false);
                        mMap.a_inicio.setEnabled(false);
                        mMap.a_fin.setEnabled(true);
                        mMap.a_cancelar.setEnabled(false);
                        mMap.a_parada.setEnabled(false);
                        mMap.a_reanudar.setEnabled(true);
                        mMap.a_anticipo.setEnabled(true);
                        mMap.modo.setText("Parada intermedia " + tipo_pago);
                        break;

                    // Code 4, resumed: the mirror of code 3, with stop enabled and resume
                    // disabled.
                    case 4:
                        mMap.a_llegada.setEnabled(false);
                        mMap.a_inicio.setEnabled(false);
                        mMap.a_fin.setEnabled(true);
                        mMap.a_cancelar.setEnabled(false);
                        mMap.a_parada.setEnabled(true);
                        mMap.a_reanudar.setEnabled(false);
                        mMap.a_anticipo.setEnabled(true);
                        mMap.modo.setText("Reanudar servicio " + tipo_pago);
                        break;

                    // Codes 5, 6 and 7 are end states. All seven action buttons are disabled and
                    // only the mode text differs.
                    case 5:
                        mMap.a_llegada.setEnabled(false);
                        mMap.a_inicio.setEnabled(false);
                        mMap.a_fin.setEnabled(false);
                        mMap.a_cancelar.setEnabled(false);
                        mMap.a_parada.setEnabled(false);
                        mMap.a_reanudar.setEnabled(false);
                        mMap.a_anticipo.setEnabled(false);
                        mMap.modo.setText("Termino el servicio " + tipo_pago);
                        break;

                    case 6:
                        mMap.a_llegada.setEnabled(false);
                        mMap.a_inicio.setEnabled(false);
                        mMap.a_fin.setEnabled(false);
                        mMap.a_cancelar.setEnabled(false);
                        mMap.a_parada.setEnabled(false);
                        mMap.a_reanudar.setEnabled(false);
                        mMap.a_anticipo.setEnabled(false);
                        mMap.modo.setText("Cancelar servicio " + tipo_pago);
                        break;

                    case 7:
                        mMap.a_llegada.setEnabled(false);
                        mMap.a_inicio.setEnabled(false);
                        mMap.a_fin.setEnabled(false);
                        mMap.a_cancelar.setEnabled(false);
                        mMap.a_parada.setEnabled(false);
                        mMap.a_reanudar.setEnabled(false);
                        mMap.a_anticipo.setEnabled(false);
                        mMap.modo.setText("Final anticipado " + tipo_pago);
                        break;

                    // An unknown code sets a text but leaves the buttons unchanged.
                    default:
                        mMap.modo.setText("No hay servicio para recuperar " + tipo_pago);
                        break;
                }
                // Longitud de destino 0 indica servicio sin destino
                if(LOND == 0 ){
                    DIRD = "Sin destino, acuda por el usuario y llévelo a donde le indique \n"+tipo_pago;
                }
                String TITULOO="Origen: "+DIRO+"\nDestino: "+DIRD+"\nDETALLES "+DETALLE+"\nCEL: "+CEL+" "+tipo_pago;
                String TITULOD="Destino: "+DIRD+"\n"+tipo_pago+"\nDETALLES "+DETALLE;
                // Both ids are set so that later GeoIncidencia requests, which read the active id,
                // report against the restored service.
                g.setId_servicio(SERV);
                g.setId_servicio_act(SERV);
                mMap.AgregarMarcador(LATO, LONO, "Origen", TITULOO);
                // With no destination, only the origin marker is added, and the MapsActivity route
                // fields keep their previous values.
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

                // The camera is centred on the origin, with latitude first.
                mMap.MOVECAM(LATO, LONO);


                // Accept and reject are not touched here. This toast is shown after the one raised
                // above.
                Toast.makeText(mMap.getApplicationContext(), "Recupero el servicio "+se+" de: "+DIRO+" a: "+DIRD+" "+tipo_pago, Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(mMap.getApplicationContext(), "No hay servicio para recuperar...", Toast.LENGTH_LONG).show();
            }
        } catch(Exception e) {
            // Changes already made to the screen before the exception remain in place, and
            // RecuperarServicio is called after the log.
            Log.i("GEORecup RESULT: ", String.valueOf(e));
            mMap.RecuperarServicio();
        }
    }

} // end Async Task
