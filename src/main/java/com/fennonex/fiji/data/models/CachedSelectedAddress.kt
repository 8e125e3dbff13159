/*
 * Converts between an Address and a cached copy of it that also records when it was stored.
 * fromAddress copies each Address field named here one to one and stamps updatedAt with the
 * current wall-clock time. toAddress copies the same fields back and drops updatedAt. A field
 * added to both types has to be added to both methods, or it is lost in the round trip.
 */
package com.fennonex.fiji.data.models

/**
 * addressId holds Address.id under another name, and updatedAt is the only field with no
 * counterpart in Address.
 */
data class CachedSelectedAddress(
    val addressId: Int,
    val region: String?,
    val city: String?,
    val street: String?,
    val district: String?,
    val house: String?,
    val building: String?,
    val entrance: String?,
    val floor: String?,
    val flat: String?,
    val intercom: String?,
    val purposeName: String?,
    val lat: Double?,
    val lon: Double?,
    val isEntranceValidated: Boolean?,
    val isSilentDelivery: Boolean?,
    val updatedAt: Long
) {
    fun toAddress(): Address {
        // updatedAt is not passed on, so a caller that needs the cache age must read it before
        // converting.
        return Address(
            id = addressId,
            region = region,
            city = city,
            street = street,
            district = district,
            house = house,
            building = building,
            entrance = entrance,
            floor = floor,
            flat = flat,
            intercom = intercom,
            purposeName = purposeName,
            lat = lat,
            lon = lon,
            isEntranceValidated = isEntranceValidated,
            isSilentDelivery = isSilentDelivery
        )
    }
    companion object {
        /**
         * updatedAt is in milliseconds since the epoch, taken at the moment of the call. Two calls
         * on the same Address a millisecond apart therefore give copies that are unequal under
         * data-class equality.
         */
        fun fromAddress(address: Address): CachedSelectedAddress {
            return CachedSelectedAddress(
                addressId = address.id,
                region = address.region,
                city = address.city,
                street = address.street,
                district = address.district,
                house = address.house,
                building = address.building,
                entrance = address.entrance,
                floor = address.floor,
                flat = address.flat,
                intercom = address.intercom,
                purposeName = address.purposeName,
                lat = address.lat,
                lon = address.lon,
                isEntranceValidated = address.isEntranceValidated,
                isSilentDelivery = address.isSilentDelivery,
                updatedAt = System.currentTimeMillis()
            )
        }
    }
}
