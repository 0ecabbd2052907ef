/*
 * Reads whether the client GPS-state icon is enabled in the configuration preferences; the answer
 * is false when it was never stored.
 */
package com.solnevel.conductor.modelo;

import android.content.Context;

import com.solnevel.conductor.extras.VariablesGlobales;

public class RespuestaConfiguracion {

    public static boolean isActivarIconoEstadoGpsSolicitud(Context context) {
        return context.getSharedPreferences(VariablesGlobales.PREFERENCIAS_CONFIGURACION, Context.MODE_PRIVATE)
                .getBoolean("activarIconoEstadoGpsSolicitud", false);
    }
}
