package com.gartaro.mobileappkit.cloud.model

/**
 * Maps each project kind to its file type string and encoding, which is base64 for all three.
 */
enum class ProjectType(val fileType: String, val fileEncoding: String) {
    ARCOLIS_DESIGNER("arcolis_project", "base64"),
    ARCOLIS_REMOTE_PRO("easyremotepro_project", "base64"),
    LIGHT_RIDER("lightrider_project", "base64")
}
