/*
 * Single-method callback that receives whether the driver is inside a dynamic area.
 */
package br.com.privorio.taxi.drivermachine.util.dinamica;

/**
 * Recebe se o taxista está dentro de uma área dinâmica.
 */
public interface IDentroAreaDinamicaCallback {
    void onDentroArea(boolean dentroArea);
}
