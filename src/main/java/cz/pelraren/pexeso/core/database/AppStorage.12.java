package cz.pelraren.pexeso.core.database;

import cz.pelraren.pexeso.R;
import cz.pelraren.pexeso.core.App;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalculatorMacro;
import cz.pelraren.pexeso.core.database.entity.Calculator.CalcutalorGroup;

import java.math.BigDecimal;

/**
 * Seed data for the calculator tables. The single method writes eight groups and then ninety
 * macros through CalculatorGroupHandler and CalculatorMacroHandler. It has no state of its own.
 */
public class AppStorage {

	// Seeds the calculator with demo groups and macro items.
	public static void makeCalDemoItems() {
		// No id is set on any group or macro before createOrUpdate. Nothing here ties a second run
		// of this method to the rows written by an earlier run.
		final CalcutalorGroup group1 = new CalcutalorGroup();
		// Color is a 32-bit ARGB int. 0xffec407a splits into alpha 0xff (255, opaque), red 0xec
		// (236), green 0x40 (64) and blue 0x7a (122). As an int literal it is negative, -1294214,
		// because the alpha byte sets the sign bit. Every color in this method has alpha 0xff.
		group1.setColor(0xffec407a);
		group1.setActive(true);
		// The resource is resolved to text here, in the locale active when this runs, and only
		// that text reaches setName. The stored name follows the seeding-time language, not the
		// resource id.
		group1.setName(App.getStr(R.string.drinks));
		// All eight groups are written before the first macro. This way the group ids the macros
		// name already refer to saved groups when the macros are saved.
		CalculatorGroupHandler.createOrUpdate(group1);

		final CalcutalorGroup group2 = new CalcutalorGroup();
		group2.setColor(0xffd32f2f);
		group2.setActive(true);
		group2.setName(App.getStr(R.string.food));
		CalculatorGroupHandler.createOrUpdate(group2);

		final CalcutalorGroup group3 = new CalcutalorGroup();
		group3.setColor(0xff1976d2);
		group3.setActive(true);
		group3.setName(App.getStr(R.string.alko));
		CalculatorGroupHandler.createOrUpdate(group3);

		final CalcutalorGroup group4 = new CalcutalorGroup();
		group4.setColor(0xff33691e);
		group4.setActive(true);
		group4.setName(App.getStr(R.string.salads));
		CalculatorGroupHandler.createOrUpdate(group4);

		final CalcutalorGroup group5 = new CalcutalorGroup();
		group5.setColor(0xff009688);
		group5.setActive(true);
		group5.setName(App.getStr(R.string.desert));
		CalculatorGroupHandler.createOrUpdate(group5);

		final CalcutalorGroup group6 = new CalcutalorGroup();
		group6.setColor(0xff311b92);
		group6.setActive(true);
		// A literal rather than a string resource, so this group name is the same text in every
		// locale.
		group6.setName("Pizza");
		CalculatorGroupHandler.createOrUpdate(group6);

		final CalcutalorGroup group7 = new CalcutalorGroup();
		group7.setColor(0xff6d4c41);
		group7.setActive(true);
		group7.setName(App.getStr(R.string.cigarets));
		CalculatorGroupHandler.createOrUpdate(group7);

		final CalcutalorGroup group8 = new CalcutalorGroup();
		group8.setColor(0xfff88516);
		group8.setActive(true);
		group8.setName(App.getStr(R.string.pasta));
		CalculatorGroupHandler.createOrUpdate(group8);

		// Group membership by macro number: 1 is macro1, 31 to 33 and 42 to 49. 2 is macro2 and 54
		// to 58. 3 is macro3 to 11 and 15 to 29. 4 is macro12 and 50 to 53. 5 is macro13, 59, 60,
		// 89 and 90. 6 is macro14 and 61 to 76. 7 is macro30 and 34 to 41. 8 is macro77 to 88.
		// That comes to 90 macros, and write order does not follow group order.
		final CalculatorMacro macro1 = new CalculatorMacro();
		macro1.setActive(true);
		macro1.setColor(0xfff44336);
		// Description and EAN are written as empty strings on every entry. The product text goes
		// in note, and the amount goes in both item and total.
		macro1.setDescription("");
		macro1.setEan("");
		// The group is named only by the literal id 1, not by the group1 object. This entry
		// therefore lands in whichever stored group holds id 1. The literals 1 to 8 used below
		// pair with the eight groups above in creation order only if the handler numbers those
		// groups 1 to 8 in that order. Reordering or inserting a group block above would shift
		// that pairing.
		macro1.setIdGroup(1);
		// idVat is another literal id. Only 10, 12 and 13 occur in this method, and one group may
		// mix them, as group 3 and group 7 do.
		macro1.setIdVat(12);
		macro1.setItem("64");
		macro1.setNote("Coca cola");
		// Every entry is seeded with active true and storno false, so none starts in any other
		// state.
		macro1.setStorno(false);
		// Total repeats the number in item, as in every entry here ("64" and 64), so the two must
		// be edited together. Building from a String keeps the value exact with scale 0: new
		// BigDecimal("64") has unscaled value 64 and scale 0. It compares equal to 64.00 under
		// compareTo but not under equals.
		macro1.setTotal(new BigDecimal("64"));
		// Each entry is a fresh object saved by its own call, and each sets the same ten fields. A
		// new entry that skips a setter leaves that field at whatever a new CalculatorMacro starts
		// with, unlike every row here.
		CalculatorMacroHandler.createOrUpdate(macro1);

		final CalculatorMacro macro2 = new CalculatorMacro();
		macro2.setActive(true);
		macro2.setColor(0xff1976d2);
		macro2.setDescription("");
		macro2.setEan("");
		macro2.setIdGroup(2);
		macro2.setIdVat(12);
		macro2.setItem("90");
		macro2.setNote("Muffin");
		macro2.setStorno(false);
		macro2.setTotal(new BigDecimal("90"));
		CalculatorMacroHandler.createOrUpdate(macro2);

		final CalculatorMacro macro3 = new CalculatorMacro();
		macro3.setActive(true);
		macro3.setColor(0xff1b5e20);
		macro3.setDescription("");
		macro3.setEan("");
		macro3.setIdGroup(3);
		macro3.setIdVat(12);
		macro3.setItem("25");
		macro3.setNote("Rum");
		macro3.setStorno(false);
		macro3.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro3);

