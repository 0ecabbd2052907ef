/*
 * One destination's latitude and longitude, filled by Gson from lD.
 */
package com.solnevel.conductor.modelo;

public class Destino {

    private double ltD;
    private double lgD;

    public double getLtD() {
        return ltD;
    }

    public double getLgD() {
        return lgD;
    }
}
