/*
 * Renders the home storefront: a header and a category and product grid, with a category detail
 * overlay, floating buttons, bottom sheets, an error dialog and a full-screen story viewer layered
 * over them. Nearly all UI state lives in HomeViewModel as flows read through collectAsState, and
 * child components report taps back through callbacks that call ViewModel methods, so the
 * ViewModel decides which sheets are open. The only local state is the story being viewed full
 * screen. Drawing order follows composition order: inside the Box come the column, then category
 * detail, then floating buttons, and everything after the Box is composed later still.
 */
package com.fennonex.fiji.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.fennonex.fiji.data.models.Story
import com.fennonex.fiji.ui.address.AddressViewModel
import com.fennonex.fiji.ui.address.components.AddressListSheet
import com.fennonex.fiji.ui.auth.AuthSheet
import com.fennonex.fiji.ui.home.components.BasketSheet
import com.fennonex.fiji.ui.home.components.CategoryDetailScreen
import com.fennonex.fiji.ui.home.components.FloatingButtons
import com.fennonex.fiji.ui.home.components.FullStoryView
import com.fennonex.fiji.ui.home.components.HomeHeader
import com.fennonex.fiji.ui.home.components.ProductSheet
import com.fennonex.fiji.ui.home.components.ProductsGrid
import com.fennonex.fiji.ui.navigation.AppScreen
import com.fennonex.fiji.ui.profile.ProfileSheet
import com.fennonex.fiji.ui.search.SearchSheet
import org.koin.compose.viewmodel.koinViewModel

