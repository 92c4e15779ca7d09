package com.fendanex.quiniela;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.fendanex.models.DataItem;
import com.fendanex.models.HeaderItem;
import com.fendanex.models.SeparatorItem;
import com.fendanex.models.TextItem;
import com.fendanex.models.TopQuini;
import com.fendanex.quiniela.data.Boleto;
import com.fendanex.quiniela.data.Columna;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.QuinielaData;
import com.fendanex.quiniela.views.QuinielaActivity;

import java.text.DecimalFormat;

/**
 * One quiniela of the jornada on screen, against its results: a boleto of the user (extra
 * "name") or a peña (extra "topQuini"). Each column is shown with its signs, the failed ones
 * marked, and its hits; then the hits by category and, once published, the prizes.
 */
public class QuinielaDetailActivity extends QuinielaActivity {

    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.no_quini, "Quiniela", false, false);
        container = findViewById(R.id.container);
        QuinielaData qd = Data.qdDisp;
        Bundle extras = getIntent().getExtras();
        String name = extras == null ? null : extras.getString("name");
        TopQuini topQuini = extras == null ? null : (TopQuini) extras.getSerializable("topQuini");
        if (qd != null && name != null && qd.boletos.get(name) != null) {
            showBoleto(qd, qd.boletos.get(name));
        } else if (qd != null && topQuini != null) {
            showPenya(qd, topQuini);
        } else {
            container.addView(new TextItem("Quiniela no disponible", "none").getLayout(container));
        }
        overrideFonts();
    }

    private void showBoleto(QuinielaData qd, Boleto b) {
        setTitleBarText(b.nombre);
        container.addView(new HeaderItem(b.nombre + " - " + b.getTipo(), true).getLayout(container));
        container.addView(new DataItem("Aciertos", b.getAciertos(true) + "/" + b.getPartidos(), "none").getLayout(container));
        Columna[] columnas = new Columna[b.getColumnas()];
        for (int i = 0; i < columnas.length; i++) columnas[i] = b.getColumna(i);
        showColumns(qd, columnas);
        Integer[] desglose = b.getAciertosExt(true, true);
        showPrizes(qd, desglose);
    }

    private void showPenya(QuinielaData qd, TopQuini penya) {
        setTitleBarText(penya.getName());
        container.addView(new HeaderItem(penya.getName() + " - " + penya.getQname(), true).getLayout(container));
        container.addView(new DataItem(penya.getType(), penya.getHits() + "/" + penya.getTotal(), "none").getLayout(container));
        showColumns(qd, penya.getColumnas());
        Integer[] desglose = new Integer[16];
        for (int i = 0; i < 16; i++) desglose[i] = penya.getPrizes().getOrDefault(i, 0);
        showPrizes(qd, desglose);
    }

    /** Each column's signs, a failed sign in brackets, and its hits. */
    private void showColumns(QuinielaData qd, Columna[] columnas) {
        container.addView(new HeaderItem("COLUMNAS", true).getLayout(container));
        for (int c = 0; c < columnas.length; c++) {
            Columna col = columnas[c];
            if (col == null) continue;
            StringBuilder sb = new StringBuilder();
            int hits = 0;
            for (int i = 0; i < 14; i++) {
                String s = col.signos[i] == null ? "" : col.signos[i];
                String result = qd.hasFinished(i) ? qd.getSigno(i) : null;
                boolean failed = result != null && !s.contains(result);
                if (result != null && !failed) hits++;
                sb.append(failed ? "[" + s + "]" : s).append(i == 13 ? "" : " ");
            }
            container.addView(new DataItem((c + 1) + ". " + sb, hits + " ac.", "none").getLayout(container));
        }
        container.addView(new SeparatorItem().getLayout(container));
    }

    private void showPrizes(QuinielaData qd, Integer[] desglose) {
        if (desglose == null) return;
        DecimalFormat formatter = new DecimalFormat("#,##0.00");
        boolean any = false;
        for (int i = 15; i >= 10; i--) {
            if (desglose[i] == null || desglose[i] == 0) continue;
            if (!any) container.addView(new HeaderItem("PREMIOS", true).getLayout(container));
            any = true;
            String premio = Data.hasPremios(qd) ? formatter.format(qd.getPremio(i) * desglose[i]) + " €" : "";
            container.addView(new DataItem(i + " aciertos: " + desglose[i], premio, "none").getLayout(container));
        }
    }
}
