/*
 * Declares the HTTP endpoints for consumer account, wallet, voucher, payment, QR, inbox and
 * campaign data as a Retrofit interface, where each method builds a Call for exactly one request.
 * Reads use GET with path and query parameters, and changes use POST with a TreeMap body that the
 * Retrofit converter serializes. Several list endpoints share the offset, limit and include_total
 * query trio. The payment endpoints share one payment_id path segment, so options, validation,
 * payment, cancellation, expiry and status all address the same payment.
 */
package widget.midalix.com.widget.network;

import java.util.ArrayList;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import widget.midalix.com.widget.model.LPBannersResponse;
import widget.midalix.com.widget.model.LPBill;
import widget.midalix.com.widget.model.LPCard;
import widget.midalix.com.widget.model.LPCardTrx;
import widget.midalix.com.widget.model.LPLiquidResponseCard;
import widget.midalix.com.widget.model.LPPaymentCodeResponse;
import widget.midalix.com.widget.model.LPPaymentRequest;
import widget.midalix.com.widget.model.LPPickupOrderResponse;
import widget.midalix.com.widget.model.LPQRData;
import widget.midalix.com.widget.model.LPResponseAccount;
import widget.midalix.com.widget.model.LPResponseAuthCode;
import widget.midalix.com.widget.model.LPResponseBiometric;
import widget.midalix.com.widget.model.LPResponseBlockAccount;
import widget.midalix.com.widget.model.LPResponseCard;
import widget.midalix.com.widget.model.LPResponseCardTrx;
import widget.midalix.com.widget.model.LPResponseCountry;
import widget.midalix.com.widget.model.LPResponseDiscountSource;
import widget.midalix.com.widget.model.LPResponseEmail;
import widget.midalix.com.widget.model.LPResponseInbox;
import widget.midalix.com.widget.model.LPResponseMarketPlace;
import widget.midalix.com.widget.model.LPResponseMarketPlaceVoucher;
import widget.midalix.com.widget.model.LPResponseMerchantVouchers;
import widget.midalix.com.widget.model.LPResponseNearbyVoucher;
import widget.midalix.com.widget.model.LPResponseOTP;
import widget.midalix.com.widget.model.LPResponsePaymentSource;
import widget.midalix.com.widget.model.LPResponseStatus;
import widget.midalix.com.widget.model.LPResponseUnlink;
import widget.midalix.com.widget.model.LPResponseVoucherHistory;
import widget.midalix.com.widget.model.LPResponseVouchers;
import widget.midalix.com.widget.model.LPTopUpQRGenerator;
import widget.midalix.com.widget.model.LPVoucherGroup;
import widget.midalix.com.widget.model.campaign.LPCampaignDetailResponse;
import widget.midalix.com.widget.model.campaign.LPCampaignParticipateResponse;
import widget.midalix.com.widget.model.campaign.LPCampaignsResponse;
import widget.midalix.com.widget.model.payvalidate.LPPaymentValidateResponse;
import widget.midalix.com.widget.model.payvalidate.LPRoamQrAmountValidateResponse;

/**
 * Relative paths resolve against the base URL of the Retrofit instance that creates this
 * interface. Each method returns a Call that sends nothing until execute or enqueue runs, and a
 * Call can run only once unless it is cloned.
 */
public interface LPService {

    @GET("v1/consumer/account")
    Call<LPResponseStatus> getAccountDetail();

    @Deprecated()
    @GET("v1/consumer/vouchers/market")
    Call<LPResponseMarketPlace> marketPlaceVoucherList();

    /**
     * Latitude and longitude travel as strings. Retrofit drops any query parameter whose value is
     * null, and sends the numbers as decimal text, e.g. offset=20&limit=10, with include_total as
     * true or false.
     */
    @GET("v1/consumer/vouchers/marketplace")
    Call<LPResponseMarketPlaceVoucher> marketPlaceVouchers(@Query("type") String type,
                                                           @Query("latitude") String latitude,
                                                           @Query("longitude") String longitude,
                                                           @Query("include_total") boolean getTotal,
                                                           @Query("offset") int offset,
                                                           @Query("limit") int limit);

    /**
     * The id replaces the {id} segment after URL encoding, and a null id makes Retrofit throw
     * IllegalArgumentException.
     */
    @GET("v1/consumer/vouchers/marketplace/{id}")
    Call<LPVoucherGroup> marketPlaceVoucherDetails(@Path("id") String voucherID);

