/*
 * Hosts an AceiteFragment built from the launching Intent's offer kind, offer object and flag, and
 * registers itself for the fragment's three outcomes. Each outcome sets the result for the caller
 * and then finishes, so the screen closes after a single answer.
 */
package br.com.privorio.taxi.drivermachine.taxista.ui.aceite;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Mostra ao taxista a oferta de corrida recebida no Intent e devolve a sua resposta: aceita
 * (RESULT_OK, com o id e os dois indicadores), rejeitada (RESULT_REJEITADA, com o id) ou descartada
 * (RESULT_CANCELED).
 */
public class AceiteActivity extends FragmentActivity implements AceiteFragment.OnAceitarCallback, AceiteFragment.OnRejeitarCallback, AceiteFragment.OnFinishCallback {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PRE_ACEITE = "preAceite";
    public static final String EXTRA_VERIFICAR_REJEITADAS = "verificarRejeitadas";
    /**
     * The first user-defined result code, so it cannot clash with RESULT_OK or RESULT_CANCELED.
     */
    public static final int RESULT_REJEITADA = RESULT_FIRST_USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Missing extras default to kind 0 and false, and a missing offer object arrives as null.
        AceiteFragment fragment = AceiteFragment.newInstance(intent.getIntExtra(AceiteFragment.INTENT_TIPO_CORRIDA, 0),
                intent.getSerializableExtra(Intent.EXTRA_INTENT), intent.getBooleanExtra(AceiteFragment.INTENT_REJEITAR_IGNORADAS, false));
        fragment.setOnAceitarCallback(this);
        fragment.setOnRejeitarCallback(this);
        fragment.setOnFinishCallback(this);
        // The fragment goes into the window's content area, so the activity needs no layout of its
        // own.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }

    @Override
    public void onAceitar(String id, boolean preAceite, boolean verificarRejeitadas) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_PRE_ACEITE, preAceite).putExtra(EXTRA_VERIFICAR_REJEITADAS, verificarRejeitadas));
        finish();
    }

    @Override
    public void onRejeitar(String id) {
        setResult(RESULT_REJEITADA, new Intent().putExtra(EXTRA_ID, id));
        finish();
    }

    @Override
    public void onFinish() {
        // No result is set, so the caller receives RESULT_CANCELED with no data.
        finish();
    }
}
