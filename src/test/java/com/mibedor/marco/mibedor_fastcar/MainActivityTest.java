/*
 * Checks sign-in screen behaviour that needs no server: the opening animations and sound, the exit
 * button, and the two buttons that open web pages. Each test first installs a media info provider,
 * because the screen opens a sound on creation and Robolectric's media player needs a duration for
 * that source.
 */
package com.mibedor.marco.mibedor_fastcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs of the sign-in screen that need no backend. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity abrir() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // setupActivity runs create, start and resume, so the screen is fully shown before any
        // click.
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void firstRunPlaysTheFadesAndTheSound() {
        List<DataSource> sonidos = new ArrayList<>();
        // Records every data source the screen opens; a single entry means exactly one sound was
        // loaded.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            sonidos.add(ds);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // Only create is run, so the animations are seen just as onCreate set them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();

        assertSame(main.animFadein, main.myView3.getAnimation());
        assertSame(main.animMove, main.myView2.getAnimation());
        assertEquals(1, sonidos.size());
    }

    @Test
    public void exitFinishesAndEndsTheProcess() {
        MainActivity main = abrir();
        int[] salida = {-1};
        // Turns System.exit into an exception and records its status, so the test JVM keeps
        // running. checkPermission is left empty so that every other check passes, including
        // removing this manager again.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                salida[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            main.findViewById(R.id.button1).performClick();
        } catch (SecurityException e) {
            // System.exit(0) was called
        } finally {
            // Removed in finally so that later tests run without it.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
        assertEquals(0, salida[0]);
    }

    private void assertOpensPage(int button, String url) {
        MainActivity main = abrir();
        main.findViewById(button).performClick();
        // Pages open through an ACTION_VIEW intent, outside the app, so the data string is the
        // whole address.
        Intent pagina = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pagina.getAction());
        assertEquals(url, pagina.getDataString());
    }

    @Test
    public void passwordRecoveryOpensItsPage() {
        assertOpensPage(R.id.button3, "https://rides.example/APP/Frm_contra.php?ID_TIPO_USR=3");
    }

    @Test
    public void companyRegistrationOpensItsPage() {
        assertOpensPage(R.id.button20, "https://rides.example/APP/Frm_registro_empresa_prov.php");
    }
}
