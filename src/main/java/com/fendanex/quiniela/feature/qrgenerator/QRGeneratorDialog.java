/*
 * Turns a coded quiniela string into one or more QR code texts of the form 'P=3;W=0;.N=...;' and
 * shows them in an AlertDialog with a price. A setQuiniela method fills code, or codes and
 * precios, and must run before show. When setQuinielaSencilla has met more than eight columns,
 * show uses a paginated layout whose arrows call setPage; otherwise it uses a single page. Input
 * columns are separated by '~' and signs by '-', with entries 15 and 16 of a column taken as the
 * pleno.
 */
package com.fendanex.quiniela.feature.qrgenerator;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendanex.quiniela.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.glxn.qrgen.android.QRCode;

public class QRGeneratorDialog extends AlertDialog.Builder {
    ImageView leftArrow;
    ImageView rightArrow;
    /**
     * Negative so they never clash with the page indexes that setPage also accepts.
     */
    private static final int PREV = -100;
    private static final int NEXT = -101;
    private AlertDialog mAlertDialog;

    private String code = "";
    /**
     * Zero-based index into codes; showPaginated resets it to 0.
     */
    private int page = 1;
    private ArrayList<String> codes = new ArrayList<>();
    private String precio = "--";
    private ArrayList<String> precios = new ArrayList<>();

    private boolean pagination = false;
    private Context mContext;

    public QRGeneratorDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public AlertDialog show() {
        if(pagination){
            return showPaginated();
        }else{
            return showOnePage();
        }
    }

