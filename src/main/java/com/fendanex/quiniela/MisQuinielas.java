/*
 * Shows the saved boletos of the current jornada (Data.qdDisp) as a list, and handles creating,
 * importing, changing and sending them. New boletos come from several sources: the input screens,
 * a random generator weighted by the jornada percentages, imported text files, an external
 * advanced-combinations activity, or scanned receipt barcodes. The import, advanced and scan paths
 * each save with Data.saveQuiniela, add to Data.qdDisp.boletos and push with APIMessages.
 * Per-boleto actions are offered through showOptions. update() rebuilds the list on the UI thread
 * after changes, and processCallback handles the published-list replies.
 */
package com.fendanex.quiniela;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.kbeanie.multipicker.api.FilePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenFile;
import com.fendanex.quiniela.data.APIActions;
import com.fendanex.quiniela.data.APIMessages;
import com.fendanex.quiniela.data.Boleto;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.data.QuinielaRandom;
import com.fendanex.quiniela.data.Storage;
import com.fendanex.quiniela.feature.ocr.model.Resguardo;
import com.fendanex.quiniela.feature.ocr.view.QRCodeFromImageActivity;
import com.fendanex.quiniela.feature.ocr.view.ScannedBarcodeActivity;
import com.fendanex.quiniela.feature.qrgenerator.QRGeneratorDialog;
import com.fendanex.quiniela.network.Net;
import com.fendanex.quiniela.network.NetStatus;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.Alert;
import com.fendanex.utils.MyDialogs;
import com.fendanex.utils.PackageUtils;
import com.fendanex.utils.SimpleListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Activity built on QuinielaActivity, whose init(), overrideFonts(), action(), alert() and
 * typeface names are used here. Its mutable fields are changed from UI callbacks, while the import
 * threads write into Data.qdDisp.boletos directly.
 */
public class MisQuinielas extends QuinielaActivity {

    private static final String TAG = "MisQuinielas";

    /**
     * Tags for the add-new menu in newQuiniChoser. They are boxed Integer constants compared with
     * == against item.getTag(). This matches because each list item stores the very same Integer
     * object passed to .tag().
     */
    private static final Integer ACTION_NEW_QUINI = 11;
    private static final Integer ACTION_RANDOM_QUINI = 12;
    private static final Integer ACTION_IMPORT = 13;
    private static final Integer ACTION_ADVANCED = 14;
    private static final Integer ACTION_SCAN = 15;
    private static final Integer ACTION_SCAN_FROM_DISK = 17;
    private static final Integer ACTION_CHOOSE_8 = 16;
    /**
     * Tags for the per-boleto menu built in showOptions. Values 1..7 do not overlap the add-new
     * tags 11..17, and the two sets are used in separate dialogs.
     */
    private static final Integer ACTION_RENAME = 1;
    private static final Integer ACTION_DELETE = 2;
    private static final Integer ACTION_SHARE = 3;
    private static final Integer ACTION_PRINT = 4;
    private static final Integer ACTION_QR = 5;
    private static final Integer ACTION_PUBLISH = 6;
    private static final Integer ACTION_EXPORT = 7;

    /**
     * Number of candidate columns drawn for each generated column, and also the size of the
     * difficulty range. The seek bar runs 0..MAX_RAND-1, that is 0..19, and its value indexes the
     * sorted candidate list.
     */
    private static final int MAX_RAND = 20;

    LinearLayout container;
    LinearLayout warningContainer;

    /**
     * Request code for the system document picker; its result reaches onActivityResult and is
     * passed on to importar(Uri).
     */
    private static final int READ_REQUEST_CODE = 42;

    /**
     * Request codes for the camera scanner and the image scanner. onActivityResult reuses the
     * incoming code to relaunch the same scanner when the user wants another receipt.
     */
    private final int REQUEST_CODE_QR_SCAN = 9001;
    private final int REQUEST_CODE_QR_SCAN_FILE = 9002;
    private final ArrayList<String> docPaths = new ArrayList<>();

    /**
     * Ids of receipts already added in the current scan session. A receipt read twice is reported
     * but not appended again. Cleared when a session starts and after saving.
     */
    private final List<String> scannedIds = new ArrayList<>();

    /**
     * Set only by pickImportFile_multipicker. onActivityResult forwards Picker.PICK_FILE results
     * to it when it is not null.
     */
    FilePicker filePicker = null;

    /**
     * Request code for the advanced-combinations activity; a RESULT_OK reply carries the extras
     * nombre and quiniela.
     */
    static final int ADVANCED_QUINIELA_REQUEST = 1239;

    /**
     * Random-dialog state kept in fields, so the chosen values remain when the dialog is reopened.
     * randomDiff is the seek-bar position (0..19, default 10, mid-range), randomD and randomT are
     * the doubles and triples per column, and randomC is the number of columns to generate.
     */
    private int randomDiff = 10;
    private int randomD = 0;
    private int randomT = 0;
    private int randomC = 1;

    /**
     * Scan session accumulators. scannedQuiniela grows with each new receipt, scannedElige8 holds
     * only the latest receipt's Elige 8, and scannedQuinielaName is the name typed at the end.
     * saveScannedQuiniela resets all three.
     */
    private String scannedQuiniela = "";
    private String scannedQuinielaName;
    private String scannedElige8 = "";

    /**
     * Request ids checked in processCallback. GET_PUBLIC_DATA replaces the published list, and
     * REFRESH_PUBLIC_DATA asks for the list again after a publish change.
     */
    public static final int GET_PUBLIC_DATA = 111;
	public static final int REFRESH_PUBLIC_DATA = 112;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base-class setup with the layout and title. It runs before findViewById so that the
        // views exist.
        init(R.layout.mis_quinielas, "MIS QUINIELAS", true, true);

        container = (LinearLayout) findViewById(R.id.container);
        warningContainer = (LinearLayout) findViewById(R.id.warning_container);

