/*
 * Tests, under Robolectric, the ways a quiniela is built for the next jornada: marked by hand,
 * Elige 8, generated at random, imported from a text file, and read from a QR receipt in an image.
 * Each test starts with the next jornada opened on main, builds the input activity, and clicks
 * through it. It then checks the saved Boleto in Data.qdDisp, the request log in server, or the
 * intent handed to the next screen. Saving always runs in the same order: the save button opens a
 * naming MaterialDialog, and the name helper fills it and confirms it.
 */
package com.fendanex.quiniela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fendanex.quiniela.data.Boleto;
import com.fendanex.quiniela.data.Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;


/** Making quinielas for the next jornada: by hand, Elige 8 and at random. */
@RunWith(RobolectricTestRunner.class)
public class QuinielaInputTest extends AppTest {

    /**
     * Runs before every test, so each one starts from the next jornada selected on main.
     * Host.settle() follows the click so that the tests only begin after its effect has been
     * applied.
     */
    @Before
    public void openNextJornada() throws Exception {
        main.findViewById(R.id.next).performClick();
        Host.settle();
    }

    /**
     * Walks the tree depth first, checking the root before its children and the children in index
     * order, and collects every view with the id. The tests use index i as the button of match i.
     * The list is empty when no view matches.
     */
    static List<View> all(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) out.add(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) out.addAll(all(((android.view.ViewGroup) root).getChildAt(i), id));
        }
        return out;
    }

    /**
     * Depth-first search that returns the first view that is an instance of type, subclasses
     * included, or null when none is.
     */
    static View firstOf(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = firstOf(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Expects the latest dialog to be a MaterialDialog with an input field; any other dialog type
     * makes the cast throw ClassCastException. The positive button is pressed after the text is
     * set, so the name is read from the field at that moment.
     */
    private void name(String name) throws Exception {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.settle();
    }

    @Test
    public void aQuinielaMadeByHandIsSavedAndSentToTheServer() throws Exception {
        MisQuinielasInput input = Host.run(Robolectric.buildActivity(MisQuinielasInput.class));
        View container = input.findViewById(R.id.container);
        List<View> uno = all(container, R.id.uno), equis = all(container, R.id.equis);
        // Even matches get 1 and odd matches get X, which gives 1-X-1-X and so on.
        for (int i = 0; i < 14; i++) (i % 2 == 0 ? uno : equis).get(i).performClick();
        // Adds X to match 0, which then holds 1X. That is why the expected string starts with 1X.
        equis.get(0).performClick();
        // Only the first fourteen signs are checked below, so these two clicks affect the estimate
        // but no assertion on the saved string.
        all(container, R.id.h_qg0).get(0).performClick();
        all(container, R.id.a_qg1).get(0).performClick();
        // the list's fractions shown as percentages, and a complete column's estimate, never below zero
        String perc1 = MainTest.texts(container, R.id.porcentaje1).get(0), percLAE1 = MainTest.texts(container, R.id.percLAE1).get(0);
        // The pattern accepts 0% to 99% with no decimals, so a value shown as 100% or as a
        // fraction would fail.
        assertTrue(perc1, perc1.matches("[0-9]{1,2}%"));
        assertTrue(percLAE1, percLAE1.matches("[0-9]{1,2}%"));
        String estimate = ((TextView) input.findViewById(R.id.analysis)).getText().toString();
        // (?s) lets the dot match line breaks, so a minus sign before a digit anywhere in a
        // multi-line estimate also fails the test.
        assertTrue(estimate, estimate.contains(" €") && !estimate.matches("(?s).*-[0-9].*"));
        input.findViewById(R.id.save_butt).performClick();
        name("A mano");
        Boleto saved = Data.qdDisp.getBoleto("A mano");
        assertNotNull(saved);
        assertTrue(saved.getQuiniela(), saved.getQuiniela().startsWith("1X-X-1-X-1-X-1-X-1-X-1-X-1-X"));
        // contains matches the space in "qname=A mano" literally, so the logged line must hold the
        // name with a plain space.
        assertTrue(server.log.stream().anyMatch(l -> l.contains("/q/bd/sd.php") && l.contains("qname=A mano")));
    }

    @Test
    public void elige8KeepsEightMatches() throws Exception {
        Choose8Input input = Host.run(Robolectric.buildActivity(Choose8Input.class));
        List<View> uno = all(input.findViewById(R.id.container), R.id.uno);
        // Marks 1 on the first eight matches, the count Elige 8 needs.
        for (int i = 0; i < 8; i++) uno.get(i).performClick();
        input.findViewById(R.id.save_butt).performClick();
        name("Ocho");
        Boleto saved = Data.qdDisp.getBoleto("Ocho");
        assertEquals(3, saved.tipo);
        assertTrue(saved.isElige8());
        // a sign changed after saving stays out of the saved one until it is saved again
        String kept = saved.consolidate();
        // Changes the sign on the open screen after the save. The stored boleto is read again from
        // Data.qdDisp, so an edit that reached the saved object would show up here.
        uno.get(0).performClick();
        assertEquals(kept, Data.qdDisp.getBoleto("Ocho").consolidate());
        // another one given that name, not overwritten and the name left, is asked for a name again
        Choose8Input other = Host.run(Robolectric.buildActivity(Choose8Input.class));
        List<View> otherUno = all(other.findViewById(R.id.container), R.id.uno);
        // Marks matches 1 to 8, a different set from the first boleto, so an overwrite would
        // change its consolidated signs.
        for (int i = 1; i < 9; i++) otherUno.get(i).performClick();
        other.findViewById(R.id.save_butt).performClick();
        // Keeps the naming dialog. After name() the latest dialog is the one shown in answer to
        // the taken name, and the naming dialog still has to be cancelled afterwards.
        MaterialDialog naming = (MaterialDialog) ShadowDialog.getLatestDialog();
        name("Ocho");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        naming.cancel();
        other.findViewById(R.id.save_butt).performClick();
        // A dialog with an input field means the save asks for a name again rather than reusing
        // "Ocho".
        assertNotNull(((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText());
        assertEquals(kept, Data.qdDisp.getBoleto("Ocho").consolidate());
    }

    @Test
    public void aRandomQuinielaHasTheChosenDoublesAndTriples() throws Exception {
        shadowOf(main).clickMenuItem(R.id.misquinielas);
        // The activity is built from the intent main started for the menu item, so it gets the
        // same extras a real navigation would give it.
        MisQuinielas mis = Host.run(Robolectric.buildActivity(MisQuinielas.class, shadowOf(main).getNextStartedActivity()));
        // first three simple columns
        mis.newRandomQuini();
        // The first dialog's generate button leads to a second dialog, the one kept as columns.
        ShadowDialog.getLatestDialog().findViewById(R.id.bGenerar).performClick();
        Dialog columns = ShadowDialog.getLatestDialog();
        columns.findViewById(R.id.bAddC).performClick();
        columns.findViewById(R.id.bAddC).performClick();
        columns.findViewById(R.id.bGenerar).performClick();
        // The count starts at one column and each bAddC adds one: 1 + 2 = 3. split drops trailing
        // empty strings, so a closing "~" does not add a column.
        assertEquals(3, shadowOf(mis).getNextStartedActivity().getStringExtra("randomQuini").split("~").length);
        mis.newRandomQuini();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bAddD).performClick();
        dialog.findViewById(R.id.bAddD).performClick();
        dialog.findViewById(R.id.bAddT).performClick();
        dialog.findViewById(R.id.bGenerar).performClick();
        Intent next = shadowOf(mis).getNextStartedActivity();
        String random = next.getStringExtra("randomQuini");
        // with multiples, one column
        assertEquals(1, random.split("~").length);
        int doubles = 0, triples = 0;
        // Only the first 14 entries are signs of the matches. Anything after them is outside the
        // loop and the checks below.
        String[] signs = random.split("~")[0].split("-");
        for (int i = 0; i < 14; i++) {
            if (signs[i].length() == 2) doubles++;
            if (signs[i].length() == 3) triples++;
        }
        assertEquals(2, doubles);
        assertEquals(1, triples);
        // the base signs are drawn from the percentages, so they are not all the same
        assertTrue(random, java.util.Arrays.stream(signs).limit(14).filter(s -> s.length() == 1).distinct().count() > 1);
    }

    /**
     * Same navigation as in the random test: the menu item on main, then MisQuinielas built from
     * the intent it started.
     */
    private MisQuinielas misQuinielas() throws Exception {
        shadowOf(main).clickMenuItem(R.id.misquinielas);
        return Host.run(Robolectric.buildActivity(MisQuinielas.class, shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void importTakesOneColumnPerLineFromTheFileChosen() throws Exception {
        java.io.File file = new java.io.File(main.getFilesDir(), "Peña-amigos.txt");
        // a line of the wrong length is left out
        java.nio.file.Files.writeString(file.toPath(), "1X21X21X21X21X\n1X2 mal\n11111111111111MM\n");
        // Creates the FileProvider registered under this authority. getUriForFile and the later
        // content read both go through it.
        Robolectric.buildContentProvider(androidx.core.content.FileProvider.class).create(main.getPackageManager()
                .resolveContentProvider("com.fendanex.quiniela.provider", android.content.pm.PackageManager.GET_META_DATA));
        android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(main, "com.fendanex.quiniela.provider", file);
        MisQuinielas mis = misQuinielas();
        mis.importar();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent pick = shadowOf(mis).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the file picker as if the user had chosen the file. The boleto is named after
        // it, and the test expects the extension removed and the hyphen turned into an underscore.
        shadowOf(mis).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        Host.settle();
        Boleto imported = Data.qdDisp.getBoleto("Peña_amigos");
        assertNotNull(Data.qdDisp.boletos.keySet().toString(), imported);
        assertEquals(2, imported.getColumnas());
    }

    @Test
    public void aReceiptScannedFromAnImageIsSavedWithItsColumns() throws Exception {
        String receipt = "P=3;A=7788;.1=1X21X21X21X21X:0-1.2=22222222222222";
        java.io.File image = new java.io.File(main.getFilesDir(), "resguardo.png");
        android.graphics.Bitmap qr = net.glxn.qrgen.android.QRCode.from(receipt).bitmap();
        // try-with-resources closes the stream before the scanner reads the PNG.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            qr.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        MisQuinielas mis = misQuinielas();
        mis.scanFile();
        // The same scan intent starts both scanner instances below, so each one gets the extras
        // MisQuinielas sent.
        Intent scan = shadowOf(mis).getNextStartedActivity();
        // a file that is no image ends the scanner, cancelled
        java.io.File text = new java.io.File(main.getFilesDir(), "nota.txt");
        java.nio.file.Files.writeString(text.toPath(), "no es una imagen");
        com.fendanex.quiniela.feature.ocr.view.QRCodeFromImageActivity wrong =
                Robolectric.buildActivity(com.fendanex.quiniela.feature.ocr.view.QRCodeFromImageActivity.class, scan).setup().get();
        // The scanner starts a picker while it is set up. Answering that picker with a text file
        // must end the activity, with a cancelled result.
        shadowOf(wrong).receiveResult(shadowOf(wrong).getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(text)));
        assertTrue(wrong.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(wrong).getResultCode());
        org.robolectric.android.controller.ActivityController<com.fendanex.quiniela.feature.ocr.view.QRCodeFromImageActivity> scanner =
                Robolectric.buildActivity(com.fendanex.quiniela.feature.ocr.view.QRCodeFromImageActivity.class, scan).setup();
        Intent pick = shadowOf(scanner.get()).getNextStartedActivity();
        shadowOf(scanner.get()).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(image)));
        assertTrue(scanner.get().isFinishing());
        // Passes the second scanner's result code and intent back to MisQuinielas, as the platform
        // would when the scanner finishes.
        shadowOf(mis).receiveResult(scan, shadowOf(scanner.get()).getResultCode(), shadowOf(scanner.get()).getResultIntent());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // no name, nothing saved: the name is asked for again
        name("");
        // An empty name must not create a boleto under the empty key.
        assertFalse(Data.qdDisp.boletos.containsKey(""));
        name("Resguardo");
        Boleto saved = Data.qdDisp.getBoleto("Resguardo");
        assertNotNull(Data.qdDisp.boletos.keySet().toString(), saved);
        // The two columns in the receipt are both kept in the saved boleto.
        assertEquals(2, saved.getColumnas());
    }

    @Test
    public void aCodeThatIsNoReceiptIsReportedAsSuch() throws Exception {
        MisQuinielas mis = misQuinielas();
        mis.scanFile();
        // Passes the code directly in the barcode extra and skips the scanner activity. The title
        // is then the only thing checked.
        shadowOf(mis).receiveResult(shadowOf(mis).getNextStartedActivity(), android.app.Activity.RESULT_OK, new Intent().putExtra("barcode", "hola mundo"));
        assertEquals("No se ha detectado ninguna quiniela", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }
}
