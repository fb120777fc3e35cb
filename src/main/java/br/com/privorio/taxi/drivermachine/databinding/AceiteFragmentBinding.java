/*
 * Holds the views of the offer screen's layout, each looked up once by id from the root view, and
 * connects them to an AceiteViewModel. Setting the view model runs executeBindings, which needs
 * both the view model and a lifecycle owner. It then routes the two button clicks to the view
 * model and observes its three LiveData values, so each new value updates a text view or the pair
 * of labels while the owner is active.
 */
package br.com.privorio.taxi.drivermachine.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import br.com.privorio.taxi.drivermachine.R;
import br.com.privorio.taxi.drivermachine.taxista.ui.aceite.AceiteViewModel;

/**
 * Binding of layout/aceite_fragment, as the data-binding compiler would generate it: the views that
 * the code uses, the view model's values shown through the lifecycle owner, and the buttons wired to
 * the view model.
 */
public class AceiteFragmentBinding extends ViewDataBinding {
    public final Button btnAceitar;
    public final Button btnRejeitar;
    public final RecyclerView rvRota;
    public final TextView os;
    public final TextView txtPrevisaoDistancia;
    public final TextView txtTipoOperacao;
    public final TextView txtNovaSolicitacao;
    private AceiteViewModel mViewmodel;

    public AceiteFragmentBinding(View root) {
        super(root);
        btnAceitar = root.findViewById(R.id.btnAceitar);
        btnRejeitar = root.findViewById(R.id.btnRejeitar);
        rvRota = root.findViewById(R.id.rvRota);
        os = root.findViewById(R.id.os);
        txtPrevisaoDistancia = root.findViewById(R.id.txtPrevisaoDistancia);
        txtTipoOperacao = root.findViewById(R.id.txtTipoOperacao);
        txtNovaSolicitacao = root.findViewById(R.id.txtNovaSolicitacao);
    }

    /**
     * The binding runs right away, so if no lifecycle owner has been set yet, this call wires
     * nothing.
     */
    public void setViewmodel(AceiteViewModel viewmodel) {
        mViewmodel = viewmodel;
        executeBindings();
    }

    @Override
    protected void executeBindings() {
        LifecycleOwner owner = getLifecycleOwner();
        // Without a view model there is nothing to bind, and LiveData.observe needs an owner.
        if (mViewmodel == null || owner == null)
            return;

        btnAceitar.setOnClickListener(v -> mViewmodel.aceitar());
        btnRejeitar.setOnClickListener(v -> mViewmodel.rejeitar());
        mViewmodel.getOs().observe(owner, os::setText);
        mViewmodel.getDistancia().observe(owner, txtPrevisaoDistancia::setText);
        mViewmodel.getEntrega().observe(owner, entrega -> {
            // The two labels are shown one at a time: true shows the operation type and hides the
            // new-request text, and false does the reverse.
            txtTipoOperacao.setVisibility(entrega ? View.VISIBLE : View.GONE);
            txtNovaSolicitacao.setVisibility(entrega ? View.GONE : View.VISIBLE);
        });
    }
}
