// Stand-in for the ride service's web backend, which can't be had here: a small working replacement.
// It serves HTTPS on 127.0.0.1:443 for rides.example and login-demo.example, answering the calls that
// the app makes in the formats that it parses. Drivers and rides come from rides.txt beside it; what
// the drivers do with them is kept in memory. Its key and trust store are made with keytool under
// target/backend/ on the first start. Start it from the project's root: java stubs/backend/RidesBackend.java
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Sorts the data file's pipe-separated rows by their first field into chofer rows, servicio rows
 * keyed by their id, and corporativo rows. One handler takes every path and merges the query's
 * parameters with the form body's; on a shared name the body wins. It then answers by path: an
 * unknown path gets 404, any runtime failure such as a missing or non-numeric parameter gets "0",
 * and other answers go out as UTF-8 text. Only the rides change. Accepting sets their driver,
 * rejecting adds to their rejections, and the Incidencia call stores stat as their step. The
 * position call offers the first ride, in file order, that has no driver and that this driver
 * hasn't rejected. Recovery returns the driver's ride whose step is below 5. The certificate is
 * made only when its store is missing, before the server binds, and later starts reuse it.
 */
public class RidesBackend {
    static final String DIR = "target/backend/";
    static final String PASS = "changeit";

    /** A ride: its fields as in rides.txt, who has it, its last step and who rejected it. */
    static class Servicio {
        final String[] campos;
        int chofer, paso;
        final Set<Integer> rechazos = new HashSet<>();

        Servicio(String[] campos) {
            this.campos = campos;
        }

        String unir(int desde, int hasta) {
            return String.join("@@", Arrays.copyOfRange(campos, desde, hasta));
        }
    }

    final List<String[]> choferes = new ArrayList<>();
    final Map<Integer, Servicio> servicios = new LinkedHashMap<>();
    public final List<String[]> corporativos = new ArrayList<>();
    public final Map<Integer, String> posiciones = new HashMap<>();
    private final HttpsServer server;

    public static void main(String[] args) throws Exception {
        start("stubs/backend/rides.txt");
        System.out.println("Backend stand-in on https://rides.example/ and https://login-demo.example/ (127.0.0.1:443)");
    }

    public static RidesBackend start(String datos) throws Exception {
        return new RidesBackend(datos);
    }

