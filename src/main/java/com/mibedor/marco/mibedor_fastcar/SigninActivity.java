/*
 * Signs the driver in on a background thread, using GET when flag is 0 and POST otherwise. The
 * POST branch parses a successful reply into the Global singleton and stores the credentials
 * through MainActivity. Whatever string doInBackground returns is written to roleField on the UI
 * thread, where MainActivity's watcher acts on it.
 */
package com.mibedor.marco.mibedor_fastcar;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class SigninActivity extends AsyncTask<String, Void, String> {

	private TextView statusField;
	public Activity activity;
	private Context context;
	private int byGetOrPost = 0;
	private Context context1;

	public SigninActivity(Context context, TextView roleField,
						  int flag) {
		this.roleField = roleField;
		byGetOrPost = flag;
		this.context1 = context;
	}

	private TextView roleField;

	public String msj = "";

	protected void onPreExecute(){

	}

	@Override
	protected String doInBackground(String... params) {

		if(byGetOrPost == 0){ //mean by Get Method

			try{
				String username = params[0];
				String password = params[1];
				// URLEncoder keeps spaces or "&" in the credentials from breaking the query. For
				// example, "a b" becomes "a+b".
				String link = "https://login-demo.example/login.php?username="+URLEncoder.encode(username, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8");


				StringBuffer sb=new StringBuffer("");

				URL url = new URL(link);
				HttpURLConnection conn =(HttpURLConnection) url.openConnection();
				conn.setRequestProperty( "User-Agent", "" );
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();

				InputStream in = conn.getInputStream();


				BufferedReader rd = new BufferedReader(new InputStreamReader(in));
				String linea="";
				while ((linea = rd.readLine()) != null) {
					sb.append(linea);
				}
				rd.close();
				conn.disconnect();

				return sb.toString();
			}catch(Exception e){
				return "Exception: " + e.getMessage();
			}

		}else{ // if by post method
			try{
				// The cast throws if the task was built with any context other than MainActivity,
				// and the catch then returns "Exception: ...".
				MainActivity mMain = (MainActivity)context1;
				String username = params[0];
				String password = params[1];
				String link = "https://rides.example/APP/CHOF_loginpost.php";
				String data  = URLEncoder.encode("username", "UTF-8") + "=" +
						URLEncoder.encode(username, "UTF-8");

				data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");

				URL url = new URL(link);
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

				wr.write(data);
				wr.flush();
				wr.close();

				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();

				// Read Server Response (first line only)
				String line = reader.readLine();
				reader.close();
				if(line != null)
				{
					sb.append(line);

				}
				// A reply of exactly "0" means rejected credentials. An empty reply is not "0", so
				// it is split into [""], parseInt fails, and an exception message is returned.
				if(sb.toString().equals("0"))
				{
					msj="No son validas sus credenciales";
				}
				else
				{
					// msj is set before parsing, but if any parse below throws, the catch returns
					// the exception text instead.
					msj = "Acceso permitido";
					// At least eleven fields are needed, with integers at positions 0 to 5 and 9.
					// For example, "12@@3@@7@@9@@2@@1@@n@@a@@c@@4@@u" gives Id_chofer 12,
					// tiempo_geoloc 4 and url_geoloc "u".
					String datos[]=sb.toString().split("@@");

					Global g = Global.getInstance();
					g.setId_chofer(Integer.parseInt(datos[0]));
					g.setId_empresa(Integer.parseInt(datos[1]));
					g.setId_chofer_vehiculo(Integer.parseInt(datos[2]));
					g.setId_vehiculo(Integer.parseInt(datos[3]));
					g.setId_tipo_vehiculo(Integer.parseInt(datos[4]));
					g.setId_tipo_servicio(Integer.parseInt(datos[5]));
					g.setNombre(datos[6]);
					g.setApellido(datos[7]);
					g.setCorreo(datos[8]);
					g.settiempo_geoloc(Integer.parseInt(datos[9]));
					g.seturl_geoloc(datos[10]);
					g.setstat(0);
					g.setId_servicio_act(0);
					g.setId_servicio(0);
					g.setId_usuario(0);
					g.setUSUARIO(username);
					g.setPASSWORD(password);
					String sta="0";
					mMain.guardarPreferencias(g.getUSUARIO(),g.getPASSWORD(),sta);
				}
				return msj;
			}catch(Exception e){
				return "Exception: " + e.getMessage();
			}
		}

	}

	@Override
	protected void onPostExecute(String Result){
		// This runs on the UI thread, so setText here fires MainActivity's TextWatcher.
		roleField.setText(Result);
	}
}
