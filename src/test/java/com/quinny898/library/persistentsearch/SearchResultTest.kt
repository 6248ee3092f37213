/*
 * Checks the order PriorityRanging gives mixed search results once its term is set to "сам";
 * toString yields a route's number or the title.
 */
package com.quinny898.library.persistentsearch

import air.ru.samis.pribyvalka63.backend.TransType
import air.ru.samis.pribyvalka63.routeinfo.entities.Route
import air.ru.samis.pribyvalka63.search.Monument
import air.ru.samis.pribyvalka63.search.Toponym
import air.ru.samis.pribyvalka63.stopinfo.entities.Stop

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchResultTest {
    private fun route(number: String, type: Int = TransType.BUS) =
        SearchResult(Route().apply { setNumber(number); transportTypeID = type })

    private fun stop(title: String) = SearchResult(Stop().apply { this.title = title })

    @Test
    fun rankingGoesByKindThenRouteNumberThenTitlesStartingWithTheTerm() {
        val ranking = SearchResult.PriorityRanging()
        ranking.setSearchTerm("сам")
        val results = listOf(
            SearchResult(Monument().apply { name = "Самарский монумент" }),
            SearchResult(Toponym(1, "Самарская улица", 0.0, 0.0)),
            route("1001", TransType.RAILWAY),
            stop("Автовокзал"),
            stop("Самарская площадь"),
            route("37"),
            stop("Ботанический сад"),
            route("4"),
            route("2"))
        // Bus routes come first, compared as numbers (37 after 4). Stops follow, led by "Самарская
        // площадь", which starts with the term regardless of case. Then come the railway route,
        // the toponym and the monument.
        assertEquals(listOf("2", "4", "37", "Самарская площадь", "Автовокзал", "Ботанический сад", "1001",
            "Самарская улица", "Самарский монумент"),
            results.sortedWith { a, b -> ranking.compare(a, b) }.map { it.toString() })
    }
}
