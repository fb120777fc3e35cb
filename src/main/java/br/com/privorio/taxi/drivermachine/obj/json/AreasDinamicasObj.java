/*
 * One class holds both request and reply. The taxi driver's ids and position go out as JSON, and
 * the parsed reply sits in the inherited response as a polling time plus the active areas, each
 * with a tag and a factor.
 */
package br.com.privorio.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Pedido das áreas dinâmicas ativas perto da posição do taxista, e a resposta do backend.
 */
public class AreasDinamicasObj extends RespostaObj<AreasDinamicasObj.AreasDinamicasJson> {
    /**
     * Field names match the JSON keys that Gson writes, so renaming a field changes the request
     * sent.
     */
    private String taxista_id;
    private String user_id;
    private double latitude;
    private double longitude;

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public static class AreasDinamicasJson implements Serializable {
        private int tempoPolling;
        private AreaAtivaJson[] areasAtivas;

        public int getTempoPolling() {
            return tempoPolling;
        }

        public AreaAtivaJson[] getAreasAtivas() {
            return areasAtivas;
        }
    }

    /**
     * Each area keeps only a tag and a factor, and no shape. AreaDinamicaVerticesObj is the class
     * that requests vertices by tag.
     */
    public static class AreaAtivaJson implements Serializable {
        private String tag;
        private double fatorDinamica;

        public String getTag() {
            return tag;
        }

        public double getFatorDinamica() {
            return fatorDinamica;
        }
    }
}
