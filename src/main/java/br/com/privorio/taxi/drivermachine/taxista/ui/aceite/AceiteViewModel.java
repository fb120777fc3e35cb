/*
 * Holds one ride offer for the acceptance screen and turns it into what the screen shows.
 * updateData stores the offer and publishes the id, the distance text and the delivery flag as
 * LiveData. carregarRota builds the ordered route of departure, stops and destination into a
 * RotaAdapter. The taxi driver's answers go out through callbacks that the host sets beforehand;
 * aceitar and rejeitar both read the stored offer, so updateData must have received one first.
 */
package br.com.privorio.taxi.drivermachine.taxista.ui.aceite;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.privorio.taxi.drivermachine.R;
import br.com.privorio.taxi.drivermachine.obj.EnderecoRota;
import br.com.privorio.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.privorio.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.privorio.taxi.drivermachine.obj.json.DetalhesCorridaJson;
import br.com.privorio.taxi.drivermachine.obj.json.ParadaObj;
import br.com.privorio.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.privorio.taxi.drivermachine.taxista.adapters.RotaAdapter;
import br.com.privorio.taxi.drivermachine.util.Util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A oferta de corrida que a tela de aceite mostra, e as respostas do taxista a ela.
 */
public class AceiteViewModel extends ViewModel {
    /**
     * The binding observes these values, and they are set with setValue, so updateData must run on
     * the main thread.
     */
    private final MutableLiveData<String> os = new MutableLiveData<>();
    private final MutableLiveData<String> distancia = new MutableLiveData<>();
    private final MutableLiveData<Boolean> entrega = new MutableLiveData<>();
    /**
     * This is null when no offer was passed; an offer of any other type makes the cast in
     * updateData throw.
     */
    private CorridasDisponiveisObj.CorridaJson corrida;
    private TipoCorridaEnum tipoCorrida;
    private boolean rejeitarIgnoradas;
    private OnAceitarCallback onAceitarCallback;
    private OnRejeitarCallback onRejeitarCallback;
    private OnFinishCallback onFinishCallback;

    public void updateData(Context ctx, Serializable oferta, TipoCorridaEnum tipoCorrida, boolean rejeitarIgnoradas) {
        this.corrida = (CorridasDisponiveisObj.CorridaJson) oferta;
        this.tipoCorrida = tipoCorrida;
        this.rejeitarIgnoradas = rejeitarIgnoradas;
        // The flags are stored even without an offer, but nothing is published, so the screen
        // keeps its empty or earlier values.
        if (corrida == null)
            return;

        os.setValue(corrida.getId());
        // Converts kilometres to whole metres, so 2.345 becomes "2345 m".
        distancia.setValue(String.format("%.0f m", corrida.getEstimativa_km() * 1000));
        // This flag comes from Util.isEntrega with the given context, not from the offer itself.
        entrega.setValue(Util.isEntrega(ctx));
    }

    /**
     * Instance form for the screen: it hides the list when updateData got no offer and otherwise
     * hands off to the static builder.
     */
    public void carregarRota(Context ctx, RecyclerView rvRota) {
        if (corrida == null)
            rvRota.setVisibility(View.GONE);
        else
            carregarRota(ctx, corrida, rvRota);
    }