/**
 * Both ViewModels default to Koin-provided instances; addressViewModel is only handed through to
 * the address sheet. A Voyager Navigator must be present in the composition, because
 * currentOrThrow throws when none is provided.
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel = koinViewModel(),
    addressViewModel: AddressViewModel = koinViewModel()
) {
    // Voyager Navigator
    val navigator = LocalNavigator.currentOrThrow
    
    // Collect states from ViewModels
    val categories by viewModel.categories.collectAsState()
    val stories by viewModel.stories.collectAsState()
    // ProductsGrid only reads this value and reports category taps back through selectCategory, so
    // the highlighted category changes only when the ViewModel updates this flow.
    val selectedCategoryUuid by viewModel.selectedCategoryUuid.collectAsState()
    val selectedAddress by viewModel.selectedAddress.collectAsState()
    // basketCount and totalAmount feed the floating buttons, and totalAmount is also shown in the
    // basket sheet, so both always show the same figure.
    val basketCount by viewModel.basketCount.collectAsState()
    val totalAmount by viewModel.totalAmount.collectAsState()
    val basketItems by viewModel.basketItems.collectAsState()
    val isLoadingCategories by viewModel.isLoadingCategories.collectAsState()
    
    // Sheet states
    val isProfileSheetVisible by viewModel.isProfileSheetVisible.collectAsState()
    // Each flag is checked on its own below, so nothing here stops two sheets from being composed
    // at once if the ViewModel sets more than one.
    val isBasketSheetVisible by viewModel.isBasketSheetVisible.collectAsState()
    val isSearchSheetVisible by viewModel.isSearchSheetVisible.collectAsState()
    val isAddressSheetVisible by viewModel.isAddressSheetVisible.collectAsState()
    val isAuthSheetVisible by viewModel.isAuthSheetVisible.collectAsState()
    
    // Category detail state
    val isCategoryDetailVisible by viewModel.isCategoryDetailVisible.collectAsState()
    // The detail overlay needs both this category and isCategoryDetailVisible; a true flag with a
    // null category shows nothing.
    val selectedCategoryForDetail by viewModel.selectedCategoryForDetail.collectAsState()
    
    // Product sheet state
    val isProductSheetVisible by viewModel.isProductSheetVisible.collectAsState()
    // The product sheet is shown only when the flag, the product and its category uuid are all
    // non-null or true, so a missing category uuid hides it even if a product is selected.
    val selectedProduct by viewModel.selectedProduct.collectAsState()
    val selectedProductCategory by viewModel.selectedProductCategory.collectAsState()
    
    // Error state
    val showError by viewModel.showError.collectAsState()
    // A null message still opens the dialog when showError is true; the dialog then shows its
    // fixed fallback text.
    val errorMessage by viewModel.errorMessage.collectAsState()
    
    // Auth state
    val authState by viewModel.authState.collectAsState()
    
    // Story view state
    var selectedStory by remember { mutableStateOf<Story?>(null) }
    
    // Refresh profile whenever the user becomes authenticated
    LaunchedEffect(authState.isAuthenticated) {
        // The effect is keyed on isAuthenticated, so it reruns on first composition and on every
        // change of that value; the check limits refreshProfile to runs where the user is
        // authenticated, e.g. entering the screen already signed in, or a false to true switch.
        if (authState.isAuthenticated) {
            viewModel.refreshProfile()
        }
    }
    
    // Get product IDs in basket
    val basketProductIds = basketItems.map { it.productId }.toSet()
    
    // Main container
    Box(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart
    ) {
        // The column fills the Box, so the category detail and floating buttons composed after it
        // are drawn on top of the grid.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            HomeHeader(
                address = selectedAddress?.formattedAddress ?: "выберите адрес",
                onAddressClick = { viewModel.toggleAddressSheet() },
                onProfileClick = { viewModel.toggleProfileSheet() }
            )

            // Products grid
            ProductsGrid(
                categoriesWithProducts = categories,
                stories = stories,
                selectedCategoryUuid = selectedCategoryUuid,
                onCategorySelected = { categoryUuid ->
                    viewModel.selectCategory(categoryUuid)
                },
                onProductClick = { product, categoryUuid ->
                    viewModel.toggleProductSheet(product, categoryUuid)
                },
                onStoryClick = { story, _ ->
                    selectedStory = story
                },
                onCategoryTap = { category ->
                    viewModel.showCategoryDetail(category)
                },
                onPriceClick = { product, categoryUuid ->
                    viewModel.addToBasket(product, categoryUuid)
                },
                basketItemsIds = basketProductIds,
                modifier = Modifier.fillMaxSize()
            )
        }
        
        // Category detail screen
        if (isCategoryDetailVisible && selectedCategoryForDetail != null) {
            // The non-null assertion relies on the null check in the if condition just above.
            CategoryDetailScreen(
                category = selectedCategoryForDetail!!,
                onDismiss = { viewModel.dismissCategoryDetail() },
                onProductClick = { product, categoryUuid ->
                    viewModel.toggleProductSheet(product, categoryUuid)
                },
                onAddToBasket = { product, categoryUuid ->
                    viewModel.addToBasket(product, categoryUuid)
                },
                basketProductIds = basketProductIds
            )
        }

        // Floating buttons
        FloatingButtons(
            basketItemCount = basketCount,
            totalAmount = totalAmount,
            onSearchClick = { viewModel.toggleSearchSheet() },
            onBasketClick = { viewModel.toggleBasketSheet() },
            modifier = Modifier.fillMaxSize()
        )
    }

    // Bottom sheets
    if (isProfileSheetVisible) {
        // The profile sheet closes through toggleProfileSheet, the same call the header's profile
        // button uses to open it.
        ProfileSheet(
            onDismiss = { viewModel.toggleProfileSheet() }
        )
    }

    if (isBasketSheetVisible) {
        // Quantity changes, removal and clearing all go straight to the ViewModel; this sheet
        // receives the updated basketItems and totalAmount on the next recomposition.
        BasketSheet(
            basketItems = basketItems,
            totalAmount = totalAmount,
            onDismiss = { viewModel.toggleBasketSheet() },
            onIncreaseQuantity = { item -> viewModel.increaseQuantity(item) },
            onDecreaseQuantity = { item -> viewModel.decreaseQuantity(item) },
            onRemoveItem = { item -> viewModel.removeItemFromBasket(item) },
            onClearBasket = { viewModel.clearBasket() },
            onCheckout = {
                // Navigate to checkout
                viewModel.toggleBasketSheet()
                navigator.push(AppScreen.Checkout)
            }
        )
    }

    if (isSearchSheetVisible) {
        // A product tap here calls the same toggleProductSheet as the grid and does not close
        // search. ProductSheet is composed later in this function, so it comes after the search
        // sheet.
        SearchSheet(
            onDismiss = { viewModel.toggleSearchSheet() },
            onProductClick = { product, categoryUuid ->
                viewModel.toggleProductSheet(product, categoryUuid)
            }
        )
    }

    if (isAddressSheetVisible) {
        // The address list is driven by AddressViewModel, while the header reads selectedAddress
        // from HomeViewModel; the sheet's visibility still belongs to HomeViewModel.
        AddressListSheet(
            viewModel = addressViewModel,
            onDismiss = { viewModel.toggleAddressSheet() }
        )
    }
    
    // Auth sheet
    if (isAuthSheetVisible) {
        // Dismissal and success go to different ViewModel methods; if success leads to authState
        // becoming authenticated, the LaunchedEffect above then calls refreshProfile.
        AuthSheet(
            onDismiss = {
                viewModel.dismissAuthSheet()
            },
            onAuthSuccess = {
                viewModel.handleAuthSuccess()
            }
        )
    }
    
    // Product sheet
    if (isProductSheetVisible && selectedProduct != null && selectedProductCategory != null) {
        // This path passes the chosen size and modifiers to addToBasketWithOptions, whereas price
        // taps in the grid and category detail use plain addToBasket with only product and
        // category uuid.
        ProductSheet(
            productDetail = selectedProduct!!,
            categoryUuid = selectedProductCategory!!,
            onDismiss = {
                viewModel.dismissProductSheet()
            },
            onAddToBasket = { product, categoryUuid, selectedSize, selectedModifiers ->
                viewModel.addToBasketWithOptions(product, categoryUuid, selectedSize, selectedModifiers)
            }
        )
    }
    
    // Error dialog
    if (showError) {
        // All three exits call dismissError. Only the confirm button also calls refreshCategories,
        // and a tap outside or back press acts like the dismiss button.
        AlertDialog(
            onDismissRequest = { viewModel.dismissError() },
            confirmButton = {
                TextButton(onClick = { 
                    viewModel.dismissError()
                    viewModel.refreshCategories()
                }) {
                    Text("Повторить")
                }
            },
            dismissButton = {
                TextButton(onClick = { viewModel.dismissError() }) {
                    Text("Закрыть")
                }
            },
            title = { Text("Ошибка") },
            text = { Text(errorMessage ?: "Неизвестная ошибка") }
        )
    }
    
    // Full screen story view
    if (selectedStory != null) {
        // FullStoryView gets the whole stories list plus the tapped story as its start. Closing
        // sets selectedStory back to null, which removes the view. Because it is held with
        // remember, the open story is not kept across a configuration change.
        FullStoryView(
            initialStory = selectedStory!!,
            stories = stories,
            onDismiss = { selectedStory = null }
        )
    }
}
