package com.elvevia.elvevia.adapter

/**
 * The city column of CitySelectView: the same check-box list over CitysBean.Body as AreaAdapter.
 */
typealias CityAdapter = AreaAdapter
