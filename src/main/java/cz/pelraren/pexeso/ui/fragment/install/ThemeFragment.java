/*
 * Inflates the theme chooser layout and returns it as the fragment's view, with no other behavior.
 */
package cz.pelraren.pexeso.ui.fragment.install;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.pelraren.pexeso.R;

public class ThemeFragment extends Fragment {

    private static Context context;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        // Inflated with a null parent, so layout parameters on the root of theme_choser_fragment
        // are not applied.
        ViewGroup fragContainer=(ViewGroup)inflater.inflate(R.layout.theme_choser_fragment,null);
        return fragContainer;
    }


}
