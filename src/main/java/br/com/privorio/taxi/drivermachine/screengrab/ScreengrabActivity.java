/*
 * Fills three driver screens in one layout with fixed sample rides and labels, stepping through
 * them as the user taps. onCreate first forces a configuration refresh, and only a true result
 * lets the callback post stage 1 to the handler. Stage 1 is started by the callback, stage 2 by
 * tapping the pending tab, and stage 3 by tapping the countdown text. The fields carry state
 * between stages: the first sample ride and the ride panel come from stage 1, and the acceptance
 * panel from stage 2. Each stage reads fields set by the earlier ones, so the stages have to run
 * in the order 1, 2, 3.
 */
package br.com.privorio.taxi.drivermachine.screengrab;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.com.privorio.taxi.drivermachine.R;
import br.com.privorio.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.privorio.taxi.drivermachine.servico.core.ICallback;
import br.com.privorio.taxi.drivermachine.taxista.corridasadapter.CorridasAdapter;
import br.com.privorio.taxi.drivermachine.taxista.ui.aceite.AceiteViewModel;
import br.com.privorio.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;
import br.com.privorio.taxi.drivermachine.util.Util;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.Serializable;

public class ScreengrabActivity extends FragmentActivity {

    /**
     * Created in onCreate, on the thread that builds the views, so work posted to it from the
     * callback runs on that thread whatever thread delivers the result.
     */
    private Handler handler;
    /**
     * First sample ride, assigned in stage 1. Stages 2 and 3 read its id and address, so it stays
     * null until stage 1 has run.
     */
    private CorridasDisponiveisObj.CorridaJson corrida;
    private RecyclerView rvRota;
    /**
     * Assigned in stage 2 and hidden in stage 3, where it stays attached to the layout.
     */
    private ConstraintLayout clTelaAceite;
    /**
     * Assigned in stage 1 and detached from its parent in stage 2.
     */
    private ConstraintLayout clTelaCorridas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screengrab);

        handler = new Handler();

        ConfiguracaoTaxistaUtil.forceUpdate(this, new ICallback() {
            @Override
            public void callback(String error, Serializable out) {

                // The cast needs out to be a Boolean. A null or false result prints the error
                // text, or a default message when the error is empty, and then throws, so no stage
                // is loaded.
                if(out == null || !(Boolean) out) {
                    System.out.println(Util.ehVazio(error) ? "Falha ao obter configuração da bandeira" : error);
                    throw new RuntimeException("Falha ao obter configuração da bandeira");
                }

                // The views are touched only inside this posted runnable, not directly in the
                // callback.
                handler.post(() -> {
                    carregarEtapa(1);
                });
            }
        });
    }

    /**
     * Método genérico para carregar a etapa passada
     */
    private void carregarEtapa(int etapa) {
        // Any value other than 1, 2 or 3 does nothing.
        if(etapa == 1) {
            exibirCorridaDisponivel();
        } else if(etapa == 2) {
            exibirTelaAceite();
        } else if(etapa == 3) {
            exibirTelaAcompanhamento();
        }
    }

    /**
     * Shows the connected header and the collapsed bottom sheet, lists two fixed rides, and sets
     * the pending tab to open stage 2.
     */
    private void exibirCorridaDisponivel() {
        clTelaCorridas = findViewById(R.id.clTelaCorridas);
        clTelaCorridas.findViewById(R.id.layMenuSuperior).setVisibility(View.VISIBLE);

        TextView txtConectado = clTelaCorridas.findViewById(R.id.txtConectado);
        txtConectado.setVisibility(View.VISIBLE);
        clTelaCorridas.findViewById(R.id.txtDesconectado).setVisibility(View.INVISIBLE);
        txtConectado.setText(Util.isTaxiExecutivo(this) ? R.string.mensagem_conectado: R.string.livre);

        clTelaCorridas.findViewById(R.id.imgBarraPuxavel).setVisibility(View.VISIBLE);
        clTelaCorridas.findViewById(R.id.viewAreaClicavel).setVisibility(View.VISIBLE);

        FrameLayout frame = clTelaCorridas.findViewById(R.id.bottomSheet);
        // BottomSheetBehavior.from throws IllegalArgumentException unless the frame's layout
        // params hold a BottomSheetBehavior. Collapsed leaves only the peek height visible.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(frame);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        clTelaCorridas.findViewById(R.id.btnDesconectar).setVisibility(View.VISIBLE);
        clTelaCorridas.findViewById(R.id.btnComecar).setVisibility(View.GONE);

        TextView txtTabDisponiveis = clTelaCorridas.findViewById(R.id.txtTabDisponiveis);
        // The count "(2)" is literal text and is not computed from the array below, although both
        // are 2.
        txtTabDisponiveis.setText(getResources().getString(R.string.abvdisponiveis) + " (2)");
        txtTabDisponiveis.setBackgroundResource(R.color.solid_white);
        TextView txtTabPendentes = clTelaCorridas.findViewById(R.id.txtTabPendentes);

        ListView listaCorridas = clTelaCorridas.findViewById(R.id.listaCorridas);

        CorridasDisponiveisObj.CorridaJson[] corridas = new CorridasDisponiveisObj.CorridaJson[2];
        // CorridaJson is built through an outer instance, which is the syntax Java requires for a
        // non-static inner class.
        corrida = new CorridasDisponiveisObj().new CorridaJson();
        corrida.setId("1471");
        corrida.setEndereco_partida("Rua da Assembléia");
        corrida.setComplemento_partida("171");
        corrida.setEnderecoDesejado("Avenida Rio Branco, 174");
        corrida.setEstimativaKm(0.415);
        // Each ride gets its own empty Empresa instance instead of a null company.
        corrida.setEmpresa(new CorridasDisponiveisObj().new Empresa());

        CorridasDisponiveisObj.CorridaJson corrida2 = new CorridasDisponiveisObj().new CorridaJson();
        corrida2.setId("1472");
        corrida2.setEndereco_partida("Rua das Flores");
        corrida2.setComplemento_partida("53");
        corrida2.setEnderecoDesejado("Rua Santo Antonio, 49");
        corrida2.setEstimativaKm(0.85);
        corrida2.setEmpresa(new CorridasDisponiveisObj().new Empresa());

        // Only the first ride is kept in a field. The second ride appears in the list only.
        corridas[0] = corrida;
        corridas[1] = corrida2;

        CorridasAdapter adapter = CorridasAdapter.createAdapter(this, corridas);
        listaCorridas.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listaCorridas.setVisibility(View.VISIBLE);

        // Tapping the pending tab moves to stage 2, which removes this panel from its parent.
        txtTabPendentes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                carregarEtapa(2);
            }
        });
    }

    /**
     * Shows the acceptance panel for the first ride, removes the ride panel from its parent, hides
     * optional sections, and loads the route list.
     */
    private void exibirTelaAceite() {
        clTelaAceite = findViewById(R.id.clTelaAceite);
        clTelaAceite.setVisibility(View.VISIBLE);
        clTelaAceite.findViewById(R.id.layAceitarCorrida).setVisibility(View.VISIBLE);

        //Removendo a tela de corridas
        ((ViewManager)clTelaCorridas.getParent()).removeView(clTelaCorridas);

        clTelaAceite.findViewById(R.id.laySolicitacaoViaApp).setVisibility(View.GONE);
        TextView txtPrevisaoDistancia = clTelaAceite.findViewById(R.id.txtPrevisaoDistancia);
        txtPrevisaoDistancia.setVisibility(View.VISIBLE);
        // With "%.0f", 415.0 is shown as "415 m". This matches the first ride's 0.415 km times
        // 1000, but the value is written here directly.
        txtPrevisaoDistancia.setText(String.format("%.0f m", 415.0));
        TextView txtCountdown = clTelaAceite.findViewById(R.id.txtCountdown);
        txtCountdown.setVisibility(View.VISIBLE);
        // The countdown is fixed text with no timer behind it. Tapping it moves to stage 3.
        txtCountdown.setText("(15)");
        txtCountdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                carregarEtapa(3);
            }
        });
        clTelaAceite.findViewById(R.id.txtBandeira).setVisibility(View.GONE);

        clTelaAceite.findViewById(R.id.imgNavbar).setVisibility(View.VISIBLE);
        clTelaAceite.findViewById(R.id.imgNavBarLogo).setVisibility(View.VISIBLE);
        TextView txtTipoOperacao = clTelaAceite.findViewById(R.id.txtTipoOperacao);
        // Util.isEntrega decides which label is shown: the operation type label reading the
        // delivery string, or the new request text.
        if(Util.isEntrega(this)) {
            txtTipoOperacao.setVisibility(View.VISIBLE);
            txtTipoOperacao.setText(R.string.entrega);
            clTelaAceite.findViewById(R.id.txtNovaSolicitacao).setVisibility(View.GONE);
        } else {
            txtTipoOperacao.setVisibility(View.GONE);
            clTelaAceite.findViewById(R.id.txtNovaSolicitacao).setVisibility(View.VISIBLE);
        }

        TextView txtOs = clTelaAceite.findViewById(R.id.os);
        txtOs.setVisibility(View.VISIBLE);
        // Shows the first ride's id, "1471".
        txtOs.setText(corrida.getId());

        clTelaAceite.findViewById(R.id.observacao_top).setVisibility(View.GONE);
        clTelaAceite.findViewById(R.id.layObservacao).setVisibility(View.GONE);
        clTelaAceite.findViewById(R.id.layNota).setVisibility(View.GONE);
        clTelaAceite.findViewById(R.id.layPagamento).setVisibility(View.GONE);
        clTelaAceite.findViewById(R.id.layCategoria).setVisibility(View.GONE);
        clTelaAceite.findViewById(R.id.layAvaliacaoMedia).setVisibility(View.GONE);
        clTelaAceite.findViewById(R.id.layValorKm).setVisibility(View.GONE);

        // The field keeps this list for carregarRota, which passes it to AceiteViewModel together
        // with the first ride.
        rvRota = clTelaAceite.findViewById(R.id.rvRota);
        carregarRota();
    }

    private void carregarRota() {
        AceiteViewModel.carregarRota(this, corrida, rvRota);
    }

    /**
     * Hides the acceptance panel and fills the follow-up panel with fixed header, request time,
     * passenger and distance values, plus the first ride's address and id.
     */
    private void exibirTelaAcompanhamento() {
        clTelaAceite.setVisibility(View.GONE);

        ConstraintLayout clTelaAcompanhamento = findViewById(R.id.clTelaAcompanhamento);
        clTelaAcompanhamento.setVisibility(View.VISIBLE);

        clTelaAcompanhamento.findViewById(R.id.fragmentCorridaSeguinte).setVisibility(View.GONE);
        TextView txtHeader = clTelaAcompanhamento.findViewById(R.id.txtHeader);
        txtHeader.setText(R.string.detalhes);
        clTelaAcompanhamento.findViewById(R.id.btnHeaderDireito).setVisibility(View.GONE);
        clTelaAcompanhamento.findViewById(R.id.btnBackHeader).setVisibility(View.GONE);

        String solicitacao = "2023-10-17 10:00:00";
        // The fixed timestamp is reformatted by Util.getHoraFormatada and then placed into the
        // dataSolicitacao string.
        String dataSolicitacao = Util.getHoraFormatada(solicitacao);
        TextView txtSolicitacao = clTelaAcompanhamento.findViewById(R.id.txtSolicitacao);
        txtSolicitacao.setVisibility(View.VISIBLE);
        txtSolicitacao.setText(Util.getDynamicString(this, R.string.dataSolicitacao, dataSolicitacao));

        TextView txtRegistro = clTelaAcompanhamento.findViewById(R.id.txtRegistro);
        txtRegistro.setText(Util.getDynamicString(this, R.string.chegouAoLocal));

        clTelaAcompanhamento.findViewById(R.id.layTaximetro).setVisibility(View.GONE);
        clTelaAcompanhamento.findViewById(R.id.layAbaDuasCorridas).setVisibility(View.GONE);

        clTelaAcompanhamento.findViewById(R.id.layNomePassageiro).setVisibility(View.VISIBLE);
        TextView txtPassageiro = clTelaAcompanhamento.findViewById(R.id.txtNome);
        txtPassageiro.setText("MAURÍCIO");

        clTelaAcompanhamento.findViewById(R.id.layQtdCorridas).setVisibility(View.VISIBLE);
        TextView txtQtdCorridas = clTelaAcompanhamento.findViewById(R.id.txtQtdCorridas);
        // The number 12 is passed as the format argument of the ride count string.
        txtQtdCorridas.setText(Util.getDynamicString(this, R.string.qtd_corridas_passageiro, 12));

        clTelaAcompanhamento.findViewById(R.id.layIdExterno).setVisibility(View.GONE);

        TextView txtEndereco = clTelaAcompanhamento.findViewById(R.id.txtEndereco);
        // Joins the start address and its complement with ", ", for example "<street>, 171" for
        // the first ride.
        txtEndereco.setText(corrida.getEndereco_partida() + ", " + corrida.getComplemento_partida());

        clTelaAcompanhamento.findViewById(R.id.llRota).setVisibility(View.GONE);

        clTelaAcompanhamento.findViewById(R.id.layDistanciaPassageiro).setVisibility(View.VISIBLE);
        double distanciaPassageiro = 415.0;
        // This id also exists in the acceptance panel. Searching inside clTelaAcompanhamento
        // targets the view in this panel, and 415.0 is shown as "415 m" again.
        TextView txtDistanciaPassageiro = clTelaAcompanhamento.findViewById(R.id.txtPrevisaoDistancia);
        txtDistanciaPassageiro.setText(String.format("%.0f m", distanciaPassageiro));

        clTelaAcompanhamento.findViewById(R.id.layRefPartida).setVisibility(View.GONE);
        clTelaAcompanhamento.findViewById(R.id.layObservacao).setVisibility(View.GONE);
        clTelaAcompanhamento.findViewById(R.id.layNota).setVisibility(View.GONE);
        clTelaAcompanhamento.findViewById(R.id.layCategoria).setVisibility(View.GONE);
        clTelaAcompanhamento.findViewById(R.id.layPagamento).setVisibility(View.GONE);

        clTelaAcompanhamento.findViewById(R.id.layOS).setVisibility(View.VISIBLE);
        TextView txtNumOS = clTelaAcompanhamento.findViewById(R.id.txtNumOS);
        // The order number shows the ride id again, so it matches the "os" text from stage 2.
        txtNumOS.setText(corrida.getId());
    }

}
