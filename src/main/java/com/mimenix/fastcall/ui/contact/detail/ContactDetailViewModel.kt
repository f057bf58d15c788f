/*
 * Backs a contact detail screen by sending multipart form requests through authService and
 * publishing the results as LiveData. Each method except getRootPhone builds a FORM body that
 * starts with the hash and key from Toolbox. Every request is subscribed on RxJava's single
 * scheduler, and its disposable is registered through addDisposable from BaseListViewModel.
 * Successes are posted to the method's own LiveData, or to the inherited dataReturned for ticket
 * paging, and most failures go to resolveError. The callbacks run off the main thread, so
 * postValue is used throughout; several posts made before the main thread runs deliver only the
 * latest value.
 */
package com.mimenix.fastcall.ui.contact.detail

import androidx.lifecycle.MutableLiveData

import com.mimenix.fastcall.app.AppComponent
import com.mimenix.fastcall.base.list.BaseListViewModel
import com.mimenix.fastcall.common.UserDataManager
import com.mimenix.fastcall.domain.BaseSingleObserver
import com.mimenix.fastcall.domain.request.LoadMoreRequest
import com.mimenix.fastcall.domain.request.Request
import com.mimenix.fastcall.domain.ressponse.CampaignDetail
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.Enterprises
import com.mimenix.fastcall.domain.ressponse.Hotline
import com.mimenix.fastcall.domain.ressponse.SavedHotline
import com.mimenix.fastcall.domain.ressponse.Note
import com.mimenix.fastcall.domain.ressponse.Services
import com.mimenix.fastcall.domain.ressponse.TelesaleScriptContent
import com.mimenix.fastcall.domain.ressponse.Tickets
import com.mimenix.fastcall.extensions.checkEmoji
import com.mimenix.fastcall.extensions.Toolbox

import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

/**
 * The type argument List<Tickets> ties the inherited paging data to tickets, which loadData and
 * getListTicket fill through dataReturned.
 */
class ContactDetailViewModel : BaseListViewModel<List<Tickets>>(), AppComponent.Injectable {
    var addNoteCustomerSuccess = MutableLiveData<Note>()
    /**
     * Receives the Note from either saveTelesaleScript or saveCampaignTelesaleScript, so an
     * observer cannot tell which of the two produced it.
     */
    var saveTelesaleScriptSuccess = MutableLiveData<Note>()
    /**
     * Emitted by both telesale save methods in place of a request when they collect no answer; the
     * posted value is always false.
     */
    var saveTelesaleScriptNoResult = MutableLiveData<Boolean>()
    /**
     * Posted when a text answer makes checkEmoji() return true. The value is always false, so
     * observers can only react to the emission itself.
     */
    var saveTelesaleContainsEmoji = MutableLiveData<Boolean>()
    var getContactDetailSuccess = MutableLiveData<Contact>()
    var getListTicketSuccess = MutableLiveData<List<Tickets>>()
    var getListNoteSuccess = MutableLiveData<List<Note>>()
    var saveContactSuccess = MutableLiveData<Contact>()
    var dataAccountChild = MutableLiveData<List<Contact>>()
    var dataEnterprise = MutableLiveData<List<Enterprises>>()
    var dataServices = MutableLiveData<List<Services>>()
    var getCampaignDetailSuccess = MutableLiveData<CampaignDetail>()
    var saveHotLineSuccess = MutableLiveData<Boolean>()
    var getRootPhoneSuccess = MutableLiveData<Hotline>()
    /**
     * Passes this instance to AppComponent.inject so the component can fill its injected
     * dependencies.
     */
    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Handles only LoadMoreRequest; any other Request is ignored and nothing is posted.
     * params.offset is sent as page and params.limit as page_size, so offset 2 and limit 20 become
     * page=2 and page_size=20. The search part is fixed here rather than taken from params.
     */
    override fun loadData(params: Request) {
        if (params is LoadMoreRequest) {
            val bodyBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("hash", Toolbox.getHash())
                .addFormDataPart("key", Toolbox.getKey())
                .addFormDataPart("customer_id", params.id.toString())
                .addFormDataPart("page", params.offset.toString())
                .addFormDataPart("page_size", params.limit.toString())
                .addFormDataPart("search", "")

            // Subscribing on Schedulers.single() puts this subscription on RxJava's one shared
            // worker thread, the same thread every other call in this class uses.
            val disposable = authService.getListTicket(bodyBuilder.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<List<Tickets>>() {
                    override fun success(data: List<Tickets>?, message: String) {
                        // dataReturned comes from BaseListViewModel and is also written by
                        // getListTicket, so observers see whichever of the two responses arrives
                        // last.
                        dataReturned.postValue(data)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }
                })
            // Registering the disposable hands the subscription to the base class; nothing else
            // here keeps a reference that could dispose it.
            addDisposable(disposable)
        }

    }

