/*
 * Groups the job board's answer types; each one carries only the common status code and message.
 */
package com.library.api.response.job_response.models

import com.library.api.response.base.BaseResponse

class JobBoardResponse {
    class JobResponse : BaseResponse()
    class MyJobResponse : BaseResponse()
    class GetUpdatedCount : BaseResponse()
    class CheckJobResponse : BaseResponse()
}
