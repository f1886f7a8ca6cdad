package com.library.api.response.others;

/**
 * Posted on the event bus when a recording has been downloaded and reported to the server.
 */
public class DownloadProcessUpdate {
    private final String mStreamID;
    public final String recording_name;
    public final Integer recording_status;

    public DownloadProcessUpdate(String streamID, String recordingName, Integer recordingStatus) {
        mStreamID = streamID;
        recording_name = recordingName;
        recording_status = recordingStatus;
    }

    public String getmStreamID() {
        return mStreamID;
    }
}
