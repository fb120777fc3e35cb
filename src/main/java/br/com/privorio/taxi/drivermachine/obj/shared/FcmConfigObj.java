/*
 * Reads the saved notification token from its own preferences file. carregar always returns an
 * object, whose token is null when none was stored.
 */
package br.com.privorio.taxi.drivermachine.obj.shared;

import android.content.Context;

/**
 * Token de notificações do aparelho, guardado nas SharedPreferences.
 */
public class FcmConfigObj {
    private String token;

    public static FcmConfigObj carregar(Context ctx) {
        FcmConfigObj obj = new FcmConfigObj();
        obj.token = ctx.getSharedPreferences("FcmConfigObj", Context.MODE_PRIVATE).getString("token", null);
        return obj;
    }

    public String getToken() {
        return token;
    }
}
