/*
 * Fetches the driver record for the service id held in the shared Global instance and shows it on
 * the map screen. doInBackground sends a GET and returns either the response body or an exception
 * message. onPostExecute runs on the UI thread; it treats "0" as no driver, and otherwise reads
 * the "conductor" JSON array into the name, phone and photo views of the MapsActivity given as
 * context. The photo goes into Global through setData and comes back through getPhoto before
 * getRoundedShape crops it to a circle. Each branch inside the try ends by calling stopRingDialog.
 */
package com.mibedor.marco.mibedor_fastcar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CargarFoto extends AsyncTask<String, Void, String> {
    private TextView roleField,statusField;
    private int byGetOrPost = 0;
    public int Id_usuario,tiempo_geoloc;
    public String Nombre,Apellido,Correo,url_geoloc,msj="";
    public Global g = Global.getInstance();
    private Context context1;
    private Activity activity;


    /**
     * Profile values are copied from Global once, here, so later changes to Global are not seen;
     * only the service id is read again when the request runs.
     */
    public CargarFoto(Context context, int flag) {
        context1 = context;
        byGetOrPost = flag;
        Nombre=g.getNombre();
        Apellido=g.getApellido();
        Correo=g.getCorreo();
        url_geoloc=g.geturl_geoloc();
        tiempo_geoloc=g.gettiempo_geoloc();
        Id_usuario=g.getId_usuario();


    }
    protected String doInBackground(String... params) {
        String msj;
        try {
            // url_geoloc is used as a plain prefix, so it must end with a path separator for the
            // APP/ segment to join correctly.
            String link=url_geoloc+"APP/CHOF_imagen.php?Android=1&Id_servicio="+g.getId_servicio();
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
            // readLine strips line breaks, so a multi-line body arrives as one joined string.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            Log.i("GEOLOC LINK: ", link);
            msj=sb.toString();
            Log.i("GEOLOC RESULTADO: ", msj);
            return msj;
        } catch (Exception ex) {
            // On failure the message text is returned instead of a body, or "null" when there is
            // no message; onPostExecute then fails to parse it as JSON and shows the connection
            // toast.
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
        try {

            if(result.equals("0")){
                mMap.stopRingDialog();
            }else{
                try {
                    JSONObject jSONObject = new JSONObject(result);
                    JSONArray jSONArray = jSONObject.getJSONArray("conductor");
                    // Every entry writes to the same views, so with several entries only the last
                    // one stays shown.
                    for (int i = 0; i < jSONArray.length(); i++) {
                        JSONObject name = jSONArray.getJSONObject(i);
                        mMap.NOMBREU.setText(name.getString("Nombre"));
                        mMap.TELEFONOU.setText(name.getString("Celular"));
                        // An empty photo field leaves the current image as it is.
                        if(name.getString("Doc_fotografia").isEmpty()){
                        }else{
                            g.setData(name.getString("Doc_fotografia"));
                            // The background is reset to white so the transparent corners around
                            // the circular bitmap show as white.
                            mMap.IMAGENU.setBackgroundResource(0);
                            mMap.IMAGENU.setBackgroundColor(Color.WHITE);
                            mMap.IMAGENU.setImageBitmap(getRoundedShape(g.getPhoto()));
                        }
                    }
                    mMap.stopRingDialog();
                } catch (JSONException e) {
                    mMap.stopRingDialog();
                    Toast.makeText(mMap.getApplicationContext(), "Sin conexión. Vuelva a intentar...", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            mMap.stopRingDialog();
            Toast.makeText(mMap.getApplicationContext(), "Sin conexión. Vuelva a intentar...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scales the whole source to 230 by 230 without keeping its aspect ratio, so a 460 by 230
     * photo is squeezed to half its width. The circle is centred at 114.5, 114.5 with radius 115.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = 230;
        int targetHeight = 230;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight,Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth),
                        ((float) targetHeight)) / 2),
                Path.Direction.CCW);

        // Clipping must come before drawing; the new ARGB_8888 bitmap starts transparent, so
        // pixels outside the circle stay transparent.
        canvas.clipPath(path);
        canvas.drawBitmap(scaleBitmapImage,
                new Rect(0, 0, scaleBitmapImage.getWidth(),
                        scaleBitmapImage.getHeight()),
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        return targetBitmap;
    }
}
