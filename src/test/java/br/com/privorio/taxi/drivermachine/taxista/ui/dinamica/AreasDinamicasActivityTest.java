/*
 * Tests the dynamic-area screen and its manager against backend data with two areas, centro and
 * lapa, whose factor and active flag are filled in per test. Each test resets the manager
 * singleton, grants location permission and starts the activity. Positions are then fed through
 * the shadow LocationManager, and the screen's single TextView is read to check factors, the
 * inside or outside line, and errors. The last test checks Util.taxistaNaArea on a concave shape.
 */
package br.com.privorio.taxi.drivermachine.taxista.ui.dinamica;

import static android.os.Looper.getMainLooper;
import static br.com.privorio.taxi.drivermachine.TesteUtil.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.privorio.taxi.drivermachine.TesteUtil;
import br.com.privorio.taxi.drivermachine.gps.GPSDataObj;
import br.com.privorio.taxi.drivermachine.util.Util;
import br.com.privorio.taxi.drivermachine.util.dinamica.AreasDinamicasManager;
import br.com.privorio.taxi.drivermachine.util.dinamica.AreasDinamicasUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AreasDinamicasActivityTest {
    /**
     * The same square as centro in the data, from -22.90 to -22.91 and from -43.17 to -43.18. The
     * point -22.905, -43.175 is its centre.
     */
    private static final double[][] CENTRO = {{-22.90, -43.18}, {-22.90, -43.17}, {-22.91, -43.17}, {-22.91, -43.18}};
    /**
     * The first %s is centro's factor and the second is lapa's ativa flag. Lapa's square, from
     * -22.912 to -22.918, lies outside centro's square.
     */
    private static final String DADOS = "{\"raioKm\": 10, \"tempoPolling\": 30, \"areas\": ["
            + "{\"tag\": \"centro\", \"ativa\": true, \"fatorDinamica\": %s, \"vertices\": [[-22.90, -43.18], [-22.90, -43.17], [-22.91, -43.17], [-22.91, -43.18]]},"
            + "{\"tag\": \"lapa\", \"ativa\": %s, \"fatorDinamica\": 1.2, \"vertices\": [[-22.912, -43.182], [-22.912, -43.176], [-22.918, -43.176], [-22.918, -43.182]]}]}";
    /**
     * Must match the error text the screen shows when the areas cannot be fetched.
     */
    private static final String ERRO = "Não foi possível obter as áreas dinâmicas";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AreasDinamicasActivity> controller;

    @Before
    public void iniciar() throws Exception {
        // The manager is a singleton: each test starts it anew, with its own application
        Field instance = AreasDinamicasManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Centro starts at factor 1.5 and lapa is active.
        TesteUtil.backend(String.format(DADOS, "1.5", "true"));
        // setup runs onCreate with the permission already held, so GPS tracking starts without a
        // request.
        controller = Robolectric.buildActivity(AreasDinamicasActivity.class).setup();
    }

    private void posicao(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // idle runs the work the fix posts on the main looper. Backend answers still need esperar.
        shadowOf(getMainLooper()).idle();
    }

    private void primeiraBusca() throws Exception {
        // Centro's vertices are cached beforehand and lapa's are not, so the first fetch draws
        // centro from the cache and must get lapa's vertices from the backend.
        AreasDinamicasUtil.salvarVerticesAreaDinamica(app, "centro", CENTRO);
        posicao(-22.905, -43.175);
        // Lapa's line is the one that depends on the backend vertices, so waiting for it also
        // covers centro.
        esperar(() -> texto().contains("Área lapa: fator 1.2"));
    }

    private String texto() {
        // The screen's only view is its TextView, the first child of the content frame.
        return ((TextView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void primeiraBuscaDesenhaAreaEmCacheEBuscaVerticesDaOutra() throws Exception {
        primeiraBusca();

        assertTrue(texto().contains("Área centro: fator 1.5"));
        // Lapa's four vertices are now cached, which shows the fetch saved them.
        assertEquals(4, AreasDinamicasUtil.carregarVerticesAreaDinamica(app, "lapa").length);
        // A second fix at centro's centre reruns the inside check now that the areas are known.
        posicao(-22.905, -43.175);
        assertTrue(texto().startsWith("Dentro de área dinâmica"));
    }

    @Test
    public void buscaSeguinteAtualizaERemoveAreas() throws Exception {
        primeiraBusca();
        // From now on the backend reports centro at 2.5 and lapa as inactive.
        TesteUtil.backend(String.format(DADOS, "2.5", "false"));
        // A position outside both squares.
        posicao(-22.93, -43.20);

        // A minute of looper time lets the next polled fetch run with the new data.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Centro's factor is updated to 2.5 and the inactive lapa disappears from the text.
        esperar(() -> texto().contains("Área centro: fator 2.5") && !texto().contains("lapa"));
        // Another fix reruns the inside check at the outside point.
        posicao(-22.93, -43.20);
        assertTrue(texto().startsWith("Fora de área dinâmica"));
    }

    @Test
    public void limiteDeErrosDeEnvioParaOPolling() throws Exception {
        // The active network is kept so it can be restored, then removed so every send fails.
        ConnectivityManager conexao = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo rede = conexao.getActiveNetworkInfo();
        shadowOf(conexao).setActiveNetworkInfo(null);
        // One position: each failed retry counts and schedules the next
        posicao(-22.905, -43.175);
        // For each of the first limit-minus-one failures the error is not shown yet, and 15 s of
        // looper time lets the next retry run. Only after the limit of consecutive failures does
        // the error text appear.
        for (int i = 1; i < AreasDinamicasManager.QNT_MAXIMA_ERROS_CONSECUTIVOS; i++) {
            assertFalse(texto().contains(ERRO));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        }
        assertTrue(texto().contains(ERRO));

        // The network and a fix come back, then a minute of looper time passes plus a short
        // real-time wait for the backend thread.
        shadowOf(conexao).setActiveNetworkInfo(rede);
        posicao(-22.905, -43.175);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        // Even so, no area line appears: once the limit was reached, neither the new fix nor the
        // minute of polling brought areas to the screen.
        assertFalse(texto().contains("Área"));
    }

    @Test
    public void pollingVoltaDepoisDeUmaPosicaoInvalida() throws Exception {
        primeiraBusca();
        // A fix at 0, 0, which Util.invalidPosition treats as no position, followed by a minute of
        // looper time.
        posicao(0, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        // New data and a valid fix must start the areas again, which shows as centro's new factor.
        TesteUtil.backend(String.format(DADOS, "2.5", "true"));
        posicao(-22.905, -43.175);
        esperar(() -> texto().contains("Área centro: fator 2.5"));
    }

    @Test
    public void verificarCondutorDentroAreaSemBuscarAreas() throws Exception {
        // The same singleton the activity uses, driven here directly.
        AreasDinamicasManager manager = AreasDinamicasManager.getInstance(app);
        AreasDinamicasUtil.salvarVerticesAreaDinamica(app, "centro", CENTRO);
        // A point outside centro's cached square.
        manager.setPosition(new GPSDataObj(-22.93, -43.20));
        List<Boolean> respostas = new ArrayList<>();
        // Answers are collected in a list, so the test can see there was exactly one.
        manager.verificarCondutorDentroArea(false, false, respostas::add);
        esperar(() -> !respostas.isEmpty());
        // One answer, false: -22.93, -43.20 lies south and west of centro's square.
        assertEquals(List.of(false), respostas);

        // The next poll fails at the backend with no area callback set: the limit of 1 is reached without a crash
        TesteUtil.backend("{}");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The failure is logged through CrashUtil, so the wait ends when a log under that tag
        // appears.
        esperar(() -> !ShadowLog.getLogsForTag("CrashUtil").isEmpty());
    }

    @Test
    public void limparDadosAoDestruirRecomecaDoZero() throws Exception {
        primeiraBusca();
        // Destroying the activity runs limparDados, which empties the manager's set of drawn tags.
        controller.destroy();
        assertTrue(AreasDinamicasManager.getInstance(app).getTagsAreasDesenhadas().isEmpty());

        // A new activity on the same manager must go through a full first fetch again and draw
        // centro at 1.5 again.
        controller = Robolectric.buildActivity(AreasDinamicasActivity.class).setup();
        primeiraBusca();
        assertTrue(texto().contains("Área centro: fator 1.5"));
    }

    @Test
    public void taxistaNaAreaDeUmPoligono() {
        // A U shape open towards larger index 0. Its notch spans 1 to 3 on index 0 and 1 to 2 on
        // index 1.
        double[][] formaDeU = {{0, 0}, {0, 3}, {3, 3}, {3, 2}, {1, 2}, {1, 1}, {3, 1}, {3, 0}};
        // From 0.5 the only counted edge is the one at index 0 = 1, so one crossing means inside.
        assertTrue(Util.taxistaNaArea(formaDeU, new double[]{0.5, 1.5}));
        // Inside the notch, the edges at 0 and 1 lie below 2 on index 0, so none count and the
        // point is outside.
        assertFalse(Util.taxistaNaArea(formaDeU, new double[]{2, 1.5}));
        // Beyond the shape there is no edge past 4, so the point is outside.
        assertFalse(Util.taxistaNaArea(formaDeU, new double[]{4, 1.5}));
        // Two vertices are rejected before the loop runs.
        assertFalse(Util.taxistaNaArea(new double[][]{{0, 0}, {0, 3}}, new double[]{0, 1}));
    }
}
