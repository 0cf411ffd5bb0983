/*
 * Implements MarkerTwo with no members of its own; TopicActivity sets it as the adapter's
 * presenter.
 */
package com.fenmevia.belribex

import com.fenmevia.belribex.util.MarkerTwo

internal class TopicStatisticsCallback : MarkerTwo
