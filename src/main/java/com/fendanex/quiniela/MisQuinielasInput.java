/*
 * Runs an Android screen that edits one quiniela slip (boleto) for the jornada loaded in
 * Data.qdDisp. onCreate either clones an existing boleto found by name or builds a new one, then
 * setControls inflates fifteen match rows and wires the buttons, and update redraws every row from
 * the column being shown. Each tap on a sign changes the boleto, sets modified and calls update
 * again. prev, next and cancel page through columns, add them or delete them, and prev also
 * switches reduced mode on a single column. save asks for a name when the boleto has none, then
 * stores, pushes and possibly publishes it before editing goes on in a fresh clone; back and home
 * ask to save first when modified is set.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fendanex.quiniela.data.APIActions;
import com.fendanex.quiniela.data.APIMessages;
import com.fendanex.quiniela.data.Boleto;
import com.fendanex.quiniela.data.Columna;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.QuinielaData;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.Alert;
import com.fendanex.utils.Fx;
import com.fendanex.views.Snippets;

import java.text.DecimalFormat;
import java.util.Objects;

public class MisQuinielasInput extends QuinielaActivity {

    private static final String TAG = "MisQuinielasInput";

    /**
     * Jornada data taken from Data.qdDisp; it supplies team names, percentages, finished flags and
     * result signs per match index.
     */
    QuinielaData qd;
    /**
     * Working boleto; an existing one is cloned in onCreate, so edits reach Data.qdDisp.boletos
     * only through save.
     */
    Boleto boleto;
    /**
     * Index of the column on screen; update forces it to 0 for a REDUCIDA boleto, next may grow
     * the boleto to keep it valid, and cancel clamps it after a deletion.
     */
    int columnaActual = 0;
    int totalColumnas = 0;
    LinearLayout container;
    ScrollView scrollContainer;
    /**
     * One row per match: indices 0 to 13 hold 1/X/2 rows and index 14 holds the home and away goal
     * row.
     */
    LinearLayout[] partidoLayout = new LinearLayout[15];
    private View[] vistasDesplegables = new View[15];

    ImageButton saveButton, nextButton, prevButton, cancelButton;
    TextView counter, analysis;
    View analysisLayout;
    /**
     * Set by every edit and by a prefilled new boleto, cleared by save; back and home use it to
     * decide whether to ask before leaving.
     */
    boolean modified = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // "boleto" names an existing slip to edit, and "randomQuini" carries prefilled signs for a
        // new one.
        Bundle extras = getIntent().getExtras();

        String quiniela = null, randomQuini = "";

        if(extras != null) {

            quiniela = extras.getString("boleto");
            randomQuini = extras.getString("randomQuini");

        }

        // With no jornada data, no boleto, rows or controls are set up; only the fonts are
        // overridden.
        qd = Data.qdDisp;

        if (qd != null) {

            // A name that is found in the jornada's boletos means edit; any other case, including
            // an unknown name, starts a new quiniela.
            if (quiniela != null && qd.getBoleto(quiniela) != null) {

                boleto = qd.getBoleto(quiniela).clone();
                init(R.layout.mis_quinielas_input, quiniela, true, false);

            }
            // Nueva quiniela
            else {

                // Prefilled random signs count as a change, so leaving without saving still
                // prompts.
                if (randomQuini != null && !"".equals(randomQuini)) {

                    modified = true;

                }

                // The new boleto has an empty name, which makes the first save open the name
                // dialog.
                boleto = new Boleto(this, Data.qdDisp.jornada, "", randomQuini);
                init(R.layout.mis_quinielas_input, "NUEVA QUINIELA", true, false);

            }

            // These are looked up before setControls because addPartido adds each row to
            // container, and the expand animation of a row scrolls scrollContainer.
            container = findViewById(R.id.container);
            scrollContainer = findViewById(R.id.scrollContainer);

            // setControls must run before update, which reads partidoLayout and the buttons it
            // fills in.
            setControls();
            update();

        }

        overrideFonts();

    }

    private void setControls() {
        
        // Rows are added in match order 0 to 14, so container order matches the partidoLayout
        // index.
        for(int f = 0; f < 15;f++)
            addPartido(f);

        saveButton = findViewById(R.id.save_butt);
        nextButton = findViewById(R.id.next_butt);
        prevButton = findViewById(R.id.prev_butt);
        cancelButton = findViewById(R.id.cancel_butt);
        counter = findViewById(R.id.counter);
        analysis = findViewById(R.id.analysis);
        analysisLayout = findViewById(R.id.analysis_place);

        // save(false) keeps the screen open after saving; only the exit dialog passes true.
        saveButton.setOnClickListener(view -> save(false));

        nextButton.setOnClickListener(view -> MisQuinielasInput.this.next());

        prevButton.setOnClickListener(view -> MisQuinielasInput.this.prev());

        cancelButton.setOnClickListener(view -> MisQuinielasInput.this.cancel());

    }

    private void update() {

        Columna c;

        // A reduced boleto (REDUCIDA) is edited as a single column, so the index is forced back to
        // 0.
        if(boleto.tipo == Boleto.REDUCIDA){
            totalColumnas = 1;
            columnaActual = 0;
            c = boleto.getColumna(0);
        } else {
            totalColumnas = boleto.getColumnas();
            c = boleto.getColumna(columnaActual);
        }

        if(c != null){

            // Only matches 0 to 13 use the 1/X/2 images; the goal row at index 14 is drawn after
            // this loop.
            for (int i = 0; i < 14; i++) {

                ImageView red = partidoLayout[i].findViewById(R.id.red);
                ImageView uno = partidoLayout[i].findViewById(R.id.uno);
                ImageView equis = partidoLayout[i].findViewById(R.id.equis);
                ImageView dos = partidoLayout[i].findViewById(R.id.dos);

                // The M variants are drawn when a sign is not marked and the m variants when it is
                // marked.
                int res_id_unoM = R.drawable.q1;
                int res_id_equisM = R.drawable.qx;
                int res_id_dosM = R.drawable.q2;

                int res_id_unom = R.drawable.q1x;
                int res_id_equism = R.drawable.qxx;
                int res_id_dosm = R.drawable.q2x;

                // For a finished match all six images first take their f variants, then each sign
                // that is not the result goes back to the plain image, so only the result's sign
                // is highlighted; with result "X", uno and dos revert and only equis keeps qxf or
                // qxxf.
                if (qd.hasFinished(i)) {

                    res_id_unoM = R.drawable.q1f;
                    res_id_equisM = R.drawable.qxf;
                    res_id_dosM = R.drawable.q2f;

                    res_id_unom = R.drawable.q1xf;
                    res_id_equism = R.drawable.qxxf;
                    res_id_dosm = R.drawable.q2xf;

                    if (!"1".equals(qd.getSigno(i))) {

                        res_id_unoM = R.drawable.q1;
                        res_id_unom = R.drawable.q1x;

                    }

                    if (!"X".equals(qd.getSigno(i))) {

                        res_id_equisM = R.drawable.qx;
                        res_id_equism = R.drawable.qxx;

                    }

                    if (!"2".equals(qd.getSigno(i))) {

                        res_id_dosM = R.drawable.q2;
                        res_id_dosm = R.drawable.q2x;

                    }

                }

                // The reduction button appears only while the boleto is REDUCIDA.
                if (boleto.tipo == Boleto.REDUCIDA)
                    red.setVisibility(View.VISIBLE);
                else
                    red.setVisibility(View.GONE);

                // qrx marks a match that the column has reduced.
                if (c.hayR(i))
                    red.setImageResource(R.drawable.qrx);
                else
                    red.setImageResource(R.drawable.qr);

                if (c.hay1(i))
                    uno.setImageResource(res_id_unom);
                else
                    uno.setImageResource(res_id_unoM);

                if (c.hayX(i))
                    equis.setImageResource(res_id_equism);
                else
                    equis.setImageResource(res_id_equisM);

                if (c.hay2(i))
                    dos.setImageResource(res_id_dosm);
                else
                    dos.setImageResource(res_id_dosM);

            }

            // The goal row reads signos[14] for the home side and signos[15] for the away side;
            // each is a string that may hold several of "0", "1", "2" and "M", and each image is
            // marked if its character occurs.
            ImageView h_qg0 = partidoLayout[14].findViewById(R.id.h_qg0);
            ImageView h_qg1 = partidoLayout[14].findViewById(R.id.h_qg1);
            ImageView h_qg2 = partidoLayout[14].findViewById(R.id.h_qg2);
            ImageView h_qgm = partidoLayout[14].findViewById(R.id.h_qgm);
            ImageView a_qg0 = partidoLayout[14].findViewById(R.id.a_qg0);
            ImageView a_qg1 = partidoLayout[14].findViewById(R.id.a_qg1);
            ImageView a_qg2 = partidoLayout[14].findViewById(R.id.a_qg2);
            ImageView a_qgm = partidoLayout[14].findViewById(R.id.a_qgm);

            if (c.signos[14].contains("0"))
                h_qg0.setImageResource(R.drawable.qg0x);
            else
                h_qg0.setImageResource(R.drawable.qg0);

            if (c.signos[14].contains("1"))
                h_qg1.setImageResource(R.drawable.qg1x);
            else
                h_qg1.setImageResource(R.drawable.qg1);

            if (c.signos[14].contains("2"))
                h_qg2.setImageResource(R.drawable.qg2x);
            else
                h_qg2.setImageResource(R.drawable.qg2);

            if (c.signos[14].contains("M"))
                h_qgm.setImageResource(R.drawable.qgmx);
            else
                h_qgm.setImageResource(R.drawable.qgm);

            if (c.signos[15].contains("0"))
                a_qg0.setImageResource(R.drawable.qg0x);
            else
                a_qg0.setImageResource(R.drawable.qg0);

            if (c.signos[15].contains("1"))
                a_qg1.setImageResource(R.drawable.qg1x);
            else
                a_qg1.setImageResource(R.drawable.qg1);

            if (c.signos[15].contains("2"))
                a_qg2.setImageResource(R.drawable.qg2x);
            else
                a_qg2.setImageResource(R.drawable.qg2);

            if (c.signos[15].contains("M"))
                a_qgm.setImageResource(R.drawable.qgmx);
            else
                a_qgm.setImageResource(R.drawable.qgm);

        }

        // With a single column, prev acts as the reduced-mode switch, so its icon shows on or off,
        // and a REDUCIDA boleto hides next and cancel; with several columns prev shows the paging
        // arrow.
        if(boleto.getColumnas() == 1){
            if(boleto.tipo == Boleto.REDUCIDA) {
                prevButton.setImageResource(R.drawable.i_reducida);
                nextButton.setVisibility(View.INVISIBLE);
                cancelButton.setVisibility(View.INVISIBLE);
            } else {
                prevButton.setImageResource(R.drawable.i_reducida_off);
                nextButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
            }
        } else {
            prevButton.setImageResource(R.drawable.i_prev);
            nextButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }

        // On the last column next shows the add icon because next() appends a column there; with 3
        // columns and index 2 the icon is i_add.
        if(boleto.getColumnas() - 1 == columnaActual)
            nextButton.setImageResource(R.drawable.i_add);
        else
            nextButton.setImageResource(R.drawable.i_next);

        // The counter shows the reduction description for REDUCIDA, the bets text for a single
        // column, and otherwise the position such as "2 / 5".
        if (boleto.tipo == Boleto.REDUCIDA) {
            String desc = boleto.tipoReducida();
            counter.setText(Html.fromHtml(desc));
            counter.setTextSize(16);
        }
        else if (boleto.getColumnas() == 1) {
            String desc = boleto.textoApuestas();
            counter.setText(Html.fromHtml(desc));
            counter.setTextSize(16);
        }
        else {
            counter.setText((columnaActual + 1) + " / " + boleto.getColumnas());
            counter.setTextSize(20);
        }

        Columna actual = boleto.getColumna(columnaActual);

        if (actual != null && actual.signos != null) {

            for (int s = 0; s < actual.signos.length; s++) {
                Log.d(TAG, "[MQUI] c.signos[" + s + "]=" + actual.signos[s]);
            }

        }

        // The analysis box is shown only for a complete current column whose estimation text is
        // not empty; any other case hides it and clears the text.
        if (boleto.getColumna(columnaActual).isComplete()) {

            String estimation = boleto.calculateEstimation();

            if(!Objects.equals(estimation, "")) {

                analysis.setText(estimation);
                analysisLayout.setVisibility(View.VISIBLE);

            } else {

                analysis.setText("");
                analysisLayout.setVisibility(View.GONE);

            }

        } else {

            analysis.setText("");
            analysisLayout.setVisibility(View.GONE);
            
        }

    }

    private void addPartido(final int i) {

        // Row 14 uses the goal layout; every other index uses the 1/X/2 layout.
        if (i == 14)
            partidoLayout[i] = (LinearLayout) getLayoutInflater().inflate(R.layout.input_item_qg, container, false);
        else
            partidoLayout[i] = (LinearLayout) getLayoutInflater().inflate(R.layout.input_item, container, false);

        TextView num = partidoLayout[i].findViewById(R.id.num);
        TextView partido = partidoLayout[i].findViewById(R.id.partido);

        TextView porcentaje1 = partidoLayout[i].findViewById(R.id.porcentaje1);
        TextView porcentajex = partidoLayout[i].findViewById(R.id.porcentajex);
        TextView porcentaje2 = partidoLayout[i].findViewById(R.id.porcentaje2);

        // despleg is the detail panel of the row; it is filled now and starts collapsed.
        final View despleg = partidoLayout[i].findViewById(R.id.match_expanded_view);

        if(i < 15)
            vistasDesplegables[i] = despleg;

        // Views for Expanded section
        TextView clas_local = despleg.findViewById(R.id.clas_local);
        TextView clas_visitante = despleg.findViewById(R.id.clas_visitante);

        LinearLayout form_box_l = despleg.findViewById(R.id.form_box_l);
        LinearLayout form_box_v = despleg.findViewById(R.id.form_box_v);

        // The form arrays are filled from form5 down to form1, so index 0 holds the form5 view.
        ImageView[] form_l = new ImageView[5], form_v = new ImageView[5];

        form_l[0] = despleg.findViewById(R.id.form5l);form_l[1] = despleg.findViewById(R.id.form4l);
        form_l[2] = despleg.findViewById(R.id.form3l);form_l[3] = despleg.findViewById(R.id.form2l);
        form_l[4] = despleg.findViewById(R.id.form1l);form_v[0] = despleg.findViewById(R.id.form5v);
        form_v[1] = despleg.findViewById(R.id.form4v);form_v[2] = despleg.findViewById(R.id.form3v);
        form_v[3] = despleg.findViewById(R.id.form2v);form_v[4] = despleg.findViewById(R.id.form1v);

        ImageView escudo1 = despleg.findViewById(R.id.escudo1), escudo2 = despleg.findViewById(R.id.escudo2);

        View resultado = partidoLayout[i].findViewById(R.id.resultado);
        TextView golesLocal = despleg.findViewById(R.id.golesLocal), golesVisitante = despleg.findViewById(R.id.golesVisit), parte = despleg.findViewById(R.id.parte), segundos = despleg.findViewById(R.id.tiempo);

        ImageView cronometro = despleg.findViewById(R.id.chrono);

        TextView percSP1 = despleg.findViewById(R.id.perc1), percSPX = despleg.findViewById(R.id.percX), percSP2 = despleg.findViewById(R.id.perc2);
        TextView percLAE1 = despleg.findViewById(R.id.percLAE1), percLAEX = despleg.findViewById(R.id.percLAEX), percLAE2 = despleg.findViewById(R.id.percLAE2);

        View apuestasbox = despleg.findViewById(R.id.apuestas_box);
        TableLayout historicalTable = despleg.findViewById(R.id.historical_table);

        View percLAE1box = despleg.findViewById(R.id.percLAE1box), percLAEXbox = despleg.findViewById(R.id.percLAEXbox), percLAE2box = despleg.findViewById(R.id.percLAE2box);

        // collapsed by default
        despleg.setVisibility(View.GONE);

        // The Snippets calls fill the detail panel for match i from qd: crests, form, live result,
        // percentages and history.
        Snippets.loadEscudos(this, escudo1, escudo2, qd, i);

        // When fillForm returns false, both form boxes are hidden.
        if (!Snippets.fillForm(this, qd, i, clas_local, clas_visitante, form_l, form_v, form_box_l, form_box_v)) {
            form_box_l.setVisibility(View.GONE);
            form_box_v.setVisibility(View.GONE);
        }

        Snippets.loadResult(this, golesLocal, golesVisitante, resultado, parte, segundos, cronometro, qd, i);
        Snippets.loadPercent(this, percSP1, percSPX, percSP2, percLAE1, percLAEX, percLAE2, apuestasbox, percLAE1box, percLAEXbox, percLAE2box, qd, i);
        Snippets.loadHistoric(this, historicalTable, qd, i);

        num.setText(String.valueOf(i + 1) + ".");
        partido.setText(qd.homeTeam[i] + "\n" + qd.awayTeam[i]);

        // The percent pattern multiplies by 100 and prints no decimals, so 0.456 shows as "46%".
        DecimalFormat df = new DecimalFormat("##%");

        porcentaje1.setText(df.format(qd.perc1[i]));
        porcentajex.setText(df.format(qd.percX[i]));
        porcentaje2.setText(df.format(qd.perc2[i]));

        // Tapping the row toggles its detail panel, and the row's top position lets Fx scroll the
        // container during the animation.
        partidoLayout[i].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // top de la línea
                int top = partidoLayout[i].getTop();

                if (despleg.isShown())
                    Fx.collapse(MisQuinielasInput.this, despleg, partidoLayout[i], scrollContainer, top);
                else
                    Fx.expand(MisQuinielasInput.this, despleg, partidoLayout[i], scrollContainer, top);

            }
        });

        // Both layouts go through the same lookups, and the null checks below attach listeners
        // only to buttons the row actually has.
        ImageView red = partidoLayout[i].findViewById(R.id.red);
        ImageView uno = partidoLayout[i].findViewById(R.id.uno);
        ImageView equis = partidoLayout[i].findViewById(R.id.equis);
        ImageView dos = partidoLayout[i].findViewById(R.id.dos);

        ImageView h_qg0 = partidoLayout[i].findViewById(R.id.h_qg0);
        ImageView h_qg1 = partidoLayout[i].findViewById(R.id.h_qg1);
        ImageView h_qg2 = partidoLayout[i].findViewById(R.id.h_qg2);
        ImageView h_qgm = partidoLayout[i].findViewById(R.id.h_qgm);
        ImageView a_qg0 = partidoLayout[i].findViewById(R.id.a_qg0);
        ImageView a_qg1 = partidoLayout[i].findViewById(R.id.a_qg1);
        ImageView a_qg2 = partidoLayout[i].findViewById(R.id.a_qg2);
        ImageView a_qgm = partidoLayout[i].findViewById(R.id.a_qgm);

            
        if (red != null)
            red.setOnClickListener(view -> MisQuinielasInput.this.clickR(i));
            
        if (uno != null)
            uno.setOnClickListener(view -> MisQuinielasInput.this.clickSigno(i, "1"));

        if (equis != null)
            equis.setOnClickListener(view -> MisQuinielasInput.this.clickSigno(i, "X"));

        if (dos != null)
            dos.setOnClickListener(view -> MisQuinielasInput.this.clickSigno(i, "2"));

        // Goal buttons ignore i and always target slot 14 for home and slot 15 for away.
        if (h_qg0 != null) {
            h_qg0.setOnClickListener(view -> MisQuinielasInput.this.clickQG_H("0"));
        }

        if (h_qg1 != null) {
            h_qg1.setOnClickListener(view -> MisQuinielasInput.this.clickQG_H("1"));
        }

        if (h_qg2 != null) {
            h_qg2.setOnClickListener(view -> MisQuinielasInput.this.clickQG_H("2"));
        }

        if (h_qgm != null) {
            h_qgm.setOnClickListener(view -> MisQuinielasInput.this.clickQG_H("M"));
        }

        if (a_qg0 != null) {
            a_qg0.setOnClickListener(view -> MisQuinielasInput.this.clickQG_A("0"));
        }

        if (a_qg1 != null) {
            a_qg1.setOnClickListener(view -> MisQuinielasInput.this.clickQG_A("1"));
        }

        if (a_qg2 != null) {
            a_qg2.setOnClickListener(view -> MisQuinielasInput.this.clickQG_A("2"));
        }

        if (a_qgm != null) {
            a_qgm.setOnClickListener(view -> MisQuinielasInput.this.clickQG_A("M"));
        }

        // A separator follows every row, the last one included.
        container.addView(partidoLayout[i]);

        if (i < 15) {
            View sep = getLayoutInflater().inflate(R.layout.input_item_separator, container, false);
            container.addView(sep);
        }

    }

    private void clickQG_H(String s) {
        
        // Toggles goal sign s in slot 14, the home side, of the current column, then marks the
        // change and redraws.
        boleto.toggleSigno(columnaActual, 14, s);
        modified = true;
        update();

    }

    private void clickQG_A(String s) {

        // Same as clickQG_H but for slot 15, the away side.
        boleto.toggleSigno(columnaActual, 15, s);
        modified = true;
        update();

    }

    private void clickSigno(int p, String s) {
                
        // Toggles sign s of match p in the current column; an unmarked sign becomes marked and a
        // marked one is cleared.
        boleto.toggleSigno(columnaActual, p, s);
        modified = true;
        update();

    }

    private void clickR(int p) {
        
        // Reduction is set per match on the boleto, not per column.
        boleto.reducirSigno(p);
        modified = true;
        update();

    }

    private void save(final boolean finishAfter){

        // An invalid reduced boleto shows an alert and nothing is saved; leaving is not finished
        // either, even when finishAfter is true.
        if (boleto.tipo == Boleto.REDUCIDA) {
                
            Log.i("QuinielaInput", "[SAVE] Reducida");
            
            if (!boleto.isReducidaValida()) {

                new Alert(MisQuinielasInput.this, "Reducida", getString(R.string.error_reducidas)).show();
                return;

            }
            
            // The reduction is expanded before the name check. A save re-entered from the name
            // dialog then sees a boleto that may no longer be REDUCIDA.
            boleto.expandirReducida();
            
        }

        // With no name, a dialog collects one and then calls save again, which this time takes the
        // storing branch; autoDismiss(false) keeps the dialog open until the callback dismisses
        // it.
        if (boleto.nombre == null || "".equals(boleto.nombre)) {

            new MaterialDialog.Builder(MisQuinielasInput.this)
                    .title("Nombre de la quiniela")
                    .typeface(boldTextTypefaceStr, textTypefaceStr)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .input(null, "", new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {

                            // A blank entry keeps the current empty name, so the repeated save
                            // opens the name dialog again; otherwise apostrophes are replaced by
                            // spaces.
                            final String nuevo = input.toString().trim().length() > 0 ? MisQuinielasInput.this.arrangeString(input.toString().trim()) : boleto.nombre;

                            // An existing name needs confirmation. Answering "No" closes only the
                            // confirmation, and the name dialog stays open for another name; the
                            // name is taken only once confirmed.
                            if (Data.qdDisp.boletos.containsKey(nuevo)) {

                                new MaterialDialog.Builder(MisQuinielasInput.this)
                                        .title(nuevo)
                                        .content("Ya existe una quiniela con ese nombre. ¿Sobreescribir?")
                                        .typeface(boldTextTypefaceStr, textTypefaceStr)
                                        .positiveText("Sí")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog md, @NonNull DialogAction which) {

                                                boleto.nombre = nuevo;
                                                dialog.dismiss();
                                                save(finishAfter);

                                            }
                                        })
                                        .negativeText("No")
                                        .show();

                            }
                            else {

                                boleto.nombre = nuevo;
                                dialog.dismiss();
                                save(finishAfter);

                            }

                        }
                    }).autoDismiss(false).show();

        } else {

            // consolidate builds the string that Data.saveQuiniela stores under the jornada and
            // name.
            String quiniela = boleto.consolidate();

            Log.i(TAG, "[SAVE] Grabando quiniela: " + quiniela);
            Data.saveQuiniela(MisQuinielasInput.this, Data.qdDisp.jornada, boleto.nombre, quiniela, null);

            // The boleto is reset and its aciertos recalculated before it goes into the jornada's
            // boletos.
            if (boleto != null) {
                boleto.reset();
                boleto.calculateAciertos();
            }

            // put replaces any boleto already stored under this name, which is the overwrite the
            // confirmation dialog asked about.
            Data.qdDisp.boletos.put(boleto.nombre, boleto);

            // The boleto is pushed on every save; publishing is handled only for a boleto that is
            // already published.
            APIActions.pushData(boleto);
            if (Data.isPublished(boleto)) {

                // Before the jornada starts, the published copy is replaced by the new content;
                // afterwards an invalid boleto is unpublished and a valid one keeps its published
                // copy unchanged.
                if (!Data.qdDisp.hasStarted()) {
                    
                    APIMessages.publishQuiniela(MisQuinielasInput.this, boleto.nombre, boleto.jornada, boleto.getQuiniela(), boleto.totalBets(), boleto.getTipo());
                    Toast.makeText(MisQuinielasInput.this, "Quiniela guardada y publicada.", Toast.LENGTH_LONG).show();

                } else {

                    if (!boleto.isValidToPublish()) {

                        APIMessages.unpublishQuiniela(MisQuinielasInput.this, boleto.nombre, boleto.jornada);
                        Toast.makeText(MisQuinielasInput.this, "La quiniela no es válida para publicar. Se guardará pero no se publicará.", Toast.LENGTH_LONG).show();

                    } else
                        Toast.makeText(MisQuinielasInput.this, "La quiniela publicada no se modificará, ya que la jornada ha comenzado ya.", Toast.LENGTH_LONG).show();

                }

            }

            // An exception from the toast is ignored so the rest of the save still runs.
            try {
                Toast.makeText(MisQuinielasInput.this, "Quiniela guardada", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }

            Log.i(TAG, "[SAVE] Quiniela = " + quiniela);

            // The saved boleto becomes the selected one, the action is logged and the change flag
            // is cleared.
            Data.setSelectedQuini(MisQuinielasInput.this, boleto.nombre, false);
            action("Save Quiniela");
            modified = false;
            // Editing goes on in a copy, so what is not saved stays out of boletos.
            boleto = boleto.clone();

            // finishAfter comes from the exit dialog; a plain save redraws the fresh clone and
            // stays open.
            if(finishAfter)
                finish();

            else
                update();

        }

    }

    protected String arrangeString(String input) {

        // Every apostrophe becomes a space, so "La 'peña'" is stored as "La  peña ".
        return input.replace("'", " ");

    }

    private void prev() {
        
        // With one column, prev does not page. It toggles reduced mode: REDUCIDA leaves reduction,
        // and any other tipo shows the help alert and enters it.
        if (boleto.getColumnas() == 1) {

            if (boleto.tipo == Boleto.REDUCIDA) {


                // Leaving reduced mode is an edit and sets modified.
                boleto.reducir(false);
                modified = true;

            }
            else{
                
                // The help alert links to the reduced-quiniela page through the "url" extra and
                // can be silenced by its do-not-show key; reduced mode is turned on either way.
                Bundle b = new Bundle();
                b.putString("url", getString(R.string.reducidas_url));
                Alert.showAlertWithButtonToActivityAndDoNotShowCheck(this, "Quinielas Reducidas", getString(R.string.warning_reducidas), "Ayuda", WebViewActivity.class, b, "ReducidasHelperDoNotShow");
                boleto.reducir(true);
                modified = true;

            }

        }
        else if(--columnaActual < 0)
            columnaActual = 0;

        update();

    }

    private void next() {

        // Moving past the last column appends one, so the new index stays valid; with 3 columns at
        // index 2, the index becomes 3, a fourth column is added, and only this case sets
        // modified.
        if(++columnaActual == boleto.getColumnas()) {

            modified = true;
            boleto.addColumn();

        }

        update();
        
    }
    
    private void cancel() {

        // A boleto must keep at least one column, so with fewer than two, nothing happens.
        if (boleto.getColumnas() < 2)
            return;

        new MaterialDialog.Builder(MisQuinielasInput.this)
                .title("Borrar columna")
                .icon(ContextCompat.getDrawable(this, R.drawable.i_alert))
                .content("¿Quieres borrar la columna?")
                .typeface(boldTextTypefaceStr, textTypefaceStr)
                .positiveText("Sí")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog md, @NonNull DialogAction which) {

                        // After the deletion the index is pulled back into range; deleting the
                        // last of 3 columns at index 2 leaves 2 columns, so the index drops to 1.
                        boleto.deleteColumn(columnaActual);
                        modified = true;

                        while (columnaActual >= boleto.getColumnas())
                            columnaActual--;

                        update();

                    }
                })
                .negativeText("No")
                .show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes through exitActivity; true is returned for every item, so each one counts as
        // handled.
        if (item.getItemId() == android.R.id.home)
            exitActivity();

        return true;
        
    }

    @Override
    public void onBackPressed() {

        // An unsaved change routes back through the save prompt; otherwise back behaves as usual.
        if (modified)
            exitActivity();
        else
            super.onBackPressed();

    }

    private void exitActivity() {

        if (modified) {

             // Yes saves and then finishes, after asking for a name first if needed; No finishes
             // and drops the changes.
             new MaterialDialog.Builder(MisQuinielasInput.this)
                .title("Quiniela modificada")
                .icon(ContextCompat.getDrawable(MisQuinielasInput.this, R.drawable.i_alert))
                .content("La Quiniela ha sido modificada ¿Quieres guardar los datos?")
                .typeface(boldTextTypefaceStr, textTypefaceStr)
                .positiveText("Sí")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog md, @NonNull DialogAction which) {

                        save(true);

                    }
                })
                .negativeText("No")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        finish();

                    }
                })
                .show();

        } else
            finish();

    }

}
