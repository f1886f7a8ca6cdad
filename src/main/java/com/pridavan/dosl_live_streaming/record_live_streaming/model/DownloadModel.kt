package com.pridavan.dosl_live_streaming.record_live_streaming.model

import java.io.Serializable

class DownloadModel {
    /**
     * A recording to download: userType is 0 for the viewer, 1 for the broadcaster; recordingStatus
     * is the status the recording has once downloaded.
     */
    class DownloadDetails(
        var downloadId: Long?,
        var url: String,
        var streamId: String?,
        var userType: Int,
        var recordingName: String?,
        var recordingStatus: Int,
        var localPath: String?
    ) : Serializable
}
