package com.gartaro.mobileappkit.extensions

// General extensions

/**
 * @return This string if it is non-null and not empty, otherwise [defaultString]
 */
fun String?.ifNullOrEmpty(defaultString: String): String {
    // The !! cannot fail here, because isNullOrEmpty being false means this is non-null.
    return if (this.isNullOrEmpty()) defaultString else this!!
}

/**
 * Checks if the character sequence contains one or more of the characters
 * @param searchCharacters The characters to search for within this string
 * @return True if one or more of the characters is found in the string
 */
fun String.containsAny(searchCharacters: String): Boolean {
    val characters = searchCharacters.length
    // An empty searchCharacters gives an empty range, so the result is false.
    for (counter in 0..characters-1) {
        if (this.contains(searchCharacters[counter])) return true
    }
    return false
}

/**
 * Extension function to get a trimmed down version of a nullable string where the trim can include surrounding quotes and returns something minimal as opposed to null.
 * @param preTrimWhitespace When true this string trimmed to start and end before removing any quotes , defaults to true
 * @param stripQuotes When true this string has quotes stripped from the start and end if they both exist, defaults to false
 * @param postTrimWhitespace When true this string trimmed to start and end after any quotes are stripped, defaults to false
 * @param blankReturnValue If this string will be entirely removed by the trims this value is returned instead, defaults to null
 * @param nullReturnValue If this string will be null by the end this value is returned instead, defaults to null
 *
 * @return A trimmed version of this nullable string, substituting the given values at the end if desired
 */
fun String?.trimDown(preTrimWhitespace: Boolean = true,
                           stripQuotes: Boolean = false,
                           postTrimWhitespace: Boolean = false,
                           blankReturnValue: String? = null,
                           nullReturnValue: String? = null) : String? {
    var currentString = this

    // We can only trim a non-null string
    if (currentString != null) {
        // If requested, trim the start and end of the string now
        if (preTrimWhitespace) {
            currentString = currentString.trim()
        }

        // If requested and we have at least two characters, strip surrounding quotes if they exist
        if (stripQuotes && (currentString.length >= 2)) {
            // Uses the first and last quote anywhere in the string, not only at its ends. For
            // example, a"b"c becomes b. Single quotes are tried only if fewer than two double
            // quotes exist.
            var doubleLocation =currentString.indexOf('"')
            val lastDoubleLocation = currentString.lastIndexOf('"')

            if ((doubleLocation >= 0) && (doubleLocation < lastDoubleLocation)) {
                currentString = currentString.substring(doubleLocation+1, lastDoubleLocation)
            } else {
                doubleLocation = currentString.indexOf('\'')
                val lastSingleLocation = currentString.lastIndexOf('\'')
                if ((doubleLocation >= 0) && (doubleLocation < lastSingleLocation)) {
                    currentString = currentString.substring(doubleLocation+1, lastSingleLocation)
                }
            }
        }

        // If requested, trim the start and end of the string after the quotes are removed
        if (postTrimWhitespace) {
            currentString = currentString.trim()
        }

        // If the last string is now blank and there is a substitute for a blank string, change to that
        if ((blankReturnValue != null) && currentString.isBlank()) {
            currentString = blankReturnValue
        }
    }

    // If the last string is now null and there is a substitute for a null string, change to that
    if (currentString == null) {
        // currentString can only be null here when the input was null, since blankReturnValue is
        // non-null whenever it is assigned.
        currentString = nullReturnValue
    }
    return currentString
}

// Word splitting

/**
 * Utility used by the process of splitting a text into words
 *
 * @param addApostropheStrippedWords When true, processed words are added as well as any words with
 * any apostrophes stripped (potentially increasing the overall list size).
 */
fun String.splitIntoWords(addApostropheStrippedWords: Boolean = false): Collection<String> {
    val words = ArrayList<String>()
    val currentWord = StringBuffer()
    // Any whitespace ends a word. Runs of whitespace add nothing, because addAnyWordTo ignores an
    // empty buffer. Punctuation stays attached: "Hi, you" gives "hi," and "you".
    this.length.let {
        for (counter in 0..it-1) {
            val currentCharacter = this[counter]
            if (currentCharacter.isWhitespace()) {
                currentWord.addAnyWordTo(words, addApostropheStrippedWords)
            } else {
                currentWord.append(Character.toLowerCase(currentCharacter))
            }
        }
    }
    // Flushes the final word, which has no trailing whitespace to trigger it.
    currentWord.addAnyWordTo(words, addApostropheStrippedWords)
    return words
}

// Other

/**
 * Ellipsizes a string to a given length.
 *
 * @param maxWidth Maximum total length of the string, including the ellipsis character.
 */
fun String.ellipsize(maxWidth: Int, ellipsisWidth: Int = 2, ellipsisString: String = "\u2026"): String =
        if (this.length > maxWidth) this.substring(0, maxWidth - ellipsisWidth) + ellipsisString else this

/**
 * Gets an abbreviated version of the given string ("null" for a null string).
 * - If it is at least [minInitialLength] + [minMiddleLength] + [minFinalLength] in length,
 *   returns the first [minInitialLength] characters followed by '...' followed by
 *   the last [minFinalLength] characters.
 * - Otherwise, if it is at least [minInitialLength] + [minFinalLength] in length, returns the
 *   last [minFinalLength] characters preceded by '***' if [keepSecure] is true, or the string
 *   unchanged if it is false.
 * - Otherwise returns '***' if [keepSecure] is true, or the string unchanged if it is false.
 */
fun String?.toAbbreviatedString(
    minInitialLength: Int = 10, minMiddleLength: Int = 10, minFinalLength: Int = 10,
    keepSecure: Boolean) : String {
    return if (this == null) "null" else {
        // With the defaults, strings of 30 or more characters become the first 10 characters, then
        // "...", then the last 10.
        if (this.length >= minInitialLength + minMiddleLength + minFinalLength) {
            "${this.substring(0, minInitialLength)}...${this.substring(
                this.length - minFinalLength, this.length
            )}"
        } else if (this.length >= minInitialLength + minFinalLength) {
            // With the defaults, strings of 20 to 29 characters become "***" plus the last 10
            // characters when keepSecure is true.
            if (keepSecure) "***" + this.substring(
                this.length - minFinalLength, this.length
            ) else this
        } else if (keepSecure) {
            "***"
        } else {
            this
        }
    }
}
