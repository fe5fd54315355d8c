/*
 * Declares the Retrofit endpoints the launcher calls: server status as an RxJava Observable,
 * several GET calls that each return a LinkModel, and a form POST that sends the app version code
 * and returns a StatusModel.
 */
package ir.evtavo.launcher.Remote;

import io.reactivex.Observable;

import ir.evtavo.launcher.models.LinkModel;
import ir.evtavo.launcher.models.ServerInfoModel;
import ir.evtavo.launcher.models.StatusModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiService {

    @GET("webapi/svstatus.php")
    Observable<ServerInfoModel> serverInfo();

    @GET("webapi/apk.php")
    Call<LinkModel> apk();

    @GET("webapi/data.php")
    Call<LinkModel> data();

    @GET("tel.php")
    Call<LinkModel> telegram();

    @GET("dis.php")
    Call<LinkModel> discord();

    @GET("ins.php")
    Call<LinkModel> instagram();

    @GET("webapi/learn.php")
    Call<LinkModel> learn();

    /**
     * Sends the version code as the form field "version", so 42 becomes the body version=42.
     */
    @FormUrlEncoded
    @POST("webapi/status.php")
    Call<StatusModel> login(@Field("version") int versionCode);
}
