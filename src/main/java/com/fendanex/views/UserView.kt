/*
 * Shows another player's profile for one jornada: their picture, name and badges, then a card for
 * each quiniela they published, and offers inviting, blocking or reporting them. onCreate copies
 * the intent extras into the activity's fields, sets a Compose scaffold whose top bar and body
 * come from the top-level builder functions, and starts two API requests whose callbacks fill the
 * remembered quiniela list and user state that the body reads. The overflow button leads through
 * showOptions to the invite, block and report flows. Block and report build GET URLs by putting
 * the stored match fields and the logged-in user's id and key into companion templates. Match
 * turns each published quiniela into a string map that SharedBoleto draws as a card.
 */
package com.fendanex.views

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.core.view.WindowCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import com.fendanex.models.User
import com.fendanex.quiniela.R
import com.fendanex.quiniela.data.APIActions
import com.fendanex.quiniela.data.APIMessages
import com.fendanex.quiniela.data.Grupo
import com.fendanex.quiniela.data.Storage
import com.fendanex.quiniela.network.Net
import com.fendanex.quiniela.network.NetCallback
import com.fendanex.quiniela.network.NetStatus
import com.fendanex.quiniela.views.QuinielaActivity
import com.fendanex.utils.Authentication
import java.net.URLEncoder
import android.graphics.Bitmap
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/**
 * The activity is its own receiver for the composables and dialogs, so the top-level builders take
 * it as a parameter to reach getBadges, QuinielaTopAppBar and finish.
 */
class UserView : ComponentActivity() {

    /**
     * The viewed user's id, set in onCreate before anything else reads it. showOptions compares it
     * with the logged-in id, and block and report send it as the target.
     */
    lateinit var id: String
    /**
     * Goes into the match placeholder of both request URLs.
     */
    lateinit var matchId: String
    /**
     * Used only by the report URL.
     */
    lateinit var matchStr:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Because content is drawn behind the system bars, QuinielaTopAppBar adds the status and
        // navigation bar insets itself as padding.
        WindowCompat.setDecorFitsSystemWindows(window, false) // "content will not fit the system windows" but WindowInsets.statusBars will not be 0

        var firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.logEvent("user_view", null)

        // getStringExtra returns null for a missing extra, and toString on that null gives the
        // text "null", so these values are never null but can hold that word.
        val name = intent.getStringExtra("name").toString()
        this.id = intent.getStringExtra("id").toString()
        this.matchId = intent.getStringExtra("matchId").toString()
        this.matchStr = intent.getStringExtra("matchStr").toString()
        // The picture URL. contentBody loads the bitmap from it.
        val p = intent.getStringExtra("p").toString()
        // Chooses which round's published quinielas are fetched.
        val jornada = intent.getStringExtra("jornada").toString()

