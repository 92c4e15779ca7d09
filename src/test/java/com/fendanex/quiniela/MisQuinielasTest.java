/*
 * Drives the options of a saved quiniela on the My quinielas screen: rename, delete, share and
 * import, export, stamp, publish and print. Before each test, a quiniela named Semana with columns
 * Q is saved for the next jornada, Main moves to that jornada, and MisQuinielas is opened from the
 * menu. option() finds the row by its tag, opens its options dialog and clicks the entry with the
 * given text. Most checks clear the in-memory boletos and reload them with Data.getBoletos, so
 * they see what was stored rather than what was cached.
 */
package com.fendanex.quiniela;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.fendanex.quiniela.data.Data;
import com.fendanex.quiniela.network.RemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;


/** My quinielas: the list and the options of one quiniela, reached from Main's menu. */
@RunWith(RobolectricTestRunner.class)
public class MisQuinielasTest extends AppTest {
    /**
     * Sixteen dash-separated signs ending in ~, compared verbatim with what is stored and sent.
     */
    static final String Q = "1-X-2-1-X-2-1-X-2-1-X-2-1-X-0-1~";
    private MisQuinielas mis;

    @Before
    public void openMyQuinielas() throws Exception {
        Data.saveQuiniela(main, Data.qdNext.jornada, "Semana", Q, null);
        // Moving to next makes the jornada the quiniela was saved for the displayed one when the
        // list opens.
        main.findViewById(R.id.next).performClick();
        shadowOf(main).clickMenuItem(R.id.misquinielas);
        mis = Host.run(Robolectric.buildActivity(MisQuinielas.class, shadowOf(main).getNextStartedActivity()));
    }

    /** Opens the options of the quiniela and picks the one with that text. */
    private void option(String name, String text) throws Exception {
        // The row's options view carries the quiniela's name as its tag.
        View more = mis.findViewById(R.id.container).findViewWithTag(name);
        mis.showOptions(more);
        Host.settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.getRecyclerView();
        MaterialSimpleListAdapter adapter = (MaterialSimpleListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (text.equals(adapter.getItem(i).getContent().toString())) {
                // A RecyclerView builds view holders only once laid out, so the list is measured
                // and laid out at 480 by 2000 pixels first. Without this,
                // findViewHolderForAdapterPosition returns null.
                list.measure(0, 0);
                list.layout(0, 0, 480, 2000);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    @Test
    public void theListShowsTheQuinielasOfTheJornada() {
        assertEquals(View.GONE, mis.findViewById(R.id.no_hay_quinielas_label).getVisibility());
        assertNotNull(mis.findViewById(R.id.container).findViewWithTag("Semana"));
    }

    @Test
    public void renameKeepsTheColumnsUnderTheNewName() throws Exception {
        option("Semana", "RENOMBRAR");
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("Finde");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        Host.settle();
        assertNotNull(Data.qdDisp.getBoleto("Finde"));
        assertEquals(null, Data.qdDisp.getBoleto("Semana"));
        // Clearing the in-memory boletos before reloading proves the columns are stored under
        // Finde.
        Data.qdDisp.boletos.clear();
        assertEquals(Q, Data.getBoletos(mis, Data.qdDisp.boletos).get("Finde").getQuiniela());
    }

    @Test
    public void deleteRemovesOnlyThatQuiniela() throws Exception {
        // A second quiniela in the same jornada shows that delete removes only the one chosen.
        Data.saveQuiniela(mis, Data.qdDisp.jornada, "Otra", Q, null);
        option("Semana", "BORRAR");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Host.settle();
        Data.qdDisp.boletos.clear();
        assertFalse(Data.getBoletos(mis, Data.qdDisp.boletos).containsKey("Semana"));
        assertTrue(Data.qdDisp.boletos.containsKey("Otra"));
    }

    @Test
    public void shareSendsALinkThatImportsTheQuinielaBack() throws Exception {
        option("Semana", "COMPARTIR");
        Intent sent = shadowOf(mis).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith("http://app-service.example/"));
        // opening the link's id as quiniela://ID imports it into this jornada under its name
        Data.removeQuiniela(mis, Data.qdDisp.jornada, "Semana");
        Host.run(Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_VIEW, Uri.parse("quiniela://" + Uri.parse(link).getFragment()))));
        Data.qdDisp.boletos.clear();
        assertEquals(Q, Data.getBoletos(mis, Data.qdDisp.boletos).get("Semana").getQuiniela());
    }

