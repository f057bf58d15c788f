/*
 * Fetches lists of customers, child accounts, enterprises, services, agents, campaigns and
 * campaign types, plus one campaign detail, from authService, and publishes each result to its own
 * MutableLiveData for the UI to observe. Every request method builds a multipart form with the
 * hash and key from Toolbox plus its own fields, subscribes on RxJava's single-thread scheduler,
 * and passes the subscription to the inherited addDisposable. On success the returned value, which
 * may be null, is posted to the matching LiveData. Failures go to resolveError, except for
 * campaign detail, whose message is posted to getCampaignDetailFail. The three paged loaders act
 * only when given a LoadMoreRequest.
 */
package com.mimenix.fastcall.ui.contact

import androidx.lifecycle.MutableLiveData

import com.mimenix.fastcall.app.AppComponent
import com.mimenix.fastcall.base.BaseApiViewModel
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.BaseSingleObserver
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.domain.request.Request
import com.mimenix.fastcall.domain.ressponse.Agent
import com.mimenix.fastcall.domain.ressponse.Campaign
import com.mimenix.fastcall.domain.ressponse.CampaignDetail
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.Enterprises
import com.mimenix.fastcall.domain.ressponse.Services
import com.mimenix.fastcall.domain.ressponse.TypeCampaign
import com.mimenix.fastcall.extensions.Toolbox

import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

class ContactViewModel : BaseApiViewModel(), AppComponent.Injectable {

    /**
     * Each field holds only the latest successful result of its request. Because values arrive
     * through postValue, several results posted before the main thread runs collapse into the last
     * one, so rapid repeated searches show only the final response.
     */
    var dataCustomer = MutableLiveData<List<Contact>>()
    var dataAccountChild = MutableLiveData<List<Contact>>()
    var dataEnterprise = MutableLiveData<List<Enterprises>>()
    var dataServices = MutableLiveData<List<Services>>()
    var dataAgent = MutableLiveData<List<Agent>>()
    var dataCampaign = MutableLiveData<List<Campaign>>()
    var dataTypeCampaign = MutableLiveData<List<TypeCampaign>>()
    /**
     * Campaign detail reports success and failure through these two separate fields, while the
     * list requests send their errors through resolveError.
     */
    var getCampaignDetailSuccess = MutableLiveData<CampaignDetail>()
    var getCampaignDetailFail = MutableLiveData<String>()

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Does nothing for any Request that is not a LoadMoreRequest: no request is sent and no error
     * is reported. Example: offset 2, limit 20 and searchKey "an" send page=2, page_size=20 and
     * search=an.
     */
    fun loadCustomer(params: Request) {
        if (params is LoadMoreRequest) {
            val builderMulti = MultipartBody.Builder().setType(MultipartBody.FORM)
            // run gives unqualified access to offset, limit and searchKey of the smart-cast
            // LoadMoreRequest; the builder is changed in place, so the chain's return value is not
            // needed.
            params.run {
                builderMulti
                    .addFormDataPart("page", offset.toString())
                    .addFormDataPart("page_size", limit.toString())
                    .addFormDataPart("hash", Toolbox.getHash())
                    .addFormDataPart("key", Toolbox.getKey())
                    .addFormDataPart("search", searchKey)
            }
            addDisposable(
                authService.getListCustomer(builderMulti.build())
                    .subscribeOn(Schedulers.single())
                    .subscribeWith(object : BaseSingleObserver<List<Contact>>() {
                        override fun success(t: List<Contact>?, message: String) {
                            // t can be null and is posted as is, so observers of dataCustomer must
                            // accept a null list.
                            dataCustomer.postValue(t)
                        }

                        override fun failure(status: Int, message: String) {
                            resolveError(status, message)
                        }
                    })
            )
        }
    }

    /**
     * Not paged: it sends the search text and the current user's id as account_id, and the result
     * replaces whatever dataAccountChild held.
     */
    fun getAccountChild(searchKey: String) {
        val builderMulti = MultipartBody.Builder().setType(MultipartBody.FORM)
        builderMulti
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", searchKey)
            .addFormDataPart("account_id", UserDataManager.currentUserId.toString())
        addDisposable(
            authService.getAccountChild(builderMulti.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<List<Contact>>() {
                    override fun success(t: List<Contact>?, message: String) {
                        dataAccountChild.postValue(t)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }
                })
        )
    }

