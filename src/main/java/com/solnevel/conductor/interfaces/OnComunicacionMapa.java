package com.solnevel.conductor.interfaces;

public interface OnComunicacionMapa {

    /**
     * The map had no location to draw from: the listener tries again when it has one.
     */
    void intentarGraficar();
}
