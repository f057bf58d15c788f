/*
 * Declares a Retrofit interface with three POST endpoints. Each one sends a prebuilt request body
 * and takes the Authorization header value as an argument on every call. Each method returns an
 * unstarted Call whose body is parsed into a BaseResponse.
 */
package com.mimenix.fastcall.sdk.service.api;

import com.mimenix.fastcall.domain.ressponse.BaseResponse;
import com.mimenix.fastcall.domain.ressponse.Contact;
import com.mimenix.fastcall.domain.ressponse.TicketDetail;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiService {

  @POST("api/create-note-auto.io")
  Call<BaseResponse<Object>> addNoteAuto(@Body RequestBody body, @Header("Authorization") String header);

  @POST("api/save-ticket.io")
  Call<BaseResponse<TicketDetail>> saveTicket(@Body RequestBody body, @Header("Authorization") String header);

  @POST("api/get-customer-by-phone.io")
  Call<BaseResponse<Contact>> getCustomerByPhone(@Body RequestBody body, @Header("Authorization") String header);
}
