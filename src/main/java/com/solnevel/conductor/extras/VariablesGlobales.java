package com.solnevel.conductor.extras;

import com.mapbox.services.Constants;

public class VariablesGlobales {

    /**
     * SharedPreferences written from the server's configuration: tokenTrazado,
     * activarIconoEstadoGpsSolicitud and the cached route, puntosTrazado.
     */
    public static final String PREFERENCIAS_CONFIGURACION = "configuracion";

    private static final int NUM_ID_APLICATIVO = 1;

    // Settings: the directions service and the app's server.
    private static String urlTrazado = Constants.BASE_API_URL;
    private static String urlServidor = "http://localhost:8080/";

    public static int getNumIdAplicativo() {
        return NUM_ID_APLICATIVO;
    }

    public static String getUrlTrazado() {
        return urlTrazado;
    }

    public static void setUrlTrazado(String urlTrazado) {
        VariablesGlobales.urlTrazado = urlTrazado;
    }

    public static String getUrlServidor() {
        return urlServidor;
    }

    public static void setUrlServidor(String urlServidor) {
        VariablesGlobales.urlServidor = urlServidor;
    }
}
