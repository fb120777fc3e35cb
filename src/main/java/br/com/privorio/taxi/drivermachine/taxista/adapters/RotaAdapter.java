/*
 * Binds a prepared list of route entries to rows inflated from the layout the caller gives. Each
 * row shows a label chosen from the entry's kind, followed by the entry's text. A stop whose text
 * is empty stands in for stops with unknown addresses and shows the stop count instead. The list
 * is used as given, so later changes to it appear only after a notify call on the adapter.
 */
package br.com.privorio.taxi.drivermachine.taxista.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.privorio.taxi.drivermachine.R;
import br.com.privorio.taxi.drivermachine.obj.EnderecoRota;
import br.com.privorio.taxi.drivermachine.util.Util;

import java.util.ArrayList;

/**
 * Uma linha por endereço da rota: o tipo (partida, parada ou destino) e o endereço. A parada sem
 * endereço mostra a quantidade de paradas.
 */
public class RotaAdapter extends RecyclerView.Adapter<RotaAdapter.ViewHolder> {
    private final Context ctx;
    private final int layout;
    private final int qtdParadas;
    private final ArrayList<EnderecoRota> rota;

    public RotaAdapter(Context ctx, int layout, boolean exibir, int qtdParadas, ArrayList<EnderecoRota> rota, String nomeEmpresa,
                       double estimativaKm, double estimativaKmPassageiro, String tipoOperacao, boolean retornoRota) {
        this.ctx = ctx;
        this.layout = layout;
        this.qtdParadas = qtdParadas;
        this.rota = rota;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EnderecoRota endereco = rota.get(position);
        // Any kind other than departure or stop, including unknown values, is labelled as a
        // destination.
        if (endereco.getTipo() == EnderecoRota.ENDERECO_PARTIDA)
            holder.txtTipoEndereco.setText(R.string.partida);
        else if (endereco.getTipo() == EnderecoRota.ENDERECO_PARADA)
            holder.txtTipoEndereco.setText(R.string.parada);
        else
            holder.txtTipoEndereco.setText(R.string.destino);

        // Only a stop gets the placeholder, so an empty departure or destination just shows its
        // empty text. For example, with qtdParadas 3, an empty stop shows Util.getDynamicString of
        // the qtd_paradas string with 3.
        boolean paradaSemEndereco = endereco.getTipo() == EnderecoRota.ENDERECO_PARADA && Util.ehVazio(endereco.getEndereco());
        holder.txtEndereco.setText(paradaSemEndereco ? Util.getDynamicString(ctx, R.string.qtd_paradas, qtdParadas) : endereco.getEndereco());
    }

    @Override
    public int getItemCount() {
        return rota.size();
    }

    /**
     * Holds the two text views so that each bind avoids repeated findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTipoEndereco;
        final TextView txtEndereco;

        ViewHolder(View itemView) {
            super(itemView);
            txtTipoEndereco = itemView.findViewById(R.id.txtTipoEndereco);
            txtEndereco = itemView.findViewById(R.id.txtEndereco);
        }
    }
}
