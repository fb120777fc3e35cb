/*
 * Posts the given object to the "area_dinamica_vertices" path through BaseService, which parses
 * the reply into that object's class and passes it to the callback.
 */
package br.com.privorio.taxi.drivermachine.servico;

import android.content.Context;

import br.com.privorio.taxi.drivermachine.servico.core.BaseService;
import br.com.privorio.taxi.drivermachine.servico.core.ICallback;

/**
 * Busca os vértices de uma área dinâmica pela sua tag.
 */
public class BuscarAreaDinamicaVerticesService extends BaseService {
    public BuscarAreaDinamicaVerticesService(Context ctx, ICallback callback) {
        super(ctx, callback, "area_dinamica_vertices");
    }
}