    @Test
    public void exportWritesOneLinePerBet() throws Exception {
        // The first sign, 1X, is a double, so the export writes two lines: 1 in the first place on
        // one and X on the other, the rest the same, giving 1X21X21X21X21X01 and XX21X21X21X21X01.
        Data.saveQuiniela(mis, Data.qdDisp.jornada, "Doble", "1X-X-2-1-X-2-1-X-2-1-X-2-1-X-0-1~", null);
        Data.qdDisp.boletos = Data.getBoletos(mis, Data.qdDisp.boletos);
        // The list is built again with Doble added, since the one opened before each test does not
        // show it.
        mis = Host.run(Robolectric.buildActivity(MisQuinielas.class));
        option("Doble", "EXPORTAR");
        // The file sits in the app's files folder, named after the quiniela and the jornada.
        File file = new File(mis.getFilesDir(), "Doble_" + Data.qdDisp.jornada + ".txt");
        assertEquals(java.util.List.of("1X21X21X21X21X01", "XX21X21X21X21X01"), Files.readAllLines(file.toPath()));
    }

    @Test
    public void stampShowsTheQrOfTheQuiniela() throws Exception {
        option("Semana", "SELLAR QUINIELA");
        android.app.AlertDialog warning = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // A warning dialog comes first, and accepting it leads to the dialog with the QR image.
        warning.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        android.app.Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertNotNull(((android.widget.ImageView) qr.findViewById(R.id.qr)).getDrawable());
    }

    @Test
    public void publishStoresItOnTheServerAndMarksIt() throws Exception {
        // Turns the published-quinielas flag on through the Remote Config defaults before the
        // options dialog is opened.
        Host.remoteConfig(RemoteConfig.SHOW_PUBLISHED_QUINIS, true);
        option("Semana", "PUBLICAR QUINIELA");
        Host.settle();
        // The upload is seen as a logged request to spd.php carrying qname=Semana.
        assertTrue(server.log.stream().anyMatch(l -> l.contains("/q/bd/spd.php") && l.contains("qname=Semana")));
        assertTrue(Data.isPublished(Data.qdDisp.getBoleto("Semana")));
    }

    @Test
    public void printHandsTheQuinielaToTheCompanionAppWhenItIsInstalled() throws Exception {
        View more = mis.findViewById(R.id.container).findViewWithTag("Semana");
        android.content.pm.PackageInfo printer = new android.content.pm.PackageInfo();
        printer.packageName = "com.fendanex.imprimequinielas";
        printer.applicationInfo = new android.content.pm.ApplicationInfo();
        printer.applicationInfo.packageName = printer.packageName;
        // Installs a package for the companion printing app and registers a launcher activity for
        // it, so the package manager reports it as installed and launchable.
        shadowOf(mis.getPackageManager()).installPackage(printer);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(printer.packageName);
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = printer.packageName;
        info.activityInfo.name = printer.packageName + ".Main";
        shadowOf(mis.getPackageManager()).addResolveInfoForIntent(launcher, info);
        option("Semana", "IMPRIMIR");
        Intent sent = shadowOf(mis).getNextStartedActivity();
        // The intent must target that package and carry the columns as Q, plus a fifteen-entry
        // partidos array.
        assertEquals(printer.packageName, sent.getComponent().getPackageName());
        assertEquals(Q, sent.getStringExtra("quiniela"));
        assertEquals(15, sent.getStringArrayExtra("partidos").length);
    }
}
