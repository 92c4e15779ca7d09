/*
 * Represents one numbered row of a quiniela list. The constructor turns a "home-away" result
 * string into two scores, getLayout binds names, score, sign, date and status into the match_item
 * layout and decides which of them show, and setColors then colours the sign by comparing it with
 * the predicted column of the selected ticket. A tap runs the base class handler and then opens
 * MatchDetail, passing the 1-based id converted to a 0-based index into the shared QuinielaData.
 * Rows depend on static state in Data (qdDisp, qdNoQuini, selectedQuini and the display flags)
 * being filled before they are drawn or clicked.
 */
package com.fendanex.models;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendanex.quiniela.MatchDetail;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.data.Boleto;
import com.fendanex.quiniela.data.Competition;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.QuinielaData;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.LayoutUtils;

import java.util.Date;
import java.util.Objects;

public class MatchItem extends ViewItem {

    public static final int NOT_DEFINED = 0;
    public static final int HIT = 1;
    public static final int FAILED = 2;
    int id;
    String hour;
    Competition competition;
    String homeTeam;
    String awayTeam;
    Date startDate;
    int homeScore;
    int awayScore;
    String sign;
    int signColor;
    String day;
    String status;
    String tv;
    boolean hasComments;
    boolean hasStarted;
    String debugString;
    boolean noQuini;

    /**
     * Ticket key that setColors uses to look up bestCol and boletos. When it is null, setColors
     * stores Data.selectedQuini here, so the row keeps that choice on later redraws.
     */
    String currentQuini;

    public MatchItem(int id, Competition c, String hTeam, String aTeam, Date startDate, String result,
                     String sign, int signColor, String day, String status, String tv, boolean hasComments, boolean started, String db, boolean nq, String currentQuini) {

        this.id = id;
        this.competition = c;
        this.homeTeam = hTeam;
        this.awayTeam = aTeam;
        this.startDate = startDate;
        this.homeScore = 0;
        this.awayScore = 0;
        // A result like "2-1" yields 2 and 1. A null result, one without exactly one dash (such as
        // "2-1-0") or one with an unparsable side leaves both scores at 0, because awayScore is
        // only set after homeScore has parsed.
        if (result != null) {
            String[] parts = result.split("-");
            if (parts.length == 2) {
                try {
                    homeScore = Integer.parseInt(parts[0].trim());
                    awayScore = Integer.parseInt(parts[1].trim());
                } catch (NumberFormatException nfe) {
                    homeScore = 0;
                    Log.d("MatchItem", "Error parsing result: " + result);
                }
            }
        }
        this.sign = sign;
        this.signColor = signColor;
        this.day = day;
        this.status = status;
        this.tv = tv;
        this.hasComments = hasComments;
        this.hasStarted = started;

        this.debugString = db;
        this.noQuini = nq;
        this.currentQuini = currentQuini;

        // linkType "match" matches no case in ViewItem.onClick, so the base click does nothing and
        // only the match handling in this class runs.
        linkType = "match";
        layoutId = R.layout.match_item;
    }