    /**
     * Sends the content unchanged, with customerId as the customer_id part, and posts the created
     * Note, which may be null, to addNoteCustomerSuccess.
     */
    fun addNoteCustomer(customerId: String, title: String, content: String) {
        val bodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("title", "Tạo ghi chú")
            .addFormDataPart("content", content)
            .addFormDataPart("customer_id", customerId)

        val disposable = authService.addNoteCustomer(bodyBuilder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<Note>() {
                override fun success(data: Note?, message: String) {
                    addNoteCustomerSuccess.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    resolveError(status, message)
                }
            })
        addDisposable(disposable)
    }

    /**
     * Walks listQuestions in order, adds a form part for each answered question, and sends one
     * request only if at least one answer was added. For example, a checked choice with id 5 at
     * position 1, a text with id 7 holding only spaces, and a text with id 9 holding ok give
     * radio[5]=1 and text[9][content]=ok. That makes answerCount 2, so the request goes out.
     */
    fun saveTelesaleScript(customerId: String, telesaleScriptId: String, listQuestions: List<TelesaleScriptContent>) {
        val bodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("customer_id", customerId)
            .addFormDataPart("telesale_script_id", telesaleScriptId)
        // answerCount counts the answers actually added to the form. Unchecked choices and blank or
        // whitespace-only text are not counted.
        var answerCount = 0
        for (question in listQuestions) {
            // Question type is compared as a string, so TYPE_CHOOSE.toString() yields "2". Only
            // type "2" (choice) and type "3" (text) answers are sent; any other type is skipped.
            if (question.type == TelesaleAdapter.TYPE_CHOOSE.toString()) {
                if (question.isCheck) {
                    ++answerCount
                    // Adds one part per checked choice question, keyed radio[<id>], whose value is
                    // checkedPosition as a string.
                    bodyBuilder.addFormDataPart("radio[" + question.id + "]", question.checkedPosition.toString())
                }
            } else if (question.type == TelesaleAdapter.TYPE_ESSAY.toString()) {
                // The trim only decides whether the answer counts. The content is sent untrimmed,
                // so leading or trailing spaces are kept in the part.
                if (question.content != null && question.content!!.trim().length > 0) {
                    // A text answer for which checkEmoji() returns true aborts the whole save,
                    // even after earlier answers were added. The local builder is dropped and no
                    // request is made.
                    if (question.content!!.checkEmoji()) {
                        saveTelesaleContainsEmoji.postValue(false)
                        return
                    }
                    bodyBuilder.addFormDataPart("text[" + question.id + "][content]", if (question.content == null) "" else question.content!!)
                    ++answerCount
                }
            }
        }
        // If nothing was answered (answerCount is 0), the service is never called and false is
        // posted to saveTelesaleScriptNoResult instead.
        if (answerCount > 0) {
            // Sent only with at least one answer. On success the returned Note goes to the
            // LiveData that saveCampaignTelesaleScript also uses.
            val disposable = authService.saveTelesaleScript(bodyBuilder.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<Note>() {
                    override fun success(data: Note?, message: String) {
                        saveTelesaleScriptSuccess.postValue(data)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }
                })
            addDisposable(disposable)
        } else {
            saveTelesaleScriptNoResult.postValue(false)
        }
    }

    /**
     * Fetches one customer by id and posts the Contact, which may be null, to
     * getContactDetailSuccess.
     */
    fun getContactDetail(customerId: Int) {
        val bodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("customer_id", customerId.toString())

        val disposable = authService.getCustomerDetail(bodyBuilder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<Contact>() {
                override fun success(data: Contact?, message: String) {
                    getContactDetailSuccess.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    resolveError(status, message)
                }
            })
        addDisposable(disposable)
    }

