/*
 * Posts the given object to the "configuracao_taxista" path through BaseService, which parses the
 * reply into the same class and passes it to the callback.
 */
package br.com.privorio.taxi.drivermachine.servico;

import android.content.Context;

import br.com.privorio.taxi.drivermachine.servico.core.BaseService;
import br.com.privorio.taxi.drivermachine.servico.core.ICallback;

/**
 * Busca a configuração da bandeira do taxista.
 */
public class BuscarConfiguracaoTaxistaService extends BaseService {
    public BuscarConfiguracaoTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, "configuracao_taxista");
    }
}
