/*
 * Drives a calculator keypad screen. It inflates a layout of digit, operator, delete, print and
 * four VAT buttons, and forwards each press to a CalculatorFragment held in a static field.
 * Labels, backgrounds, VAT texts and every listener are set in setCalView. setCalView runs after
 * the view is created and again on each resume, so changes to the theme, keypad style, VAT naming
 * or VAT payer preferences show up when the screen returns. VAT rates come from AppStorage, and
 * each VAT button stores its rate id as its view tag. A click reads that tag back and passes it to
 * vatSelected, with an optional note typed into a dialog.
 */
package cz.pelraren.pexeso.ui.fragment.screen;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.database.AppStorage;
import cz.pelraren.pexeso.core.database.entity.vat.VAT;
import cz.pelraren.pexeso.core.utils.preference.PrefUtils;
import cz.pelraren.pexeso.ui.activity.CalculatorActivity;
import cz.pelraren.pexeso.ui.fragment.dialog.CalculatorPayDialog;

import java.util.List;

public class CalculatorCalFragment extends Fragment
{
  /**
   * Target of every keypad action. Because it is static, all instances of this class share it, and
   * each run of onCreateView replaces it with a fresh CalculatorFragment. It must be set before
   * any listener attached in setCalView can fire.
   */
  private static CalculatorFragment calculatorFragment;
  private static CalculatorPayDialog calculatorPayDialog;

  /**
   * The sign key. Its current text decides which sign a tap sends, and addSubstract flips that
   * text.
   */
  private static AppCompatButton fcePlus;
  private AppCompatButton ctyri;
  private AppCompatImageButton del;
  private AppCompatButton devet;
  private AppCompatButton dva;
  private AppCompatButton fceKrat;
  private AppCompatButton fcePrint;
  private AppCompatButton fceProc;
  private AppCompatButton jedna;
  private AppCompatButton nula;
  private AppCompatButton osm;
  private AppCompatButton pet;
  private AppCompatButton sedm;
  private AppCompatButton sest;
  private AppCompatButton tecka;
  private AppCompatButton tri;
  private AppCompatButton vat1;
  private AppCompatButton vat2;
  private AppCompatButton vat3;
  private AppCompatButton vat4;


