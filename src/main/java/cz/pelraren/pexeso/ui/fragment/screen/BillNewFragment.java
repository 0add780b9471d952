/*
 * Shows one button for each bill in a section passed in as a Parcelable argument. onCreateView
 * reads the section, fetches that section's bills from AppCache, builds each button from stored
 * properties looked up by bill id, draws it and adds it to the frame layout. It also shows both
 * top panels and hides the running activity's left pane. The section and bill list are static, so
 * they are shared by every instance.
 */
package cz.pelraren.pexeso.ui.fragment.screen;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.cache.AppCache;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.bill.Bill;
import cz.pelraren.pexeso.core.database.entity.bill.Section;
import cz.pelraren.pexeso.ui.activity.PexesoActivity;
import cz.pelraren.pexeso.ui.view.button.PexesoButton;
import cz.pelraren.pexeso.ui.view.button.PexesoButtonProperties;

import java.util.List;

public class BillNewFragment extends Fragment {

    /**
     * Static, so a new instance created without an argument still sees the section and bills set
     * by an earlier instance.
     */
    private static List<Bill> billList;
    private static Section section;
    public static final String ARGUMENT = "billFragmentId";

    /**
     * Puts the section in the arguments bundle, so onCreateView can read it back through
     * handleArguments.
     */
    public static BillNewFragment newInstance(Section param1) {
        BillNewFragment fragment = new BillNewFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public BillNewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bill_new, container, false);

        Bundle args = getArguments();
        if(args!=null){
            handleArguments(args);
        }

        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fragmnet_bill_frame_layout);

        if(section!=null){
            // nacteme si listBill
            billList = AppCache.BillHandler.allBills(section.getId());

            // nacteme pro kazdy bill propert a vytvorime button
            if(billList!=null){
                for (Bill b : billList) {
                    // Properties are looked up by the bill's id together with the type code 7.
                    PexesoButtonProperties p = AppStorage.ButtonPropertiesHandler.getButtonPropertiesByItemId(b.getBillID(), 7);
                    PexesoButton pexesoButton = new PexesoButton(PexesoActivity.context, p);
                    // Drawn before it is added, so the button shows its final look when it is
                    // placed in the layout.
                    pexesoButton.redraw();

                    // pridame button do frameLayout
                    frameLayout.addView(pexesoButton);

                }

            }
        }
        // These three steps run every time the view is created, even when no section or bills are
        // present.
        PexesoActivity.getRunningInstance().getTopPanel2FragmentView().setVisibility(View.VISIBLE);
        PexesoActivity.getRunningInstance().getTopPanelFragmentView().setVisibility(View.VISIBLE);
        PexesoActivity.getRunningInstance().getLeftPaneFragment().setVisible(false);

        return view;
    }

    private void handleArguments(Bundle bundle){
        if(bundle.containsKey(ARGUMENT)){
            section = getArguments().getParcelable(ARGUMENT);
        }
    }
}
