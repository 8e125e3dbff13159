package com.fennonex.fiji.di

import com.fennonex.fiji.data.api.AddressApi
import com.fennonex.fiji.data.api.AuthApi
import com.fennonex.fiji.data.api.CategoryApi
import com.fennonex.fiji.data.api.DeliveryApi
import com.fennonex.fiji.data.api.OrderApi
import com.fennonex.fiji.data.api.PaymentMethodsApi
import com.fennonex.fiji.data.api.ProfileApi
import com.fennonex.fiji.data.api.PromocodeApi
import com.fennonex.fiji.data.api.StoryApi
import com.fennonex.fiji.data.repository.BasketRepository
import com.fennonex.fiji.data.repository.CategoryRepository
import com.fennonex.fiji.data.repository.DeliveryRepository
import com.fennonex.fiji.data.repository.OrderRepository
import com.fennonex.fiji.data.repository.PaymentMethodsRepository
import com.fennonex.fiji.data.repository.ProfileRepository
import com.fennonex.fiji.data.repository.PromocodeRepository
import com.fennonex.fiji.data.repository.StoryRepository
import com.fennonex.fiji.data.storage.TokenStorage
import com.fennonex.fiji.domain.auth.AuthManager
import com.fennonex.fiji.ui.address.AddressViewModel
import com.fennonex.fiji.ui.auth.AuthViewModel
import com.fennonex.fiji.ui.checkout.CheckoutViewModel
import com.fennonex.fiji.ui.home.HomeViewModel
import com.fennonex.fiji.ui.profile.ProfileViewModel
import com.fennonex.fiji.ui.search.SearchViewModel
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf
import org.koin.dsl.module

/**
 * API clients, repositories, the auth manager and the view models. Repositories and the auth
 * manager are single instances, so every screen sees the same basket, profile and session.
 */
val appModule = module {
    singleOf(::AuthApi)
    singleOf(::AddressApi)
    singleOf(::CategoryApi)
    singleOf(::DeliveryApi)
    singleOf(::OrderApi)
    singleOf(::PaymentMethodsApi)
    singleOf(::ProfileApi)
    singleOf(::PromocodeApi)
    singleOf(::StoryApi)

    singleOf(::TokenStorage)

    singleOf(::BasketRepository)
    singleOf(::CategoryRepository)
    singleOf(::DeliveryRepository)
    singleOf(::OrderRepository)
    singleOf(::PaymentMethodsRepository)
    singleOf(::ProfileRepository)
    singleOf(::PromocodeRepository)
    singleOf(::StoryRepository)

    singleOf(::AuthManager)

    viewModelOf(::HomeViewModel)
    viewModelOf(::AddressViewModel)
    viewModelOf(::AuthViewModel)
    viewModelOf(::CheckoutViewModel)
    viewModelOf(::ProfileViewModel)
    viewModelOf(::SearchViewModel)
}