		final CalculatorMacro macro4 = new CalculatorMacro();
		macro4.setActive(true);
		macro4.setColor(0xff777777);
		macro4.setDescription("");
		macro4.setEan("");
		macro4.setIdGroup(3);
		macro4.setIdVat(12);
		macro4.setItem("25");
		macro4.setNote("Vodka");
		macro4.setStorno(false);
		macro4.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro4);

		final CalculatorMacro macro5 = new CalculatorMacro();
		macro5.setActive(true);
		macro5.setColor(0xffb71c1c);
		macro5.setDescription("");
		macro5.setEan("");
		macro5.setIdGroup(3);
		macro5.setIdVat(13);
		macro5.setItem("58");
		macro5.setNote("Tequila");
		macro5.setStorno(false);
		macro5.setTotal(new BigDecimal("58"));
		CalculatorMacroHandler.createOrUpdate(macro5);

		final CalculatorMacro macro6 = new CalculatorMacro();
		macro6.setActive(true);
		macro6.setColor(0xff004d40);
		macro6.setDescription("");
		macro6.setEan("");
		macro6.setIdGroup(3);
		macro6.setIdVat(12);
		macro6.setItem("80");
		macro6.setNote("Absinth");
		macro6.setStorno(false);
		macro6.setTotal(new BigDecimal("80"));
		CalculatorMacroHandler.createOrUpdate(macro6);

		final CalculatorMacro macro7 = new CalculatorMacro();
		macro7.setActive(true);
		macro7.setColor(0xff1b5e20);
		macro7.setDescription("");
		macro7.setEan("");
		macro7.setIdGroup(3);
		macro7.setIdVat(13);
		macro7.setItem("56");
		macro7.setNote("Jameson");
		macro7.setStorno(false);
		macro7.setTotal(new BigDecimal("56"));
		CalculatorMacroHandler.createOrUpdate(macro7);

		final CalculatorMacro macro8 = new CalculatorMacro();
		macro8.setActive(true);
		macro8.setColor(0xff880e4f);
		macro8.setDescription("");
		macro8.setEan("");
		macro8.setIdGroup(3);
		macro8.setIdVat(13);
		macro8.setItem("60");
		macro8.setNote("Tullamore dew");
		macro8.setStorno(false);
		macro8.setTotal(new BigDecimal("60"));
		CalculatorMacroHandler.createOrUpdate(macro8);

		final CalculatorMacro macro9 = new CalculatorMacro();
		macro9.setActive(true);
		macro9.setColor(0xffcddc39);
		macro9.setDescription("");
		macro9.setEan("");
		macro9.setIdGroup(3);
		macro9.setIdVat(13);
		macro9.setItem("59");
		macro9.setNote("Jim bean");
		macro9.setStorno(false);
		macro9.setTotal(new BigDecimal("59"));
		CalculatorMacroHandler.createOrUpdate(macro9);

		final CalculatorMacro macro10 = new CalculatorMacro();
		macro10.setActive(true);
		macro10.setColor(0xff777777);
		macro10.setDescription("");
		macro10.setEan("");
		macro10.setIdGroup(3);
		macro10.setIdVat(13);
		macro10.setItem("57");
		macro10.setNote("Jack Daniels");
		macro10.setStorno(false);
		macro10.setTotal(new BigDecimal("57"));
		CalculatorMacroHandler.createOrUpdate(macro10);

		final CalculatorMacro macro11 = new CalculatorMacro();
		macro11.setActive(true);
		macro11.setColor(0xff880e4f);
		macro11.setDescription("");
		macro11.setEan("");
		macro11.setIdGroup(3);
		macro11.setIdVat(10);
		macro11.setItem("35");
		macro11.setNote("Gin");
		macro11.setStorno(false);
		macro11.setTotal(new BigDecimal("35"));
		CalculatorMacroHandler.createOrUpdate(macro11);

		final CalculatorMacro macro12 = new CalculatorMacro();
		macro12.setActive(true);
		macro12.setColor(0xfff57f17);
		macro12.setDescription("");
		macro12.setEan("");
		macro12.setIdGroup(4);
		macro12.setIdVat(12);
		macro12.setItem("150");
		macro12.setNote("Ceasar");
		macro12.setStorno(false);
		macro12.setTotal(new BigDecimal("150"));
		CalculatorMacroHandler.createOrUpdate(macro12);

		final CalculatorMacro macro13 = new CalculatorMacro();
		macro13.setActive(true);
		macro13.setColor(0xff009688);
		macro13.setDescription("");
		macro13.setEan("");
		macro13.setIdGroup(5);
		macro13.setIdVat(12);
		macro13.setItem("90");
		macro13.setNote("Tiramissu");
		macro13.setStorno(false);
		macro13.setTotal(new BigDecimal("90"));
		CalculatorMacroHandler.createOrUpdate(macro13);

		final CalculatorMacro macro14 = new CalculatorMacro();
		macro14.setActive(true);
		macro14.setColor(0xff880e4f);
		macro14.setDescription("");
		macro14.setEan("");
		macro14.setIdGroup(6);
		macro14.setIdVat(12);
		macro14.setItem("120");
		macro14.setNote("Margherita");
		macro14.setStorno(false);
		macro14.setTotal(new BigDecimal("120"));
		CalculatorMacroHandler.createOrUpdate(macro14);

		final CalculatorMacro macro15 = new CalculatorMacro();
		macro15.setActive(true);
		macro15.setColor(0xfffdd835);
		macro15.setDescription("");
		macro15.setEan("");
		macro15.setIdGroup(3);
		macro15.setIdVat(10);
		macro15.setItem("68");
		macro15.setNote("Curacao");
		macro15.setStorno(false);
		macro15.setTotal(new BigDecimal("68"));
		CalculatorMacroHandler.createOrUpdate(macro15);

		final CalculatorMacro macro16 = new CalculatorMacro();
		macro16.setActive(true);
		macro16.setColor(0xff4db6ac);
		macro16.setDescription("");
		macro16.setEan("");
		macro16.setIdGroup(3);
		macro16.setIdVat(10);
		macro16.setItem("50");
		macro16.setNote("Vodka jahoda");
		macro16.setStorno(false);
		macro16.setTotal(new BigDecimal("50"));
		CalculatorMacroHandler.createOrUpdate(macro16);

		final CalculatorMacro macro17 = new CalculatorMacro();
		macro17.setActive(true);
		macro17.setColor(0xfffbc02d);
		macro17.setDescription("");
		macro17.setEan("");
		macro17.setIdGroup(3);
		macro17.setIdVat(10);
		macro17.setItem("59");
		macro17.setNote("Vodka hruska");
		macro17.setStorno(false);
		macro17.setTotal(new BigDecimal("59"));
		CalculatorMacroHandler.createOrUpdate(macro17);

		final CalculatorMacro macro18 = new CalculatorMacro();
		macro18.setActive(true);
		macro18.setColor(0xffec407a);
		macro18.setDescription("");
		macro18.setEan("");
		macro18.setIdGroup(3);
		macro18.setIdVat(10);
		macro18.setItem("56");
		macro18.setNote("Vodka jablko");
		macro18.setStorno(false);
		macro18.setTotal(new BigDecimal("56"));
		CalculatorMacroHandler.createOrUpdate(macro18);

		final CalculatorMacro macro19 = new CalculatorMacro();
		macro19.setActive(true);
		macro19.setColor(0xff0097a7);
		macro19.setDescription("");
		macro19.setEan("");
		macro19.setIdGroup(3);
		macro19.setIdVat(10);
		macro19.setItem("45");
		macro19.setNote("Vodka zlata");
		macro19.setStorno(false);
		macro19.setTotal(new BigDecimal("45"));
		CalculatorMacroHandler.createOrUpdate(macro19);

		final CalculatorMacro macro20 = new CalculatorMacro();
		macro20.setActive(true);
		macro20.setColor(0xff3f51b5);
		macro20.setDescription("");
		macro20.setEan("");
		macro20.setIdGroup(3);
		macro20.setIdVat(13);
		macro20.setItem("58");
		macro20.setNote("Jelinek hruska");
		macro20.setStorno(false);
		macro20.setTotal(new BigDecimal("58"));
		CalculatorMacroHandler.createOrUpdate(macro20);

		final CalculatorMacro macro21 = new CalculatorMacro();
		macro21.setActive(true);
		macro21.setColor(0xff0097a7);
		macro21.setDescription("");
		macro21.setEan("");
		macro21.setIdGroup(3);
		macro21.setIdVat(13);
		macro21.setItem("25");
		macro21.setNote("Jelinek svestka");
		macro21.setStorno(false);
		macro21.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro21);

		final CalculatorMacro macro22 = new CalculatorMacro();
		macro22.setActive(true);
		macro22.setColor(0xff4caf50);
		macro22.setDescription("");
		macro22.setEan("");
		macro22.setIdGroup(3);
		macro22.setIdVat(13);
		macro22.setItem("25");
		macro22.setNote("Jelinek jablko");
		macro22.setStorno(false);
		macro22.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro22);

		final CalculatorMacro macro23 = new CalculatorMacro();
		macro23.setActive(true);
		macro23.setColor(0xffffa000);
		macro23.setDescription("");
		macro23.setEan("");
		macro23.setIdGroup(3);
		macro23.setIdVat(13);
		macro23.setItem("35");
		macro23.setNote("Jelinek zlata");
		macro23.setStorno(false);
		macro23.setTotal(new BigDecimal("35"));
		CalculatorMacroHandler.createOrUpdate(macro23);

		final CalculatorMacro macro24 = new CalculatorMacro();
		macro24.setActive(true);
		macro24.setColor(0xff8bc34a);
		macro24.setDescription("");
		macro24.setEan("");
		macro24.setIdGroup(3);
		macro24.setIdVat(13);
		macro24.setItem("25");
		macro24.setNote("Jelinek honey");
		macro24.setStorno(false);
		macro24.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro24);

		final CalculatorMacro macro25 = new CalculatorMacro();
		macro25.setActive(true);
		macro25.setColor(0xff212121);
		macro25.setDescription("");
		macro25.setEan("");
		macro25.setIdGroup(3);
		macro25.setIdVat(13);
		macro25.setItem("25");
		macro25.setNote("Jelinek koser");
		macro25.setStorno(false);
		macro25.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro25);

		final CalculatorMacro macro26 = new CalculatorMacro();
		macro26.setActive(true);
		macro26.setColor(0xff004d40);
		macro26.setDescription("");
		macro26.setEan("");
		macro26.setIdGroup(3);
		macro26.setIdVat(13);
		macro26.setItem("50");
		macro26.setNote("Metaxa ***");
		macro26.setStorno(false);
		macro26.setTotal(new BigDecimal("50"));
		CalculatorMacroHandler.createOrUpdate(macro26);

		final CalculatorMacro macro27 = new CalculatorMacro();
		macro27.setActive(true);
		macro27.setColor(0xffdce775);
		macro27.setDescription("");
		macro27.setEan("");
		macro27.setIdGroup(3);
		macro27.setIdVat(13);
		macro27.setItem("80");
		macro27.setNote("Metaxa *****");
		macro27.setStorno(false);
		macro27.setTotal(new BigDecimal("80"));
		CalculatorMacroHandler.createOrUpdate(macro27);

		final CalculatorMacro macro28 = new CalculatorMacro();
		macro28.setActive(true);
		macro28.setColor(0xff1b5e20);
		macro28.setDescription("");
		macro28.setEan("");
		macro28.setIdGroup(3);
		macro28.setIdVat(13);
		macro28.setItem("120");
		macro28.setNote("Metaxa *******");
		macro28.setStorno(false);
		macro28.setTotal(new BigDecimal("120"));
		CalculatorMacroHandler.createOrUpdate(macro28);

		final CalculatorMacro macro29 = new CalculatorMacro();
		macro29.setActive(true);
		macro29.setColor(0xfff57f17);
		macro29.setDescription("");
		macro29.setEan("");
		macro29.setIdGroup(3);
		macro29.setIdVat(13);
		macro29.setItem("80");
		macro29.setNote("Metaxa honey");
		macro29.setStorno(false);
		macro29.setTotal(new BigDecimal("80"));
		CalculatorMacroHandler.createOrUpdate(macro29);

		final CalculatorMacro macro30 = new CalculatorMacro();
		macro30.setActive(true);
		macro30.setColor(0xff2196f3);
		macro30.setDescription("");
		macro30.setEan("");
		// First entry of group 7. It uses idVat 13, while macro34 to macro36 in the same group use
		// 10 and macro37 to macro41 return to 13.
		macro30.setIdGroup(7);
		macro30.setIdVat(13);
		macro30.setItem("91");
		macro30.setNote("L&M blue");
		macro30.setStorno(false);
		macro30.setTotal(new BigDecimal("91"));
		CalculatorMacroHandler.createOrUpdate(macro30);

		final CalculatorMacro macro31 = new CalculatorMacro();
		macro31.setActive(true);
		macro31.setColor(0xff9e9e9e);
		macro31.setDescription("");
		macro31.setEan("");
		macro31.setIdGroup(1);
		macro31.setIdVat(12);
		macro31.setItem("25");
		macro31.setNote("Coca cola light");
		macro31.setStorno(false);
		macro31.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro31);

		final CalculatorMacro macro32 = new CalculatorMacro();
		macro32.setActive(true);
		macro32.setColor(0xff212121);
		macro32.setDescription("");
		macro32.setEan("");
		macro32.setIdGroup(1);
		macro32.setIdVat(12);
		macro32.setItem("25");
		macro32.setNote("Coca cola zero");
		macro32.setStorno(false);
		macro32.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro32);

		final CalculatorMacro macro33 = new CalculatorMacro();
		macro33.setActive(true);
		macro33.setColor(0xff4caf50);
		macro33.setDescription("");
		macro33.setEan("");
		macro33.setIdGroup(1);
		macro33.setIdVat(12);
		macro33.setItem("25");
		macro33.setNote("Coca cola life");
		macro33.setStorno(false);
		macro33.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro33);

		final CalculatorMacro macro34 = new CalculatorMacro();
		macro34.setActive(true);
		macro34.setColor(0xffc62828);
		macro34.setDescription("");
		macro34.setEan("");
		macro34.setIdGroup(7);
		macro34.setIdVat(10);
		macro34.setItem("91");
		macro34.setNote("L&M red");
		macro34.setStorno(false);
		macro34.setTotal(new BigDecimal("91"));
		CalculatorMacroHandler.createOrUpdate(macro34);

		final CalculatorMacro macro35 = new CalculatorMacro();
		macro35.setActive(true);
		macro35.setColor(0xff9e9e9e);
		macro35.setDescription("");
		macro35.setEan("");
		macro35.setIdGroup(7);
		macro35.setIdVat(10);
		macro35.setItem("91");
		macro35.setNote("L&M silver");
		macro35.setStorno(false);
		macro35.setTotal(new BigDecimal("91"));
		CalculatorMacroHandler.createOrUpdate(macro35);

		final CalculatorMacro macro36 = new CalculatorMacro();
		macro36.setActive(true);
		macro36.setColor(0xff2196f3);
		macro36.setDescription("");
		macro36.setEan("");
		macro36.setIdGroup(7);
		macro36.setIdVat(10);
		macro36.setItem("95");
		macro36.setNote("L&M blue long");
		macro36.setStorno(false);
		macro36.setTotal(new BigDecimal("95"));
		CalculatorMacroHandler.createOrUpdate(macro36);

		final CalculatorMacro macro37 = new CalculatorMacro();
		macro37.setActive(true);
		macro37.setColor(0xfff44336);
		macro37.setDescription("");
		macro37.setEan("");
		macro37.setIdGroup(7);
		macro37.setIdVat(13);
		macro37.setItem("95");
		macro37.setNote("L&M red long");
		macro37.setStorno(false);
		macro37.setTotal(new BigDecimal("95"));
		CalculatorMacroHandler.createOrUpdate(macro37);

		final CalculatorMacro macro38 = new CalculatorMacro();
		macro38.setActive(true);
		macro38.setColor(0xff9e9e9e);
		macro38.setDescription("");
		macro38.setEan("");
		macro38.setIdGroup(7);
		macro38.setIdVat(13);
		macro38.setItem("95");
		macro38.setNote("L&M silver long");
		macro38.setStorno(false);
		macro38.setTotal(new BigDecimal("95"));
		CalculatorMacroHandler.createOrUpdate(macro38);

		final CalculatorMacro macro39 = new CalculatorMacro();
		macro39.setActive(true);
		macro39.setColor(0xff2196f3);
		macro39.setDescription("");
		macro39.setEan("");
		macro39.setIdGroup(7);
		macro39.setIdVat(13);
		macro39.setItem("86");
		macro39.setNote("L&M blue soft");
		macro39.setStorno(false);
		macro39.setTotal(new BigDecimal("86"));
		CalculatorMacroHandler.createOrUpdate(macro39);

		final CalculatorMacro macro40 = new CalculatorMacro();
		macro40.setActive(true);
		macro40.setColor(0xfff44336);
		macro40.setDescription("");
		macro40.setEan("");
		macro40.setIdGroup(7);
		macro40.setIdVat(13);
		macro40.setItem("86");
		macro40.setNote("L&M red soft");
		macro40.setStorno(false);
		macro40.setTotal(new BigDecimal("86"));
		CalculatorMacroHandler.createOrUpdate(macro40);

		final CalculatorMacro macro41 = new CalculatorMacro();
		macro41.setActive(true);
		macro41.setColor(0xff9e9e9e);
		macro41.setDescription("");
		macro41.setEan("");
		macro41.setIdGroup(7);
		macro41.setIdVat(13);
		macro41.setItem("86");
		macro41.setNote("L&M silver soft");
		macro41.setStorno(false);
		macro41.setTotal(new BigDecimal("86"));
		CalculatorMacroHandler.createOrUpdate(macro41);

		final CalculatorMacro macro42 = new CalculatorMacro();
		macro42.setActive(true);
		macro42.setColor(0xffe65100);
		macro42.setDescription("");
		macro42.setEan("");
		macro42.setIdGroup(1);
		macro42.setIdVat(12);
		macro42.setItem("25");
		macro42.setNote("Fanta orange");
		macro42.setStorno(false);
		macro42.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro42);

		final CalculatorMacro macro43 = new CalculatorMacro();
		macro43.setActive(true);
		macro43.setColor(0xffffeb3b);
		macro43.setDescription("");
		macro43.setEan("");
		macro43.setIdGroup(1);
		macro43.setIdVat(12);
		macro43.setItem("25");
		macro43.setNote("Fanta lemon");
		macro43.setStorno(false);
		macro43.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro43);

		final CalculatorMacro macro44 = new CalculatorMacro();
		macro44.setActive(true);
		macro44.setColor(0xff2196f3);
		macro44.setDescription("");
		macro44.setEan("");
		macro44.setIdGroup(1);
		macro44.setIdVat(12);
		macro44.setItem("25");
		macro44.setNote("Fanta pinaple");
		macro44.setStorno(false);
		macro44.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro44);

		final CalculatorMacro macro45 = new CalculatorMacro();
		macro45.setActive(true);
		macro45.setColor(0xff880e4f);
		macro45.setDescription("");
		macro45.setEan("");
		macro45.setIdGroup(1);
		macro45.setIdVat(12);
		macro45.setItem("25");
		macro45.setNote("Fanta redberries");
		macro45.setStorno(false);
		macro45.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro45);

		final CalculatorMacro macro46 = new CalculatorMacro();
		macro46.setActive(true);
		macro46.setColor(0xff4caf50);
		macro46.setDescription("");
		macro46.setEan("");
		macro46.setIdGroup(1);
		macro46.setIdVat(12);
		macro46.setItem("25");
		macro46.setNote("Sprite");
		macro46.setStorno(false);
		macro46.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro46);

		final CalculatorMacro macro47 = new CalculatorMacro();
		macro47.setActive(true);
		macro47.setColor(0xff9e9e9e);
		macro47.setDescription("");
		macro47.setEan("");
		macro47.setIdGroup(1);
		macro47.setIdVat(12);
		macro47.setItem("25");
		macro47.setNote("Sprite light");
		macro47.setStorno(false);
		macro47.setTotal(new BigDecimal("25"));
		CalculatorMacroHandler.createOrUpdate(macro47);

		final CalculatorMacro macro48 = new CalculatorMacro();
		macro48.setActive(true);
		macro48.setColor(0xff3e2723);
		macro48.setDescription("");
		macro48.setEan("");
		macro48.setIdGroup(1);
		macro48.setIdVat(12);
		// The smallest amount in the list. All seeded totals are whole numbers from 8 to 175, so
		// none carries a fractional part or a nonzero scale.
		macro48.setItem("8");
		macro48.setNote("Kofola 1dcl");
		macro48.setStorno(false);
		macro48.setTotal(new BigDecimal("8"));
		CalculatorMacroHandler.createOrUpdate(macro48);

		final CalculatorMacro macro49 = new CalculatorMacro();
		macro49.setActive(true);
		macro49.setColor(0xff3f51b5);
		macro49.setDescription("");
		macro49.setEan("");
		macro49.setIdGroup(1);
		macro49.setIdVat(12);
		macro49.setItem("50");
		macro49.setNote("Redbull");
		macro49.setStorno(false);
		macro49.setTotal(new BigDecimal("50"));
		CalculatorMacroHandler.createOrUpdate(macro49);

		final CalculatorMacro macro50 = new CalculatorMacro();
		macro50.setActive(true);
		macro50.setColor(0xff4caf50);
		macro50.setDescription("");
		macro50.setEan("");
		macro50.setIdGroup(4);
		macro50.setIdVat(12);
		macro50.setItem("60");
		macro50.setNote("Balkansky");
		macro50.setStorno(false);
		macro50.setTotal(new BigDecimal("60"));
		CalculatorMacroHandler.createOrUpdate(macro50);

		final CalculatorMacro macro51 = new CalculatorMacro();
		macro51.setActive(true);
		macro51.setColor(0xff0288d1);
		macro51.setDescription("");
		macro51.setEan("");
		macro51.setIdGroup(4);
		macro51.setIdVat(12);
		macro51.setItem("90");
		macro51.setNote("Caprresse");
		macro51.setStorno(false);
		macro51.setTotal(new BigDecimal("90"));
		CalculatorMacroHandler.createOrUpdate(macro51);

		final CalculatorMacro macro52 = new CalculatorMacro();
		macro52.setActive(true);
		macro52.setColor(0xff8bc34a);
		macro52.setDescription("");
		macro52.setEan("");
		macro52.setIdGroup(4);
		macro52.setIdVat(12);
		macro52.setItem("58");
		macro52.setNote("Okurkovy");
		macro52.setStorno(false);
		macro52.setTotal(new BigDecimal("58"));
		CalculatorMacroHandler.createOrUpdate(macro52);

		final CalculatorMacro macro53 = new CalculatorMacro();
		macro53.setActive(true);
		macro53.setColor(0xfffbc02d);
		macro53.setDescription("");
		macro53.setEan("");
		macro53.setIdGroup(4);
		macro53.setIdVat(12);
		macro53.setItem("100");
		macro53.setNote("Kureci");
		macro53.setStorno(false);
		macro53.setTotal(new BigDecimal("100"));
		CalculatorMacroHandler.createOrUpdate(macro53);

		final CalculatorMacro macro54 = new CalculatorMacro();
		macro54.setActive(true);
		macro54.setColor(0xffd32f2f);
		macro54.setDescription("");
		macro54.setEan("");
		macro54.setIdGroup(2);
		macro54.setIdVat(12);
		macro54.setItem("70");
		macro54.setNote("Jitrnice");
		macro54.setStorno(false);
		macro54.setTotal(new BigDecimal("70"));
		CalculatorMacroHandler.createOrUpdate(macro54);

		final CalculatorMacro macro55 = new CalculatorMacro();
		macro55.setActive(true);
		macro55.setColor(0xff009688);
		macro55.setDescription("");
		macro55.setEan("");
		macro55.setIdGroup(2);
		macro55.setIdVat(12);
		macro55.setItem("70");
		macro55.setNote("Jelito");
		macro55.setStorno(false);
		macro55.setTotal(new BigDecimal("70"));
		CalculatorMacroHandler.createOrUpdate(macro55);

		final CalculatorMacro macro56 = new CalculatorMacro();
		macro56.setActive(true);
		macro56.setColor(0xffff9800);
		macro56.setDescription("");
		macro56.setEan("");
		macro56.setIdGroup(2);
		macro56.setIdVat(12);
		macro56.setItem("80");
		macro56.setNote("Ku\u0159ec\u00ed \u0159\u00edzek");
		macro56.setStorno(false);
		macro56.setTotal(new BigDecimal("80"));
		CalculatorMacroHandler.createOrUpdate(macro56);

		final CalculatorMacro macro57 = new CalculatorMacro();
		macro57.setActive(true);
		macro57.setColor(0xff424242);
		macro57.setDescription("");
		macro57.setEan("");
		macro57.setIdGroup(2);
		macro57.setIdVat(12);
		macro57.setItem("150");
		macro57.setNote("Telec\u00ed \u0159\u00edzek");
		macro57.setStorno(false);
		macro57.setTotal(new BigDecimal("150"));
		CalculatorMacroHandler.createOrUpdate(macro57);

		final CalculatorMacro macro58 = new CalculatorMacro();
		macro58.setActive(true);
		macro58.setColor(0xff4caf50);
		macro58.setDescription("");
		macro58.setEan("");
		macro58.setIdGroup(2);
		macro58.setIdVat(12);
		macro58.setItem("60");
		// This literal holds raw non-ASCII characters, unlike the escaped ones nearby. It compiles
		// to the intended text only when the compiler reads the file in the encoding it was saved
		// in.
		macro58.setNote("Smažený sýr");
		macro58.setStorno(false);
		macro58.setTotal(new BigDecimal("60"));
		CalculatorMacroHandler.createOrUpdate(macro58);

		final CalculatorMacro macro59 = new CalculatorMacro();
		macro59.setActive(true);
		macro59.setColor(0xffcddc39);
		macro59.setDescription("");
		macro59.setEan("");
		macro59.setIdGroup(5);
		macro59.setIdVat(12);
		macro59.setItem("60");
		macro59.setNote("Dom\u00e1c\u00ed zmrzlina 1 kope\u010dek");
		macro59.setStorno(false);
		macro59.setTotal(new BigDecimal("60"));
		CalculatorMacroHandler.createOrUpdate(macro59);

		final CalculatorMacro macro60 = new CalculatorMacro();
		macro60.setActive(true);
		macro60.setColor(0xff4caf50);
		macro60.setDescription("");
		macro60.setEan("");
		macro60.setIdGroup(5);
		macro60.setIdVat(12);
		macro60.setItem("80");
		macro60.setNote("Cheesecake malina");
		macro60.setStorno(false);
		macro60.setTotal(new BigDecimal("80"));
		CalculatorMacroHandler.createOrUpdate(macro60);

		final CalculatorMacro macro61 = new CalculatorMacro();
		macro61.setActive(true);
		macro61.setColor(0xffffeb3b);
		macro61.setDescription("");
		macro61.setEan("");
		macro61.setIdGroup(6);
		macro61.setIdVat(12);
		macro61.setItem("120");
		macro61.setNote("Hawaii");
		macro61.setStorno(false);
		macro61.setTotal(new BigDecimal("120"));
		CalculatorMacroHandler.createOrUpdate(macro61);

		final CalculatorMacro macro62 = new CalculatorMacro();
		macro62.setActive(true);
		macro62.setColor(0xffff9800);
		macro62.setDescription("");
		macro62.setEan("");
		macro62.setIdGroup(6);
		macro62.setIdVat(12);
		macro62.setItem("155");
		macro62.setNote("Capricciosa");
		macro62.setStorno(false);
		macro62.setTotal(new BigDecimal("155"));
		CalculatorMacroHandler.createOrUpdate(macro62);

		final CalculatorMacro macro63 = new CalculatorMacro();
		macro63.setActive(true);
		macro63.setColor(0xff4caf50);
		macro63.setDescription("");
		macro63.setEan("");
		macro63.setIdGroup(6);
		macro63.setIdVat(12);
		macro63.setItem("135");
		macro63.setNote("Vegetariana");
		macro63.setStorno(false);
		macro63.setTotal(new BigDecimal("135"));
		CalculatorMacroHandler.createOrUpdate(macro63);

		final CalculatorMacro macro64 = new CalculatorMacro();
		macro64.setActive(true);
		macro64.setColor(0xff777777);
		macro64.setDescription("");
		macro64.setEan("");
		macro64.setIdGroup(6);
		macro64.setIdVat(12);
		macro64.setItem("145");
		macro64.setNote("Prosciutto cotto");
		macro64.setStorno(false);
		macro64.setTotal(new BigDecimal("145"));
		CalculatorMacroHandler.createOrUpdate(macro64);

		final CalculatorMacro macro65 = new CalculatorMacro();
		macro65.setActive(true);
		macro65.setColor(0xff777777);
		macro65.setDescription("");
		macro65.setEan("");
		macro65.setIdGroup(6);
		macro65.setIdVat(12);
		macro65.setItem("169");
		macro65.setNote("Pizza parma e'rucola");
		macro65.setStorno(false);
		macro65.setTotal(new BigDecimal("169"));
		CalculatorMacroHandler.createOrUpdate(macro65);

		final CalculatorMacro macro66 = new CalculatorMacro();
		macro66.setActive(true);
		macro66.setColor(0xff777777);
		macro66.setDescription("");
		macro66.setEan("");
		macro66.setIdGroup(6);
		macro66.setIdVat(12);
		macro66.setItem("155");
		macro66.setNote("Quattro formaggi");
		macro66.setStorno(false);
		macro66.setTotal(new BigDecimal("155"));
		CalculatorMacroHandler.createOrUpdate(macro66);

		final CalculatorMacro macro67 = new CalculatorMacro();
		macro67.setActive(true);
		macro67.setColor(0xff777777);
		macro67.setDescription("");
		macro67.setEan("");
		macro67.setIdGroup(6);
		macro67.setIdVat(12);
		macro67.setItem("155");
		macro67.setNote("Ai funghi");
		macro67.setStorno(false);
		macro67.setTotal(new BigDecimal("155"));
		CalculatorMacroHandler.createOrUpdate(macro67);

		final CalculatorMacro macro68 = new CalculatorMacro();
		macro68.setActive(true);
		macro68.setColor(0xff777777);
		macro68.setDescription("");
		macro68.setEan("");
		macro68.setIdGroup(6);
		macro68.setIdVat(12);
		macro68.setItem("155");
		macro68.setNote("Piccante");
		macro68.setStorno(false);
		macro68.setTotal(new BigDecimal("155"));
		CalculatorMacroHandler.createOrUpdate(macro68);

		final CalculatorMacro macro69 = new CalculatorMacro();
		macro69.setActive(true);
		macro69.setColor(0xff777777);
		macro69.setDescription("");
		macro69.setEan("");
		macro69.setIdGroup(6);
		macro69.setIdVat(12);
		macro69.setItem("145");
		macro69.setNote("Tonno");
		macro69.setStorno(false);
		macro69.setTotal(new BigDecimal("145"));
		CalculatorMacroHandler.createOrUpdate(macro69);

		final CalculatorMacro macro70 = new CalculatorMacro();
		macro70.setActive(true);
		macro70.setColor(0xff777777);
		macro70.setDescription("");
		macro70.setEan("");
		macro70.setIdGroup(6);
		macro70.setIdVat(12);
		macro70.setItem("155");
		macro70.setNote("Quattro stagioni");
		macro70.setStorno(false);
		macro70.setTotal(new BigDecimal("155"));
		CalculatorMacroHandler.createOrUpdate(macro70);

		final CalculatorMacro macro71 = new CalculatorMacro();
		macro71.setActive(true);
		macro71.setColor(0xff777777);
		macro71.setDescription("");
		macro71.setEan("");
		macro71.setIdGroup(6);
		macro71.setIdVat(12);
		macro71.setItem("155");
		macro71.setNote("Pizza cremona");
		macro71.setStorno(false);
		macro71.setTotal(new BigDecimal("155"));
		CalculatorMacroHandler.createOrUpdate(macro71);

		final CalculatorMacro macro72 = new CalculatorMacro();
		macro72.setActive(true);
		macro72.setColor(0xff777777);
		macro72.setDescription("");
		macro72.setEan("");
		macro72.setIdGroup(6);
		macro72.setIdVat(12);
		macro72.setItem("150");
		macro72.setNote("Salami");
		macro72.setStorno(false);
		macro72.setTotal(new BigDecimal("150"));
		CalculatorMacroHandler.createOrUpdate(macro72);

		final CalculatorMacro macro73 = new CalculatorMacro();
		macro73.setActive(true);
		macro73.setColor(0xff777777);
		macro73.setDescription("");
		macro73.setEan("");
		macro73.setIdGroup(6);
		macro73.setIdVat(12);
		macro73.setItem("149");
		macro73.setNote("Maestro");
		macro73.setStorno(false);
		macro73.setTotal(new BigDecimal("149"));
		CalculatorMacroHandler.createOrUpdate(macro73);

		final CalculatorMacro macro74 = new CalculatorMacro();
		macro74.setActive(true);
		macro74.setColor(0xff777777);
		macro74.setDescription("");
		macro74.setEan("");
		macro74.setIdGroup(6);
		macro74.setIdVat(12);
		macro74.setItem("175");
		macro74.setNote("Carpaccio");
		macro74.setStorno(false);
		macro74.setTotal(new BigDecimal("175"));
		CalculatorMacroHandler.createOrUpdate(macro74);

		final CalculatorMacro macro75 = new CalculatorMacro();
		macro75.setActive(true);
		macro75.setColor(0xff777777);
		macro75.setDescription("");
		macro75.setEan("");
		macro75.setIdGroup(6);
		macro75.setIdVat(12);
		macro75.setItem("159");
		macro75.setNote("Con carne di maiale");
		macro75.setStorno(false);
		macro75.setTotal(new BigDecimal("159"));
		CalculatorMacroHandler.createOrUpdate(macro75);

		final CalculatorMacro macro76 = new CalculatorMacro();
		macro76.setActive(true);
		macro76.setColor(0xff777777);
		macro76.setDescription("");
		macro76.setEan("");
		macro76.setIdGroup(6);
		macro76.setIdVat(12);
		macro76.setItem("159");
		macro76.setNote("Con carne affumicata");
		macro76.setStorno(false);
		macro76.setTotal(new BigDecimal("159"));
		CalculatorMacroHandler.createOrUpdate(macro76);

		final CalculatorMacro macro77 = new CalculatorMacro();
		macro77.setActive(true);
		macro77.setColor(0xff777777);
		macro77.setDescription("");
		macro77.setEan("");
		// Group 8 is the last group created above. All of its rows come in one unbroken run,
		// macro77 to macro88.
		macro77.setIdGroup(8);
		macro77.setIdVat(12);
		macro77.setItem("125");
		macro77.setNote("Spaghetti al pomodoro");
		macro77.setStorno(false);
		macro77.setTotal(new BigDecimal("125"));
		CalculatorMacroHandler.createOrUpdate(macro77);

		final CalculatorMacro macro78 = new CalculatorMacro();
		macro78.setActive(true);
		macro78.setColor(0xff777777);
		macro78.setDescription("");
		macro78.setEan("");
		macro78.setIdGroup(8);
		macro78.setIdVat(12);
		macro78.setItem("145");
		macro78.setNote("Tagliatelle alla bolognese");
		macro78.setStorno(false);
		macro78.setTotal(new BigDecimal("145"));
		CalculatorMacroHandler.createOrUpdate(macro78);

		final CalculatorMacro macro79 = new CalculatorMacro();
		macro79.setActive(true);
		macro79.setColor(0xff777777);
		macro79.setDescription("");
		macro79.setEan("");
		macro79.setIdGroup(8);
		macro79.setIdVat(12);
		macro79.setItem("150");
		macro79.setNote("Spaghetti alla carbonara");
		macro79.setStorno(false);
		macro79.setTotal(new BigDecimal("150"));
		CalculatorMacroHandler.createOrUpdate(macro79);

		final CalculatorMacro macro80 = new CalculatorMacro();
		macro80.setActive(true);
		macro80.setColor(0xff777777);
		macro80.setDescription("");
		macro80.setEan("");
		macro80.setIdGroup(8);
		macro80.setIdVat(12);
		macro80.setItem("160");
		macro80.setNote("Linguine agli spinaci");
		macro80.setStorno(false);
		macro80.setTotal(new BigDecimal("160"));
		CalculatorMacroHandler.createOrUpdate(macro80);

		final CalculatorMacro macro81 = new CalculatorMacro();
		macro81.setActive(true);
		macro81.setColor(0xff777777);
		macro81.setDescription("");
		macro81.setEan("");
		macro81.setIdGroup(8);
		macro81.setIdVat(12);
		macro81.setItem("165");
		macro81.setNote("Spaghetti aglio, oilo e peperoncino");
		macro81.setStorno(false);
		macro81.setTotal(new BigDecimal("165"));
		CalculatorMacroHandler.createOrUpdate(macro81);

		final CalculatorMacro macro82 = new CalculatorMacro();
		macro82.setActive(true);
		macro82.setColor(0xff777777);
		macro82.setDescription("");
		macro82.setEan("");
		macro82.setIdGroup(8);
		macro82.setIdVat(12);
		macro82.setItem("165");
		macro82.setNote("Tagliolini nero ai gamberetti");
		macro82.setStorno(false);
		macro82.setTotal(new BigDecimal("165"));
		CalculatorMacroHandler.createOrUpdate(macro82);

		final CalculatorMacro macro83 = new CalculatorMacro();
		macro83.setActive(true);
		macro83.setColor(0xff777777);
		macro83.setDescription("");
		macro83.setEan("");
		macro83.setIdGroup(8);
		macro83.setIdVat(12);
		macro83.setItem("165");
		macro83.setNote("Linguine al salmone");
		macro83.setStorno(false);
		macro83.setTotal(new BigDecimal("165"));
		CalculatorMacroHandler.createOrUpdate(macro83);

		final CalculatorMacro macro84 = new CalculatorMacro();
		macro84.setActive(true);
		macro84.setColor(0xff777777);
		macro84.setDescription("");
		macro84.setEan("");
		macro84.setIdGroup(8);
		macro84.setIdVat(12);
		macro84.setItem("165");
		macro84.setNote("Penne tagliata");
		macro84.setStorno(false);
		macro84.setTotal(new BigDecimal("165"));
		CalculatorMacroHandler.createOrUpdate(macro84);

		final CalculatorMacro macro85 = new CalculatorMacro();
		macro85.setActive(true);
		macro85.setColor(0xff777777);
		macro85.setDescription("");
		macro85.setEan("");
		macro85.setIdGroup(8);
		macro85.setIdVat(12);
		macro85.setItem("165");
		macro85.setNote("Penne con carne");
		macro85.setStorno(false);
		macro85.setTotal(new BigDecimal("165"));
		CalculatorMacroHandler.createOrUpdate(macro85);

		final CalculatorMacro macro86 = new CalculatorMacro();
		macro86.setActive(true);
		macro86.setColor(0xff777777);
		macro86.setDescription("");
		macro86.setEan("");
		macro86.setIdGroup(8);
		macro86.setIdVat(12);
		macro86.setItem("150");
		macro86.setNote("Penne all amatriciana");
		macro86.setStorno(false);
		macro86.setTotal(new BigDecimal("150"));
		CalculatorMacroHandler.createOrUpdate(macro86);

		final CalculatorMacro macro87 = new CalculatorMacro();
		macro87.setActive(true);
		macro87.setColor(0xff777777);
		macro87.setDescription("");
		macro87.setEan("");
		macro87.setIdGroup(8);
		macro87.setIdVat(12);
		macro87.setItem("165");
		macro87.setNote("Lasagne con ragù bolognese");
		macro87.setStorno(false);
		macro87.setTotal(new BigDecimal("165"));
		CalculatorMacroHandler.createOrUpdate(macro87);

		final CalculatorMacro macro88 = new CalculatorMacro();
		macro88.setActive(true);
		macro88.setColor(0xff777777);
		macro88.setDescription("");
		macro88.setEan("");
		macro88.setIdGroup(8);
		macro88.setIdVat(12);
		macro88.setItem("165");
		macro88.setNote("Lasagbe al pollo");
		macro88.setStorno(false);
		macro88.setTotal(new BigDecimal("165"));
		CalculatorMacroHandler.createOrUpdate(macro88);

		final CalculatorMacro macro89 = new CalculatorMacro();
		macro89.setActive(true);
		macro89.setColor(0xff777777);
		macro89.setDescription("");
		macro89.setEan("");
		// This and the next entry join group 5 after macro13, macro59 and macro60, and they are
		// the last two rows this method writes.
		macro89.setIdGroup(5);
		macro89.setIdVat(12);
		macro89.setItem("89");
		macro89.setNote("Brownie con crema");
		macro89.setStorno(false);
		macro89.setTotal(new BigDecimal("89"));
		CalculatorMacroHandler.createOrUpdate(macro89);

		final CalculatorMacro macro90 = new CalculatorMacro();
		macro90.setActive(true);
		macro90.setColor(0xff777777);
		macro90.setDescription("");
		macro90.setEan("");
		macro90.setIdGroup(5);
		macro90.setIdVat(12);
		macro90.setItem("65");
		macro90.setNote("Hork\u00e9 maliny");
		macro90.setStorno(false);
		macro90.setTotal(new BigDecimal("65"));
		CalculatorMacroHandler.createOrUpdate(macro90);
	}

}
