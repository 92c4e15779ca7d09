/*
 * Shows a ranking of quinielas split into four categories for the displayed jornada. onCreate
 * keeps the selected category, starting at 1, and the received TopQuinis in remembered state. It
 * requests the ranking once, and the parsed reply replaces the empty TopQuinis, which recomposes
 * Content. Content builds a dark Scaffold: the top bar shows the selected category's column limit,
 * the bottom bar switches category, and the body lists that category's entries through
 * QuinielaLine. Tapping an entry opens UserView for that user and jornada.
 */
package com.fendanex.screens

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomAppBar
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.Typography
import androidx.compose.material.darkColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.Leaderboard
import androidx.compose.material.primarySurface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import com.fendanex.models.TopQuini
import com.fendanex.models.TopQuinis
import com.fendanex.quiniela.data.APIMessages
import com.fendanex.quiniela.data.Data
import com.fendanex.views.UserView
import com.fendanex.views.fluid
import com.google.gson.Gson
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll

/**
 * The `HallOfFame` class represents the Hall of Fame screen.
 * It shows the top quinis for the displayed jornada.
 */
class HallOfFame : ComponentActivity() {
    /**
     * Called when the activity is created.
     *
     * @param savedInstanceState The saved instance state of the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content is drawn edge to edge under the system bars, so both app bars and the body add
        // the status bar and navigation bar insets to their own padding.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {
            // The bottom bar sets this to 1 to 4. Every when on the category sends 1, and any
            // other value, to the cat1 lists and limits.
            val categoryInitialState = remember { mutableStateOf(1) }
            val quinisInitialState = remember { mutableStateOf(TopQuinis.empty()) }
            // The lambda is handed down to the bottom bar. Writing the state recomposes Content,
            // so the top bar limit and the body list switch together.
            this.Content(category = categoryInitialState.value, quinis = quinisInitialState.value) {
                categoryInitialState.value = it
            }
            // Stores the received top quinis in the screen state
            val apiCallback = object : APIMessages.APICallback() {
                override fun callback(content: String?) {
                    // Gson gives null when content is null, and the type check then skips the
                    // write. The screen keeps whatever TopQuinis it already had.
                    val result = Gson().fromJson(content, TopQuinis::class.java)
                    if (result is TopQuinis) quinisInitialState.value = result
                }
            }
            // With no displayed jornada no request is made and the screen keeps showing the empty
            // TopQuinis. Asked once, not again on each recomposition.
            LaunchedEffect(Unit) {
                if (Data.qdDisp != null && Data.qdDisp.jornada != null)
                    APIMessages.getTopQuinisCompose(Data.qdDisp.jornada, apiCallback)
            }
        }
    }

    @Composable
    private fun Content(category: Int, quinis: TopQuinis, setCategory: (Int) -> Unit) {
        val context = LocalContext.current
        // Gives null when no ComponentActivity is found in the wrapper chain, and the call below
        // is null-safe for that case.
        val activity = context.findActivity()

        // Switch off back press
        BackHandler(enabled = false) {
            activity?.finish()
        }

        // The dark palette's background is overridden with a dark grey, and every text style takes
        // its font from fluid().
        MaterialTheme(colors = darkColors(background = Color(0xFF212121)), typography = Typography(defaultFontFamily = fluid())) {
            // The content lambda ignores the PaddingValues the Scaffold supplies, and this inside
            // it is the HallOfFame activity. ContentBody therefore computes its own top and bottom
            // padding.
            Scaffold(
                topBar = { this.HallOfFameTopAppBar(category, quinis) },
                bottomBar = { this.HallOfFameBottomAppBar(setCategory, quinis) },
                content = {
                    ContentBody(quinis, category, this)
                }
            )
        }
    }

    /**
     * ComponentActivity is tested before ContextWrapper because an activity is itself a
     * ContextWrapper. Otherwise the recursion would step past it into its base context. The
     * recursion stops at a context that is neither, returning null.
     */
    private fun Context.findActivity(): ComponentActivity? = when (this) {
        is ComponentActivity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }

    /**
     * The bottom padding lifts the bar above the navigation bar, since the window does not fit
     * system windows.
     */
    @Composable
    internal fun HallOfFameBottomAppBar(
        setCategory: (Int) -> Unit,
        quinis: TopQuinis
    ) = BottomAppBar(
        modifier = Modifier.padding(bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()),
        cutoutShape = CircleShape,
        backgroundColor = MaterialTheme.colors.primarySurface
    ) {
        HallOfFameBottomAppBarContent(setCategory, quinis)
    }

    @Composable
    internal fun HallOfFameTopAppBar(
        category: Int,
        quinis: TopQuinis
    ) {
        // The title shows the column limit of the selected category. For example, category 3 shows
        // cat3Limit, and 1 or any unknown value shows cat1Limit.
        val total = when (category) {
            2 -> quinis.cat2Limit
            3 -> quinis.cat3Limit
            4 -> quinis.cat4Limit
            else -> quinis.cat1Limit
        }
        TopAppBar(
            title = {
                HallOfFameTopAppBarTitle(hallOfFameLimit = total)
            },
            modifier = Modifier.padding(top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()),
            navigationIcon = {
                IconButton(onClick = { finish() }) {
                    // The back arrow has no content description. Its click finishes the activity,
                    // returning to the previous screen.
                    Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
                }
            }
        )
    }

