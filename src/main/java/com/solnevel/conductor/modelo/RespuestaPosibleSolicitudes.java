/*
 * A latitude and longitude that only deserialisation can set, as there are no setters.
 */
package com.solnevel.conductor.modelo;

public class RespuestaPosibleSolicitudes {

    private double lt;
    private double lg;

    public double getLt() {
        return lt;
    }

    public double getLg() {
        return lg;
    }
}
