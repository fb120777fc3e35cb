/*
 * Gives the JSON shape of an available ride as the backend sends it, with field names that mirror
 * the keys Gson fills. AceiteViewModel reads a CorridaJson to build the route lines and the
 * distance text, and CorridasAdapter shows one per row. The nested classes are inner, not static,
 * so code outside needs an outer instance to create one with new.
 */
package br.com.privorio.taxi.drivermachine.obj.json;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Corridas disponíveis para o taxista.
 */
public class CorridasDisponiveisObj implements Serializable {

    public class CorridaJson implements Serializable {
        private String id;
        private String endereco_partida;
        private String complemento_partida;
        private String bairro_partida;
        private String nome_cidade_partida;
        private String endereco_desejado;
        private String bairro_desejado;
        /**
         * Distance in kilometres. The screens multiply it by 1000 and print it with "m", so 1.25
         * shows as "1250 m".
         */
        private double estimativa_km;
        /**
         * The number of stops, which can be positive even when paradas is null or empty; the route
         * then shows a single placeholder stop line.
         */
        private int qtd_paradas_rota;
        /**
         * This can be null when the reply leaves it out, which is why AceiteViewModel checks for
         * both null and empty before iterating.
         */
        private ArrayList<ParadaObj> paradas;
        private String tipo_operacao;
        private boolean retorno_rota;
        private Empresa empresa;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEndereco_partida() {
            return endereco_partida;
        }

        public void setEndereco_partida(String endereco_partida) {
            this.endereco_partida = endereco_partida;
        }

        public String getComplemento_partida() {
            return complemento_partida;
        }

        public void setComplemento_partida(String complemento_partida) {
            this.complemento_partida = complemento_partida;
        }

        public String getBairro_partida() {
            return bairro_partida;
        }

        public String getNome_cidade_partida() {
            return nome_cidade_partida;
        }

        public String getEndereco_desejado() {
            return endereco_desejado;
        }

        /**
         * Setter names here use camel case while the getters keep the underscore form; Gson reads
         * and writes the fields, not these methods.
         */
        public void setEnderecoDesejado(String endereco_desejado) {
            this.endereco_desejado = endereco_desejado;
        }

        public String getBairro_desejado() {
            return bairro_desejado;
        }

        public double getEstimativa_km() {
            return estimativa_km;
        }

        public void setEstimativaKm(double estimativa_km) {
            this.estimativa_km = estimativa_km;
        }

        public int getQtd_paradas_rota() {
            return qtd_paradas_rota;
        }

        public ArrayList<ParadaObj> getParadas() {
            return paradas;
        }

        public String getTipo_operacao() {
            return tipo_operacao;
        }

        public boolean isRetorno_rota() {
            return retorno_rota;
        }

        public void setEmpresa(Empresa empresa) {
            this.empresa = empresa;
        }

        /**
         * Null-safe: a missing company yields null instead of throwing.
         */
        public String getNomeEmpresa() {
            return empresa == null ? null : empresa.nome;
        }
    }

    /**
     * Only the name is read, through getNomeEmpresa.
     */
    public class Empresa implements Serializable {
        private String nome;
    }
}
