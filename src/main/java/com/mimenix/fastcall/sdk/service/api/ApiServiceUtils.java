/*
 * Creates the API service from a Retrofit client whose base URL comes from a system property, or
 * from a default when the property is unset.
 */
package com.mimenix.fastcall.sdk.service.api;

public class ApiServiceUtils {


  private ApiServiceUtils() {
  }

  public static ApiService getAPIService() {
    return RetrofitServiceClient.getClient(System.getProperty("fastcall.backend", "https://api.company.example/")).create(ApiService.class);
  }

}