        setContent {
            // A snapshot state list, so each map the callback adds recomposes the body. remember
            // keeps it across recompositions.
            val ok:MutableList<Map<String, String>> = remember {mutableStateListOf<Map<String,String>>() }
            // Starts as User.empty(), so getBadges has a value to read until getUserInfo delivers
            // the real user.
            val user = remember {mutableStateOf<User>(User.empty()) }
            // The list itself is passed, so additions show up, but user.value is read here, so a
            // new user recomposes this call.
            Content(name, p, ok, user.value)
            // Keyed on Unit, so both requests run once when the content first enters composition,
            // not on every recomposition.
            LaunchedEffect(Unit) {
            // Each returned Match is flattened with asMap before being added. The cards only ever
            // see strings.
            APIMessages.getPublishedQuinisForUserCompose(jornada, this@UserView.id) { statusRequest, jsonResult, matchCounter ->
                var data:ArrayList<Match> = matchCounter["matches"] as ArrayList<Match>
                for (i in data) {
                    ok.add(i.asMap())
                }
            }
            // A null user in the result leaves the empty placeholder in place, so the badge row
            // simply stays empty.
            APIMessages.getUserInfo(this@UserView.id) { statusRequest, jsonResult, userInfo ->
                val result = userInfo["user"] as User?
                if (result != null) {
                    user.value = result
                }
            }
            }
        }
    }

    @Composable
    private fun Content(name: String, p: String, data:MutableList<Map<String, String>>, user:User) {
        // Applies the dark palette and sets fluid() as the default font family, so every Text
        // without its own family uses the fluid light font.
        MaterialTheme(
            colors = darkColors(
                background = Color(0xFF212121)
            ),
            typography = Typography(
                defaultFontFamily = fluid()
            )
        )
        {

            // The scaffold state and coroutine scope are remembered, so they survive
            // recomposition.
            val scaffoldState = rememberScaffoldState()
            val coroutineScope = rememberCoroutineScope()
            // The topBar and content lambdas are built by top-level functions that receive the
            // activity so they can call its members.
            Scaffold(
                scaffoldState = scaffoldState,
                topBar = contentTopBar(this, name, coroutineScope),
                content = contentBody(p, name, this, user, data),
            )
        }
    }

    @Composable
    fun getBadges(badges: String?): MutableList<Painter> {
        val ok: MutableList<Painter> = mutableListOf()
        // With no badge string the list is empty, and the profile row shows no badges.
        badges ?: return ok

        // The if/else chain takes only the first rank found, checked in the order 1, 2, 3. For
        // example "13" yields only top1.
        if(badges.contains("1")) {
            ok.add(painterResource(R.drawable.top1))
        }
        else if(badges.contains("2")) {
            ok.add(painterResource(R.drawable.top2))
        }
        else if(badges.contains("3")) {
            ok.add( painterResource(R.drawable.top3))
        }

        // A second independent chain over B to F, again first match only. For example "2BD" gives
        // top2 and badge14, and nothing else.
        if(badges.contains("B")) {
            ok.add(painterResource(R.drawable.badge14))
        }
        else if(badges.contains("C")) {
            ok.add(painterResource(R.drawable.badge13))
        }
        else if(badges.contains("D")) {
            ok.add(painterResource(R.drawable.badge12))
        }
        else if(badges.contains("E")) {
            ok.add(painterResource(R.drawable.badge11))
        }
        else if(badges.contains("F")) {
            ok.add(painterResource(R.drawable.badge10))
        }

        return ok
    }

    @Composable
    fun QuinielaTopAppBar(name: String, onBackClick: (String) -> Unit) {
        TopAppBar(
            title = quinielaTopAppBarTitle(name),

            modifier = Modifier.padding(
                top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding(),
                bottom = WindowInsets.navigationBars
                    .asPaddingValues()
                    .calculateBottomPadding(),),
            navigationIcon = quinielaTopAppBarNavigation(onBackClick),
            actions = {
                IconButton(
                    onClick = { onActionButtonClick("Más") },
                    content = { Icon(Icons.Rounded.MoreVert, "Más") }
                )
            }
        )
    }


    /**
     * Only the label "Más" opens the options. Any other label does nothing.
     */
    private fun onActionButtonClick(menu: String) {
        if (menu == "Más") {
            print("Más")

            showOptions()
        }
    }

    /**
     * Builds the list of actions allowed for this profile and shows it in one dialog. Each tapped
     * item runs its action, then the dialog is dismissed.
     */
    fun showOptions() {
        val view = this

        val adapter = MaterialSimpleListAdapter { dialog, index, item ->
            if (item.tag == ACTION_GROUP_INVITE) view.invitarGrupos()
            if (item.tag == ACTION_BLOCK_USER) view.blockUser()
            if (item.tag == ACTION_REPORT_USER) view.reportUser()
            dialog.dismiss()
        }

        // Inviting needs the logged-in user to be an admin of some group and the profile to belong
        // to someone else.
        if (Grupo.isAdminOnAnyGroup() && id != Authentication.getUserId()) {
            adapter.add(
                MaterialSimpleListItem.Builder(this)
                    .content("INVITAR A GRUPOS")
                    .tag(ACTION_GROUP_INVITE)
                    .backgroundColor(android.graphics.Color.WHITE)
                    .iconPaddingDp(4)
                    .build()
            )
        }

        // Block and report are both offered only for other users. On one's own profile the list is
        // empty and only Cancelar remains.
        if (id != Authentication.getUserId()) {
            adapter.add(
                MaterialSimpleListItem.Builder(this)
                    .content("BLOQUEAR USUARIO")
                    .tag(ACTION_BLOCK_USER)
                    .backgroundColor(android.graphics.Color.WHITE)
                    .iconPaddingDp(4)
                    .build()
            )
        }

        if (id != Authentication.getUserId()) {
            adapter.add(
                MaterialSimpleListItem.Builder(this)
                    .content("REPORTAR USUARIO")
                    .tag(ACTION_REPORT_USER)
                    .backgroundColor(android.graphics.Color.WHITE)
                    .iconPaddingDp(4)
                    .build()
            )
        }

        // The adapter's own click handler dismisses the dialog, so no list callback is passed
        // here.
        MaterialDialog.Builder(this)
            .title("SELECCIONA UNA OPCIÓN")
            .adapter(adapter, null)
            .typeface(
                QuinielaActivity.boldSansTypefaceStr,
                QuinielaActivity.sansTypefaceStr
            )
            .negativeText("Cancelar")
            .show()
    }

    private fun invitarGrupos() {
        // Passes the activity as context along with the viewed user's id.
        APIActions.invitarGrupos(this, this.id)
    }

    /**
     * Asks for confirmation first. Only the positive button reaches bloquearUsuario with the
     * viewed id.
     */
    private fun blockUser() {
        val view = this

        MaterialDialog.Builder(this)
            .title("Confirmación")
            .content("¿Quieres bloquear a este usuario? No te aparecerá ninguno de sus mensajes.")
            .typeface(
                QuinielaActivity.boldTextTypefaceStr,
                QuinielaActivity.textTypefaceStr
            )
            .negativeText("Cancelar")
            .positiveText("Bloquear Usuario")
            .onPositive { dialog, which ->
                view.bloquearUsuario(view.id)
            }
            .show()
    }

    /**
     * Does nothing unless someone is logged in. Otherwise it records the block locally and sends
     * it to the server.
     */
    private fun bloquearUsuario(userToBlock: String) {
        if (Authentication.isUserLogged()) {
            val userid: String = Authentication.getUserId()
            val key: String = Authentication.getKey()

            // Each placeholder in the template is replaced with its value. Only the reason in the
            // report URL is URL-encoded; these values go in as they are.
            var url: String =
                UserView.bloquearUsuario.replace(UserView.MATCH_ID_PLACEHOLDER, matchId)
                    .replace(UserView.USER_TO_BLOCK_PLACEHOLDER, userToBlock)
                    .replace(UserView.KEY_PLACEHOLDER, key)
                    .replace(UserView.USER_ID_PLACEHOLDER, userid)

            Log.d(TAG, "[COMMENTS] Blocking $userToBlock")

            // Reads the stored list, with an empty list as the default when nothing is saved yet.
            val blockedUsers: ArrayList<String> = Storage.read("blockedUsers", ArrayList<String>())

            // The local list is updated before the request and regardless of its result. Nothing
            // checks whether the id is already there, so a second block adds it again.
            blockedUsers.add(userToBlock)
            Storage.write("blockedUsers", blockedUsers)

            // The callback may run off the main thread, so the dialog is posted with
            // runOnUiThread.
            Net.getInstance().getAsync(url, object : NetCallback<String> {
                public override fun callback(url: String, data: String?, status: NetStatus) {
                    // A confirmation appears only on success, on a screen still open. Any other
                    // case ends silently.
                    val view = this@UserView
                    // The isFinishing and isDestroyed checks keep a dialog from being built on an
                    // activity that is closing.
                    if (status.status == NetStatus.SUCCESS && !view.isFinishing && !view.isDestroyed) {
                        view.runOnUiThread(Runnable {
                            MaterialDialog.Builder(view)
                                .title("Usuario bloqueado")
                                .content("No volverás a ver sus mensajes.")
                                .typeface(
                                    QuinielaActivity.textTypefaceStr,
                                    QuinielaActivity.textTypefaceStr
                                )
                                .positiveText("Aceptar")
                                .show()
                        })
                    }
                }
            })
        }
    }




    /**
     * Shows a dialog holding the report_user layout. The reason typed in its reasonText field is
     * read only when the positive button is pressed.
     */
    fun reportUser() {
        val inflater: LayoutInflater = LayoutInflater.from(this)

        val view: View = inflater.inflate(R.layout.report_user, null)

        val activity = this
        MaterialDialog.Builder(this)
            .title("Confirmación")
            .typeface(
                QuinielaActivity.boldTextTypefaceStr,
                QuinielaActivity.textTypefaceStr
            )
            .customView(view, true)
            .negativeText("Cancelar")
            .positiveText("Reportar Usuario")
            .onPositive { dialog, which ->
                val textInputEditText: TextInputEditText = view.findViewById<TextInputEditText>(R.id.reasonText)!!
                // The text is read at the time of the press, from the same inflated view the
                // dialog shows.
                val reason: String = textInputEditText.text.toString()

                // Only an exactly empty reason is refused. A reason of just spaces passes and is
                // sent.
                if ("" == reason) {
                    AlertDialog.Builder(activity)
                        .setMessage("Debes indicar un motivo")
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show()
                } else {
                    // The viewed user's id goes in as the reported user.
                    activity.reportarUsuario(activity.id, reason)
                }
            }
            .show()
    }

    /**
     * Like bloquearUsuario, but it also sends matchStr and the reason, and it neither touches
     * stored data nor reports success silently.
     */
    private fun reportarUsuario(userToBlock: String, reason: String) {
        if (Authentication.isUserLogged()) {
            val userid: String = Authentication.getUserId()
            val key: String = Authentication.getKey()

            // The reason is URL-encoded as UTF-8 so spaces and symbols survive in the query
            // string. For example "mal uso" becomes "mal+uso".
            var url: String =
                UserView.reportarUsuario.replace(UserView.MATCH_ID_PLACEHOLDER, this.matchId)
                    .replace(UserView.MATCH_STR_PLACEHOLDER, this.matchStr)
                    .replace(UserView.USER_TO_BLOCK_PLACEHOLDER, userToBlock)
                    .replace(UserView.KEY_PLACEHOLDER, key)
                    .replace(UserView.USER_ID_PLACEHOLDER, userid)
                    .replace(UserView.REASON_PLACEHOLDER, URLEncoder.encode(reason, "UTF-8"))

            Log.d(TAG, "[COMMENTS] Reporting $userToBlock")

            Net.getInstance().getAsync(url, object : NetCallback<String> {
                public override fun callback(url: String, data: String?, status: NetStatus) {
                    val view = this@UserView
                    // The thank-you dialog requires success and an activity that is neither
                    // finishing nor destroyed. A failed request on a screen still open shows the
                    // error dialog.
                    if (status.status == NetStatus.SUCCESS && !view.isFinishing && !view.isDestroyed) {
                        // Posted to the UI thread because the network callback may arrive on
                        // another thread.
                        view.runOnUiThread(Runnable {
                            MaterialDialog.Builder(view)
                                .title("Usuario reportado")
                                .content("Muchas gracias por reportar contenido inapropiado. Se revisará tu denuncia y se actuará en consecuencia.")
                                .typeface(
                                    QuinielaActivity.textTypefaceStr,
                                    QuinielaActivity.textTypefaceStr
                                )
                                .positiveText("Aceptar")
                                .show()
                        })
                    } else if (!view.isFinishing && !view.isDestroyed) {
                        // A failure is shown only while the activity is still open, and not at all
                        // when the user is logged out, since no request is made then.
                        view.runOnUiThread(Runnable {
                            MaterialDialog.Builder(view)
                                .title("Error")
                                .content("Se ha producido un error. Por favor, inténtalo de nuevo dentro de unos minutos.")
                                .typeface(
                                    QuinielaActivity.textTypefaceStr,
                                    QuinielaActivity.textTypefaceStr
                                )
                                .positiveText("Aceptar")
                                .show()
                        })
                    }
                }
            })
        }
    }

    /**
     * Holds the item tags, the URL templates with their placeholder tokens, and the log tag.
     */
    companion object {
        /**
         * The three tags must differ from one another, because showOptions tells the items apart
         * by their tag alone.
         */
        private const val ACTION_GROUP_INVITE = 1
        private const val ACTION_BLOCK_USER = 2
        private const val ACTION_REPORT_USER = 3

        /**
         * Template for the block request. Its placeholder tokens are compile-time constants, so
         * they are already set when this string is built, even though they are declared below.
         */
        private val bloquearUsuario: String =
            "https://api.example/" + "q/comments/bu.php?apikey=" + "YOUR_API_KEY" + "&match=" + MATCH_ID_PLACEHOLDER + "&key=" + KEY_PLACEHOLDER + "&userid=" + USER_ID_PLACEHOLDER + "&block=" + USER_TO_BLOCK_PLACEHOLDER
        /**
         * Template for the report request. It has the same tokens as the block template plus
         * matchStr and the reason.
         */
        private val reportarUsuario: String =
            "https://api.example/" + "q/comments/ru.php?apikey=" + "YOUR_API_KEY" + "&match=" + MATCH_ID_PLACEHOLDER + "&matchStr=" + MATCH_STR_PLACEHOLDER + "&key=" + KEY_PLACEHOLDER + "&userid=" + USER_ID_PLACEHOLDER + "&block=" + USER_TO_BLOCK_PLACEHOLDER + "&reason=" + REASON_PLACEHOLDER

        /**
         * Each token must appear exactly as written in the templates for replace to find it.
         */
        private const val MATCH_ID_PLACEHOLDER = "_MATCHID_"
        private const val MATCH_STR_PLACEHOLDER = "_MATCHSTR_"
        private const val KEY_PLACEHOLDER = "_KEY_"
        private const val USER_ID_PLACEHOLDER = "_USERID_"
        private const val USER_TO_BLOCK_PLACEHOLDER = "_BLOCKED_UID_"
        private const val REASON_PLACEHOLDER = "_REASON_"

        /**
         * Log tag used by the block and report messages.
         */
        private const val TAG = "MatchDetail"
    }
}

