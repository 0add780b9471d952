/*
 * Builds the keypad of a calculator screen (digit keys, decimal point, delete, a plus/minus key,
 * multiply, percent and VAT-rate keys) and forwards every press to a CalculatorFragment kept in a
 * static field. onCreateView inflates the layout, finds the buttons and creates that
 * CalculatorFragment. setCalView runs from onViewCreated and again on every onResume, so it
 * relabels, retags and rewires the keys each time. Digit keys send their tag rather than their
 * text, so a keypad layout swap only has to keep labels and tags in step. VAT keys are filled from
 * the injected VatManagerWrapper, and depending on preferences they select a rate at once or first
 * ask for a note in a dialog.
 */
package cz.pelraren.pexeso.ui.fragment.screen.Calculator;

import cz.pelraren.pexeso.ui.fragment.screen.CalculatorFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.repo.VatManagerWrapper;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.fragment.dialog.CalculatorPayDialog;
import cz.pelraren.shared.repo.vat.VatManager;
import cz.pelraren.shared.repo.vat.VatWrapper;

import dagger.hilt.android.AndroidEntryPoint;

import javax.inject.Inject;

@AndroidEntryPoint
public class CalculatorCalFragment extends Hilt_CalculatorCalFragment {
    /**
     * vat1, vat2 and vat4 carry the three VAT rates; vat3 is hidden in prepareVATs and gets no
     * listeners.
     */
    private AppCompatButton vat1;
    private AppCompatButton vat2;
    private AppCompatButton vat3;
    private AppCompatButton vat4;
    private AppCompatButton fcePlus;
    private AppCompatButton fceKrat;
    private AppCompatButton fceProc;
    private AppCompatButton jedna;
    private AppCompatButton dva;
    private AppCompatButton tri;
    private AppCompatButton ctyri;
    private AppCompatButton pet;
    private AppCompatButton sest;
    private AppCompatButton sedm;
    private AppCompatButton osm;
    private AppCompatButton devet;
    private AppCompatButton nula;
    private AppCompatButton tecka;
    private AppCompatImageButton del;
    /**
     * Static, so it is shared by every instance of this class, and each onCreateView replaces it
     * with a new CalculatorFragment.
     */
    private static CalculatorFragment calculatorFragment;
    private static CalculatorPayDialog calculatorPayDialog;

