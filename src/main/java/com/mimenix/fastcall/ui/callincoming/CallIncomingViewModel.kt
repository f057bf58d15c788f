/*
 * Sends form requests for an incoming call screen: it looks up a customer by phone number, adds an
 * automatic note to a ticket, saves a new ticket and fetches a ticket's details. Each method
 * builds a multipart form with the hash and key from Toolbox plus its own fields. It runs the
 * request on RxJava's single scheduler and hands the subscription to addDisposable. Results reach
 * the screen only through the four LiveData fields. They are written with postValue because no
 * observeOn is applied, so callbacks may arrive off the main thread. The methods are independent,
 * and none needs another to run first.
 */
package com.mimenix.fastcall.ui.callincoming

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.mimenix.fastcall.app.AppComponent
import com.mimenix.fastcall.base.BaseApiViewModel
import com.mimenix.fastcall.domain.BaseSingleObserver
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.TicketDetail
import com.mimenix.fastcall.extensions.Toolbox
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody

class CallIncomingViewModel : BaseApiViewModel(), AppComponent.Injectable {
    var dataContact: MutableLiveData<Contact> = MutableLiveData()
    /**
     * Set to true both when the lookup returns no contact and when the lookup fails, so observers
     * cannot tell the two cases apart; nothing here ever sets it to false.
     */
    var dataNull: MutableLiveData<Boolean> = MutableLiveData()
    var saveTicketSuccess: MutableLiveData<TicketDetail> = MutableLiveData()
    var dataReturned: MutableLiveData<TicketDetail> = MutableLiveData()

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Each lookup posts to exactly one of dataContact or dataNull, chosen by whether a success
     * response carries a contact.
     */
    fun searchNumberPhone(numberPhone: String) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("phone", numberPhone)
        addDisposable(authService.getCustomerByPhone(builder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<Contact>() {
                override fun success(data: Contact?, message: String) {
                    if (data != null) {
                        dataContact.postValue(data)
                    } else {
                        dataNull.postValue(true)
                    }
                }

                override fun failure(status: Int, message: String) {
                    dataNull.postValue(true)
                }
            }))
    }

    /**
     * The outcome is only logged and no LiveData changes, so the screen gets no signal whether the
     * note was added or not.
     */
    fun addNoteTicketAuto(ticketId: String) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("ticket_id", ticketId)
        addDisposable(authService.addNoteAuto(builder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<Any>() {
                override fun success(data: Any?, message: String) {
                    Log.e("addNoteAuto", "Success")
                }

                override fun failure(status: Int, message: String) {
                    Log.e("addNoteAuto", "Failded")
                }
            }))
    }

    fun saveTicket(customerId: String, name: String, reason: String) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("name", name)
            .addFormDataPart("customer_id", customerId)
            .addFormDataPart("reason", reason)
        addDisposable(authService.saveTicket(builder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<TicketDetail>() {
                override fun success(data: TicketDetail?, message: String) {
                    // data is nullable, so observers of saveTicketSuccess can receive null even on
                    // a success response.
                    saveTicketSuccess.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    // Errors go to resolveError from the base view model, not to a field of this
                    // class.
                    resolveError(status, message)
                }
            }))
    }

    fun getTicketInfo(id: String) {
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("ticket_id", id)
            .addFormDataPart("version", 1.toString())
        addDisposable(authService.getTicketInfo(builder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<TicketDetail>() {
                override fun success(data: TicketDetail?, message: String) {
                    dataReturned.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    resolveError(status, message)
                }
            }))
    }
}
