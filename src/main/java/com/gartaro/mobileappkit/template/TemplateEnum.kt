package com.gartaro.mobileappkit.template

/**
 * A template for templating enums
 */
enum class TemplateEnum {
    /**
     * Any further constants go before this semicolon, which must end the list ahead of the
     * companion object.
     */
    CONSTANT1;
    companion object {
        const val LOG_TAG = "TemplateEnum"
    }
}
