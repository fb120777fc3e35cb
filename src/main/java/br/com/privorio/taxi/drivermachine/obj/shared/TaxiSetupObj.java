/*
 * Reads the logged-in taxi driver's id from preferences. carregar always returns an object, with a
 * null id when nothing was saved, and nothing here writes it.
 */
package br.com.privorio.taxi.drivermachine.obj.shared;

import android.content.Context;

/**
 * Dados do taxista logado, guardados nas SharedPreferences.
 */
public class TaxiSetupObj {
    private String taxistaID;

    public static TaxiSetupObj carregar(Context ctx) {
        TaxiSetupObj obj = new TaxiSetupObj();
        obj.taxistaID = ctx.getSharedPreferences("TaxiSetupObj", Context.MODE_PRIVATE).getString("taxistaID", null);
        return obj;
    }

    public String getTaxistaID() {
        return taxistaID;
    }
}
