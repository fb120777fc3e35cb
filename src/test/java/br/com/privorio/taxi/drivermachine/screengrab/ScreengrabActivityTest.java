/*
 * Tests ScreengrabActivity through its three steps: the list of available rides, the accept screen
 * reached from the pending tab, and the follow-up screen reached by tapping the countdown. A
 * second test shows that a backend with no configuration makes the activity throw before the list
 * gets an adapter.
 */
package br.com.privorio.taxi.drivermachine.screengrab;

import static android.os.Looper.getMainLooper;
import static br.com.privorio.taxi.drivermachine.TesteUtil.esperar;
import static br.com.privorio.taxi.drivermachine.TesteUtil.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.privorio.taxi.drivermachine.R;
import br.com.privorio.taxi.drivermachine.TesteUtil;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreengrabActivityTest {

    @Test
    public void percorreAsTresEtapasPorToques() throws Exception {
        // The configuration is required. The second test shows that without it the activity fails.
        TesteUtil.backend("{\"configuracao\": {\"taxiExecutivo\": true, \"entrega\": true}}");
        ScreengrabActivity activity = Robolectric.buildActivity(ScreengrabActivity.class).setup().get();
        ListView lista = activity.findViewById(R.id.listaCorridas);
        // Two rows mean the rides have arrived and been bound. Asserting before that would see an
        // empty list.
        esperar(() -> lista.getChildCount() == 2);

        assertEquals("Conectado", texto(activity.getWindow().getDecorView(), R.id.txtConectado));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(activity.findViewById(R.id.bottomSheet)).getState());
        // The count in the tab follows the number of rides, 2 here.
        assertEquals("Disponíveis (2)", texto(lista.getRootView(), R.id.txtTabDisponiveis));
        assertEquals("Rua da Assembléia, 171", texto(lista.getChildAt(0), R.id.txtPartida));
        assertEquals("Avenida Rio Branco, 174", texto(lista.getChildAt(0), R.id.txtDestino));
        assertEquals("Rua das Flores, 53", texto(lista.getChildAt(1), R.id.txtPartida));

        // Tapping the pending tab replaces the rides screen with the accept screen, so
        // clTelaCorridas is no longer found below.
        activity.findViewById(R.id.txtTabPendentes).performClick();
        View aceite = activity.findViewById(R.id.clTelaAceite);
        RecyclerView rota = aceite.findViewById(R.id.rvRota);
        // The route rows are bound later than the screen itself, so this waits for both rows
        // before reading them.
        esperar(() -> rota.getChildCount() == 2);
        assertNull(activity.findViewById(R.id.clTelaCorridas));
        assertEquals("415 m", texto(aceite, R.id.txtPrevisaoDistancia));
        assertEquals("(15)", texto(aceite, R.id.txtCountdown));
        assertEquals("1471", texto(aceite, R.id.os));
        assertEquals(View.VISIBLE, aceite.findViewById(R.id.txtTipoOperacao).getVisibility());
        assertEquals(View.GONE, aceite.findViewById(R.id.txtNovaSolicitacao).getVisibility());
        // The route's departure row shows the street without its number, while the destination row
        // keeps its number.
        assertEquals("Partida", texto(rota.getChildAt(0), R.id.txtTipoEndereco));
        assertEquals("Rua da Assembléia", texto(rota.getChildAt(0), R.id.txtEndereco));
        assertEquals("Destino", texto(rota.getChildAt(1), R.id.txtTipoEndereco));
        assertEquals("Avenida Rio Branco, 174", texto(rota.getChildAt(1), R.id.txtEndereco));

        // The tap posts the step change, so idle runs it before the visibility of either screen is
        // read.
        aceite.findViewById(R.id.txtCountdown).performClick();
        shadowOf(getMainLooper()).idle();
        View acompanhamento = activity.findViewById(R.id.clTelaAcompanhamento);
        assertEquals(View.GONE, aceite.getVisibility());
        assertEquals(View.VISIBLE, acompanhamento.getVisibility());
        assertEquals("Detalhes", texto(acompanhamento, R.id.txtHeader));
        // The request time is shown as hours and minutes only.
        assertEquals("Solicitada às 10:00", texto(acompanhamento, R.id.txtSolicitacao));
        assertEquals("MAURÍCIO", texto(acompanhamento, R.id.txtNome));
        assertEquals("12 corridas", texto(acompanhamento, R.id.txtQtdCorridas));
        assertEquals("Rua da Assembléia, 171", texto(acompanhamento, R.id.txtEndereco));
        assertEquals("415 m", texto(acompanhamento, R.id.txtPrevisaoDistancia));
        assertEquals("1471", texto(acompanhamento, R.id.txtNumOS));
    }

    @Test
    public void falhaDaConfiguracaoLancaErroSemMostrarEtapa() throws Exception {
        // Empty data give the configuration fetch no configuration, which is the failure this test
        // needs.
        TesteUtil.backend("{}");
        ActivityController<ScreengrabActivity> controller = Robolectric.buildActivity(ScreengrabActivity.class);

        // The failure can surface during setup or while the looper runs answers in esperar, so
        // both calls sit inside assertThrows.
        RuntimeException erro = assertThrows(RuntimeException.class, () -> {
            controller.setup();
            // Waiting on a condition that never holds just runs the looper until the answer
            // throws. If nothing threw, esperar would end in an AssertionError, which is not a
            // RuntimeException, so the test would fail.
            esperar(() -> false);
        });
        assertEquals("Falha ao obter configuração da bandeira", erro.getMessage());
        // A list without an adapter shows that the rides step was never shown.
        assertNull(((ListView) controller.get().findViewById(R.id.listaCorridas)).getAdapter());
    }
}
