package com.mibedor.marco.mibedor_fastcar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.RidesBackend;

/** Starts the backend stand-in, with its sample data, around each test. */
abstract class BackendTest {
    RidesBackend backend;

    @Before
    public void startBackend() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Global.getInstance().setId_tipo_pago(0);
        backend = RidesBackend.start("stubs/backend/rides.txt");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, while the app's tasks work in the background. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** A call to the backend as another client (another driver) would make it. */
    static String call(String path) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new URL("https://rides.example/" + path).openStream(), "UTF-8"))) {
            return in.readLine();
        }
    }

    static void type(MainActivity main, String user, String password) {
        ((EditText) main.findViewById(R.id.editText1)).setText(user);
        ((EditText) main.findViewById(R.id.editText2)).setText(password);
    }

    /** Signs in on the sign-in screen and returns the screen that it opens. */
    static Intent signIn(MainActivity main, String user, String password) throws InterruptedException {
        type(main, user, password);
        main.findViewById(R.id.button2).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(MapsActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static MapsActivity openMap(String user, String password) throws InterruptedException {
        Intent mapa = signIn(Robolectric.setupActivity(MainActivity.class), user, password);
        return Robolectric.buildActivity(MapsActivity.class, mapa).setup().get();
    }
}
