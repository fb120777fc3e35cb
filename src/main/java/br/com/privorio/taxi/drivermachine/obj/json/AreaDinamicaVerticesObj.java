/*
 * One class serves as both request and reply. The setters fill the fields that Gson writes as the
 * request body, and the backend's answer is parsed back into this same class, with the area's tag
 * and its vertex array in the inherited response.
 */
package br.com.privorio.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Pedido dos vértices de uma área dinâmica pela sua tag, e a resposta do backend.
 */
public class AreaDinamicaVerticesObj extends RespostaObj<AreaDinamicaVerticesObj.AreaDinamicaVerticesJson> {
    private String taxista_id;
    private String user_id;
    private String tag;

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public static class AreaDinamicaVerticesJson implements Serializable {
        private String tag;
        private double[][] vertices;

        public String getTag() {
            return tag;
        }

        public double[][] getVertices() {
            return vertices;
        }
    }
}
