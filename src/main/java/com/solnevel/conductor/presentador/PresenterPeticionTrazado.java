/*
 * Posts a form to trazado/peticion on the server URL from VariablesGlobales and only logs the
 * outcome. Each call builds a new Retrofit client from the current URL, so a URL changed through
 * setUrlServidor takes effect on the next call. The request runs asynchronously, and neither
 * success nor failure reaches the caller.
 */
package com.solnevel.conductor.presentador;

import com.solnevel.conductor.extras.ExtraLog;
import com.solnevel.conductor.extras.VariablesGlobales;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Reports each route request to the app's server.
 */
public class PresenterPeticionTrazado {

    private static final String TAG = PresenterPeticionTrazado.class.getName();

    interface ServicioTrazado {
        @FormUrlEncoded
        @POST("trazado/peticion")
        Call<ResponseBody> enviarPeticionTrazado(@Field("idSolicitud") int idSolicitud, @Field("idUsuario") int idUsuario,
                                                 @Field("idAplicativo") int idAplicativo, @Field("tipo") int tipo,
                                                 @Field("idSolicitudCc") String idSolicitudCc);
    }

    public void enviarPeticionTrazado(int idSolicitud, int idUsuario, int idAplicativo, int tipo, String idSolicitudCc) {
        // No converter factory is added, so raw ResponseBody is the only result type Retrofit can
        // give here.
        ServicioTrazado servicio = new Retrofit.Builder().baseUrl(VariablesGlobales.getUrlServidor()).build()
                .create(ServicioTrazado.class);
        servicio.enviarPeticionTrazado(idSolicitud, idUsuario, idAplicativo, tipo, idSolicitudCc).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any HTTP status, error codes included, lands here, and only the code is logged.
                ExtraLog.Log(TAG, "enviarPeticionTrazado: " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are logged and dropped, and nothing retries.
                ExtraLog.Log(TAG, "enviarPeticionTrazado: " + t.getMessage());
            }
        });
    }
}
