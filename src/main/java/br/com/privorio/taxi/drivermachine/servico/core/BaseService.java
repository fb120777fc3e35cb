/*
 * Posts one object as JSON to a backend path and delivers the parsed reply. enviar checks
 * connectivity and serializes on the calling thread. It then runs the HTTP exchange on a new
 * thread and posts the outcome to the main looper, where an optional progress dialog is closed and
 * the callback runs. Each call starts its own thread, so calls can overlap.
 */
package br.com.privorio.taxi.drivermachine.servico.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import br.com.privorio.taxi.drivermachine.R;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Base dos serviços: envia o objeto como JSON ao backend, numa thread à parte, e entrega a
 * resposta, lida na mesma classe, ao callback na thread principal.
 */
public abstract class BaseService {
    private final Context ctx;
    private final ICallback callback;
    private final String caminho;
    private boolean showProgress = false;

    protected BaseService(Context ctx, ICallback callback, String caminho) {
        this.ctx = ctx;
        this.callback = callback;
        this.caminho = caminho;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Retorna false sem enviar quando o aparelho não tem rede ativa.
     */
    public boolean enviar(Serializable obj) {
        ConnectivityManager conexao = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = conexao.getActiveNetworkInfo();
        // Returns false without ever calling the callback, so a caller that waits for the callback
        // must handle this result itself.
        if (rede == null || !rede.isConnected())
            return false;

        // The dialog needs an Activity context, so with any other context, or with progress off,
        // no dialog is shown.
        ProgressDialog progresso = showProgress && ctx instanceof Activity ? ProgressDialog.show(ctx, null, null, true) : null;
        Handler handler = new Handler(Looper.getMainLooper());
        // The path is appended with no separator added, as in the base URL followed directly by
        // "areas_dinamicas".
        String url = ctx.getString(R.string.url_servidor) + caminho;
        // The object is serialized before the thread starts, so later changes to obj do not reach
        // the request.
        String json = new Gson().toJson(obj);

        new Thread(() -> {
            Serializable resposta = null;
            String erro = null;
            try {
                // The reply is parsed into the request's runtime class, so the request and the
                // reply share one type.
                resposta = receber(url, json, obj.getClass());
            } catch (Exception e) {
                // Any failure, including a non-200 status or a parse error, becomes an error
                // string instead of a crash.
                erro = e.toString();
            }
            // These copies are effectively final, which the posted lambda needs in order to
            // capture them.
            String erroServidor = erro;
            Serializable out = resposta;
            handler.post(() -> {
                if (progresso != null)
                    progresso.dismiss();
                callback.callback(erroServidor, out);
            });
        }).start();
        return true;
    }

    private static Serializable receber(String url, String json, Class<? extends Serializable> classe) throws IOException {
        HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
        try {
            conexao.setRequestMethod("POST");
            conexao.setDoOutput(true);
            conexao.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream saida = conexao.getOutputStream()) {
                saida.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 throws, so a 201, for example, reaches the callback as
            // error text containing "HTTP 201".
            if (conexao.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + conexao.getResponseCode());
            try (Reader entrada = new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(entrada, classe);
            }
        } finally {
            // Runs on both success and failure, releasing the connection after the reply is read.
            conexao.disconnect();
        }
    }
}
