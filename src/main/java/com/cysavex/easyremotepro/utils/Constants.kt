/*
 * String keys, each equal to its own constant name, for values such as a project password, dialog
 * texts, a hint and screen or lock flags.
 */
package com.cysavex.easyremotepro.utils

const val PROJECT_PWD_KEY = "PROJECT_PWD_KEY"
const val PROJECT_NAME_LOADED_KEY = "PROJECT_NAME_LOADED_KEY"
const val POSITIVE_TEXT_KEY = "POSITIVE_TEXT_KEY"
const val NEGATIVE_TEXT_KEY = "NEGATIVE_TEXT_KEY"
const val TITLE_KEY = "TITLE_KEY"
const val HINT_KEY = "HINT_KEY"
const val IS_LIVE_SCREEN_KEY = "IS_LIVE_SCREEN_KEY"
const val SHOW_EDIT_TEXT_KEY = "SHOW_EDIT_TEXT_KEY"
const val IS_LOCK_KEY = "IS_LOCK_KEY"
