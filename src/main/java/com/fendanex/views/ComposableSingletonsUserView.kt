package com.fendanex.views

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.runtime.Composable

// Icon lambdas shared by UserView
internal object ComposableSingletonsUserView {
  /**
   * Each lambda is one shared instance, not rebuilt on each use.
   */
  internal val lambda_1: @Composable () -> Unit = { Icon(Icons.Filled.ArrowBack, "Go Back") }
  /**
   * The text is the icon's accessibility description.
   */
  internal val lambda_2: @Composable () -> Unit = { Icon(Icons.Rounded.MoreVert, "Más") }
}