    @Deprecated()
    @GET("v1/consumer/vouchers/market/nearby")
    Call<LPResponseNearbyVoucher> nearbyVouchers(@Query("latitude") String latitude,
                                                 @Query("longitude") String longitude,
                                                 @Query("include_total") boolean getTotal,
                                                 @Query("offset") int offset,
                                                 @Query("limit") int limit);

    @GET("v1/consumer/vouchers/wallet")
    Call<LPResponseVouchers> getVoucherList();

    /**
     * The path needs both the voucher id and its expiry date, and each segment must be non-null.
     */
    @GET("v1/consumer/vouchers/wallet/{id}/{expiry_date}")
    Call<LPVoucherGroup> getVoucherDetails(@Path("id") String voucherID, @Path("expiry_date") String voucherExpiredDate);

    @GET("v1/consumer/vouchers/actions")
    Call<LPResponseVoucherHistory> voucherTransactionHistory();

    @GET("v1/consumer/wallet/paymentcards")
    Call<LPResponseCard> getCardListing();

    /**
     * The card is addressed by its source id as a path segment, not as a query value.
     */
    @GET("v1/consumer/wallet/paymentcards/{source_id}")
    Call<LPCard> getCardStatus(@Path("source_id") String source_id);

    @Deprecated()
    @GET("v1/consumer/transactions/paymentcards/{id}")
    Call<LPResponseCardTrx> transactionHistory(@Path("id") String id);

    @GET("v1/consumer/transactions/{id}")
    Call<LPCardTrx> cardTransactionDetails(@Path("id") String id);

    /**
     * The query names Source and Newest are sent with exactly this capitalisation, because
     * Retrofit never changes the case of names.
     */
    @GET("v1/consumer/transactions")
    Call<LPResponseCardTrx> cardTransactionList(@Query("Source") String source,
                                                @Query("Newest") boolean newest,
                                                @Query("include_total") boolean getTotal,
                                                @Query("offset") int offset,
                                                @Query("limit") int limit);

    @GET("v1/consumer/wallet/liquidaccount")
    Call<LPLiquidResponseCard> getLiquidAccountCard();

    @GET("v1/consumer/wallet/liquidaccount/showmyqr")
    Call<LPTopUpQRGenerator> getTopupPaynowQrCode();

    @GET("v1/lookup/countries/registration")
    Call<LPResponseCountry> getCountryList();

    @GET(" v1/merchants/{payeelevel}/vouchers")
    Call<LPResponseMerchantVouchers> merchantVouchersList(@Path("payeelevel") String lp_payee_id);

    /**
     * The raw scanned QR text goes into qr_data as a URL-encoded query value, alongside the
     * customer number.
     */
    @GET("v1/qr/payeeinfo")
    Call<LPQRData> decodeQR(@Query("qr_data") String qr_data, @Query("lp_cust_no") String lp_cust_no);

    /**
     * The Java parameter qr_data goes out under the wire name code_value.
     */
    @GET("v1/qr/alipayplus/paymentdecode")
    Call<LPQRData> alipayPaymentDecode(@Query("code_value") String qr_data, @Query("lp_cust_no") String lp_cust_no);

    /**
     * Because scopes is a list, Retrofit repeats the parameter once per non-null element, e.g.
     * scopes=a&scopes=b.
     */
    @GET("v1/qr/alipayplus/getauthcode")
    Call<LPResponseAuthCode> alipayGetAuthCode(@Query("auth_client_id") String authClientId, @Query("lp_cust_no") String lp_cust_no, @Query("scopes") ArrayList<String> scopes);

    @GET("v1/merchants/countby/voucher")
    Call<LPResponseMarketPlace> marketplaceMerchantList(@Query("include_total") boolean getTotal,
                                                        @Query("offset") int offset,
                                                        @Query("limit") int limit);

    /**
     * serviceName goes out as service_type.
     */
    @GET("v1/consumer/orders/open")
    Call<LPBill> getOpenBill(@Query("payee") String payeeId,
                             @Query("service_type") String serviceName
    );

    @GET("v1/lookup/banners/active")
    Call<LPBannersResponse> getActiveBanners();

    @GET("v1/lookup/campaigns/active")
    Call<LPCampaignsResponse> getActiveCampaigns(@Query("phase") String phase);

