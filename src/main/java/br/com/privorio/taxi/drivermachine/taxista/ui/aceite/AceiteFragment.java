/*
 * Shows a ride offer for the driver to accept or reject, using a view model for the data and the
 * route list. Arguments packed by the factory method are read when the view is created. They are
 * then handed to the view model, which gets this fragment as its accept, reject and finish
 * listener. Each event is relayed to the matching outer callback, and accept and reject first
 * remove this fragment. When auto-rejecting ignored offers is on, a main-thread countdown
 * dismisses the offer.
 */
package br.com.privorio.taxi.drivermachine.taxista.ui.aceite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import br.com.privorio.taxi.drivermachine.R;
import br.com.privorio.taxi.drivermachine.databinding.AceiteFragmentBinding;
import br.com.privorio.taxi.drivermachine.obj.enumerator.TipoCorridaEnum;
import br.com.privorio.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.privorio.taxi.drivermachine.util.CrashUtil;
import br.com.privorio.taxi.drivermachine.util.Util;

import java.io.Serializable;

public class AceiteFragment extends Fragment implements AceiteViewModel.OnAceitarCallback, AceiteViewModel.OnFinishCallback, AceiteViewModel.OnRejeitarCallback {
    public static final String INTENT_TIPO_CORRIDA = "br.com.privorio.drivermachine.tipo.corridas";
    public static final String INTENT_REJEITAR_IGNORADAS = "br.com.privorio.drivermachine.tipo.rejeitarignoradas";
    /**
     * Static, so the wait time stored by one instance is the value later instances see.
     */
    private static Integer SEGUNDOS_RESTANTES = 10;
    private AceiteViewModel mViewModel;
    private AceiteFragmentBinding binding;
    private OnAceitarCallback onAceitarCallback;
    private OnRejeitarCallback onRejeitarCallback;
    private OnFinishCallback onFinishCallback;
    private Serializable serializableExtra;
    private TipoCorridaEnum tipoCorrida;
    private Handler handler;
    private int segundosRestantes;
    /**
     * Once this is false, a pending tick does nothing more; it is cleared when time runs out or
     * when the fragment is no longer added.
     */
    private boolean contandoSegundosRestantes = false;
    private boolean rejeitarIgnoradas;

    /**
     * Packs the ride type id, the offer payload and the reject-ignored flag into the arguments,
     * which the framework keeps when it re-creates the fragment.
     */
    public static AceiteFragment newInstance(int tipoCorrida, Serializable intent, boolean rejeitarIgnoradas) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(INTENT_REJEITAR_IGNORADAS, rejeitarIgnoradas);
        bundle.putInt(INTENT_TIPO_CORRIDA, tipoCorrida);
        bundle.putSerializable(Intent.EXTRA_INTENT, intent);
        AceiteFragment aceiteFragment = new AceiteFragment();
        aceiteFragment.setArguments(bundle);
        return aceiteFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A missing type id defaults to 0 before the enum lookup.
        int tipoCorridaId = getArguments().getInt(INTENT_TIPO_CORRIDA, 0);
        tipoCorrida = TipoCorridaEnum.getEnumFromID(tipoCorridaId);
        serializableExtra = getArguments().getSerializable(Intent.EXTRA_INTENT);
        rejeitarIgnoradas = getArguments().getBoolean(INTENT_REJEITAR_IGNORADAS, false);

        // Without an offer payload, the fragment removes itself and reports finish at once, so the
        // finish callback must be set before attaching; the view is still inflated and returned.
        if (serializableExtra == null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(this)
                    .commit();
            onFinishCallback.onFinish();
        }

        binding = DataBindingUtil
                .inflate(inflater, R.layout.aceite_fragment, container, false);
        mViewModel = new ViewModelProvider(this).get(AceiteViewModel.class);
        binding.setViewmodel(mViewModel);
        binding.setLifecycleOwner(this);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One main-looper handler per instance, reused for every countdown tick.
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());

        // The view model gets the payload and settings before the route is loaded into the list
        // and before any listener is registered.
        mViewModel.updateData(this.getContext(), serializableExtra, tipoCorrida, rejeitarIgnoradas);
        mViewModel.carregarRota(this.getContext(), binding.rvRota);
        mViewModel.setOnFinishCallback(this);
        mViewModel.setOnAceitarCallback(this);
        mViewModel.setOnRejeitarCallback(this);

        ConfiguracaoTaxistaSetupObj config = ConfiguracaoTaxistaSetupObj.carregar(getContext());
        // The countdown starts only when ignored offers are auto-rejected and the configured wait
        // time, turned into text, is not empty.
        if(rejeitarIgnoradas && !Util.ehVazio(String.valueOf(config.getTempo_espera()))) {
            segundosRestantes = SEGUNDOS_RESTANTES = config.getTempo_espera();
            contandoSegundosRestantes = true;
            contarTempoAceite();
        }
    }

    // Counts down once per second; when time runs out the offer is dismissed.
    private void contarTempoAceite()
    {
        if(contandoSegundosRestantes) {
            // Each tick shows the current value, then decrements it, and goes on while the value
            // is zero or more. With a wait of 3, the button shows 3, 2, 1, 0 and the fragment is
            // removed on the fourth tick, about four seconds in.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After accept or reject has removed the fragment, isAdded makes the tick a
                    // no-op, which ends the chain.
                    if (contandoSegundosRestantes && isAdded()) {
                        binding.btnAceitar
                                .setText(Util.getDynamicString(
                                        getContext(),
                                        R.string.aceitar_corrida_tempo,
                                        segundosRestantes--));

                        contandoSegundosRestantes = segundosRestantes >= 0;
                        if (contandoSegundosRestantes) {
                            contarTempoAceite();
                        } else {
                            // commit throws IllegalStateException once the activity state is
                            // saved; it is logged, and finish is then not reported.
                            try {
                                serializableExtra = null;
                                getActivity()
                                        .getSupportFragmentManager()
                                        .beginTransaction()
                                        .remove(AceiteFragment.this)
                                        .commit();
                                onFinishCallback.onFinish();
                            } catch (IllegalStateException e) {
                                CrashUtil.logException(e);
                            }
                        }
                    } else {
                        contandoSegundosRestantes = false;
                    }
                }
            }, 1000);
        }
    }

    /**
     * The view model supplies verificarRejeitadas before preAceite; they are forwarded swapped to
     * fit the outer interface, which takes preAceite first.
     */
    @Override
    public void onAceitar(String id, boolean verificarRejeitadas, boolean preAceite) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(this)
                .commit();
        onAceitarCallback.onAceitar(id, preAceite, verificarRejeitadas);
    }

    @Override
    public void onFinish() {
        onFinishCallback.onFinish();
    }

    @Override
    public void onRejeitar(String id) {
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(this)
                .commit();
        onRejeitarCallback.onRejeitar(id);
    }

    /**
     * Callbacks are invoked without null checks, so all three setters must run before the view is
     * created.
     */
    public void setOnAceitarCallback(OnAceitarCallback onAceitarCallback) {
        this.onAceitarCallback = onAceitarCallback;
    }

    public void setOnRejeitarCallback(OnRejeitarCallback onRejeitarCallback) {
        this.onRejeitarCallback = onRejeitarCallback;
    }

    public void setOnFinishCallback(OnFinishCallback onFinishCallback) {
        this.onFinishCallback = onFinishCallback;
    }

    public interface OnFinishCallback {
        void onFinish();
    }

    public interface OnAceitarCallback {
        void onAceitar(String id, boolean preAceite, boolean verificarRejeitadas);
    }

    public interface OnRejeitarCallback {
        void onRejeitar(String id);
    }
}
