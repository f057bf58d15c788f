/*
 * Declares the Retrofit endpoints of the backend. Each one is a POST to a path relative to the
 * base address. Every endpoint except getRootPhone sends a caller-built okhttp3 RequestBody
 * unchanged as the request body. Each returns an RxJava Single that emits one BaseResponse
 * envelope wrapping the typed payload, or one error. NoAuth holds login and password recovery.
 * Auth holds every other call. The envelope's type parameter matches BaseSingleObserver<T>, which
 * splits each result into success or failure.
 */
package com.mimenix.fastcall.domain

import com.mimenix.fastcall.domain.ressponse.Account
import com.mimenix.fastcall.domain.ressponse.Agent
import com.mimenix.fastcall.domain.ressponse.BaseResponse
import com.mimenix.fastcall.domain.ressponse.CallHistory
import com.mimenix.fastcall.domain.ressponse.Campaign
import com.mimenix.fastcall.domain.ressponse.CampaignDetail
import com.mimenix.fastcall.domain.ressponse.Channel
import com.mimenix.fastcall.domain.ressponse.Contact
import com.mimenix.fastcall.domain.ressponse.Enterprises
import com.mimenix.fastcall.domain.ressponse.Hotline
import com.mimenix.fastcall.domain.ressponse.SavedHotline
import com.mimenix.fastcall.domain.ressponse.Note
import com.mimenix.fastcall.domain.ressponse.Services
import com.mimenix.fastcall.domain.ressponse.TicketDetail
import com.mimenix.fastcall.domain.ressponse.Tickets
import com.mimenix.fastcall.domain.ressponse.TypeCampaign
import io.reactivex.Single
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

class ApiService {
    /**
     * Endpoints for calls made before any session exists.
     */
    interface NoAuth {
        /**
         * On success the Account payload carries the user's data. Callers store it through
         * UserDataManager's properties.
         */
        @POST("auth/login.io")
        fun login(@Body body: RequestBody): Single<BaseResponse<Account>>

        @POST("api/get-password.io")
        fun forgetPassword(@Body body: RequestBody): Single<BaseResponse<Any>>

    }

    /**
     * Endpoints for a signed-in user. This interface adds no headers itself, so any token must
     * come from the client that builds it.
     */
    interface Auth {

        @POST("api/get-user-info.io")
        fun getAccount(@Body body: RequestBody): Single<BaseResponse<Account>>

        /**
         * Takes no parameters, so the request is a POST with no body.
         */
        @POST("api/get-root-phone.io")
        fun getRootPhone(): Single<BaseResponse<Hotline>>

        @POST("api/change-agent-status.io")
        fun changeAgentStatus(@Body body: RequestBody): Single<BaseResponse<Any>>

        /**
         * Returns a list payload. The list may be null, since success receives data as T?.
         */
        @POST("api/get-service-by-account.io")
        fun getServicesByAccount(@Body body: RequestBody): Single<BaseResponse<List<Services>>>

        @POST("api/add-customer-note.io")
        fun addNoteCustomer(@Body body: RequestBody): Single<BaseResponse<Note>>
        @POST("api/add-ticket-note.io")
        fun addNoteTicket(@Body body: RequestBody): Single<BaseResponse<Note>>
        @POST("api/get-customer-note.io")
        fun getCustomerNote(@Body body: RequestBody): Single<BaseResponse<List<Note>>>
        @POST("api/save-ticket.io")
        fun saveTicket(@Body body: RequestBody): Single<BaseResponse<TicketDetail>>

        @POST("api/get-customer-by-phone.io")
        fun getCustomerByPhone(@Body body: RequestBody): Single<BaseResponse<Contact>>

        @POST("api/create-note-auto.io")
        fun addNoteAuto(@Body body: RequestBody): Single<BaseResponse<Any>>

        /**
         * Filtering and paging, if any, are whatever fields the caller puts into the body.
         */
        @POST("api/get-list-ticket.io")
        fun getListTicket(@Body body: RequestBody): Single<BaseResponse<List<Tickets>>>

        @POST("api/get-hotline.io")
        fun getHotLine(@Body body: RequestBody): Single<BaseResponse<List<Hotline>>>

        @POST("api/save-hotline.io")
        fun saveHotLine(@Body body: RequestBody): Single<BaseResponse<SavedHotline>>

        @POST("api/get-call-history-by-account.io")
        fun getListHistory(@Body body: RequestBody): Single<BaseResponse<List<CallHistory>>>

        @POST("api/get-support-channel.io")
        fun getSupportChannel(@Body body: RequestBody): Single<BaseResponse<List<Channel>>>

        @POST("api/get-customer.io")
        fun getCustomerDetail(@Body body: RequestBody): Single<BaseResponse<Contact>>

        @POST("api/get-account-child.io")
        fun getAccountChild(@Body body: RequestBody): Single<BaseResponse<List<Contact>>>

        @POST("api/get-list-agent.io")
        fun getListAgent(@Body body: RequestBody): Single<BaseResponse<List<Agent>>>

        @POST("api/get-list-customer.io")
        fun getListCustomer(@Body body: RequestBody): Single<BaseResponse<List<Contact>>>

        @POST("api/save-customer.io")
        fun saveContact(@Body body: RequestBody): Single<BaseResponse<Contact>>

        @POST("api/save-telesale-script.io")
        fun saveTelesaleScript(@Body body: RequestBody): Single<BaseResponse<Note>>

        @POST("api/get-ticket.io")
        fun getTicketInfo(@Body body: RequestBody): Single<BaseResponse<TicketDetail>>


        /**
         * The payload type is TypeCampaign even though the path names a campaign list.
         */
        @POST("api/get-list-campaign.io")
        fun getTypeCampaign(@Body body: RequestBody): Single<BaseResponse<List<TypeCampaign>>>

        @POST("api/get-all-enterprises.io")
        fun getEnterprisesFilter(@Body body: RequestBody): Single<BaseResponse<List<Enterprises>>>

        @POST("api/get-list-customer-by-campaign.io")
        fun getListCampaign(@Body body: RequestBody): Single<BaseResponse<List<Campaign>>>

        /**
         * Returns a single CampaignDetail object, not a list.
         */
        @POST("api/get-contact-manualcall-info.io")
        fun getCampaignDetail(@Body body: RequestBody): Single<BaseResponse<CampaignDetail>>

        @POST("api/save-manualcall-telesale-script.io")
        fun saveCampaignTelesaleScript(@Body body: RequestBody): Single<BaseResponse<Note>>

    }
}
