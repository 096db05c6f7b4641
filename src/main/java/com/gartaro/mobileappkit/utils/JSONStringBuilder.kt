/*
 * Emits JSON text line by line through a builder DSL. Each static entry point chooses where lines
 * go: a StringBuilder with indentation and newlines, a StringBuilder with neither, or the debug
 * log. root then opens the outer object and hands a JSONObjectBuilder to the caller's block.
 * Nested objects and arrays write their opening line, run their block with indentation raised by
 * INDENT_SPACES, and then write the closing bracket, so output order follows call order.
 */
package com.gartaro.mobileappkit.utils

import java.util.Locale

/**
 * Builder of JSON strings.
 *
 * Creates both nice (indented) and compact JSON strings.
 */
class JSONStringBuilder private constructor(
    private val addLineFunction: (indentSize: Int, string: String) -> Unit,
) {

    companion object {

        const val LOG_TAG = "JSONBuilder"

        const val INDENT_SPACES = 2

        private fun getIndentString(indentSize: Int): String {
            return " ".repeat(indentSize)
        }

        /**
         * Quotes, backslashes, the slash and the short control escapes get two-character escapes.
         * Other characters in the C0, DEL/C1 and U+2000–U+20FF ranges become a backslash, u and
         * four uppercase hex digits; for example, U+0001 gives u0001 after the backslash.
         */
        fun escape(string: String): String {
            val stringBuilder = StringBuilder()
            for (char in string) {
                when (char) {
                    '"' -> stringBuilder.append("\\\"")
                    '\\' -> stringBuilder.append("\\\\")
                    '\b' -> stringBuilder.append("\\b")
                    '\u000C' -> stringBuilder.append("\\f")
                    '\n' -> stringBuilder.append("\\n")
                    '\r' -> stringBuilder.append("\\r")
                    '\t' -> stringBuilder.append("\\t")
                    '/' -> stringBuilder.append("\\/")
                    in '\u0000'..'\u001F', in '\u007F'..'\u009F', in '\u2000'..'\u20FF' -> {
                        // Every matched character is at most U+20FF, so hex has at most four
                        // digits and the zero padding never goes negative.
                        val hex = Integer.toHexString(char.code)
                        stringBuilder.append("\\u").append("0".repeat(4 - hex.length)).append(hex.uppercase())
                    }
                    else -> stringBuilder.append(char)
                }
            }
            return stringBuilder.toString()
        }

        fun buildNiceString(rootBlock: JSONObjectBuilder.() -> Unit): String {
            val stringBuilder = StringBuilder()
            JSONStringBuilder(
                addLineFunction = { indentSize, string ->
                    stringBuilder.append(getIndentString(indentSize)).append(string).append("\n")
                },
            ).root(rootBlock)
            return stringBuilder.toString()
        }

        /**
         * Indentation is ignored and no newlines are added, so the result is a single line such as
         * {"a":1}.
         */
        fun buildCompactString(rootBlock: JSONObjectBuilder.() -> Unit): String {
            val stringBuilder = StringBuilder()
            JSONStringBuilder(
                addLineFunction = { _, string ->
                    stringBuilder.append(string)
                },
            ).root(rootBlock)
            return stringBuilder.toString()
        }

        /**
         * Each line is logged as its own debug entry, and nothing is returned.
         */
        fun buildToLog(rootBlock: JSONObjectBuilder.() -> Unit) {
            JSONStringBuilder(
                addLineFunction = { indentSize, string ->
                    Logger.logD(LOG_TAG, "${getIndentString(indentSize)}$string")
                },
            ).root(rootBlock)
        }

    }

    abstract inner class AJSONBuilder(protected val indent: Int) {

        /**
         * Empty before the first entry, so only later entries of this builder get a leading comma.
         * Closing brackets skip it because they go through indentAndAddLine directly.
         */
        private var preSeparator = ""

        protected fun indentAndAddSeparatedLine(name: String? = null, string: String) {
            indentAndAddLine(indent, preSeparator, name, string)
            preSeparator = ","
        }

    }


    inner class JSONObjectBuilder(indent: Int): AJSONBuilder(indent) {

        fun jsonValue(name: String, value: Any) { indentAndAddSeparatedLine(name, asString(value)) }

        fun jsonOptionalValue(name: String, value: Any?) { value?.let { indentAndAddSeparatedLine(name, asString(it)) } }

        fun jsonObject(name: String, objectBlock: JSONObjectBuilder.() -> Unit) {
            indentAndAddSeparatedLine(name, "{")
            objectBlock(JSONObjectBuilder(indent + INDENT_SPACES))
            indentAndAddLine(indent, string = "}")
        }

        fun jsonArray(name: String, arrayBlock: JSONArrayBuilder.() -> Unit) {
            indentAndAddSeparatedLine(name, "[")
            arrayBlock(JSONArrayBuilder(indent + INDENT_SPACES))
            indentAndAddLine(indent, string = "]")
        }

    }

    inner class JSONArrayBuilder(indent: Int): AJSONBuilder(indent) {

        fun jsonItem(value: Any) { indentAndAddSeparatedLine(name = null, asString(value)) }

        /**
         * Without this member, a jsonValue call inside an array block would resolve to the
         * enclosing object builder's receiver and write a named pair into the array. Here it
         * throws instead.
         */
        @Deprecated("You may not create a name-value pair inside a JSON array")
        @Suppress("UNUSED_PARAMETER")
        fun jsonValue(name: String, value: Any) { throw UnsupportedOperationException("You may not create a name-value pair inside a JSON array") }

        fun jsonObject(objectBlock: JSONObjectBuilder.() -> Unit) {
            indentAndAddSeparatedLine(name = null, "{")
            objectBlock(JSONObjectBuilder(indent + INDENT_SPACES))
            indentAndAddLine(indent, string = "}")
        }

    }

    private fun indentAndAddLine(indentSize: Int, preSeparator: String? = null, name: String? = null, string: String) {
        // A null preSeparator or name contributes nothing. For example, separator ",", name "a"
        // and string "1" produce the line ,"a":1.
        addLineFunction(indentSize, "${preSeparator ?: ""}${name?.let { "\"$it\":" } ?: ""}$string")
    }

    private fun asString(value: Any): String {
        // Floats and doubles are fixed to four decimals with the root locale, so 1.5 becomes
        // 1.5000 whatever the device locale. Values that are neither strings nor floating point
        // are written with toString.
        return when (value) {
            is String -> "\"${escape(value)}\""
            is Float -> String.format(Locale.ROOT, "%.4f", value)
            is Double -> String.format(Locale.ROOT, "%.4f", value)
            else -> value.toString()
        }
    }

    private fun root(rootBlock: JSONObjectBuilder.() -> Unit) {
        indentAndAddLine(0, string = "{")
        rootBlock(JSONObjectBuilder(INDENT_SPACES))
        indentAndAddLine(0, string = "}")
    }

}
