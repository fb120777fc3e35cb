/*
 * Shows, in a single TextView, whether the driver is inside a dynamic area and the factor of each
 * area that AreasDinamicasManager reports. The text is updated from GPS fixes. Once location
 * permission is held, every fix is passed to the shared manager. The manager is then asked for the
 * areas, which come back through the IAreaDinamicaCallback methods here, and for whether the
 * driver is inside one. Each callback updates the area map, the inside flag or the error text, and
 * exibir rebuilds the whole text from those three. On destroy, GPS updates stop and the manager's
 * data are cleared, so the next activity starts from nothing.
 */
package br.com.privorio.taxi.drivermachine.taxista.ui.dinamica;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import br.com.privorio.taxi.drivermachine.R;
import br.com.privorio.taxi.drivermachine.gps.GPSDataObj;
import br.com.privorio.taxi.drivermachine.util.dinamica.AreasDinamicasManager;
import br.com.privorio.taxi.drivermachine.util.dinamica.IAreaDinamicaCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Acompanha as áreas dinâmicas na posição do taxista (GPS) e as mostra em texto, com o fator de
 * cada uma e se o taxista está dentro de alguma.
 */
public class AreasDinamicasActivity extends Activity implements IAreaDinamicaCallback, LocationListener {
    /**
     * Maps each area tag to its dynamic factor. The linked map keeps the order in which tags were
     * first reported, so lines stay in that order. Reporting a tag again replaces its factor in
     * place.
     */
    private final Map<String, Double> areas = new LinkedHashMap<>();
    private AreasDinamicasManager manager;
    private LocationManager locationManager;
    private TextView txtAreas;
    /**
     * Holds the last answer of the inside check. It is false until the first answer arrives, so
     * the text starts with the outside message.
     */
    private boolean dentroArea;
    /**
     * Holds the text of the last error reported. It is never cleared here, so it keeps showing
     * under the areas after later updates.
     */
    private String erro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtAreas = new TextView(this);
        setContentView(txtAreas);
        manager = AreasDinamicasManager.getInstance(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // With the permission already granted, tracking starts at once. Otherwise it starts from
        // onRequestPermissionsResult, and only if the user grants it.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            acompanharPosicao();
        else
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as from a cancelled request, or a denial leaves GPS tracking off.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            acompanharPosicao();
    }

    @SuppressLint("MissingPermission")
    private void acompanharPosicao() {
        // A minimum time and distance of zero mean every GPS fix reaches onLocationChanged.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The new position is stored in the manager before both requests below, and it is stored
        // on every fix.
        manager.setPosition(new GPSDataObj(location.getLatitude(), location.getLongitude()));
        manager.buscarAreas(AreasDinamicasManager.QNT_MAXIMA_ERROS_CONSECUTIVOS, false, this);
        // The answer is kept in dentroArea and the text is redrawn. The map is not touched.
        manager.verificarCondutorDentroArea(true, false, dentro -> {
            dentroArea = dentro;
            exibir();
        });
    }

    @Override
    public void onDesenharArea(String tag, double[][] vertices, double fatorDinamica) {
        // Records the tag in the manager's set of drawn areas. The vertices are not used here, so
        // a new area shows as a factor line, just like an update.
        manager.getTagsAreasDesenhadas().add(tag);
        onAtualizarArea(tag, fatorDinamica);
    }

    @Override
    public void onAtualizarArea(String tag, double fatorDinamica) {
        areas.put(tag, fatorDinamica);
        exibir();
    }

    @Override
    public void onRemoverArea(String tag) {
        // The tag leaves both the manager's drawn set and the local map before the text is
        // rebuilt.
        manager.getTagsAreasDesenhadas().remove(tag);
        areas.remove(tag);
        exibir();
    }

    @Override
    public void onError(int idMensagem) {
        erro = getString(idMensagem);
        exibir();
    }

    private void exibir() {
        // The inside or outside line comes first, then one area_fator line per area with its tag
        // and factor, then the last error, if any.
        StringBuilder texto = new StringBuilder(getString(dentroArea ? R.string.dentro_area : R.string.fora_area));
        for (Map.Entry<String, Double> area : areas.entrySet())
            texto.append('\n').append(getString(R.string.area_fator, area.getKey(), area.getValue()));
        if (erro != null)
            texto.append('\n').append(erro);
        txtAreas.setText(texto);
    }

    @Override
    protected void onDestroy() {
        // Updates are removed before the manager is cleared, so no fix from this activity reaches
        // the manager after limparDados.
        locationManager.removeUpdates(this);
        manager.limparDados();
        super.onDestroy();
    }
}
