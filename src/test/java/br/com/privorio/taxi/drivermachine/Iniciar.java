/*
 * Builds one screen under Robolectric against ServidorBackend and prints the text it shows. The
 * tela property picks the screen. For aceite, the flag configuration is fetched and saved first,
 * and a fixed offer goes into the intent. For areas, location permission is granted and a position
 * taken from the latitude and longitude properties is fed twice. Every branch then runs the main
 * looper before walking the visible view tree.
 */
package br.com.privorio.taxi.drivermachine;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.privorio.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.privorio.taxi.drivermachine.screengrab.ScreengrabActivity;
import br.com.privorio.taxi.drivermachine.taxista.ui.aceite.AceiteActivity;
import br.com.privorio.taxi.drivermachine.taxista.ui.aceite.AceiteFragment;
import br.com.privorio.taxi.drivermachine.taxista.ui.dinamica.AreasDinamicasActivity;
import br.com.privorio.taxi.drivermachine.util.ConfiguracaoTaxistaUtil;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.time.Duration;

import servidor.ServidorBackend;

/**
 * The app's start here, with Robolectric as its host and the backend stand-in answering from
 * stubs/backend/dados.json: {@code mvn -q test -Dtest=Iniciar [-Dtela=screengrab|aceite|areas]}
 * launches that activity as Android would and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class Iniciar {
    /**
     * Offer 1480 with a departure number and qtd_paradas_rota 2. It is parsed into the same
     * CorridaJson type that the accept screen reads from EXTRA_INTENT.
     */
    private static final String OFERTA = "{\"id\": \"1480\", \"endereco_partida\": \"Rua do Ouvidor\", \"complemento_partida\": \"50\","
            + " \"estimativa_km\": 1.2, \"qtd_paradas_rota\": 2, \"endereco_desejado\": \"Praça XV\"}";

    @Test
    public void iniciar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server listens on the app's url_servidor address and is started before any screen,
        // so the first request already finds it.
        ServidorBackend.iniciar(app.getString(R.string.url_servidor), Paths.get("stubs/backend/dados.json"));
        String tela = System.getProperty("tela", "screengrab");
        Activity activity;
        if (tela.equals("aceite")) {
            ConfiguracaoTaxistaUtil.forceUpdate(app, (erro, resposta) -> System.out.println(erro == null ? "Configuração da bandeira carregada" : erro));
            // Twenty rounds, about 200 ms, give the configuration answer time to arrive and be
            // saved before the screen reads it.
            rodar(20);
            Intent intent = new Intent(app, AceiteActivity.class)
                    .putExtra(Intent.EXTRA_INTENT, new Gson().fromJson(OFERTA, CorridasDisponiveisObj.CorridaJson.class))
                    .putExtra(AceiteFragment.INTENT_REJEITAR_IGNORADAS, true);
            activity = Robolectric.buildActivity(AceiteActivity.class, intent).setup().get();
        } else if (tela.equals("areas")) {
            // Granted before the activity is built, so onCreate starts GPS tracking directly
            // instead of asking for permission.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            activity = Robolectric.buildActivity(AreasDinamicasActivity.class).setup().get();
            Location posicao = new Location(LocationManager.GPS_PROVIDER);
            posicao.setLatitude(Double.parseDouble(System.getProperty("latitude", "-22.905")));
            posicao.setLongitude(Double.parseDouble(System.getProperty("longitude", "-43.175")));
            // The same fix is fed twice, as in the area tests: the inside check on the second fix
            // runs after the areas from the first have had time to arrive.
            for (int i = 0; i < 2; i++) {
                shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(posicao);
                rodar(100);
            }
        } else {
            activity = Robolectric.buildActivity(ScreengrabActivity.class).setup().get();
        }
        // A last second of rounds lets pending answers and redraws land before the text is
        // printed.
        rodar(100);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        imprimir(activity.getWindow().getDecorView());
    }

    /** Runs the app for a while: the backend answers on other threads. */
    private static void rodar(int vezes) throws InterruptedException {
        // Each round sleeps 10 ms of real time for the backend threads and moves the paused
        // looper's clock 10 ms, running whatever falls due. So 100 rounds is about one second of
        // each.
        for (int i = 0; i < vezes; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void imprimir(View view) {
        // Hidden views and their children are skipped, so only what is on screen is printed.
        if (!view.isShown())
            return;
        // Empty TextViews print nothing. Groups are walked depth-first in child order, so the
        // output follows the layout.
        if (view instanceof TextView && ((TextView) view).length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                imprimir(((ViewGroup) view).getChildAt(i));
    }
}
