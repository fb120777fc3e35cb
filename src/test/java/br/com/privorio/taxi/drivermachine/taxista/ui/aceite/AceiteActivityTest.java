/*
 * Tests AceiteActivity, opened with an offer in EXTRA_INTENT, a ride type and the reject-ignored
 * flag. It covers how the offer and its route are shown, and what the activity returns on accept,
 * reject, timeout or a missing offer. It also checks the route rules of
 * AceiteViewModel.carregarRota on a bare RecyclerView.
 */
package br.com.privorio.taxi.drivermachine.taxista.ui.aceite;

import static android.os.Looper.getMainLooper;
import static br.com.privorio.taxi.drivermachine.TesteUtil.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import br.com.privorio.taxi.drivermachine.R;
import br.com.privorio.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.privorio.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AceiteActivityTest {
    /**
     * Offer 900 with 1.2 km estimated and one listed stop, so its route has three rows: departure,
     * stop and destination.
     */
    private static final String OFERTA = "{\"id\": \"900\", \"endereco_partida\": \"Rua do Ouvidor\", \"estimativa_km\": 1.2,"
            + " \"paradas\": [{\"endereco_parada\": \"Rua da Quitanda\"}], \"endereco_desejado\": \"Praça XV\"}";
    /**
     * The Robolectric application shared by the rows and by carregarRota.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static CorridasDisponiveisObj.CorridaJson oferta(String json) {
        return new Gson().fromJson(json, CorridasDisponiveisObj.CorridaJson.class);
    }

    private static void configurar(String json) {
        // Saves a configuration directly into the shared setup store, so the screen opened
        // afterwards reads it without a backend.
        new Gson().fromJson(json, ConfiguracaoTaxistaSetupObj.class).salvar(RuntimeEnvironment.getApplication());
    }

    private static AceiteActivity iniciar(int tipo, String oferta, boolean rejeitarIgnoradas) {
        // A null offer still adds the extra, with a null value, which is how
        // ofertaSemDadosEDescartada gets an offer without data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AceiteActivity.class)
                .putExtra(AceiteFragment.INTENT_TIPO_CORRIDA, tipo)
                .putExtra(Intent.EXTRA_INTENT, oferta == null ? null : oferta(oferta))
                .putExtra(AceiteFragment.INTENT_REJEITAR_IGNORADAS, rejeitarIgnoradas);
        // setup runs the activity through create, start and resume, so the screen is shown when
        // this returns.
        return Robolectric.buildActivity(AceiteActivity.class, intent).setup().get();
    }

    @Test
    public void exibeOfertaComSuaRota() {
        AceiteActivity activity = iniciar(0, OFERTA, false);
        View tela = activity.findViewById(android.R.id.content);
        RecyclerView rota = tela.findViewById(R.id.rvRota);

        assertEquals("900", texto(tela, R.id.os));
        // 1.2 km is shown as 1200 m.
        assertEquals("1200 m", texto(tela, R.id.txtPrevisaoDistancia));
        assertEquals(View.VISIBLE, tela.findViewById(R.id.txtNovaSolicitacao).getVisibility());
        // Departure, the single listed stop and the destination give three rows.
        assertEquals(3, rota.getAdapter().getItemCount());
        assertEquals("Rua do Ouvidor", linha(rota, 0));
        assertEquals("Rua da Quitanda", linha(rota, 1));
        assertEquals("Praça XV", linha(rota, 2));
    }

    @Test
    public void aceitarDevolveIdEIndicadoresNaOrdemDoHost() {
        // Ride type 1 this time. The test checks the two flags the accept result carries for that
        // type.
        AceiteActivity activity = iniciar(1, OFERTA, false);
        activity.findViewById(R.id.btnAceitar).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent resultado = shadowOf(activity).getResultIntent();
        assertEquals("900", resultado.getStringExtra(AceiteActivity.EXTRA_ID));
        // The read defaults to false, so true here proves the extra was set.
        assertTrue(resultado.getBooleanExtra(AceiteActivity.EXTRA_PRE_ACEITE, false));
        // The read defaults to true, so false here proves the extra was set to false.
        assertFalse(resultado.getBooleanExtra(AceiteActivity.EXTRA_VERIFICAR_REJEITADAS, true));
    }

    @Test
    public void rejeitarDevolveId() {
        AceiteActivity activity = iniciar(0, OFERTA, false);
        activity.findViewById(R.id.btnRejeitar).performClick();

        assertTrue(activity.isFinishing());
        // A rejection still returns the id, but with the activity's own RESULT_REJEITADA code.
        assertEquals(AceiteActivity.RESULT_REJEITADA, shadowOf(activity).getResultCode());
        assertEquals("900", shadowOf(activity).getResultIntent().getStringExtra(AceiteActivity.EXTRA_ID));
    }

    @Test
    public void contagemDoTempoDeEsperaDescartaAOferta() {
        // A wait of 2. After 1 s the button reads "Aceitar (2)" and the activity stays open. After
        // 3 more seconds the wait has run out and the offer is dropped with RESULT_CANCELED.
        configurar("{\"tempo_espera\": 2}");
        // The last argument sets INTENT_REJEITAR_IGNORADAS, which this timeout case uses.
        AceiteActivity activity = iniciar(0, OFERTA, true);

        // The paused looper's clock only moves here, so the countdown advances exactly 1 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Aceitar (2)", texto(activity.findViewById(android.R.id.content), R.id.btnAceitar));
        assertFalse(activity.isFinishing());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void ofertaSemDadosEDescartada() {
        // With no offer data, the activity finishes during setup and returns RESULT_CANCELED.
        AceiteActivity activity = iniciar(0, null, false);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void regrasDaRota() {
        // The flag's city name is compared with nome_cidade_partida regardless of case. "RIO DE
        // JANEIRO" matches and is left out, while "Niterói" is written out below.
        configurar("{\"nomeCidadeBandeira\": \"Rio de Janeiro\"}");
        // A bare RecyclerView is enough: carregarRota sets its adapter and visibility, and linha
        // binds rows by hand.
        RecyclerView rota = new RecyclerView(ctx);

        AceiteViewModel.carregarRota(ctx, oferta("{\"endereco_partida\": \"Rua A\", \"bairro_partida\": \"Centro\","
                + " \"nome_cidade_partida\": \"RIO DE JANEIRO\"}"), rota);
        assertEquals("Rua A - Centro", linha(rota, 0));

        // A different city is appended after the neighbourhood. qtd_paradas_rota 2, with no stop
        // list, becomes a single "2 paradas" row between the departure and "Rua B".
        AceiteViewModel.carregarRota(ctx, oferta("{\"endereco_partida\": \"Rua A\", \"bairro_partida\": \"Centro\","
                + " \"nome_cidade_partida\": \"Niterói\", \"qtd_paradas_rota\": 2, \"endereco_desejado\": \"Rua B\"}"), rota);
        assertEquals("Rua A - Centro, Niterói", linha(rota, 0));
        assertEquals("2 paradas", linha(rota, 1));
        assertEquals("Rua B", linha(rota, 2));
        assertEquals(View.VISIBLE, rota.getVisibility());

        // An offer with no addresses and zero stops hides the route entirely.
        AceiteViewModel.carregarRota(ctx, oferta("{\"qtd_paradas_rota\": 0}"), rota);
        assertEquals(View.GONE, rota.getVisibility());
    }

    private static String linha(RecyclerView rota, int posicao) {
        // Creates and binds a view-type-0 holder directly, so a row's text can be read even though
        // this list is never laid out.
        RecyclerView.ViewHolder holder = rota.getAdapter().createViewHolder(rota, 0);
        rota.getAdapter().bindViewHolder(holder, posicao);
        return texto(holder.itemView, R.id.txtEndereco);
    }
}
