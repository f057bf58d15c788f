/*
 * Fetches one page of call history from the server and publishes it to the fragment through
 * dataReturned. getListCallHistory turns a LoadMoreRequest into a multipart form and subscribes
 * the authService call on RxJava's single scheduler. The subscription is tracked with
 * addDisposable; success posts the list and failure goes to resolveError.
 */
package com.mimenix.fastcall.ui.callhistory

import androidx.lifecycle.MutableLiveData

import com.mimenix.fastcall.app.AppComponent
import com.mimenix.fastcall.base.BaseApiViewModel
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.BaseSingleObserver
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.domain.request.Request
import com.mimenix.fastcall.domain.ressponse.CallHistory
import com.mimenix.fastcall.extensions.Toolbox

import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

class CallHistoryViewModel : BaseApiViewModel(), AppComponent.Injectable {
    /**
     * Holds each fetched page, and may hold null because success receives a nullable list; the
     * fragment decides whether the page replaces or extends its list.
     */
    var dataReturned: MutableLiveData<List<CallHistory>> = MutableLiveData()

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    fun getListCallHistory(params: Request) {
        // Requests of any other Request type produce no call and no result.
        if (params is LoadMoreRequest) {
            val bodyBuilder = MultipartBody.Builder()
            bodyBuilder.setType(MultipartBody.FORM)
            // offset is sent as page and limit as last_group; the user id is read from
            // UserDataManager when the request is built.
            bodyBuilder.addFormDataPart("page", "${params.offset}")
            bodyBuilder.addFormDataPart("last_group", "${params.limit}")
            bodyBuilder.addFormDataPart("hash", Toolbox.getHash())
            bodyBuilder.addFormDataPart("key", Toolbox.getKey())
            bodyBuilder.addFormDataPart("customer_id", "${UserDataManager.currentUserId}")
            bodyBuilder.addFormDataPart("search", params.searchKey)

            addDisposable(authService.getListHistory(bodyBuilder.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<List<CallHistory>>() {
                    override fun success(data: List<CallHistory>?, message: String) {
                        // The callback runs on the single-scheduler thread rather than the main
                        // thread, so the value is posted instead of set.
                        dataReturned.postValue(data)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }
                }))
        }
    }
}
