/*
 * Defines a product record with an integer price and a string image name, plus a fixed list of
 * three sample products, all in one category.
 */
package com.fennonex.fiji.data.models

data class Product(
    val id: String,
    val name: String,
    val description: String,
    val price: Int,
    val category: String,
    val image: String
) {
    companion object {
        /**
         * Built once, when the companion object is first used; ids run from "1" to "3", every
         * entry has the category "Авторские Роллы", and the prices are 849, 949 and 749.
         */
        val mockData: List<Product> = listOf(
            Product(
                id = "1",
                name = "Ниппон Ролл",
                description = "Авторский ролл с уникальным сочетанием ингредиентов",
                price = 849,
                category = "Авторские Роллы",
                image = "sushi1"
            ),
            Product(
                id = "2",
                name = "Фила манго эби панко",
                description = "Креветка в панировке, манго, сливочный сыр",
                price = 949,
                category = "Авторские Роллы",
                image = "sushi2"
            ),
            Product(
                id = "3",
                name = "Фреш магуро лайт",
                description = "Легкий ролл с тунцом и свежими овощами",
                price = 749,
                category = "Авторские Роллы",
                image = "sushi3"
            )
        )
    }
}
