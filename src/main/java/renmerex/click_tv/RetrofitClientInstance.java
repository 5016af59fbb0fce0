/*
 * Builds a new Retrofit client on every call, with lenient Gson parsing and RxJava2 call adapters.
 * The base URL is Login.URLClick when it is set, otherwise BASE_URL.
 */
package renmerex.click_tv;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClientInstance {
    private static Retrofit retrofit;
    static final String BASE_URL = "https://www.tv-service.example/webservice/";
    private static String username = "<username>";
    private static String password = "<password>";
    private static String authToken ="";

    public static Retrofit getRetrofitInstance() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Gson gson = new GsonBuilder().setLenient().create();

            // For example, an empty Login.URLClick falls back to BASE_URL, and any other value is
            // passed to baseUrl unchanged.
            if (!"".equals(Login.URLClick)) {
               return new Retrofit.Builder()
                        .baseUrl(Login.URLClick)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
            } else {
                return new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
    }
}
