package com.gartaro.mobileappkit.lscloud.model.api

/** The same "$metadata" object as the newer client reads. */
typealias APIMetadata = com.gartaro.mobileappkit.cloud.model.api.APIMetadata
