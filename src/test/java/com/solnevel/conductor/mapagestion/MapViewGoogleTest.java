/*
 * Exercises MapViewGoogle's drawing methods on a GoogleMap under Robolectric. These cover markers
 * for the driver, client, destinations, orders, possible requests and panic, and routes fetched
 * from the directions URL, cached in preferences and reported to the server. Each test starts a
 * ServidorSimulado and seeds login and the route token through Arranque, with the driver at -3.97,
 * -79.19. Route drawing is asynchronous, so tests wait with esperar until lines or reports appear,
 * and use pausa where they check that nothing arrives. Markers are mostly found by title and
 * checked by icon bitmap, and lines are found by colour.
 */
package com.solnevel.conductor.mapagestion;

import static com.solnevel.conductor.simulado.Arranque.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.mapbox.services.commons.models.Position;
import com.solnevel.conductor.R;
import com.solnevel.conductor.extras.Utilidades;
import com.solnevel.conductor.extras.VariablesGlobales;
import com.solnevel.conductor.modelo.RespuestaPosibleSolicitudes;
import com.solnevel.conductor.modelo.Solicitud;
import com.solnevel.conductor.simulado.Arranque;
import com.solnevel.conductor.simulado.ServidorSimulado;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What MapViewGoogle puts on the map, with the stand-in of the directions service and of the app's server. */
@RunWith(RobolectricTestRunner.class)
public class MapViewGoogleTest {

    /**
     * A plain client request with conP 1; idSolicitud 1024 is what its route report must carry.
     */
    static final String CLIENTE = "{idSolicitud:1024,nombresCliente:Ana,latitud:-3.99,longitud:-79.2,conP:1}";
    /**
     * An order of kind 2, a package, with its pickup at -3.98, -79.21 named Mercado and two
     * destinations.
     */
    static final String ENCOMIENDA = "{nombresCliente:Ana,latitud:-3.99,longitud:-79.2,pedido:true,t:2,ltE:-3.98,lgE:-79.21,bE:Mercado,"
            + "lD:[{ltD:-4.0,lgD:-79.22},{ltD:-4.01,lgD:-79.23}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Most tests share this instance; where a second drawing must not touch the first, tests use a
     * new MapViewGoogle and map, because the instance keeps and moves the markers it drew.
     */
    private final MapViewGoogle mapViewGoogle = new MapViewGoogle(context);
    /**
     * A GoogleMap created directly rather than through a MapFragment; tests read its markers,
     * lines and camera back.
     */
    private final GoogleMap mapa = new GoogleMap();
    private final Location conductor = new Location("gps");
    private ServidorSimulado servidor;

    @Before
    public void iniciar() throws Exception {
        servidor = new ServidorSimulado(0);
        // This points both the route and server URLs at the server and stores idUsuario 7,
        // idCiudad 1 and a route token.
        Arranque.iniciarDispositivo(servidor.getUrl());
        conductor.setLatitude(-3.97);
        conductor.setLongitude(-79.19);
    }

    @After
    public void detener() {
        servidor.detener();
    }

    /**
     * Gson's lenient parsing lets the fixtures leave keys and strings unquoted.
     */
    static Solicitud solicitud(String json) {
        return new Gson().fromJson(json, Solicitud.class);
    }

    public static void assertPunto(double latitud, double longitud, LatLng punto) {
        assertEquals(latitud, punto.latitude, 1e-6);
        assertEquals(longitud, punto.longitude, 1e-6);
    }

    static Marker marcador(GoogleMap mapa, String titulo, int icono) {
        // get throws when no marker has that title, which fails the test.
        Marker marker = mapa.getMarkers().stream().filter(m -> titulo.equals(m.getTitle())).findFirst().get();
        assertIcono(icono, marker);
        return marker;
    }

