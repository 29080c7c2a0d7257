/*
 * Login screen for the driver app. On start it loads stored credentials from the "IGOCHOFPREFS"
 * preferences. With no stored username it plays the intro animations and sound and waits for a
 * button. With a stored username it skips them and posts the login at once. Each login runs a
 * SigninActivity task that writes its result into textView7. A TextWatcher on that same view
 * dismisses the progress dialog and opens MapsActivity only when the text is exactly "Acceso
 * permitido".
 */
package com.mibedor.marco.mibedor_fastcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

public class MainActivity extends Activity implements
		Animation.AnimationListener {
	private EditText usernameField,passwordField;
	private TextView status,role,method;
	private Switch mySwitch;
	Animation animFadein,animFadeout,animMove;
	ImageView myView2,myView3;
	String usrIGOCHO,pasIGOCHO,staIGOCHO;
	/**
	 * Set to 1 by cargarPreferencias when a non-empty username is stored; it switches off the
	 * intro and switches on the automatic login.
	 */
	public int cargapref;
	boolean  preferenciasGuardadas;
	ProgressDialog dialog;
	public Activity activity;

	Handler updateBarHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		cargapref=0;
		dialog = new ProgressDialog(this);
		// Control de animaciones
		myView3 = (ImageView)findViewById(R.id.imageView3);
		myView2 = (ImageView)findViewById(R.id.imageView2);
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fadein);
		animMove = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fadeout);
		// This must run before the fields are filled and before cargapref is tested, because both
		// depend on the values it loads.
		cargarPreferencias();
		if(cargapref!=1) {
			animFadein.setAnimationListener( this );
			myView3.startAnimation( animFadein );
			MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.motigo2);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				// The player releases itself when the sound finishes, so no reference to it is
				// kept.
				public void onCompletion(MediaPlayer mp) { mp.release(); }
			});
			mp.start();
			animMove.setAnimationListener(this);

			myView2.startAnimation(animMove);
		}
		// Obtenemos una referencia a los controles de la interfaz

		usernameField = (EditText) findViewById(R.id.editText1);
		passwordField = (EditText) findViewById(R.id.editText2);
		usernameField.setText(usrIGOCHO);
		passwordField.setText(pasIGOCHO);
		role = (TextView) findViewById(R.id.textView7);
		method = (TextView) findViewById(R.id.method);
		final Button btn1 = (Button)findViewById(R.id.button1);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
 				finish();
				// After finish, System.exit ends the whole process, including anything else
				// running in it.
				System.exit(0);
			}
		});

		final Button btn3 = (Button)findViewById(R.id.button3);
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://rides.example/APP/Frm_contra.php?ID_TIPO_USR=3"));
				startActivity(intent);
			}
		});



		final Button btn20 = (Button)findViewById(R.id.button20);
		btn20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://rides.example/APP/Frm_registro_empresa_prov.php"));
				startActivity(intent);
			}
		});

		// This is the same view that is passed as role to SigninActivity, so the task's result
		// arrives here.
		final TextView myText = (TextView) findViewById(R.id.textView7);

		TextWatcher filterTextWatcher = new TextWatcher(){

			public void afterTextChanged(final Editable s1) {
				Log.i("GEOLOC RESULT: ", "after text changed" + myText.getText());

			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				Log.i("GEOLOC RESULT: ", "text changed" + myText.getText());
				String cad = myText.getText().toString();
				// Every change closes the dialog. Results such as "No son validas sus
				// credenciales" or "Exception: ..." stay on screen without navigating.
				stopRingDialog();
				if (cad.equals("Acceso permitido")) {
					Intent Mapa = new Intent(MainActivity.this, MapsActivity.class);
					startActivity(Mapa);
				}else{
							Log.i("GEOLOC RESULT: ", "text changed NO ES EL TEXTO" );

				}
			}

		};

		myText.addTextChangedListener(filterTextWatcher);




		if(cargapref==1){
			// This runs last so that the fields already hold the stored credentials and the
			// watcher is attached before the task can report back.
			loginPost(null);

		}

	}
	public void launchRingDialog() {
		dialog.setMessage("Solicitando respuesta...");
		dialog.show();
	}
	public void stopRingDialog() {
		dialog.dismiss();

	}



	@Override
	public void onAnimationEnd(Animation animation) {
		if( animation == animFadein ){
			// animación Fadein
		}else if( animation == animMove ){
			// animación Move
		}else if( animation == animFadeout ){
			// Animación Fadeout
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void login(View view) {
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();

		// Usar el método GET
		method.setText("Seguro");
		// Flag 0 selects SigninActivity's GET branch, which shows the raw server reply, so it
		// never matches "Acceso permitido" unless the server returns exactly that.
		new SigninActivity(this,role,0).execute(new String[]{username, password });
	}

	public void loginPost(View view) {
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();

		// Usar el método POST
		new SigninActivity(this,role,1).execute(new String[]{username, password });
	}

	public void guardarPreferencias(String usuario, String contra, String sta){
		SharedPreferences preferences= getSharedPreferences("IGOCHOFPREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=preferences.edit();

		editor.putBoolean("PREF", true);
		editor.putString("usrIGOCHO", usuario);
		editor.putString("pasIGOCHO", contra);
		editor.putString("staIGOCHO", sta);
		// commit writes synchronously and works even when it is called from the sign-in task's
		// background thread.
		editor.commit();
	}
	public void cargarPreferencias(){
		SharedPreferences preferences= getSharedPreferences("IGOCHOFPREFS", Context.MODE_PRIVATE);
		usrIGOCHO=preferences.getString("usrIGOCHO", "");
		pasIGOCHO=preferences.getString("pasIGOCHO", "");
		staIGOCHO=preferences.getString("staIGOCHO","");
		preferenciasGuardadas = preferences.getBoolean("PREF", false);
		// Only the username decides the automatic login. The "PREF" flag is read but is not part
		// of this test.
		if(!usrIGOCHO.isEmpty())
		{
			cargapref=1;
		}
	}

}
