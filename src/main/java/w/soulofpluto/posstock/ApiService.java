/*
 * Declares Retrofit endpoints, relative to the client's base URL, for a JSON login, a
 * store-mapping lookup and an info query by number.
 */
package w.soulofpluto.posstock;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    String LOG_IN = "/login/doLogin";

    String STORES_MAPPED = "/login/getStoresMappedToUser/{id}";

    String GET_InfoTfsNumber = "/Tfs/getInfoWithTfsNumber";

    @Headers("Content-type: application/json")
    @POST(LOG_IN)
    Call<String> Login(@Body RequestBody body);

    /**
     * Retrofit fills {id} with the argument, URL-encoded, before sending.
     */
    @GET(STORES_MAPPED)
    Call<ResponseBody> getStoreId(@Path("id") String id);

    /**
     * Headers come from the caller's map on each call, unlike the fixed JSON header on Login.
     */
    @POST(GET_InfoTfsNumber)
    Call<ResponseBody> getInfoTfsNumber(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
