package com.gartaro.mobileappkit.utils

import java.util.HashMap

/**
 * Implement this interface in order to provide duplication functionality (which is poorly / not included into Kotlin language).
 */
interface IDuplicatable<T> {

    /** A [HashMap] of old name (key) -> new name (value) mappings used to replace in case of name duplication. */
    fun duplicate(mappings: HashMap<String, String>? = null): T

}
