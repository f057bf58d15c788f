/*
 * Plays one recording at a time from a URL through a single shared MediaPlayer, and keeps a
 * progress bar, elapsed and total time labels and a play button in step with it. startPlayAudio
 * stores the views, releases any earlier player and prepares the new one synchronously in
 * initAudio. It then starts playback and launches a background thread that, once per second while
 * the state is RUNNING, sends a message to a main-thread Handler, which reads the player position
 * and updates the views. Pause and resume move between RUNNING and PAUSE, stopping and restarting
 * that thread. Completion or clearMediaPlayer releases the player and returns to STOP, and the
 * lateinit views and context must be set by startPlayAudio before anything else touches them.
 */
package com.mimenix.fastcall.common

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.mimenix.fastcall.R
import com.mimenix.fastcall.extensions.Toolbox

import java.io.IOException

object PlayAudioManager {
    var mediaPlayer: MediaPlayer? = null
    /**
     * Read by the count-down loop on its own thread; the loop ends as soon as this leaves RUNNING.
     */
    var audioIsPlaying = StatusPlay.STOP
    /**
     * Pause, stop and clear interrupt this thread to cut short its one-second sleep, then drop the
     * reference.
     */
    private var countDownThread: Thread? = null
    lateinit var progressBar: ProgressBar
    lateinit var txtCurrentTime: TextView
    lateinit var txtTotalTime: TextView
    lateinit var btnPlay: ImageView
    lateinit var context: Context
    var audioProgressHandler: Handler? = null
    /**
     * The message code handled by the Handler in handleUpdateTime; any other code is ignored.
     */
    var UPDATE_AUDIO_PROGRESS_BAR = 1

    fun initAudio(url: String?) {
        // The Handler is created once and reused for later recordings; Handler() with no looper
        // binds to the calling thread's looper, so the first call must come from the UI thread.
        handleUpdateTime()
        try {
            // startPlayAudio has released any earlier player, so url reaches a newly created one.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                mediaPlayer?.setDataSource(url)
            }
            // On a natural end, killMediaPlayer fills the bar and shows the total time before
            // releasing the player.
            mediaPlayer?.setOnCompletionListener { this.killMediaPlayer() }
            // Buffered percent feeds the secondary bar on the same 0 to 100 scale that the main
            // progress uses.
            mediaPlayer?.setOnBufferingUpdateListener { mediaPlayer, percent -> progressBar.secondaryProgress = percent }
            // prepare() blocks until the source is ready, so the duration read below is valid.
            mediaPlayer?.prepare()
        } catch (e: IOException) {
            // The recording cannot be loaded: the player is dropped, so nothing reads or starts it.
            mediaPlayer?.release()
            mediaPlayer = null
            btnPlay.post { btnPlay.setImageDrawable(context.resources.getDrawable(R.drawable.ic_play_file)) }
            Toast.makeText(context, "File Ghi âm lỗi, Không thể phát", Toast.LENGTH_SHORT).show()
            return
        }

