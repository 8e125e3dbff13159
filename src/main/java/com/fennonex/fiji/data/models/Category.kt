/*
 * Pairs a category's display name with an emoji icon, and the companion holds a fixed sample list
 * of twenty categories.
 */
package com.fennonex.fiji.data.models

data class Category(
    val name: String,
    val icon: String
) {

    companion object {
        /**
         * The list is built once, when the companion is first used, and keeps the order written
         * here. Names are all distinct, but icons repeat: both pizza sizes, Поке and Салаты, and
         * two other entries share an icon. Lookups should therefore go by name, not by icon.
         */
        val mockData = listOf(
            Category("Авторские Роллы", "🍱"),
            Category("Горячие Блюда", "🍲"),
            Category("Закуски", "🥟"),
            Category("Запеченные роллы", "🔥"),
            Category("Кимпабы", "🍙"),
            Category("Классические Роллы", "🍣"),
            Category("Комбо наборы", "🎁"),
            Category("Конверты", "📦"),
            Category("Напитки", "🥤"),
            Category("Пицца 25см", "🍕"),
            Category("Пицца 30см", "🍕"),
            Category("Поке", "🥗"),
            Category("Салаты", "🥗"),
            Category("Сеты", "🍱"),
            Category("Сладкие роллы", "🍰"),
            Category("Соуса", "🥫"),
            Category("Супы", "🍜"),
            Category("Темпура роллы", "🍤"),
            Category("Чикены", "🍗"),
            Category("Якутские роллы от бренд Шефа", "⭐")
        )
    }
}
