package com.fennonex.fiji.data.models

// Mapper: BasketItem → OrderItemRequest
fun BasketItem.toOrderItemRequest(): OrderItemRequest = OrderItemRequest(
    productId = productId,
    sizeId = sizeId,
    quantity = quantity,
    modifiers = selectedModifiers.map { mod ->
        OrderModifierRequest(modifierId = mod.uuid, quantity = mod.quantity)
    }
)
