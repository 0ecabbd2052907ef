/*
 * The program's start on this machine, where Robolectric stands in for the Android device and its
 * launcher. It starts ServidorSimulado and points VariablesGlobales at it, seeds what login and the
 * server's configuration would have stored, sets the device's location, launches MapaActivity with
 * the request in stubs/solicitud.json (or -Dsolicitud=<file>) and prints what the map shows.
 * Run: mvn test -Dtest=Arranque
 */
package com.solnevel.conductor.simulado;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.solnevel.conductor.MapaActivity;
import com.solnevel.conductor.extras.VariablesGlobales;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ServidorSimulado servidor = new ServidorSimulado(0);
        try {
            iniciarDispositivo(servidor.getUrl());
            ubicar(-3.98, -79.19);
            String solicitud = new String(Files.readAllBytes(Paths.get(System.getProperty("solicitud", "stubs/solicitud.json"))));
            GoogleMap mapa = lanzar(solicitud);
            esperar(() -> !mapa.getPolylines().isEmpty());
            System.out.println(describir(mapa));
        } finally {
            servidor.detener();
        }
    }

    /** What login and the server's configuration write on a device, and the servers' addresses. */
    public static void iniciarDispositivo(String urlServidores) {
        VariablesGlobales.setUrlTrazado(urlServidores);
        VariablesGlobales.setUrlServidor(urlServidores);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putInt("idUsuario", 7).putInt("idCiudad", 1).commit();
        context.getSharedPreferences(VariablesGlobales.PREFERENCIAS_CONFIGURACION, Context.MODE_PRIVATE).edit()
                .putString("tokenTrazado", "pk.simulado.conductor").commit();
    }

    public static void ubicar(double latitud, double longitud) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitud);
        location.setLongitude(longitud);
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    /** Launches MapaActivity with the request's JSON and returns its map, once it is ready. */
    public static GoogleMap lanzar(String solicitud) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapaActivity.class)
                .putExtra(MapaActivity.EXTRA_SOLICITUD, solicitud);
        MapaActivity activity = Robolectric.buildActivity(MapaActivity.class, intent).setup().get();
        GoogleMap[] mapa = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getMapAsync(m -> mapa[0] = m);
        esperar(() -> mapa[0] != null);
        return mapa[0];
    }

    /** Runs the main thread, where replies are handled, until the condition holds; 10 s at most. */
    public static void esperar(BooleanSupplier condicion) throws InterruptedException {
        long limite = System.currentTimeMillis() + 10000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) throw new AssertionError("nothing came in 10 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static String describir(GoogleMap mapa) {
        StringBuilder texto = new StringBuilder();
        CameraPosition camara = mapa.getCameraPosition();
        texto.append("camera: ").append(punto(camara.target)).append(" zoom ").append(camara.zoom)
                .append(" tilt ").append(camara.tilt).append('\n');
        for (Marker marker : mapa.getMarkers()) {
            texto.append("marker: ").append(marker.getTitle()).append(" / ").append(marker.getSnippet())
                    .append(" at ").append(punto(marker.getPosition())).append('\n');
        }
        for (Polyline linea : mapa.getPolylines()) {
            texto.append(String.format("line: #%06X width %.0f:", linea.getColor() & 0xFFFFFF, linea.getWidth()));
            for (LatLng punto : linea.getPoints()) texto.append(' ').append(punto(punto));
            texto.append('\n');
        }
        return texto.toString();
    }

    private static String punto(LatLng latLng) {
        return latLng.latitude + "," + latLng.longitude;
    }
}
