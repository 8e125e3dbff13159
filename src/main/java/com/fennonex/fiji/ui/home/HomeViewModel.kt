/*
 * Serves the home screen's state to the UI as StateFlows. Repository data (categories, stories,
 * the selected address and the basket) is re-shared eagerly in viewModelScope, starting from
 * empty, false, zero or null values. Sheet visibility flags and the current selections are kept
 * locally. On start it loads categories and stories, loads the profile only for a signed-in user,
 * and closes every sheet when auth becomes Unauthenticated. Actions that need a signed-in user go
 * through requireAuth. It either runs the action now or parks it and opens the auth sheet, and
 * handleAuthSuccess or dismissAuthSheet later decides whether that parked action runs.
 */
package com.fennonex.fiji.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.fennonex.fiji.data.models.Address
import com.fennonex.fiji.data.models.BasketItem
import com.fennonex.fiji.data.models.CategoryWithProducts
import com.fennonex.fiji.data.models.ProductDetail
import com.fennonex.fiji.data.models.ProductSize
import com.fennonex.fiji.data.models.Story
import com.fennonex.fiji.data.repository.BasketRepository
import com.fennonex.fiji.data.repository.CategoryRepository
import com.fennonex.fiji.data.repository.ProfileRepository
import com.fennonex.fiji.data.repository.StoryRepository
import com.fennonex.fiji.domain.auth.AuthManager
import com.fennonex.fiji.domain.auth.AuthState

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel(
    private val categoryRepository: CategoryRepository,
    private val profileRepository: ProfileRepository,
    private val storyRepository: StoryRepository,
    private val authManager: AuthManager,
    private val basketRepository: BasketRepository
) : ViewModel() {
    /**
     * Cancelled before every product-sheet change and in dismissAllSheets, so any job held here
     * cannot outlive a change of the selected product.
     */
    private var clearProductJob: Job? = null

    /**
     * Eagerly starts collecting when the view model is built and keeps collecting for its whole
     * life, so value is current even before any UI subscribes; until the repository emits, it
     * reads as an empty list.
     */
    val categories: StateFlow<List<CategoryWithProducts>> = categoryRepository.categories
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val isLoadingCategories = categoryRepository.isLoading
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    val stories: StateFlow<List<Story>> = storyRepository.stories
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val isLoadingStories = storyRepository.isLoading
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Null until the profile repository emits; displayAddress reads this value and shows
     * placeholder text while it is null.
     */
    val selectedAddress: StateFlow<Address?> = profileRepository.selectedAddress
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Used as-is rather than re-shared, so requireAuth and init read the manager's current value
     * synchronously.
     */
    val authState: StateFlow<AuthState> = authManager.authState

    // Basket flows
    val basketItems: StateFlow<List<BasketItem>> = basketRepository.items
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * Both basket totals read 0 until the repository's first emission.
     */
    val basketCount = basketRepository.totalCount
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    val totalAmount = basketRepository.totalPrice
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /**
     * Written only by selectCategory; dismissAllSheets does not reset it.
     */
    private val _selectedCategoryUuid = MutableStateFlow<String?>(null)
    val selectedCategoryUuid: StateFlow<String?> = _selectedCategoryUuid.asStateFlow()

    /**
     * Set together with _showError by refreshCategories and both add-to-basket methods;
     * dismissError clears both.
     */
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _showError = MutableStateFlow(false)
    val showError: StateFlow<Boolean> = _showError.asStateFlow()

    // Sheet states
    private val _isProfileSheetVisible = MutableStateFlow(false)
    val isProfileSheetVisible: StateFlow<Boolean> = _isProfileSheetVisible.asStateFlow()

    private val _isBasketSheetVisible = MutableStateFlow(false)
    val isBasketSheetVisible: StateFlow<Boolean> = _isBasketSheetVisible.asStateFlow()

    private val _isSearchSheetVisible = MutableStateFlow(false)
    val isSearchSheetVisible: StateFlow<Boolean> = _isSearchSheetVisible.asStateFlow()

    private val _isAddressSheetVisible = MutableStateFlow(false)
    val isAddressSheetVisible: StateFlow<Boolean> = _isAddressSheetVisible.asStateFlow()

    private val _isAuthSheetVisible = MutableStateFlow(false)
    val isAuthSheetVisible: StateFlow<Boolean> = _isAuthSheetVisible.asStateFlow()

    private val _isCategoryDetailVisible = MutableStateFlow(false)
    val isCategoryDetailVisible: StateFlow<Boolean> = _isCategoryDetailVisible.asStateFlow()

    private val _isProductSheetVisible = MutableStateFlow(false)
    val isProductSheetVisible: StateFlow<Boolean> = _isProductSheetVisible.asStateFlow()

    private val _selectedCategoryForDetail = MutableStateFlow<CategoryWithProducts?>(null)
    val selectedCategoryForDetail: StateFlow<CategoryWithProducts?> = _selectedCategoryForDetail.asStateFlow()

    /**
     * Kept in step with _isProductSheetVisible: every path that hides the product sheet also nulls
     * this and _selectedProductCategory.
     */
    private val _selectedProduct = MutableStateFlow<ProductDetail?>(null)
    val selectedProduct: StateFlow<ProductDetail?> = _selectedProduct.asStateFlow()

    private val _selectedProductCategory = MutableStateFlow<String?>(null)
    val selectedProductCategory: StateFlow<String?> = _selectedProductCategory.asStateFlow()

    // Pending action after successful authentication
    private var pendingAction: (() -> Unit)? = null

    init {
        // Load categories, stories and profile on startup
        viewModelScope.launch {
            categoryRepository.loadCategories()
        }
        viewModelScope.launch {
            storyRepository.loadStories()
        }
        viewModelScope.launch {
            // Load the profile only if the user is already authenticated
            if (authState.value.isAuthenticated) {
                profileRepository.loadProfile()
            }
        }
        // Listen to auth state changes
        viewModelScope.launch {
            // A StateFlow collector gets the current value first and then only distinct changes.
            // So a pending action survives while the state stays Unauthenticated, but an actual
            // switch to Unauthenticated (logout) clears it through dismissAllSheets.
            authState.collect { state ->
                when (state) {
                    is AuthState.Unauthenticated -> {
                        // Close all sheets on logout
                        dismissAllSheets()
                    }
                    else -> {}
                }
            }
        }
    }

    fun refreshCategories() {
        viewModelScope.launch {
            // The repository's error is read only after fetchCategories returns; a null error
            // shows nothing, and a non-null one becomes the message with its text appended.
            categoryRepository.fetchCategories()
            categoryRepository.error.value?.let { error ->
                _errorMessage.value = "Не удалось загрузить категории: ${error.message}"
                _showError.value = true
            }
        }
    }

    fun refreshProfile() {
        viewModelScope.launch {
            profileRepository.refreshFromAPI()
        }
    }

    fun selectCategory(categoryUuid: String) {
        _selectedCategoryUuid.value = categoryUuid
    }

    fun toggleProfileSheet() {
        // When signed out, the flip is deferred. After login it inverts whatever the flag is at
        // that moment, so a sheet that was false opens.
        requireAuth {
            _isProfileSheetVisible.value = !_isProfileSheetVisible.value
        }
    }

    fun toggleBasketSheet() {
        requireAuth {
            _isBasketSheetVisible.value = !_isBasketSheetVisible.value
        }
    }

    fun toggleSearchSheet() {
        // The search sheet needs no sign-in, unlike the profile, basket and address sheets.
        _isSearchSheetVisible.value = !_isSearchSheetVisible.value
    }

    fun toggleAddressSheet() {
        requireAuth {
            _isAddressSheetVisible.value = !_isAddressSheetVisible.value
        }
    }

    fun toggleProductSheet(productDetail: ProductDetail?, categoryUuid: String?) {
        // Despite its name this never inverts the flag. For example, calling it twice with the
        // same non-null product leaves the sheet open both times.
        clearProductJob?.cancel()
        // Both the product and its category uuid are needed to show the sheet; a null in either
        // closes the sheet and clears the selection, so the sheet never shows with half its data.
        if (productDetail != null && categoryUuid != null) {
            _selectedProduct.value = productDetail
            _selectedProductCategory.value = categoryUuid
            _isProductSheetVisible.value = true
        } else {
            _isProductSheetVisible.value = false
            _selectedProduct.value = null
            _selectedProductCategory.value = null
        }
    }

    fun dismissProductSheet() {
        _isProductSheetVisible.value = false
        clearProductJob?.cancel()
        _selectedProduct.value = null
        _selectedProductCategory.value = null
    }

    fun showCategoryDetail(category: CategoryWithProducts) {
        _selectedCategoryForDetail.value = category
        _isCategoryDetailVisible.value = true
    }

    fun dismissCategoryDetail() {
        _isCategoryDetailVisible.value = false
        _selectedCategoryForDetail.value = null
    }

    fun dismissAllSheets() {
        // Also drops pendingAction, so an action waiting for login will not run if the sheets are
        // closed before handleAuthSuccess invokes it.
        clearProductJob?.cancel()
        _isProfileSheetVisible.value = false
        _isBasketSheetVisible.value = false
        _isSearchSheetVisible.value = false
        _isAddressSheetVisible.value = false
        _isAuthSheetVisible.value = false
        _isProductSheetVisible.value = false
        _isCategoryDetailVisible.value = false
        _selectedProduct.value = null
        _selectedProductCategory.value = null
        _selectedCategoryForDetail.value = null
        pendingAction = null
    }

    fun dismissError() {
        _showError.value = false
        _errorMessage.value = null
    }

    // MARK: - Basket Actions

    /** Quick add to basket with defaults (no options sheet) — requires auth */
    fun addToBasket(productDetail: ProductDetail, categoryUuid: String) {
        requireAuth {
            viewModelScope.launch {
                try {
                    // Prefers the size flagged isDefault, else the first size. For sizes [S,
                    // M(default)] it picks M. A null or empty sizes list gives null and leads to
                    // the error below.
                    val defaultSize = productDetail.sizes?.firstOrNull { it.isDefault } ?: productDetail.sizes?.firstOrNull()
                    val image = productDetail.media?.firstOrNull()

                    if (defaultSize == null) {
                        _errorMessage.value = "Не удалось добавить товар: размер не найден"
                        _showError.value = true
                        return@launch
                    }

                    // Quick add always sends no modifiers and quantity 1; only the first media
                    // entry, if any, goes along as the image.
                    basketRepository.addItem(
                        productDetail.uuid,
                        productDetail.name,
                        defaultSize,
                        emptyMap(),
                        1,
                        image
                    )
                } catch (e: Exception) {
                    // Any exception thrown while building or adding the item is turned into a
                    // generic message instead of propagating.
                    _errorMessage.value = "Не удалось добавить товар в корзину"
                    _showError.value = true
                }
            }
        }
    }

    /** Add to basket with selected size and modifiers — requires auth */
    fun addToBasketWithOptions(
        productDetail: ProductDetail,
        categoryUuid: String,
        selectedSize: ProductSize?,
        selectedModifiers: Map<String, Int>
    ) {
        requireAuth {
            viewModelScope.launch {
                try {
                    // An explicit selectedSize always wins; the default-then-first fallback
                    // applies only when the caller passes null.
                    val size = selectedSize
                        ?: productDetail.sizes?.firstOrNull { it.isDefault }
                        ?: productDetail.sizes?.firstOrNull()
                    val image = productDetail.media?.firstOrNull()

                    if (size == null) {
                        _errorMessage.value = "Не удалось добавить товар: размер не найден"
                        _showError.value = true
                        return@launch
                    }

                    basketRepository.addItem(
                        productDetail.uuid,
                        productDetail.name,
                        size,
                        selectedModifiers,
                        1,
                        image
                    )
                } catch (e: Exception) {
                    _errorMessage.value = "Не удалось добавить товар в корзину"
                    _showError.value = true
                }
            }
        }
    }

    /** Check if product is in basket */
    fun isInBasket(productId: String): Boolean = basketRepository.isInBasket(productId)

    /** Basket quantity manipulation */
    fun increaseQuantity(item: BasketItem) {
        viewModelScope.launch {
            // Sends an absolute quantity computed from the item snapshot the UI holds, e.g.
            // quantity 2 becomes updateQuantity(id, 3).
            basketRepository.updateQuantity(item.id, item.quantity + 1)
        }
    }

    fun decreaseQuantity(item: BasketItem) {
        viewModelScope.launch {
            // Same snapshot arithmetic, e.g. quantity 1 becomes updateQuantity(id, 0).
            basketRepository.updateQuantity(item.id, item.quantity - 1)
        }
    }

    fun removeItemFromBasket(item: BasketItem) {
        viewModelScope.launch {
            basketRepository.removeItem(item.id)
        }
    }

    fun clearBasket() {
        viewModelScope.launch {
            basketRepository.clear()
        }
    }

    /** Closes the basket sheet when moving on to checkout */
    fun navigateToCheckout() {
        // Only hides the basket sheet; the basket contents are left untouched.
        _isBasketSheetVisible.value = false
    }

    // MARK: - Address Selection Actions

    val displayAddress: String
        get() = selectedAddress.value?.formattedAddress ?: "выберите адрес"

    // MARK: - Authentication Helpers

    /**
     * Execute action only if user is authenticated.
     * If not authenticated, show auth sheet and store the action to execute after login.
     */
    private fun requireAuth(action: () -> Unit) {
        // Only one action can wait. A second call made while signed out replaces the first, so
        // only the latest runs after login.
        if (authState.value.isAuthenticated) {
            // User is authenticated, execute action immediately
            action()
        } else {
            // Not authenticated, save action and show auth sheet
            pendingAction = action
            // Each pending action is paired with opening the auth sheet, which is how the user
            // reaches handleAuthSuccess or dismissAuthSheet.
            _isAuthSheetVisible.value = true
        }
    }

    /**
     * Called when authentication succeeds
     */
    fun handleAuthSuccess() {
        // The auth sheet closes at once, but the pending action runs only after the profile
        // refresh and a 300 ms pause.
        _isAuthSheetVisible.value = false
        // Refresh the profile before running the pending action
        viewModelScope.launch {
            profileRepository.refreshFromAPI()
            delay(300)
            // pendingAction is read at invocation time, not when login succeeded. If
            // dismissAuthSheet or dismissAllSheets runs during the refresh or delay, nothing is
            // invoked. The action runs with auth already true, so it executes directly instead of
            // re-parking.
            pendingAction?.invoke()
            pendingAction = null
        }
    }

    /**
     * Called when auth sheet is dismissed without completing auth
     */
    fun dismissAuthSheet() {
        _isAuthSheetVisible.value = false
        // Cancelling the login discards the parked action, so it never runs later, even if the
        // user signs in by another path.
        pendingAction = null
    }
}
