/*
 * Static helpers that fill one quiniela match's views. They load team crests with Glide from a URL
 * built from the team name, and read league position and last-five form from the database. They
 * also open a popup listing those form matches, and show the score or start day, betting
 * percentages and a table of past results. Each method takes the QuinielaData and a match index
 * and writes only into the views passed to it. fillForm wires click listeners that open callPopup,
 * and the first loadEscudos delegates to the second.
 */
package com.fendanex.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.data.ClasificacionData;
import com.fendanex.quiniela.data.DBAdapter;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.QuinielaData;
import com.fendanex.quiniela.data.json.boleto.JsonHistoricalResult;

import java.text.DecimalFormat;

public class Snippets {
	
	private static final String TAG = "Snippets";

    /**
     * Cleans the home and away names of match _num_partido before the crest lookup. Each loop pass
     * checks one six-character suffix from " SUB17" to " SUB23", so "Team SUB19" becomes "Team";
     * the length check keeps the result non-empty. A null name passes through unchanged and then
     * fails inside the second overload, whose catch block absorbs it.
     */
    public static void loadEscudos(Activity _MainActivity,
                                   ImageView _img_escudo_l, ImageView _img_escudo_v,
                                   QuinielaData _quiniela, int _num_partido){

        String l_local = _quiniela.homeTeam[_num_partido];
        String l_visit = _quiniela.awayTeam[_num_partido];

        for(int n_jornada = 17; n_jornada <= 23; n_jornada++){
            if(l_local!=null && l_local.endsWith(" SUB" + n_jornada) && l_local.length()>6){
                l_local = l_local.substring(0, l_local.length()-6);
            }
            if(l_visit!=null && l_visit.endsWith(" SUB" + n_jornada) && l_visit.length()>6){
                l_visit = l_visit.substring(0, l_visit.length()-6);
            }
        }

        Log.d(TAG, "loadEscudos: " + l_local + " - " + l_visit);
        loadEscudos(_MainActivity, _img_escudo_l, _img_escudo_v, l_local, l_visit);
    }

    public static void loadEscudos(Activity MainActivity,
            ImageView img_escudo_l, ImageView img_escudo_v, String l_local, String l_visit){

        // Everything, Glide setup included, runs inside a catch of Throwable. A null name or a
        // Glide error only logs and clears Glide's memory cache instead of reaching the caller.
        try {
            // Slashes would add path segments to the URL, so they become hyphens: "A/B" loads the
            // image named "A-B".
            String l_localId = l_local.replace("/", "-");
            String l_visitId = l_visit.replace("/", "-");

            final String URL = "http://assets.example/q/img/_ID_.png";
            String l_escudo_lId = URL.replace("_ID_", l_localId);
            String l_escudo_vId = URL.replace("_ID_", l_visitId);

            // Each ImageView is optional; a null one skips only that side's load.
            if (img_escudo_l != null) {
                Glide.with(MainActivity).load(l_escudo_lId)
                        .placeholder(R.drawable.escudo) // show a placeholder image
                        .into(img_escudo_l);
            }

            if (img_escudo_v != null) {
                Glide.with(MainActivity).load(l_escudo_vId)
                        .placeholder(R.drawable.escudo) // show a placeholder image
                        .into(img_escudo_v);
            }
        }catch(Throwable ex1){
            Log.e(TAG, "[IMG] Exception (" + ex1.getMessage() + "): "
                    + l_local + ".png / " + l_visit + ".png");
            Glide.get(MainActivity).clearMemory();
        }


    }

