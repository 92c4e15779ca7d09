/*
 * Screen for filling in an Elige 8 entry: fourteen matches, each with 1, X and 2 toggles, and a
 * save button that appears only while exactly eight marks are counted. onCreate takes the round
 * data from Data.qdDisp and either clones a named entry or starts a new one. It then builds one
 * row per match through addPartido and paints everything with update. Each sign tap edits the
 * working Boleto copy, sets modified and repaints. save asks for a name when there is none, writes
 * the consolidated string through Data.saveQuiniela and puts the copy into the round's boletos
 * map. Leaving with unsaved changes first offers to save.
 */
package com.fendanex.quiniela;

import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fendanex.quiniela.data.Boleto;
import com.fendanex.quiniela.data.Columna;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.QuinielaData;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.Fx;
import com.fendanex.views.Snippets;

import java.text.DecimalFormat;

@SuppressWarnings("unused")
public class Choose8Input extends QuinielaActivity {
	private static final String TAG = "MisQuinielasInput";

	private final View[] vistasDesplegables = new View[14];

	// Widgets
    LinearLayout container;
    ScrollView scrollContainer;
    ImageButton saveButton;
    TextView counter;

	/**
	 * Round data taken from Data.qdDisp. When it is null, onCreate builds no rows and sets up no
	 * controls.
	 */
	QuinielaData qd;

	/**
	 * Working copy being edited. The entry held in qd.boletos is replaced only by save.
	 */
	Boleto b;

	/**
	 * Column being shown and edited. Nothing in this class sets it to any value but 0.
	 */
	int columnaActual = 0;
	int totalColumnas = 0;

	/**
	 * One row view per match, created in addPartido and read by update to repaint the sign images.
	 */
	LinearLayout[] partidoLayout = new LinearLayout[14];


