package com.library.api.response.app_response

import com.library.api.response.base.BaseObjectResponse

class GetSystemConfig {
    /** Prices per second; a hot area (many requests nearby) has its own price. */
    class SystemConfig(var costPerSecond: Double? = null, var isHotArea: Boolean? = null, var hotareaCostPerSecond: Double? = null)

    class GetSystemConfigMain : BaseObjectResponse<SystemConfig>()
}
