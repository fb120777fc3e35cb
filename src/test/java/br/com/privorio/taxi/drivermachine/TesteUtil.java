/*
 * Helpers shared by the Robolectric tests: pointing ServidorBackend at given JSON, running the
 * main looper until a condition holds, and reading a TextView's text.
 */
package br.com.privorio.taxi.drivermachine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import servidor.ServidorBackend;

public class TesteUtil {

    /** Points the backend stand-in, on the app's backend address, at these data. */
    public static void backend(String dados) throws IOException {
        // Each call writes a new temporary file, so a test can switch the data midway by calling
        // it again.
        Path arquivo = Files.createTempFile("dados", ".json");
        Files.writeString(arquivo, dados);
        ServidorBackend.iniciar(RuntimeEnvironment.getApplication().getString(R.string.url_servidor), arquivo);
    }

    /** Runs the main looper, and its clock along with it, until the condition holds: the backend answers on another thread. */
    public static void esperar(BooleanSupplier condicao) throws InterruptedException {
        // The loop runs at most 1000 rounds of 10 ms, about ten seconds, and stops as soon as the
        // condition holds. Each round sleeps for the backend threads and advances the looper
        // clock.
        for (int i = 0; i < 1000 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The condition is checked once more after the loop, so a condition never met fails the
        // test instead of returning quietly.
        assertTrue(condicao.getAsBoolean());
    }

    public static String texto(View raiz, int id) {
        // If nothing with that id is under raiz, getText throws NullPointerException. If the view
        // is not a TextView, the cast throws.
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }
}
