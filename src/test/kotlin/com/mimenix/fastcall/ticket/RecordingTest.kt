/*
 * Plays ticket recordings on the detail screen against Robolectric's media player shadow, where
 * registered media info sets a source's duration and a registered exception makes it fail to load.
 * The first test follows play, pause and resume, a pause forced by an incoming call, and a note
 * added without losing the player. It then opens a ticket whose recording URL points at a closed
 * port. The second test calls the audio manager directly to show that each start loads its own
 * source. The third holds a recording check open on a local socket until after a tap, then lets
 * the background pool drain.
 */
package com.mimenix.fastcall.ticket

import android.content.Intent
import android.os.AsyncTask
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.gson.JsonParser
import com.mimenix.fastcall.R
import com.mimenix.fastcall.TestSupport
import com.mimenix.fastcall.common.PlayAudioManager
import com.mimenix.fastcall.common.StatusPlay
import com.mimenix.fastcall.ui.ticket.detail.TicketDetailActivity
import com.mimenix.fastcall.sdk.SDKFastCall
import org.linphone.core.Pbx
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.net.ServerSocket
import java.util.concurrent.ThreadPoolExecutor

@RunWith(RobolectricTestRunner::class)
class RecordingTest {

    private fun open(id: String) = Robolectric.buildActivity(TicketDetailActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), TicketDetailActivity::class.java).putExtra("json", "{\"id\":\"$id\"}")).setup()

    @Test
    fun aRecordingPlaysPausesAndResumesAndAnUnreachableOneIsRefused() {
        // Binding port 0 takes a free port and use closes it at once, so nothing listens there and
        // any request for ticket 3's recording is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val backend = Tickets.ownBackend { seed ->
            seed["notes"].asJsonArray.add(JsonParser.parseString("{\"id\": 90, \"ticket_id\": \"3\", \"title\": \"Ghi âm cuộc gọi\", " +
                "\"content\": \"Cuộc gọi nhỡ\", \"file\": {\"src\": \"http://127.0.0.1:$closedPort/recordings/seed-3.wav\"}}"))
        }
        // 65000 ms with no preparation delay, which the screen must show as a total of 1:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend + "recordings/seed-1.wav"), ShadowMediaPlayer.MediaInfo(65000, 0))

        val screen = open("1")
        val view = screen.get().window.decorView
        val play = view.findViewById<ImageView>(R.id.btnPlay)
        val current = view.findViewById<TextView>(R.id.txtCurrentTime)
        val progress = view.findViewById<ProgressBar>(R.id.progressFile)
        assertTrue(TestSupport.idleUntil { view.findViewById<TextView>(R.id.txtTotalTime).text.toString() == "1:05" })
        play.performClick()
        assertEquals(R.drawable.ic_stop_file, shadowOf(play.drawable).createdFromResId)
        TestSupport.idleFor(2000)
        // After 2000 ms the clock reads 0:02 and the bar 3, since 2000 / 65000 is about 3.1
        // percent, truncated.
        assertTrue(TestSupport.idleUntil { current.text.toString() == "0:02" && progress.progress == 3 })
        play.performClick()
        assertEquals(R.drawable.ic_play_file, shadowOf(play.drawable).createdFromResId)
        // While paused, 5000 ms plus a 1500 ms wait whose condition never holds must leave the
        // clock at 0:02.
        TestSupport.idleFor(5000)
        TestSupport.idleUntil(1500) { false }
        assertEquals("0:02", current.text.toString())
        play.performClick()
        TestSupport.idleFor(1000)
        // Resuming continues from the paused point: 1000 ms more gives 0:03, not 0:01.
        assertTrue(TestSupport.idleUntil { current.text.toString() == "0:03" })
        // A call coming in pauses the recording.
        TestSupport.startSip()
        // The incoming call is placed only once the SIP client reports it is registered.
        assertTrue(TestSupport.idleUntil { SDKFastCall.isSipRegistered() })
        Pbx.callIn("0912345001")
        assertTrue(TestSupport.idleUntil { TestSupport.latestToast() == "Không thể thực hiện hành động khi có cuộc gọi" })
        assertEquals(R.drawable.ic_play_file, shadowOf(play.drawable).createdFromResId)
        // Hangs up, stops the service and resets the PBX so the note step below runs with no call
        // active.
        SDKFastCall.hangUp()
        SDKFastCall.stopService(RuntimeEnvironment.getApplication())
        Pbx.reset()
        // A note added later leaves the recording's note first, so the player stays.
        view.findViewById<EditText>(R.id.edtNote).setText("Đã nghe lại ghi âm")
        view.findViewById<View>(R.id.btnAddNote).performClick()
        assertTrue(TestSupport.idleUntil { Tickets.rows(view.findViewById(R.id.rvNote)).contains("Đã nghe lại ghi âm") })
        // The file row must stay visible after the new note is listed.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.lnlFile).visibility)
        // The reloaded ticket checks its recording again; that check lands before the screen closes.
        val checks = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        // No active task and an empty queue mean no recording check is running or waiting.
        assertTrue(TestSupport.idleUntil { checks.activeCount == 0 && checks.queue.isEmpty() })
        // Runs what those checks posted to the main thread before the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idle()
        screen.pause().stop().destroy()

        // Ticket 3's recording sits on the closed port, so the check made on load fails and shows
        // its toast without any tap.
        val broken = open("3").get().window.decorView
        assertTrue(TestSupport.idleUntil { TestSupport.latestToast() == "File ghi âm lỗi, không thể phát" })
        broken.findViewById<ImageView>(R.id.btnPlay).performClick()
        // The tap gives its own message at once; it is asserted without idling.
        assertEquals("File Ghi âm lỗi, Không thể phát", TestSupport.latestToast())
    }

    @Test
    fun eachStartLoadsItsOwnRecordingAndOneThatFailsToLoadDoesNotPlay() {
        val app = RuntimeEnvironment.getApplication()
        // The shadow answers these sources from the registered info and exceptions, so no server
        // listens on this URL.
        val url = { name: String -> "http://127.0.0.1/recordings/$name.wav" }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("a")), ShadowMediaPlayer.MediaInfo(65000, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("b")), ShadowMediaPlayer.MediaInfo(30000, 0))
        ShadowMediaPlayer.addException(DataSource.toDataSource(url("c")), IOException("unreachable"))
        // One total label is shared by every start while the other views are new each time, so it
        // shows which source last set a duration.
        val total = TextView(app)
        val play = { name: String -> PlayAudioManager.startPlayAudio(app, url(name), ProgressBar(app), TextView(app), total, ImageView(app)) }
        play("a")
        PlayAudioManager.pausePlayAudio()
        // Starting b after pausing a must load b: its 30000 ms shows as 0:30, not a's 1:05.
        play("b")
        assertEquals("0:30", total.text.toString())
        // c throws on load, so the state becomes STOP and the total keeps b's 0:30.
        play("c")
        assertEquals(StatusPlay.STOP, PlayAudioManager.audioIsPlaying)
        assertEquals("0:30", total.text.toString())
    }

    @Test
    fun aTapDuringTheCheckAndAnUnreadableRecordingLeaveTheScreenUp() {
        // soTimeout of 15000 ms makes accept give up after 15 s instead of blocking the test if no
        // request arrives.
        val server = ServerSocket(0).apply { soTimeout = 15000 }
        val src = "http://127.0.0.1:${server.localPort}/recordings/seed-3.wav"
        Tickets.ownBackend { seed ->
            seed["notes"].asJsonArray.add(JsonParser.parseString("{\"id\": 90, \"ticket_id\": \"3\", \"content\": \"Ghi âm\", \"file\": {\"src\": \"$src\"}}"))
        }
        // The HTTP check will succeed, but the player is set to fail reading this source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(src), IOException("không đọc được"))
        val view = open("3").get().window.decorView
        assertTrue(TestSupport.idleUntil { view.findViewById<View>(R.id.lnlFile).visibility == View.VISIBLE })
        // This tap comes while the check is still waiting, since the socket has not accepted a
        // connection yet.
        view.findViewById<ImageView>(R.id.btnPlay).performClick()
        // The check gets its answer only now: the recording is there but cannot be read.
        server.use { it.accept().use { head ->
            val request = head.getInputStream().bufferedReader()
            // Reads request header lines up to the blank line that ends them before replying.
            while (request.readLine().isNotEmpty()) continue
            // A 200 status with an empty body lets the check find the file.
            head.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".toByteArray())
        } }
        val checks = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
        // Nothing is asserted after the drain, so the test passes when finishing the check and its
        // posted work throws nothing.
        assertTrue(TestSupport.idleUntil { checks.activeCount == 0 && checks.queue.isEmpty() })
        shadowOf(Looper.getMainLooper()).idle()
    }
}
