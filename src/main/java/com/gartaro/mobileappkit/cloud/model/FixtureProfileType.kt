/*
 * Lists the two fixture profile kinds, PUBLIC and USER.
 */
package com.gartaro.mobileappkit.cloud.model

enum class FixtureProfileType {
    PUBLIC,
    USER,
}
