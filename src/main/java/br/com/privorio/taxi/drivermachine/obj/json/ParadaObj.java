/*
 * One stop as parsed from JSON: the street text and the neighbourhood, which AceiteViewModel joins
 * with " - ".
 */
package br.com.privorio.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Uma parada da rota de uma corrida.
 */
public class ParadaObj implements Serializable {
    private String endereco_parada;
    private String bairro_parada;

    public String getEndereco_parada() {
        return endereco_parada;
    }

    public String getBairro_parada() {
        return bairro_parada;
    }
}
