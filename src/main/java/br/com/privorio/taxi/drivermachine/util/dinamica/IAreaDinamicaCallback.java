/*
 * Receives what AreasDinamicasManager finds: a new area to draw with its vertices and factor, a
 * changed factor, a removed tag, or an error as a string resource id.
 */
package br.com.privorio.taxi.drivermachine.util.dinamica;

/**
 * Quem mostra as áreas dinâmicas que o AreasDinamicasManager encontra.
 */
public interface IAreaDinamicaCallback {
    void onDesenharArea(String tag, double[][] vertices, double fatorDinamica);

    void onAtualizarArea(String tag, double fatorDinamica);

    void onRemoverArea(String tag);

    void onError(int idMensagem);
}
