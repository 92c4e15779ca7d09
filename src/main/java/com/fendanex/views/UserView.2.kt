package com.fendanex.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fendanex.quiniela.R

/**
 * Reads the keys qname, type, apuestas, hits and total from the map.
 */
@Composable
fun SharedBoleto(map: Map<String, String>) {
    // The fixed 80dp height limits fillMaxSize, so the card spans the full width but stays 80dp
    // tall, with the 2dp padding outside the background and border.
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
            // Weight 1f lets the text column take the width left over, pushing the score row to
            // the right edge.
            Column(
                verticalArrangement = Arrangement.Center,
                modifier = Modifier
                    .padding(8.dp)
                    .weight(1f)
            ){
                Text(text = map["qname"] ?: "---",
                    style = MaterialTheme.typography.body2
                        .copy(
                            color = colorResource(
                                id = R.color.black
                            ),
                            fontWeight = FontWeight.Bold
                        ))

                // A key missing from the map is formatted as the text "null"; only "qname" falls
                // back to "---".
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
                // Shows hits over total, e.g. "10" and "14" give "10/14"; a missing key prints
                // "null".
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
    // Loads from the app's assets folder on every call, so the file must exist at this path.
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