    public View getLayout(ViewGroup parent) {
        View rowView = super.getLayout(parent);
        TextView tNum = rowView.findViewById(R.id.number);
        tNum.setText(String.valueOf(id));
        ImageView iComp = rowView.findViewById(R.id.competitionIcon);
        if (competition != null)
            iComp.setImageResource(competition.imgResource);
        ((TextView) rowView.findViewById(R.id.homeTeam)).setText(homeTeam);
        ((TextView) rowView.findViewById(R.id.awayTeam)).setText(awayTeam);
        ((TextView) rowView.findViewById(R.id.debugText)).setText(debugString);
        ((TextView) rowView.findViewById(R.id.tvText)).setText(tv);
        ImageView iComent = rowView.findViewById(R.id.commentsIcon);
        TextView tvResult = rowView.findViewById(R.id.result);
        tvResult.setText(homeScore + " - " + awayScore);
        TextView tvSign = rowView.findViewById(R.id.sign);
        tvSign.setText(this.sign);
        if (this.id == 15) {
            tvSign.setTextSize(15);
        }
        // Two-character signs containing M get a fixed width of 80 pixels, because LayoutParams
        // takes raw pixels; this replaces the layout's own params for the sign view.
        if (("2M".equals(sign)) || ("M2".equals(sign)) || ("1M".equals(sign)) || ("M1".equals(sign)) || ("M0".equals(sign)) || ("0M".equals(sign)) || ("MM".equals(sign))) {
            tvSign.setLayoutParams(new LinearLayout.LayoutParams(80, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView tvWrongSign = rowView.findViewById(R.id.wrong_sign);
        // Cleared here so the text stays empty if setColors returns early for lack of a ticket.
        tvWrongSign.setText("");
        TextView tDate = rowView.findViewById(R.id.date);
        tDate.setText(this.day);
        TextView tStatus = rowView.findViewById(R.id.status);
        tStatus.setText(this.status);
        TextView tTime = rowView.findViewById(R.id.time);

        // Hora
        tTime.setText(hour);

        // The time view is always hidden, whatever hour holds.
        tTime.setVisibility(View.GONE);

        if (this.hasComments) {
            iComent.setVisibility(View.VISIBLE);
        } else {
            iComent.setVisibility(View.GONE);
        }
        // The result shows only once the match has started. The sign also needs a start, and shows
        // only for quiniela rows, where noQuini is false.
        if (this.hasStarted) {
            tvResult.setVisibility(View.VISIBLE);
            if (!this.noQuini) {
                tvSign.setVisibility(View.VISIBLE);
            } else {
                tvSign.setVisibility(View.GONE);
            }
        } else {
            tvResult.setVisibility(View.GONE);
            tvSign.setVisibility(View.GONE);
        }
        // A "Canc." status with a non-zero score forces the sign visible, even when the match has
        // not started or the row is a noQuini row.
        if (Objects.equals(status, "Canc.") && !(homeScore == 0 && awayScore == 0)) {

            tvSign.setVisibility(View.VISIBLE);
        }

        // Started matches and "Canc." matches show the status text in place of the date.
        if (this.hasStarted || Objects.equals(status, "Canc.")) {
            tDate.setVisibility(View.GONE);
            tStatus.setVisibility(View.VISIBLE);
        } else {
            tDate.setVisibility(View.VISIBLE);
            tStatus.setVisibility(View.GONE);
        }
        if (Data.showNumbers) tNum.setVisibility(View.VISIBLE);
        else tNum.setVisibility(View.GONE);
        if (this.noQuini) iComp.setVisibility(View.VISIBLE);
        else iComp.setVisibility(View.GONE);

        // setColors runs after all visibility choices. It only sets colours and the wrong-sign
        // text, so it never changes which views are shown.
        setColors(parent.getContext(), tvSign, tvWrongSign);

        if (Data.showFailedQuini && !noQuini) tvWrongSign.setVisibility(View.VISIBLE);
        else tvWrongSign.setVisibility(View.GONE);

        return rowView;
    }

    /**
     * Uses Data.qdNoQuini for noQuini rows and Data.qdDisp otherwise, and stops if that data is
     * null or either team at index id - 1 is missing. A started match opens MatchDetail only when
     * its result is non-empty, while a match not yet started always does. The extras carry
     * noQuini, started and the 0-based index. The activity is launched with request code 1 only
     * when the context is a QuinielaActivity, so a click from any other context does nothing.
     */
    public void onClick(Context context) {
        super.onClick(context);

        // Quiniela activa (por si se están viendo partidos del resto del día).
        QuinielaData qdDisp;
        qdDisp = Data.qdDisp;
        if (noQuini) {
            qdDisp = Data.qdNoQuini;
        }
        if (qdDisp == null) return;
        if ((qdDisp.homeTeam[this.id - 1] == null) || (qdDisp.awayTeam[this.id - 1] == null))
            return;

        if (((qdDisp.matchStarted((this.id) - 1)))) {
            if (!"".equals(qdDisp.getResultado(this.id - 1))) {
                // Abrimos MatchDetail
                Intent itMatch = new Intent(context, MatchDetail.class);
                itMatch.putExtra("noQuini", this.noQuini);
                itMatch.putExtra("started", true);
                itMatch.putExtra("id", this.id - 1);
                if (context instanceof QuinielaActivity) {
                    ((QuinielaActivity) context).startActivityForResult(itMatch, 1);
                }
            }
        } else { // Not started
            // Abrimos MatchDetail
            Intent itMatch = new Intent(context, MatchDetail.class);
            itMatch.putExtra("noQuini", this.noQuini);
            itMatch.putExtra("started", false);
            itMatch.putExtra("id", this.id - 1);
            if (context instanceof QuinielaActivity) {
                ((QuinielaActivity) context).startActivityForResult(itMatch, 1);
            }
        }
    }

    /**
     * Finds the predicted column for currentQuini, trying Data.qdDisp.bestCol first and then the
     * ticket's getQuinielaBase(). It splits the column on "-" and takes this row's entry. The sign
     * counts as a hit when it occurs as a substring of that prediction (String.contains), so a
     * prediction of "1X" matches a sign of "1" or "X".
     */
    private void setColors(Context context, TextView tvSign, TextView tvWrongSign) {
        // Si no esta definido, cogemos la posicion seleccionada por defecto.
        if (currentQuini == null) currentQuini = Data.selectedQuini;
        if (currentQuini == null) return;

        String quiniela = "";
        String quinielaCol;

        int intID = this.id - 1;
        quinielaCol = Data.qdDisp.bestCol.get(currentQuini);
        if (quinielaCol == null) {
            Boleto boleto = Data.qdDisp.boletos.get(currentQuini);
            if (boleto != null) {
                quinielaCol = boleto.getQuinielaBase(); // coger quiniela actual;
            }
        }
        if (quinielaCol != null) {
            String quiniArray[] = quinielaCol.split("-");
            // Rows 1 to 14 read entry intID directly. Row 15 (intID 14) needs entries 14 and 15,
            // so it stays empty when the column has fewer than 16 entries.
            if ((quiniArray.length > intID) && (intID != 14)) {
                quiniela = Data.standarize(quiniArray[intID]);

            }
            else if (intID == 14) {
                // Pleno al 15: combinamos los signos de ambos equipos
                if (quiniArray.length > intID + 1) {
                    String signo1 = quiniArray[intID];
                    String signo2 = quiniArray[intID + 1];
                    quiniela = "";
                    // Pairs each character of the first entry with each character of the second.
                    // For example, entries "12" and "M" give " 1M 2M", which the contains checks
                    // below compare against the sign.
                    for (int p = 0; p < signo1.length(); p++)
                        for (int p2 = 0; p2 < signo2.length(); p2++)
                            quiniela += " " + signo1.substring(p, p + 1) + signo2.substring(p2, p2 + 1);
                }
            }
        }

        int color_verde = ContextCompat.getColor(context, R.color.verde);
        int color_rojo = ContextCompat.getColor(context, R.color.rojo);
        int color_amarillo = ContextCompat.getColor(context, R.color.amarillo);

        // High-contrast mode colours the sign's background; otherwise its text is coloured. Both
        // branches use green for a hit, red for a miss with the prediction shown in brackets (e.g.
        // "(1M 2M)"), and yellow when there is no sign or no prediction.
        if (LayoutUtils.isHighContrastTextEnabled(context)) {
            if ((this.sign != null) && (!"".equals(quiniela)) && (quiniela.contains(this.sign))) {
                tvSign.setBackgroundColor(color_verde);
                tvWrongSign.setText("");
            } else if ((this.sign != null) && (!quiniela.isEmpty()) && (!quiniela.contains(this.sign))) {
                tvSign.setBackgroundColor(color_rojo);
                tvWrongSign.setText("(" + quiniela.trim() + ")");
            } else {
                tvSign.setBackgroundColor(color_amarillo);
                tvWrongSign.setText("");
            }
        } else {
            if ((this.sign != null) && (!"".equals(quiniela)) && (quiniela.contains(this.sign))) {
                tvSign.setTextColor(color_verde);
                tvWrongSign.setText("");
            } else if ((this.sign != null) && (!quiniela.isEmpty()) && (!quiniela.contains(this.sign))) {
                tvSign.setTextColor(color_rojo);
                tvWrongSign.setText("(" + quiniela.trim() + ")");
            } else {
                tvSign.setTextColor(color_amarillo);
                tvWrongSign.setText("");
            }
        }
    }
}