    /**
     * Shows league position and last five results for both teams of match numQuiniela, and returns
     * true if at least one team's classification line was found. Each form ImageView array needs
     * at least five entries. Without a competition nothing is touched and false is returned; a
     * team with no line keeps whatever its views already showed.
     */
    public static boolean fillForm(final Context context, final QuinielaData quiniela, final int numQuiniela,
                                   TextView posL, TextView posV,
                                   ImageView[] imageViews_Form_L, ImageView[] imageViews_Form_V,
                                   LinearLayout linForm_L, LinearLayout linForm_V) {

        boolean b_res = false;

        DBAdapter boletoDB = Data.getDBAdapter(context);
        String l_compName = null;
        if (quiniela.comp[numQuiniela] != null)
            l_compName = quiniela.comp[numQuiniela].longName;

        if (l_compName != null) {
            ClasificacionData clasif;

            // The lookup uses the competition's long name and the team name exactly as stored,
            // without the SUB stripping that loadEscudos does.
            clasif = boletoDB.getClasifLine(l_compName, quiniela.homeTeam[numQuiniela]);

            if (clasif != null){
                b_res = true;
                // Position 3 is shown as "(3º)".
                setText(posL,   "(" + clasif.posicion + "º" + ")");
                final String[] form = new String[5];
                // Each character of forma maps to a slot. G, E and P get their icons, while any
                // other character, or a slot past the end of a short string, gets form_0. With
                // forma "GEP", slots 3 and 4 show form_0 and stay null in form.
                for(int n_formRec = 0; n_formRec < 5; n_formRec++){
                    if(clasif.forma.length()>n_formRec) {
                        form[n_formRec] = clasif.forma.substring(n_formRec, n_formRec + 1);
                        if("G".equals(form[n_formRec]))
                            imageViews_Form_L[n_formRec].setImageResource(R.drawable.form_g);
                        else if("E".equals(form[n_formRec]))
                            imageViews_Form_L[n_formRec].setImageResource(R.drawable.form_e);
                        else if("P".equals(form[n_formRec]))
                            imageViews_Form_L[n_formRec].setImageResource(R.drawable.form_p);
                        else
                            imageViews_Form_L[n_formRec].setImageResource(R.drawable.form_0);
                    }else {
                        imageViews_Form_L[n_formRec].setImageResource(R.drawable.form_0);
                    }


                    // The listener captures the form array itself, so the popup sees all five
                    // filled entries by the time it is clicked, even though the listener is set on
                    // the first pass. Later passes repeat the same assignment.
                    final String[] partidos = clasif.partidos;
                    linForm_L.setVisibility(View.VISIBLE);

                    linForm_L.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            callPopup(form, partidos, context);
                        }
                    });
                }
            }
            // The away side repeats the same steps independently, so b_res ends true if either
            // team was found.
            clasif = boletoDB.getClasifLine(l_compName, quiniela.awayTeam[numQuiniela]);
            if (clasif != null){
                b_res = true;
                setText(posV,   "(" + clasif.posicion + "º" + ")");
                final String[] form = new String[5];
                for(int n_formVis = 0; n_formVis < 5; n_formVis++){
                    if(clasif.forma.length()>n_formVis) {
                        form[n_formVis] = clasif.forma.substring(n_formVis, n_formVis + 1);
                        if("G".equals(form[n_formVis]))
                            imageViews_Form_V[n_formVis].setImageResource(R.drawable.form_g);
                        else if("E".equals(form[n_formVis]))
                            imageViews_Form_V[n_formVis].setImageResource(R.drawable.form_e);
                        else if("P".equals(form[n_formVis]))
                            imageViews_Form_V[n_formVis].setImageResource(R.drawable.form_p);
                        else
                            imageViews_Form_V[n_formVis].setImageResource(R.drawable.form_0);
                    }else {
                        imageViews_Form_V[n_formVis].setImageResource(R.drawable.form_0);
                    }


                    final String[] partidos = clasif.partidos;
                    linForm_V.setVisibility(View.VISIBLE);
                    linForm_V.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            callPopup(form, partidos, context);
                        }
                    });
                }
            }
        }

        return b_res;
    }

    /**
     * Builds a borderless dialog from form_layout listing five matches with their result icons.
     * Both arrays must hold at least five entries. Index 0 fills textView5/imageView5 and index 4
     * fills textView1/imageView1, so array order runs against the view id numbers.
     */
    public static void callPopup(String[] form, String[] partidos, Context context){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.form_layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.back_popup));
        }

        final TextView[] textViews_Part = new TextView[5];
        textViews_Part[0] = (TextView) dialog.findViewById(R.id.textView5);
        textViews_Part[1] = (TextView) dialog.findViewById(R.id.textView4);
        textViews_Part[2] = (TextView) dialog.findViewById(R.id.textView3);
        textViews_Part[3] = (TextView) dialog.findViewById(R.id.textView2);
        textViews_Part[4] = (TextView) dialog.findViewById(R.id.textView1);

        final ImageView[] imageViews_Form = new ImageView[5];
        imageViews_Form[0] = (ImageView) dialog.findViewById(R.id.imageView5);
        imageViews_Form[1] = (ImageView) dialog.findViewById(R.id.imageView4);
        imageViews_Form[2] = (ImageView) dialog.findViewById(R.id.imageView3);
        imageViews_Form[3] = (ImageView) dialog.findViewById(R.id.imageView2);
        imageViews_Form[4] = (ImageView) dialog.findViewById(R.id.imageView1);

        for(int n_formRec = 0; n_formRec < 5; n_formRec++){
            // Match text is parsed as HTML, then cleared below for any slot whose form entry is
            // not G, E or P, including the null entries fillForm leaves for a short form string.
            textViews_Part[n_formRec].setText(Html.fromHtml(partidos[n_formRec]));
            if("G".equals(form[n_formRec]))
                imageViews_Form[n_formRec].setImageResource(R.drawable.form_g);
            else if("E".equals(form[n_formRec]))
                imageViews_Form[n_formRec].setImageResource(R.drawable.form_e);
            else if("P".equals(form[n_formRec]))
                imageViews_Form[n_formRec].setImageResource(R.drawable.form_p);
            else  {// Si no hay partido, no mostramos su texto
                imageViews_Form[n_formRec].setImageResource(R.drawable.form_0);
                textViews_Part[n_formRec].setText("");
            }
        }

        // A tap anywhere on the main layout closes the dialog.
        final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.mainLayout);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private static void setText(TextView View, String Text){
        View.setText(Text);
    }

    /**
     * Returns the row View for adapter position pos. Rows on screen are live children, found by
     * offset from the first visible position: with positions 10 to 14 visible, pos 12 is child 2.
     * For any other position the adapter builds a new, detached view without a recycled one, so
     * changes to it do not appear on screen.
     */
    public static View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Shows the score when the match has a result, otherwise its scheduled day. goles() is read as
     * home goals at index 0 and away goals at index 1.
     */
    public static void loadResult(Context context, TextView resL, TextView resV,
                                    View linRes,
                                    TextView parte,
                                    TextView status, ImageView imgStatus,
                                    QuinielaData data,
                                    int nPartido){

        if (data.getResultado(nPartido) != null) {
            resL.setText(String.valueOf(data.goles(nPartido)[0]));
            resV.setText(String.valueOf(data.goles(nPartido)[1]));
            linRes.setVisibility(View.VISIBLE);

            parte.setText(data.getParte(nPartido));
            parte.setVisibility(View.VISIBLE);

            // With a result, the status text and its icon show only when the status contains an
            // apostrophe; otherwise both are hidden.
            if (data.getStatus(nPartido) != null && data.getStatus(nPartido).contains("'")) {
                status.setVisibility(View.VISIBLE);
                imgStatus.setVisibility(View.VISIBLE);
                status.setText(data.getStatus(nPartido));
            } else {
                imgStatus.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
            }

        } else {
            // Without a result the day goes into the same status view, and the score and parte
            // views are hidden.
            status.setText(data.getDia(nPartido));
            imgStatus.setVisibility(View.VISIBLE);
            status.setVisibility(View.VISIBLE);
            parte.setVisibility(View.GONE);
            linRes.setVisibility(View.GONE);
        }
    }

    /**
     * Values are fractions of one, as DecimalFormat's percent pattern multiplies by 100.
     */
    public static void loadPercent(Context context, TextView Perc1, TextView PercX, TextView Perc2,
                                   TextView PercLAE1, TextView PercLAEX, TextView PercLAE2,
                                   View linPercentBet,
                                   View linPercLAE1, View linPercLAEX, View linPercLAE2,
                                   QuinielaData data,
                                   int numPartido){

        // 0.456 shows as "45.6%" with the first pattern and as "46%" with the LAE pattern.
        DecimalFormat decimalFormat = new DecimalFormat("#0.0%");
        DecimalFormat decimalFormatLAE = new DecimalFormat("#0%");
        // All three betting values must be positive, and a zero in any one hides the whole block,
        // leaving the LAE rows' visibility untouched. The LAE rows follow the same all-positive
        // rule on their own.
        if (data.perc1 [numPartido] > 0 && data.percX[numPartido] > 0 && data.perc2[numPartido] > 0){
            Perc1.setText(decimalFormat.format(data.perc1[numPartido]));
            PercX.setText(decimalFormat.format(data.percX[numPartido]));
            Perc2.setText(decimalFormat.format(data.perc2[numPartido]));
            if (data.percLAE1[numPartido] > 0 && data.percLAEX[numPartido] > 0 && data.percLAE2[numPartido] > 0){
                PercLAE1.setText(decimalFormatLAE.format(data.percLAE1[numPartido]));
                PercLAEX.setText(decimalFormatLAE.format(data.percLAEX[numPartido]));
                PercLAE2.setText(decimalFormatLAE.format(data.percLAE2[numPartido]));
                linPercLAE1.setVisibility(View.VISIBLE);
                linPercLAE2.setVisibility(View.VISIBLE);
                linPercLAEX.setVisibility(View.VISIBLE);
            }else{
                linPercLAE1.setVisibility(View.GONE);
                linPercLAE2.setVisibility(View.GONE);
                linPercLAEX.setVisibility(View.GONE);
            }
            linPercentBet.setVisibility(View.VISIBLE);
        }else{
            linPercentBet.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds tableLayout as a header plus one row per past result of match numQuiniela. It hides
     * the table when there is no list or hasData() is false.
     */
    public static void loadHistoric(Context context, TableLayout tableLayout, QuinielaData quiniela,
                                    int numQuiniela){

        String localTeamName = quiniela.homeTeam[numQuiniela];
        String visitTeamName = quiniela.awayTeam[numQuiniela];

        // Old rows are removed first so repeated calls do not stack duplicates.
        tableLayout.removeAllViews();

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (quiniela.historicalResultList[numQuiniela] != null && quiniela.historicalResultList[numQuiniela].hasData()) {
            int i_jsonList = 0;
            int total_hist = quiniela.historicalResultList[numQuiniela].theList.size();

            tableLayout.setVisibility(View.VISIBLE);
            View view_header_hist = inflater.inflate(R.layout.historical_results_title, null);
            tableLayout.addView(view_header_hist);

            for (JsonHistoricalResult historical : quiniela.historicalResultList[numQuiniela].theList) {
                final View viewRow = inflater.inflate(R.layout.historical_results_row, null);
                final TextView temporadaTV = (TextView) viewRow.findViewById(R.id.temporada);
                final TextView localTV = (TextView) viewRow.findViewById(R.id.table_local);
                final TextView resultTV = (TextView) viewRow.findViewById(R.id.table_result);
                final TextView visitTV = (TextView) viewRow.findViewById(R.id.table_visit);
                final ImageView iconTV = (ImageView) viewRow.findViewById(R.id.icon);

                temporadaTV.setText(historical.getFecha());
                // Every row names the teams in the quiniela's current home/away order, while the
                // score comes from the entry as "g_h - g_a".
                localTV.setText(localTeamName);
                resultTV.setText(historical.g_h + " - " + historical.g_a);
                visitTV.setText(visitTeamName);
                iconTV.setImageResource(historical.getCompetition().imgResource);

                if (tableLayout != null) tableLayout.addView(viewRow);
                // Counting rows against the list size finds the last one, which alone gets the
                // boxf background; with three results only the third row does.
                i_jsonList++;
                if (i_jsonList == total_hist)
                    viewRow.setBackgroundResource(R.drawable.boxf);
                Log.i(TAG, "[JSON] Historical shown");
            }
        }else {
            if (tableLayout != null) tableLayout.setVisibility(View.GONE);
            Log.i(TAG, "[JSON] Historical not shown");
        }
    }

    public static void loadHistoric(Context context, String json) {
    }
}
