/*
 * Builds multipart form requests for ticket, customer, child-account and support-channel lists and
 * for saving a ticket, sends each through authService and posts the result into one LiveData per
 * call. Every request starts with the same hash and key parts from Toolbox, runs on RxJava's
 * single shared scheduler thread, and reports failures through the base class's resolveError.
 * Callers start a method and observe its matching LiveData; no method depends on another having
 * run first.
 */
package com.mimenix.fastcall.ui.ticket

import androidx.lifecycle.MutableLiveData

import com.mimenix.fastcall.app.AppComponent
import com.mimenix.fastcall.base.BaseApiViewModel
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.BaseSingleObserver
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.domain.request.Request
import com.mimenix.fastcall.domain.ressponse.Channel
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.TicketDetail
import com.mimenix.fastcall.domain.ressponse.Tickets
import com.mimenix.fastcall.extensions.Toolbox

import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

class TicketsViewModel : BaseApiViewModel(), AppComponent.Injectable {

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Each LiveData below receives the success payload of one request method. Values are posted
     * from a worker thread, so if two responses arrive before the main thread runs, observers may
     * see only the later one.
     */
    var dataReturned = MutableLiveData<List<Tickets>>()
    var saveTicketSuccess = MutableLiveData<TicketDetail>()
    var getCustomerSuccess = MutableLiveData<List<Contact>>()
    var dataAccountChild = MutableLiveData<List<Contact>>()
    var getChannelSuccess = MutableLiveData<List<Channel>>()

    fun loadTickets(params: Request) {
        // Any other Request type is ignored: no request is sent and no LiveData changes. The smart
        // cast then gives access to searchKey, offset and limit.
        if (params !is LoadMoreRequest) return
        // offset and limit go out as text, so offset 2 and limit 20 become the parts "2" and "20".
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", params.searchKey)
            .addFormDataPart("page", params.offset.toString())
            .addFormDataPart("page_size", params.limit.toString())
        // Schedulers.single() runs the call on one shared thread, so this and the other requests
        // here execute one after another rather than in parallel.
        authService.getListTicket(builder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<List<Tickets>>() {
                override fun success(data: List<Tickets>?, message: String) {
                    // data may be null and is posted as is, so observers of dataReturned must
                    // handle null.
                    dataReturned.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    // The label selects the view model's resolveError rather than anything on the
                    // anonymous observer.
                    this@TicketsViewModel.resolveError(status, message)
                }

            }.apply { addDisposable(this) })
    }

    /**
     * staffId is sent under account_id. The other strings are passed through unchanged.
     */
    fun saveTicket(customerId: String, staffId: String, channelId: Int, name: String, status: String, priority: String) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("customer_id", customerId)
            .addFormDataPart("name", name)
            .addFormDataPart("account_id", staffId)
            .addFormDataPart("status", status)
            .addFormDataPart("priority", priority)
        // A channelId of 0 means no channel, so the support_chanel part is left out. A channelId
        // of 5 would be sent as "5".
        if (channelId != 0) builder.addFormDataPart("support_chanel", channelId.toString())
        authService.saveTicket(builder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<TicketDetail>() {
                override fun success(data: TicketDetail?, message: String) {
                    // The posted TicketDetail can be null even on success.
                    saveTicketSuccess.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    this@TicketsViewModel.resolveError(status, message)
                }

            }.apply { addDisposable(this) })
    }

    fun getCustomer(searchKey: String) {
        // Always asks for page 0 with page_size 100, so only that first batch of matches reaches
        // getCustomerSuccess. This method does no paging.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", searchKey)
            .addFormDataPart("page", "0")
            .addFormDataPart("page_size", "100")
        authService.getListCustomer(builder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<List<Contact>>() {
                override fun success(data: List<Contact>?, message: String) {
                    getCustomerSuccess.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    this@TicketsViewModel.resolveError(status, message)
                }

            }.apply { addDisposable(this) })
    }

    fun getAccountChild(searchKey: String) {
        // account_id is the current user id from UserDataManager, read at the moment of the call.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", searchKey)
            .addFormDataPart("account_id", UserDataManager.currentUserId.toString())
        authService.getAccountChild(builder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<List<Contact>>() {
                override fun success(data: List<Contact>?, message: String) {
                    dataAccountChild.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    this@TicketsViewModel.resolveError(status, message)
                }

            }.apply { addDisposable(this) })
    }

    /**
     * The parameter key becomes the "search" field. The "key" form part always comes from
     * Toolbox.getKey().
     */
    fun getChannel(key: String) {
        // Unlike the other list requests, this one sends no paging fields, only the search text.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", key)
        authService.getSupportChannel(builder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<List<Channel>>() {
                override fun success(data: List<Channel>?, message: String) {
                    getChannelSuccess.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    this@TicketsViewModel.resolveError(status, message)
                }

            }.apply { addDisposable(this) })
    }
}
