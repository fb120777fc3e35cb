/*
 * Mutable holder of one route line's text and its kind, which RotaAdapter reads to choose the row
 * label.
 */
package br.com.privorio.taxi.drivermachine.obj;

/**
 * Um endereço da rota de uma corrida: partida, parada ou destino.
 */
public class EnderecoRota {
    /**
     * These are the values for tipo. A new object has tipo 0, so it counts as a departure until
     * set.
     */
    public static final int ENDERECO_PARTIDA = 0;
    public static final int ENDERECO_PARADA = 1;
    public static final int ENDERECO_DESTINO = 2;

    private String endereco;
    private int tipo;

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }
}
