package com.fenmevia.belribex.entity

/** The service notice ServiceInfoDialog shows is the server state it came with. */
typealias ServiceInfo = ServerState
