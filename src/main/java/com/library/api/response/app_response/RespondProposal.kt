/*
 * Reply of respondProposal and acceptJobMessage; it declares no members of its own.
 */
package com.library.api.response.app_response

import com.library.api.response.base.BaseResponse

class RespondProposal {
    class MainRespondProposal : BaseResponse()
}