	/**
	 * Set by every edit, and on start when numbers are passed in. Cleared after a save, and
	 * checked by exitActivity to decide whether to prompt.
	 */
	boolean modified = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lee el parametro "boleto" para sacar dicha quiniela del diccionario de quinielas
		String nombre = null;
		String initialNumbers = "";
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			nombre = extras.getString("boleto");
			// This can become null when the extras lack "randomQuini", which is why the new-entry
			// branch tests for null before testing for empty.
			initialNumbers = extras.getString("randomQuini");
		}
		qd = Data.qdDisp;
		if (null != qd) {
			// A missing or unknown name starts a new entry, and ELIGE8 is set here. Save sets tipo
			// 3 again.
			if (null == nombre || null == qd.getBoleto(nombre)) {
				// Numbers passed in count as unsaved changes, so leaving the screen prompts to
				// save them.
				if (initialNumbers != null && !"".equals(initialNumbers))
					modified = true;
				b = new Boleto(this, Data.qdDisp.jornada, "", initialNumbers);
                b.tipo = Boleto.ELIGE8;
				init(R.layout.elige_8_input, "NUEVO ELIGE 8", true, false);
			}
			else {
                b = qd.getBoleto(nombre).clone(); // Get a copy of the original data!
				init(R.layout.elige_8_input, nombre, true, false);
			}

            container = (LinearLayout) findViewById(R.id.container);
            scrollContainer = (ScrollView) findViewById(R.id.scrollContainer);
            setControls();
            update(); // Pinta todo por primera vez
        }
        // This runs even when qd is null, on a screen where no rows or buttons were set up.
        overrideFonts();
	}


	/** Add listeners to all widgets */
	private void setControls() {

        // The rows must exist before update runs, because update reads partidoLayout for all 14
        // indices.
        for (int i = 0; i < 14; i++) {
            addPartido(i);
        }

        saveButton = (ImageButton) findViewById(R.id.save_butt);
        // The button saves with finish false, so the screen stays open and repaints.
        saveButton.setOnClickListener(v -> save(false));
        counter = (TextView) findViewById(R.id.counter);
    }


	/** Actualiza los datos pintados en los controles */
	private void update() {
		Columna c;
		// A REDUCIDA always shows column 0, whatever columnaActual holds.
		if (b.tipo == Boleto.REDUCIDA) {
			totalColumnas = 1;
			columnaActual = 0;
            c = b.getColumna(0);
		}
		else {
            totalColumnas = b.getColumnas();
            c = b.getColumna(columnaActual);
		}

		// With a null column the sign images keep their previous state, but the counter and save
		// button below are still refreshed.
		if (null != c) {
			// Display signo states
			for (int i = 0; i < 14; i++) {
				ImageView uno = (ImageView) partidoLayout[i].findViewById(R.id.uno);
				ImageView equis = (ImageView) partidoLayout[i].findViewById(R.id.equis);
				ImageView dos = (ImageView) partidoLayout[i].findViewById(R.id.dos);

                // For a finished match, only the ball of the sign returned by qd.getSigno switches
                // to its "f" drawables, in both its selected and unselected forms.
                boolean hasFinished = qd.hasFinished(i);
                int oneDrawable =  R.drawable.q1,  oneSelDrawable =  R.drawable.q1x;
                int equisDrawable =  R.drawable.qx,  equisSelDrawable =  R.drawable.qxx;
                int twoDrawable =  R.drawable.q2,  twoSelDrawable =  R.drawable.q2x;
                // Muestra la bola del signo en color si el partido ha terminado
                if (hasFinished) {
                    if ("1".equals(qd.getSigno(i))) { oneDrawable =  R.drawable.q1f; oneSelDrawable =  R.drawable.q1xf; }
                    if ("X".equals(qd.getSigno(i))) { equisDrawable =  R.drawable.qxf;  equisSelDrawable =  R.drawable.qxxf; }
                    if ("2".equals(qd.getSigno(i))) { twoDrawable =  R.drawable.q2f;  twoSelDrawable =  R.drawable.q2xf; }
                }
                // Each of the three signs is painted on its own, so a match can show more than one
                // selected ball.
                if (c.hay1(i)) uno.setImageResource(oneSelDrawable);
				else uno.setImageResource(oneDrawable);
				if (c.hayX(i)) equis.setImageResource(equisSelDrawable);
				else equis.setImageResource(equisDrawable);
				if (c.hay2(i)) dos.setImageResource(twoSelDrawable);
				else dos.setImageResource(twoDrawable);
			}
		}

		// The column at columnaActual is fetched again only to log its signs for debugging.
		c = b.getColumna(columnaActual);
		if (null != c && null != c.signos)
			for (int i = 0; i < c.signos.length; i++)
				Log.d(TAG, "[MQUI] c.signos[" + i + "]=" + c.signos[i]);

		// The count comes from the whole Boleto. With 7 marks the save button is hidden; with
		// exactly 8 it is shown.
		int count = b.getSignosMarcadosElige8();
		counter.setText(Html.fromHtml("<b>" + count + " / 8</b>",Html.FROM_HTML_MODE_COMPACT));
		if (count == 8) saveButton.setVisibility(View.VISIBLE);
		else saveButton.setVisibility(View.GONE);
	}

	/** Crea y anade un partido
	 * Add the match with an index */
	private void addPartido(final int i)
	{
		// Inflated with attachToRoot false. It is added to the container only at the end, after
		// all of its views and listeners are set.
		partidoLayout[i] = (LinearLayout) getLayoutInflater().inflate(R.layout.input_item, container, false);

		TextView num = (TextView) partidoLayout[i].findViewById(R.id.num);
		TextView partido = (TextView) partidoLayout[i].findViewById(R.id.partido);
		TextView porcentaje1 = (TextView) partidoLayout[i].findViewById(R.id.porcentaje1);
		TextView porcentajeX = (TextView) partidoLayout[i].findViewById(R.id.porcentajex);
		TextView porcentaje2 = (TextView) partidoLayout[i].findViewById(R.id.porcentaje2);

		// Item expanded
		View matchExpandedView = partidoLayout[i].findViewById(R.id.match_expanded_view);
		if (i < 15) vistasDesplegables[i] = matchExpandedView; // Store it in an array accessible from everywhere

		TextView classL = (TextView) matchExpandedView.findViewById(R.id.clas_local);
		TextView classV = (TextView) matchExpandedView.findViewById(R.id.clas_visitante);
		LinearLayout formLBox = (LinearLayout) matchExpandedView.findViewById(R.id.form_box_l);
		LinearLayout formVBox = (LinearLayout) matchExpandedView.findViewById(R.id.form_box_v);
		ImageView[] formL = new ImageView[5], formV = new ImageView[5];
		formL[0] = (ImageView) matchExpandedView.findViewById(R.id.form5l);
		formL[1] = (ImageView) matchExpandedView.findViewById(R.id.form4l);
		formL[2] = (ImageView) matchExpandedView.findViewById(R.id.form3l);
		formL[3] = (ImageView) matchExpandedView.findViewById(R.id.form2l);
		formL[4] = (ImageView) matchExpandedView.findViewById(R.id.form1l);
		formV[0] = (ImageView) matchExpandedView.findViewById(R.id.form5v);
		formV[1] = (ImageView) matchExpandedView.findViewById(R.id.form4v);
		formV[2] = (ImageView) matchExpandedView.findViewById(R.id.form3v);
		formV[3] = (ImageView) matchExpandedView.findViewById(R.id.form2v);
		formV[4] = (ImageView) matchExpandedView.findViewById(R.id.form1v);
		ImageView crestL = (ImageView) matchExpandedView.findViewById(R.id.escudo1);
		ImageView crestV = (ImageView) matchExpandedView.findViewById(R.id.escudo2);
		View resBox = partidoLayout[i].findViewById(R.id.resultado);
		TextView golesL = (TextView) matchExpandedView.findViewById(R.id.golesLocal);
		TextView golesV = (TextView) matchExpandedView.findViewById(R.id.golesVisit);
		TextView part = (TextView) matchExpandedView.findViewById(R.id.parte);
		TextView tiempo = (TextView) matchExpandedView.findViewById(R.id.tiempo);
		ImageView chrono = (ImageView) matchExpandedView.findViewById(R.id.chrono);
		TextView perc1 = (TextView) matchExpandedView.findViewById(R.id.perc1);
		TextView percX = (TextView) matchExpandedView.findViewById(R.id.percX);
		TextView perc2 = (TextView) matchExpandedView.findViewById(R.id.perc2);
		TextView percLAE1 = (TextView) matchExpandedView.findViewById(R.id.percLAE1);
		TextView percLAEX = (TextView) matchExpandedView.findViewById(R.id.percLAEX);
		TextView percLAE2 = (TextView) matchExpandedView.findViewById(R.id.percLAE2);
		View apuestas = matchExpandedView.findViewById(R.id.apuestas_box);
		TableLayout hist = (TableLayout) matchExpandedView.findViewById(R.id.historical_table);
		View bkgr1 = matchExpandedView.findViewById(R.id.percLAE1box);
		View bkgr2 = matchExpandedView.findViewById(R.id.percLAEXbox);
		View bkgr3 = matchExpandedView.findViewById(R.id.percLAE2box);
		// The detail view starts collapsed, and a tap on the row toggles it.
		matchExpandedView.setVisibility(View.GONE);

		Snippets.loadEscudos(this, crestL, crestV, qd, i);

		// Fill position and form
		if (! Snippets.fillForm(this, qd, i, classL, classV, formL, formV, formLBox, formVBox)) {
			formLBox.setVisibility(View.GONE);
			formVBox.setVisibility(View.GONE);
		}
		// Fill the result or clock icon for coming matches or the time
		Snippets.loadResult(this, golesL, golesV, resBox, part, tiempo, chrono, qd, i);
		// Fill the bets percentages
		Snippets.loadPercent(this, perc1, percX, perc2, percLAE1, percLAEX, percLAE2, apuestas, bkgr1, bkgr2,
				bkgr3, qd, i);
		Snippets.loadHistoric(this, hist, qd, i);


		// Matches are numbered from 1 for display.
		num.setText((i + 1) + ".");
		partido.setText(qd.homeTeam[i] + "\n" + qd.awayTeam[i]);

		// The "##%" pattern multiplies by 100, so a value of 0.456 is shown as 46%.
		DecimalFormat dec = new DecimalFormat("##%");
		porcentaje1.setText(dec.format(qd.perc1[i]));
		porcentajeX.setText(dec.format(qd.percX[i]));
		porcentaje2.setText(dec.format(qd.perc2[i]));

		partidoLayout[i].setOnClickListener(view -> {
            // The row's top is read before toggling and handed to Fx along with the scroll
            // container.
            int pos = partidoLayout[i].getTop();
            if (matchExpandedView.isShown()) {
				Fx.collapse(this, matchExpandedView, partidoLayout[i], scrollContainer, pos);
			} else {
				Fx.expand(this, matchExpandedView, partidoLayout[i], scrollContainer, pos);
			}
        });




		ImageView red = (ImageView) partidoLayout[i].findViewById(R.id.red);
		ImageView uno = (ImageView) partidoLayout[i].findViewById(R.id.uno);
		ImageView equis = (ImageView) partidoLayout[i].findViewById(R.id.equis);
		ImageView dos = (ImageView) partidoLayout[i].findViewById(R.id.dos);

		// Each button is null-checked before wiring. The lambdas capture i, so every row edits
		// only its own match.
		if (red != null) red.setOnClickListener(v -> clickR(i));
		if (uno != null) uno.setOnClickListener(v -> clickSigno(i, "1"));
		if (equis != null) equis.setOnClickListener(v -> clickSigno(i, "X"));
		if (dos != null) dos.setOnClickListener(v -> clickSigno(i, "2"));


		// Anado al contenedor
		container.addView(partidoLayout[i]);
		// With i running from 0 to 13, a separator is added after every row, the last one
		// included.
		if (i < 14) { // anade la linea separadora
			View ruler = getLayoutInflater().inflate(R.layout.input_item_separator, container, false);
			container.addView(ruler);
		}
	}

    /** Handle the Elige 8 only clicking allowed */
	private void clickSigno(int index, String signo) {
	    // A tap is refused only when eight marks are already counted and this match has no mark in
	    // the current column. A tap on a match that already has marks still reaches toggleSigno,
	    // which is how a mark gets removed.
	    if (b.getSignosMarcadosElige8() >= 8 && b.getColumna(columnaActual).signos[index].isEmpty())
            Toast.makeText(this, "Ya has seleccionado 8 signos.", Toast.LENGTH_SHORT).show();
	    else {
            // Every accepted tap marks the entry as modified and repaints both the images and the
            // counter.
            b.toggleSigno(columnaActual, index, signo);
            modified = true;
            update();
        }
	}
	
	/** Reduce un partido */
	private void clickR(int index) {
        // reducirSigno acts on the Boleto by match index alone, without columnaActual.
        b.reducirSigno(index);
        modified = true;
		update();
	}

	/** Guarda la quiniela; pide un nombre si no lo tiene */
	private void save(final boolean finish)
	{
		// Without a name, a text dialog collects one and then calls save again, so the actual
		// write happens in that second call.
		if (b.nombre == null || b.nombre.isEmpty()) {
			new MaterialDialog.Builder(this).title("Nombre del Elige 8")
				.typeface(boldTextTypefaceStr, textTypefaceStr)
				.inputType(InputType.TYPE_CLASS_TEXT).input(null, "", (materialDialog, sequence) -> {
					// Blank input keeps the current empty name, so the repeated save opens the
					// dialog again. Non-blank input is trimmed and its apostrophes are turned into
					// spaces.
					final String nuevo = sequence.toString().trim().isEmpty() ? b.nombre : arrangeString(sequence.toString().trim());
					// On an existing name, "Sí" overwrites it. "No" keeps the input dialog open
					// because autoDismiss is false, and the name is taken only once confirmed.
					if (Data.qdDisp.boletos.containsKey(nuevo)) {
						new MaterialDialog.Builder(Choose8Input.this)
							.title(nuevo).typeface(boldTextTypefaceStr, textTypefaceStr)
							.content("Ya existe una quiniela con ese nombre. ¿Sobreescribir?")
								.positiveText("Sí").onPositive((dialog, which) -> {
                                    b.nombre = nuevo;
                                    materialDialog.dismiss();
                                    save(finish);
								})
								.negativeText("No").show();
					}
					else {
						b.nombre = nuevo;
						materialDialog.dismiss();
						save(finish);
					}
				}).autoDismiss(false)
				.show();
		}
		else {
			// Save the quiniela
			String cadena = b.consolidate();
			Log.i(TAG, "[SAVE] Grabando quiniela: " + cadena);
			Data.saveQuiniela(this, Data.qdDisp.jornada, b.nombre, cadena, null);
			// Recalculate the aciertos
			if (b != null) {
				// Hits are reset and recomputed on the copy before it is placed into boletos, so
				// the stored entry reflects the current results.
				b.reset();
				b.calculateAciertos();
			}
            b.tipo = Boleto.ELIGE8;
			// Replaces any same-named entry in boletos with this edited copy; editing goes on in
			// a new copy, so what is not saved stays out of boletos.
			Data.qdDisp.boletos.put(b.nombre, b);
			b = b.clone();
			b.tipo = Boleto.ELIGE8;
			// Any exception from showing the toast is swallowed, so it cannot stop the rest of the
			// save.
			try {
                Toast.makeText(Choose8Input.this, "Quiniela guardada", Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {}
			Log.i(TAG, "[SAVE] Quiniela = " + cadena);
			// The name just saved becomes the selected entry.
			Data.setSelectedQuini(this, b.nombre, false);
			action("Save Quiniela");
			// Clearing the flag lets the back button leave without a prompt until the next edit.
			modified = false;
			// finish is true only when save is called from the exit prompt. The save button
			// repaints and stays on this screen.
			if (finish) finish();
			else update();
		}
	}


	/**
	 * Replaces every apostrophe with a space, so "it's" becomes "it s".
	 */
	protected String arrangeString(String string) {
		return string.replace("'"," ");
	}

	/**
	 * Every menu item is consumed. Only the home button does something, and it goes through the
	 * unsaved-changes check.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				exitActivity();
				return true;
		}
		return true;
	}

	private void exitActivity() {
		// Answering "Sí" calls save(true). For an unnamed entry this opens the naming dialog
		// before finishing. Answering "No" finishes and discards the working copy.
		if (modified) {
			new MaterialDialog.Builder(this).title("Quiniela modificada")
					.icon(ContextCompat.getDrawable(this, R.drawable.i_alert))
					.content("La Quiniela ha sido modificada ¿Quieres guardar los datos?")
					.typeface(boldTextTypefaceStr, textTypefaceStr)
					.positiveText("Sí").onPositive((dialog, which) -> save(true))
					.negativeText("No").onNegative((dialog, which) -> finish()).show();
		} else finish();

	}

}
