/*
 * BaseService calls this on the main thread once for each request that enviar accepted.
 */
package br.com.privorio.taxi.drivermachine.servico.core;

import java.io.Serializable;

/**
 * Recebe a resposta de um serviço: (null, resposta) ou (erro, null).
 */
public interface ICallback {
    void callback(String error, Serializable out);
}
