/*
 * Sends the app's HTTP calls for delivery slips, slip removal, final submission, logout and
 * customer lookup, and reports each outcome to the DataInterface given at construction. Each
 * public method builds its own OkHttpClient, adds the Constants.Type/App_json header plus the
 * token and store id read from PreferenceManager, and enqueues the request asynchronously. On a
 * failure, the matching fail method is called on OkHttp's worker thread with the request's
 * description. On a reply, each callback reads the body into its own local copy, and the status
 * code and that body are posted to the main thread. Nothing is parsed here, so the listener
 * decides what each status code or body means.
 */
package w.soulofpluto.posstock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class DataPresenter {

    private Context context;
    private DataInterface dataInterface;
    /**
     * Built in the constructor from the same context. It supplies the token and store id each time
     * a request is built.
     */
    private PreferenceManager preferenceManager;

    public DataPresenter(Context context, DataInterface dataInterface)
    {
        this.context=context;
        this.dataInterface=dataInterface;
        this.preferenceManager=new PreferenceManager(context);

    }

    /**
     * POSTs the body to Url. Id is not sent to the server; it is only handed back to
     * onDeliveryData together with the status code and body.
     */
    public void SendDeliverySlipNumber(final String Url, final RequestBody object, final String Id){
        System.out.println("Url ====>" + Url);
        System.out.println("Object ====>" + object);
        // A new client is made for every call, with 240-second connect, read and write timeouts.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(240, TimeUnit.SECONDS);
        client.setReadTimeout(240, TimeUnit.SECONDS);
        client.setWriteTimeout(240, TimeUnit.SECONDS);
        // The token and store id are read from preferences at this moment, so values saved after
        // the call starts do not affect this request.
        final Request request = new Request.Builder()
                .url(Url)
                .post(object)
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(Constants.Access_Token,preferenceManager.getCustToken())
                .addHeader(Constants.Access_StoreId,preferenceManager.getStoreId())
                .build();
        // enqueue returns at once, and both callbacks run later on an OkHttp background thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                    // Called directly on the background thread, not posted to the main thread. The
                    // listener receives the request's toString, while the exception message only
                    // goes to stdout.
                    dataInterface.onDeliveryFail(request.toString());
                    System.out.println("Delivery Slip error" + e.getMessage());
            }

            @Override
            public void onResponse( Response response) throws IOException {
                try {
                    // string() reads the whole body in one go and consumes it, so it can be read
                    // only once.
                    String Response = response.body().string();
                    System.out.println("Delivery Slip" + Response);
                        final Handler handler = new Handler(Looper.getMainLooper());
                        // Posting to the main looper lets the listener update views. The status
                        // code is passed through as is, so non-2xx replies also reach
                        // onDeliveryData.
                        handler.post(() -> dataInterface.onDeliveryData(response.code(),Response,Id));
                }
                catch (NullPointerException  np)
                {
                    np.printStackTrace();
                }
                finally {
                    // Closes the body even when reading it threw.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Same request shape as SendDeliverySlipNumber but with no Id, and it reports to the Remove
     * variants of the listener.
     */
    public void SendDeliverySlipNumberRemove(final String Url, final RequestBody object){
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(240, TimeUnit.SECONDS);
        client.setReadTimeout(240, TimeUnit.SECONDS);
        client.setWriteTimeout(240, TimeUnit.SECONDS);
        final Request request = new Request.Builder()
                .url(Url)
                .post(object)
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(Constants.Access_Token,preferenceManager.getCustToken())
                .addHeader(Constants.Access_StoreId,preferenceManager.getStoreId())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dataInterface.onDeliveryFailRemove(request.toString());
                System.out.println("Delivery Slip remove error" + e.getMessage());
            }

            @Override
            public void onResponse( Response response) throws IOException {
                try {
                    String Response = response.body().string();
                    System.out.println("Delivery Slip Remove" + Response);

                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> dataInterface.onDeliveryDataRemove(response.code(), Response));
                }
                catch (NullPointerException  np)
                {
                    np.printStackTrace();
                }
                finally {
                    response.body().close();
                }
            }
        });
    }
    /**
     * Same POST pattern, and it reports to onFinalData or onFinalFail.
     */
    public void FinalData(final String Url, final RequestBody object){
        System.out.println("Url ====>" + Url);
        System.out.println("Object ====>" + object);
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(240, TimeUnit.SECONDS);
        client.setReadTimeout(240, TimeUnit.SECONDS);
        client.setWriteTimeout(240, TimeUnit.SECONDS);

        final Request request = new Request.Builder()
                .url(Url)
                .post(object)
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(Constants.Access_Token,preferenceManager.getCustToken())
                .addHeader(Constants.Access_StoreId,preferenceManager.getStoreId())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dataInterface.onFinalFail(request.toString());
                System.out.println("singup1 error" + e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    String Response = response.body().string();
                    System.out.println("Signup1 Response" + Response);
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> dataInterface.onFinalData(response.code(), Response));
                }
                catch (NullPointerException  np)
                {
                    np.printStackTrace();
                }
                finally {
                    response.body().close();
                }
            }
        });
    }
    /**
     * Sends a GET with no body, using the same headers. The outcome goes to onLogoutData or
     * onLogoutFail.
     */
    public void Logout(final String Url){
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(240, TimeUnit.SECONDS);
        client.setReadTimeout(240, TimeUnit.SECONDS);
        client.setWriteTimeout(240, TimeUnit.SECONDS);
        final Request request = new Request.Builder()
                .url(Url)
                .get()
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(Constants.Access_Token,preferenceManager.getCustToken())
                .addHeader(Constants.Access_StoreId,preferenceManager.getStoreId())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                dataInterface.onLogoutFail(request.toString());
                System.out.println("cart count error ====>" + e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                    String Response = response.body().string();
                    System.out.println("cart count Response ====>" + Response);

                    final Handler handler = new Handler(Looper.getMainLooper());
                    // The raw status code and body are posted to the main thread for the listener
                    // to interpret.
                    handler.post(() -> dataInterface.onLogoutData(response.code(), Response));
            }
        });
    }
    /**
     * Same POST pattern, but with 2000-second timeouts instead of 240.
     */
    public void CustomerName(final String Url, final RequestBody object){
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(2000, TimeUnit.SECONDS);
        client.setReadTimeout(2000, TimeUnit.SECONDS);
        client.setWriteTimeout(2000, TimeUnit.SECONDS);
        final Request request = new Request.Builder()
                .url(Url)
                .post(object)
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(Constants.Access_Token,preferenceManager.getCustToken())
                .addHeader(Constants.Access_StoreId,preferenceManager.getStoreId())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                    dataInterface.onCustomerNameFail(request.toString());
                    System.out.println("Customer error ====>" + e.getMessage());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                    String Response = response.body().string();
                    // The body is logged through Log.e under the "Customer Response ====>" tag
                    // before it is posted.
                    Log.e("Customer Response ====>", Response);
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> dataInterface.onCustomerName(response.code(), Response));
            }
        });
    }
}
