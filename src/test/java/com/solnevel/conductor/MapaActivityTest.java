/*
 * Checks MapaActivity end to end under Robolectric against a local ServidorSimulado. Arranque
 * seeds login with user 7, city 1 and a route token, then launches the activity with a plain
 * client request. With a GPS fix set before launch, the map must centre on the default city and
 * show the client and a route from the fix. Without one, nothing is drawn until a fix arrives.
 */
package com.solnevel.conductor;

import static com.solnevel.conductor.mapagestion.MapViewGoogleTest.assertPunto;
import static com.solnevel.conductor.simulado.Arranque.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.solnevel.conductor.simulado.Arranque;
import com.solnevel.conductor.simulado.ServidorSimulado;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: MapaActivity shows the request it was launched with. */
@RunWith(RobolectricTestRunner.class)
public class MapaActivityTest {

    /**
     * Single quotes and the absence of conP or pedido are accepted by Gson's lenient parsing,
     * which makes this a plain client request.
     */
    private static final String SOLICITUD = "{'idSolicitud':3,'nombresCliente':'Ana','latitud':-3.99,'longitud':-79.2}";

    private ServidorSimulado servidor;

    @Before
    public void iniciar() throws Exception {
        // The server starts first so that iniciarDispositivo can store its URL for both route and
        // report calls.
        servidor = new ServidorSimulado(0);
        Arranque.iniciarDispositivo(servidor.getUrl());
    }

    @After
    public void detener() {
        servidor.detener();
    }

    @Test
    public void conUbicacionMuestraLaCiudadElClienteYSuRuta() throws Exception {
        Arranque.ubicar(-3.97, -79.19);
        GoogleMap mapa = Arranque.lanzar(SOLICITUD);
        esperar(() -> mapa.getPolylines().size() == 1);

        // City id 1 is not in Utilidades' table, so the camera sits on the default centre.
        assertPunto(-3.99313, -79.20422, mapa.getCameraPosition().target);
        assertEquals("Ana", mapa.getMarkers().get(0).getSnippet());
        // The route must start at the fix set before launch and end at the client's point.
        assertPunto(-3.97, -79.19, mapa.getPolylines().get(0).getPoints().get(0));
        assertPunto(-3.99, -79.2, mapa.getPolylines().get(0).getPoints().get(1));
    }

    @Test
    public void sinUbicacionDibujaLaSolicitudConLaSiguiente() throws Exception {
        GoogleMap mapa = Arranque.lanzar(SOLICITUD);
        // There is no last fix at launch, so no marker is drawn yet.
        assertTrue(mapa.getMarkers().isEmpty());

        Arranque.ubicar(-3.97, -79.19);
        // The first fix reaches onLocationChanged, which draws the request from it.
        esperar(() -> mapa.getPolylines().size() == 1);
        assertEquals("Cliente", mapa.getMarkers().get(0).getTitle());
        assertPunto(-3.97, -79.19, mapa.getPolylines().get(0).getPoints().get(0));
    }
}
