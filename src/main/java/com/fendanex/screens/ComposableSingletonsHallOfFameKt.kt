package com.fendanex.screens

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.Leaderboard
import androidx.compose.runtime.Composable

@Suppress("LocalVariableName")
internal object ComposableSingletonsHallOfFameKt {
    /**
     * Each value is created once when this object is first used, so every reference shares the
     * same lambda instance.
     */
    val lambda_1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Leaderboard,
            contentDescription = ""
        )
    }

    val lambda_2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Leaderboard,
            contentDescription = ""
        )
    }

    val lambda_3: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Leaderboard,
            contentDescription = ""
        )
    }

    val lambda_4: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Leaderboard,
            contentDescription = ""
        )
    }

    /**
     * Unlike the leaderboard icons, this one has a non-empty description for accessibility
     * services to read.
     */
    val lambda_5: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.ArrowBack,
            contentDescription = "backIcon"
        )
    }
}
