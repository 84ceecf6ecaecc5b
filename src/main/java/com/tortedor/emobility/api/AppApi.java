/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, with each path relative to the
 * client's base URL, while the @Url methods request a link taken from server data instead. Most
 * calls return RxJava Observables, and login returns a Single. The charge start and stop calls and
 * the resource update call return plain Calls that the caller executes or enqueues itself. String
 * results are read as raw text through the scalars converter, and model types are parsed from
 * JSON.
 */
package com.tortedor.emobility.api;

import com.tortedor.emobility.model.CalcDemandRequest;
import com.tortedor.emobility.model.CalcDemandResponse;
import com.tortedor.emobility.model.ContactResponse;
import com.tortedor.emobility.model.CreateVehicle;
import com.tortedor.emobility.model.Elements;
import com.tortedor.emobility.model.LocalizedPriceResponse;
import com.tortedor.emobility.model.MasterDataUpdates;
import com.tortedor.emobility.model.PaymentPollResponse;
import com.tortedor.emobility.model.PaymentTypeContainer;
import com.tortedor.emobility.model.ResourceContainer;
import com.tortedor.emobility.model.SectionContainer;
import com.tortedor.emobility.model.UserCharge;
import com.tortedor.emobility.model.UserVehicle;
import com.tortedor.emobility.model.VehicleCreatedResponse;
import com.tortedor.emobility.model.VehicleData;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;
import rx.Single;

/**
 * The REST backend, relative to the selected backend's base URL. Credentials travel as basic
 * auth (see ApiClient); ETags are sent back as If-None-Match. Methods taking a URL follow links
 * the server gave.
 */
public interface AppApi {

    @GET("login")
    Single<Elements> login();

    @GET("initialData")
    Observable<Elements> initalData();

    @GET("masterData")
    Observable<Elements> getMasterData();

    /**
     * Sends the stored master ETag so the server can answer that nothing changed; Retrofit leaves
     * the header out when the value is null.
     */
    @GET("masterData/updates")
    Observable<MasterDataUpdates> getMasterDataUpdates(@Header("If-None-Match") String masterEtag);

    /**
     * Returns a raw-typed Call the caller runs itself, fetching the resource at href conditionally
     * on its last ETag.
     */
    @GET
    Call<ResourceContainer> getResourceUpdateCall(@Url String href, @Header("If-None-Match") String resourceEtag);

    @POST("userVehicle")
    Observable<VehicleCreatedResponse> createVehicle(@Body CreateVehicle createVehicle);

    @GET("userVehicle")
    Observable<ResourceContainer<UserVehicle>> userVehicle();

    @GET("vehicleModel")
    Observable<ResourceContainer<VehicleData>> vehicleData();

    @GET("userCharge/{id}")
    Observable<ResourceContainer<UserCharge>> getUserCharge(@Path("id") Integer userChargeId);

    /**
     * Fetches the same kind of UserCharge container as getUserCharge, but from a polling URL the
     * server supplied, so it can be repeated to follow the charge's status.
     */
    @GET
    Observable<ResourceContainer<UserCharge>> pollLoadingStatus(@Url String pollingUrl);

    @GET
    Observable<LocalizedPriceResponse> getPriceInformation(@Url String priceUrl);

    /**
     * Both IDs fill the path in order, and the body is returned as a String through the scalars
     * converter.
     */
    @POST("chargeBox/{chargeBoxId}/chargePoint/{chargePointId}/start")
    Call<String> startCharge(@Path("chargeBoxId") int chargeBoxId, @Path("chargePointId") int chargePointId,
                             @Body PaymentTypeContainer paymentTypeContainer);

    @POST("userCharge/{id}/stop")
    Call<String> stopCharge(@Path("id") Integer userChargeId);

    @GET
    Observable<PaymentPollResponse> pollPaymentStatus(@Url String pollingUrl);

    @POST("calcDemand")
    Observable<CalcDemandResponse> calcDemand(@Body CalcDemandRequest request);

    @POST("contact")
    Observable<ResponseBody> sendContactResponse(@Body ContactResponse contactResponse);

    @GET("support")
    Observable<SectionContainer> getSupportInfo(@Query("lang") String languageCode);

    /**
     * Returns the document at href as text; ApiClient registers the scalars converter first, so a
     * String result is not parsed as JSON.
     */
    @GET
    Observable<String> getHtml(@Url String href);
}
