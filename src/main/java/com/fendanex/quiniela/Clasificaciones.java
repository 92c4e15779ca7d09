/*
 * Shows standings tables read from the local database, one competition at a time, with tabs
 * choosing total, home or away figures. onPrepareOptionsMenu rebuilds the options menu from the
 * stored table names: each distinct name prefix before "_" becomes one of the menu_0..menu_20
 * items, and that prefix is the item's title. Choosing an item or a tab calls setTable, which
 * matches stored table names against the item's title and fills the TableLayout with group
 * separators and rows. selectedTable and selectedType keep the current choice across menu rebuilds
 * and tab changes. Nothing is drawn until the options menu exists.
 */
package com.fendanex.quiniela;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;
import com.fendanex.quiniela.data.Competition;
import com.fendanex.quiniela.data.DBAdapter;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.views.TypefaceSpan;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The Class Clasificaciones.
 */
public class Clasificaciones extends QuinielaActivity implements TabLayout.OnTabSelectedListener {

	/** The Constant TAG. */
	private static final String TAG = "Clasificaciones";

	/** The tabs for total, home and away */
	TabLayout tabLayout;

	/**
	 * The tags 1, 2 and 3 on these tabs are the type passed to setTable and
	 * DBAdapter.getClasificacion: total, home and away. They match the opc values that
	 * ClasificationTask stores.
	 */
	TabLayout.Tab total, home, away;

	/** The Constant NETWORK_ERROR. */
	final int NETWORK_ERROR = 1;

	/** The Constant NETWORK_ERROR_CLOSE. */
	final int NETWORK_ERROR_CLOSE = 2;

	/** The options menu. */
	private Menu optionsMenu;

	/** The main menu */
	int[] menus = { R.id.menu_0, R.id.menu_1, R.id.menu_2, R.id.menu_3,
            R.id.menu_4, R.id.menu_5, R.id.menu_6, R.id.menu_7,
            R.id.menu_8, R.id.menu_9, R.id.menu_10, R.id.menu_11,
            R.id.menu_12, R.id.menu_13, R.id.menu_14, R.id.menu_15,
            R.id.menu_16, R.id.menu_17, R.id.menu_18, R.id.menu_19,
            R.id.menu_20 };

	/** The selected table. */
	private int selectedTable = 0;

	/** The selected type (total, home or away) */
	private int selectedType = 0;

	/** The tablas. */
	private ArrayList<String> tablas = new ArrayList<>();

	/**
	 * Instantiates a new clasificaciones.
	 */
	public Clasificaciones() {

	}

	/* (non-Javadoc)
	 * @see com.fendanex.quiniela.views.QuinielaActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.init(R.layout.clasificacion, "Clasificaciones", false, false);

		tabLayout = (TabLayout) findViewById(R.id.tabs);

		SpannableStringBuilder total_text= new SpannableStringBuilder("Total");
		total_text.setSpan(new TypefaceSpan(this, TypefaceSpan.SANS_NARROW), 0,total_text.length(), 0);

		SpannableStringBuilder home_text= new SpannableStringBuilder("Casa");
		home_text.setSpan(new TypefaceSpan(this, TypefaceSpan.SANS_NARROW), 0,home_text.length(), 0);

		SpannableStringBuilder away_text= new SpannableStringBuilder("Fuera");
		away_text.setSpan(new TypefaceSpan(this, TypefaceSpan.SANS_NARROW), 0,away_text.length(), 0);

		total=tabLayout.newTab().setText(total_text).setTag(1);
		home=tabLayout.newTab().setText(home_text).setTag(2);
		away=tabLayout.newTab().setText(away_text).setTag(3);

		// The listener is added before the tabs, so TabLayout's automatic selection of the first
		// added tab calls onTabSelected. At that point optionsMenu is still null, so setTable only
		// loads tablas, which the first menu preparation then reads.
		tabLayout.addOnTabSelectedListener(this);
		tabLayout.addTab(total);
		tabLayout.addTab(home);
		tabLayout.addTab(away);

		layoutDelay = 10000;

	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(TAG, "Setting screen name: " + TAG);
		this.hit();
	}

	/**
	 * Selects a table from the options menu and shows its total clasification.
	 *
	 * @param pos
	 */
	private void setTable(int pos) {
		selectedTable = pos;
		// Select proper tab
		tabLayout.getTabAt(0).select();
		// select() calls onTabSelected only when the total tab was not already selected, and
		// reselection does nothing, so this explicit call makes sure the table is redrawn in every
		// case.
		setTable(pos, 1);
	}

