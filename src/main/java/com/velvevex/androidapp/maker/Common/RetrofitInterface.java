/*
 * Declares the single endpoint; @Url takes the address per call, and an absolute URL replaces the
 * client's base URL.
 */
package com.velvevex.androidapp.maker.Common;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The one call the app makes through Retrofit: a GET of a full or base-relative URL whose raw
 * body the caller parses itself.
 */
public interface RetrofitInterface {

    @GET
    Call<ResponseBody> getApi(@Url String url);
}
