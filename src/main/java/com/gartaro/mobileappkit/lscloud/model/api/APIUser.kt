package com.gartaro.mobileappkit.lscloud.model.api

/** The same user object (uid, email, displayName) as the newer client reads. */
typealias APIUser = com.gartaro.mobileappkit.cloud.model.api.APIUser
