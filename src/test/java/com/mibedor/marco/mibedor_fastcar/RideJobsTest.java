/*
 * Drives the map screen against the test backend, using sample driver 7 and sample rides 101 and
 * 102. Each test signs in through openMap, then reports positions or presses buttons, and waits
 * for the toast or view change that the reply causes. Calls made through call act as a second
 * client: they set ride states beforehand or take a ride away from the driver. Waiting uses await,
 * which idles the main looper between polls, or settle, which drains the serial AsyncTask
 * executor. Both are needed because the app's tasks work off the main thread and post their
 * results back to it.
 */
package com.mibedor.marco.mibedor_fastcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.maps.model.MarkerOptions;

import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The map screen's jobs against the backend stand-in: driver marco (7) and his sample rides. */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest extends BackendTest {

    /**
     * Stamps both the wall-clock and the elapsed times. The background report compares these times
     * to choose the newest of its known fixes.
     */
    private static Location at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void reportPosition(MapsActivity mapa) {
        // Always the same point, which the no-ride test later reads back from the backend as
        // "19.43,-99.14,0".
        shadowOf((LocationManager) mapa.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(at(19.43, -99.14));
    }

    /** Waits for the app's background tasks, which run one after another, and runs what they posted. */
    private static void settle() throws Exception {
        // A no-op queued after everything else on the serial executor. When it completes, every
        // task queued before it has finished; idle then runs what those tasks posted.
        FutureTask<Object> hecho = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(hecho);
        hecho.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs marco in and reports his position until a ride is offered. */
    private static MapsActivity offered() throws InterruptedException {
        MapsActivity mapa = openMap("marco", "taxi123");
        reportPosition(mapa);
        // Accept is enabled only once a ride has been offered.
        await(() -> mapa.a_aceptar.isEnabled());
        return mapa;
    }

    private static void accept(MapsActivity mapa) throws InterruptedException {
        mapa.a_aceptar.performClick();
        awaitToast("Acuda lo antes posible al origen de su servicio");
    }

    @Test
    public void mapStartsTheBackgroundReportAndTheRecovery() throws Exception {
        MapsActivity mapa = openMap("marco", "taxi123");

        // The map starts the report service once, in onCreate.
        Intent geoigo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GEOIGO.class.getName(), geoigo.getComponent().getClassName());
        assertEquals("https://rides.example/APP/CHOF_Insertar_GEOLOC.php?Id_chofer=7&Id_empresa=3&Id_chofer_vehiculo=11"
                + "&Id_vehiculo=21&Id_tipo_vehiculo=1&Id_tipo_servicio=1&Nombre=0&Apellido=0&Correo=0", geoigo.getStringExtra("link"));
        assertEquals(1, geoigo.getIntExtra("tiempo_geolo", 0));
        // Nothing has been offered yet, so both answer buttons start disabled.
        assertFalse(mapa.a_aceptar.isEnabled());
        assertFalse(mapa.a_rechazar.isEnabled());
        awaitToast("No hay servicio para recuperar...");
    }

    @Test
    public void recoveredRideRestoresButtonsAndMode() throws Exception {
        // As a second client, accept ride 101 and report step 2 before the app opens, so the
        // recovery finds a ride that is already started.
        assertEquals("1", call("APP/CHOF_Aceptar_servicio.php?Id_chofer=7&stat=1&Id_servicio=101"));
        call("APP/CHOF_Incidencia_servicio.php?Id_chofer=7&stat=2&Id_servicio=101");
        MapsActivity mapa = openMap("marco", "taxi123");
        await(() -> mapa.modo.getText().length() > 0);

        // A recovered step 2 shows its text plus the payment text; only end and stop stay usable
        // after a start.
        assertEquals("Inicio el servicio Pago en efectivo", mapa.modo.getText().toString());
        assertFalse(mapa.a_inicio.isEnabled());
        assertTrue(mapa.a_fin.isEnabled());
        assertTrue(mapa.a_parada.isEnabled());
        assertEquals(101, Global.getInstance().getId_servicio_act());
        // One marker for the origin and one for the destination; the camera is on the origin.
        assertEquals(2, mapa.mMap.markers.size());
        assertEquals(19.4326, mapa.mMap.camera.latitude, 1e-9);
    }

    @Test
    public void positionReportReceivesARide() throws Exception {
        MapsActivity mapa = offered();

        assertTrue(mapa.a_rechazar.isEnabled());
        assertEquals("DE: Zócalo A: Ángel de la Independencia", mapa.DIRECCIONU.getText().toString());
        List<MarkerOptions> marcadores = mapa.mMap.markers;
        assertEquals("Origen", marcadores.get(0).getTitle());
        assertEquals("Destino", marcadores.get(1).getTitle());
        assertEquals(-99.1677, marcadores.get(1).getPosition().longitude, 1e-9);
        // The camera moves to the origin's longitude, -99.1332, not the destination's, -99.1677.
        assertEquals(-99.1332, mapa.mMap.camera.longitude, 1e-9);
        assertEquals(101, Global.getInstance().getId_servicio());
        assertEquals("Tiene un servicio de: Zócalo a: Ángel de la Independencia Pago en efectivo", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) mapa.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Tiene un servicio", shadowOf(nm).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void rideWithoutDestinationGetsOneMarker() throws Exception {
        // Rejecting 101 beforehand makes the next offer ride 102, which has no destination.
        call("APP/CHOF_Aceptar_servicio.php?Id_chofer=7&stat=2&Id_servicio=101");
        MapsActivity mapa = offered();

        assertEquals(1, mapa.mMap.markers.size());
        assertTrue(mapa.mMap.markers.get(0).getSnippet().contains("Sin destino, acuda por el usuario"));
        assertEquals(102, Global.getInstance().getId_servicio());
    }

    @Test
    public void noRideLeavesAcceptAndRejectDisabled() throws Exception {
        // Both sample rides are rejected, so a position report finds nothing to offer.
        call("APP/CHOF_Aceptar_servicio.php?Id_chofer=7&stat=2&Id_servicio=101");
        call("APP/CHOF_Aceptar_servicio.php?Id_chofer=7&stat=2&Id_servicio=102");
        MapsActivity mapa = openMap("marco", "taxi123");
        reportPosition(mapa);
        awaitToast("Este al pendiente de su dispositivo...");

        assertFalse(mapa.a_aceptar.isEnabled());
        // The backend keeps the last report per driver id as "lat,lng,0".
        assertEquals("19.43,-99.14,0", backend.posiciones.get(7));
    }

    @Test
    public void acceptMakesTheRideTheDrivers() throws Exception {
        accept(offered());

        assertEquals(101, Global.getInstance().getId_servicio_act());
        // Driver 8 is refused ride 101 with "3", which shows that acceptance reserved the ride for
        // driver 7.
        assertEquals("3", call("APP/CHOF_Aceptar_servicio.php?Id_chofer=8&stat=1&Id_servicio=101"));
    }

    @Test
    public void rejectClearsTheOffer() throws Exception {
        MapsActivity mapa = offered();
        mapa.a_rechazar.performClick();
        awaitToast("Usted rechazo el servicio");

        assertFalse(mapa.a_aceptar.isEnabled());
        assertEquals("", mapa.DIRECCIONU.getText().toString());
        assertTrue(mapa.mMap.markers.isEmpty());
        assertEquals(0, Global.getInstance().getId_servicio());
        // The reject reply also stores status "0" in the shared preferences.
        assertEquals("0", mapa.getSharedPreferences("IGOCHOFPREFS", Context.MODE_PRIVATE).getString("staIGOCHO", ""));
    }

    @Test
    public void rideTakenByAnotherDriver() throws Exception {
        MapsActivity mapa = offered();
        // Driver 8 takes ride 101 between the offer and the click, so this driver's acceptance
        // arrives second.
        call("APP/CHOF_Aceptar_servicio.php?Id_chofer=8&stat=1&Id_servicio=101");
        mapa.a_aceptar.performClick();
        awaitToast("Alguien acepto antes que usted el servicio, sea mas veloz para la proxima");

        assertFalse(mapa.a_aceptar.isEnabled());
        assertTrue(mapa.mMap.markers.isEmpty());
    }

    @Test
    public void stepIsRecordedAndACashRideShowsTheFare() throws Exception {
        MapsActivity mapa = offered();
        accept(mapa);
        mapa.a_llegada.performClick();
        awaitToast("Pago en efectivo 85.50");

        // On this ride the step reply puts the fare into modo, with a leading space.
        assertEquals(" 85.50", mapa.modo.getText().toString());
        // The backend's recovery text now carries step 1 among its @@-separated fields.
        assertTrue(call("APP/CHOF_recuperar_serv.php?Id_chofer=7").contains("@@1@@Dos maletas@@"));
    }

    @Test
    public void cardRideShowsNoReplyAfterAStep() throws Exception {
        // Ride 101 is rejected first, so ride 102 is the one offered and accepted here.
        call("APP/CHOF_Aceptar_servicio.php?Id_chofer=7&stat=2&Id_servicio=101");
        MapsActivity mapa = offered();
        accept(mapa);
        mapa.a_fin.performClick();
        // Nothing is shown for this ride, so the test waits for the dialog to close instead of
        // waiting for a toast.
        await(() -> !mapa.dialog.isShowing());

        assertEquals("", mapa.modo.getText().toString());
        // After end (code 5), recovery finds no ride and answers "0".
        assertEquals("0", call("APP/CHOF_recuperar_serv.php?Id_chofer=7"));
    }

    @Test
    public void corporateRidesBecomeMarkers() throws Exception {
        MapsActivity mapa = openMap("marco", "taxi123");
        mapa.findViewById(R.id.a_corporativo).performClick();
        awaitToast("Existen servicios corporativos");

        // The day count is computed at run time from the sample request date, so the expected
        // title holds whichever day the test runs.
        long dias = ChronoUnit.DAYS.between(LocalDate.of(2026, 12, 10), LocalDate.now());
        assertEquals(2, mapa.mMap.markers.size());
        assertEquals("SERVICIO:Reforma 222: TIENE " + dias + " DIAS DE SOLICITADO", mapa.mMap.markers.get(0).getTitle());
        // The snippet carries the corporate ride's id.
        assertEquals("201", mapa.mMap.markers.get(0).getSnippet());

        // Emptying the backend's list makes the next query report that there are none.
        backend.corporativos.clear();
        mapa.findViewById(R.id.a_corporativo).performClick();
        awaitToast("No hay servicio corporativos...");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoNameAndPhoneOfTheRide() throws Exception {
        MapsActivity mapa = offered();
        mapa.IMAGENU.performClick();
        await(() -> mapa.NOMBREU.getText().length() > 0);

        assertEquals("Ana Torres", mapa.NOMBREU.getText().toString());
        assertEquals("5512345678", mapa.TELEFONOU.getText().toString());
        Bitmap foto = ((BitmapDrawable) mapa.IMAGENU.getDrawable()).getBitmap();
        assertEquals(230, foto.getWidth());
        // Checks the pixel at the centre, 115,115, which is half of the 230-pixel width.
        assertEquals(0xFF2E7D32, foto.getPixel(115, 115));
    }

    @Test
    public void backgroundReportRaisesTheRideNotification() throws Exception {
        reportInTheBackground(GEOIGO.class);
    }

    @Test
    public void serviceDemoReportsTheSameWay() throws Exception {
        reportInTheBackground(ServiceDemo.class);
    }

    /** Job 14 with the map's start intent: one loop however often started, a held wake lock, nothing left after destroy. */
    private void reportInTheBackground(Class<? extends Service> clase) throws Exception {
        MapsActivity mapa = openMap("marco", "taxi123");
        LocationManager lm = (LocationManager) mapa.getSystemService(Context.LOCATION_SERVICE);
        // A network fix one minute old. With no GPS fix yet, it is the newest known, so the first
        // cycle sends 19.5,-99.2.
        Location red = at(19.5, -99.2);
        red.setTime(red.getTime() - 60000);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, red);
        // Reuses the map's started intent but points it at the class under test, so both services
        // receive the same extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().setClass(mapa, clase);
        ServiceController<? extends Service> servicio = Robolectric.buildService(clase, intent).create().startCommand(0, 1);
        // Counting main-queue messages shows whether a start scheduled another report.
        ShadowPausedMessageQueue cola = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        settle();
        int pendientes = cola.internalGetSize();
        servicio.startCommand(0, 2);
        // A second start with start id 2 leaves the queue unchanged, so only one loop exists.
        assertEquals(pendientes, cola.internalGetSize());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Advances the clock 25 s so that the scheduled report runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        NotificationManager nm = (NotificationManager) mapa.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(nm).getNotification(1) != null);
        assertEquals("RUTA Servicio", shadowOf(nm).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("19.5,-99.2,0", backend.posiciones.get(7));

        // A GPS fix newer than the network's is what the next report sends.
        shadowOf(lm).simulateLocation(at(19.6, -99.3));
        // Clears notification 1 so that the next await sees a freshly posted one.
        nm.cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        await(() -> shadowOf(nm).getNotification(1) != null);
        assertEquals("19.6,-99.3,0", backend.posiciones.get(7));

        settle();
        pendientes = cola.internalGetSize();
        servicio.destroy();
        // Destroy removes exactly one pending message, the loop, and releases the wake lock.
        assertEquals(pendientes - 1, cola.internalGetSize());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The one listener left is the map screen's own request.
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());

        // Started without extras there is no link: no report is queued.
        Robolectric.buildService(clase).create().get().onStart(new Intent(), 1);
        // With no link extra, the looper stays idle.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