    @GET("v1/lookup/campaign/{id}/details")
    Call<LPCampaignDetailResponse> getCampaignDetail(@Path("id") String id);

    /**
     * addl_cs takes several values already joined into one comma-separated string, e.g. "a,b", so
     * it is sent as a single parameter and not repeated like scopes.
     */
    @GET("v1/consumer/payments/{payment_id}/pay")
    Call<LPResponsePaymentSource> getPaymentSource(@Path("payment_id") String paymentId, @Query("addl_cs") String additionalParamsCommaSeparated);

    /**
     * Returns the discount options for one payment and the chosen source. The result type matches
     * getPagingVouchers, which fetches the same options page by page.
     */
    @GET("v1/consumer/payments/{payment_id}/pay/option")
    Call<LPResponseDiscountSource> getDiscountSource(@Path("payment_id") String paymentId,
                                                     @Query("source_id") String sourceId
    );

    /**
     * deviceId goes out as device_token_id, and region is passed through unchanged.
     */
    @GET("v1/qr/alipayplus/getpaymentcode")
    Call<LPPaymentCodeResponse> getQRPaymentCode(@Query("lp_cust_no") String lPCustNo,
                                                 @Query("device_token_id") String deviceId,
                                                 @Query("region") String region
    );

    /**
     * Fetches the current state of a payment as an LPPaymentRequest, the same type that creation,
     * payment and cancellation return.
     */
    @GET("v1/consumer/payments/{payment_id}")
    Call<LPPaymentRequest> getQRPaymentStatus(@Path("payment_id") String paymentId);

    @GET("v1/lookup/discounts/{voucher_id}/terms")
    Call<LPResponseVouchers> getVoucherTnC(@Path("voucher_id") String voucherId);


    /**
     * Pages the vouchers available to one payment and source. showTotal goes out as include_total,
     * matching the other paged endpoints.
     */
    @GET("v1/consumer/payments/{payment_id}/pay/option/vouchers")
    Call<LPResponseDiscountSource> getPagingVouchers(@Path("payment_id") String paymentId,
                                                     @Query("source_id") String sourceId,
                                                     @Query("offset") int offset,
                                                     @Query("limit") int limit,
                                                     @Query("include_total") boolean showTotal);

    @POST("v2/auth/consumer/login")
    Call<LPResponseAccount> loginAccount(@Body TreeMap<String, Object> params);

    /**
     * Returns the same LPResponseAccount type as password login and token refresh, so callers can
     * handle these sessions alike.
     */
    @POST("v1/auth/consumer/biometric")
    Call<LPResponseAccount> biometricLogin(@Body TreeMap<String, Object> params);