    /**
     * Set by injection; prepareVATs reads it, so injection has to finish before the view is set
     * up.
     */
    @Inject
    VatManagerWrapper vatManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calculator_cal, container, false);
        // Created before any listener exists, because every key listener below calls into this
        // instance.
        calculatorFragment = new CalculatorFragment();
        vat1 = (AppCompatButton) v.findViewById(R.id.vat_1);
        vat2 = (AppCompatButton) v.findViewById(R.id.vat_2);
        vat3 = (AppCompatButton) v.findViewById(R.id.vat_3);
        vat4 = (AppCompatButton) v.findViewById(R.id.vat_4);
        fcePlus = (AppCompatButton) v.findViewById(R.id.cal_plus);
        fceKrat = (AppCompatButton) v.findViewById(R.id.cal_krat);
        fceProc = (AppCompatButton) v.findViewById(R.id.cal_procento);
        jedna = (AppCompatButton) v.findViewById(R.id.cal_1);
        dva = (AppCompatButton) v.findViewById(R.id.cal_2);
        tri = (AppCompatButton) v.findViewById(R.id.cal_3);
        ctyri = (AppCompatButton) v.findViewById(R.id.cal_4);
        pet = (AppCompatButton) v.findViewById(R.id.cal_5);
        sest = (AppCompatButton) v.findViewById(R.id.cal_6);
        sedm = (AppCompatButton) v.findViewById(R.id.cal_7);
        osm = (AppCompatButton) v.findViewById(R.id.cal_8);
        devet = (AppCompatButton) v.findViewById(R.id.cal_9);
        nula = (AppCompatButton) v.findViewById(R.id.cal_0);
        tecka = (AppCompatButton) v.findViewById(R.id.cal_tecka);
        del = (AppCompatImageButton) v.findViewById(R.id.cal_del);

        // The weight of 0.66666f and the 1-pixel-per-dp margin are applied in code and replace
        // whatever layout params del had.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.66666f);
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts 1 dp to whole pixels with rounding: at density 1.5 this gives (int)(1.5 + 0.5)
        // = 2 px, and at density 1.0 it gives 1 px.
        int pixels = (int) (1 * scale + 0.5f);
        params.setMargins(pixels, pixels, pixels, pixels);
        del.setLayoutParams(params);
        // The print key is hidden on this screen.
        v.findViewById(R.id.cal_print).setVisibility(View.GONE);

        return v;
    }

    /**
     * Appends "+"; addSubstract installs either this listener or minus on fcePlus.
     */
    View.OnClickListener plus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            calculatorFragment.addChar("+");
        }
    };

    View.OnClickListener minus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            calculatorFragment.addChar("-");
        }
    };

    /**
     * Toggles fcePlus between "+" and "-" and swaps label and listener together, so the character
     * appended always matches what the key shows. A long press on fcePlus triggers it.
     */
    public void addSubstract() {
        if (fcePlus.getText().toString().equals("+")) {
            fcePlus.setOnClickListener(minus);
            fcePlus.setText("-");
        } else {
            fcePlus.setOnClickListener(plus);
            fcePlus.setText("+");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // setCalView runs before super, and it relies on the buttons that onCreateView has already
        // found.
        setCalView();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Because this also runs on every resume, it replaces all key listeners and picks up any
     * changes to the style, VAT-name or VAT-payer preferences.
     */
    private void setCalView() {

        // With the calculator style, 7-8-9 sits on the top row and 1-2-3 on the bottom row. ctyri,
        // pet and sest get 4, 5 and 6 only in this branch, and nula is never relabeled here.
        if (PrefUtils.isCalculatorStyle()) {
            jedna.setText("7");
            dva.setText("8");
            tri.setText("9");
            ctyri.setText("4");
            pet.setText("5");
            sest.setText("6");
            sedm.setText("1");
            osm.setText("2");
            devet.setText("3");
        } else {
            jedna.setText("1");
            dva.setText("2");
            tri.setText("3");
            sedm.setText("7");
            osm.setText("8");
            devet.setText("9");
        }
        // Tags must be set after the labels so that each key sends the digit it shows.
        prepareTags();
        prepareListenersForNumbers();

        del.setOnClickListener((v) -> {
            calculatorFragment.deleteLastChar();
        });
        // A long press clears the whole entry, while a short press removes one character.
        del.setOnLongClickListener((v) -> {
            calculatorFragment.deleteAllChars();
            return false;
        });

        tecka.setOnClickListener((v) -> {
            calculatorFragment.addPoint();
        });
        // Keeps whatever sign the key already shows, since setCalView runs again on resume while
        // fcePlus keeps its text.
        fcePlus.setOnClickListener(fcePlus.getText().toString().equals("-") ? minus : plus);
        fcePlus.setOnLongClickListener((v) -> {
            addSubstract();
            return false;
        });
        fceKrat.setOnClickListener((v) -> {
            calculatorFragment.addChar("x");
        });
        fceProc.setOnClickListener((v) -> {
            calculatorFragment.addChar("%");
        });

        prepareVATs();
    }

    /**
     * Sets the default tags first and then overrides the top and bottom rows for the calculator
     * style. For example, with that style jedna shows "7" and is tagged "7", so pressing it sends
     * "7".
     */
    private void prepareTags() {
        jedna.setTag("1");
        dva.setTag("2");
        tri.setTag("3");
        ctyri.setTag("4");
        pet.setTag("5");
        sest.setTag("6");
        sedm.setTag("7");
        osm.setTag("8");
        devet.setTag("9");
        nula.setTag("0");

        if (PrefUtils.isCalculatorStyle()) {
            jedna.setTag("7");
            dva.setTag("8");
            tri.setTag("9");
            sedm.setTag("1");
            osm.setTag("2");
            devet.setTag("3");
        }
    }

    /**
     * A single listener serves all ten digit keys and reads the digit from the key's tag; the tags
     * set in prepareTags are always Strings, so the cast holds.
     */
    private void prepareListenersForNumbers() {
        View.OnClickListener listener = (view) -> {
            String tag = (String) view.getTag();
            calculatorFragment.addNumber(tag);
        };
        jedna.setOnClickListener(listener);
        dva.setOnClickListener(listener);
        tri.setOnClickListener(listener);
        ctyri.setOnClickListener(listener);
        pet.setOnClickListener(listener);
        sest.setOnClickListener(listener);
        sedm.setOnClickListener(listener);
        osm.setOnClickListener(listener);
        devet.setOnClickListener(listener);
        nula.setOnClickListener(listener);
    }

    /**
     * Takes the first wrapper found for each of the three VAT values and stores its id as the
     * key's tag, which the click listeners read back as an int. The label is the wrapper's name or
     * its value followed by " %", so a value of 21 gives "21 %".
     */
    private void prepareVATs() {

        VatWrapper vat0W = vatManager.getAllWrappersByValue(VatManager.Companion.getVat0()).get(0);
        VatWrapper vat12W = vatManager.getAllWrappersByValue(VatManager.Companion.getVat12()).get(0);
        VatWrapper vat21W = vatManager.getAllWrappersByValue(VatManager.Companion.getVat21()).get(0);

        if (vat0W != null) {
            vat1.setTag(vat0W.getId());
            vat1.setText(PrefUtils.isVatName() ? vat0W.getName() : vat0W.getValue()+" %");
        }
        if (vat12W != null) {
            vat2.setTag(vat12W.getId());
            vat2.setText(PrefUtils.isVatName() ? vat12W.getName() : vat12W.getValue()+" %");
        }
        vat3.setVisibility(View.INVISIBLE);
        if (vat21W != null) {
            vat4.setTag(vat21W.getId());
            vat4.setText(PrefUtils.isVatName() ? vat21W.getName() : vat21W.getValue()+" %");
        }
        // A long press always opens the note dialog, prefilled with the stored calculator note.
        // Empty input is allowed, and the trimmed text is passed to vatSelected with the key's VAT
        // id.
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                new MaterialDialog.Builder(CalculatorActivity.getContext())
                        .title(R.string.note)
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .input("", PrefUtils.getNoteCalculator(), true, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                try {
                                    // If the tag is not an int, the cast throws, the exception is
                                    // caught and no VAT is selected.
                                    int tag = (int) view.getTag();
                                    calculatorFragment.vatSelected(tag, input.toString().trim());
                                } catch (Exception e) {
                                }
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                        .show();

                // Consumed, so the plain click listener does not run after the long press.
                return true;
            }
        };

        // A short click selects the VAT without a note, unless the note-every-time preference is
        // on; in that case it opens the same note dialog that a long press opens.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!PrefUtils.isNoteCalculatoreEverytime()) {
                    try {
                        int tag = (int) view.getTag();
                        calculatorFragment.vatSelected(tag);
                    } catch (Exception e) {
                    }
                } else {
                    new MaterialDialog.Builder(CalculatorActivity.getContext())
                            .title(R.string.note)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .input("", PrefUtils.getNoteCalculator(), true, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    try {
                                        int tag = (int) view.getTag();
                                        calculatorFragment.vatSelected(tag, input.toString().trim());
                                    } catch (Exception e) {
                                    }
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                            .show();
                }
            }
        };
        vat1.setOnClickListener(onClickListener);
        vat2.setOnClickListener(onClickListener);
        vat4.setOnClickListener(onClickListener);

        vat1.setOnLongClickListener(onLongClickListener);
        vat2.setOnLongClickListener(onLongClickListener);
        vat4.setOnLongClickListener(onLongClickListener);

        // A non-VAT payer sees only vat1, labeled with the "next" string, but it keeps the first
        // rate's id tag and listeners. vat3 stays invisible in both branches.
        if (!PrefUtils.getVatPayer()) {
            vat1.setText(R.string.next);
            vat2.setVisibility(View.GONE);
            vat4.setVisibility(View.GONE);
        } else {
            vat1.setVisibility(View.VISIBLE);
            vat2.setVisibility(View.VISIBLE);
            vat4.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the keypad setup after super.onResume so that changes made to preferences
        // elsewhere show up here.
        setCalView();
    }
}
