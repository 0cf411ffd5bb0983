package com.fenmevia.belribex.entity

/** One city record of the asset citydata.txt, as CityDataLoader.parseCityList reads it with Gson. */
class CityEntry