    @POST("v2/consumer/account/registration")
    Call<LPResponseAccount> registerAccount(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/orders/pickup")
    Call<LPPickupOrderResponse> pickupOrderRequest(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/device/enroll")
    Call<LPResponseBiometric> enrollFingerPrint(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/device/withdraw")
    Call<LPResponseBiometric> withdrawFingerPrint(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/account/emailverification")
    Call<LPResponseEmail> resendEmailVerification(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/account/registeremailandname")
    Call<LPResponseEmail> registerEmail(@Body TreeMap<String, Object> params);

    /**
     * Deletion is a POST that carries both a body and the card's source id in the path.
     */
    @POST("v1/consumer/wallet/paymentcards/{source_id}/delete")
    Call<LPResponseCard> deletePaymentCard(@Body TreeMap<String, Object> params, @Path("source_id") String source_id);

    /**
     * Unlinks through the liquid-account path rather than the payment-card path used by
     * deletePaymentCard.
     */
    @POST("v1/consumer/wallet/liquidaccount/{source_id}/unlink")
    Call<LPResponseUnlink> unlinkPaymentCard(@Body TreeMap<String, Object> params, @Path("source_id") String source_id);

    @POST("v1/consumer/wallet/paymentcards")
    Call<LPResponseCard> addPaymentCard(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/account/otp")
    Call<LPResponseOTP> sendOtpVerification(@Body TreeMap<String, Object> params);

    /**
     * Shares its path prefix with sendOtpVerification, and both return LPResponseOTP.
     */
    @POST("v1/consumer/account/otp/validation")
    Call<LPResponseOTP> validateOtp(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/account/me/emailotp")
    Call<LPResponseOTP> sendUpdateEmailOtp(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/account/me/updateemail")
    Call<LPResponseStatus> updateEmail(@Body TreeMap<String, Object> params);

    /**
     * Despite the validation path, this returns an OTP response, while updateMobile returns a
     * status.
     */
    @POST("v1/consumer/account/me/updatemobile/validation")
    Call<LPResponseOTP> sendUpdateMobileOtp(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/account/me/updatemobile")
    Call<LPResponseStatus> updateMobile(@Body TreeMap<String, Object> params);

    @POST("v1/auth/consumer/pin/reset")
    Call<LPResponseStatus> resetPin(@Body TreeMap<String, Object> params);

    @POST("v1/auth/consumer/pin/update")
    Call<LPResponseStatus> updatePin(@Body TreeMap<String, Object> params);

    @POST("v1/auth/consumer/logout")
    Call<LPResponseStatus> logoutAccount(@Body TreeMap<String, Object> params);

    /**
     * Returns LPResponseAccount, the same type as loginAccount, so a refreshed session is read
     * like a fresh login.
     */
    @POST("v1/auth/consumer/refresh")
    Call<LPResponseAccount> refreshAccessToken(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/vouchers/save/merchant")
    Call<LPResponseStatus> saveVoucher(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/account/cag/registration")
    Call<LPResponseAccount> cagRegisterAccount(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/account/cag/updatemobile")
    Call<LPResponseStatus> cagUpdateMobile(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/account/cag/lookup/mobile")
    Call<LPResponseStatus> consumerMobileLookup(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/account/block")
    Call<LPResponseBlockAccount> blockAccount(@Body TreeMap<String, Object> params);

    /**
     * The notification id goes in the path, and the body is still required.
     */
    @POST("v1/consumer/account/inbox/{cust_notification_id}/delete")
    Call<LPResponseStatus> deleteSingleMessage(@Body TreeMap<String, Object> params, @Path("cust_notification_id") String notificationId);

    @POST("v1/consumer/account/inbox/{cust_notification_id}/read")
    Call<LPResponseStatus> markMessageRead(@Body TreeMap<String, Object> params, @Path("cust_notification_id") String notificationId);

    @POST("v1/consumer/account/inbox/deleteall")
    Call<LPResponseStatus> deleteAllMessage(@Body TreeMap<String, Object> params);

    /**
     * The inbox read is a GET placed among the POST inbox actions, and it uses the same paging
     * trio as the marketplace lists.
     */
    @GET("v1/consumer/account/inbox")
    Call<LPResponseInbox> getInboxMessage(@Query("include_total") boolean getTotal,
                                          @Query("offset") int offset,
                                          @Query("limit") int limit);

    /**
     * Opens a payment. The other methods keyed by payment_id address the payment this call
     * creates.
     */
    @POST("v1/consumer/payments")
    Call<LPPaymentRequest> createPaymentRequest(@Body TreeMap<String, Object> params);

    /**
     * Its LPPaymentValidateResponse carries the discounts list that the voucher validity and
     * over-application checks read.
     */
    @POST("v1/consumer/payments/{payment_id}/pay/validate")
    Call<LPPaymentValidateResponse> validatePayment(@Body TreeMap<String, Object> params, @Path("payment_id") String paymentId);

    @POST("v1/consumer/payments/{payment_id}/pay")
    Call<LPPaymentRequest> makePayment(@Body TreeMap<String, Object> params, @Path("payment_id") String paymentId);

    @POST("v1/consumer/payments/{payment_id}/cancel")
    Call<LPPaymentRequest> cancelPayment(@Body TreeMap<String, Object> params, @Path("payment_id") String paymentId);

    /**
     * Takes no payment_id, so amount validation depends only on the body.
     */
    @POST("v1/consumer/payments/roam-qr/validate-amount")
    Call<LPRoamQrAmountValidateResponse> roamQrValidateAmount(@Body TreeMap<String, Object> params);

    @POST("v1/consumer/payments/alipayplus/{payment_id}/expire")
    Call<LPPickupOrderResponse> callExpire(@Path("payment_id") String paymentId, @Body TreeMap<String, Object> params);

    /**
     * Campaign participation posts the body to the campaign path and returns a participation
     * result.
     */
    @POST("v1/lookup/campaign/{id}/participate")
    Call<LPCampaignParticipateResponse> participateCampaign(@Path("id") String campaignId, @Body TreeMap<String, Object> params);
}
