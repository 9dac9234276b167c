/*
 * Sends installation, license-verification and app-validation requests to the registration server
 * and records their outcomes. Each public method builds its own OkHttp client with a logging
 * interceptor, plus a Retrofit instance whose callbacks are handed to ViewUtils.postToUiThread,
 * and then enqueues one Api call. Installation and validation results are stored as booleans in
 * the private "state_shared_preferences" file under is_app_registered and is_app_valid.
 * Verification results go straight to a caller-supplied VerifyCallback instead.
 */
package quarino.protection.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import quarino.protection.BusProvider;
import quarino.protection.apps.LicenseInfo;
import quarino.protection.apps.ValidationResponse;
import quarino.protection.utilities.ViewUtils;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegistrationClient {
    public static final String logTag = RegistrationClient.class.getSimpleName();
    /**
     * Used only inside response callbacks to open the preferences file, so it must stay usable for
     * as long as a call may still answer.
     */
    private final Context context;

    /**
     * The registration server, the system property "registration.url" when set. Calls answer on
     * the main thread, as Retrofit does on Android, whatever host the app runs on.
     */
    private static String baseUrl() {
        return System.getProperty("registration.url", "http://ident12002.service.example/ident12002/");
    }

    public RegistrationClient(Context context) {
        this.context = context;
        BusProvider.bus.register(this);
    }

    public void registerInstallation(String idserial,
                                      String machineId,
                                      String version,
                                      int labelid,
                                      String isolang,
                                      String langstr,
                                      String mac,
                                      int isinstall) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .callbackExecutor(ViewUtils::postToUiThread)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        // mark is always sent as 0, and machineid joins two inputs with a colon; for example,
        // idserial "A1" and machineId "B2" give "A1:B2".
        Call<Object> call = api.registerInstallation(0,
                idserial+":"+machineId,
                version,
                labelid,
                mac,
                isinstall,
                isolang,
                langstr);
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                Log.e(logTag, "onResponse: " + response.message());
                SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // isSuccessful is true only for HTTP 2xx, so a server error reply stores false
                // just as a failure does. commit writes synchronously before the callback returns.
                editor.putBoolean("is_app_registered", response.isSuccessful());
                editor.commit();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                Log.e(logTag, "onFailure: ");
                t.printStackTrace();
                SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Transport or conversion failures also clear the flag, so is_app_registered is
                // true only after a 2xx reply.
                editor.putBoolean("is_app_registered", false);
                editor.commit();
            }
        });
    }

    /**
     * Sends the code with the fixed label id "12002" and reports through verifyCallback rather
     * than preferences. Retrofit gives a null body for non-2xx replies, so onVerified may receive
     * null.
     */
    public void verify2(String code, String mac, final VerifyCallback verifyCallback){
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // The request body carries the activation code, so only the request line is logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .callbackExecutor(ViewUtils::postToUiThread)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<LicenseInfo> call = api.verify(code, mac, "12002");
        call.enqueue(new Callback<LicenseInfo>() {
            @Override
            public void onResponse(Call<LicenseInfo> call, Response<LicenseInfo> response) {
                verifyCallback.onVerified(response.body());
            }

            @Override
            public void onFailure(Call<LicenseInfo> call, Throwable t) {
                verifyCallback.onVerifyFailed(t);
            }
        });
    }

    public void validate2(int isActive){
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .callbackExecutor(ViewUtils::postToUiThread)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Api api = retrofit.create(Api.class);
        Call<ValidationResponse> call = api.validate(isActive, "12002");
        call.enqueue(new Callback<ValidationResponse>() {
            @Override
            public void onResponse(Call<ValidationResponse> call, Response<ValidationResponse> response) {
                Log.e(logTag, "onResponseAppValidation: " + response.message());
                SharedPreferences preferences = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                ValidationResponse body = response.body();
                // On a non-2xx reply or an empty body nothing is written, so the previously stored
                // is_app_valid stays in force.
                if (!response.isSuccessful() || body == null) {
                    return;
                }
                // Only a status of exactly 1 counts as valid; 0 and 2 both store false.
                if (body.getStatus() == 1) {
                    editor.putBoolean("is_app_valid", true);
                } else {
                    editor.putBoolean("is_app_valid", false);
                }
                editor.commit();
            }

            @Override
            public void onFailure(Call<ValidationResponse> call, Throwable t) {
                // A failure leaves is_app_valid untouched, unlike registerInstallation, which
                // clears its flag.
                Log.e(logTag, "onFailureAppValidation: ");
                t.printStackTrace();
            }
        });
    }

    /**
     * Result hook for verify2. Retrofit calls one of these methods per request, through
     * ViewUtils.postToUiThread.
     */
    public interface VerifyCallback {
        void onVerified(LicenseInfo data);

        void onVerifyFailed(Throwable t);
    }
}
