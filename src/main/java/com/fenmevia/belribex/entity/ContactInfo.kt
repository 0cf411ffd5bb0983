package com.fenmevia.belribex.entity

data class ContactInfo(
    val name: String, val mobile: String
) {
    // Rendered as a JSON object
    override fun toString(): String {
        // For example, name A and mobile 123 give {"name":"A","mobile":"123"}.
        return "{\"name\":\"$name\",\"mobile\":\"$mobile\"}"
    }
}
