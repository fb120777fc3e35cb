/*
 * Stand-in for the data-binding runtime's DataBindingUtil (not served here): inflates a layout and
 * builds the app's binding class for it, named after the layout as the data-binding compiler names
 * it (aceite_fragment -> <package>.databinding.AceiteFragmentBinding).
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DataBindingUtil {

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent)
            parent.addView(root);

        // Finds the binding class by name from the layout's resource name, where the library looks
        // it up in its generated mapper.
        StringBuilder classe = new StringBuilder(inflater.getContext().getPackageName()).append(".databinding.");
        for (String parte : inflater.getContext().getResources().getResourceEntryName(layoutId).split("_"))
            classe.append(Character.toUpperCase(parte.charAt(0))).append(parte.substring(1));
        try {
            @SuppressWarnings("unchecked")
            T binding = (T) Class.forName(classe.append("Binding").toString()).getConstructor(View.class).newInstance(root);
            return binding;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Sem binding para o layout " + layoutId, e);
        }
    }
}
