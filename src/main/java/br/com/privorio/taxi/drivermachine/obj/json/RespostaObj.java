/*
 * Generic reply envelope in which Gson fills success and a typed response; subclasses fix the type
 * and add request fields.
 */
package br.com.privorio.taxi.drivermachine.obj.json;

import java.io.Serializable;

/**
 * Resposta do backend: se teve sucesso e o seu conteúdo.
 */
public class RespostaObj<T> implements Serializable {
    private boolean success;
    private T response;

    public boolean isSuccess() {
        return success;
    }

    public T getResponse() {
        return response;
    }
}
