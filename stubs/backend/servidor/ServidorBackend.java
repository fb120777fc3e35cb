/*
 * Stand-in for the app's backend, which can't be had here: a JSON-over-HTTP server on this machine
 * (loopback) answering the app's three requests from a data file that it reads on each request.
 *   POST /configuracao_taxista   -> the flag's config ("configuracao" in the data file)
 *   POST /areas_dinamicas        -> the active areas whose centre lies within "raioKm" of the posted
 *                                   latitude/longitude, with their factor, and "tempoPolling" (seconds)
 *   POST /area_dinamica_vertices -> the vertices of the area with the posted tag
 * Each answer is {"success": ..., "response": ...}; missing data or an unknown tag is a failed answer.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ServidorBackend {
    private static HttpServer servidor;
    private static Path dados;

    /** Starts the server once, on the port of the app's backend address, and reads from arquivoDados. */
    public static synchronized void iniciar(String url, Path arquivoDados) throws IOException {
        dados = arquivoDados;
        if (servidor != null)
            return;
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(url).getPort()), 0);
        servidor.createContext("/", ServidorBackend::responder);
        servidor.start();
    }

    private static void responder(HttpExchange troca) throws IOException {
        JsonObject pedido = JsonParser.parseReader(new InputStreamReader(troca.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject base = JsonParser.parseString(Files.readString(dados)).getAsJsonObject();
        JsonElement resposta = null;
        switch (troca.getRequestURI().getPath()) {
            case "/configuracao_taxista":
                resposta = base.get("configuracao");
                break;
            case "/areas_dinamicas":
                resposta = areasAtivas(base, pedido.get("latitude").getAsDouble(), pedido.get("longitude").getAsDouble());
                break;
            case "/area_dinamica_vertices":
                resposta = vertices(base, pedido.get("tag").getAsString());
                break;
        }
        JsonObject saida = new JsonObject();
        saida.addProperty("success", resposta != null);
        saida.add("response", resposta);
        byte[] corpo = saida.toString().getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(200, corpo.length);
        try (OutputStream saidaHttp = troca.getResponseBody()) {
            saidaHttp.write(corpo);
        }
    }

    private static JsonObject areasAtivas(JsonObject base, double latitude, double longitude) {
        JsonArray ativas = new JsonArray();
        for (JsonElement elemento : base.getAsJsonArray("areas")) {
            JsonObject area = elemento.getAsJsonObject();
            double latCentro = 0, lngCentro = 0;
            JsonArray vertices = area.getAsJsonArray("vertices");
            for (JsonElement vertice : vertices) {
                latCentro += vertice.getAsJsonArray().get(0).getAsDouble() / vertices.size();
                lngCentro += vertice.getAsJsonArray().get(1).getAsDouble() / vertices.size();
            }
            double km = 111.32 * Math.hypot(latCentro - latitude, (lngCentro - longitude) * Math.cos(Math.toRadians(latitude)));
            if (area.get("ativa").getAsBoolean() && km <= base.get("raioKm").getAsDouble()) {
                JsonObject ativa = new JsonObject();
                ativa.add("tag", area.get("tag"));
                ativa.add("fatorDinamica", area.get("fatorDinamica"));
                ativas.add(ativa);
            }
        }
        JsonObject json = new JsonObject();
        json.add("tempoPolling", base.get("tempoPolling"));
        json.add("areasAtivas", ativas);
        return json;
    }

    private static JsonObject vertices(JsonObject base, String tag) {
        for (JsonElement elemento : base.getAsJsonArray("areas")) {
            JsonObject area = elemento.getAsJsonObject();
            if (area.get("tag").getAsString().equals(tag)) {
                JsonObject json = new JsonObject();
                json.addProperty("tag", tag);
                json.add("vertices", area.get("vertices"));
                return json;
            }
        }
        return null;
    }
}