    /**
     * Uses the same form as getServices and getTypeCampaign, with only hash, key and search; the
     * three differ in endpoint and in which LiveData receives the result.
     */
    fun getEnterprise(searchKey: String) {
        val builderMulti = MultipartBody.Builder().setType(MultipartBody.FORM)
        builderMulti
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", searchKey)
        addDisposable(
            authService
                .getEnterprisesFilter(builderMulti.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<List<Enterprises>>() {
                    override fun success(t: List<Enterprises>?, message: String) {
                        dataEnterprise.postValue(t)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }
                })
        )
    }

    fun getServices(searchKey: String) {
        val builderMulti = MultipartBody.Builder().setType(MultipartBody.FORM)
        builderMulti
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", searchKey)
        addDisposable(
            authService.getServicesByAccount(builderMulti.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<List<Services>>() {
                    override fun success(t: List<Services>?, message: String) {
                        dataServices.postValue(t)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }
                })
        )
    }

    /**
     * Builds the same form as loadCustomer and posts to dataAgent; a non-LoadMoreRequest argument
     * is silently ignored.
     */
    fun loadAgent(params: Request) {
        if (params is LoadMoreRequest) {
            val builderMulti = MultipartBody.Builder().setType(MultipartBody.FORM)
            params.run {
                builderMulti
                    .addFormDataPart("page", offset.toString())
                    .addFormDataPart("page_size", limit.toString())
                    .addFormDataPart("hash", Toolbox.getHash())
                    .addFormDataPart("key", Toolbox.getKey())
                    .addFormDataPart("search", searchKey)
            }
            addDisposable(
                authService.getListAgent(builderMulti.build())
                    .subscribeOn(Schedulers.single())
                    .subscribeWith(object : BaseSingleObserver<List<Agent>>() {
                        override fun success(t: List<Agent>?, message: String) {
                            dataAgent.postValue(t)
                        }

                        override fun failure(status: Int, message: String) {
                            resolveError(status, message)
                        }
                    })
            )
        }
    }

    /**
     * Adds campaign_id from the request to the paged form, so one LoadMoreRequest carries both the
     * paging values and the campaign filter.
     */
    fun getListCampaign(params: Request) {
        if (params is LoadMoreRequest) {
            val builderMulti = MultipartBody.Builder().setType(MultipartBody.FORM)
            params.run {
                builderMulti
                    .addFormDataPart("page", offset.toString())
                    .addFormDataPart("page_size", limit.toString())
                    .addFormDataPart("hash", Toolbox.getHash())
                    .addFormDataPart("key", Toolbox.getKey())
                    .addFormDataPart("search", searchKey)
                    .addFormDataPart("campaign_id", campaignId.toString())
            }
            addDisposable(
                authService.getListCampaign(builderMulti.build())
                    .subscribeOn(Schedulers.single())
                    .subscribeWith(object : BaseSingleObserver<List<Campaign>>() {
                        override fun success(t: List<Campaign>?, message: String) {
                            dataCampaign.postValue(t)
                        }

                        override fun failure(status: Int, message: String) {
                            resolveError(status, message)
                        }
                    })
            )
        }
    }

    fun getTypeCampaign(searchKey: String) {
        val builderMulti = MultipartBody.Builder().setType(MultipartBody.FORM)
        builderMulti
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", searchKey)
        addDisposable(
            authService.getTypeCampaign(builderMulti.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<List<TypeCampaign>>() {
                    override fun success(t: List<TypeCampaign>?, message: String) {
                        dataTypeCampaign.postValue(t)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }
                })
        )
    }

    /**
     * Sends the campaign id under the field name id, not campaign_id as getListCampaign does.
     */
    fun getCampaignDetail(campaignId: Int) {
        val builderMulti = MultipartBody.Builder().setType(MultipartBody.FORM)
        builderMulti
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("id", campaignId.toString())
        addDisposable(
            authService.getCampaignDetail(builderMulti.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<CampaignDetail>() {
                    override fun success(t: CampaignDetail?, message: String) {
                        // A null detail is posted to the success field and is not treated as a
                        // failure.
                        getCampaignDetailSuccess.postValue(t)
                    }

                    override fun failure(status: Int, message: String) {
                        // Only the message is kept: the status code is dropped and resolveError is
                        // not called, so the screen observing getCampaignDetailFail must handle
                        // the error itself.
                        getCampaignDetailFail.postValue(message)
                    }
                })
        )
    }
}
