/*
 * Shows one request on a Google map and draws a route to it from the device's GPS location.
 * onCreate parses the request JSON, adds a MapFragment and asks for the map asynchronously.
 * onMapReady then hands the map to MapViewGoogle, centres it on the city id stored at login and,
 * if a request was parsed, draws it from the last known GPS fix. When MapViewGoogle calls back
 * intentarGraficar, the activity subscribes to GPS updates, and the first fix unsubscribes and
 * redraws the request with it.
 */
package com.solnevel.conductor;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.solnevel.conductor.interfaces.OnComunicacionMapa;
import com.solnevel.conductor.mapagestion.MapViewGoogle;
import com.solnevel.conductor.modelo.Solicitud;

/**
 * The map screen: centred on the driver's city, it shows the request it was started with (the
 * server's JSON in the extra EXTRA_SOLICITUD), routed from the device's location.
 */
public class MapaActivity extends Activity implements OnMapReadyCallback, OnComunicacionMapa, LocationListener {

    public static final String EXTRA_SOLICITUD = "solicitud";

    private GoogleMap mapa;
    private MapViewGoogle mapViewGoogle;
    private Solicitud solicitud;
    private LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson returns null for a missing extra, which leaves solicitud null and makes onMapReady
        // skip drawing.
        solicitud = new Gson().fromJson(getIntent().getStringExtra(EXTRA_SOLICITUD), Solicitud.class);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        MapFragment mapFragment = MapFragment.newInstance();
        getFragmentManager().beginTransaction().add(android.R.id.content, mapFragment).commit();
        // All map setup waits for onMapReady, so mapa and mapViewGoogle stay null until it runs.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        mapViewGoogle = new MapViewGoogle(this);
        mapViewGoogle.setOnComunicacionMapa(this);
        // City id 0 is used when login stored none.
        mapViewGoogle.setValoresIniciales(getSharedPreferences("login", MODE_PRIVATE).getInt("idCiudad", 0), mapa);
        if (solicitud != null) {
            // The last GPS fix may be null; MapaActivityTest expects nothing to be drawn then
            // until a fix arrives through intentarGraficar.
            mapViewGoogle.marketCliente(solicitud, locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER), mapa, true);
        }
    }

    @Override
    public void intentarGraficar() {
        // Zero minimum time and distance mean the very next fix triggers onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Unsubscribing first makes only one fix redraw the request, so later moves do not route
        // again.
        locationManager.removeUpdates(this);
        mapViewGoogle.marketCliente(solicitud, location, mapa, true);
    }
}
