/*
 * Declares the four form-encoded POST endpoints of the registration server as a Retrofit
 * interface. Each method returns an unstarted Call that RegistrationClient enqueues, with the
 * reply parsed by Gson into the declared type. The register and registerInstallation replies are
 * typed Object, so callers get no typed model back.
 */
package quarino.protection.retrofit;

import quarino.protection.apps.LicenseInfo;
import quarino.protection.apps.ValidationResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface Api {

    @POST("appvalidation.php")
    @FormUrlEncoded
    Call<ValidationResponse> validate(@Field("isactive") int isActive, @Field("labelid") String labelId);

    @POST("coderegistration.php")
    @FormUrlEncoded
    Call<Object> register(@Field("code") String code, @Field("mac") String mac, @Field("labelid") String labelId);

    @POST("codeverification.php")
    @FormUrlEncoded
    Call<LicenseInfo> verify(@Field("code") String code, @Field("mac") String mac, @Field("labelid") String labelId);

    @POST("appinstallation.php")
    @FormUrlEncoded
    Call<Object> registerInstallation(@Field("mark") int mark,
                                      @Field("machineid") String idserial,
                                      @Field("appver") String version,
                                      @Field("labelid") int labelId,
                                      @Field("mac") String mac,
                                      @Field("isinstall") int isinstall,
                                      @Field("isolang") String langcod,
                                      @Field("langstr") String langstr);
}
