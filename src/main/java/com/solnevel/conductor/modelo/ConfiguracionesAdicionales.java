/*
 * Carries a cached directions route and a directions token between Utilidades and its callers;
 * either may be null when the preferences held nothing.
 */
package com.solnevel.conductor.modelo;

import com.mapbox.services.api.directions.v5.models.DirectionsRoute;

public class ConfiguracionesAdicionales {

    private DirectionsRoute puntosTrazado;
    private String token;

    public DirectionsRoute getPuntosTrazado() {
        return puntosTrazado;
    }

    public void setPuntosTrazado(DirectionsRoute puntosTrazado) {
        this.puntosTrazado = puntosTrazado;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
