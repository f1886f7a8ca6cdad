/*
 * Reply of createProposal. getProposalData holds the new proposal's id and stays null when the
 * reply has no data.
 */
package com.library.api.response.app_response

import com.google.gson.annotations.SerializedName
import com.library.api.response.base.BaseResponse

class CreateProposalResponse {
    class ProposalData(var id: String? = null)

    class CreateProposal : BaseResponse() {
        @SerializedName("data")
        var getProposalData: ProposalData? = null
    }
}