        txtTotalTime.text = milliSecondsToTimer(mediaPlayer!!.duration.toLong())
    }

    private fun killMediaPlayer() {
        try {
            progressBar.progress = 100
            txtCurrentTime.text = milliSecondsToTimer(mediaPlayer!!.duration.toLong())

            // stopPlayAudio acts only in RUNNING, which is the state while playback reaches its
            // end.
            stopPlayAudio()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun countDown() {
        countDownThread = object : Thread() {
            override fun run() {
                try {
                    // The loop re-checks the state on each pass, so any change to PAUSE or STOP
                    // ends it within one cycle.
                    while (audioIsPlaying == StatusPlay.RUNNING) {

                        if (audioProgressHandler != null && Toolbox.mCall == null) {
                            // Ask the UI thread to refresh the progress once per second
                            val msg = Message()
                            msg.what = UPDATE_AUDIO_PROGRESS_BAR
                            audioProgressHandler?.sendMessage(msg)

                            // An interrupt during this sleep throws InterruptedException, which
                            // ends the thread quietly.
                            Thread.sleep(1000)
                        } else {
                            // Playback is paused while a call is active
                            pausePlayAudio()
                            // This runs on the count-down thread: views and toasts belong to the UI thread
                            btnPlay.post {
                                btnPlay.setImageDrawable(context.resources.getDrawable(R.drawable.ic_play_file))
                                Toast.makeText(context, "Không thể thực hiện hành động khi có cuộc gọi", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } catch (e: InterruptedException) {
                }

            }
        }

        countDownThread!!.start()
    }

    fun startPlayAudio(context: Context, url: String?, progressBar: ProgressBar, txtCurrentTime: TextView, txtTotalTime: TextView, btnPlay: ImageView) {
        this.progressBar = progressBar
        this.txtCurrentTime = txtCurrentTime
        this.txtTotalTime = txtTotalTime
        this.btnPlay = btnPlay
        this.context = context
        // Any earlier player, playing or paused, is released here, so initAudio loads url.
        clearMediaPlayer()
        initAudio(url)
        // A recording that could not be loaded leaves no player, and nothing plays.
        if (mediaPlayer == null) return
        mediaPlayer?.start()
        audioIsPlaying = StatusPlay.RUNNING
        countDown()
    }

    private fun stopPlayAudio() {
        if (audioIsPlaying == StatusPlay.RUNNING) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            countDownThread?.interrupt()
            countDownThread = null
            audioIsPlaying = StatusPlay.STOP
            btnPlay.setImageDrawable(context.resources.getDrawable(R.drawable.ic_play_file))
        }
    }

    fun pausePlayAudio() {
        if (audioIsPlaying == StatusPlay.RUNNING) {
            mediaPlayer?.pause()
            countDownThread?.interrupt()
            countDownThread = null
            audioIsPlaying = StatusPlay.PAUSE
        }
    }

    fun resumePlayAudio() {
        if (audioIsPlaying == StatusPlay.PAUSE) {
            val position = mediaPlayer?.currentPosition
            mediaPlayer?.seekTo(position!!)
            mediaPlayer?.start()
            audioIsPlaying = StatusPlay.RUNNING
            // Starts a fresh thread to replace the one that pause interrupted.
            countDown()
        }
    }

    private fun handleUpdateTime() {

        if (audioProgressHandler == null) {
            audioProgressHandler = object : Handler() {
                override fun handleMessage(msg: Message) {
                    // Updates the progress bar and elapsed time on the UI thread
                    when (msg.what) {
                        UPDATE_AUDIO_PROGRESS_BAR -> if (mediaPlayer != null) {
                            val mCurrentPosition = mediaPlayer!!
                                    .currentPosition
                            val mTotalDuration = mediaPlayer!!.duration
                            // Multiplying before dividing keeps an integer percent, e.g. 45000 ms
                            // of 180000 ms gives 4500000 / 180000 = 25.
                            val progress = mCurrentPosition * 100 / mTotalDuration
                            progressBar.progress = progress
                            txtCurrentTime.text = milliSecondsToTimer(
                                    mediaPlayer!!.currentPosition.toLong())
                        }

                        else -> {
                        }
                    }
                }

            }
        }
    }

    /**
     * Minutes are not zero-padded: 3725000 ms gives hours 1, minutes 2, seconds 5, so "1:2:05";
     * 65000 ms gives "1:05".
     */
    fun milliSecondsToTimer(milliseconds: Long): String {
        var finalTimerString = ""
        var secondsString = ""

        // Convert total duration into time
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        val minutes = (milliseconds % (1000 * 60 * 60) / (1000 * 60)).toInt()
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        // Add hours if there
        if (hours > 0) {
            finalTimerString = "$hours:"
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0$seconds"
        } else {
            secondsString = "" + seconds
        }

        finalTimerString = "$finalTimerString$minutes:$secondsString"

        // return timer string
        return finalTimerString
    }

    fun clearMediaPlayer() {
        if (mediaPlayer != null) {
            // A paused player is released without calling stop.
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.release()
            mediaPlayer = null
            countDownThread?.interrupt()
            countDownThread = null
            // With the state at STOP, any count-down loop still running exits.
            audioIsPlaying = StatusPlay.STOP
        }
    }

}
