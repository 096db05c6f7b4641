/*
 * Extension helpers that copy both fields into another instance. The nullable variant does nothing
 * when its receiver is null.
 */
@file:JvmName("ToggleableFractionKt")

package com.gartaro.mobileappkit.utils

fun ToggleableFraction.copyTo(targetToggleableFraction:ToggleableFraction) {
    targetToggleableFraction.isActive = this.isActive
    targetToggleableFraction.fraction = this.fraction
}

fun ToggleableFraction?.copyToIfNotNull(targetToggleableFraction:ToggleableFraction) {
    this?.copyTo(targetToggleableFraction)
}
