/*
 * Helpers the map code draws on: the starting centre for a city id, the client icon for its GPS
 * state, and storage of the route and directions token in the configuration SharedPreferences. The
 * route is saved as Gson JSON under puntosTrazado and read back into a ConfiguracionesAdicionales,
 * and clearPuntosTrazado removes it. The token under tokenTrazado is only read here.
 */
package com.solnevel.conductor.extras;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.mapbox.services.api.directions.v5.models.DirectionsRoute;
import com.solnevel.conductor.R;
import com.solnevel.conductor.modelo.ConfiguracionesAdicionales;

public class Utilidades {

    private static final String PUNTOS_TRAZADO = "puntosTrazado";

    /**
     * Immutable latitude and longitude pair; its constructor is package-private, so only code in
     * the extras package creates one.
     */
    public static class LatLngCiudad {

        private final double latitud;
        private final double longitud;

        LatLngCiudad(double latitud, double longitud) {
            this.latitud = latitud;
            this.longitud = longitud;
        }

        public double getLatitud() {
            return latitud;
        }

        public double getLongitud() {
            return longitud;
        }
    }

    /**
     * The centre of the driver's city; Loja for any city not in the table.
     */
    public LatLngCiudad getDefinirLocalizacionInicial(int idCiudad) {
        // Any id other than 2, 3 or 4, including 0 from a missing login value, falls to the
        // default centre; for example, 99 gives -3.99313, -79.20422.
        switch (idCiudad) {
            case 2: // Quito
                return new LatLngCiudad(-0.180653, -78.467834);
            case 3: // Guayaquil
                return new LatLngCiudad(-2.170998, -79.922359);
            case 4: // Cuenca
                return new LatLngCiudad(-2.900128, -79.005896);
            default: // Loja
                return new LatLngCiudad(-3.99313, -79.20422);
        }
    }

    /**
     * conP 1: the client's position comes from its GPS; any other value: it does not.
     */
    public int iconEstadoGpsEnSolicitudMarket(int conP) {
        // Example: conP 1 gives the active icon, while 0 or 2 give the inactive one.
        return conP == 1 ? R.mipmap.ic_cliente_gps_activo : R.mipmap.ic_cliente_gps_inactivo;
    }

    public ConfiguracionesAdicionales obtenerPuntosTrazado(Context context) {
        ConfiguracionesAdicionales configuracionesAdicionales = new ConfiguracionesAdicionales();
        // The value is null when nothing was saved; Gson then returns null, so puntosTrazado comes
        // back null instead of raising an error.
        String json = preferencias(context).getString(PUNTOS_TRAZADO, null);
        configuracionesAdicionales.setPuntosTrazado(new Gson().fromJson(json, DirectionsRoute.class));
        return configuracionesAdicionales;
    }

    public void guardarPuntosTrazado(ConfiguracionesAdicionales configuracionesAdicionales, Context context) {
        // apply writes to disk asynchronously, but a read straight after already sees the new
        // value in memory.
        preferencias(context).edit().putString(PUNTOS_TRAZADO, new Gson().toJson(configuracionesAdicionales.getPuntosTrazado())).apply();
    }

    public void clearPuntosTrazado(Context context) {
        preferencias(context).edit().remove(PUNTOS_TRAZADO).apply();
    }

    public ConfiguracionesAdicionales obtenerTokenTrazado(Context context) {
        ConfiguracionesAdicionales configuracionesAdicionales = new ConfiguracionesAdicionales();
        // The token is null when the server's configuration has not stored one.
        configuracionesAdicionales.setToken(preferencias(context).getString("tokenTrazado", null));
        return configuracionesAdicionales;
    }

    private SharedPreferences preferencias(Context context) {
        return context.getSharedPreferences(VariablesGlobales.PREFERENCIAS_CONFIGURACION, Context.MODE_PRIVATE);
    }
}
