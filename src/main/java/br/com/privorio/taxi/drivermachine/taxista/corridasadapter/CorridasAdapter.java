/*
 * Fills list rows for available rides from an array kept in ArrayAdapter's own item storage.
 * getView reuses a recycled row when it gets one, then writes the departure with its complement,
 * the destination, and the distance as kilometres times 1000 rounded to whole metres; for example,
 * 0.8 shows "800 m".
 */
package br.com.privorio.taxi.drivermachine.taxista.corridasadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.privorio.taxi.drivermachine.R;
import br.com.privorio.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.privorio.taxi.drivermachine.util.Util;

/**
 * Uma linha por corrida disponível: partida com complemento, destino e distância estimada.
 */
public class CorridasAdapter extends ArrayAdapter<CorridasDisponiveisObj.CorridaJson> {

    private CorridasAdapter(Context ctx, CorridasDisponiveisObj.CorridaJson[] corridas) {
        super(ctx, R.layout.list_corridas_row, corridas);
    }

    public static CorridasAdapter createAdapter(Context ctx, CorridasDisponiveisObj.CorridaJson[] corridas) {
        return new CorridasAdapter(ctx, corridas);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reusing convertView avoids inflating a new row on each scroll. The row layout is the
        // same one passed to super.
        View linha = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.list_corridas_row, parent, false);
        CorridasDisponiveisObj.CorridaJson corrida = getItem(position);

        String partida = corrida.getEndereco_partida();
        // The complement is added after ", " only when present, as in "Street 10, Apt 2";
        // otherwise the bare departure is shown.
        if (!Util.ehVazio(corrida.getComplemento_partida()))
            partida += ", " + corrida.getComplemento_partida();

        ((TextView) linha.findViewById(R.id.txtPartida)).setText(partida);
        ((TextView) linha.findViewById(R.id.txtDestino)).setText(corrida.getEndereco_desejado());
        ((TextView) linha.findViewById(R.id.txtDistancia)).setText(String.format("%.0f m", corrida.getEstimativa_km() * 1000));
        return linha;
    }
}
