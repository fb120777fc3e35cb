/*
 * Caches, in the private AreasDinamicas preferences, a JSON copy of each area's vertices and the
 * time the area was last marked active. Keys are the area tag with a vertices_ or data_ prefix.
 */
package br.com.privorio.taxi.drivermachine.util.dinamica;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Cache, nas SharedPreferences, dos vértices de cada área dinâmica e do momento em que ela esteve
 * ativa pela última vez.
 */
public class AreasDinamicasUtil {

    private static SharedPreferences preferencias(Context ctx) {
        return ctx.getSharedPreferences("AreasDinamicas", Context.MODE_PRIVATE);
    }

    public static void salvarVerticesAreaDinamica(Context ctx, String tag, double[][] vertices) {
        // apply writes to disk in the background, but reads in the same process see the new value
        // at once.
        preferencias(ctx).edit().putString("vertices_" + tag, new Gson().toJson(vertices)).apply();
    }

    public static double[][] carregarVerticesAreaDinamica(Context ctx, String tag) {
        // When nothing is saved for the tag, the stored text is null and Gson returns null rather
        // than an empty array.
        return new Gson().fromJson(preferencias(ctx).getString("vertices_" + tag, null), double[][].class);
    }

    public static void salvarDataAreaAtiva(Context ctx, String tag) {
        // Stores the current wall-clock time, in milliseconds, replacing any earlier value for the
        // tag.
        preferencias(ctx).edit().putLong("data_" + tag, System.currentTimeMillis()).apply();
    }
}