  /**
   * Fixed-sign listeners that addSubstract swaps onto fcePlus. Unlike the listener set in
   * setCalView, they ignore the button's text.
   */
  View.OnClickListener plus =new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      calculatorFragment.addChar("+");
    }
  };

  View.OnClickListener minus=new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      calculatorFragment.addChar("-");
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_calculator_cal, container, false);
    // Created here, before onViewCreated calls setCalView, because every listener attached there
    // dereferences it.
    calculatorFragment = new CalculatorFragment();
    // All these lookups must be done before returning, since setCalView runs right after inflation
    // and touches each field.
    vat1 = (AppCompatButton) view.findViewById(R.id.vat_1);
    vat2 = (AppCompatButton) view.findViewById(R.id.vat_2);
    vat3 = (AppCompatButton) view.findViewById(R.id.vat_3);
    vat4 = (AppCompatButton) view.findViewById(R.id.vat_4);
    fcePlus = (AppCompatButton) view.findViewById(R.id.cal_plus);
    fceKrat = (AppCompatButton) view.findViewById(R.id.cal_krat);
    fceProc = (AppCompatButton) view.findViewById(R.id.cal_procento);
    fcePrint = (AppCompatButton) view.findViewById(R.id.cal_print);
    jedna = (AppCompatButton) view.findViewById(R.id.cal_1);
    dva = (AppCompatButton) view.findViewById(R.id.cal_2);
    tri = (AppCompatButton) view.findViewById(R.id.cal_3);
    ctyri = (AppCompatButton) view.findViewById(R.id.cal_4);
    pet = (AppCompatButton) view.findViewById(R.id.cal_5);
    sest = (AppCompatButton) view.findViewById(R.id.cal_6);
    sedm = (AppCompatButton) view.findViewById(R.id.cal_7);
    osm = (AppCompatButton) view.findViewById(R.id.cal_8);
    devet = (AppCompatButton) view.findViewById(R.id.cal_9);
    nula = (AppCompatButton) view.findViewById(R.id.cal_0);
    tecka = (AppCompatButton) view.findViewById(R.id.cal_tecka);
    del = (AppCompatImageButton) view.findViewById(R.id.cal_del);
    return view;
  }

  // Toggles the plus button between adding and subtracting
  public void addSubstract()
  {
    // The label is the only state kept. A "+" label becomes "-" with the minus listener, and
    // anything else goes back to "+" with the plus listener, so repeated long presses alternate
    // the sign.
    if(fcePlus.getText().toString().equals("+"))
    {
      fcePlus.setOnClickListener(minus);
      fcePlus.setText("-");
    }
    else
    {
      fcePlus.setOnClickListener(plus);
      fcePlus.setText("+");
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    // Runs the full setup once the view exists. onResume repeats it, so the first display
    // configures everything twice.
    setCalView();
    super.onViewCreated(view, savedInstanceState);
  }

  private void setCalView()
  {
    // Theme value 5 swaps in the lady selector drawables. For any other theme this method leaves
    // the backgrounds untouched.
    if(PrefUtils.getTheme() == 5)
    {
      vat1.setBackgroundResource(R.drawable.cal_vat1_lady_selector);
      vat2.setBackgroundResource(R.drawable.cal_vat2_lady_selector);
      vat3.setBackgroundResource(R.drawable.cal_vat3_lady_selector);
      vat4.setBackgroundResource(R.drawable.cal_vat4_lady_selector);
      fcePlus.setBackgroundResource(R.drawable.cal_funcion_lady_selector);
      fceKrat.setBackgroundResource(R.drawable.cal_funcion_lady_selector);
      fcePrint.setBackgroundResource(R.drawable.cal_funcion_lady_selector);
      fceProc.setBackgroundResource(R.drawable.cal_funcion_lady_selector);
      del.setBackgroundResource(R.drawable.cal_funcion_lady_selector);
      jedna.setBackgroundResource(R.drawable.cal_num_lady_number);
      dva.setBackgroundResource(R.drawable.cal_num_lady_number);
      tri.setBackgroundResource(R.drawable.cal_num_lady_number);
      ctyri.setBackgroundResource(R.drawable.cal_num_lady_number);
      pet.setBackgroundResource(R.drawable.cal_num_lady_number);
      sest.setBackgroundResource(R.drawable.cal_num_lady_number);
      sedm.setBackgroundResource(R.drawable.cal_num_lady_number);
      osm.setBackgroundResource(R.drawable.cal_num_lady_number);
      devet.setBackgroundResource(R.drawable.cal_num_lady_number);
      nula.setBackgroundResource(R.drawable.cal_num_lady_number);
      tecka.setBackgroundResource(R.drawable.cal_num_lady_number);
    }

    // Calculator style puts 7-8-9 on the top row
    if(PrefUtils.isCalculatorStyle())
    {
      jedna.setText("7");
      dva.setText("8");
      tri.setText("9");
      ctyri.setText("4");
      pet.setText("5");
      sest.setText("6");
      sedm.setText("1");
      osm.setText("2");
      devet.setText("3");
    }
    else
    {
      // Phone style relabels only the top and bottom rows. 4, 5 and 6 sit in the same place in
      // both layouts, so the middle row keeps its labels here.
      jedna.setText("1");
      dva.setText("2");
      tri.setText("3");
      sedm.setText("7");
      osm.setText("8");
      devet.setText("9");
    }

    // Each digit listener re-reads the keypad style on every click rather than reading its label,
    // using the same mapping as the labels above. For example, jedna sends 7 with calculator style
    // on and 1 otherwise. The ctyri, pet and sest listeners send the same digit either way.
    jedna.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        String add;
        if(PrefUtils.isCalculatorStyle())
          add="7";
        else
          add="1";

        calculatorFragment.addNumber(add);
      }
    });
    dva.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        String add;
        if(PrefUtils.isCalculatorStyle())
          add="8";
        else
          add="2";

        calculatorFragment.addNumber(add);
      }
    });
    tri.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        String add;
        if(PrefUtils.isCalculatorStyle())
          add="9";
        else
          add="3";
        calculatorFragment.addNumber(add);
      }
    });
    ctyri.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        String add;
        if(PrefUtils.isCalculatorStyle())
          add="4";
        else
          add="4";

        calculatorFragment.addNumber(add);
      }
    });
    pet.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        String add;
        if(PrefUtils.isCalculatorStyle())
          add="5";
        else
          add="5";

        calculatorFragment.addNumber(add);
      }
    });
    sest.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        String add;
        if(PrefUtils.isCalculatorStyle())
          add="6";
        else
          add="6";

        calculatorFragment.addNumber(add);
      }
    });
    sedm.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        String add;
        if(PrefUtils.isCalculatorStyle())
          add="1";
        else
          add="7";

        calculatorFragment.addNumber(add);
      }
    });
    osm.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        String add;
        if(PrefUtils.isCalculatorStyle())
          add="2";
        else
          add="8";

        calculatorFragment.addNumber(add);
      }
    });
    devet.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        String add;
        if(PrefUtils.isCalculatorStyle())
          add = "3";
        else
          add = "9";

        calculatorFragment.addNumber(add);
      }
    });
    nula.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        calculatorFragment.addNumber("0");
      }
    });
    // A short tap removes one character, and a long press clears the whole entry.
    del.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        calculatorFragment.deleteLastChar();

      }
    });
    del.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View view)
      {
        calculatorFragment.deleteAllChars();
        // Returning false leaves the long press unconsumed, so Android also delivers the click
        // when the finger lifts. Here that means deleteLastChar runs after the clear.
        return false;
      }
    });
    tecka.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        calculatorFragment.addPoint();
      }
    });
    // Sends whatever sign the button shows, so this one listener serves both "+" and "-". Because
    // it is reattached on every resume, it replaces any listener addSubstract set.
    fcePlus.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        calculatorFragment.addChar(fcePlus.getText().toString());
      }
    });
    fcePlus.setOnLongClickListener(new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(View v)
      {
        addSubstract();
        // Also returns false, so after the sign flips, the release still counts as a click and
        // sends the newly shown sign.
        return false;
      }
    });
    fceKrat.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The multiplication operator is sent as the letter x.
        calculatorFragment.addChar("x");
      }
    });
    fceProc.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        calculatorFragment.addChar("%");
      }
    });
    fcePrint.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        calculatorFragment.print();
      }
    });

    // Read again on every setCalView call, so rates changed elsewhere appear after a resume. A
    // null list leaves the VAT labels and tags as they were.
    List<VAT> all = AppStorage.VATHandler.getAll();

    if(all != null)
    {
      // The VAT naming preference chooses between each rate's name and its numeric rate as the
      // label.
      if(PrefUtils.isVatName())
      {
        // With fewer than four rates, the exception is swallowed at the first missing entry, as
        // below for the rates.
        try
        {
          vat1.setText(all.get(0).getName());
          vat2.setText(all.get(1).getName());
          vat3.setText(all.get(2).getName());
          vat4.setText(all.get(3).getName());
        }
        catch (Exception ignored)
        {
        }
      }
      else
      {
        try
        {
          // A rate of 21 would read "21 %".
          vat1.setText(all.get(0).getVat()+" %");
          vat2.setText(all.get(1).getVat()+" %");
          vat3.setText(all.get(2).getVat()+" %");
          vat4.setText(all.get(3).getVat()+" %");
        }
        catch (Exception ignored)
        {
        }
      }

      // Each VAT button carries the id of its VAT rate
      try
      {
        // Each tag sits in its own try, so every rate that exists still tags its button. With two
        // rates, vat1 and vat2 get ids while vat3 and vat4 keep whatever tag they had. A button
        // with no tag fails the int unboxing in the click handlers, and their catch then drops the
        // press.
        vat1.setTag(all.get(0).getId());
      }
      catch (Exception ignored)
      {
      }
      try
      {
        vat2.setTag(all.get(1).getId());
      }
      catch (Exception ignored)
      {
      }
      try
      {
        vat3.setTag(all.get(2).getId());
      }
      catch (Exception ignored)
      {
      }
      try
      {
        vat4.setTag(all.get(3).getId());
      }
      catch (Exception ignored)
      {
      }
    }




    // A long press always asks for a note, whatever the note-every-time preference says. It
    // returns true, so no click follows the release.
    View.OnLongClickListener vatLongClickListener=new View.OnLongClickListener()
    {
      @Override
      public boolean onLongClick(final View view)

      {

        // The input has an empty hint, is prefilled with the stored calculator note and accepts
        // empty text. Its callback runs when the positive button is pressed.
        new MaterialDialog.Builder(CalculatorActivity.getContext())
            .title(R.string.note)
            .positiveText(R.string.ok)
            .negativeText(R.string.cancel)
            .input("", PrefUtils.getNoteCalculator(), true, new MaterialDialog.InputCallback()
            {
              @Override
              public void onInput(MaterialDialog dialog, CharSequence input)
              {
                try
                {
                  // The tag is read only once the note is confirmed, and the trimmed note and the
                  // rate id go to vatSelected. A missing tag or any exception thrown inside
                  // vatSelected is swallowed here.
                  int Id=(Integer) view.getTag();

                  calculatorFragment.vatSelected(Id,input.toString().trim());
                }
                catch (Exception e)
                {

                }

              }
            })
            .onNegative(new MaterialDialog.SingleButtonCallback()
            {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction which)
              {
                dialog.dismiss();
              }
            })
            .show();


        return true;
      }
    };
    View.OnClickListener vatClickListener=new View.OnClickListener()
    {
      @Override
      public void onClick(final View view)
      {
        // Without the note-every-time preference, a tap applies the rate directly with no note.
        // With it, every tap opens the same note dialog as a long press.
        if (!PrefUtils.isNoteCalculatoreEverytime())
        {
          try
          {
            int Id = (Integer) view.getTag();

            calculatorFragment.vatSelected(Id);
          }
          catch (Exception e)
          {

          }
        }
        else
        {

          new MaterialDialog.Builder(CalculatorActivity.getContext())
              .title(R.string.note)
              .positiveText(R.string.ok)
              .negativeText(R.string.cancel)
              .input("", PrefUtils.getNoteCalculator(), true, new MaterialDialog.InputCallback()
              {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input)
                {
                  try
                  {

                    int Id = (Integer) view.getTag();

                    calculatorFragment.vatSelected(Id, input.toString().trim());
                  }
                  catch (Exception e)
                  {

                  }
                }
              })
              .onNegative(new MaterialDialog.SingleButtonCallback()
              {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which)
                {
                  dialog.dismiss();
                }
              })
              .show();
        }
      }
    };
    // All four VAT buttons share one pair of listeners and are told apart only by their tags.
    vat1.setOnClickListener(vatClickListener);
    vat2.setOnClickListener(vatClickListener);
    vat3.setOnClickListener(vatClickListener);
    vat4.setOnClickListener(vatClickListener);

    vat1.setOnLongClickListener(vatLongClickListener);
    vat2.setOnLongClickListener(vatLongClickListener);
    vat3.setOnLongClickListener(vatLongClickListener);
    vat4.setOnLongClickListener(vatLongClickListener);

    // A non-payer keeps only the first button, which still carries the first rate's tag from
    // above.
    if(!PrefUtils.getVatPayer())
    {
      vat2.setVisibility(View.GONE);
      vat3.setVisibility(View.GONE);
      vat4.setVisibility(View.GONE);
      // This runs after the VAT labels were set, so it overrides the first button's name or rate
      // text.
      vat1.setText(R.string.next);
    }
    else
    {
      // Visibility is restored explicitly because setCalView reruns on resume. After a switch to
      // payer, buttons hidden in an earlier pass would otherwise stay hidden.
      vat2.setVisibility(View.VISIBLE);
      vat3.setVisibility(View.VISIBLE);
      vat4.setVisibility(View.VISIBLE);
      vat1.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Reapplies the preferences and reloads the VAT rates each time the screen comes back to the
    // foreground.
    setCalView();
  }

}