    @Composable
    internal fun QuinielaLine(
        index: Int,
        quini: TopQuini
    ) {
        val picPattern = "http://images.example/q/pi/_USERID_.png"
        // Each occurrence of the _USERID_ token is replaced by the entry's uid. The resulting
        // picture path goes to UserView under the "p" extra.
        val pic = picPattern.replace("_USERID_", quini.uid)
        // Prices below 1.0 give an empty string. A price of 12.5 gives a line break followed by
        // "Total: 12.50 €", so the total sits below the hits description. The format uses the
        // default locale, so the decimal separator can differ.
        val equivalent =
            if (quini.hitsExtPrice < 1.0) "" else "\nTotal: " + String.format("%.2f €", quini.hitsExtPrice)
        Row(
            modifier = Modifier
                .padding(2.dp)
                .fillMaxSize()
                .clickable {
                    // The intent is built on the activity as its context. It reads
                    // Data.qdDisp.jornada at click time, not when the line was drawn.
                    val intent = Intent(this, UserView::class.java)
                    intent.putExtra("name", quini.name)
                    intent.putExtra("id", quini.uid)
                    // matchId and matchStr carry the same value: "hof-" followed by the jornada.
                    intent.putExtra("matchId", "hof-" + Data.qdDisp.jornada)
                    intent.putExtra("matchStr", "hof-" + Data.qdDisp.jornada)
                    intent.putExtra("p", pic)
                    intent.putExtra("jornada", Data.qdDisp.jornada)
                    startActivity(intent)
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Row(
                modifier = Modifier
                    .padding(4.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .fillMaxSize()
                    .background(Color(0xFF424242)),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The position
                Column(
                    modifier = Modifier
                        .width(60.dp)
                        .background(Color(0xFF424242)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // index comes one-based from ContentBody, so the first entry shows "1.",
                    // right-aligned in the 60 dp column.
                    Text(
                        text = "$index.",
                        modifier = Modifier
                            .align(Alignment.End)
                            .padding(end = 4.dp),
                        style = MaterialTheme.typography.h4.copy(fontWeight = FontWeight.Bold)
                    )
                }
                // The user text
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(4.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The name column takes the width the other columns leave. Long names and
                    // quiniela names are cut to one line with an ellipsis rather than pushing the
                    // price and hits columns off the row.
                    Text(
                        text = quini.name,
                        style = MaterialTheme.typography.h6.copy(fontWeight = FontWeight.Bold),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(text = quini.qname, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(text = quini.type)
                }
                // The price, if any
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        text = quini.getHitsExtDesc(),
                        modifier = Modifier.align(Alignment.End),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.caption
                    )
                    // Renders an empty Text when the price is below 1.0, so the column keeps only
                    // the hits description.
                    Text(
                        text = equivalent,
                        modifier = Modifier.align(Alignment.End),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.caption
                    )
                }
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The hit count is drawn in the entry's own color at the largest weight, at
                    // the row's right edge.
                    Text(
                        text = quini.hits.toString(),
                        modifier = Modifier.padding(start = 8.dp, end = 16.dp),
                        color = quini.color,
                        style = MaterialTheme.typography.h3.copy(fontWeight = FontWeight.Black)
                    )
                }
            }
        }
    }
}

/**
 * The category's quinielas, in order, below the top bar and above the bottom bar.
 */
@Composable
internal fun ContentBody(quinis: TopQuinis, category: Int, activity: HallOfFame) {
    // Uses the same category-to-list mapping as the top bar's limit, so title and list always
    // refer to the same category.
    val list = when (category) {
        2 -> quinis.cat2
        3 -> quinis.cat3
        4 -> quinis.cat4
        else -> quinis.cat1
    }
    // Each 56 dp offset is added to a system bar inset to keep the first and last entries clear of
    // the top and bottom app bars. Scrolling is applied after the padding, so the padding stays
    // fixed while the list scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding() + 56.dp,
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + 56.dp
            )
            .verticalScroll(rememberScrollState())
    ) {
        // An empty category shows only this message. The forEachIndexed below then draws nothing.
        if (list.isEmpty()) Text(text = "Aún no hay quinielas en esta categoría", modifier = Modifier.padding(16.dp))
        // index + 1 turns the zero-based list position into the displayed rank.
        list.forEachIndexed { index, quini -> activity.QuinielaLine(index + 1, quini) }
    }
}

/**
 * One button per category (up to 16, 64, 128 and 512 columns).
 */
@Composable
internal fun RowScope.HallOfFameBottomAppBarContent(setCategory: (Int) -> Unit, quinis: TopQuinis) {
    // The order matches the category numbers. Button i sets category i + 1 and shows limits[i], so
    // the second button selects category 2 and shows cat2Limit.
    val limits = listOf(quinis.cat1Limit, quinis.cat2Limit, quinis.cat3Limit, quinis.cat4Limit)
    for (i in 0 until 4) {
        // Each of the four buttons gets equal weight, splitting the bottom bar's width evenly.
        IconButton(onClick = { setCategory(i + 1) }, modifier = Modifier.weight(1f)) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(imageVector = Icons.Outlined.Leaderboard, contentDescription = "")
                Text(text = limits[i].toString(), style = MaterialTheme.typography.caption)
            }
        }
    }
}

@Composable
internal fun HallOfFameTopAppBarTitle(hallOfFameLimit: Int) {
    // The limit shown is the one HallOfFameTopAppBar picked for the selected category.
    Text(text = "TOP 10 · hasta $hallOfFameLimit columnas")
}
