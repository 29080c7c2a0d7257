/*
 * Signs in against the test backend and checks what sign-in leaves behind. With good input it
 * fills Global, saves the credentials and opens the map. With bad input it shows a refusal message
 * and opens nothing. Saved credentials sign the user in at launch, and button4 shows its method
 * and the server's reply. BackendTest starts the backend before each test and sets the payment
 * type in Global back to 0.
 */
package com.mibedor.marco.mibedor_fastcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends BackendTest {

    @Test
    public void goodCredentialsFillGlobalSaveTheUserAndOpenTheMap() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // signIn returns only after MapsActivity has been started, so Global is already filled.
        signIn(main, "marco", "taxi123");

        Global g = Global.getInstance();
        assertEquals(7, g.getId_chofer());
        assertEquals(21, g.getId_vehiculo());
        assertEquals("Bedoya", g.getApellido());
        assertEquals(1, g.gettiempo_geoloc());
        // Base URL that the map screen puts in front of its report paths; it ends with a slash.
        assertEquals("https://rides.example/", g.geturl_geoloc());
        SharedPreferences prefs = main.getSharedPreferences("IGOCHOFPREFS", Context.MODE_PRIVATE);
        // The credentials are saved under usrIGOCHO and pasIGOCHO, which savedUserSignsInAtLaunch
        // depends on.
        assertEquals("marco", prefs.getString("usrIGOCHO", ""));
        assertEquals("taxi123", prefs.getString("pasIGOCHO", ""));
    }

    @Test
    public void badCredentialsAreRefused() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        type(main, "marco", "otra");
        main.findViewById(R.id.button2).performClick();
        TextView estado = (TextView) main.findViewById(R.id.textView7);
        // The refusal arrives asynchronously in textView7, so the test waits for any text there.
        await(() -> estado.getText().length() > 0);

        assertEquals("No son validas sus credenciales", estado.getText().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void savedUserSignsInAtLaunch() throws Exception {
        // Stores the second sample user's credentials before the screen is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("IGOCHOFPREFS", Context.MODE_PRIVATE).edit()
                .putString("usrIGOCHO", "lucia").putString("pasIGOCHO", "ruta456").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        // With saved credentials, the intro animation is not started.
        assertNull(main.myView3.getAnimation());
        await(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals(MapsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Driver id 8 shows that the saved user signed in, not a typed one.
        assertEquals(8, Global.getInstance().getId_chofer());
    }

    @Test
    public void getSignInShowsTheMethodAndTheReply() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        type(main, "lucia", "ruta456");
        // button4 uses the same typed fields; the method label and the reply appear in separate
        // views.
        main.findViewById(R.id.button4).performClick();
        TextView respuesta = (TextView) main.findViewById(R.id.textView7);
        await(() -> respuesta.getText().length() > 0);

        assertEquals("Seguro", ((TextView) main.findViewById(R.id.method)).getText().toString());
        assertEquals("Lucía", respuesta.getText().toString());
    }
}
