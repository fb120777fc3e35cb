/*
 * Stores the whole configuration as one JSON string under a single preferences key. salvar writes
 * that string and carregar reads it back.
 */
package br.com.privorio.taxi.drivermachine.obj.shared;

import android.content.Context;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Configuração da bandeira do taxista, guardada nas SharedPreferences.
 */
public class ConfiguracaoTaxistaSetupObj implements Serializable {
    private static final String PREFERENCIAS = "ConfiguracaoTaxistaSetupObj";

    private String nomeCidadeBandeira;
    private int tempo_espera;
    private boolean taxiExecutivo;
    private boolean entrega;

    public static ConfiguracaoTaxistaSetupObj carregar(Context ctx) {
        // With nothing saved, "{}" parses to an object with null strings, zero and false, so
        // callers get an object rather than null for a missing entry.
        String json = ctx.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).getString(PREFERENCIAS, "{}");
        return new Gson().fromJson(json, ConfiguracaoTaxistaSetupObj.class);
    }

    public void salvar(Context ctx) {
        // apply writes to disk later but updates the in-memory preferences at once, so a carregar
        // that follows already sees the new values.
        ctx.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).edit().putString(PREFERENCIAS, new Gson().toJson(this)).apply();
    }

    public String getNomeCidadeBandeira() {
        return nomeCidadeBandeira;
    }

    public int getTempo_espera() {
        return tempo_espera;
    }

    public boolean isTaxiExecutivo() {
        return taxiExecutivo;
    }

    public boolean isEntrega() {
        return entrega;
    }
}