/**
 * A quiniela that a user published, as gpdu.php lists it.
 */
data class Match(val qname: String?, val type: String?, val apuestas: Int, val hits: Int, val total: Int) {
    /**
     * Turns nullable fields into display strings: a null qname becomes "---" and a null type
     * becomes an empty string. For example Match(null, "Simple", 3, 9, 15) gives qname "---", type
     * "Simple", apuestas "3", hits "9" and total "15".
     */
    fun asMap(): Map<String, String> = mapOf(
        "qname" to (qname ?: "---"), "type" to (type ?: ""), "apuestas" to apuestas.toString(),
        "hits" to hits.toString(), "total" to total.toString()
    )
}

/**
 * Wraps the top bar in a lambda for Scaffold. The back button finishes the activity whatever
 * string it passes.
 */
fun contentTopBar(activity: UserView, name: String, coroutineScope: CoroutineScope): @Composable () -> Unit = {
    activity.QuinielaTopAppBar(name) { activity.finish() }
}

/**
 * The profile: picture, name and badges, then one card per published quiniela.
 */
fun contentBody(p: String, name: String, activity: UserView, user: User, data: List<Map<String, String>>): @Composable (PaddingValues) -> Unit = { padding ->
    val picture = remember { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(p) {
        // Fetches the picture asynchronously. A failed load leaves the image empty, so only the
        // name and badges show.
        Net.getInstance().getAsyncBitmap(p, object : NetCallback<Bitmap> {
            override fun callback(url: String, data: Bitmap?, status: NetStatus) {
                // Only a non-null bitmap replaces the state, so a later failure never clears a
                // picture already shown.
                if (data != null) picture.value = data
            }
        })
    }
    Column(modifier = Modifier.padding(padding).padding(8.dp).verticalScroll(rememberScrollState())) {
        // The picture is drawn only once it has loaded, clipped to a 64 dp circle.
        Row(verticalAlignment = Alignment.CenterVertically) {
            picture.value?.let {
                Image(it.asImageBitmap(), name, modifier = Modifier.size(64.dp).clip(CircleShape))
            }
            Text(text = name, modifier = Modifier.padding(8.dp), style = MaterialTheme.typography.h5)
            // getBadges is recomputed on each recomposition, so the badges appear once the user
            // state changes from the empty placeholder.
            for (badge in activity.getBadges(user.badges)) {
                Image(painter = badge, contentDescription = null, modifier = Modifier.size(32.dp))
            }
        }
        // The message also shows while the quiniela request is still in flight, because the list
        // starts empty.
        if (data.isEmpty()) Text(text = "No ha publicado quinielas en esta jornada", modifier = Modifier.padding(8.dp))
        // One card per map, in the order the callback added them.
        for (map in data) SharedBoleto(map)
    }
}

/**
 * Lambda form of the title, so QuinielaTopAppBar can pass it straight to TopAppBar.
 */
fun quinielaTopAppBarTitle(name: String): @Composable () -> Unit = { Text(text = name) }

/**
 * Calls onBackClick with "back" when the arrow is tapped.
 */
fun quinielaTopAppBarNavigation(onBackClick: (String) -> Unit): @Composable () -> Unit = {
    IconButton(onClick = { onBackClick("back") }, content = { Icon(Icons.Filled.ArrowBack, "Go Back") })
}

@Composable
fun SharedBoleto(map: Map<String, String>) {
    Box(
        modifier = Modifier
            .height(80.dp)
            .padding(2.dp)
            .background(colorResource(id = R.color.c0b))
            .border(BorderStroke(4.dp, colorResource(id = R.color.c0a)))
            .fillMaxSize()

    ) {
        Row(){
            Box(modifier = Modifier
                .padding(8.dp)
                .align(alignment = Alignment.CenterVertically)
                .background(colorResource(id = R.color.ib_blue_200))){
                Image(painter = painterResource(id = R.drawable.quiniela),
                    "",
                    modifier = Modifier
                        .height(48.dp)
                        .width(48.dp)
                        .align(alignment = Alignment.Center))
            }
            Column(
                verticalArrangement = Arrangement.Center,
                modifier = Modifier
                    .padding(8.dp)
                    .weight(1f)
            ){
                // "---" stands in if the key is missing, matching what asMap puts in for a null
                // qname.
                Text(text = map["qname"] ?: "---",
                    style = MaterialTheme.typography.body2
                        .copy(
                            color = colorResource(
                                id = R.color.black
                            ),
                            fontWeight = FontWeight.Bold
                        ))

                // For example type "Simple" and apuestas "3" give "Simple (3 apuestas)". A missing
                // key would be written as "null".
                val s = String.format("%s (%s apuestas)", map["type"], map["apuestas"])

                Text(text = s,
                    style = MaterialTheme.typography.subtitle2
                        .copy(
                            color = colorResource(
                                id = R.color.black
                            )
                        ))
            }

            Row(
                modifier = Modifier
                    .align(alignment = Alignment.CenterVertically)
                    .padding(8.dp)
            ){
                // Shows hits over total, for example "9/15", in the Oswald font.
                Text(text = String.format("%s/%s", map["hits"], map["total"]),
                    style = MaterialTheme.typography.h5
                        .copy(
                            color = colorResource(
                                    id = R.color.black
                                ),
                                fontWeight = FontWeight.Bold,
                                fontFamily = oswald()
                                ))

            }
        }
    }


}


@Composable
fun fluid(): FontFamily {
    return FontFamily(Font("fonts/fluidlight.ttf", LocalContext.current.assets))
}

@Composable
fun fluidBold(): FontFamily {
    return FontFamily(Font("fonts/fluidbold.ttf", LocalContext.current.assets))
}
@Composable
fun oswald(): FontFamily {
    return FontFamily(Font("fonts/oswald.otf", LocalContext.current.assets))
}