    private RidesBackend(String datos) throws Exception {
        for (String linea : Files.readAllLines(Paths.get(datos), StandardCharsets.UTF_8)) {
            String[] c = linea.split("\\|", -1);
            if (c[0].equals("chofer")) {
                choferes.add(c);
            } else if (c[0].equals("servicio")) {
                servicios.put(Integer.parseInt(c[1]), new Servicio(Arrays.copyOfRange(c, 1, c.length)));
            } else if (c[0].equals("corporativo")) {
                corporativos.add(c);
            }
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        server.createContext("/", this::atender);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static SSLContext ssl() throws Exception {
        File almacen = new File(DIR + "rides.p12");
        if (!almacen.exists()) {
            new File(DIR).mkdirs();
            keytool("-genkeypair", "-alias", "rides", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=rides.example",
                    "-ext", "SAN=dns:rides.example,dns:login-demo.example", "-storetype", "PKCS12",
                    "-keystore", DIR + "rides.p12", "-storepass", PASS);
            keytool("-exportcert", "-rfc", "-alias", "rides", "-keystore", DIR + "rides.p12", "-storepass", PASS,
                    "-file", DIR + "rides.pem");
            keytool("-importcert", "-noprompt", "-alias", "rides", "-file", DIR + "rides.pem", "-storetype", "PKCS12",
                    "-keystore", DIR + "trust.p12", "-storepass", PASS);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(almacen)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(System.getProperty("java.home") + "/bin/keytool");
        cmd.addAll(List.of(args));
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) {
            throw new IOException("keytool failed: " + cmd);
        }
    }

    private void atender(HttpExchange ex) throws IOException {
        Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
        p.putAll(parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String respuesta;
        try {
            respuesta = responder(ex.getRequestURI().getPath(), p);
        } catch (RuntimeException e) {
            respuesta = "0";
        }
        if (respuesta == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] cuerpo = respuesta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    private static Map<String, String> parametros(String texto) {
        Map<String, String> p = new HashMap<>();
        if (texto != null && !texto.isEmpty()) {
            for (String par : texto.split("&")) {
                String[] kv = par.split("=", 2);
                p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return p;
    }

    String responder(String ruta, Map<String, String> p) {
        switch (ruta) {
            case "/login.php": {
                String[] c = chofer(p.get("username"), p.get("password"));
                return c == null ? "0" : c[9];
            }
            case "/APP/CHOF_loginpost.php": {
                String[] c = chofer(p.get("username"), p.get("password"));
                return c == null ? "0"
                        : String.join("@@", Arrays.copyOfRange(c, 3, 13)) + "@@https://rides.example/";
            }
            case "/APP/CHOF_Insertar_GEOLOC.php": {
                int chofer = Integer.parseInt(p.get("Id_chofer"));
                posiciones.put(chofer, p.get("lat") + "," + p.get("lng") + "," + p.get("stat"));
                for (Servicio s : servicios.values()) {
                    if (s.chofer == 0 && !s.rechazos.contains(chofer)) {
                        return s.unir(0, 10);
                    }
                }
                return "0";
            }
            case "/APP/CHOF_Aceptar_servicio.php": {
                int chofer = Integer.parseInt(p.get("Id_chofer"));
                Servicio s = servicios.get(Integer.parseInt(p.get("Id_servicio")));
                if (s == null) {
                    return "0";
                }
                if (p.get("stat").equals("2")) {
                    s.rechazos.add(chofer);
                    return "2";
                }
                if (!p.get("stat").equals("1")) {
                    return "0";
                }
                if (s.chofer != 0 && s.chofer != chofer) {
                    return "3";
                }
                s.chofer = chofer;
                return "1";
            }
            case "/APP/CHOF_Incidencia_servicio.php": {
                Servicio s = servicios.get(Integer.parseInt(p.get("Id_servicio")));
                if (s == null) {
                    return "0";
                }
                s.paso = Integer.parseInt(p.get("stat"));
                return s.campos[10];
            }
            case "/APP/CHOF_recuperar_serv.php": {
                int chofer = Integer.parseInt(p.get("Id_chofer"));
                for (Servicio s : servicios.values()) {
                    if (s.chofer == chofer && s.paso < 5) {
                        return s.unir(0, 8) + "@@" + s.paso + "@@" + s.unir(8, 10);
                    }
                }
                return "0";
            }
            case "/APP/CHOFE_viajes_corporativo_vacios.php": {
                List<String> lista = new ArrayList<>();
                for (String[] c : corporativos) {
                    long dias = ChronoUnit.DAYS.between(LocalDate.parse(c[5]), LocalDate.now());
                    lista.add(c[1] + "@" + c[2] + "@" + c[3] + "@" + c[4] + "@" + dias);
                }
                return String.join("@@@@", lista);
            }
            case "/APP/CHOF_imagen.php": {
                Servicio s = servicios.get(Integer.parseInt(p.get("Id_servicio")));
                if (s == null) {
                    return "0";
                }
                return "{\"conductor\":[{\"Nombre\":" + json(s.campos[11]) + ",\"Celular\":" + json(s.campos[7])
                        + ",\"Doc_fotografia\":" + json(s.campos[12]) + "}]}";
            }
            default:
                return null;
        }
    }

    private String[] chofer(String usuario, String clave) {
        for (String[] c : choferes) {
            if (c[1].equals(usuario) && c[2].equals(clave)) {
                return c;
            }
        }
        return null;
    }

    private static String json(String texto) {
        return "\"" + texto.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
