package com.pridavan.dosl_live_streaming.brodcastmodule.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pridavan.dosl_live_streaming.R
import kotlinx.android.synthetic.main.activity_broadcaster.*

/**
 * Stand-in for the live video screen: live video needs a camera and a video service, which can't
 * run here. It opens with the extras it is handed and shows which stream it joined.
 */
class BroadcasterActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broadcaster)
        tv_stream_info.text = getString(R.string.stream_joined, intent.getStringExtra("stream_id"), intent.getStringExtra("broadcaster_id"))
    }
}
