/*
 * Supplies a row action for the points screen: a white 12sp label with end padding that opens the
 * consume record destination through ScreenController when tapped.
 */
package com.dortato.generatedcomics.activity

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dortato.composecommon.navigation.ScreenController
import com.dortato.composecommon.ui.debouncedClickable

object ComposableSingletonsPointsActivity {

    val consumeRecordAction: @Composable (RowScope) -> Unit = {
        Text(
            "消费记录",
            color = Color.White,
            fontSize = 12.sp,
            modifier = Modifier
                .debouncedClickable {
                    // Navigation happens only inside the click handler and never during
                    // composition, so displaying the label alone never changes screens.
                    ScreenController.go("consume_record")
                }
                .padding(end = 16.dp),
        )
    }
}
