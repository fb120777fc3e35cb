/*
 * Holds the operation-type code that marks a passenger ride, compared against CorridaJson's
 * tipo_operacao.
 */
package br.com.privorio.taxi.drivermachine.obj.json;

/**
 * Detalhes de uma corrida: os tipos de operação.
 */
public class DetalhesCorridaJson {
    public static final String TIPO_OPERACAO_PASSAGEIRO = "P";
}
