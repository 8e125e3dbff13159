/*
 * Draws a rounded card listing nutrition values for one product size: a bold heading, then a row
 * of four columns for calories, protein, fats and carbohydrates. NutritionInfo reads the four
 * numbers from the given ProductSize, builds a display string with a unit for each, and hands it
 * to NutritionItem. NutritionItem stacks that value above its label. Nothing is drawn when the
 * size is null.
 */
package com.fennonex.fiji.ui.productdetail.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.fennonex.fiji.data.models.ProductSize
import com.fennonex.fiji.ui.theme.primaryText
import com.fennonex.fiji.ui.theme.secondaryCardBackground
import com.fennonex.fiji.ui.theme.secondaryText

@Composable
fun NutritionInfo(
    productSize: ProductSize?,
    modifier: Modifier = Modifier
) {
    // The early return emits nothing, so a null size leaves no empty card and no reserved space in
    // the caller's layout.
    if (productSize == null) return
    
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.secondaryCardBackground
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "КБЖУ на 100 г",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primaryText
            )
            
            // SpaceBetween pins the first and last items to the edges and spreads the leftover
            // width evenly between the four. Top alignment keeps the values level even if one
            // label takes more lines.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The numbers go into string templates as they are, so no rounding or locale
                // formatting is applied here.
                NutritionItem("Калории", "${productSize.kilocalories} ккал")
                NutritionItem("Белки", "${productSize.protein} г")
                NutritionItem("Жиры", "${productSize.fats} г")
                NutritionItem("Углеводы", "${productSize.carbohydrates} г")
            }
        }
    }
}

/**
 * Receives text that is already formatted, so units and number formatting belong to the caller.
 */
@Composable
private fun NutritionItem(
    label: String,
    value: String
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // The value is drawn first, bold and larger, so it sits above the smaller
        // secondary-colored label.
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primaryText
        )
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.secondaryText
        )
    }
}
