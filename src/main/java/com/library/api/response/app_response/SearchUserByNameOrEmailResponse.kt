/*
 * Reply of searchUserByNameOrEmail, a typed list of GetSearchUser rows.
 */
package com.library.api.response.app_response

import com.library.api.response.base.BaseArrayResponse

class SearchUserByNameOrEmailResponse : BaseArrayResponse<GetSearchUser>()
