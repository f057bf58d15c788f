package com.mimenix.fastcall.sdk.service.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitServiceClient {

  private RetrofitServiceClient() {
  }

  /**
   * Retrofit for the SDK's endpoints at baseUrl, with JSON read by Gson.
   */
  public static Retrofit getClient(String baseUrl) {
    return new Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build();
  }

}
