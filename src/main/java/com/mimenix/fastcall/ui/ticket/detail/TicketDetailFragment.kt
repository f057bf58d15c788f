/*
 * Shows one support ticket and lets staff reassign it, change its channel, status and priority,
 * add notes, and play the call recording attached to its first note. A ticket summary arrives as
 * JSON in the arguments and is drawn at once. It is replaced by the full detail when the view
 * model's dataReturned fires, and updateUI redraws from whichever is current. Click handlers are
 * wired in onViewCreated but reach the view model only on later taps, after onActivityCreated has
 * obtained it and registered the observers. The staff and channel pickers are bottom dialogs that
 * keep one adapter each and share one empty-result view, and a background HEAD request must report
 * the recording present before btnPlay will play it.
 */
package com.mimenix.fastcall.ui.ticket.detail

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.airbnb.paris.Paris
import com.mimenix.fastcall.R
import com.mimenix.fastcall.base.BaseFragment
import com.mimenix.fastcall.base.BaseSingleFragmentActivity
import com.mimenix.fastcall.base.list.ClickableAdapter
import com.mimenix.fastcall.common.PlayAudioManager
import com.mimenix.fastcall.common.StatusPlay
import com.mimenix.fastcall.domain.ressponse.Channel
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.File
import com.mimenix.fastcall.domain.ressponse.Note
import com.mimenix.fastcall.domain.ressponse.TicketDetail
import com.mimenix.fastcall.domain.ressponse.Tickets
import com.mimenix.fastcall.event.UpdateTicketEvent
import com.mimenix.fastcall.extensions.Toolbox
import com.mimenix.fastcall.extensions.asDate
import com.mimenix.fastcall.extensions.checkEmoji
import com.mimenix.fastcall.extensions.hideKeyboard
import com.mimenix.fastcall.extensions.requestFocusEditText
import com.mimenix.fastcall.ui.contact.ContactAdapter
import com.mimenix.fastcall.ui.contact.detail.ContactDetailNoteAdapter
import com.mimenix.fastcall.widget.VectorSupportEditText
import com.mimenix.fastcall.widget.VectorSupportTextView

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.android.synthetic.main.fragment_tickets_detail.*

import org.greenrobot.eventbus.EventBus

class TicketDetailFragment : BaseFragment() {
    /**
     * Note, staff and channel adapters live as long as the fragment, so each freshly built picker
     * dialog reattaches the same adapter, and search results keep flowing into it.
     */
    private val adapter = ContactDetailNoteAdapter()
    private val adapterContact = ContactAdapter()
    private val adapterChannel = ChannelAdapter()

    private lateinit var viewModel: TicketDetailViewModel
    /**
     * The ticket being shown: first the summary parsed from arguments, then the full detail from
     * dataReturned. Its id drives every getTicketInfo call, and its fields feed saveTicket.
     */
    private var tickets: Tickets? = null
    /**
     * Set only by dataReturned, so it stays null until the full detail loads and the recording
     * section stays hidden until then.
     */
    private var ticketDetail: TicketDetail? = null
    /**
     * Channel sent by saveTicket. It is filled from the ticket in updateUI, from the channel
     * list's first load, or from a pick in the channel dialog, with the latest write winning.
     */
    var channelId = 0
    private var file: File? = null
    /**
     * Tri-state result of the recording check: null while the HEAD request is pending, then true
     * or false; btnPlay treats each state differently.
     */
    private var isExist: Boolean? = null
    /**
     * Staff account id sent as staffId on save. An empty value blocks saving in
     * isRequiredSaveTicketFieldsValid.
     */
    var accountChild = ""

    /**
     * The first non-empty staff and channel results are kept here as the full lists; a picker's
     * dismiss restores them into the adapter after a search has narrowed it.
     */
    private var listContactDefault: List<Contact> = mutableListOf()
    private var listChannelDefault: List<Channel> = mutableListOf()

