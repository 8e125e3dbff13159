package com.fennonex.fiji.data.models

import kotlinx.serialization.Serializable

/**
 * Extra data of a payment method; the app reads none of it.
 */
@Serializable
class PaymentMetadata
