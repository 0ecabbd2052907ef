/*
 * Draws and updates a driver's map on a GoogleMap: the driver's marker, markers for open requests,
 * the client, package pickup, destinations, a possible-requests hint and a panic alert, plus route
 * polylines between them. Routes come from a Mapbox Directions request in getRoute or
 * getRoutePanico, and one of the trazarRuta methods decodes the response into a polyline. getRoute
 * also stores the route through Utilidades, so later calls can redraw it without a new request.
 * Each on-map object is held in a field that is null while nothing is shown. Methods take an
 * activo or estado flag to draw or remove. The caller passes the GoogleMap on every call, since
 * none is kept here.
 */
package com.solnevel.conductor.mapagestion;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solnevel.conductor.R;
import com.solnevel.conductor.extras.ExtraLog;
import com.solnevel.conductor.extras.Utilidades;
import com.solnevel.conductor.extras.VariablesGlobales;
import com.solnevel.conductor.interfaces.OnComunicacionMapa;
import com.solnevel.conductor.modelo.ConfiguracionesAdicionales;
import com.solnevel.conductor.modelo.Destino;
import com.solnevel.conductor.modelo.RespuestaConfiguracion;
import com.solnevel.conductor.modelo.RespuestaPosibleSolicitudes;
import com.solnevel.conductor.modelo.Solicitud;
import com.solnevel.conductor.presentador.PresenterPeticionTrazado;
import com.mapbox.services.api.ServicesException;
import com.mapbox.services.api.directions.v5.MapboxDirections;
import com.mapbox.services.api.directions.v5.models.DirectionsResponse;
import com.mapbox.services.api.directions.v5.models.DirectionsRoute;
import com.mapbox.services.commons.geojson.LineString;
import com.mapbox.services.commons.models.Position;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.ListIterator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapViewGoogle {

    private static final String TAG = MapViewConfigMapBox.class.getName();

    /**
     * Holds the most recent route request built by getRoute; getRoutePanico builds its own request
     * without storing it here.
     */
    private MapboxDirections client = null;

    private Context context;
    /**
     * Each polyline field is null while its route is not drawn. The trazarRuta methods test for
     * null to avoid drawing the same line twice.
     */
    private Polyline lineSolicitud, lineDestino, lineEncomienda, lineaPanico;
    /**
     * markerDetino holds only the last marker added by the destination loops, and markeConductor
     * is created once and then moved.
     */
    private Marker markeConductor, markerCliente, markerDetino, markerEncomienda, markerPosiblesSolicitudes;
    private Marker markerPanico;
    /**
     * Markers added by addMarketSolicitudes, kept so that eliminarMarcadores can remove them all
     * at once.
     */
    private ArrayList<Marker> markeSolicitudes;
    private Utilidades utilidades;
    private OnComunicacionMapa onComunicacionMapa;
    private PresenterPeticionTrazado presenterPeticionTrazado;
    private SharedPreferences splogin;
    private ConfiguracionesAdicionales configuracionesAdicionales;

    /**
     * Sets up helpers and the private "login" preferences. getRoute reads the user id from these
     * preferences when it reports a route request.
     */
    public MapViewGoogle(Context context) {
        this.context = context;
        markeSolicitudes = new ArrayList<>();
        utilidades = new Utilidades();
        presenterPeticionTrazado = new PresenterPeticionTrazado();
        splogin = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        configuracionesAdicionales = new ConfiguracionesAdicionales();
    }

    public void setOnComunicacionMapa(OnComunicacionMapa onComunicacionMapa) {
        this.onComunicacionMapa = onComunicacionMapa;
    }

    /**
     * Moves the camera to the starting point that Utilidades gives for the city id, with an
     * animation at zoom 12 and no tilt.
     */
    public void setValoresIniciales(int idCiudad, GoogleMap map) {
        Utilidades.LatLngCiudad latLngCiudad = utilidades.getDefinirLocalizacionInicial(idCiudad);

        ExtraLog.Log(TAG, "setValoresIniciales: " + latLngCiudad.getLatitud() + "LL" + latLngCiudad.getLongitud());

        LatLng place = new LatLng(latLngCiudad.getLatitud(), latLngCiudad.getLongitud());
        CameraPosition position = new CameraPosition.Builder()
                .target(place)
                .zoom(12)
                .tilt(0)
                .build();
        map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    /**
     * Creates the driver marker on the first call that has a position, then only moves it on later
     * calls. The snippet is set only when the marker is created, and a null position leaves the
     * map unchanged.
     */
    public void addMarketTaxista(LatLng latLng, String msj, GoogleMap mapaOSM, float velocidad) {
        if (mapaOSM == null)
            return;
        // Creation needs both no existing marker and a position. A null position with no marker
        // falls to the else branch, which does nothing.
        if (markeConductor == null && latLng != null) {
            MarkerOptions opcionesMarker = new MarkerOptions()
                    .position(latLng)
                    .title("Conductor")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_taxy_map_te)))
                    .snippet(msj);
            markeConductor = mapaOSM.addMarker(opcionesMarker);
        } else {
            try {
                if (markeConductor != null && latLng != null) {
                    markeConductor.setPosition(latLng);
                }
            } catch (ClassCastException e) {
                ExtraLog.Log(TAG, "addMarketTaxista: " + e.getMessage());
            }
        }
    }

    /**
     * Adds one marker per request and keeps it in markeSolicitudes. Old markers are not removed
     * here, so call eliminarMarcadores first to avoid duplicates.
     */
    public void addMarketSolicitudes(GoogleMap mapaOSM, ArrayList<Solicitud> listSolicitudes) {
        try {
            if (mapaOSM == null || markeSolicitudes == null) return;
            BitmapDescriptor icono;
            // Walks the list from the last element to the first. For three requests, markers are
            // added for indices 2, 1 and 0.
            ListIterator<Solicitud> iterator = listSolicitudes.listIterator(listSolicitudes.size());
            while (iterator.hasPrevious()) {
                Solicitud solicitud = iterator.previous();
                // The plain request icon is the default. A pedido uses the purchases icon when
                // getT() is 1 and the package icon otherwise.
                icono = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_solicitar));
                if (solicitud.isPedido()) {
                    icono = solicitud.getT() == 1 ? BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_compras_taxi_osm)) : BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_enconmiendas));
                }
                Marker marker = mapaOSM.addMarker(new MarkerOptions()
                        .position(new LatLng(solicitud.getLatitud(), solicitud.getLongitud()))
                        .icon(icono)
                        .title("")
                        .snippet("s" + listSolicitudes.indexOf(solicitud)));
                markeSolicitudes.add(marker);
            }
        } catch (ConcurrentModificationException e) {
        }
    }

    /**
     * Removes every request marker from the map, then empties the list so the next
     * addMarketSolicitudes starts from nothing.
     */
    public void eliminarMarcadores(GoogleMap mapaOSM) {
        if (mapaOSM == null || markeSolicitudes == null || markeSolicitudes.size() <= 0) return;
        for (Marker marker : markeSolicitudes) {
            marker.remove();
        }
        markeSolicitudes.clear();
    }

    /**
     * With activo false, removes the client and package markers together with their route lines.
     * The destination marker and line are left as they are.
     */
    public void marketCliente(Solicitud solicitud, Location currentLocation, GoogleMap mapaOSM, boolean activo) {

        if (activo) {
            if (mapaOSM == null) return;

            // With no GPS fix yet, no route can start from the driver. The listener is asked to
            // try again through intentarGraficar, and nothing is drawn.
            if (currentLocation == null) {
                if (onComunicacionMapa != null) onComunicacionMapa.intentarGraficar();
                return;
            }
        } else {

            if (mapaOSM == null) return;

            if (markerCliente != null) {
                markerCliente.remove();
                markerCliente = null;
                // Passing a null route with false removes the pickup line; the route argument is
                // ignored on removal.
                trazarRutaSolicitud(mapaOSM, null, false);
            }

            if (markerEncomienda != null) {
                markerEncomienda.remove();
                markerEncomienda = null;
                trazarRutaEncomienda(mapaOSM, null, false);
            }
            return;
        }


        LatLng latLng;
        MarkerOptions marketOptions;
        Bitmap icono;
        BitmapDescriptor iconoBit;

        // The marker and routes are built only when there is no client marker. If one already
        // exists, this call changes nothing, even when the request has moved.
        if (markerCliente == null) {
            marketOptions = new MarkerOptions();
            latLng = new LatLng(solicitud.getLatitud(), solicitud.getLongitud());
            marketOptions.position(latLng);
            markerCliente = mapaOSM.addMarker(marketOptions);
            markerCliente.setTitle("Cliente");
            markerCliente.setSnippet(solicitud.getNombresCliente());
            if (solicitud.isPedido()) {

                // getT() 1 on a pedido uses the purchase icon and routes from the driver to the
                // client. Any other value takes the package branch below.
                if (solicitud.getT() == 1) {

                    icono = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_pedido_atendiendo);
                    iconoBit = BitmapDescriptorFactory.fromBitmap(icono);
                    markerCliente.setIcon(iconoBit);

                    // Mapbox positions take longitude first, then latitude, which is the reverse
                    // of LatLng.
                    Position origen = Position.fromCoordinates(currentLocation.getLongitude(), currentLocation.getLatitude());
                    Position destino = Position.fromCoordinates(solicitud.getLongitud(), solicitud.getLatitud());
                    // Reuses the route that Utilidades already has and draws it without a network
                    // call. A new route is requested only when none is stored.
                    if (utilidades.obtenerPuntosTrazado(context.getApplicationContext()).getPuntosTrazado() == null) {
                        getRoute(origen, destino, mapaOSM, null, solicitud, 1);
                    } else {
                        trazarRutaSolicitud(mapaOSM, utilidades.obtenerPuntosTrazado(context.getApplicationContext()).getPuntosTrazado(), true);
                    }
                } else {

                    icono = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_puntero_encomienda_fin);
                    iconoBit = BitmapDescriptorFactory.fromBitmap(icono);
                    markerCliente.setIcon(iconoBit);
                    markerCliente.setTitle("Entrega encomienda");

                    // In the package branch, the driver's route goes to the package point
                    // (getLtE/getLgE). The client marker stays at the request's own coordinates,
                    // which is the delivery point.
                    Position origen = Position.fromCoordinates(currentLocation.getLongitude(), currentLocation.getLatitude());
                    Position destino = Position.fromCoordinates(solicitud.getLgE(), solicitud.getLtE());
                    if (utilidades.obtenerPuntosTrazado(context.getApplicationContext()).getPuntosTrazado() == null) {
                        getRoute(origen, destino, mapaOSM, null, solicitud, 1);
                    } else {
                        trazarRutaSolicitud(mapaOSM, utilidades.obtenerPuntosTrazado(context.getApplicationContext()).getPuntosTrazado(), true);
                    }

                    // The pickup marker is added only once. Its route runs from the package point
                    // to the delivery point.
                    if (markerEncomienda == null) {

                        icono = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_puntero_encomienda_inicio);
                        iconoBit = BitmapDescriptorFactory.fromBitmap(icono);

                        marketOptions = new MarkerOptions();
                        latLng = new LatLng(solicitud.getLtE(), solicitud.getLgE());
                        marketOptions.position(latLng);
                        markerEncomienda = mapaOSM.addMarker(marketOptions);
                        markerEncomienda.setTitle("Recoje encomienda");
                        markerEncomienda.setSnippet(solicitud.getbE());
                        markerEncomienda.setIcon(iconoBit);

                        Position origenEnco = Position.fromCoordinates(solicitud.getLgE(), solicitud.getLtE());
                        Position destinoEnco = Position.fromCoordinates(solicitud.getLongitud(), solicitud.getLatitud());

                        if (utilidades.obtenerPuntosTrazado(context.getApplicationContext()).getPuntosTrazado() == null) {
                            // Passing the request as solicitudEncomienda makes getRoute check
                            // lineEncomienda and draw the result as the package line.
                            getRoute(origenEnco, destinoEnco, mapaOSM, solicitud, solicitud, 1);
                        } else {
                            trazarRutaSolicitud(mapaOSM, utilidades.obtenerPuntosTrazado(context.getApplicationContext()).getPuntosTrazado(), true);
                        }
                    }
                }

            } else {

                // With the GPS-status setting on, the icon comes from Utilidades based on
                // getConP(). Otherwise a fixed user icon is used.
                if (RespuestaConfiguracion.isActivarIconoEstadoGpsSolicitud(context)) {
                    icono = BitmapFactory.decodeResource(context.getResources(), utilidades.iconEstadoGpsEnSolicitudMarket(solicitud.getConP()));
                } else {
                    icono = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_user_map_osm);
                }

                iconoBit = BitmapDescriptorFactory.fromBitmap(icono);
                markerCliente.setIcon(iconoBit);

                Position origen = Position.fromCoordinates(currentLocation.getLongitude(), currentLocation.getLatitude());
                Position destino = Position.fromCoordinates(solicitud.getLongitud(), solicitud.getLatitud());
                if (utilidades.obtenerPuntosTrazado(context.getApplicationContext()).getPuntosTrazado() == null) {
                    getRoute(origen, destino, mapaOSM, null, solicitud, 1);
                } else {
                    trazarRutaSolicitud(mapaOSM, utilidades.obtenerPuntosTrazado(context.getApplicationContext()).getPuntosTrazado(), true);
                }
            }
        }
    }

    /**
     * With activo false, removes the tracked destination marker and the destination line. With
     * activo true, adds a marker for every destination in getlD() and routes from the client's
     * position to each one.
     */
    public void marketDestino(Solicitud solicitud, GoogleMap mapaOSM, boolean activo) {
        if (activo) {
            if (solicitud == null) return;
        } else {
            if (mapaOSM == null) return;
            if (markerDetino != null) {
                markerDetino.remove();
                markerDetino = null;
                trazarRutaDestino(mapaOSM, null, false);
            }
            return;
        }

        // Every pass overwrites markerDetino, so the field ends up holding the marker of the last
        // destination in the list.
        for (Destino destino : solicitud.getlD()) {
            Bitmap icono = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_destino);
            BitmapDescriptor iconoBit = BitmapDescriptorFactory.fromBitmap(icono);
            MarkerOptions markerOptions = new MarkerOptions();
            LatLng latLng = new LatLng(destino.getLtD(), destino.getLgD());
            markerOptions.position(latLng);
            markerOptions.icon(iconoBit);
            markerDetino = mapaOSM.addMarker(markerOptions);
            markerDetino.setTitle(context.getString(R.string.str_destino));
            markerDetino.setSnippet(solicitud.getNombresCliente());
            Position origen = Position.fromCoordinates(solicitud.getLongitud(), solicitud.getLatitud());
            Position destinoPos = Position.fromCoordinates(destino.getLgD(), destino.getLtD());
            if (utilidades.obtenerPuntosTrazado(context.getApplicationContext()).getPuntosTrazado() == null) {
                // Uses tipo 2, so the response is drawn as the destination line. getRoute skips
                // the request once lineDestino exists, and with no package request it also skips
                // it while lineSolicitud is drawn.
                getRoute(origen, destinoPos, mapaOSM, null, solicitud, 2);
            } else {
                trazarRutaDestino(mapaOSM, utilidades.obtenerPuntosTrazado(context.getApplicationContext()).getPuntosTrazado(), true);
            }
        }
    }

    /**
     * Removes only the destination, client and package markers that the fields hold. Route lines
     * are left on the map.
     */
    public void borrarMarkerClienteGoogle() {

        if (markerDetino != null) {
            markerDetino.remove();
            markerDetino = null;
        }

        if (markerCliente != null) {
            markerCliente.remove();
            markerCliente = null;
        }

        if (markerEncomienda != null) {
            markerEncomienda.remove();
            markerEncomienda = null;
        }
    }

    /**
     * Asks Mapbox for a driving route with full geometry. On success it reports the request,
     * replaces the stored route and draws it as the line chosen by solicitudEncomienda and tipo.
     * The early returns skip the request when the target line is already drawn.
     */
    public synchronized void getRoute(Position origen, Position destino, final GoogleMap mapaOSM, final Solicitud solicitudEncomienda, final Solicitud solicitudActiva, final int tipo) {
        // A package request checks lineEncomienda, and every other request checks lineSolicitud,
        // whatever tipo is.
        if (solicitudEncomienda == null) {
            if (lineSolicitud != null) {
                return;
            }
        } else {
            if (lineEncomienda != null) {
                return;
            }
        }

        if (tipo == 2 && lineDestino != null) {
            return;
        }

        MapboxDirections directions;
        try {
            // The token and base URL come from Utilidades and VariablesGlobales. If building the
            // request throws a ServicesException, the method returns without a request or a log
            // entry.
            directions = client = new MapboxDirections.Builder<>()
                    .setOrigin(origen)
                    .setDestination(destino)
                    .setOverview("full")
                    .setProfile("driving")
                    .setAccessToken(utilidades.obtenerTokenTrazado(context.getApplicationContext()).getToken())
                    .setBaseUrl(VariablesGlobales.getUrlTrazado())
                    .build();
        } catch (ServicesException e) {
            return;
        }

        // The callback runs later, after the method has returned. The synchronized modifier covers
        // only the checks and the enqueue, not the drawing in the callback.
        directions.enqueueCall(new Callback<DirectionsResponse>() {
            @Override
            public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                // Reports the route request on every response, including errors, before checking
                // the status. A positive request id is sent with kind 1 and an empty extra id: id
                // 57 gives (57, 1, ""). An id of 0 or less is sent with kind 2 and
                // getIdSolicitudCc(). The user id defaults to 0 when the preferences have none.
                presenterPeticionTrazado.enviarPeticionTrazado(solicitudActiva.getIdSolicitud(), splogin.getInt("idUsuario", 0), VariablesGlobales.getNumIdAplicativo(), (solicitudActiva.getIdSolicitud() > 0 ? 1 : 2), (solicitudActiva.getIdSolicitud() <= 0 ? solicitudActiva.getIdSolicitudCc() : ""));

                if (response.code() != 200) {
                    ExtraLog.Log(TAG, "onResponse: " + response.code());
                } else {
                    if (response.body().getRoutes() != null && response.body().getRoutes().size() > 0) {
                        // Only the first route is used. The stored route is cleared and then
                        // replaced, so later cached draws reuse this route.
                        DirectionsRoute currentRoute = response.body().getRoutes().get(0);
                        utilidades.clearPuntosTrazado(context);
                        configuracionesAdicionales.setPuntosTrazado(currentRoute);
                        utilidades.guardarPuntosTrazado(configuracionesAdicionales, context);

                        // A package request draws the package line. Otherwise tipo 1 draws the
                        // pickup line and tipo 2 the destination line; any other value is cached but
                        // not drawn.
                        if (solicitudEncomienda != null) {
                            trazarRutaEncomienda(mapaOSM, currentRoute, true);
                            return;
                        }
                        switch (tipo) {
                            case 1:
                                trazarRutaSolicitud(mapaOSM, currentRoute, true);
                                break;
                            case 2:
                                trazarRutaDestino(mapaOSM, currentRoute, true);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<DirectionsResponse> call, Throwable t) {
                ExtraLog.Log(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * With activo true, draws the pickup line only when there is a route, a map and no existing
     * line. A second call leaves the first line in place. With activo false, removes the line.
     */
    public void trazarRutaSolicitud(GoogleMap mapaOSM, DirectionsRoute currentRoute, boolean activo) {
        if (activo) {
            PolylineOptions polylineOptions = new PolylineOptions();
            if (currentRoute != null && mapaOSM != null && lineSolicitud == null) {
                // Decodes the encoded geometry with precision 6, which is the precision Mapbox
                // uses for the geometry when overview is "full". Each decoded Position is turned
                // into a LatLng, latitude first.
                LineString lineString = LineString.fromPolyline(currentRoute.getGeometry(), 6);
                List<Position> coordinatess = lineString.getCoordinates();
                for (int i = 0; i < coordinatess.size(); i++) {
                    polylineOptions.add(new LatLng(coordinatess.get(i).getLatitude(), coordinatess.get(i).getLongitude()));
                }
                polylineOptions.color(Color.parseColor("#3bb2d0"));
                polylineOptions.width(8);
                lineSolicitud = mapaOSM.addPolyline(polylineOptions);
            }
        } else {
            if (mapaOSM == null || lineSolicitud == null) return;

            lineSolicitud.remove();
            lineSolicitud = null;
        }
    }

    /**
     * Removes the pickup line without needing the map. It does nothing when no line is drawn.
     */
    public void borraLineaSolicitud() {
        if (lineSolicitud == null) return;

        lineSolicitud.remove();
        lineSolicitud = null;
    }

    /**
     * Works like trazarRutaSolicitud but uses lineDestino. It has the same color and width, so the
     * pickup and destination lines look the same.
     */
    public void trazarRutaDestino(GoogleMap mapaOSM, DirectionsRoute currentRoute, boolean activo) {
        if (activo) {
            PolylineOptions polylineOptions = new PolylineOptions();
            if (currentRoute != null && mapaOSM != null && lineDestino == null) {
                LineString lineString = LineString.fromPolyline(currentRoute.getGeometry(), 6);
                List<Position> coordinatess = lineString.getCoordinates();
                for (int i = 0; i < coordinatess.size(); i++) {
                    polylineOptions.add(new LatLng(coordinatess.get(i).getLatitude(), coordinatess.get(i).getLongitude()));
                }
                polylineOptions.color(Color.parseColor("#3bb2d0"));
                polylineOptions.width(8);
                lineDestino = mapaOSM.addPolyline(polylineOptions);
            }
        } else {
            if (mapaOSM == null || lineDestino == null) return;

            lineDestino.remove();
            lineDestino = null;
        }
    }

    /**
     * Works like the other trazarRuta methods but uses lineEncomienda and its own color, so the
     * package leg can be told apart from the pickup line.
     */
    public void trazarRutaEncomienda(GoogleMap mapaOSM, DirectionsRoute currentRoute, boolean activo) {

        ExtraLog.Log(TAG, "trazarRutaEncomienda: " + activo);
        if (activo) {
            PolylineOptions polylineOptions = new PolylineOptions();
            if (currentRoute != null && mapaOSM != null && lineEncomienda == null) {
                LineString lineString = LineString.fromPolyline(currentRoute.getGeometry(), 6);
                List<Position> coordinatess = lineString.getCoordinates();
                for (int i = 0; i < coordinatess.size(); i++) {
                    polylineOptions.add(new LatLng(coordinatess.get(i).getLatitude(), coordinatess.get(i).getLongitude()));
                }
                polylineOptions.width(8);
                polylineOptions.color(Color.parseColor("#04B404"));
                lineEncomienda = mapaOSM.addPolyline(polylineOptions);
            }
        } else {
            if (mapaOSM == null || lineEncomienda == null) return;
            lineEncomienda.remove();
            lineEncomienda = null;
        }
    }

    /**
     * With estado true, creates the possible-requests marker or updates its position, snippet and
     * icon. icono is a drawable resource id. With estado false, removes the marker.
     */
    public void marketPosiblesSolcitudes(RespuestaPosibleSolicitudes ultimaPosibleSolicitud, String msj, GoogleMap mapaOSM, int icono, boolean estado) {

        if (!estado) {
            if (mapaOSM == null) return;
            if (markerPosiblesSolicitudes != null) {
                markerPosiblesSolicitudes.remove();
                markerPosiblesSolicitudes = null;
            }
        } else {

            if (mapaOSM == null) return;

            if (markerPosiblesSolicitudes == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icono);
                BitmapDescriptor iconoBit = BitmapDescriptorFactory.fromBitmap(bitmap);
                MarkerOptions marketOptions = new MarkerOptions()
                        .position(new LatLng(ultimaPosibleSolicitud.getLt(), ultimaPosibleSolicitud.getLg()))
                        .icon(iconoBit)
                        .title("Posibles solicitudes.")
                        .snippet(msj);
                markerPosiblesSolicitudes = mapaOSM.addMarker(marketOptions);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icono);
                BitmapDescriptor iconoBit = BitmapDescriptorFactory.fromBitmap(bitmap);
                markerPosiblesSolicitudes.setPosition(new LatLng(ultimaPosibleSolicitud.getLt(), ultimaPosibleSolicitud.getLg()));
                markerPosiblesSolicitudes.setSnippet(msj);
                markerPosiblesSolicitudes.setIcon(iconoBit);
            }
        }
    }

    /**
     * With estado false, removes the panic marker without needing a map. With estado true, creates
     * the marker or only moves it, so msj is shown only from the first creation.
     */
    public void marketPanico(double latitud, double longitud, String msj, GoogleMap mapaGoogle, boolean estado) {

        if (!estado) {
            if (markerPanico != null) {
                markerPanico.remove();
                markerPanico = null;
            }
        } else {

            if (mapaGoogle == null) return;

            if (markerPanico == null) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_panico);
                BitmapDescriptor iconoBit = BitmapDescriptorFactory.fromBitmap(bitmap);
                MarkerOptions marketOptions = new MarkerOptions()
                        .position(new LatLng(latitud, longitud))
                        .icon(iconoBit)
                        .title("Pánico.")
                        .snippet(msj);
                markerPanico = mapaGoogle.addMarker(marketOptions);
            } else {
                markerPanico.setPosition(new LatLng(latitud, longitud));
            }
        }
    }

    /**
     * Requests a route with steps turned on and passes the first route with estado to
     * trazarRutaPanico. No drawn-line check is made, so every successful response redraws the
     * panic line. The route is neither stored nor reported.
     */
    public synchronized void getRoutePanico(Position origin, Position destination, final GoogleMap mapaOSM, final Solicitud solicitudPanico, final boolean estado) {

        MapboxDirections directions;
        try {
            directions = new MapboxDirections.Builder<>()
                    .setOrigin(origin)
                    .setDestination(destination)
                    .setOverview("full")
                    .setProfile("driving")
                    .setSteps(true)
                    .setAccessToken(utilidades.obtenerTokenTrazado(context.getApplicationContext()).getToken())
                    .setBaseUrl(VariablesGlobales.getUrlTrazado())
                    .build();
        } catch (ServicesException e) {
            return;
        }

        directions.enqueueCall(new Callback<DirectionsResponse>() {
            @Override
            public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                if (response.code() != 200) {
                    ExtraLog.Log(TAG, "onResponse: " + response.code());
                } else {
                    if (response.body().getRoutes() != null && response.body().getRoutes().size() > 0) {
                        DirectionsRoute currentRoute = response.body().getRoutes().get(0);
                        trazarRutaPanico(mapaOSM, currentRoute, estado);
                    }
                }
            }

            @Override
            public void onFailure(Call<DirectionsResponse> call, Throwable t) {
                ExtraLog.Log(TAG, "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * With estado true, removes any existing panic line before drawing, so each call replaces the
     * line. This differs from the other trazarRuta methods, which keep the first line.
     */
    public void trazarRutaPanico(GoogleMap mapaGoogle, DirectionsRoute currentRoute, boolean estado) {
        if (estado) {

            if (lineaPanico != null) {
                lineaPanico.remove();
                lineaPanico = null;
            }

            PolylineOptions polylineOptions = new PolylineOptions();
            if (currentRoute != null && mapaGoogle != null && lineaPanico == null) {
                LineString lineString = LineString.fromPolyline(currentRoute.getGeometry(), 6);
                List<Position> coordinatess = lineString.getCoordinates();
                for (int i = 0; i < coordinatess.size(); i++) {
                    polylineOptions.add(new LatLng(coordinatess.get(i).getLatitude(), coordinatess.get(i).getLongitude()));
                }
                polylineOptions.color(Color.parseColor("#b71c1c"));
                polylineOptions.width(8);
                lineaPanico = mapaGoogle.addPolyline(polylineOptions);
            }
        } else {
            // With estado false, removes the panic line only when a map is given; a null map
            // leaves the line drawn.
            if (mapaGoogle == null || lineaPanico == null) return;

            lineaPanico.remove();
            lineaPanico = null;
        }
    }

    /**
     * Replaces the client marker on every call with a plain user icon and draws no route. It needs
     * activo, a map and a GPS fix.
     */
    public void marketClienteWaze(Solicitud solicitud, Location currentLocation, GoogleMap mapaOSM, boolean activo) {
        if (!activo || mapaOSM == null || currentLocation == null) {
            return;
        }

        // The old marker is removed before the new one is added, so repeated calls never leave two
        // client markers.
        if (markerCliente != null) {
            markerCliente.remove();
        }

        MarkerOptions marketOptions = new MarkerOptions();
        LatLng latLng = new LatLng(solicitud.getLatitud(), solicitud.getLongitud());
        marketOptions.position(latLng);
        markerCliente = mapaOSM.addMarker(marketOptions);
        markerCliente.setTitle("Cliente");
        markerCliente.setSnippet(solicitud.getNombresCliente());

        Bitmap icono = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_user_map_osm);
        BitmapDescriptor iconoBit = BitmapDescriptorFactory.fromBitmap(icono);
        markerCliente.setIcon(iconoBit);
    }

    /**
     * Adds one marker per destination, without routes. As in marketDestino, markerDetino ends up
     * holding the last one added.
     */
    public void marketDestinoWaze(Solicitud solicitud, GoogleMap mapaOSM, boolean activo) {
        if (!activo) return;

        for (Destino destino : solicitud.getlD()) {
            Bitmap icono = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_destino);
            BitmapDescriptor iconoBit = BitmapDescriptorFactory.fromBitmap(icono);
            MarkerOptions markerOptions = new MarkerOptions();
            LatLng latLng = new LatLng(destino.getLtD(), destino.getLgD());
            markerOptions.position(latLng);
            markerOptions.icon(iconoBit);
            markerDetino = mapaOSM.addMarker(markerOptions);
            markerDetino.setTitle(context.getString(R.string.str_destino));
            markerDetino.setSnippet(solicitud.getNombresCliente());
        }
    }
}