    /**
     * Points at the empty-result view of whichever picker dialog was built last. Both list
     * observers toggle it, so it tracks the most recently opened dialog.
     */
    private var viewEmptyResultNotice: View? = null
    private var dialogStaff: MaterialDialog? = null
    private var dialogChannel: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // newInstance callers pass the ticket summary under the "json" key; it is parsed once
        // here, before any view exists.
        tickets = Toolbox.gson.fromJson(arguments?.getString("json") ?: "", Tickets::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tickets_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // Rank 3 and status 4 are preset before any ticket data is read. updateUI replaces them
        // only when the ticket's priority or status matches an entry in the rank or status data.
        setupDataRank(3, true)
        rankId = "3"
        setupDataStatus(4)

        constraintAssign.setOnClickListener { v: View ->
            dialogStaff(v.context, tvAssign)
        }

        constraintChannel.setOnClickListener { v: View ->
            dialogChannel(v.context, tvSwitchboard)
        }

        // Only restyles btnAddNote so it looks enabled when the field has text; it does not block
        // clicks. Text of just spaces still gets the enabled style but is rejected by the trim
        // check in isRequiredFieldsValid.
        edtNote.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                if (charSequence.toString().isNotEmpty()) {
                   Paris.style(btnAddNote).apply(R.style.AppTheme_ActionButtonNoPadding)
                } else {
                    Paris.style(btnAddNote).apply(R.style.AppTheme_ActionButtonDisableNoPadding)
                }
            }
            override fun afterTextChanged(editable: Editable?) {}
        })

        // Posts the note for the current ticket behind a progress dialog. The dialog is hidden by
        // either addNoteTicketSuccess or errorSignal. With no ticket, nothing is sent and no
        // dialog appears.
        btnAddNote.setOnClickListener {
            val content = edtNote.text.toString()
            if (isRequiredFieldsValid(content)) {
                tickets?.let {
                    showProgressDialog()
                    viewModel.addNoteTicket(it.customerId.orEmpty(), it.id.orEmpty(), content)
                }
            }
        }

        constraintStatus.setOnClickListener { v: View ->
            dialogStatus(v.context, tvStatus)
        }

        constraintPriority.setOnClickListener { v: View ->
            dialogRank(v.context, tvPriority, null, ivStarOne, ivStarTwo, ivStarThree, ivStarFour, ivStarFive)
        }

        // Missing ticket fields go out as empty strings. The status is sent as the text of
        // statusId, and the priority as rankId, which holds the rank value and not the rank's id
        // (see updateUI).
        btnSaveTicket.setOnClickListener {
            if (isRequiredSaveTicketFieldsValid()) {
                viewModel.saveTicket(id = tickets?.id ?: "", customerId = tickets?.customerId ?: "", staffId = accountChild, channelId = channelId, name = tickets?.name ?: "",
                    status = statusId.toString(), priority = rankId)
            }
        }

        btnPlay.setOnClickListener {
            // isExist is set only after the HEAD check in loadRecording completes; until then a
            // tap does nothing.
            if (isExist == true) {
                // STOP starts playback unless Toolbox.mCall shows a call in progress; PAUSE
                // resumes; any other state, meaning playing, pauses. The icon is swapped to match
                // each time.
                when (PlayAudioManager.audioIsPlaying) {
                    StatusPlay.STOP -> {
                        if (Toolbox.mCall == null) {
                            PlayAudioManager.startPlayAudio(requireActivity(), file?.src, requireView().findViewById(R.id.progressFile), requireView().findViewById(R.id.txtCurrentTime), requireView().findViewById(R.id.txtTotalTime), requireView().findViewById(R.id.btnPlay))
                            btnPlay.setImageDrawable(requireActivity().resources.getDrawable(R.drawable.ic_stop_file))
                        } else {
                            Toast.makeText(PlayAudioManager.context, "Không thể thực hiện hành động khi có cuộc gọi", Toast.LENGTH_SHORT).show()
                        }
                    }
                    StatusPlay.PAUSE -> {
                        PlayAudioManager.resumePlayAudio()
                        btnPlay.setImageDrawable(requireActivity().resources.getDrawable(R.drawable.ic_stop_file))
                    }
                    else -> {
                        PlayAudioManager.pausePlayAudio()
                        btnPlay.setImageDrawable(requireActivity().resources.getDrawable(R.drawable.ic_play_file))
                    }
                }

            } else if (isExist == false) {
                toast("File Ghi âm lỗi, Không thể phát")
            }
        }

        // This first pass uses only the argument summary; the staff and channel lists have not
        // arrived yet, so names may be filled later by their observers.
        updateUI()

        if (edtNote != null) {
            // The keyboard is hidden one second after the view is set up, through a Handler on the
            // main looper.
            Handler().postDelayed({ edtNote.hideKeyboard() }, 1000)
        }
    }

    /**
     * Redraws the header fields from tickets, then shows or hides the recording section from
     * ticketDetail. It is called on first display and again each time dataReturned delivers a
     * fresh detail.
     */
    private fun updateUI() {
        tickets?.let {
            tvUpdateTime.text = it.updatedTime?.let { time -> time.asDate() }
            // The ticket's priority is matched against each rank's id, but rankId takes the rank's
            // rank value, which also picks the star count. For example, priority "7" that matches
            // a rank whose rank is "2" shows three stars and saves priority "2".
            val rankStatus = adapterRank.data.firstOrNull { rank -> rank.id.toString() == it.priority }
            if (rankStatus != null) {
                tvPriority.text = rankStatus.name
                rankId = rankStatus.rank.toString()
                // A rank of "0" through "4" shows one to five stars, so the count is the rank plus
                // one. Any other value falls back to a single star.
                when (rankStatus.rank) {
                    "0" -> {
                        ivStarOne.visibility = View.VISIBLE
                        ivStarTwo.visibility = View.GONE
                        ivStarThree.visibility = View.GONE
                        ivStarFour.visibility = View.GONE
                        ivStarFive.visibility = View.GONE
                    }
                    "1" -> {
                        ivStarOne.visibility = View.VISIBLE
                        ivStarTwo.visibility = View.VISIBLE
                        ivStarThree.visibility = View.GONE
                        ivStarFour.visibility = View.GONE
                        ivStarFive.visibility = View.GONE
                    }
                    "2" -> {
                        ivStarOne.visibility = View.VISIBLE
                        ivStarTwo.visibility = View.VISIBLE
                        ivStarThree.visibility = View.VISIBLE
                        ivStarFour.visibility = View.GONE
                        ivStarFive.visibility = View.GONE
                    }
                    "3" -> {
                        ivStarOne.visibility = View.VISIBLE
                        ivStarTwo.visibility = View.VISIBLE
                        ivStarThree.visibility = View.VISIBLE
                        ivStarFour.visibility = View.VISIBLE
                        ivStarFive.visibility = View.GONE
                    }
                    "4" -> {
                        ivStarOne.visibility = View.VISIBLE
                        ivStarTwo.visibility = View.VISIBLE
                        ivStarThree.visibility = View.VISIBLE
                        ivStarFour.visibility = View.VISIBLE
                        ivStarFive.visibility = View.VISIBLE
                    }
                    else -> {
                        ivStarOne.visibility = View.VISIBLE
                        ivStarTwo.visibility = View.GONE
                        ivStarThree.visibility = View.GONE
                        ivStarFour.visibility = View.GONE
                        ivStarFive.visibility = View.GONE
                    }
                }
            }

            val statusItem = adapterStatus.data.firstOrNull { status -> status.id.toString() == it.status }
            if (statusItem != null) {
                tvStatus.text = statusItem.name
                statusId = statusItem.id
            }

            // A null channel on the ticket becomes 0.
            channelId = (it.supportChanel ?: "0").toInt()
            // A null accountId gives an empty string, so saving asks for a staff member.
            accountChild = tickets?.accountId.orEmpty()
            // A channel name carried on the ticket wins. Otherwise the name is looked up by
            // channelId in the loaded channel list, and if that list is still empty, the
            // getChannelSuccess observer fills it on first load.
            if (tickets?.supportChannelName != null && tickets!!.supportChannelName!!.isNotEmpty()) {
                tvSwitchboard.text = tickets!!.supportChannelName
            } else if (listChannelDefault.isNotEmpty()) {
                val channel = listChannelDefault.firstOrNull { entry -> entry.id == channelId }
                if (channel != null) {
                    tvSwitchboard.text = channel.name
                }
            }

            // Same rule for staff: the ticket's agentUsername wins, else the name comes from the
            // loaded staff list. A contact's customerName is preferred over its name.
            if (tickets?.agentUsername != null && tickets!!.agentUsername!!.isNotEmpty()) {
                tvAssign.text = tickets!!.agentUsername
            } else if (listContactDefault.isNotEmpty()) {
                val contact = listContactDefault.firstOrNull { staff -> staff.accountId == tickets?.accountId.toString() }
                if (contact != null) {
                    accountChild = tickets?.accountId.toString()
                    tvAssign.text = if (contact.customerName != null) contact.customerName else contact.name
                }
            }
        }

        // The recording row shows only when the first note carries a file with a non-empty src.
        // Before the full detail loads, ticketDetail is null and the row stays hidden.
        if (ticketDetail?.noteParent?.models != null && ticketDetail?.noteParent?.models!!.size > 0 && ticketDetail?.noteParent?.models!![0]?.file?.src?.isNotEmpty() == true) {
            titleFile.visibility = View.VISIBLE
            lnlFile.visibility = View.VISIBLE
        } else {
            titleFile.visibility = View.GONE
            lnlFile.visibility = View.GONE
        }
    }


    /**
     * Rejects note text that is blank after trimming or that checkEmoji flags. Each failure toasts
     * and puts focus back on edtNote, and checks run in that order so only one message shows.
     */
    private fun isRequiredFieldsValid(content: String): Boolean {
        if (content.trim().isEmpty()) {
            toast("Nội dung không được để trống")
            requestFocusEditText(edtNote)
            return false
        }
        if (content.trim().checkEmoji()) {
            toast("Nội dung không được phép nhập Emoji")
            requestFocusEditText(edtNote)
            return false
        }
        return true
    }

    /**
     * Only staff and status are required. channelId is not checked, so a ticket with channel 0 can
     * still be saved.
     */
    private fun isRequiredSaveTicketFieldsValid(): Boolean {
        if (accountChild == ""){
            toast("Vui lòng chọn nhân viên")
            return false
        }
        if (statusId < 0) {
            toast("Vui lòng chọn trạng thái")
            return false
        }
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Obtained here, after onViewCreated has set listeners that use it. This works because
        // those listeners call into the view model only on later taps.
        viewModel = obtainViewModel(TicketDetailViewModel::class.java, false)
        viewModel.errorSignal.observe(viewLifecycleOwner, Observer { baseErrorSignal ->
            if (baseErrorSignal != null) {
                hideProgressDialog()
                resolveError(baseErrorSignal)
            }
        })

        // get ticket detail
        viewModel.dataReturned.observe(viewLifecycleOwner, Observer { t ->
            if (t != null) {
                // The detail object becomes both the ticket and the detail, so later saves and
                // refreshes use the freshest server fields.
                tickets = t
                ticketDetail = t
                updateUI()
                // Only the first note's file is treated as the recording.
                if (t.noteParent?.models != null && t.noteParent?.models!!.size > 0) {
                    val file = t.noteParent?.models!![0]?.file
                    if (file != null) loadRecording(file)
                }


                // The cast does not copy, so when the detail's list is mutable, removing notes
                // with files changes the ticket's own list. This is why updateUI and loadRecording
                // read the first note's file before the filter runs. Notes with files are left out
                // of the visible note list.
                val listFilter: MutableList<Note> = t.noteParent?.models as? MutableList<Note> ?: mutableListOf()
                val iterator = listFilter.iterator()
                while (iterator.hasNext()) {
                    val value = iterator.next()
                    if (value.file != null) {
                        iterator.remove()
                    }
                }
                adapter.replaceAll(listFilter)
            }
        })

        // add note
        viewModel.addNoteTicketSuccess.observe(viewLifecycleOwner, Observer { t ->
            toast("Tạo ghi chú thành công!")
            // Clearing the text also restyles btnAddNote as disabled through the TextWatcher. The
            // ticket is then fetched again so the new note appears.
            edtNote.setText("")
            hideProgressDialog()
            if (tickets != null) {
                viewModel.getTicketInfo(tickets?.id ?: "")
            }
        })

        // staff list
        viewModel.dataAccountChild.observe(viewLifecycleOwner, Observer { data ->
            if (data != null) {
                // The notice view belongs to the last built picker dialog and is null until one
                // has been opened.
                if (viewEmptyResultNotice != null) {
                    viewEmptyResultNotice!!.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
                }

                // Only the first non-empty result becomes the default list. If the first result is
                // empty, the default stays empty and the next result takes its place. Later search
                // results only refill the adapter.
                if (listContactDefault.isEmpty()) {
                    listContactDefault = data
                    // Once the staff list arrives, the ticket's assigned account is resolved to a
                    // display name, because updateUI may have run before the list existed.
                    val contact = listContactDefault.firstOrNull { staff -> staff.accountId == tickets?.accountId.toString() }
                    if (contact != null) {
                        accountChild = tickets?.accountId.toString()
                        tvAssign.text = if (contact.customerName != null) contact.customerName else contact.name
                    }
                }
                adapterContact.replaceAll(data)
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }
        })


        // get channel
        viewModel.getChannelSuccess.observe(viewLifecycleOwner, Observer { data ->
            if (data != null) {
                if (viewEmptyResultNotice != null) {
                    viewEmptyResultNotice!!.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
                }

                // Mirrors the staff observer: the first non-empty channel list becomes the
                // default, and the ticket's channel is matched by the id's text against
                // supportChanel to set channelId and the label.
                if (listChannelDefault.isEmpty()) {
                    listChannelDefault = data
                    val channel = listChannelDefault.firstOrNull { entry -> entry.id.toString() == tickets?.supportChanel }
                    if (channel != null) {
                        channelId = channel.id
                        tvSwitchboard.text = channel.name
                    }
                }
                adapterChannel.replaceAll(data)
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }
        })

        // update
        viewModel.saveTicketSuccess.observe(viewLifecycleOwner, Observer { t ->
            toast("Cập nhật thông tin thành công.")
            // Tells the host activity the ticket changed, refetches the detail, and posts
            // UpdateTicketEvent for any EventBus subscribers.
            activity?.setResult(Activity.RESULT_OK)
            if (tickets != null) {
                viewModel.getTicketInfo(tickets?.id ?: "")
            }
            EventBus.getDefault().post(UpdateTicketEvent())
        })

        // Initial loads use an empty search text, the same call each search box makes when it is
        // cleared. The ticket is fetched only when arguments gave one.
        viewModel.getAccountChild("")
        viewModel.getChannel("")
        if (tickets != null) {
            viewModel.getTicketInfo(tickets?.id ?: "")
        }
    }

    /**
     * Stores the recording so btnPlay can play file.src, then checks the URL in the background
     * and, if the recording is present, reads its length into txtTotalTime.
     */
    private fun loadRecording(recording: File) {
        this.file = recording
        val task = RecordingCheckTask()
        task.execute(recording.src)

        // Setting the listener after execute still works, because onPostExecute is posted to the
        // main thread and cannot run before this method returns.
        task.handleListener = object : RecordingCheckTask.HandleListener {
            override fun handleData(exists: Boolean?) {
                isExist = exists
                // A missing or failed recording toasts here at load time, and again from btnPlay
                // on each tap because isExist stays false.
                if (isExist!!) {
                    // A short-lived player is prepared off the main thread only to read the
                    // recording's length for txtTotalTime (if the view is still there), and is
                    // released once prepared or when the recording cannot be read.
                    val mediaPlayer = MediaPlayer()
                    try {
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
                        mediaPlayer.setDataSource(recording.src)
                        mediaPlayer.setOnPreparedListener { player ->
                            view?.findViewById<TextView>(R.id.txtTotalTime)?.text = PlayAudioManager.milliSecondsToTimer(player.duration.toLong())
                            player.release()
                        }
                        mediaPlayer.setOnErrorListener { player, _, _ -> player.release(); true }
                        mediaPlayer.prepareAsync()
                    } catch (e: Exception) {
                        mediaPlayer.release()
                    }
                } else {
                    toast("File ghi âm lỗi, không thể phát")
                }
            }
        }
    }


    /**
     * Note rows have a click listener that does nothing.
     */
    private fun setupRecyclerView() {
        rvNote.adapter = adapter
        rvNote.layoutManager = LinearLayoutManager(rvNote.context, LinearLayoutManager.VERTICAL, false)
        rvNote.setHasFixedSize(true)
        adapter.listener = (object : ClickableAdapter.BaseAdapterAction<Note> {
            override fun click(position: Int, data: Note, code: Int) {
            }
        })
    }





    /**
     * Builds a fresh bottom sheet for picking a staff member each time it is opened, unless one is
     * already showing. autoDismiss is off, so only a row click or ivClose closes it.
     */
    private fun dialogStaff(context: Context, tvAssign: VectorSupportTextView) {
        if (dialogStaff != null && dialogStaff!!.isShowing) return

        dialogStaff = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_list_search, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()

        dialogStaff?.let {
            // Dismissing undoes any search by putting the full staff list back, and reverses the
            // bottom-navigation change made in the show listener.
            it.setOnDismissListener {
                adapterContact.replaceAll(listContactDefault)
                val activity = activity
                if (activity is BaseSingleFragmentActivity) {
                    activity.hideHeightBottomNavigation()
                }
            }

            val ivClose: View = it.findViewById(R.id.ivClose)
            val tvTitle = it.view.findViewById<VectorSupportTextView>(R.id.txtTitle)
            tvTitle.text = "Nhân viên"

            ivClose.setOnClickListener {
                dialogStaff?.dismiss()
            }

            val edtSearch = it.view.findViewById<VectorSupportEditText>(R.id.edtSearch)
            // Repoints the shared empty-result view at this dialog's notice; both list observers
            // toggle it from now on.
            viewEmptyResultNotice = it.findViewById(R.id.viewEmptyResultNotice)
            edtSearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    // Each edit runs a new server search; results arrive through dataAccountChild
                    // and refill adapterContact.
                    viewModel.getAccountChild(editable.toString())
                }
            })


            val recyclerView: RecyclerView = it.view.findViewById(R.id.rvItem)
            recyclerView.adapter = adapterContact
            // Sets the notice from what the adapter already holds, since no new result may arrive
            // while the dialog is open.
            if (adapterContact.itemCount > 0) {
                viewEmptyResultNotice!!.visibility = View.GONE
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
            recyclerView.setHasFixedSize(true)

            // Replaces any earlier listener on the shared adapter. A pick sets accountChild, which
            // saving requires, and the label, then closes the dialog.
            adapterContact.listener = (object : ClickableAdapter.BaseAdapterAction<Contact> {
                override fun click(position: Int, data: Contact, code: Int) {
                    accountChild = data.accountId.orEmpty()
                    tvAssign.text = if (data.customerName != null) data.customerName else data.name
                    dialogStaff?.dismiss()
                }
            })

            val window = it.window
            if (window != null) {
                // The window spans the full width, sizes to its content, sits at the bottom and
                // has a transparent background.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.attributes.windowAnimations = R.style.BottomDialog
                window.setGravity(Gravity.BOTTOM)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            it.setOnShowListener {
                val activity = activity
                if (activity is BaseSingleFragmentActivity) {
                    activity.showHeightBottomNavigation()
                }
            }

            it.show()
        }
    }

    /**
     * Channel picker built the same way as dialogStaff, but it searches with getChannel and a pick
     * sets channelId for the next save.
     */
    private fun dialogChannel(context: Context, tvChannel: VectorSupportTextView) {
        if (dialogChannel != null && dialogChannel!!.isShowing) return

        dialogChannel = MaterialDialog.Builder(context)
            .customView(R.layout.dialog_list_search, false)
            .autoDismiss(false)
            .canceledOnTouchOutside(false)
            .build()

        dialogChannel?.let {
            it.setOnDismissListener {
                // The full channel list is restored on dismiss so the next opening starts
                // unfiltered.
                adapterChannel.replaceAll(listChannelDefault)
                val activity = activity
                if (activity is BaseSingleFragmentActivity) {
                    activity.hideHeightBottomNavigation()
                }
            }

            val ivClose: View = it.findViewById(R.id.ivClose)
            val tvTitle = it.view.findViewById<VectorSupportTextView>(R.id.txtTitle)
            tvTitle.text = "Kênh hỗ trợ"

            ivClose.setOnClickListener {
                dialogChannel?.dismiss()
            }

            val edtSearch = it.view.findViewById<VectorSupportEditText>(R.id.edtSearch)
            viewEmptyResultNotice = it.findViewById(R.id.viewEmptyResultNotice)
            edtSearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    viewModel.getChannel(editable.toString())
                }
            })


            val recyclerView: RecyclerView = it.view.findViewById(R.id.rvItem)
            recyclerView.adapter = adapterChannel
            // Empty-result state comes from the adapter's current rows, as in dialogStaff.
            if (adapterChannel.itemCount > 0) {
                viewEmptyResultNotice!!.visibility = View.GONE
            } else {
                viewEmptyResultNotice!!.visibility = View.VISIBLE
            }
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
            recyclerView.setHasFixedSize(true)

            // Each opening replaces the shared channel adapter's listener, pointing it at this
            // dialog's label and dismiss.
            adapterChannel.listener = (object : ClickableAdapter.BaseAdapterAction<Channel> {
                override fun click(position: Int, data: Channel, code: Int) {
                    channelId = data.id
                    tvChannel.text = data.name
                    dialogChannel?.dismiss()
                }
            })

            val window = it.window
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.attributes.windowAnimations = R.style.BottomDialog
                window.setGravity(Gravity.BOTTOM)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            it.setOnShowListener {
                val activity = activity
                if (activity is BaseSingleFragmentActivity) {
                    activity.showHeightBottomNavigation()
                }
            }

            it.show()
        }
    }


    /**
     * The info block is hidden only while the keyboard is up for the note field, which leaves room
     * to type; any other keyboard change shows it again.
     */
    override fun onKeyboardHeightChanged(isShow: Boolean) {
        super.onKeyboardHeightChanged(isShow)
        if (isShow && edtNote.isFocused) {
            linearInfo.visibility = View.GONE
        } else {
            linearInfo.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        // The shared player is cleared before super.onDestroy, so playback started here does not
        // outlive the fragment.
        PlayAudioManager.clearMediaPlayer()
        super.onDestroy()
    }

    // Checks with a HEAD request whether the recording URL answers 200.
    class RecordingCheckTask : AsyncTask<String?, Void?, Boolean>() {
        /**
         * Read when the request ends. onPostExecute skips the call if no listener was set by then.
         */
        var handleListener: HandleListener? = null

        override fun onPostExecute(exists: Boolean) {
            if (handleListener != null) {
                handleListener!!.handleData(exists)
            }
        }

        /**
         * Redirects are turned off globally for HttpURLConnection, so a 3xx reply counts as
         * missing. Any exception, such as a malformed URL or a network error, gives false, and
         * only a 200 gives true.
         */
        override fun doInBackground(vararg params: String?): Boolean? {
            var located = false
            try {
                HttpURLConnection.setFollowRedirects(false)
                val head = URL(params[0]).openConnection() as HttpURLConnection
                head.requestMethod = "HEAD"
                println(head.responseCode)
                located = head.responseCode == HttpURLConnection.HTTP_OK
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return located
        }

        /**
         * Receives the check's result on the main thread.
         */
        interface HandleListener {
            fun handleData(exists: Boolean?)
        }
    }

    companion object {
        /**
         * The Bundle must hold the ticket JSON under "json", because onCreate parses nothing else.
         */
        fun newInstance(params: Bundle): TicketDetailFragment {
            val fragment = TicketDetailFragment()
            fragment.arguments = params
            return fragment
        }
    }
}
