/*
 * Declares an empty class whose companion object holds only a constant log tag.
 */
package com.gartaro.mobileappkit.template

class TemplateClass {
    companion object {
        const val LOG_TAG = "TemplateClass"
    }
}
