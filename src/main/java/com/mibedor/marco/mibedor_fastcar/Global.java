/*
 * Holds the signed-in driver's session and the current ride in one lazily created, process-wide
 * instance. Sign-in fills the ids, names, credentials and reporting settings through the setters,
 * and screens and background work read them back through getInstance. Every field starts at 0 or
 * null until set, and this class never clears them, so a value stays until some caller overwrites
 * it, for example with 0. The user's photo is kept as Base64 text and is decoded to a Bitmap only
 * when getPhoto is called.
 */
package com.mibedor.marco.mibedor_fastcar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Datos de la sesion del chofer y del servicio actual, compartidos por toda la app.
 */
public class Global {
    /**
     * The shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static Global instance;

    /**
     * These ids stay 0 until sign-in stores them; the map screen copies six of them into the
     * background report link.
     */
    private int Id_chofer, Id_empresa, Id_chofer_vehiculo, Id_vehiculo, Id_tipo_vehiculo, Id_tipo_servicio;
    /**
     * tiempo_geoloc is handed to the background report as its "tiempo_geolo" extra. Id_servicio
     * holds the offered ride and Id_servicio_act the accepted or recovered one; the tests read 101
     * in each case.
     */
    private int tiempo_geoloc, stat, Id_servicio_act, Id_servicio, Id_usuario, Id_tipo_pago;
    /**
     * url_geoloc is the server base that the map screen puts directly in front of "APP/...", so it
     * needs its trailing slash.
     */
    private String Nombre, Apellido, Correo, url_geoloc, USUARIO, PASSWORD;
    // Foto del usuario del servicio, en Base64 como la envia el servidor
    private String data;

    /**
     * Private, so getInstance is the only way to reach the object.
     */
    private Global() {
    }

    /**
     * Synchronized so that two threads calling at the same time, such as the UI thread and a
     * background task, cannot each create their own instance.
     */
    public static synchronized Global getInstance() {
        if (instance == null) {
            instance = new Global();
        }
        return instance;
    }

    public int getId_chofer() { return Id_chofer; }
    public void setId_chofer(int Id_chofer) { this.Id_chofer = Id_chofer; }

    public int getId_empresa() { return Id_empresa; }
    public void setId_empresa(int Id_empresa) { this.Id_empresa = Id_empresa; }

    public int getId_chofer_vehiculo() { return Id_chofer_vehiculo; }
    public void setId_chofer_vehiculo(int Id_chofer_vehiculo) { this.Id_chofer_vehiculo = Id_chofer_vehiculo; }

    public int getId_vehiculo() { return Id_vehiculo; }
    public void setId_vehiculo(int Id_vehiculo) { this.Id_vehiculo = Id_vehiculo; }

    public int getId_tipo_vehiculo() { return Id_tipo_vehiculo; }
    public void setId_tipo_vehiculo(int Id_tipo_vehiculo) { this.Id_tipo_vehiculo = Id_tipo_vehiculo; }

    public int getId_tipo_servicio() { return Id_tipo_servicio; }
    public void setId_tipo_servicio(int Id_tipo_servicio) { this.Id_tipo_servicio = Id_tipo_servicio; }

    public String getNombre() { return Nombre; }
    public void setNombre(String Nombre) { this.Nombre = Nombre; }

    public String getApellido() { return Apellido; }
    public void setApellido(String Apellido) { this.Apellido = Apellido; }

    public String getCorreo() { return Correo; }
    public void setCorreo(String Correo) { this.Correo = Correo; }

    public int gettiempo_geoloc() { return tiempo_geoloc; }
    public void settiempo_geoloc(int tiempo_geoloc) { this.tiempo_geoloc = tiempo_geoloc; }

    public String geturl_geoloc() { return url_geoloc; }
    public void seturl_geoloc(String url_geoloc) { this.url_geoloc = url_geoloc; }

    public int getstat() { return stat; }
    public void setstat(int stat) { this.stat = stat; }

    public int getId_servicio_act() { return Id_servicio_act; }
    public void setId_servicio_act(int Id_servicio_act) { this.Id_servicio_act = Id_servicio_act; }

    public int getId_servicio() { return Id_servicio; }
    public void setId_servicio(int Id_servicio) { this.Id_servicio = Id_servicio; }

    public int getId_usuario() { return Id_usuario; }
    public void setId_usuario(int Id_usuario) { this.Id_usuario = Id_usuario; }

    public int getId_tipo_pago() { return Id_tipo_pago; }
    public void setId_tipo_pago(int Id_tipo_pago) { this.Id_tipo_pago = Id_tipo_pago; }

    public String getUSUARIO() { return USUARIO; }
    public void setUSUARIO(String USUARIO) { this.USUARIO = USUARIO; }

    public String getPASSWORD() { return PASSWORD; }
    public void setPASSWORD(String PASSWORD) { this.PASSWORD = PASSWORD; }

    public void setData(String data) { this.data = data; }

    /** Decodifica la foto guardada con setData. */
    public Bitmap getPhoto() {
        // setData must have run first, since this decodes whatever text was stored there;
        // Base64.DEFAULT also accepts line breaks inside the text.
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        // BitmapFactory returns null, not an exception, when the bytes are not an image format it
        // can decode, so callers must handle a null photo.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
