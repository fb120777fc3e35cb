/*
 * Posts the given object to the "areas_dinamicas" path through BaseService; the reply is parsed
 * into that object's class and passed to the callback.
 */
package br.com.privorio.taxi.drivermachine.servico;

import android.content.Context;

import br.com.privorio.taxi.drivermachine.servico.core.BaseService;
import br.com.privorio.taxi.drivermachine.servico.core.ICallback;

/**
 * Busca as áreas dinâmicas ativas perto do taxista.
 */
public class BuscarAreasDinamicasService extends BaseService {
    public BuscarAreasDinamicasService(Context ctx, ICallback callback) {
        super(ctx, callback, "areas_dinamicas");
    }
}