    /**
     * Pages tickets the same way loadData does, but takes the search part from params.searchKey.
     * Input that is not a LoadMoreRequest is ignored.
     */
    fun getListTicket(params: Request) {
        if (params is LoadMoreRequest) {
            val bodyBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("hash", Toolbox.getHash())
                .addFormDataPart("key", Toolbox.getKey())
                .addFormDataPart("search", params.searchKey)
                .addFormDataPart("page", params.offset.toString())
                .addFormDataPart("page_size", params.limit.toString())
                .addFormDataPart("customer_id", params.id.toString())

            val disposable = authService.getListTicket(bodyBuilder.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<List<Tickets>>() {
                    override fun success(data: List<Tickets>?, message: String) {
                        dataReturned.postValue(data)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }
                })
            addDisposable(disposable)
        }
    }

    /**
     * Pages the customer's notes with offset as page and limit as page_size, sends no search part,
     * and posts to getListNoteSuccess rather than dataReturned.
     */
    fun getListNote(params: Request) {
        if (params is LoadMoreRequest) {
            val bodyBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("hash", Toolbox.getHash())
                .addFormDataPart("key", Toolbox.getKey())
                .addFormDataPart("page", params.offset.toString())
                .addFormDataPart("page_size", params.limit.toString())
                .addFormDataPart("customer_id", params.id.toString())

            val disposable = authService.getCustomerNote(bodyBuilder.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<List<Note>>() {
                    override fun success(data: List<Note>?, message: String) {
                        getListNoteSuccess.postValue(data)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }
                })
            addDisposable(disposable)
        }
    }

    /**
     * administrationId is sent as parent_id, and every other string argument goes out under its
     * own field name.
     */
    fun saveContact(customerId: Int, name: String, phone: String, rank: String,
                 administrationId: String, enterpriseId: String, servicesIds: List<String>, status: String) {
        val bodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("name", name)
            .addFormDataPart("phone", phone)
            .addFormDataPart("rank", rank)
            .addFormDataPart("parent_id", administrationId)
            .addFormDataPart("enterprise_id", enterpriseId)
            .addFormDataPart("status", status)
        // Each service id gets its own indexed part, so ["4", "9"] becomes services_ids[0]=4 and
        // services_ids[1]=9. An empty list adds no service parts.
        for (i in servicesIds.indices) {
            bodyBuilder.addFormDataPart("services_ids[$i]", servicesIds[i])
        }
        // The id part is included only for a non-zero customerId; with 0 the request is sent
        // without any id.
        if (customerId != 0) {
            bodyBuilder.addFormDataPart("id", customerId.toString())
        }

        val disposable = authService.saveContact(bodyBuilder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<Contact>() {
                override fun success(data: Contact?, message: String) {
                    saveContactSuccess.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    resolveError(status, message)
                }
            })
        addDisposable(disposable)
    }

    /**
     * account_id is read from UserDataManager.currentUserId when the call is made, so the result
     * depends on that shared value at that moment.
     */
    fun getAccountChild(searchKey: String) {
        val bodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", searchKey)
            .addFormDataPart("account_id", UserDataManager.currentUserId.toString())

        // The child accounts arrive as Contact objects and are posted as a list, which may be
        // null, to dataAccountChild.
        val disposable = authService.getAccountChild(bodyBuilder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<List<Contact>>() {
                override fun success(data: List<Contact>?, message: String) {
                    dataAccountChild.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    resolveError(status, message)
                }
            })
        addDisposable(disposable)
    }

    /**
     * Sends only the search text beyond hash and key and posts the matching enterprises to
     * dataEnterprise.
     */
    fun getEnterprise(searchKey: String) {
        val bodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", searchKey)

        val disposable = authService.getEnterprisesFilter(bodyBuilder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<List<Enterprises>>() {
                override fun success(data: List<Enterprises>?, message: String) {
                    dataEnterprise.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    resolveError(status, message)
                }
            })
        addDisposable(disposable)
    }

    /**
     * Sends only the search text beyond hash and key and posts the returned services to
     * dataServices.
     */
    fun getServices(searchKey: String) {
        val bodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("search", searchKey)

        val disposable = authService.getServicesByAccount(bodyBuilder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<List<Services>>() {
                override fun success(data: List<Services>?, message: String) {
                    dataServices.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                    resolveError(status, message)
                }
            })
        addDisposable(disposable)
    }