    /**
     * Mostra em rvRota a rota da corrida: partida, paradas e destino.
     */
    public static void carregarRota(Context ctx, CorridasDisponiveisObj.CorridaJson corrida, RecyclerView rvRota) {
        // The list is made visible first because an earlier call may have hidden it; the empty
        // case below hides it again.
        rvRota.setVisibility(View.VISIBLE);

        // This can be null, which the stop branch checks before iterating.
        ArrayList<ParadaObj> paradas = corrida.getParadas();
        ArrayList<EnderecoRota> rotaList = new ArrayList<>();

        // Read from preferences on every call, and used only to decide whether the departure city
        // is shown.
        ConfiguracaoTaxistaSetupObj configuracaoTaxista = ConfiguracaoTaxistaSetupObj.carregar(ctx);

        //(PARTIDA)
        if(!Util.ehVazio(corrida.getEndereco_partida())) {
            EnderecoRota endPartida = new EnderecoRota();
            //Carregando o endereço da partida
            String enderecoPartida = corrida.getEndereco_partida();

            if(!Util.ehVazio(corrida.getBairro_partida())) {
                // The neighbourhood is joined with " - ", for example "Street - District".
                enderecoPartida += (Util.ehVazio(enderecoPartida) ? "" : " - ") + corrida.getBairro_partida();
            }

            // The city is added after ", " only when it differs, ignoring case, from the flag's
            // configured city. For example, "Street - District, OtherCity" has a city that
            // differs, while a trip in the flag's own city shows just "Street - District".
            if(!Util.ehVazio(corrida.getNome_cidade_partida()) && !corrida.getNome_cidade_partida().equalsIgnoreCase(configuracaoTaxista.getNomeCidadeBandeira())) {
                enderecoPartida += (Util.ehVazio(enderecoPartida) ? "" : ", ") + corrida.getNome_cidade_partida();
            }

            endPartida.setEndereco(enderecoPartida);
            endPartida.setTipo(EnderecoRota.ENDERECO_PARTIDA);
            // Added first, so the departure is always row 0 when present.
            rotaList.add(endPartida);
        }

        //(PARADAS)
        if(paradas != null && !paradas.isEmpty()) {
            // Stops keep the order of the list in the offer.
            for (ParadaObj parada : paradas) {
                EnderecoRota endParada = new EnderecoRota();
                //Carregando o endereço da parada
                String enderecoParada = parada.getEndereco_parada();

                // Uses the same " - " join as the departure, but no city is added to stops.
                if(!Util.ehVazio(parada.getBairro_parada())) {
                    enderecoParada += (Util.ehVazio(enderecoParada) ? "" : " - ") + parada.getBairro_parada();
                }

                endParada.setEndereco(enderecoParada);
                endParada.setTipo(EnderecoRota.ENDERECO_PARADA);
                rotaList.add(endParada);
            }
        }
        else {
            //Exibindo um item vazio na lista
            if(corrida.getQtd_paradas_rota() > 0) {
                // Addresses were not sent but the count is positive, so one empty stop row stands
                // for all of them and RotaAdapter shows the count there. For example,
                // qtd_paradas_rota 3 with no paradas gives departure, one placeholder,
                // destination.
                EnderecoRota endParada = new EnderecoRota();
                endParada.setEndereco("");
                endParada.setTipo(EnderecoRota.ENDERECO_PARADA);
                rotaList.add(endParada);
            }
        }

        //(DESTINO)
        if(!Util.ehVazio(corrida.getEndereco_desejado())) {
            EnderecoRota endDestino = new EnderecoRota();
            //Carregando o endereço de destino
            String enderecoDestino = corrida.getEndereco_desejado();

            if(!Util.ehVazio(corrida.getBairro_desejado())) {
                enderecoDestino += (Util.ehVazio(enderecoDestino) ? "" : " - ") + corrida.getBairro_desejado();
            }

            endDestino.setEndereco(enderecoDestino);
            endDestino.setTipo(EnderecoRota.ENDERECO_DESTINO);
            // The destination is added last and, unlike the departure, has no city part.
            rotaList.add(endDestino);
        }

        // With no departure, stops or destination, the route list is hidden instead of showing an
        // empty adapter.
        if(rotaList.size() > 0) {
            // The second distance argument carries the estimate only for passenger operations and
            // is 0 for any other operation type.
            RotaAdapter adaptadorRota = new RotaAdapter(ctx, R.layout.list_rota_row, true, corrida.getQtd_paradas_rota(), rotaList, corrida.getNomeEmpresa(),
                                                        corrida.getEstimativa_km(), DetalhesCorridaJson.TIPO_OPERACAO_PASSAGEIRO.equals(corrida.getTipo_operacao()) ? corrida.getEstimativa_km() : 0,
                                                        corrida.getTipo_operacao(), corrida.isRetorno_rota());
            // A new layout manager and adapter are set on each call, replacing any earlier route.
            rvRota.setLayoutManager(new LinearLayoutManager(ctx));
            rvRota.setAdapter(adaptadorRota);
        }
        else {
            rvRota.setVisibility(View.GONE);
        }
    }

    public void aceitar() {
        // The arguments follow the interface order: the ignored-rejection flag goes in as
        // verificarRejeitadas, then true only for a PRE_ACEITE offer. This needs a non-null offer
        // and a callback set beforehand.
        onAceitarCallback.onAceitar(corrida.getId(), rejeitarIgnoradas, tipoCorrida == TipoCorridaEnum.PRE_ACEITE);
    }

    public void rejeitar() {
        // Sends only the offer's id; like aceitar, it needs the offer and the callback to be set.
        onRejeitarCallback.onRejeitar(corrida.getId());
    }

    /**
     * Exposed as read-only LiveData so that only this class can change the values.
     */
    public LiveData<String> getOs() {
        return os;
    }

    public LiveData<String> getDistancia() {
        return distancia;
    }

    public LiveData<Boolean> getEntrega() {
        return entrega;
    }

    public void setOnAceitarCallback(OnAceitarCallback onAceitarCallback) {
        this.onAceitarCallback = onAceitarCallback;
    }

    public void setOnRejeitarCallback(OnRejeitarCallback onRejeitarCallback) {
        this.onRejeitarCallback = onRejeitarCallback;
    }

    public void setOnFinishCallback(OnFinishCallback onFinishCallback) {
        this.onFinishCallback = onFinishCallback;
    }

    /**
     * The host sets these through the setters, and aceitar and rejeitar call them synchronously on
     * the click's thread.
     */
    public interface OnAceitarCallback {
        void onAceitar(String id, boolean verificarRejeitadas, boolean preAceite);
    }

    public interface OnRejeitarCallback {
        void onRejeitar(String id);
    }

    public interface OnFinishCallback {
        void onFinish();
    }
}
