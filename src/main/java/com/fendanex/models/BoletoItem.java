/*
 * Builds a list row from a title and data string, optionally tied to a Boleto or a TopQuini, and
 * opens QuinielaDetailActivity when tapped. getLayout highlights the row whose boleto name matches
 * Data.selectedQuini and bolds boleto titles with an icon. onClick stores the boleto as selected
 * and opens its detail, or sends the TopQuini when there is no boleto.
 */
package com.fendanex.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fendanex.quiniela.Main;
import com.fendanex.quiniela.QuinielaDetailActivity;
import com.fendanex.quiniela.R;
import com.fendanex.quiniela.data.Boleto;
import com.fendanex.quiniela.data.Data;
import com.fendanex.views.TypefaceSpan;

import java.util.Objects;

public class BoletoItem extends ViewItem {
    Boleto boleto;
    String data;
    /**
     * Read on click only when boleto is null.
     */
    TopQuini penyaData;
    String title;

    public BoletoItem(String title, String data, Boleto boleto, TopQuini penyaData, String uri) {
        this.title = title;
        this.data = data;
        this.linkType = uri;
        this.layoutId = R.layout.data_item;
        this.boleto = boleto;
        this.penyaData = penyaData;
    }

    @Override // com.fendanex.models.ViewItem
    public View getLayout(ViewGroup group) {
        Typeface bf = TypefaceSpan.Typefaces.get(group.getContext(), TypefaceSpan.FLUID_BOLD);
        View layout = super.getLayout(group);
        TextView tvDate = (TextView) layout.findViewById(R.id.title);
        tvDate.setText(this.title);
        ((TextView) layout.findViewById(R.id.data)).setText(this.data);
        // The null check on Data.selectedQuini means no row is highlighted until some quini has
        // been selected.
        if (this.boleto != null && Data.selectedQuini != null && Objects.equals(Data.selectedQuini, this.boleto.nombre)) {
            layout.setBackgroundColor(ContextCompat.getColor(layout.getContext(), R.color.quiniela_selected));
        }
        // Every non-null boleto shows the icon and a bold title. ELIGE8 keeps the layout's own
        // icon, while any other tipo swaps in the quiniela drawable.
        if (this.boleto != null && this.boleto.tipo == Boleto.ELIGE8) {
            ((ImageView) layout.findViewById(R.id.elige8Icon)).setVisibility(View.VISIBLE);
            tvDate.setTypeface(bf, Typeface.BOLD);
        }
        // This runs after the ELIGE8 branch and tests the literal 3, so for any tipo other than 3
        // the icon image becomes the quiniela drawable.
        if (this.boleto != null && this.boleto.tipo != 3) {
            ImageView img = (ImageView) layout.findViewById(R.id.elige8Icon);
            img.setImageResource(R.drawable.quiniela);
            img.setVisibility(View.VISIBLE);
            tvDate.setTypeface(bf, Typeface.BOLD);
        }
        return layout;
    }

    @Override // com.fendanex.models.ViewItem
    public void onClick(Context context) {
        super.onClick(context);
        // Clicks from other contexts get only the superclass handling; a boleto takes priority
        // over penyaData.
        if (context instanceof Main) {
            if (this.boleto != null) {
                Data.setSelectedQuini(context, this.boleto.nombre, true);
                viewQuinielaDetail((Main) context, this.boleto.nombre);
                return;
            }
            TopQuini topQuini = this.penyaData;
            if (topQuini != null) {
                viewQuinielaDetail((Main) context, topQuini);
            }
        }
    }

    /**
     * Sends the boleto name under "name", while the other overload sends a whole TopQuini under
     * "topQuini". Both use request code 1, so Main's onActivityResult gets the same code from
     * either.
     */
    private void viewQuinielaDetail(Main ctx, String name) {
        Intent intent = new Intent(ctx, QuinielaDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        intent.putExtras(bundle);
        ctx.startActivityForResult(intent, 1);
    }

    private void viewQuinielaDetail(Main ctx, TopQuini topQuini) {
        Intent intent = new Intent(ctx, QuinielaDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("topQuini", topQuini);
        intent.putExtras(bundle);
        ctx.startActivityForResult(intent, 1);
    }
}
