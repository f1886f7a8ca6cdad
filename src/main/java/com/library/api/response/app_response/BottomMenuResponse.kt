/*
 * Profile reply shared by getUserProfile and both profile edits. Its data object lands in
 * getUserProfileData, which stays an empty UserProfileData when the reply has no data key.
 */
package com.library.api.response.app_response

import com.google.gson.annotations.SerializedName
import com.library.api.response.base.BaseResponse

class BottomMenuResponse {
    class UserProfileData(var firstName: String? = null, var lastName: String? = null, var profilePicture: String? = null)

    class GetUserProfile : BaseResponse() {
        @SerializedName("data")
        var getUserProfileData = UserProfileData()
    }
}
