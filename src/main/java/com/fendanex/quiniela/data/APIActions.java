/*
 * Static entry points that wrap the APIMessages group calls in Material dialogs. invitarGrupos
 * lists the groups from Grupo.getAdminGroups and sends an invitation for the group the user taps.
 * leaveGroup and removeGroup first ask for confirmation and call the API only from the positive
 * button. acceptInvitation, rejectInvitation and pushData forward straight to APIMessages.
 * Confirmation texts pick masculine or feminine Spanish wording through Authentication.isWoman.
 */
package com.fendanex.quiniela.data;

import android.app.Activity;
import android.graphics.Color;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.fendanex.quiniela.views.QuinielaActivity;
import com.fendanex.utils.Authentication;

import java.util.ArrayList;

public class APIActions {
    /**
     * The callback captures the same groups list used to build the rows, and rows are added in
     * list order. A tapped index therefore maps directly to groups.get(index); for example,
     * tapping the third row invites the user to the third admin group.
     */
    public static void invitarGrupos(final Activity activity, final String  userToInvite) {
        final ArrayList<Grupo> groups = Grupo.getAdminGroups();

        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(MaterialDialog dialog, int index, MaterialSimpleListItem item) {
                // Only an index that falls inside the captured list sends an invitation.
                if ( index < groups.size()) {
                    Grupo grupo = groups.get(index);
                    APIMessages.invitaUsuario(activity, grupo, userToInvite );
                }
                // The dialog closes after any tap, whether or not an invitation was sent.
                dialog.dismiss();
            }
        });

        // One row per group, showing only its name; with no admin groups the dialog shows just the
        // Cancelar button.
        for ( Grupo grupo : groups ) {
            adapter.add(new MaterialSimpleListItem.Builder(activity)
                    .content(grupo.name)
                    .backgroundColor(Color.WHITE)
                    .iconPaddingDp(4)
                    .build());
        }

        new MaterialDialog.Builder( activity )
                .adapter(adapter, null)
                .typeface(QuinielaActivity.boldSansTypefaceStr, QuinielaActivity.sansTypefaceStr)
                .negativeText("Cancelar")
                .show();
    }

    public static void acceptInvitation(final QuinielaActivity activity, final Grupo grupo) {
        APIMessages.aceptaInvitacion(activity, grupo);
    }

    public static void rejectInvitation(final QuinielaActivity activity, final Grupo grupo) {
        APIMessages.rechazaInvitacion(activity, grupo);
    }

    public static void leaveGroup(final QuinielaActivity activity, final Grupo grupo) {
        String message = "¿Estás seguro de que quieres abandonar el grupo " + grupo.name + "?";
        // The whole message is rebuilt rather than patched, because only the adjective changes
        // between the two forms.
        if ( Authentication.isWoman()) message = "¿Estás segura de que quieres abandonar el grupo " + grupo.name + "?";

        new MaterialDialog.Builder(activity)
                .content(message)
                .typeface(QuinielaActivity.boldSansTypefaceStr, QuinielaActivity.sansTypefaceStr)
                .positiveText("Si, quiero abandonar el grupo")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick( MaterialDialog dialog, DialogAction which) {
                        // The API call happens only on the positive button; "No" just closes the
                        // dialog, and nothing is sent.
                        APIMessages.abandonaGrupo(activity, grupo);
                    }
                })
                .negativeText("No")
                .show();
    }

    public static void removeGroup(final QuinielaActivity activity, final Grupo grupo) {

        // Warns that removing the group also deletes all its messages.
        String message = "¿Estás seguro de que quieres eliminar el grupo " + grupo.name + "? Se eliminarán todos los mensajes.";
        if ( Authentication.isWoman()) message = "¿Estás segura de que quieres eliminar el grupo " + grupo.name + "? Se eliminarán todos los mensajes.";

        new MaterialDialog.Builder(activity)
                .content(message)
                .typeface(QuinielaActivity.boldSansTypefaceStr, QuinielaActivity.sansTypefaceStr)
                .positiveText("Si, quiero eliminar el grupo")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick( MaterialDialog dialog, DialogAction which) {
                        APIMessages.eliminaGrupo(activity, grupo);
                    }
                })
                .negativeText("No")
                .show();
    }

    public static void pushData(Boleto boleto) {
        // Only the nombre, jornada and quiniela fields of the Boleto are sent.
        APIMessages.pushData(boleto.nombre, boleto.jornada, boleto.quiniela);
    }
}
