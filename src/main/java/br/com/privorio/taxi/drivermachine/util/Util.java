/*
 * Static helpers: a blank-text check, flag settings read from the saved configuration, time
 * formatting, resource string formatting, position validity, and a point-in-polygon test used for
 * dynamic areas.
 */
package br.com.privorio.taxi.drivermachine.util;

import android.content.Context;

import br.com.privorio.taxi.drivermachine.gps.GPSDataObj;
import br.com.privorio.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Util {

    public static boolean ehVazio(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    public static boolean isTaxiExecutivo(Context ctx) {
        // The saved configuration is loaded again on every call.
        return ConfiguracaoTaxistaSetupObj.carregar(ctx).isTaxiExecutivo();
    }

    public static boolean isEntrega(Context ctx) {
        return ConfiguracaoTaxistaSetupObj.carregar(ctx).isEntrega();
    }

    /**
     * "2023-10-17 10:00:00" vira "10:00".
     */
    public static String getHoraFormatada(String data) {
        try {
            // Both patterns use the default locale. Text that fails to parse is logged and
            // returned unchanged, so "10:00" comes back as "10:00".
            return new SimpleDateFormat("HH:mm", Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(data));
        } catch (ParseException e) {
            CrashUtil.logException(e);
            return data;
        }
    }

    public static String getDynamicString(Context ctx, int idString, Object... argumentos) {
        return ctx.getString(idString, argumentos);
    }

    public static boolean invalidPosition(GPSDataObj posicao) {
        // A fix at exactly 0, 0 counts as invalid, the same as null.
        return posicao == null || (posicao.getLatitude() == 0 && posicao.getLongitude() == 0);
    }

    /**
     * Se o ponto [lat, lng] está dentro do polígono de vértices [lat, lng] (contagem de cruzamentos
     * de um raio a partir do ponto).
     */
    public static boolean taxistaNaArea(double[][] vertices, double[] coordenadas) {
        // Null input, or fewer than three vertices, cannot enclose an area, so the point is always
        // outside.
        if (vertices == null || vertices.length < 3)
            return false;

        boolean dentro = false;
        // j trails i by one and starts at the last vertex, so every edge is visited, including the
        // closing edge from the last vertex back to the first.
        for (int i = 0, j = vertices.length - 1; i < vertices.length; j = i++) {
            // An edge counts when it straddles the point's index 1 and the point's index 0 lies
            // below where the edge crosses that value. Each count flips the result, so an odd
            // total means inside. Edges with equal index 1 fail the first test, which also skips
            // their division by zero. Example: on the U shape in the tests, (0.5, 1.5) crosses
            // only the edge at index 0 = 1, so it is inside.
            if ((vertices[i][1] > coordenadas[1]) != (vertices[j][1] > coordenadas[1])
                    && coordenadas[0] < (vertices[j][0] - vertices[i][0]) * (coordenadas[1] - vertices[i][1]) / (vertices[j][1] - vertices[i][1]) + vertices[i][0])
                dentro = !dentro;
        }
        return dentro;
    }
}