    /**
     * campaignId is sent under the plain id field and the result goes to getCampaignDetailSuccess.
     */
    fun getCampaignDetail(campaignId: Int) {
        val bodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("id", campaignId.toString())

        val disposable = authService.getCampaignDetail(bodyBuilder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<CampaignDetail>() {
                override fun success(campaignDetail: CampaignDetail?, message: String) {
                    getCampaignDetailSuccess.postValue(campaignDetail)
                }

                override fun failure(status: Int, message: String) {
                    resolveError(status, message)
                }
            })
        addDisposable(disposable)
    }

    /**
     * Collects answers the same way saveTelesaleScript does, including the emoji abort and the
     * no-answer case. It differs in two ways: customerId goes into an id part, and the body is
     * sent to saveCampaignTelesaleScript. Its success feeds the same saveTelesaleScriptSuccess
     * LiveData.
     */
    fun saveCampaignTelesaleScript(customerId: String, telesaleScriptId: String, listQuestions: List<TelesaleScriptContent>) {
        val bodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("id", customerId)
            .addFormDataPart("telesale_script_id", telesaleScriptId)
        // Counts only checked choices and non-blank text answers, as in saveTelesaleScript.
        var answerCount = 0
        for (question in listQuestions) {
            if (question.type == TelesaleAdapter.TYPE_CHOOSE.toString()) {
                if (question.isCheck) {
                    ++answerCount
                    bodyBuilder.addFormDataPart("radio[" + question.id + "]", question.checkedPosition.toString())
                }
            } else if (question.type == TelesaleAdapter.TYPE_ESSAY.toString()) {
                if (question.content != null && question.content!!.trim().length > 0) {
                    if (question.content!!.checkEmoji()) {
                        saveTelesaleContainsEmoji.postValue(false)
                        return
                    }
                    bodyBuilder.addFormDataPart("text[" + question.id + "][content]", if (question.content == null) "" else question.content!!)
                    ++answerCount
                }
            }
        }
        if (answerCount > 0) {
            val disposable = authService.saveCampaignTelesaleScript(bodyBuilder.build())
                .subscribeOn(Schedulers.single())
                .subscribeWith(object : BaseSingleObserver<Note>() {
                    override fun success(data: Note?, message: String) {
                        saveTelesaleScriptSuccess.postValue(data)
                    }

                    override fun failure(status: Int, message: String) {
                        resolveError(status, message)
                    }
                })
            addDisposable(disposable)
        } else {
            saveTelesaleScriptNoResult.postValue(false)
        }
    }

    /**
     * id is sent as campaign_id. A null phone, partner name or description is sent as an empty
     * part rather than left out, so every field part is always present in the body.
     */
    fun saveHotLine(id: String, hotline: Hotline) {
        val bodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("hash", Toolbox.getHash())
            .addFormDataPart("key", Toolbox.getKey())
            .addFormDataPart("hot_line_id", hotline.hotLineId.toString())
            .addFormDataPart("phone", if (hotline.hotLine != null) hotline.hotLine!! else "")
            .addFormDataPart("partner_name", if (hotline.partnerName != null) hotline.partnerName!! else "")
            .addFormDataPart("description", if (hotline.description != null) hotline.description!! else "")
            .addFormDataPart("campaign_id", id)

        // The request is typed as SavedHotline, but observers only learn that it succeeded.
        val disposable = authService.saveHotLine(bodyBuilder.build())
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<SavedHotline>() {
                override fun success(data: SavedHotline?, message: String) {
                    // The returned SavedHotline body is not used; success only posts true.
                    saveHotLineSuccess.postValue(true)
                }

                override fun failure(status: Int, message: String) {
                    resolveError(status, message)
                }
            })
        addDisposable(disposable)
    }

    /**
     * Calls getRootPhone without a form body and posts the returned Hotline, which may be null, to
     * getRootPhoneSuccess.
     */
    fun getRootPhone() {
        // Uses the same single scheduler and disposable registration as the form-based calls.
        val disposable = authService.getRootPhone()
            .subscribeOn(Schedulers.single())
            .subscribeWith(object : BaseSingleObserver<Hotline>() {
                override fun success(data: Hotline?, message: String) {
                    getRootPhoneSuccess.postValue(data)
                }

                override fun failure(status: Int, message: String) {
                }
            })
        addDisposable(disposable)
    }
}
