package com.fennonex.fiji.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.time.Instant
import java.util.UUID
import kotlin.math.round

/**
 * A stand-in for the sushi shop's HTTP API, for tests and the start command.
 *
 * Serves the `/api/v1/` protocol on 127.0.0.1. The catalogue, stories, payment methods, delivery
 * settings, promocodes and streets come from `/shop.json` on the classpath (its `{base}` image
 * prefix becomes `http://127.0.0.1:<port>`); users, tokens, addresses and orders live in memory
 * for the life of the instance. Nothing is sent by SMS: a test reads the code with [codeFor].
 *
 * Catalogue prices are kopecks; delivery settings, promocodes and orders are rubles.
 */
class ShopStub(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val origin = "http://127.0.0.1:${server.address.port}"

    /** The API root the app's HTTP client should use; the trailing slash matters. */
    val baseUrl: String = "$origin/api/v1/"

    private val data = loadData()
    private val placeholderPng = resource("/placeholder.png").readBytes()
    private val settings = data["delivery_settings"]!!.jsonObject
    private val products = data.objects("categories").flatMap { it.objects("products") }.associateBy { it.str("uuid") }

    private val pendingCodes = mutableMapOf<String, String>()
    private val lastCodes = mutableMapOf<String, String>()
    private val usersByPhone = mutableMapOf<String, User>()
    private val usersByToken = mutableMapOf<String, User>()
    private val addresses = linkedMapOf<Int, StoredAddress>()
    private var nextAddressId = 1
    /** The number that the next placed order gets. */
    var nextOrderNumber = 1001
        private set

    init {
        server.createContext("/") { handle(it) }
    }

    fun start(): ShopStub = apply { server.start() }

    fun stop() = server.stop(0)

    /** The last SMS code generated for [phone] (as sent, e.g. "79123456789"), or null. */
    @Synchronized
    fun codeFor(phone: String): String? = lastCodes[phone]

    private class User(val id: String, val phone: String) {
        var name: String? = null
        var email: String? = null
        var dateOfBirth: String? = null
        var selectedAddressId: Int? = null
    }

    private class StoredAddress(val id: Int, val userId: String, var json: JsonObject)

    private class Reply(val status: Int, val body: JsonElement)

    /** Thrown to answer 400 with the message as `error`. */
    private class BadRequest(message: String) : Exception(message)

    private class Discount(val type: String, val value: String?, val amount: Double, val description: String?)

    private class PricedItem(val json: JsonObject, val totalKopecks: Int)

    // ---- dispatch ----

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (ex.requestMethod == "GET" && path.startsWith("/images/")) {
            return send(ex, 200, "image/png", placeholderPng)
        }
        val reply = try {
            if (path.startsWith("/api/v1/")) route(ex, path.removePrefix("/api/v1/").trimEnd('/')) else notFound()
        } catch (e: BadRequest) {
            err(400, e.message ?: "Bad request")
        } catch (e: IllegalArgumentException) { // malformed JSON or a value of the wrong shape
            err(400, "Некорректный запрос: ${e.message}")
        } catch (e: Exception) {
            e.printStackTrace()
            err(500, e.toString())
        }
        send(ex, reply.status, "application/json; charset=utf-8", reply.body.toString().toByteArray())
    }

    private fun route(ex: HttpExchange, path: String): Reply {
        val method = ex.requestMethod
        val address = ADDRESS_PATH.matchEntire(path)?.groupValues // [whole, id, "/select" or ""]
        return when {
            method == "GET" && path == "categories" -> ok(data["categories"]!!)
            method == "GET" && path == "stories" -> ok(data["stories"]!!)
            method == "GET" && path == "payment-methods" -> ok(data["payment_methods"]!!)
            method == "GET" && path == "delivery/settings" -> ok(settings)
            method == "POST" && path == "auth/confirmation/code" -> sendCode(body(ex))
            method == "POST" && path == "auth/callback/smsCode" -> verifyCode(body(ex))
            method == "GET" && path == "users/profile" -> authed(ex) { profile(it) }
            method == "PUT" && path == "users/profile" -> authed(ex) { updateProfile(it, body(ex)) }
            method == "POST" && path == "users/addresses" -> authed(ex) { createAddress(it, body(ex)) }
            method == "PUT" && address?.get(2) == "" -> authed(ex) { updateAddress(it, address[1], body(ex)) }
            method == "DELETE" && address?.get(2) == "" -> authed(ex) { deleteAddress(it, address[1]) }
            method == "POST" && address?.get(2) == "/select" -> authed(ex) { selectAddress(it, address[1]) }
            method == "POST" && path == "geocoding/suggest" -> authed(ex) { suggest(body(ex)) }
            method == "POST" && path == "promocodes/validate" -> authed(ex) { validatePromocode(body(ex)) }
            method == "POST" && path == "orders" -> authed(ex) { placeOrder(it, body(ex)) }
            else -> notFound()
        }
    }

    private fun authed(ex: HttpExchange, block: (User) -> Reply): Reply {
        val header = ex.requestHeaders.getFirst("Authorization") ?: ""
        val user = usersByToken[header.removePrefix("Bearer ").trim()] ?: return err(401, "Unauthorized")
        return block(user)
    }

    // ---- auth ----

    private fun sendCode(body: JsonObject): Reply {
        val phone = body.str("phone") ?: ""
        if (!PHONE.matches(phone)) fail("Неверный номер телефона: ожидается 11 цифр, начиная с 7")
        val code = (1000..9999).random().toString()
        pendingCodes[phone] = code
        lastCodes[phone] = code
        println("SMS to $phone: $code")
        return ok(buildJsonObject { put("codeLength", 4); put("retryTimeout", 60) })
    }

    private fun verifyCode(body: JsonObject): Reply {
        val phone = body.str("phone")
        val code = body.str("code")
        if (phone == null || code == null || pendingCodes[phone] != code) fail("Неверный код")
        pendingCodes.remove(phone)
        val user = usersByPhone.getOrPut(phone) { User("user-${usersByPhone.size + 1}", phone) }
        val token = UUID.randomUUID().toString().replace("-", "")
        usersByToken[token] = user
        return ok(buildJsonObject { put("token", token); put("userId", user.id) })
    }

    // ---- profile and addresses ----

    private fun profile(user: User) = ok(buildJsonObject {
        putJsonObject("profileView") {
            put("userId", user.id)
            put("name", user.name)
            put("mobile", "+${user.phone}")
            put("dateOfBirth", user.dateOfBirth)
            put("email", user.email)
            put("selectedAddressId", user.selectedAddressId)
        }
        put("addresses", addressesOf(user))
    })

    private fun updateProfile(user: User, body: JsonObject): Reply {
        body.str("name")?.let { user.name = it }
        body.str("email")?.let { user.email = it }
        body.str("dateOfBirth")?.let { user.dateOfBirth = it }
        return profile(user)
    }

    private fun createAddress(user: User, body: JsonObject): Reply {
        val id = nextAddressId++
        val stored = StoredAddress(id, user.id, addressJson(id, body))
        addresses[id] = stored
        return ok(buildJsonObject { put("message", "Адрес добавлен"); put("address", stored.json) })
    }

    private fun updateAddress(user: User, id: String, body: JsonObject): Reply {
        val stored = ownAddress(user, id.toIntOrNull()) ?: return addressNotFound()
        stored.json = addressJson(stored.id, body)
        return ok(buildJsonObject { put("message", "Адрес обновлён"); put("address", stored.json) })
    }

    private fun deleteAddress(user: User, id: String): Reply {
        val stored = ownAddress(user, id.toIntOrNull()) ?: return addressNotFound()
        addresses.remove(stored.id)
        if (user.selectedAddressId == stored.id) user.selectedAddressId = null
        return ok(buildJsonObject { put("message", "Адрес удалён") })
    }

    private fun selectAddress(user: User, id: String): Reply {
        val stored = ownAddress(user, id.toIntOrNull()) ?: return addressNotFound()
        user.selectedAddressId = stored.id
        return ok(buildJsonObject { put("addresses", addressesOf(user)) })
    }

    private fun ownAddress(user: User, id: Int?): StoredAddress? = addresses[id]?.takeIf { it.userId == user.id }

    private fun addressesOf(user: User) = JsonArray(addresses.values.filter { it.userId == user.id }.map { it.json })

    private fun addressJson(id: Int, body: JsonObject) = buildJsonObject {
        put("id", id)
        for (key in ADDRESS_KEYS) {
            put(key, body[key] ?: if (key == "is_entrance_validated") JsonPrimitive(false) else JsonNull)
        }
    }

    private fun addressNotFound() = err(404, "Адрес не найден")

    // ---- geocoding ----

    private fun suggest(body: JsonObject): Reply {
        val query = (body.str("query") ?: "").trim().lowercase()
        val count = body.int("count") ?: 10
        val city = body.str("city")
        val suggestions = data.objects("streets")
            .filter { city == null || it.str("city") == city }
            // The street itself (no house, no coordinates), then each of its houses
            .flatMap { street -> listOf(street to null) + street.objects("houses").map { street to it } }
            .filter { (street, house) ->
                val name = street.str("street")!!
                query in name.lowercase() || house != null && "$name, ${house.str("house")}".lowercase().startsWith(query)
            }
            .take(count)
            .map { (street, house) ->
                buildJsonObject {
                    put("value", listOfNotNull(street.str("street"), house?.str("house")).joinToString(", "))
                    putJsonObject("data") {
                        put("city", street.str("city"))
                        put("street", street.str("street"))
                        put("house", house?.str("house"))
                        put("region", street.str("region"))
                        put("lat", house?.double("lat"))
                        put("lon", house?.double("lon"))
                    }
                }
            }
        return ok(buildJsonObject { put("suggestions", JsonArray(suggestions)) })
    }

    // ---- promocodes ----

    private fun validatePromocode(body: JsonObject): Reply {
        var error: String? = null
        val applied = try {
            applyPromocode(body.str("code") ?: "", body.double("subtotal") ?: 0.0, body.double("deliveryFee") ?: 0.0)
        } catch (e: BadRequest) {
            error = e.message
            null
        }
        return ok(buildJsonObject {
            put("valid", applied != null)
            put("discountType", applied?.type)
            put("discountValue", applied?.value)
            put("discountAmount", applied?.amount)
            put("description", applied?.description)
            put("error", error)
        })
    }

    /** Applies [code] to amounts in rubles; throws [BadRequest] with the reason when it does not apply. */
    private fun applyPromocode(code: String, subtotal: Double, deliveryFee: Double): Discount {
        val promo = data.objects("promocodes").find { it.str("code").equals(code.trim(), ignoreCase = true) }
            ?: fail("Промокод не найден")
        val minimum = promo.double("min_subtotal") ?: 0.0
        if (subtotal < minimum) fail("Минимальная сумма заказа для промокода ${plain(minimum)} ₽")
        val value = promo.double("value") ?: 0.0
        return when (val type = promo.str("type")) {
            "percent" -> Discount(type, plain(value), kopeckRound(subtotal * value / 100), promo.str("description"))
            "fixed" -> Discount(type, plain(value), minOf(value, subtotal), promo.str("description"))
            "free_delivery" -> Discount(type, null, deliveryFee, promo.str("description"))
            else -> error("Unknown promocode type $type in shop.json")
        }
    }

    // ---- orders ----

    private fun placeOrder(user: User, body: JsonObject): Reply {
        val items = body.objects("items")
        if (items.isEmpty()) fail("Корзина пуста")
        val priced = items.map { priceItem(it) }
        val subtotal = priced.sumOf { it.totalKopecks } / 100.0

        val deliveryType = body.str("deliveryType")
        if (deliveryType != "delivery" && deliveryType != "pickup") fail("Неизвестный способ получения: $deliveryType")
        val pickup = deliveryType == "pickup"
        val paymentMethod = body.str("paymentMethod")
        val method = data.objects("payment_methods").find { it.str("code") == paymentMethod }
        if (method == null || method["enabled"]?.let { (it as JsonPrimitive).booleanOrNull } != true) {
            fail("Способ оплаты недоступен: $paymentMethod")
        }
        val address = if (pickup) null else ownAddress(user, body.int("addressId")) ?: fail("Адрес доставки не найден")
        val minimum = settings.double("min_order_amount")!!
        if (subtotal < minimum) fail("Минимальная сумма заказа ${plain(minimum)} ₽")

        val fee = if (pickup || subtotal >= settings.double("free_delivery_from")!!) 0.0
        else settings.double("base_delivery_fee")!!
        val pickupDiscount = if (pickup) round(subtotal * settings.double("pickup_discount_percent")!! / 100) else 0.0
        val promocode = body.str("promocode")?.takeIf { it.isNotBlank() }
        val promo = promocode?.let { applyPromocode(it, subtotal, fee) }
        val discount = kopeckRound(pickupDiscount + (promo?.amount ?: 0.0))
        val total = maxOf(0.0, kopeckRound(subtotal + fee - discount))

        val order = buildJsonObject {
            put("uuid", UUID.randomUUID().toString())
            put("orderNumber", (nextOrderNumber++).toString())
            put("status", "new")
            put("deliveryType", deliveryType)
            put("paymentMethod", paymentMethod)
            put("subtotal", subtotal)
            put("deliveryFee", fee)
            put("discount", discount)
            put("total", total)
            put("scheduledAt", JsonNull)
            put("notes", body.str("notes"))
            put("createdAt", Instant.now().toString())
            put("address", address?.json?.let { a -> JsonObject(ORDER_ADDRESS_KEYS.associateWith { a[it] ?: JsonNull }) } ?: JsonNull)
            put("items", JsonArray(priced.map { it.json }))
            if (promo == null) put("promocodes", JsonNull)
            else putJsonArray("promocodes") {
                add(buildJsonObject { put("code", promocode.trim().uppercase()); put("discount", promo.amount) })
            }
        }
        return ok(buildJsonObject { put("order", order) })
    }

    /** One order line: (size price + modifiers) × quantity, in kopecks; a missing sizeId means the default size. */
    private fun priceItem(item: JsonObject): PricedItem {
        val productId = item.str("productId")
        val product = products[productId] ?: fail("Товар не найден: $productId")
        val sizes = product.objects("sizes")
        val sizeId = item.str("sizeId")
        val size = (if (sizeId == null) sizes.find { it.bool("is_default") } ?: sizes.firstOrNull()
        else sizes.find { it.str("uuid") == sizeId }) ?: fail("Размер не найден: $sizeId")
        val quantity = item.int("quantity") ?: 1
        if (quantity < 1) fail("Некорректное количество: $quantity")
        val available = size.objects("modifier_groups").flatMap { it.objects("modifiers") }
        val modifiers = item.objects("modifiers").map { requested ->
            val id = requested.str("modifierId")
            val modifier = available.find { it.str("uuid") == id } ?: fail("Модификатор не найден: $id")
            modifier to (requested.int("quantity") ?: 1)
        }
        val sizePrice = size["price"]!!.jsonObject.int("current")!!
        val unitKopecks = sizePrice + modifiers.sumOf { (m, qty) -> m.int("price")!! * qty }
        val totalKopecks = unitKopecks * quantity
        val json = buildJsonObject {
            put("id", UUID.randomUUID().toString())
            put("product_name", product.str("name"))
            put("size_name", size.str("size_name"))
            put("quantity", quantity)
            put("unit_price", sizePrice / 100.0)
            put("total", totalKopecks / 100.0)
            put("modifiers", buildJsonArray {
                for ((m, qty) in modifiers) add(buildJsonObject {
                    put("modifier_name", m.str("name"))
                    put("quantity", qty)
                    put("unit_price", m.int("price")!! / 100.0)
                })
            })
        }
        return PricedItem(json, totalKopecks)
    }

    // ---- plumbing ----

    private fun loadData(): JsonObject {
        val text = resource("/shop.json").readBytes().decodeToString().replace("{base}", origin)
        return Json.parseToJsonElement(text).jsonObject
    }

    private fun resource(name: String) =
        ShopStub::class.java.getResource(name) ?: error("$name is not on the classpath")

    private fun body(ex: HttpExchange): JsonObject {
        val text = ex.requestBody.readBytes().decodeToString()
        return if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
    }

    private fun send(ex: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", contentType)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun ok(body: JsonElement) = Reply(200, body)

    private fun err(status: Int, message: String) = Reply(status, buildJsonObject { put("error", message) })

    private fun notFound() = err(404, "Not found")

    private fun fail(message: String): Nothing = throw BadRequest(message)

    private companion object {
        val PHONE = Regex("7\\d{10}")
        val ADDRESS_PATH = Regex("users/addresses/([^/]+)(/select)?")
        val ADDRESS_KEYS = listOf(
            "region", "city", "street", "district", "house", "building", "entrance", "floor", "flat",
            "intercom", "purpose_name", "lat", "lon", "is_entrance_validated", "is_silent_delivery",
        )
        val ORDER_ADDRESS_KEYS = listOf("id", "region", "city", "street", "district", "house", "purpose_name")

        fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull
        fun JsonObject.int(key: String) = (this[key] as? JsonPrimitive)?.intOrNull
        fun JsonObject.double(key: String) = (this[key] as? JsonPrimitive)?.doubleOrNull
        fun JsonObject.bool(key: String) = (this[key] as? JsonPrimitive)?.booleanOrNull == true
        fun JsonObject.objects(key: String) = (this[key] as? JsonArray).orEmpty().map { it.jsonObject }

        fun kopeckRound(rubles: Double) = round(rubles * 100) / 100

        /** 1000.0 → "1000", 10.5 → "10.5". */
        fun plain(value: Double): String = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString()
    }
}