    private AlertDialog showPaginated() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.qr_dialog, null);

        view.findViewById(R.id.close).setOnClickListener(v -> mAlertDialog.dismiss());

        view.findViewById(R.id.pagination).setVisibility(View.VISIBLE);
        leftArrow = view.findViewById(R.id.buttonLeft);
        leftArrow.setOnClickListener(v -> setPage(PREV));
        rightArrow = view.findViewById(R.id.buttonRight);
        rightArrow.setOnClickListener(v -> setPage(NEXT));

        super.setView(view);
        // setPage runs after show so that mAlertDialog exists and its views can be updated.
        mAlertDialog = super.show();
        setPage(0);
        return mAlertDialog;
    }

    private AlertDialog showOnePage() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.qr_dialog, null);

        view.findViewById(R.id.close).setOnClickListener(v -> mAlertDialog.dismiss());

        // An empty code, for example when no setQuiniela call produced one, leaves the QR image
        // blank.
        if (!"".equals(code)) {
            Bitmap bitmap = QRCode.from(code).bitmap();
            ImageView imageView = view.findViewById(R.id.qr);
            imageView.setImageBitmap(bitmap);
        }

        TextView precioValue = view.findViewById(R.id.price);
        precioValue.setText(Html.fromHtml(precio));

        super.setView(view);
        mAlertDialog = super.show();
        return mAlertDialog;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public void setQuinielaReducida(String quiniela) {
        // The first 13 signs each end with a comma and the 14th has none. With at least 16 parts,
        // parts 15 and 16 follow as ':a-b', so p1..p16 give '.1=p1,...,p13,p14:p15-p16;'.
        StringBuilder codeBuilder = new StringBuilder("P=3;W=0;.1=");
        String[] colum = quiniela.split("-");
        for (int i = 0; i < 13; i++) {
            if (colum.length > i){
                codeBuilder.append(colum[i]).append(",");
            }
        }
        if(colum.length > 13){
            codeBuilder.append(colum[13]);
        }
        if(colum.length > 15){
            codeBuilder.append(":").append(colum[14]).append("-").append(colum[15]);
        }
        code = codeBuilder.append(";").toString();
    }

    public void setQuinielaMultiple(String quiniela) {
        StringBuilder codeBuilder = new StringBuilder("P=3;W=0;.1=");
        // Same layout as setQuinielaReducida, after stripping the '~' column terminators.
        String[] colum = quiniela.replace("~","").split("-");
        for (int i = 0; i < 13; i++) {
            if (colum.length > i){
                codeBuilder.append(colum[i]).append(",");
            }
        }
        if(colum.length > 13){
            codeBuilder.append(colum[13]);
        }
        if(colum.length > 15){
            codeBuilder.append(":").append(colum[14]).append("-").append(colum[15]);
        }
        code = codeBuilder.append(";").toString();
    }

    public void setQuinielaSencilla(String quiniela) {
        String[] colum = quiniela.split("~");
        // Two to eight columns fit one code, and more are split across pages; a single column
        // leaves code unchanged. split drops trailing empty pieces, so a string ending in '~'
        // counts only its columns.
        if(colum.length >= 2 && colum.length <= 8) {
            setQuinielaSencillaSinPaginacion(colum);
        }
        if(colum.length > 8) {
            setQuinielaSencillaConPaginacion(colum);
        }
    }

    private void setQuinielaSencillaSinPaginacion(String[] colum) {
        String[] firstColumn = colum[0].split("-");
        String codeAux = "P=3;W=0;.1=";
        // Signs are concatenated without separators. Only the first column carries the pleno, and
        // later columns are numbered .2, .3 and so on.
        for (int i = 0; i < 14; i++) {
            if (firstColumn.length > i){
                codeAux = codeAux + firstColumn[i];
            }
        }
        if(firstColumn.length > 15){
            codeAux = codeAux + ":" + firstColumn[14] + "-" + firstColumn[15];
        }
        for (int s = 1; s < colum.length; s++) {
            String[] codeS = colum[s].split("-");
            codeAux = codeAux + "."+ String.valueOf(s + 1) +"=";
            for (int i = 0; i < 14; i++) {
                if (codeS.length > i){
                    codeAux = codeAux + codeS[i];
                }
            }
        }
        code = codeAux+";";
    }

    private void setQuinielaSencillaConPaginacion(String[] colum) {
        pagination = true;
        codes.clear();
        precios.clear();
        String codeAux = "";
        String previousPleno = "";
        // s is the number the next column gets on the current ticket, from 1 to 8; reaching 9
        // means the ticket is full.
        int s = 1;
        int totalColum = colum.length;
        for (int i = 0; i <  totalColum; i++) {
            String[] num = colum[i].split("-");
            String pleno = num.length > 15 ? num[14]+"-"+num[15] : "";
            // A full ticket, or the last two columns share the pleno and go together on the next ticket
            if (s == 9 || (i == totalColum-2 && s == 8 && pleno.equals(colum[i+1].split("-").length > 15 ? colum[i+1].split("-")[14]+"-"+colum[i+1].split("-")[15] : ""))) {
                codes.add("P=3;W=0;" + codeAux + ";");
                precios.add(getPrecio(s-1));
                codeAux = "";
                s = 1;
            }
            // A pleno change also starts a new ticket, because getColumnaCode writes the pleno
            // only on column 1. With nine columns of one pleno, seven go on ticket one (5.25€) and
            // the last two on ticket two (1.50€); with ten, eight go on the first and two on the
            // second.
            if(s > 1 && !previousPleno.equals(pleno)){
                codes.add("P=3;W=0;" + codeAux + ";");
                precios.add(getPrecio(s - 1));
                codeAux = "";
                s = 1;
            }
            codeAux = codeAux + getColumnaCode(colum[i], s );
            previousPleno = pleno;
            s++;
        }
        if(!"".equals(codeAux)) {
            codes.add("P=3;W=0;" + codeAux + ";");
        }
        // Price of the last ticket, s-1 being its column count.
        precios.add(getPrecio(s-1));
    }

    private String getPrecio(int s) {
        // Charges 0.75 per column, formatted with the default locale's decimal separator, so 8
        // columns give 6.00€.
        DecimalFormat format = new DecimalFormat("0.00\u20AC");
        return format.format(s * 0.75);
    }

    private String getColumnaCode(String colum, int j) {
        String codeS = "."+ String.valueOf(j) +"=";
        String[] code = colum.split("-");
        for (int i = 0; i < 14; i++) {
            if (code.length > i){
                codeS = codeS + code[i];
            }
        }
        // The pleno is written only for the ticket's first column.
        if(j==1 && code.length > 15){
            codeS = codeS + ":" + code[14] + "-" + code[15];
        }
        return codeS;
    }

    public boolean isSet(){
        // Returns true regardless of what has been set.
        return true;
    }

    public void setPage(int page) {
        // NEXT and PREV move one step within 0..codes.size()-1. Any value of 0 or more jumps
        // straight to that index, which must exist in codes.
        if(page == NEXT && this.page < codes.size() - 1){
            this.page++;
        }
        if(page == PREV && this.page > 0){
            this.page--;
        }
        if(page >= 0){
            this.page = page;
        }
        code = codes.get(this.page);
        precio = precios.get(this.page);
        Bitmap bitmap = QRCode.from(code).bitmap();
        // Null until showPaginated has shown the dialog. The arrows below are only assigned there,
        // so setPage needs showPaginated to have run.
        if(mAlertDialog != null) {
            ((ImageView) mAlertDialog.findViewById(R.id.qr)).setImageBitmap(bitmap);
            ((TextView) mAlertDialog.findViewById(R.id.title)).setText("BOLETO\n" + (this.page + 1));
            ((TextView) mAlertDialog.findViewById(R.id.price)).setText(Html.fromHtml(precio));
        }
        // The arrows hide at the first and last page.
        leftArrow.setVisibility(this.page>0?View.VISIBLE:View.INVISIBLE);
        rightArrow.setVisibility(this.page>=codes.size()-1?View.INVISIBLE:View.VISIBLE);

    }
}
