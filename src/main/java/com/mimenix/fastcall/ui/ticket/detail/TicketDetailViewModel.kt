/*
 * Builds multipart form requests for a ticket detail screen: fetching a ticket, searching support
 * channels and child accounts, adding a note and saving a ticket. Each request goes out through
 * authService and is subscribed on Schedulers.single(), and each subscription is handed to
 * addDisposable. Every request carries the hash and key from Toolbox before its own fields. On
 * success the payload is posted to the LiveData field for that call. On failure the status and
 * message go to resolveError. The methods share no state besides these LiveData fields and can be
 * called in any order.
 */
package com.mimenix.fastcall.ui.ticket.detail

import androidx.lifecycle.MutableLiveData

import com.mimenix.fastcall.app.AppComponent
import com.mimenix.fastcall.base.BaseApiViewModel
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.BaseSingleObserver
import com.mimenix.fastcall.domain.ressponse.Channel
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.Note
import com.mimenix.fastcall.domain.ressponse.TicketDetail
import com.mimenix.fastcall.extensions.Toolbox

import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

class TicketDetailViewModel : BaseApiViewModel(), AppComponent.Injectable {
    /**
     * Hands this instance to appComponent for member injection.
     */
    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Receives the ticket loaded by getTicketInfo. Because success takes a nullable TicketDetail
     * and posts it as is, observers can receive null.
     */
    var dataReturned = MutableLiveData<TicketDetail>()
    /**
     * Receives the channel list from getChannel. It may be null for the same reason as
     * dataReturned.
     */
    var getChannelSuccess = MutableLiveData<List<Channel>>()
    /**
     * Receives the contacts from getAccountChild.
     */
    var dataAccountChild = MutableLiveData<List<Contact>>()
    /**
     * Receives the note created by addNoteTicket.
     */
    var addNoteTicketSuccess = MutableLiveData<Note>()
    /**
     * Receives the ticket returned by saveTicket, kept apart from dataReturned so a save result is
     * not mistaken for a fresh load.
     */
    var saveTicketSuccess = MutableLiveData<TicketDetail>()
    /**
     * Sends ticket_id with a fixed version value of "1" and publishes the reply to dataReturned.
     */
    fun getTicketInfo(id: String) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("ticket_id", id)
            .addFormDataPart("version", "1")

        // Registering the subscription through addDisposable lets it be disposed together with the
        // view model's other requests.
        addDisposable(
            authService.getTicketInfo(builder.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<TicketDetail>() {
                    override fun success(data: TicketDetail?, message: String) {
                        // postValue is used instead of setValue because this callback is not
                        // guaranteed to run on the main thread.
                        dataReturned.postValue(data)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }

                })
        )
    }

    /**
     * Here key is the search text sent as "search". The form's "key" field still comes from
     * Toolbox.getKey().
     */
    fun getChannel(key: String) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", key)

        addDisposable(
            authService.getSupportChannel(builder.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<List<Channel>>() {
                    override fun success(data: List<Channel>?, message: String) {
                        getChannelSuccess.postValue(data)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }

                })
        )
    }

    /**
     * Limits the search to the signed-in user by sending UserDataManager.currentUserId as
     * account_id.
     */
    fun getAccountChild(searchKey: String) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", searchKey)
            .addFormDataPart("account_id", UserDataManager.currentUserId.toString())

        addDisposable(
            authService.getAccountChild(builder.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<List<Contact>>() {
                    override fun success(data: List<Contact>?, message: String) {
                        dataAccountChild.postValue(data)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }

                })
        )
    }

    /**
     * The note's title is always the fixed literal below. Only content and ticketId vary per call.
     */
    fun addNoteTicket(customerId:String,ticketId:String,content:String){
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("title","Tạo ghi chú")
            .addFormDataPart("content", content)
            .addFormDataPart("ticket_id", ticketId)
        addDisposable(
            authService.addNoteTicket(builder.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<Note>() {
                    override fun success(data: Note?, message: String) {
                        addNoteTicketSuccess.postValue(data)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }

                })
        )
    }

    /**
     * Sends staffId as account_id and channelId converted to text; for example, 3 becomes "3". The
     * response goes to saveTicketSuccess.
     */
    fun saveTicket(id: String, customerId: String, staffId: String, channelId: Int, name: String, status: String, priority: String) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("customer_id", customerId)
            .addFormDataPart("name", name)
            .addFormDataPart("account_id", staffId)
            .addFormDataPart("support_chanel",channelId.toString())
            .addFormDataPart("id", id)
            .addFormDataPart("status", status)
            .addFormDataPart("priority", priority)

        addDisposable(
            authService.saveTicket(builder.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<TicketDetail>() {
                    override fun success(data: TicketDetail?, message: String) {
                        saveTicketSuccess.postValue(data)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }

                })
        )
    }
}
