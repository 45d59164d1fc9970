/*
 * Holds one header composable for a lazy grid: a fixed white title label at 16sp and medium
 * weight, with 8dp of padding above and 4dp below.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsCreationResultActivity {

    /**
     * Its LazyGridItemScope parameter lets it be passed as grid item content, and the body never
     * uses that scope.
     */
    val inspirationHeader: @Composable (LazyGridItemScope) -> Unit = {
        Text(
            text = "灵感广场",
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(top = 8.dp, bottom = 4.dp),
        )
    }
}
