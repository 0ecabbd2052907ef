/*
 * Stand-in of two servers that can't be had here, on 127.0.0.1:
 * - Mapbox's Directions v5 service: it answers GET directions/v5/{user}/{profile}/{lon,lat;lon,lat}
 *   with one route computed from the request, straight from the first coordinate to the last.
 * - the app's own server: it keeps and prints each route-request report of PresenterPeticionTrazado.
 * Run alone: ServidorSimulado [port] (0, the default: any free port).
 */
package com.solnevel.conductor.simulado;

import com.google.gson.Gson;
import com.mapbox.services.api.directions.v5.models.DirectionsResponse;
import com.mapbox.services.api.directions.v5.models.DirectionsRoute;
import com.mapbox.services.api.directions.v5.models.LegStep;
import com.mapbox.services.api.directions.v5.models.RouteLeg;
import com.mapbox.services.api.directions.v5.models.StepManeuver;
import com.mapbox.services.api.utils.turf.TurfConstants;
import com.mapbox.services.api.utils.turf.TurfMeasurement;
import com.mapbox.services.commons.models.Position;
import com.mapbox.services.commons.utils.MapboxUtils;
import com.mapbox.services.commons.utils.PolylineUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves each directions request with one two-point leg whose length is the great-circle distance
 * between the ends, so any waypoints in between are skipped, unlike Mapbox, which follows roads
 * through each one; duration is that distance at 10 metres per second, and weight copies duration.
 * Posted route-request bodies are parsed as form data, kept in arrival order and each answered
 * with the same fixed JSON.
 */
public class ServidorSimulado {

    private static final double METROS_POR_SEGUNDO = 10;

    private final HttpServer server;
    private final AtomicInteger consultasRuta = new AtomicInteger();
    private final List<Map<String, String>> peticionesTrazado = new CopyOnWriteArrayList<>();

    public ServidorSimulado(int puerto) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        server.createContext("/directions/v5/", this::responderRuta);
        server.createContext("/trazado/peticion", this::recibirPeticionTrazado);
        server.start();
        System.out.println("ServidorSimulado: " + getUrl());
    }

    public static void main(String[] args) throws IOException {
        new ServidorSimulado(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** How many directions requests were answered, with a route or refused. */
    public int getConsultasRuta() {
        return consultasRuta.get();
    }

    public List<Map<String, String>> getPeticionesTrazado() {
        return peticionesTrazado;
    }

    public void detener() {
        server.stop(0);
    }

    private void responderRuta(HttpExchange exchange) throws IOException {
        consultasRuta.incrementAndGet();
        Map<String, String> parametros = parametros(exchange.getRequestURI().getRawQuery());
        // Only the token's form is checked, locally, with no account behind it as there is at
        // Mapbox.
        if (!MapboxUtils.isAccessTokenValid(parametros.get("access_token"))) {
            responder(exchange, 401, "{\"message\":\"Not Authorized - Invalid Token\"}");
            return;
        }
        String ruta = exchange.getRequestURI().getPath();
        String[] coordenadas = ruta.substring(ruta.lastIndexOf('/') + 1).split(";");
        Position origen = posicion(coordenadas[0]);
        Position destino = posicion(coordenadas[coordenadas.length - 1]);
        // Without a geometries parameter this gives precision 6, though Mapbox defaults to
        // precision 5; geojson also gets an encoded string here rather than a GeoJSON line.
        int precision = "polyline".equals(parametros.get("geometries")) ? 5 : 6;
        double distancia = TurfMeasurement.distance(origen, destino, TurfConstants.UNIT_METERS);
        String geometria = PolylineUtils.encode(Arrays.asList(origen, destino), precision);

        RouteLeg leg = new RouteLeg();
        leg.setDistance(distancia);
        leg.setDuration(distancia / METROS_POR_SEGUNDO);
        leg.setSummary("");
        List<LegStep> pasos = new ArrayList<>();
        if ("true".equals(parametros.get("steps"))) {
            pasos.add(paso("depart", origen, distancia, geometria));
            pasos.add(paso("arrive", destino, 0, PolylineUtils.encode(Arrays.asList(destino, destino), precision)));
        }
        leg.setSteps(pasos);

        DirectionsRoute directionsRoute = new DirectionsRoute();
        directionsRoute.setGeometry(geometria);
        directionsRoute.setDistance(distancia);
        directionsRoute.setDuration(leg.getDuration());
        directionsRoute.setWeight(leg.getDuration());
        directionsRoute.setWeightName("routability");
        directionsRoute.setLegs(Collections.singletonList(leg));
        DirectionsResponse respuesta = new DirectionsResponse();
        respuesta.setCode("Ok");
        respuesta.setRoutes(Collections.singletonList(directionsRoute));
        responder(exchange, 200, new Gson().toJson(respuesta));
    }

    private void recibirPeticionTrazado(HttpExchange exchange) throws IOException {
        Map<String, String> peticion = parametros(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        peticionesTrazado.add(peticion);
        System.out.println("ServidorSimulado: peticion de trazado " + peticion);
        responder(exchange, 200, "{\"en\":1}");
    }

    private static LegStep paso(String tipo, Position lugar, double distancia, String geometria) {
        StepManeuver maniobra = new StepManeuver();
        maniobra.setType(tipo);
        maniobra.setLocation(new double[]{lugar.getLongitude(), lugar.getLatitude()});
        LegStep paso = new LegStep();
        paso.setManeuver(maniobra);
        paso.setDistance(distancia);
        paso.setDuration(distancia / METROS_POR_SEGUNDO);
        paso.setGeometry(geometria);
        paso.setMode("driving");
        paso.setName("");
        return paso;
    }

    private static Position posicion(String lonLat) {
        String[] partes = lonLat.split(",");
        return Position.fromCoordinates(Double.parseDouble(partes[0]), Double.parseDouble(partes[1]));
    }

    private static Map<String, String> parametros(String texto) {
        Map<String, String> parametros = new LinkedHashMap<>();
        if (texto == null || texto.isEmpty()) return parametros;
        for (String par : texto.split("&")) {
            String[] claveValor = par.split("=", 2);
            parametros.put(URLDecoder.decode(claveValor[0], StandardCharsets.UTF_8),
                    claveValor.length > 1 ? URLDecoder.decode(claveValor[1], StandardCharsets.UTF_8) : "");
        }
        return parametros;
    }

    private static void responder(HttpExchange exchange, int codigo, String json) throws IOException {
        byte[] cuerpo = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream salida = exchange.getResponseBody()) {
            salida.write(cuerpo);
        }
    }
}
