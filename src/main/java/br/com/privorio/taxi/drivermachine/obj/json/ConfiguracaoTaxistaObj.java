package br.com.privorio.taxi.drivermachine.obj.json;

import br.com.privorio.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;

/**
 * Pedido da configuração da bandeira do taxista, e a resposta do backend.
 */
public class ConfiguracaoTaxistaObj extends RespostaObj<ConfiguracaoTaxistaSetupObj> {
}
