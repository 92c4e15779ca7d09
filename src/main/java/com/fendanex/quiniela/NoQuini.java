package com.fendanex.quiniela;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.fendanex.models.MatchItem;
import com.fendanex.models.SeparatorItem;
import com.fendanex.models.TextItem;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.QuinielaData;
import com.fendanex.quiniela.views.QuinielaActivity;

/**
 * "Más partidos": the matches outside the quiniela (Data.qdNoQuini) of the competitions chosen in
 * settings, in rows like the main screen's; a tap opens the match.
 */
public class NoQuini extends QuinielaActivity implements QuinielaDataListener {

    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(R.layout.no_quini, "Más partidos", false, false);
        container = findViewById(R.id.container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Data.registerListener(this);
        show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Data.unregisterListener(this);
    }

    private void show() {
        container.removeAllViews();
        QuinielaData qd = Data.qdNoQuini;
        SeparatorItem separator = new SeparatorItem();
        if (qd == null || qd.dataLength == 0) {
            container.addView(new TextItem("No hay más partidos de las competiciones elegidas", "none").getLayout(container));
            return;
        }
        for (int i = 0; i < qd.dataLength; i++) {
            MatchItem item = new MatchItem(i + 1, qd.comp[i], qd.homeTeam[i], qd.awayTeam[i], qd.inicio[i],
                    qd.getResultado(i), qd.getSigno(i), MatchItem.NOT_DEFINED, qd.getDia(i), qd.getStatus(i), qd.tv[i],
                    qd.hasComments(i), qd.hasStarted(i), "", true, null);
            container.addView(item.getLayout(container));
            container.addView(separator.getLayout(container));
        }
        overrideFonts();
    }

    @Override
    public void onDataChange(android.content.Context context, QuinielaData data, boolean updated, boolean fromCache) {
        runOnUiThread(this::show);
    }
}
