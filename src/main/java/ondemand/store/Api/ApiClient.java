/*
 * Lazily builds one shared Retrofit client that reads response bodies as plain strings and has
 * HTTP caching turned off. The first getClient call fixes the base URL, so later changes to
 * base_url are ignored.
 */
package ondemand.store.Api;

import okhttp3.OkHttpClient;

import ondemand.store.common.Constant;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    public static String base_url = Constant.base_url;
    private static Retrofit retrofit = null;
    public static Retrofit getClient(){
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.cache(null);

        if (retrofit==null){
            retrofit = new Retrofit.Builder().baseUrl(base_url).addConverterFactory(ScalarsConverterFactory.create()).client(httpClient.build()).build();
        }
        return retrofit;
    }
}
