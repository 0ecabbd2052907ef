package com.solnevel.conductor.modelo;

import java.util.List;

/**
 * A request as the server sends it. pedido marks an order, whose kind t is 1 for a purchase and
 * any other value for a package, picked up at ltE/lgE (bE: where). conP is the client's GPS state
 * and lD the destinations.
 */
public class Solicitud {

    private int idSolicitud;
    private String idSolicitudCc;
    private String nombresCliente;
    private double latitud;
    private double longitud;
    private boolean pedido;
    private int t;
    private double ltE;
    private double lgE;
    private String bE;
    private int conP;
    private List<Destino> lD;

    public int getIdSolicitud() {
        return idSolicitud;
    }

    public String getIdSolicitudCc() {
        return idSolicitudCc;
    }

    public String getNombresCliente() {
        return nombresCliente;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public boolean isPedido() {
        return pedido;
    }

    public int getT() {
        return t;
    }

    public double getLtE() {
        return ltE;
    }

    public double getLgE() {
        return lgE;
    }

    public String getbE() {
        return bE;
    }

    public int getConP() {
        return conP;
    }

    public List<Destino> getlD() {
        return lD;
    }
}