        // Published quinielas are requested only when jornada data is loaded, because the request
        // needs its jornada id.
        if (Data.qdDisp != null)
            APIMessages.getPublishedQuinielas(this,Data.qdDisp.jornada);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mis_quinielas, menu);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume makes edits made in MisQuinielasInput or Choose8Input visible
        // when the user comes back.
        update();
    }

    /**
     * Posts the rebuild to the UI thread. Callers such as the import Handler, network callbacks
     * and dialog callbacks can therefore call it from any thread.
     */
    private void update(){
        runOnUiThread(() -> {
            addQuinis();
            overrideFonts();
        });
    }
    /**
     * Clears the container and inflates one row per boleto, then sets the empty label and the
     * unpublished warning. It is synchronized, so two rebuilds cannot interleave their
     * removeAllViews and addView calls.
     */
    private synchronized void addQuinis() {
        Log.d(TAG, "[MQUI] addQuinis");
        container.removeAllViews();

        boolean addedAny = false;
        boolean addedAnyQuini = false;
        boolean addedAnyPublishedQuini = false;

        // With no jornada data or no boletos map, nothing is added: the empty label shows and the
        // warning stays hidden.
        if (Data.qdDisp != null && Data.qdDisp.boletos != null) {

            Set<String> keys = new HashSet<>(Data.qdDisp.boletos.keySet());

            // separa normales y E8
            List<String> keysNormal = new ArrayList<>();
            List<String> keysE8 = new ArrayList<>();

            // Elige 8 boletos (ELIGE8) are split out so they always appear after the normal ones.
            // Null entries are skipped.
            for (String key : Data.qdDisp.boletos.keySet()) {
                Boleto b = Data.qdDisp.boletos.get(key);
                if (b == null) continue;

                if (b.tipo == Boleto.ELIGE8) {
                    keysE8.add(key);
                } else {
                    keysNormal.add(key);
                }
            }

            // Orden por nombre
            Collections.sort(keysNormal);
            Collections.sort(keysE8);

            // normales primero, E8 al final
            List<String> orderedKeys = new ArrayList<>();
            orderedKeys.addAll(keysNormal);
            orderedKeys.addAll(keysE8);

            // Boletos are fetched again by key. addedAnyQuini counts only non-Elige 8 boletos, so
            // a jornada holding only Elige 8 boletos never shows the publish warning.
            for (String key : orderedKeys) {
                Boleto boleto = Data.qdDisp.boletos.get(key);
                if (boleto == null) continue;
                addQuini(boleto);
                addedAny = true;

                if (Data.isPublished(boleto)) addedAnyPublishedQuini = true;

                if (boleto.tipo != Boleto.ELIGE8) addedAnyQuini = true;
            }
        }

        View vNoQuinis = findViewById(R.id.no_hay_quinielas_label);

        if (addedAny) {
            vNoQuinis.setVisibility(View.GONE);
        } else {
            vNoQuinis.setVisibility(View.VISIBLE);
        }

        // The warning needs at least one normal boleto, none of the listed boletos published, and
        // a jornada not yet started. addedAnyQuini can only be true when Data.qdDisp was non-null,
        // so hasStarted() is never reached with null data.
        if (addedAnyQuini && !addedAnyPublishedQuini && !Data.qdDisp.hasStarted()) {
            warningContainer.setVisibility(View.VISIBLE);
        } else {
            warningContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates one row, sets its icon, title and type, and makes a tap open the matching input
     * screen.
     */
    private void addQuini(Boleto boleto){
        Log.d(TAG, "[MQUI] Boleto");

        // Inflated with attachToRoot false and added to the container explicitly at the end.
        LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.boleto, container,false);
        ImageView iv_TipoColumna = (ImageView)v.findViewById(R.id.status);
        TextView tvTitle = (TextView)v.findViewById(R.id.title);
        TextView tvSubtitle1 = (TextView)v.findViewById(R.id.subtitle1);
        TextView tvSubtitle2 = (TextView)v.findViewById(R.id.subtitle2);
        LinearLayout ll_More = (LinearLayout)v.findViewById(R.id.more);
        ImageView iv_public = (ImageView) v.findViewById(R.id.trailing);

        // The public icon is only ever made visible. Each row is freshly inflated, so otherwise
        // its layout default applies.
        if (Data.isPublished(boleto)) iv_public.setVisibility(View.VISIBLE);
        // The icon follows the state: EDITABLE gets blue with the quiniela image, and SELLADA gets
        // green with a tick. The ELIGE8 check runs last, so an Elige 8 boleto gets its own icon
        // whatever its state.
        if(boleto.estado==Boleto.EDITABLE) {
            iv_TipoColumna.setBackgroundResource(R.drawable.item_box_blue);
            iv_TipoColumna.setImageResource(R.drawable.quiniela);
        }
        if(boleto.estado==Boleto.SELLADA) {
            iv_TipoColumna.setBackgroundResource(R.drawable.item_box_green);
            iv_TipoColumna.setImageResource(R.drawable.i_ok_white);
        }

        if(boleto.tipo==Boleto.ELIGE8) {
            iv_TipoColumna.setBackgroundResource(R.drawable.item_box_blue);
            iv_TipoColumna.setImageResource(R.drawable.elige8);
        }

        tvTitle.setText(boleto.nombre);
        tvSubtitle1.setText(boleto.getTipo());
        tvSubtitle2.setText("");
        // showOptions reads this name back from the tag of the view it receives and uses it to
        // look up the boleto.
        ll_More.setTag(boleto.nombre);

        // Elige 8 boletos open Choose8Input and all others open MisQuinielasInput. Both receive
        // the boleto name in the extra "boleto".
        v.setOnClickListener(view -> {
            // Visualizar Quiniela
            Intent intent = new Intent(MisQuinielas.this,MisQuinielasInput.class);
            if(boleto.tipo==Boleto.ELIGE8) intent = new Intent(MisQuinielas.this,Choose8Input.class);
            intent.putExtra("boleto", boleto.nombre);
            startActivity(intent);
        });
        container.addView(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case R.id.menu_add:
                // Añadir nueva quiniela
                newQuiniChoser();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        // Items not handled above also return true, so they are reported as consumed.
        return true;
    }

    /**
     * Builds the add-new menu. The advanced item is listed only when the advanced-combinations
     * package is installed, the same check quinielasAvanzadas repeats before launching it.
     */
    public void newQuiniChoser(){

        MaterialDialog.Builder builder = null;
        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                // Each if compares the boxed tag by identity. At most one matches, and the dialog
                // is then dismissed.
                if(item.getTag()==ACTION_NEW_QUINI) newQuini();
                if(item.getTag()==ACTION_RANDOM_QUINI) newRandomQuini();
                if(item.getTag()==ACTION_IMPORT) importar();
                if(item.getTag()==ACTION_ADVANCED) quinielasAvanzadas();
                if(item.getTag()==ACTION_SCAN) scan();
                if(item.getTag()==ACTION_SCAN_FROM_DISK) scanFile();
                if(item.getTag()==ACTION_CHOOSE_8) newChoose8();


                dialog.dismiss();
            }
        });

        adapter.add(new MaterialSimpleListItem.Builder(this)
                .content("NUEVA QUINIELA")
                .tag(ACTION_NEW_QUINI)
                .icon(R.drawable.i_add)
                .backgroundColor(Color.WHITE)
                .iconPaddingDp(4)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(this)
                .content("NUEVO ELIGE 8")
                .tag(ACTION_CHOOSE_8)
                .icon(R.drawable.i_add)
                .backgroundColor(Color.WHITE)
                .iconPaddingDp(4)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(this)
                .content("QUINIELA AL AZAR")
                .tag(ACTION_RANDOM_QUINI)
                .icon(R.drawable.i_dado)
                .backgroundColor(Color.WHITE)
                .iconPaddingDp(4)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(this)
                .content("IMPORTAR COLUMNAS")
                .tag(ACTION_IMPORT)
                .icon(R.drawable.i_import)
                .backgroundColor(Color.WHITE)
                .iconPaddingDp(4)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(this)
                .content("ESCANEAR RESGUARDO")
                .tag(ACTION_SCAN)
                .icon(R.drawable.i_scan)
                .backgroundColor(Color.WHITE)
                .iconPaddingDp(4)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(this)
                .content("ESCANEAR DESDE IMAGEN")
                .tag(ACTION_SCAN_FROM_DISK)
                .icon(R.drawable.i_qr)
                .backgroundColor(Color.WHITE)
                .iconPaddingDp(4)
                .build());

        if(PackageUtils.existPackage(this, "com.fendanex.quinielasavanzadas")){
            Log.i(TAG, "[ADV] QUINIELAS AVANZADAS encontrado");
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content("COMBINACIONES AVANZADAS")
                    .tag(ACTION_ADVANCED)
                    .icon(R.drawable.i_advanced)
                    .backgroundColor(Color.WHITE)
                    .iconPaddingDp(4)
                    .build());

        }

        // The adapter supplies the items, so no item callback is passed to adapter(); the dialog
        // only adds a Cancel button.
        builder = new MaterialDialog.Builder(this).adapter(adapter, null).typeface(boldSansTypefaceStr, sansTypefaceStr).negativeText("Cancelar");
        builder.show();
    }

    /**
     * Starts MisQuinielasInput with no extras; newChoose8 does the same for Choose8Input.
     */
    public void newQuini(){
        Intent intent = new Intent(this,MisQuinielasInput.class);
        startActivity(intent);
    }
    public void newChoose8(){
        Intent intent = new Intent(this,Choose8Input.class);
        startActivity(intent);
    }

    /**
     * Random-column dialog: the seek bar sets randomDiff, and the plus/minus buttons set randomD
     * and randomT. With no multiples, a second dialog asks for the column count. With multiples,
     * exactly one column is generated.
     */
    public void newRandomQuini() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.random_popup);
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.back_popup_large));

        SeekBar dificultad = (SeekBar)dialog.findViewById(R.id.dificultad_select);
        // Max 19 keeps every progress value a valid index into the MAX_RAND candidates in
        // generarQuinielaAlAzar.
        dificultad.setMax(MAX_RAND-1);
        dificultad.setProgress(randomDiff);
        dificultad.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                randomDiff = progress;
            }
        });

        final TextView tvD = (TextView)dialog.findViewById(R.id.tvDobles);
        tvD.setText(String.valueOf(randomD));
        final TextView tvT = (TextView)dialog.findViewById(R.id.tvTriples);
        tvT.setText(String.valueOf(randomT));

        Button bAddDobles = (Button)dialog.findViewById(R.id.bAddD);
        Button bSubDobles = (Button)dialog.findViewById(R.id.bSubD);
        Button bAddTriples = (Button)dialog.findViewById(R.id.bAddT);
        Button bSubTriples = (Button)dialog.findViewById(R.id.bSubT);

        bAddDobles.setOnClickListener(new OnClickListener() {@Override
            public void onClick(View v) {
                // Doubles and triples share one cap: an increment happens only while randomD +
                // randomT < 14, so together they never exceed 14. Example: 10 doubles and 4
                // triples disable both add buttons.
                if(randomD+randomT<14) randomD++;
                tvD.setText(String.valueOf(randomD));
            }
        });
        bSubDobles.setOnClickListener(new OnClickListener() {@Override
            public void onClick(View v) {
                if(randomD>0) randomD--;
                tvD.setText(String.valueOf(randomD));
            }
        });

        bAddTriples.setOnClickListener(new OnClickListener() {@Override
            public void onClick(View v) {
                if(randomD+randomT<14) randomT++;
                tvT.setText(String.valueOf(randomT));
            }
        });
        bSubTriples.setOnClickListener(new OnClickListener() {@Override
            public void onClick(View v) {
                if(randomT>0) randomT--;
                tvT.setText(String.valueOf(randomT));
            }
        });

        Button bGenerar = (Button)dialog.findViewById(R.id.bGenerar);
        bGenerar.setOnClickListener(new OnClickListener() {@Override
            public void onClick(View v) {
                // No doubles or triples means simple columns, so the user may ask for several
                // columns at once.
                if(randomD==0 && randomT==0) {
                    final Dialog dialog = new Dialog(MisQuinielas.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.random_columns_popup);
                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(MisQuinielas.this,R.drawable.back_popup_large));

                    // The last used column count is loaded from Storage (default 1) and saved
                    // again when generating.
                    randomC = Storage.read("preferredRandomColumnCount",1);

                    final TextView tvC = (TextView)dialog.findViewById(R.id.tvColumnas);
                    tvC.setText(String.valueOf(randomC));
                    Button bAddC = (Button)dialog.findViewById(R.id.bAddC);
                    Button bSubC = (Button)dialog.findViewById(R.id.bSubC);
                    bAddC.setOnClickListener(new OnClickListener() {@Override
                        public void onClick(View v) {
                            // The column count stays within 1..200.
                            if(randomC<200) randomC++;
                            tvC.setText(String.valueOf(randomC));
                        }
                    });
                    bSubC.setOnClickListener(new OnClickListener() {@Override
                        public void onClick(View v) {
                            if(randomC>1) randomC--;
                            tvC.setText(String.valueOf(randomC));
                        }
                    });

                    Button bGenerar = (Button)dialog.findViewById(R.id.bGenerar);
                    bGenerar.setOnClickListener(new OnClickListener() {@Override
                        public void onClick(View v) {
                            Storage.write("preferredRandomColumnCount",randomC);
                            generarQuinielaAlAzar();
                            // Closes only the count dialog. The first dialog was already dismissed
                            // right after this one was opened.
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                    overrideFonts(dialog.findViewById(android.R.id.content));
                }
                else {
                    // Columns with doubles or triples are always generated one at a time.
                    randomC = 1;
                    generarQuinielaAlAzar();
                }
                // This refers to the outer dialog, because the inner Dialog declared above is out
                // of scope here. The first dialog therefore closes in both branches.
                dialog.dismiss();
            }
        });

        dialog.show();
        overrideFonts(dialog.findViewById(android.R.id.content));
    }

    /**
     * Generates randomC columns and opens MisQuinielasInput with them in the extra randomQuini,
     * joined by "~". For each column it draws MAX_RAND candidates, sorts them by probability p
     * from highest to lowest, and takes the one at index randomDiff. Index 0 gives the most likely
     * candidate and 19 the least likely.
     */
    protected void generarQuinielaAlAzar() {
        QuinielaRandom[] qrArray = new QuinielaRandom[randomC];

        // Without jornada data there are no percentages, so nothing is generated.
        if(Data.qdDisp==null) return;

        String quiniela = "";
        String[] multiples = null;

        for(int c=0;c<randomC;c++){
            if(c>0) quiniela += "~";

            final ArrayList<QuinielaRandom> listaQuinielas = new ArrayList<>();
            // Insertion sort by descending p: a new candidate goes before the first element with a
            // smaller p, otherwise at the end. Equal p values keep their draw order. Example:
            // draws with p 0.3, 0.5, 0.4 give [0.5, 0.4, 0.3].
            for (int k = 0; k < MAX_RAND; k++) {
                QuinielaRandom qr = getSingleQuiniela();
                boolean inserted = false;
                for (int j = 0; j < listaQuinielas.size(); j++) {
                    if (listaQuinielas.get(j).p < qr.p) {
                        listaQuinielas.add(j, qr);
                        // Setting j to the size ends the inner loop after one insertion, since the
                        // list has just grown.
                        j = listaQuinielas.size();
                        inserted = true;
                    }
                }
                if (!inserted) listaQuinielas.add(qr);

            }
            Log.i(TAG, "[RAND] randomDiff=" + randomDiff);
            QuinielaRandom qr = listaQuinielas.get(randomDiff);

            qrArray[c] = qr;
            // Columns are grouped in blocks of eight. The first column of each block (c = 0, 8,
            // 16, ...) keeps its own pleno, and the other seven take it. With randomC = 10,
            // columns 0-7 share column 0's pleno and columns 8-9 share column 8's.
            if (c % 8 == 0) multiples = qr.getPleno();
            else qrArray[c].setPleno(multiples);
            Log.i(TAG, "[RAND] qr=" + qrArray[c].getColumna());

            quiniela += qrArray[c].getColumna();
        }

        Log.i(TAG, "[RAND] quiniela=" + quiniela);

        Intent intent = new Intent(this,MisQuinielasInput.class);
        intent.putExtra("randomQuini",quiniela);
        startActivity(intent);
    }

    /**
     * Draws one column from the jornada percentages and then adds multiples. p holds the three
     * sign weights per match in 16 rows; the last row stays zero. Each chosen sign has its weight
     * set to zero, so later draws cannot pick it again. Finally the column's probability is
     * computed from Data.qdDisp.
     */
    private QuinielaRandom getSingleQuiniela() {
        double p[][] = new double[16][3];

        QuinielaRandom quiRand = new QuinielaRandom();

        double pU = 0;

        for (int i = 0; i < 15; i++) {
            p[i][0] = Data.qdDisp.perc1[i];
            p[i][1] = Data.qdDisp.percX[i];
            p[i][2] = Data.qdDisp.perc2[i];

            pU = p[i][0] + p[i][1] + p[i][2];

            // When the three percentages are NaN or sum below 0.5, the match falls back to the
            // fixed weights 0.5, 0.3 and 0.2.
            if (Double.isNaN(pU) || pU < 0.5) {
                p[i][0] = 0.5;
                p[i][1] = 0.3;
                p[i][2] = 0.2;
            }

            Log.i(TAG, "[RAND] Valores p[" + i + "][0] = " + p[i][0]
                + "  p[" + i + "][1] = " + p[i][1]
                + "  p[" + i + "][2] = " + p[i][2]);

            // The base sign comes from cumulative sampling. With weights 0.5/0.3/0.2, r = 0.65 is
            // not below 0.5 but is below 0.8, so the sign is X and X's weight becomes 0.
            double r = Math.random();
            String v = "1";

            if (r < p[i][0]) { p[i][0] = 0; v = "1"; }
            else if (r < p[i][0] + p[i][1]) { p[i][1] = 0; v = "X"; }
            else { p[i][2] = 0; v = "2"; }

            quiRand.addVal(i, v);
        }

        Log.i(TAG, "[RAND] Columna base = " + quiRand.getColumna());

        String valores[] = {"1", "X", "2"};
        double rT = 0;
        int m = 0;

        // MULTIPLES
        while (m < randomD + randomT) {

            rT = 0;
            for (int i = 0; i < 14; i++) {
                for (int j = 0; j < 3; j++) rT += p[i][j];
            }
            rT = Math.random() * rT;

            double r = 0;
            boolean sigue = true;

            // The point is drawn from the total of matches 0-13, and the walk adds those rows
            // first, so selections land in those 14 matches.
            for (int i = 0; i < 15 && sigue; i++) {
                for (int j = 0; j < 3 && sigue; j++) {

                    r += p[i][j];

                    if (r > rT) {
                        if (!quiRand.isMultiple(i)) {

                            Log.i(TAG, "[RAND] Añadir [" + i + "] = " + valores[j]);

                            quiRand.addVal(i, valores[j]);
                            p[i][j] = 0;

                        Log.i(TAG, "[RAND] Seleccion M = " + quiRand.getColumna());
                        }
                        sigue = false;
                    }
                }
            }
            // The loop is driven by the count the column reports, not by rounds. Repeated hits on
            // a match that is already multiple only cost extra rounds.
            m = quiRand.getMultiples();
        }

        Log.i(TAG, "[RAND] Seleccionados multiples= " + quiRand.getColumna());

        // TRIPLES
        int t = 0;
        while (t < randomT) {

            rT = 0;

            for (int i = 0; i < 14; i++) {
                for (int j = 0; j < 3; j++) {

                    if (quiRand.isMultiple(i)) rT += p[i][j];
                    else p[i][j] = 0;
                }
            }

            rT = Math.random() * rT;

            double r = 0;
            boolean sigue = true;

            for (int i = 0; i < 15 && sigue; i++) {
                for (int j = 0; j < 3 && sigue; j++) {

                    r += p[i][j];

                    if (r > rT) {
                        quiRand.addVal(i, valores[j]);

                        p[i][j] = 0;
                        sigue = false;

                        Log.i(TAG, "[RAND] Seleccion T = " + quiRand.getColumna());
                    }
                }
            }
            // Also driven by the reported count: the loop ends once getTriples() reaches randomT.
            t = quiRand.getTriples();
        }

        Log.i(TAG, "[RAND] Añadidos Triples= " + quiRand.getColumna());

        quiRand.calculateProbability(Data.qdDisp);
        return quiRand;
    }

    /**
     * Launches the advanced-combinations activity by explicit class name. It passes the jornada
     * plus, for the 15 matches, team names and both percentage sets as extras h_i, a_i, p1_i,
     * p1LAE_i, px_i, pxLAE_i, p2_i and p2LAE_i. The reply is handled in onActivityResult under
     * ADVANCED_QUINIELA_REQUEST. Only a log line results when the package is absent.
     */
    private void quinielasAvanzadas(){
        Log.d(TAG, "[ADV] quinielasAvanzadas ");
        String advPackageName = "com.fendanex.quinielasavanzadas";
        if(PackageUtils.existPackage(this, advPackageName)){
            Log.i(TAG, "[ADV] QUINIELAS AVANZADAS encontrado");

            Intent intent = new Intent();
            intent.setClassName(advPackageName, "com.fendanex.quinielasavanzadas.QuinielasAvanzadas");

            intent.putExtra("jornada",Data.qdDisp.jornada);
            for(int i=0;i<15;i++) {
                intent.putExtra("h_" + i, Data.qdDisp.homeTeam[i]);
                intent.putExtra("a_" + i, Data.qdDisp.awayTeam[i]);
                intent.putExtra("p1_" + i, Data.qdDisp.perc1[i]);
                intent.putExtra("p1LAE_" + i, Data.qdDisp.percLAE1[i]);
                intent.putExtra("px_" + i, Data.qdDisp.percX[i]);
                intent.putExtra("pxLAE_" + i, Data.qdDisp.percLAEX[i]);
                intent.putExtra("p2_" + i, Data.qdDisp.perc2[i]);
                intent.putExtra("p2LAE_" + i, Data.qdDisp.percLAE2[i]);
            }

            startActivityForResult(intent, ADVANCED_QUINIELA_REQUEST);

        }
        else Log.i(TAG, "[ADV] QUINIELAS AVANZADAS NO encontrado");
    }
    /**
     * Per-boleto menu for the row whose view carries the boleto name as its tag. Seal is offered
     * only before the jornada starts and never for Elige 8. Publish also needs isValidToPublish
     * and the published list enabled. Print appears only when the printing package is installed.
     */
    public void showOptions(final View view){
        MaterialDialog.Builder builder = null;
        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                if(item.getTag()==ACTION_RENAME) rename(view.getTag().toString());
                if(item.getTag()==ACTION_DELETE) delete(view.getTag().toString());
                if(item.getTag()==ACTION_SHARE) share(view.getTag().toString());
                if(item.getTag()==ACTION_PRINT) print(view.getTag().toString());
                if(item.getTag()==ACTION_QR) showQR(view.getTag().toString());
                // Toggles publication. A published boleto is unpublished. Otherwise the warning
                // with a do-not-show-again check is shown, and the publish request is sent in the
                // same call.
                if(item.getTag()==ACTION_PUBLISH) {
					Boleto boleto = Data.qdDisp.getBoleto(view.getTag().toString());
                    if(Data.isPublished(boleto)) APIMessages.unpublishQuiniela(MisQuinielas.this,boleto.nombre,boleto.jornada);
                    else {
						Alert.showAlertWithButtonToActivityAndDoNotShowCheck(MisQuinielas.this,"Publicar Quiniela",
								getString(R.string.warning_published), null, null, null,
								"PublishedDoNotShow3");

						APIMessages.publishQuiniela(MisQuinielas.this, boleto.nombre, boleto.jornada, boleto.getQuiniela(), boleto.totalBets(), boleto.getTipo());
					}
                }
                if(item.getTag()==ACTION_EXPORT) {
                    Boleto boleto = Data.qdDisp.getBoleto(view.getTag().toString());
                    export(boleto);
                }
				dialog.dismiss();
            }
        });

        // A tag with no matching boleto shows no menu at all.
        Boleto boleto = Data.qdDisp.getBoleto(view.getTag().toString());
        if(boleto==null) return;

        adapter.add(new MaterialSimpleListItem.Builder(this)
                .content("RENOMBRAR")
                .tag(ACTION_RENAME)
                .icon(R.drawable.i_edit)
                .backgroundColor(Color.WHITE)
                .iconPaddingDp(4)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(this)
                .content("BORRAR")
                .tag(ACTION_DELETE)
                .icon(R.drawable.i_delete)
                .backgroundColor(Color.WHITE)
                .iconPaddingDp(4)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(this)
                .content("COMPARTIR")
                .tag(ACTION_SHARE)
                .icon(R.drawable.i_share)
                .backgroundColor(Color.WHITE)
                .iconPaddingDp(4)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(this)
                .content("EXPORTAR")
                .tag(ACTION_EXPORT)
                .icon(R.drawable.i_export)
                .backgroundColor(Color.WHITE)
                .iconPaddingDp(4)
                .build());

        if(!Data.qdDisp.hasStarted() && boleto.tipo!=Boleto.ELIGE8) {
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content("SELLAR QUINIELA")
                    .tag(ACTION_QR)
                    .icon(R.drawable.i_qr)
                    .backgroundColor(Color.WHITE)
                    .iconPaddingDp(4)
                    .build());
        }
		if(!Data.qdDisp.hasStarted() && boleto.isValidToPublish() && Data.showPublishedQuinis() && boleto.tipo!=Boleto.ELIGE8) {
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content(Data.isPublished(boleto) ? "DESPUBLICAR QUINIELA" : "PUBLICAR QUINIELA")
                    .tag(ACTION_PUBLISH)
                    .icon(R.drawable.i_public)
                    .backgroundColor(Color.WHITE)
                    .iconPaddingDp(4)
                    .build());
        }



        if(PackageUtils.existPackage(this, "com.fendanex.imprimequinielas")){
            Log.i(TAG, "[PRINT] IMPRIMEQUINIELA encontrado");
            adapter.add(new MaterialSimpleListItem.Builder(this)
                    .content("IMPRIMIR")
                    .tag(ACTION_PRINT)
                    .icon(R.drawable.i_print)
                    .backgroundColor(Color.WHITE)
                    .iconPaddingDp(4)
                    .build());

        }

        // The dialog title is the boleto name taken from the view tag.
        builder = new MaterialDialog.Builder(this)
                .title(view.getTag().toString())
                .adapter(adapter, null)
                .typeface(boldSansTypefaceStr, sansTypefaceStr)
                .negativeText("Cancelar");

        builder.show();
    }


    /**
     * Writes the export to "<nombre>_<jornada>.txt" with Storage.writeFile and shares it as a
     * stream. The toast's bet count is the number of "\n"-separated lines, so three lines give "(3
     * apuestas)". The share URI points at that name under getFilesDir(). Its authority
     * "<package>.provider" has to match a FileProvider declared for the app.
     */
    private void export(Boleto boleto){
        Log.d(TAG, "[MQUI] Export " + boleto.nombre);

        String nombreFichero = boleto.nombre + "_" + Data.qdDisp.jornada + ".txt";
        String texto = boleto.getExportedQuiniela();
        int apuestas = texto.split("\n").length;
        Storage.writeFile(this, nombreFichero, texto);

        Toast.makeText(this, "Exportando "+nombreFichero+" ("+apuestas+" apuestas)", Toast.LENGTH_SHORT).show();

        File ficheroExterno = new File(getFilesDir(), nombreFichero);
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", ficheroExterno);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Importante para dar permiso a otras apps
        startActivity(Intent.createChooser(sharingIntent, "Compartir fichero"));
    }

    /**
     * Asks for a new name, prefilled with the current one, and turns apostrophes into spaces.
     * Nothing happens if the boleto is missing or the name is unchanged. An existing name asks for
     * confirmation before overwriting.
     */
    private void rename(final String viejo) {
        Log.d(TAG, "[MQUI] Rename " + viejo);
        final Boleto boleto = Data.qdDisp.getBoleto(viejo);
        new MaterialDialog.Builder(this)
            .title("Renombrar")
            .typeface(boldTextTypefaceStr, textTypefaceStr)
            .inputType(InputType.TYPE_CLASS_TEXT)
            .input(null, viejo, (dialog, input) -> {
                String nuevo = arrangeString(input.toString().trim());

                if (boleto != null && nuevo != null && !viejo.equals(nuevo)) {
                    // Check if the new name already exists
                    if (Data.qdDisp.boletos.containsKey(nuevo)) {
                        new MaterialDialog.Builder(this)
                            .title(nuevo)
                            .content("Ya existe una quiniela con ese nombre. ¿Sobreescribir?")
                            .typeface(boldTextTypefaceStr, textTypefaceStr)
                            .positiveText("Sí")
                            .onPositive((dialog1, which) -> rename(viejo, boleto, nuevo))
                            .negativeText("No")
                            .show();
                    } else {
                        rename(viejo, boleto, nuevo);
                    }
                }
            }
        ).show();
    }

    /**
     * Renames in a fixed order. First the remote data under the old name is removed, and a
     * published boleto of an unstarted jornada is unpublished. Then the local file is renamed,
     * data is pushed under the new name, and the boleto is republished. The names always differ
     * here, so removing the old key never drops the new entry. On overwrite, the put replaces the
     * boleto already under that name.
     */
    private void rename(String viejo, Boleto boleto, String nuevo) {
        APIMessages.removeData(boleto.nombre, boleto.jornada);
        boolean published = Data.isPublished(boleto);
        if(published && !Data.qdDisp.hasStarted()) {
            APIMessages.unpublishQuiniela(this,boleto.nombre,boleto.jornada);
            try {
                // Pauses the calling thread for one second between the unpublish request and the
                // steps that follow.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

        }
        boleto.nombre = nuevo;
        Data.renameQuiniela(this, Data.qdDisp.jornada, viejo, nuevo);
        APIActions.pushData(boleto);
        if(published && !Data.qdDisp.hasStarted()) APIMessages.publishQuiniela(this, boleto.nombre, boleto.jornada, boleto.getQuiniela(), boleto.totalBets(), boleto.getTipo());
        Data.qdDisp.boletos.put(nuevo, boleto);
        Data.qdDisp.boletos.remove(viejo);

        // Once the jornada has started no republish is attempted, so the user is told the
        // published copy keeps the old name.
        if(published && Data.qdDisp.hasStarted()) MyDialogs.showMessage(this, R.drawable.i_alert, "Esta quiniela está publicada y ya ha empezado la jornada. Aunque la renombres, seguirá apareciendo con el nombre anterior en tus quinielas publicadas.");

        update();
    }

    /**
     * Apostrophes are replaced by spaces: "l'equip" becomes "l equip".
     */
    protected String arrangeString(String string) {
        string = string.replace("'", " ");
        return string;
    }

    /**
     * After confirmation, removes the boleto from local storage, the map and the remote data, and
     * unpublishes it if the jornada has not started. The boleto is fetched before removal so its
     * published state can still be checked in the callback.
     */
    private void delete(final String clave) {
        Log.d(TAG, "[MQUI] Delete " + clave);
        final Boleto boleto = Data.qdDisp.getBoleto(clave);

        String extra = "";
        if(Data.isPublished(boleto) && Data.qdDisp.hasStarted()) extra = "\n\n¡Ojo! Esta quiniela está publicada y ya ha empezado la jornada. Aunque la borres, seguirá apareciendo en tus quinielas publicadas.";

        new MaterialDialog.Builder(this)
                .title("Borrar")
                .content("¿Estás seguro de que quieres borrar la Quiniela " + clave + "?" + extra)
                .typeface(boldTextTypefaceStr, textTypefaceStr)
                .positiveText("Sí")
                .onPositive((dialog, which) -> {
                        Data.removeQuiniela(MisQuinielas.this, Data.qdDisp.jornada, clave);
                        Data.qdDisp.boletos.remove(clave);
                        APIMessages.removeData(clave, Data.qdDisp.jornada);
                        if(Data.isPublished(boleto) && !Data.qdDisp.hasStarted()) APIMessages.unpublishQuiniela(MisQuinielas.this,clave, Data.qdDisp.jornada);
                        update();
                    }
                )
                .negativeText("No")
                .show();
    }

    /**
     * Sends the name, columns, matches and jornada to the share service. When the reply carries a
     * URL, it opens the share chooser through shareURL. The progress bar shown here is hidden in
     * the callback whatever the outcome.
     */
    private void share(String nombre) {
        Log.d(TAG, "[MQUI] Share " + nombre);
        Boleto boleto = Data.qdDisp.getBoleto(nombre);

        Log.d(TAG, "[SHARE] Starting Ajax ");
        showProgressBar();
        String quiniela = boleto.getQuiniela();
        String baseQuiniela = quiniela;
        // Reduced boletos (REDUCIDA) share their base quiniela. The service receives columns
        // separated by "_" instead of "~".
        if(boleto.tipo==Boleto.REDUCIDA) baseQuiniela = boleto.getQuinielaBase();

        Map<String,String> params = new HashMap<>();
        params.put("title",nombre);
        // Example: columns "1X2...~X12..." are sent as "1X2..._X12...".
        params.put("quiniela", baseQuiniela.replace("~","_"));
        params.put("partidos",Data.qdDisp.getMatches());
        params.put("jornada", Data.qdDisp.jornada);

        Net.Companion.getInstance().postAsync("http://app-service.example/quiniela/share.php", params,
            (result, url, status) -> {
                hideProgressBar();
                // Success needs both a successful status and a returned URL that starts with "http". Anything
                // else ends in an error toast on the UI thread.
                if (status.getStatus() == NetStatus.SUCCESS && url.startsWith("http")) {
                    shareURL(url, nombre, Data.qdDisp.jornada);
                } else {
                    Log.e(TAG, "[SHARE] Error sharing quiniela: " + status.getError());
                    runOnUiThread(() -> Toast.makeText(MisQuinielas.this,"Error compartiendo Quiniela", Toast.LENGTH_SHORT).show());
                }
            });
    }
    /**
     * Builds the share text. A jornada longer than 7 characters is split as 2/2/rest, so
     * "12345678" becomes "12/34/5678"; shorter ones are used as given.
     */
    protected void shareURL(String url,String nombre,String jornada){
		if(jornada.length()>7) jornada= jornada.substring(0,2) + "/" + jornada.substring(2,4) + "/" + jornada.substring(4);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"Sigue tu quiniela con Quiniela para Android y Mis Quinielas para iOS - "+nombre+" - "+jornada);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(sharingIntent, "Comparte tu quiniela!"));
    }

    /**
     * Hands the boleto to the printing app through its launch intent. It passes the 15 matches as
     * "home-away" strings, the columns (base columns for REDUCIDA) and the name. The launch intent
     * is looked up only after the package check succeeds.
     */
    private void print(String nombre) {
        Log.d(TAG, "[MQUI] Print " + nombre);
        Boleto boleto = Data.qdDisp.getBoleto(nombre);

        Log.i(TAG, "[PRINT] Printing");

        String quiniela = boleto.getQuiniela();
        if(boleto.tipo==Boleto.REDUCIDA) quiniela = boleto.getQuinielaBase();

        String imprimeQuiniela = "com.fendanex.imprimequinielas";
        if(PackageUtils.existPackage(this, imprimeQuiniela)){
            Log.i(TAG, "[PRINT] IMPRIMEQUINIELA encontrado");

            Intent intent = getPackageManager().getLaunchIntentForPackage(imprimeQuiniela);
            String[] partidos = new String[15];
            for(int i=0;i<15;i++){ partidos[i] = Data.qdDisp.homeTeam[i] + "-" + Data.qdDisp.awayTeam[i]; }

            intent.putExtra("partidos", partidos);
            intent.putExtra("quiniela", quiniela);
            intent.putExtra("nombre", nombre);
            startActivity(intent);
        }
        else Log.i(TAG, "[PRINT] IMPRIMEQUINIELA NO encontrado");
    }

    /**
     * Picks the QR format from the boleto type. Reduced boletos use the base quiniela. A NORMAL boleto
     * with one column is encoded as multiple, and one with two or more columns as simple. The QR
     * is shown only after the trial warning is accepted, and only if one of these cases set it.
     */
    private void showQR(String nombre) {
        Log.d(TAG, "[MQUI] QR " + nombre);
        Boleto boleto = Data.qdDisp.getBoleto(nombre);
        Log.i(TAG, "[PRINT] QR");

        final QRGeneratorDialog qr = new QRGeneratorDialog(this);

        if(boleto.tipo==Boleto.REDUCIDA) {
            String quiniela = boleto.getQuinielaBase();
            qr.setQuinielaReducida(quiniela);
            qr.setPrecio(boleto.precioReducida());
        }

        // Errors are checked after the REDUCIDA setup but before the NORMAL cases. Any error shows
        // its message and no QR.
        String error = boleto.checkErrors();

        if(error!=null) {
            MyDialogs.showMessage(this, R.drawable.i_alert,"Revisa la quiniela, se han encontrado errores\n\n"+error);
            return;
        }

        if(boleto.tipo==Boleto.NORMAL && boleto.getColumnas()==1) {
            String quiniela = boleto.getQuiniela();
            qr.setQuinielaMultiple(quiniela);
            qr.setPrecio(boleto.textoApuestas());
        }

        // Two to eight columns and more than eight columns are set up identically.
        if(boleto.tipo==Boleto.NORMAL && boleto.getColumnas()>=2 && boleto.getColumnas()<=8) {
            String quiniela = boleto.getQuiniela();
            qr.setQuinielaSencilla(quiniela);
            qr.setPrecio(boleto.precioApuestas());
        }

        if(boleto.tipo==Boleto.NORMAL && boleto.getColumnas()>8) {
            String quiniela = boleto.getQuiniela();
            qr.setQuinielaSencilla(quiniela);
            qr.setPrecio(boleto.precioApuestas());
        }

        // Types with no branch above, such as ELIGE8, leave the generator unset, so nothing is
        // shown.
        if(qr.isSet()) {
            MyDialogs.showWarningDialogCheck(this, "Aviso",
                "Esta funcionalidad está en fase de pruebas. Úsala bajo tu completa responsabilidad.",
                "DO_NOT_SHOW_AGAIN_SELLAR",
                "Entendido. No mostrar de nuevo.",
                new SimpleListener() {
                    @Override
                    public void onSuccess() {
                        // The QR appears only through onSuccess, and the seal is then recorded
                        // with action(). onError does nothing.
                        qr.show();
                        action("Boleto Sellado");
                    }
                    @Override
                    public void onError(String error) {
                    }
                });
        }
    }

    /**
     * Import entry point: shows the explanation dialog, whose Select button opens the system
     * picker.
     */
    public void importar() {
        pickImportFile();
    }
    /**
     * Starts a new scan session by clearing the accumulated columns, name and seen ids, then runs
     * the camera scanner. Skipped while the activity is finishing. scannedElige8 is not cleared
     * here; the next result overwrites it.
     */
    public void scan(){
        if (!isFinishing()) {
            scannedQuiniela = "";
            scannedQuinielaName = "";
            scannedIds.clear();

            Intent intent = new Intent(this, ScannedBarcodeActivity.class);
            startActivityForResult(intent, REQUEST_CODE_QR_SCAN);
        }
    }
    /**
     * Same as scan(), but with the scanner that reads a code from a stored image.
     */
    public void scanFile(){
        if (!isFinishing()) {
            scannedQuiniela = "";
            scannedQuinielaName = "";
            scannedIds.clear();

            Intent intent = new Intent(this, QRCodeFromImageActivity.class);
            startActivityForResult(intent, REQUEST_CODE_QR_SCAN_FILE);
        }
    }

    /**
     * Import through the multipicker library; the chosen file's original path goes to
     * importar(File). The library gets its result when onActivityResult calls filePicker.submit
     * for Picker.PICK_FILE, so filePicker must still be set then.
     */
    private void pickImportFile_multipicker(){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Importación de Quinielas")
                .typeface(boldTextTypefaceStr, textTypefaceStr)
                .content("Para importar Quinielas debes seleccionar el fichero que contiene las columnas. Puedes ver una descripción del formato que debe tener este fichero pulsando AYUDA.")
                .negativeText("Ayuda")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Uri uri = Uri.parse("http://app-service.example/quiniela/help/import");
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                })
                .positiveText("Seleccionar")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Log.d(TAG, "[IMPORT] A");
                        filePicker = new com.kbeanie.multipicker.api.FilePicker(MisQuinielas.this);
                        Log.d(TAG, "[IMPORT] B");
                        filePicker.setFilePickerCallback(new FilePickerCallback() {
                            @Override
                            public void onFilesChosen(List<ChosenFile> files) {
                                Log.d(TAG, "[IMPORT] onFilesChosen()");
                                // Only the first chosen file is imported.
                                if(files.get(0)!=null){
                                    File f = new File(files.get(0).getOriginalPath());
                                    importar(f);
                                    Log.d(TAG, "[IMPORT] Fichero a importar: " + files.get(0).getOriginalPath());
                                }
                                else Log.d(TAG, "[IMPORT] Fichero no seleccionado");
                            }
                            @Override public void onError(String s) {
                                Log.d(TAG, "[IMPORT] onError:" + s);
                            }
                        });
                        Log.d(TAG, "[IMPORT] C");
                        filePicker.pickFile();
                        Log.d(TAG, "[IMPORT] D");
                    }
                });
        builder.show();
    }

    /**
     * Import dialog used by importar(). Help opens the format description page, and Select starts
     * performFileSearch.
     */
    private void pickImportFile(){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
            .title("Importación de Quinielas")
            .typeface(boldTextTypefaceStr, textTypefaceStr)
            .content("Para importar Quinielas debes seleccionar el fichero que contiene las columnas. Puedes ver una descripción del formato que debe tener este fichero pulsando AYUDA.")
            .negativeText("Ayuda")
            .onNegative((dialog, which) -> {
                Uri uri = Uri.parse("http://app-service.example/quiniela/help/import");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            })
            .positiveText("Seleccionar")
            .onPositive((dialog, which) -> {
                 Log.d(TAG, "[IMPORT] A");
                performFileSearch();
                Log.d(TAG, "[IMPORT] B");
            });
        builder.show();
    }

    public void performFileSearch() {
        // ACTION_GET_CONTENT lets the user choose a file to read.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Filter to only show results that can be "opened", such as a file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Filter to show only text files.
        intent.setType("text/plain");
        // The chosen document comes back in onActivityResult under READ_REQUEST_CODE.
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    /**
     * Imports a text file of columns on a worker thread into a boleto named after the file. The
     * worker reports to the Handler: what=3 sets the progress maximum in KB and what=4 the KB read
     * so far. The final message is the result code: 0 done, 1 read error, 2 file over 400 KB. Code
     * 0 rebuilds the list, while 1 and 2 show a dialog.
     */
    @SuppressLint("HandlerLeak")
    private void importar(final File f) {
        Log.d(TAG, "[IMPORT] importar(" + f.getName() + ")");
        final String filename = f.getName();

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Importando");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(100);

        @SuppressLint("HandlerLeak")
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg)  {
                if(msg.what==0) {
                    Log.d(TAG, "[IMPORT] Done");
                    update();
                    if(progress!=null) progress.dismiss();
                }
				else if(msg.what==1){
                    Log.d(TAG, "[IMPORT] Error");
                    if(progress!=null) progress.dismiss();
                    if (!isFinishing()) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(MisQuinielas.this)
                                .content("Error importando fichero")
                                .typeface(boldTextTypefaceStr, textTypefaceStr)
                                .positiveText("Cerrar");
                        builder.show();
                    }
                }
                else if(msg.what==2){
                    Log.d(TAG, "[IMPORT] Big file");
                    if(progress!=null) progress.dismiss();
                    if (!isFinishing()) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(MisQuinielas.this)
                                .content("El fichero a importar no puede superar los 400 kB")
                                .typeface(boldTextTypefaceStr, textTypefaceStr)
                                .positiveText("Cerrar");
                        builder.show();
                    }
                }
                else if(msg.what==3) {
                    int total = msg.getData().getInt("total");
                    Log.d(TAG, "[IMPORT] Total: " + total);
                    if(progress!=null) progress.setMax(total);

                }
                else if(msg.what==4) {
                    int total = msg.getData().getInt("data");
                    Log.d(TAG, "[IMPORT] Total: " + total);
                    if(progress!=null) progress.setProgress(total);
                }
            }
        };

        progress.show();
        overrideFonts();
        // Worker body: derives the name, checks the size, parses lines into the columns string,
        // and saves. It then sends the result code and records the import.
        Thread importThread = new Thread() {
            public void run() {
                Log.d(TAG, "[IMPORT] Thread started ");
            // Paso el nombre del fichero a nombre de quiniela
            String nombreQuiniela = filename.replace("-", "_").replace(".txt","").trim();
            Log.d(TAG, "[IMPORT] " + nombreQuiniela);
            int apuestas = 0;
            int lineas = 0;
            int error =0;

            try {
                // Leo el fichero
                BufferedReader reader = new BufferedReader(new FileReader(f));
                String linea = null;

                // Si el fichero es muy grande no lo proceso
                long fileLength = f.length();

                Message msg = new Message();
                msg.what=3;
                Bundle b = new Bundle();
                // The cast applies before the division; a 204800-byte file gives a maximum of 200.
                b.putInt("total", (int)fileLength/1024);
                msg.setData(b);
                handler.sendMessage(msg);

                // Files over 409600 bytes are not parsed and end with code 2.
                if(fileLength>400*1024) {
                    error=2;
                } else {

                    StringBuffer combinaciones = new StringBuffer();
                    long totalRead = 0;
                    while ((linea = reader.readLine()) != null) {
                        // Bytes read are estimated from each line's encoded length plus 2 for the
                        // line ending, so progress is approximate.
                        totalRead += linea.getBytes("ISO-8859-2").length + 2;

                        if(lineas%10==0) {
                            msg = new Message();
                            msg.what = 4;
                            b = new Bundle();
                            b.putInt("data",(int)(totalRead/1024));
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                        lineas++;

                        linea = linea.trim();
                        // Line formats after trim: 14 signs get the pleno "10" appended, making 16
                        // characters. 15 characters are 14 signs plus a one-character pleno, and
                        // 16 characters are taken as they are. Lines of any other length are
                        // skipped without counting.
                        if (linea.length() == 14) linea = linea + "10";
                        // Columna con pleno de un carácter
                        if (linea.length() == 15) {
                            for(int i=0;i<14;i++){ combinaciones.append(linea.substring(i,i+1)).append("-");}

                            String v = linea.substring(14,15);
                            // Single-character plenos map 1 to "10", X to "00" and 2 to "01"; any
                            // other character is kept. A trailing "2" thus appends "01~" after the
                            // fourteen "sign-" pairs.
                            if("1".equals(v)) v="10";
                            if("X".equals(v)) v="00";
                            if("2".equals(v)) v="01";

                            combinaciones.append(v).append("~");
                            apuestas++;
                        }
                        if (linea.length() == 16) {
                            // Each of the 16 characters is followed by "-", then "~" closes the
                            // column.
                            for(int i=0;i<16;i++){ combinaciones.append(linea.substring(i,i+1)).append("-"); }
                            combinaciones.append("~");
                            apuestas++;
                        }
                    }
                    // The boleto is saved through Data.saveQuiniela with the Handler, put into the
                    // map from this worker thread, and pushed. With no valid lines an alert is
                    // shown on the UI thread instead, and the result code stays 0.
                    if (apuestas > 0) {
                        // Si hemos encontrado apuestas
                        Data.saveQuiniela(MisQuinielas.this, Data.qdDisp.jornada, nombreQuiniela, combinaciones.toString(), handler);
                        Data.qdDisp.boletos.put(nombreQuiniela, new Boleto(MisQuinielas.this, Data.qdDisp.jornada, nombreQuiniela, combinaciones.toString()));
                        APIMessages.pushData(nombreQuiniela, Data.qdDisp.jornada, combinaciones.toString());


                    } else {
                        runOnUiThread(new Runnable() {
                            // No encontramos apuestas
                            @Override
                            public void run() {
                                Alert a = new Alert(MisQuinielas.this, "Error", "El fichero no contiene columnas válidas");
                                a.show();
                            }
                        });
                    }
                }
                reader.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                error = 1;
            }

            // Sent whatever the outcome; the code decides what the Handler shows.
            handler.sendEmptyMessage(error);
            Log.i(TAG, "Fichero importado: Codigo " + error);
            action("Import File");
            }
        };
        importThread.start();
        Log.d(TAG, "[IMPORT] Thread created ");
    }

    /**
     * Same import from a content URI chosen in the system picker. The name and size come from the
     * provider's DISPLAY_NAME and SIZE columns, and the stream is opened with try-with-resources.
     * Unlike importar(File), every character, pleno included, is joined by "-".
     */
    @SuppressLint("HandlerLeak")
    private void importar(final Uri uri) {
        Log.d(TAG, "[IMPORT] importar(" + uri + ")");

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Importando");
        progress.setCancelable(false);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMax(100);

        @SuppressLint("HandlerLeak")
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg)  {
                if(msg.what==0) {
                    Log.d(TAG, "[IMPORT] Done");
                    update();
                    progress.dismiss();
                }
                else if(msg.what==1){
                    Log.d(TAG, "[IMPORT] Error");
                    progress.dismiss();
                    if (!isFinishing()) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(MisQuinielas.this)
                                .content("Error importando fichero")
                                .typeface(boldTextTypefaceStr, textTypefaceStr)
                                .positiveText("Cerrar");
                        builder.show();
                    }
                }
                else if(msg.what==2){
                    Log.d(TAG, "[IMPORT] Big file");
                    progress.dismiss();
                    if (!isFinishing()) {
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(MisQuinielas.this)
                                .content("El fichero a importar no puede superar los 200 kB")
                                .typeface(boldTextTypefaceStr, textTypefaceStr)
                                .positiveText("Cerrar");
                        builder.show();
                    }
                }
                else if(msg.what==3) {
                    int total = msg.getData().getInt("total");
                    Log.d(TAG, "[IMPORT] Total: " + total);
                    progress.setMax(total);

                }
                else if(msg.what==4) {
                    int total = msg.getData().getInt("data");
                    Log.d(TAG, "[IMPORT] Total: " + total);
                    progress.setProgress(total);
                }
            }
        };

        progress.show();
        overrideFonts();
        Thread importThread = new Thread() {
            public void run() {
                // Obtener el nombre y tamaño del fichero usando el URI
                String filename = "";
                // When the provider reports no size, fileSize stays -1. The 400 KB check then
                // passes, the progress maximum becomes 0, and the file is parsed.
                long fileSize = -1; // valor por defecto para evitar error si no se encuentra el tamaño
                // The query runs on the worker thread, and the cursor is closed in finally even if
                // reading a column throws.
                Cursor cursor = getContentResolver().query(uri, null, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        int nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                        filename = cursor.getString(nameIndex);
                        Log.i(TAG, "[IMPORT] Display Name: " + filename);
                        int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                        if (!cursor.isNull(sizeIndex)) {
                            fileSize = cursor.getInt(sizeIndex);
                        }
                        Log.i(TAG, "[IMPORT] Size: " + fileSize);
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }

                // getString may return null. The name then falls back to empty, and later to a
                // generated one.
                if (filename == null) filename = "";

                Log.d(TAG, "[IMPORT] Thread started ");
                // Paso el nombre del fichero a nombre de quiniela
                filename = filename.replace("-","_").replace(".txt","").trim();
                Log.d(TAG, "[IMPORT] " + filename);
                long apuestas = 0;
                int lineas = 0;
                int error =0;

                // Leo el fichero usando el URI
                try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String linea = null;

                    // Si el fichero es muy grande no lo proceso
                    long fileLength = fileSize;

                    Message msg = new Message();
                    msg.what = 3;
                    Bundle b = new Bundle();
                    b.putInt("total", (int)fileLength/1024);
                    msg.setData(b);
                    handler.sendMessage(msg);

                    if(fileLength>400*1024) {
                        error=2;
                    } else {

                        StringBuilder combinaciones = new StringBuilder();
                        long totalRead = 0;
                        while ((linea = reader.readLine()) != null) {
                            totalRead += linea.getBytes("ISO-8859-2").length + 2;

                            if(lineas%10==0) {
                                msg = new Message();
                                msg.what = 4;
                                b = new Bundle();
                                b.putInt("data",(int)(totalRead/1024));
                                msg.setData(b);
                                handler.sendMessage(msg);
                            }
                            lineas++;

                            linea = linea.trim();
                            // A 14-character line "1X21X21X21X21X" becomes
                            // "1-X-2-1-X-2-1-X-2-1-X-2-1-X-1-0~" once "10" is appended.
                            if (linea.length() == 14) linea = linea + "10";
                            // Columna con pleno de un carácter
                            if (linea.length() == 15) {
                                for(int i=0;i<14;i++){ combinaciones.append(linea.substring(i,i+1)).append("-");}

                                String v = linea.substring(14,15);
                                // One-character plenos take the same hyphenated form: 1 gives
                                // "1-0", X "0-0" and 2 "0-1", which matches what a 16-character
                                // line produces.
                                if("1".equals(v)) v="1-0";
                                if("X".equals(v)) v="0-0";
                                if("2".equals(v)) v="0-1";

                                combinaciones.append(v).append("~");
                                apuestas++;
                            }
                            if (linea.length() == 16) {
                                for(int i=0;i<16;i++){ combinaciones.append(linea.charAt(i)); if(i<15) combinaciones.append("-"); }
                                combinaciones.append("~");
                                apuestas++;
                            }
                        }
                        // Unlike importar(File), this path also requires jornada data. An unnamed
                        // file is called after its bet count, for example "Quiniela de 3 columnas"
                        // for three valid lines.
                        if (apuestas > 0 && Data.qdDisp!=null) {
                            // Si hemos encontrado apuestas
                            if("".equals(filename)) filename = "Quiniela de "+apuestas+" columnas";
                            Data.saveQuiniela(MisQuinielas.this, Data.qdDisp.jornada, filename, combinaciones.toString(), handler);
                            Data.qdDisp.boletos.put(filename, new Boleto(MisQuinielas.this, Data.qdDisp.jornada, filename, combinaciones.toString()));
                            APIMessages.pushData(filename, Data.qdDisp.jornada, combinaciones.toString());

                        } else {
                            runOnUiThread(() -> {
                                    // No encontramos apuestas
                                    Alert a = new Alert(MisQuinielas.this, "Error", "El fichero no contiene columnas válidas");
                                    a.show();
                                }
                            );
                        }
                    }
                    reader.close();
                } catch (IOException e) {
                    // requireNonNull throws a NullPointerException on the worker when the
                    // exception carries no message.
                    Log.e(TAG, Objects.requireNonNull(e.getMessage()));
                    error = 1;
                }
                handler.sendEmptyMessage(error);
                Log.i(TAG, "Fichero importado: Codigo " + error);
                action("Import File");
            }
        };
        importThread.start();
        Log.d(TAG, "[IMPORT] Thread created ");
    }

    /**
     * Routes activity results: the multipicker file, the document picker URI, the
     * advanced-combinations reply and scanner results, each matched by its own request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        Log.d(TAG, "[ADV] onActivityResult");
        Log.d(TAG, "[ADV] onActivityResult requestCode:" + requestCode);
        Log.d(TAG, "[ADV] onActivityResult resultCode :" + resultCode);

        if (requestCode == Picker.PICK_FILE && resultCode == RESULT_OK) {
            if (filePicker != null) {
                filePicker.submit(resultData);
            }
        }
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using resultData.getData().
            if (resultData != null) {
                Uri uri = resultData.getData();
                Log.i(TAG, "[IMPORT] Uri: " + uri.toString());
                importar(uri);
            }
        }

        // The reply's name and columns are stored like an import; an existing boleto with that
        // name is replaced in the map. The list is redrawn by onResume, which runs after this
        // method when the activity returns.
        if(requestCode== ADVANCED_QUINIELA_REQUEST && resultCode == RESULT_OK) {
            Log.d(TAG, "[ADV] Quiniela recibida!");
            String nombre = resultData.getStringExtra("nombre");
            String quiniela = resultData.getStringExtra("quiniela");

            Data.saveQuiniela(MisQuinielas.this, Data.qdDisp.jornada, nombre, quiniela, null);
            Data.qdDisp.boletos.put(nombre, new Boleto(MisQuinielas.this, Data.qdDisp.jornada, nombre, quiniela));
            APIMessages.pushData(nombre, Data.qdDisp.jornada, quiniela);

        }

        // Scanner results: each receipt is parsed by Resguardo. A receipt with columns is appended
        // to the session unless its id was already seen, and one without columns triggers
        // alert(113). The user is then asked to scan another with the same scanner, or to name and
        // save the session.
        if(requestCode == REQUEST_CODE_QR_SCAN || requestCode == REQUEST_CODE_QR_SCAN_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                if (resultData != null) {
                    String barcodeCaptured = resultData.getStringExtra("barcode");
                    Log.d(TAG, "[OCR] Barcode read: " + barcodeCaptured);

                    Resguardo resguardo = new Resguardo(barcodeCaptured);
                    String id = resguardo.getId();
                    String quiniela = resguardo.getQuiniela();

					// Overwritten on every scan, so only the last receipt's Elige 8 is saved.
					scannedElige8 = resguardo.getElige8();

                    String titulo = "No se ha detectado ninguna quiniela";
                    if (!quiniela.isEmpty()) {
                        if (scannedIds.contains(id)) titulo = "Resguardo ya escaneado";
                        else {
                            titulo = "Resguardo escaneado - " + resguardo.getDescription();
                            addScannedQuiniela(quiniela);
                            scannedIds.add(id);
                        }
                    } else alert(113);

                    // This dialog appears even when no quiniela was detected, so the session can
                    // go on.
                    new MaterialDialog.Builder(this)
                        .title(titulo)
                        .content("¿Quieres escanear otro resguardo?")
                        .positiveText("Sí")
                        .onPositive((dialog, which) -> {
                            if (requestCode == REQUEST_CODE_QR_SCAN_FILE) {
                                Intent iScanFile = new Intent(this, QRCodeFromImageActivity.class);
                                startActivityForResult(iScanFile, REQUEST_CODE_QR_SCAN_FILE);
                            } else {
                                Intent iScanBarCode = new Intent(this, ScannedBarcodeActivity.class);
                                startActivityForResult(iScanBarCode, REQUEST_CODE_QR_SCAN);
                            }
                        })
                        .negativeText("No")
                        .onNegative((dialog, which) -> askScannedQuinielaName())
                        .show();
                } else {
                    // Handle the case where the intent data is null (failed to capture a barcode)
                    Log.d(TAG, "No barcode captured, intent data is null");
                }
            } else {
                // Handle the case where there was an error reading the barcode data
                Log.d(TAG, "No barcode captured, error reading data");
            }

            if(resultCode == RESULT_OK) {
                Log.d(TAG, "[OCR] Quiniela recibida!");
            }
        }
    }

    /**
     * Appends the receipt's columns exactly as Resguardo returned them, adding no separator.
     */
    private void addScannedQuiniela(String quiniela) {
        // Handle the case when a barcode has been successfully scanned
        scannedQuiniela += quiniela;
    }

    /**
     * autoDismiss(false) keeps the dialog open until dismiss() is called. Declining an overwrite
     * therefore leaves it open for another name. A blank input keeps the previous
     * scannedQuinielaName, and with no name at all the dialog stays open.
     */
    private void askScannedQuinielaName(){
        new MaterialDialog.Builder(this)
                .title("Nombre de la quiniela")
                .typeface(boldTextTypefaceStr, textTypefaceStr)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(null, "", (dialog, input) -> {
                    // Without jornada data the callback returns, and because autoDismiss is off
                    // the dialog stays open.
                    if(Data.qdDisp == null) return;

                    if (!input.toString().trim().isEmpty()) {
                        scannedQuinielaName = arrangeString(input.toString().trim());
                    }
                    if (scannedQuinielaName.isEmpty()) return;

                    // Confirming the overwrite replaces the existing boleto in the map with the
                    // scanned one.
                    if (Data.qdDisp.boletos.containsKey(scannedQuinielaName)) {
                        new MaterialDialog.Builder(this)
                            .title(scannedQuinielaName)
                            .content("Ya existe una quiniela con ese nombre. ¿Sobreescribir?")
                            .typeface(boldTextTypefaceStr, textTypefaceStr)
                            .positiveText("Sí")
                            .onPositive((dialog1, which) -> {
                                dialog.dismiss();
                                saveScannedQuiniela();
                            })
                            .negativeText("No")
                            .show();
                    } else {
                        dialog.dismiss();
                        saveScannedQuiniela();
                    }
                }
        ).autoDismiss(false).show();
    }

    /**
     * Saves the scanned quiniela and, if present, its Elige 8 as a second ELIGE8 boleto named
     * "<name>_E8". After that the session is cleared so the next scan starts empty.
     */
    private void saveScannedQuiniela() {
        // The main quiniela is saved, put in the map and pushed. The Elige 8 boleto below is saved
        // and put in the map but not pushed.
        Data.saveQuiniela(MisQuinielas.this, Data.qdDisp.jornada, scannedQuinielaName, scannedQuiniela,null);
        Data.qdDisp.boletos.put(scannedQuinielaName, new Boleto(MisQuinielas.this, Data.qdDisp.jornada, scannedQuinielaName, scannedQuiniela));
        APIMessages.pushData(scannedQuinielaName, Data.qdDisp.jornada, scannedQuiniela);

		if(scannedElige8!=null && !scannedElige8.isEmpty()) {
			Data.saveQuiniela(MisQuinielas.this, Data.qdDisp.jornada, scannedQuinielaName + "_E8", scannedElige8, null);
			Boleto b = new Boleto(MisQuinielas.this, Data.qdDisp.jornada, scannedQuinielaName + "_E8", scannedElige8);
            // The type is set after construction so the row is drawn and opened as Elige 8.
            b.tipo= Boleto.ELIGE8;
			Data.qdDisp.boletos.put(scannedQuinielaName + "_E8", b);
		}

        action("Scanned Ticket");

        scannedQuiniela = "";
        scannedQuinielaName = "";
		scannedElige8 = "";
        scannedIds.clear();

        update();
    }

    @Override
	public void processCallback(int requestId, String result) {
		// Replaces the published list with one entry per line and redraws the rows, whose public
		// icon and warning come from Data.isPublished.
		if(requestId==GET_PUBLIC_DATA) {
			Data.publicQuinis = result.split("\n");
			update();
		}

		// After a publish or unpublish reply, the list is requested again. An error reply starting
		// with "\nERROR: " is shown from index 7, which keeps the space after the colon: "\nERROR:
		// sin red" shows as " sin red".
		if(requestId==REFRESH_PUBLIC_DATA) {
			APIMessages.getPublishedQuinielas(this, Data.qdDisp.jornada);

			if(result.startsWith("\nERROR: ")) {
				MyDialogs.showMessage(this, 0, "Error publicando quiniela", result.substring(7));
			}
		}
	}
}
