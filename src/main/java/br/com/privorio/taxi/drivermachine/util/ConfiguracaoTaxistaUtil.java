/*
 * Fetches the flag configuration from the backend, saves it and reports the outcome to a single
 * ICallback as an error text paired with TRUE or FALSE.
 */
package br.com.privorio.taxi.drivermachine.util;

import android.content.Context;

import br.com.privorio.taxi.drivermachine.obj.json.ConfiguracaoTaxistaObj;
import br.com.privorio.taxi.drivermachine.servico.BuscarConfiguracaoTaxistaService;
import br.com.privorio.taxi.drivermachine.servico.core.ICallback;

public class ConfiguracaoTaxistaUtil {

    /**
     * Busca a configuração da bandeira no backend e a salva. Responde (null, TRUE), ou (erro, FALSE)
     * quando não consegue.
     */
    public static void forceUpdate(Context ctx, ICallback callback) {
        // enviar returns whether the request went out. When it returns false, the callback is
        // answered below with a fixed no-connection message.
        boolean enviou = new BuscarConfiguracaoTaxistaService(ctx, (erro, resposta) -> {
            ConfiguracaoTaxistaObj configuracao = (ConfiguracaoTaxistaObj) resposta;
            // A null response, a response not marked as success, or one without a body all count
            // as failure, and the service's own error text is passed on.
            if (configuracao == null || !configuracao.isSuccess() || configuracao.getResponse() == null) {
                callback.callback(erro, Boolean.FALSE);
                return;
            }
            // The configuration is saved before the callback runs, so code run from the callback
            // already reads the new configuration.
            configuracao.getResponse().salvar(ctx);
            callback.callback(null, Boolean.TRUE);
        }).enviar(new ConfiguracaoTaxistaObj());

        if (!enviou)
            callback.callback("Sem conexão com a internet", Boolean.FALSE);
    }
}