	/**
	 * Set clasification table
	 */
	private void setTable(int pos, int opc) {
		selectedTable = pos;

		DBAdapter db = Data.getDBAdapter(this);
		ArrayList<ClasifLine> tabla = new ArrayList<>();
		// tablas is reloaded on every call, so the next menu preparation reflects the tables
		// stored most recently.
		tablas = db.getTables();

		// Without the options menu there is no title to match against, so the visible table is
		// left as it was.
		if (optionsMenu != null) {
			MenuItem competition = optionsMenu.findItem(menus[selectedTable]);

			String title = competition.getTitle().toString();

			setTitleBarText(title);
			clearTable();

			for (String table : tablas) {
				// Example: with title "Liga", the tables "Liga" and "Liga_Grupo A" match, but
				// "Liga2" does not, because the prefix must be followed by "_". Matching tables
				// are drawn in the order getTables returns them.
				if (table.equals(title) || table.startsWith(title + "_")) {
					// Each group table gets a heading made from the text after the first "_", for
					// example "Grupo A" from "Liga_Grupo A", drawn before that group's rows.
					if (table.contains("_"))
						this.addGroupSeparator(table.substring(table
								.indexOf("_") + 1));

					// Set rows
					tabla = db.getClasificacion(table, opc);
					for (ClasifLine row : tabla)
						addTableRow(row, row.highlight);
				}
			}
		}
	}


	/**
	 * Removes the rows from the table.
	 */
	private void clearTable() {
		TableLayout tabla = (TableLayout) findViewById(R.id.my_table);

		tabla.removeAllViews();
	}

	/**
	 * Add Row to table.
	 *
	 * @param cells
	 *            the cells
	 * @param highlight
	 *            the highlight
	 */
	private void addTableRow(ClasifLine cells, int highlight) {
		TableLayout tabla = (TableLayout) findViewById(R.id.my_table);

		TableRow row = (TableRow) getLayoutInflater().inflate(
				R.layout.clasificacion_line, null);

		// A highlight of 0 keeps the layout's own background. The nine cell assignments below need
		// columns to hold at least nine entries, and any entry after the ninth is not shown.
		if (highlight > 0) {
			row.setBackgroundResource(highlight);
		}

		((TextView) row.findViewById(R.id.cell1)).setText(cells.columns.get(0));
		((TextView) row.findViewById(R.id.cell2)).setText(cells.columns.get(1));
		((TextView) row.findViewById(R.id.cell3)).setText(cells.columns.get(2));
		((TextView) row.findViewById(R.id.cell4)).setText(cells.columns.get(3));
		((TextView) row.findViewById(R.id.cell5)).setText(cells.columns.get(4));
		((TextView) row.findViewById(R.id.cell6)).setText(cells.columns.get(5));
		((TextView) row.findViewById(R.id.cell7)).setText(cells.columns.get(6));
		((TextView) row.findViewById(R.id.cell8)).setText(cells.columns.get(7));
		((TextView) row.findViewById(R.id.cell9)).setText(cells.columns.get(8));

		tabla.addView(row);

		// A 2-pixel grey TextView after each row acts as the divider line.
		TextView tv = new TextView(this);
		tv.setBackgroundResource(R.color.grismedio);
		tv.setHeight(2);
		tabla.addView(tv);

		registerForContextMenu(row);
	}

