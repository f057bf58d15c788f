/*
 * Turns screen actions and server calls into LiveData events for the main screen. The three click
 * methods just repost their argument. Each network method builds a multipart form carrying
 * Toolbox's hash and key, subscribes on RxJava's single scheduler and passes the subscription to
 * addDisposable. Results reach the UI only through the MutableLiveData fields, using postValue
 * because no observeOn is applied and callbacks can run off the main thread. When getRootPhone
 * fails it calls getHotLine, so a failed root lookup shows up as a hotline list rather than an
 * error.
 */
package com.mimenix.fastcall.ui.main

import androidx.lifecycle.MutableLiveData

import com.mimenix.fastcall.app.AppComponent
import com.mimenix.fastcall.base.BaseApiViewModel
import com.mimenix.fastcall.domain.BaseSingleObserver
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.domain.request.Request
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.Hotline
import com.mimenix.fastcall.domain.ressponse.SavedHotline
import com.mimenix.fastcall.extensions.Toolbox

import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

class MainViewModel: BaseApiViewModel(), AppComponent.Injectable {

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Each field is a one-way event channel. postValue keeps only the latest pending value, so two
     * posts made before the main thread runs deliver just the second.
     */
    var onClickCallFragmentSuccess = MutableLiveData<Int>()
    var onReturnPositionLaterSuccess = MutableLiveData<Int>()
    var onResultPhoneNumber = MutableLiveData<String>()
    var getRootPhoneSuccess = MutableLiveData<Hotline>()
    var getHotlineSuccess = MutableLiveData<List<Hotline>>()
    var saveHotLineSuccess = MutableLiveData<Boolean>()
    var dataReturned = MutableLiveData<List<Contact>>()

    fun onClickCallFragment(oldPosition: Int){
        onClickCallFragmentSuccess.postValue(oldPosition)
    }

    fun onClickReturnPositionLater(position: Int){
        onReturnPositionLaterSuccess.postValue(position)
    }

    fun onClickCallNumber(numberPhone: String){
        onResultPhoneNumber.postValue(numberPhone)
    }

    /**
     * On success this posts the server's Hotline, which may be null because the data parameter is
     * nullable.
     */
    fun getRootPhone() {
        authService.getRootPhone()
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<Hotline>(){
                override fun success(data: Hotline?, message: String) {
                    getRootPhoneSuccess.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    // The failure is not reported. Instead it loads the full hotline list with an
                    // empty search, so the result arrives through getHotlineSuccess rather than
                    // getRootPhoneSuccess.
                    getHotLine("")
                }
            })
            .also {
                addDisposable(it)
            }
    }

    /**
     * It always requests status "Available". Both outcomes are ignored, so callers get no sign of
     * success or failure.
     */
    fun changeAgentStatus(){
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("status", "Available")

        authService.changeAgentStatus(builder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<Any?>() {
                override fun success(data: Any?, message: String) {

                }

                override fun failure(status: Int, message: String) {
                }
            })
            .also {
                addDisposable(it)
            }
    }

    /**
     * An empty searchKey is still sent as an empty search field, and getRootPhone relies on this
     * to fetch the whole list.
     */
    fun getHotLine(searchKey: String) {

        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", searchKey)

        authService.getHotLine(builder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<List<Hotline>>(){
                override fun success(data: List<Hotline>?, message: String) {
                    getHotlineSuccess.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    resolveError(status, message)
                }
            })
            .also {
                addDisposable(it)
            }
    }

    /**
     * A null phone, partner name or description is sent as an empty string, so the form always
     * carries all six fields.
     */
    fun saveHotLine(hotline: Hotline){
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("hot_line_id", hotline.hotLineId.toString())
            .addFormDataPart("phone", hotline.hotLine ?: "")
            .addFormDataPart("partner_name", hotline.partnerName ?: "")
            .addFormDataPart("description", hotline.description ?: "")

        authService.saveHotLine(builder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<SavedHotline>(){
                override fun success(data: SavedHotline?, message: String) {
                    // The returned SavedHotline is not read. Observers only learn that the save
                    // succeeded.
                    saveHotLineSuccess.postValue(true)
                }

                override fun failure(status: Int, message: String) {
                    resolveError(status,message)
                }
            })
            .also {
                addDisposable(it)
            }
    }

    /**
     * Only LoadMoreRequest is handled, and any other Request type returns with no call and no
     * error. The offset is sent as "page" and the limit as "page_size": offset 2 and limit 20 send
     * page=2 and page_size=20.
     */
    fun loadContact(params: Request) {
        if (params is LoadMoreRequest){
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("page", params.offset.toString())
                .addFormDataPart("page_size", params.limit.toString())
                .addFormDataPart("hash", Toolbox.getHash())
                .addFormDataPart("key", Toolbox.getKey())
                .addFormDataPart("search", params.searchKey)

            authService.getListCustomer(builder.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<List<Contact>>() {
                    override fun success(data: List<Contact>?, message: String) {
                        // Each page replaces dataReturned's value, and any appending to earlier
                        // pages is left to the observer.
                        dataReturned.postValue(data)
                    }
                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }
                })
                .also {
                    addDisposable(it)
                }
        }
    }
}