    static void assertIcono(int icono, Marker marker) {
        // The marker's icon must match the decoded resource pixel for pixel.
        assertTrue(marker.getIcon().getBitmap().sameAs(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), icono)));
    }

    /** The map's line of that colour runs through these points: latitude, longitude, ... */
    private static void assertLinea(GoogleMap mapa, String color, double... puntos) {
        // Takes the first line of that colour; #3bb2d0, #04B404 and #b71c1c are the colours used
        // below.
        Polyline linea = mapa.getPolylines().stream().filter(l -> l.getColor() == Color.parseColor(color)).findFirst().get();
        // Example: six numbers mean three points, so the line must have exactly three.
        assertEquals(puntos.length / 2, linea.getPoints().size());
        for (int i = 0; i < puntos.length / 2; i++) assertPunto(puntos[2 * i], puntos[2 * i + 1], linea.getPoints().get(i));
    }

    /** Runs the main thread a while, for what should not come. */
    private static void pausa() throws InterruptedException {
        // Running the main thread for 500 ms gives a reply that should not come time to arrive;
        // the condition turns true long before esperar's 10 s limit.
        long fin = System.currentTimeMillis() + 500;
        esperar(() -> System.currentTimeMillis() > fin);
    }

    @Test
    public void setValoresIniciales() {
        // City 2 centres on its table entry at zoom 12 with no tilt.
        mapViewGoogle.setValoresIniciales(2, mapa);
        assertPunto(-0.180653, -78.467834, mapa.getCameraPosition().target);
        assertEquals(12, mapa.getCameraPosition().zoom, 0);
        assertEquals(0, mapa.getCameraPosition().tilt, 0);

        // 99 is not in the table, so the default centre is expected.
        mapViewGoogle.setValoresIniciales(99, mapa);
        assertPunto(-3.99313, -79.20422, mapa.getCameraPosition().target);
    }

    @Test
    public void addMarketTaxistaCreaUnaVezYLuegoMueve() {
        mapViewGoogle.addMarketTaxista(new LatLng(-4, -79.2), "Taxi 12", mapa, 0);
        mapViewGoogle.addMarketTaxista(new LatLng(-4.01, -79.21), "otro", mapa, 0);
        // A null position must leave the marker where the second call put it.
        mapViewGoogle.addMarketTaxista(null, "otro", mapa, 0);

        // Only the first call creates the marker; later calls move it and keep its snippet as
        // "Taxi 12".
        assertEquals(1, mapa.getMarkers().size());
        Marker conductor = marcador(mapa, "Conductor", R.mipmap.ic_taxy_map_te);
        assertEquals("Taxi 12", conductor.getSnippet());
        assertPunto(-4.01, -79.21, conductor.getPosition());
    }

    @Test
    public void addMarketSolicitudesPoneUnIconoPorTipoYEliminarMarcadoresLosQuita() {
        // Kinds: no pedido gives the request icon, pedido with t 1 gives a purchase, and any other
        // t gives a package.
        List<Solicitud> lista = List.of(solicitud("{latitud:-3.1}"), solicitud("{latitud:-3.2,pedido:true,t:1}"), solicitud("{latitud:-3.3,pedido:true,t:2}"));
        int[] iconos = {R.mipmap.ic_solicitar, R.mipmap.ic_compras_taxi_osm, R.mipmap.icon_enconmiendas};
        mapViewGoogle.addMarketSolicitudes(mapa, new ArrayList<>(lista));

        assertEquals(3, mapa.getMarkers().size());
        for (Marker marker : mapa.getMarkers()) {
            // The snippet is read as one leading character followed by the request's index in the
            // list; for example, index 2 must carry the package icon and latitude -3.3.
            int i = Integer.parseInt(marker.getSnippet().substring(1));
            assertIcono(iconos[i], marker);
            assertEquals(lista.get(i).getLatitud(), marker.getPosition().latitude, 0);
        }
        mapViewGoogle.eliminarMarcadores(mapa);
        assertTrue(mapa.getMarkers().isEmpty());
    }

    @Test
    public void borrarMarkerClienteGoogleQuitaLosMarcadoresYDejaLasLineas() throws Exception {
        // The pickup, delivery and two destination markers make four; the order draws two lines
        // and the destination call a third.
        mapViewGoogle.marketCliente(solicitud(ENCOMIENDA), conductor, mapa, true);
        mapViewGoogle.marketDestino(solicitud(ENCOMIENDA), mapa, true);
        // Lines come from asynchronous route replies, so the test waits for all three.
        esperar(() -> mapa.getPolylines().size() == 3);
        assertEquals(4, mapa.getMarkers().size());

        mapViewGoogle.borrarMarkerClienteGoogle();
        // markerDetino holds only the last destination's marker: the first one stays.
        assertEquals(-4.0, mapa.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(1, mapa.getMarkers().size());
        // Removing the markers must leave all three lines.
        assertEquals(3, mapa.getPolylines().size());
        // borraLineaSolicitud removes exactly one of the three lines.
        mapViewGoogle.borraLineaSolicitud();
        assertEquals(2, mapa.getPolylines().size());
    }

    @Test
    public void marketPosiblesSolcitudesCreaMueveYQuita() {
        Gson gson = new Gson();
        mapViewGoogle.marketPosiblesSolcitudes(gson.fromJson("{lt:-3.9,lg:-79.1}", RespuestaPosibleSolicitudes.class), "3 cerca", mapa, R.mipmap.ic_solicitar, true);
        mapViewGoogle.marketPosiblesSolcitudes(gson.fromJson("{lt:-3.8,lg:-79.0}", RespuestaPosibleSolicitudes.class), "5 cerca", mapa, R.mipmap.ic_destino, true);

        // The second call moves the single marker and replaces its icon and snippet.
        assertEquals(1, mapa.getMarkers().size());
        Marker marker = marcador(mapa, "Posibles solicitudes.", R.mipmap.ic_destino);
        assertPunto(-3.8, -79.0, marker.getPosition());
        assertEquals("5 cerca", marker.getSnippet());
        // false, given null arguments, removes the marker.
        mapViewGoogle.marketPosiblesSolcitudes(null, null, mapa, 0, false);
        assertTrue(mapa.getMarkers().isEmpty());
    }

    @Test
    public void marketPanicoMueveConSuTextoYQuitaSinMapa() {
        mapViewGoogle.marketPanico(-3.9, -79.1, "Auxilio", mapa, true);
        // The second call moves the panic marker but keeps the first text, "Auxilio".
        mapViewGoogle.marketPanico(-3.8, -79.0, "otro", mapa, true);

        assertEquals(1, mapa.getMarkers().size());
        Marker panico = marcador(mapa, "Pánico.", R.mipmap.ic_launcher_panico);
        assertPunto(-3.8, -79.0, panico.getPosition());
        assertEquals("Auxilio", panico.getSnippet());
        // Removal needs no map: a null map with false still clears the marker.
        mapViewGoogle.marketPanico(0, 0, null, null, false);
        assertTrue(mapa.getMarkers().isEmpty());
    }

    @Test
    public void elModoWazeSoloPoneMarcadores() {
        // Waze mode gets an empty Location and must place markers only; the destination marker
        // sits on the first of lD's two points, and no line is drawn.
        mapViewGoogle.marketClienteWaze(solicitud(ENCOMIENDA), new Location("gps"), mapa, true);
        mapViewGoogle.marketClienteWaze(solicitud(ENCOMIENDA), new Location("gps"), mapa, true);
        mapViewGoogle.marketDestinoWaze(solicitud(ENCOMIENDA), mapa, true);

        assertEquals(3, mapa.getMarkers().size());
        assertPunto(-3.99, -79.2, marcador(mapa, "Cliente", R.mipmap.ic_user_map_osm).getPosition());
        Marker destino = marcador(mapa, "Destino", R.mipmap.ic_destino);
        assertEquals("Ana", destino.getSnippet());
        assertPunto(-4.0, -79.22, destino.getPosition());
        assertTrue(mapa.getPolylines().isEmpty());
    }

    @Test
    public void marketClienteMuestraAlClienteSuRutaLaGuardaYLaReporta() throws Exception {
        // The test waits for both the drawn line and the server report before checking.
        mapViewGoogle.marketCliente(solicitud(CLIENTE), conductor, mapa, true);
        esperar(() -> mapa.getPolylines().size() == 1 && servidor.getPeticionesTrazado().size() == 1);

        assertEquals("Ana", marcador(mapa, "Cliente", R.mipmap.ic_user_map_osm).getSnippet());
        // The route line runs from the driver at -3.97, -79.19 to the client at -3.99, -79.2.
        assertLinea(mapa, "#3bb2d0", -3.97, -79.19, -3.99, -79.2);
        // The fetched route must also be cached, readable through Utilidades under puntosTrazado.
        assertNotNull(new Utilidades().obtenerPuntosTrazado(context).getPuntosTrazado().getGeometry());
        // idUsuario 7 comes from the login preferences seeded by Arranque; tipo is 1 for a request
        // with its own id, and idSolicitudCc is expected empty because CLIENTE has none.
        assertEquals(Map.of("idSolicitud", "1024", "idUsuario", "7", "idAplicativo", "" + VariablesGlobales.getNumIdAplicativo(),
                "tipo", "1", "idSolicitudCc", ""), servidor.getPeticionesTrazado().get(0));

        // A request with no id of its own is reported as tipo 2, with its idSolicitudCc.
        new MapViewGoogle(context).getRoute(Position.fromCoordinates(-79.19, -3.97), Position.fromCoordinates(-79.2, -3.99),
                new GoogleMap(), null, solicitud("{idSolicitud:0,idSolicitudCc:cc-55}"), 1);
        esperar(() -> servidor.getPeticionesTrazado().size() == 2);
        assertEquals("2", servidor.getPeticionesTrazado().get(1).get("tipo"));
        assertEquals("cc-55", servidor.getPeticionesTrazado().get(1).get("idSolicitudCc"));
    }

    @Test
    public void conElIconoDeEstadoGpsElClienteLoMuestra() {
        // commit writes synchronously, so marketCliente below already sees the setting.
        context.getSharedPreferences(VariablesGlobales.PREFERENCIAS_CONFIGURACION, Context.MODE_PRIVATE).edit()
                .putBoolean("activarIconoEstadoGpsSolicitud", true).commit();
        GoogleMap otroMapa = new GoogleMap();
        mapViewGoogle.marketCliente(solicitud(CLIENTE), conductor, mapa, true);
        // A separate instance and map keep the two client markers apart; conP 0 selects the
        // inactive icon.
        new MapViewGoogle(context).marketCliente(solicitud("{conP:0}"), conductor, otroMapa, true);

        marcador(mapa, "Cliente", R.mipmap.ic_cliente_gps_activo);
        marcador(otroMapa, "Cliente", R.mipmap.ic_cliente_gps_inactivo);
    }

    @Test
    public void unPedidoMuestraSusPuntosYRutasYSeQuitanJuntos() throws Exception {
        GoogleMap mapaCompra = new GoogleMap();
        mapViewGoogle.marketCliente(solicitud(ENCOMIENDA), conductor, mapa, true);
        // A purchase order, t 1, is drawn through a new instance on its own map.
        new MapViewGoogle(context).marketCliente(solicitud("{pedido:true,t:1,latitud:-3.99,longitud:-79.2}"), conductor, mapaCompra, true);
        // The package order needs two lines and the purchase order one.
        esperar(() -> mapa.getPolylines().size() == 2 && mapaCompra.getPolylines().size() == 1);

        marcador(mapa, "Entrega encomienda", R.mipmap.ic_puntero_encomienda_fin);
        assertEquals("Mercado", marcador(mapa, "Recoje encomienda", R.mipmap.ic_puntero_encomienda_inicio).getSnippet());
        assertPunto(-3.98, -79.21, marcador(mapa, "Recoje encomienda", R.mipmap.ic_puntero_encomienda_inicio).getPosition());
        // Blue runs from the driver to the pickup point.
        assertLinea(mapa, "#3bb2d0", -3.97, -79.19, -3.98, -79.21);
        // Green runs from the pickup point to the client's delivery point.
        assertLinea(mapa, "#04B404", -3.98, -79.21, -3.99, -79.2);
        // A purchase order shows under the title Cliente with the order icon.
        marcador(mapaCompra, "Cliente", R.mipmap.icon_pedido_atendiendo);
        assertLinea(mapaCompra, "#3bb2d0", -3.97, -79.19, -3.99, -79.2);

        // false clears the order's markers and both of its lines together.
        mapViewGoogle.marketCliente(null, null, mapa, false);
        assertTrue(mapa.getMarkers().isEmpty());
        assertTrue(mapa.getPolylines().isEmpty());
    }

    @Test
    public void marketDestinoTrazaDesdeElClienteYSeQuita() throws Exception {
        // A single destination routes from the client's point, not from the driver.
        mapViewGoogle.marketDestino(solicitud("{nombresCliente:Ana,latitud:-3.99,longitud:-79.2,lD:[{ltD:-4.0,lgD:-79.22}]}"), mapa, true);
        esperar(() -> mapa.getPolylines().size() == 1);

        assertEquals("Ana", marcador(mapa, "Destino", R.mipmap.ic_destino).getSnippet());
        assertLinea(mapa, "#3bb2d0", -3.99, -79.2, -4.0, -79.22);
        // false removes the destination marker and its line.
        mapViewGoogle.marketDestino(null, mapa, false);
        assertTrue(mapa.getMarkers().isEmpty());
        assertTrue(mapa.getPolylines().isEmpty());
    }

    @Test
    public void unaRutaGuardadaSeRedibujaSinPedirla() throws Exception {
        // The first call fetches, caches and reports the route.
        mapViewGoogle.marketCliente(solicitud(CLIENTE), conductor, mapa, true);
        esperar(() -> mapa.getPolylines().size() == 1 && servidor.getPeticionesTrazado().size() == 1);

        GoogleMap otroMapa = new GoogleMap();
        // A fresh instance with an empty Location must still redraw the route from the cache.
        new MapViewGoogle(context).marketCliente(solicitud(CLIENTE), new Location("gps"), otroMapa, true);
        // pausa gives any unwanted query or report time to arrive before the counts are checked.
        pausa();
        assertLinea(otroMapa, "#3bb2d0", -3.97, -79.19, -3.99, -79.2);
        // One directions query and one report still stand, so the cached route was neither fetched
        // nor reported again.
        assertEquals(1, servidor.getConsultasRuta());
        assertEquals(1, servidor.getPeticionesTrazado().size());
    }

    @Test
    public void laRutaDePanicoSeReemplazaEnCadaLlamada() throws Exception {
        Position origen = Position.fromCoordinates(-79.19, -3.97);
        mapViewGoogle.getRoutePanico(origen, Position.fromCoordinates(-79.2, -3.99), mapa, null, true);
        esperar(() -> mapa.getPolylines().size() == 1);
        mapViewGoogle.getRoutePanico(origen, Position.fromCoordinates(-79.3, -4.1), mapa, null, true);
        // The test waits until the line's end point lies below latitude -4, which shows the second
        // reply has been drawn.
        esperar(() -> mapa.getPolylines().get(0).getPoints().get(1).latitude < -4);

        // The second route replaced the first instead of adding a line.
        assertEquals(1, mapa.getPolylines().size());
        assertLinea(mapa, "#b71c1c", -3.97, -79.19, -4.1, -79.3);
        // Panic routes send no report to the server.
        assertTrue(servidor.getPeticionesTrazado().isEmpty());
        // false with a null second argument removes the panic line.
        mapViewGoogle.trazarRutaPanico(mapa, null, false);
        assertTrue(mapa.getPolylines().isEmpty());
    }

    @Test
    public void sinTokenNoSePideNiSeDibujaRuta() throws Exception {
        // Clearing the configuration removes the route token.
        context.getSharedPreferences(VariablesGlobales.PREFERENCIAS_CONFIGURACION, Context.MODE_PRIVATE).edit().clear().commit();
        mapViewGoogle.marketCliente(solicitud(CLIENTE), conductor, mapa, true);
        pausa();

        // Only the client marker is drawn.
        assertEquals(1, mapa.getMarkers().size());
        assertTrue(mapa.getPolylines().isEmpty());
        // Without a token there is no directions query and no report.
        assertEquals(0, servidor.getConsultasRuta());
        assertTrue(servidor.getPeticionesTrazado().isEmpty());
    }
}