	/**
	 * Add Clasification Group separator.
	 *
	 * @param sep
	 *            the sep
	 */
	private void addGroupSeparator(String sep) {
		TableLayout tabla = (TableLayout) findViewById(R.id.my_table);

		TableRow row = (TableRow) getLayoutInflater().inflate(
				R.layout.clasificacion_title, null);
		((TextView) row.findViewById(R.id.title)).setText(sep);
		tabla.addView(row);

		// A plain View with a minimum height of 2 draws a blue line under the group heading.
		View linea = new View(this);
		linea.setBackgroundResource(R.color.blue_quini);
		linea.setMinimumHeight(2);
		tabla.addView(linea);

		registerForContextMenu(row);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {

		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {

		super.onStop();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// The menu is cleared and re-inflated on every call, so titles, icons and visibility are
		// worked out again from the current tablas.
		menu.clear();
		inflater.inflate(R.menu.clasif, menu);
		this.optionsMenu = menu;
		ArrayList<String> leagues = new ArrayList<>();

		int count = 0;
		String tableName = "";
		Competition comp;
		MenuItem item;

		// Example: the tables "Liga_Grupo A", "Liga_Grupo B" and "Copa" reduce to "Liga", "Liga"
		// and "Copa". leagues drops the repeat, giving menu_0 "Liga" and menu_1 "Copa". count only
		// advances for a new name, so menu positions follow the first appearance of each name in
		// tablas.
		for (int a = 0; a < tablas.size(); a++) {
			tableName = tablas.get(a);

			// Strip the group suffix from the table name
			if (tableName.contains("_")) {
				tableName = tableName.substring(0, tableName.indexOf("_"));
			}

			if (!leagues.contains(tableName)) {
				comp = Competition.getCompetition(tableName);

				SpannableStringBuilder tableNameSpannable = new SpannableStringBuilder(tableName);
				tableNameSpannable.setSpan(new TypefaceSpan(this, TypefaceSpan.SANS_NARROW), 0,
						tableNameSpannable.length(), 0);
				SpannableStringBuilder tableNameShort = new SpannableStringBuilder(comp.shortName);
				tableNameShort.setSpan(new TypefaceSpan(this, TypefaceSpan.SANS_NARROW), 0,
						tableNameShort.length(), 0);

				item = menu.findItem(menus[count]);

				// The title must stay the bare table name, because setTable matches stored table
				// names against it.
				item.setTitle(tableNameSpannable).setVisible(true);
				// Competitions other than UNKNOWN get the short name as their condensed title and
				// their icon. UNKNOWN keeps only the full title.
				if (!Competition.UNKNOWN.equals(comp)) {
					item.setTitleCondensed(tableNameShort);
				}
				if (!Competition.UNKNOWN.equals(comp)) {
					item.setIcon(comp.imgResource);
				}
				leagues.add(tableName);
				count++;
			}
		}

		// Change fonts of our actions
		SubMenu opciones = menu.findItem(R.id.menu_options).getSubMenu();

		// Each entry of the options submenu gets an uppercased title, the narrow font and a size
		// of 20 (AbsoluteSizeSpan with dip set to true).
		for (int a = 0; a < Objects.requireNonNull(opciones).size(); a++) {
			item = opciones.getItem(a);

			SpannableString s = new SpannableString(
					Objects.requireNonNull(item.getTitle()).toString().toUpperCase());
			s.setSpan(new TypefaceSpan(this, TypefaceSpan.SANS_NARROW), 0,
					s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			s.setSpan(new AbsoluteSizeSpan(20, true), 0, s.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			item.setTitle(s);
		}
		// Every time the menu is prepared, the selected competition's table is shown again.
		setTable(selectedTable, selectedType);
		// The setTable call above also reloads tablas, so tables stored after this build appear
		// the next time the menu is prepared.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		switch (item.getItemId()) {
		// The home (up) button closes the activity.
		case android.R.id.home:
			this.finish();
			break;
		// Item menu_N selects position N, which is also its index in menus. setTable then reads
		// that item's title to pick the tables and switches back to the total tab.
		case R.id.menu_0:
			setTable(0);
			break;
		case R.id.menu_1:
			setTable(1);
			break;
		case R.id.menu_2:
			setTable(2);
			break;
		case R.id.menu_3:
			setTable(3);
			break;
		case R.id.menu_4:
			setTable(4);
			break;
		case R.id.menu_5:
			setTable(5);
			break;
		case R.id.menu_6:
			setTable(6);
			break;
		case R.id.menu_7:
			setTable(7);
			break;
		case R.id.menu_8:
			setTable(8);
			break;
		case R.id.menu_9:
			setTable(9);
			break;
		case R.id.menu_10:
			setTable(10);
			break;
		case R.id.menu_11:
			setTable(11);
			break;
		case R.id.menu_12:
			setTable(12);
			break;
		case R.id.menu_13:
			setTable(13);
			break;
		case R.id.menu_14:
			setTable(14);
			break;
		case R.id.menu_15:
			setTable(15);
			break;
		case R.id.menu_16:
			setTable(16);
			break;
		case R.id.menu_17:
			setTable(17);
			break;
		case R.id.menu_18:
			setTable(18);
			break;
		case R.id.menu_19:
			setTable(19);
			break;
		case R.id.menu_20:
			setTable(20);
			break;
		}

		// Every item is reported as handled, including ids that none of the cases match.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// When the menu key is released and the quiniela submenu exists, that submenu is opened.
		// Otherwise the reason is logged and the key goes to the default handling.
		case KeyEvent.KEYCODE_MENU:
			if ((event.getAction() == KeyEvent.ACTION_UP)
					&& (optionsMenu != null)
					&& (optionsMenu.findItem(R.id.submenu_quiniela) != null)) {
				Log.i(TAG, "performIdentifierAction");
				optionsMenu.performIdentifierAction(R.id.submenu_quiniela, 0);
				return true;
			} else {
				Log.i(TAG, "event.getAction()=" + event.getAction());
				if (optionsMenu == null)
					Log.i(TAG, "optionsMenu is null");
				else if (optionsMenu.findItem(R.id.submenu_quiniela) == null)
					Log.i(TAG,
							"optionsMenu.findItem(R.id.submenu_quiniela) is null");
			}
			break;
		}

		return super.onKeyUp(keyCode, event);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
	}


	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		if (tab != null) {
			// The tag is the Integer set when the tab was created (1 to 3), unboxed by the cast.
			selectedType = ((int) tab.getTag());
			setTable(selectedTable, selectedType);
		}
	}

	/**
	 * Reselection is handled through the explicit redraw in setTable(int).
	 */
	@Override
	public void onTabReselected(TabLayout.Tab tab) {

	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

	}
}
