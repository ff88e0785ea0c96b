/*
 * Declares the server endpoints as Retrofit interfaces, one nested interface per endpoint, each
 * holding a single method whose relative path equals its method name. All but two send
 * form-encoded POST bodies; UpdateUserInfo and UploadUserPhoto send multipart bodies and put their
 * other parameters in the URL query. Every method returns Call<ResponseBody>, so callers read the
 * raw response and parse it themselves. A caller creates the nested interface it needs from a
 * Retrofit instance, then executes or enqueues the returned call.
 */
package com.ralreno.relyAndTool.api;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

/**
 * 服务器接口，每个接口的路径是它的方法名
 */
public interface ApiService {

    /** 添加被护理人 */
    interface AddBeCaredPeople {
        /**
         * Each map entry becomes one form field, and Retrofit throws IllegalArgumentException if
         * any key or value in a FieldMap is null.
         */
        @FormUrlEncoded
        @POST("addBeCaredPeople")
        Call<ResponseBody> addBeCaredPeople(@FieldMap Map<String, String> params);
    }

    /** 添加服务地址 */
    interface AddCareAppointmentAddress {
        /**
         * The path has no leading slash, so it is resolved against the Retrofit base URL, which
         * must end in a slash.
         */
        @FormUrlEncoded
        @POST("addCareAppointmentAddress")
        Call<ResponseBody> addCareAppointmentAddress(@FieldMap Map<String, String> params);
    }

    /** 提交意见反馈 */
    interface AddFeedback {
        /**
         * A Call can run only once; clone it to send the same request again.
         */
        @FormUrlEncoded
        @POST("addFeedback")
        Call<ResponseBody> addFeedback(@FieldMap Map<String, String> params);
    }

    /** 添加就诊卡 */
    interface AddMedicalCard {
        @FormUrlEncoded
        @POST("addMedicalCard")
        Call<ResponseBody> addMedicalCard(@FieldMap Map<String, String> params);
    }

    /** 上传极光推送的registrationId */
    interface AddUserRegId {
        /**
         * Nothing here checks the map; the caller alone decides which fields the server receives.
         */
        @FormUrlEncoded
        @POST("addUserRegId")
        Call<ResponseBody> addUserRegId(@FieldMap Map<String, String> params);
    }

    /** 快速预约下单 */
    interface ApplyForQuickCareAppointment {
        /**
         * Retrofit URL-encodes field names and values, because the FieldMap is not marked encoded.
         */
        @FormUrlEncoded
        @POST("applyForQuickCareAppointment")
        Call<ResponseBody> applyForQuickCareAppointment(@FieldMap Map<String, String> params);
    }

    /** 取消护理预约 */
    interface CancelCareAppointment {
        /**
         * An HTTP error status does not throw; the response reports it as unsuccessful and carries
         * an errorBody instead.
         */
        @FormUrlEncoded
        @POST("cancelCareAppointment")
        Call<ResponseBody> cancelCareAppointment(@FieldMap Map<String, String> params);
    }

    /** 取消订单 */
    interface CancelOrder {
        /**
         * The ResponseBody must be closed after reading, or the underlying connection is not
         * released.
         */
        @FormUrlEncoded
        @POST("cancelOrder")
        Call<ResponseBody> cancelOrder(@FieldMap Map<String, String> params);
    }

    /** 修改密码第一步：校验当前手机号的验证码 */
    interface CheckCurrentUserMobile {
        /**
         * Fields are written in the map's iteration order, so a LinkedHashMap keeps the order the
         * caller inserted.
         */
        @FormUrlEncoded
        @POST("checkCurrentUserMobile")
        Call<ResponseBody> checkCurrentUserMobile(@FieldMap Map<String, String> params);
    }

    /** 用户名是否已被注册 */
    interface CheckLoginName {
        @FormUrlEncoded
        @POST("checkLoginName")
        Call<ResponseBody> checkLoginName(@Field("loginName") String loginName);
    }

    /** 更换手机号第一步：校验旧手机号的验证码 */
    interface CheckSmsCodeForOldMobile {
        /**
         * execute() blocks the calling thread, so on Android it must not be called from the main
         * thread.
         */
        @FormUrlEncoded
        @POST("checkSmsCodeForOldMobile")
        Call<ResponseBody> checkSmsCodeForOldMobile(@FieldMap Map<String, String> params);
    }

    /** 评价护理预约 */
    interface CommentCareAppointment {
        /**
         * With enqueue(), Retrofit on Android delivers the callback on the main thread.
         */
        @FormUrlEncoded
        @POST("commentCareAppointment")
        Call<ResponseBody> commentCareAppointment(@FieldMap Map<String, String> params);
    }

    /** 确认护工到岗 */
    interface ConfirmCareWorkerArrived {
        /**
         * Same form-POST pattern as the others; only the path differs.
         */
        @FormUrlEncoded
        @POST("confirmCareWorkerArrived")
        Call<ResponseBody> confirmCareWorkerArrived(@FieldMap Map<String, String> params);
    }

    /** 用户确认护工到岗 */
    interface ConfirmCareWorkerArrivedSecond {
        /**
         * Same form-POST pattern as ConfirmCareWorkerArrived, but it posts to a different path.
         */
        @FormUrlEncoded
        @POST("confirmCareWorkerArrivedSecond")
        Call<ResponseBody> confirmCareWorkerArrivedSecond(@FieldMap Map<String, String> params);
    }

    /** 用户确认护工完成服务 */
    interface ConfirmFinishCareAppointment {
        /**
         * A network failure reaches onFailure or an IOException from execute(), not an
         * unsuccessful response.
         */
        @FormUrlEncoded
        @POST("confirmFinishCareAppointment")
        Call<ResponseBody> confirmFinishCareAppointment(@FieldMap Map<String, String> params);
    }

    /** 删除被护理人 */
    interface DeleteBeCaredPeople {
        /**
         * Every field comes from the caller's map, which must contain no null entries.
         */
        @FormUrlEncoded
        @POST("deleteBeCaredPeople")
        Call<ResponseBody> deleteBeCaredPeople(@FieldMap Map<String, String> params);
    }

    /** 删除服务地址 */
    interface DeleteCareAppointmentAddress {
        /**
         * The ResponseBody can be read only once, so a caller that needs the text twice must keep
         * the string.
         */
        @FormUrlEncoded
        @POST("deleteCareAppointmentAddress")
        Call<ResponseBody> deleteCareAppointmentAddress(@FieldMap Map<String, String> params);
    }

    /** 删除就诊卡 */
    interface DeleteMedicalCard {
        /**
         * Path string and method name must stay in step if the server path ever changes.
         */
        @FormUrlEncoded
        @POST("deleteMedicalCard")
        Call<ResponseBody> deleteMedicalCard(@FieldMap Map<String, String> params);
    }

    /** 删除订单 */
    interface DeleteOrder {
        /**
         * Cancelling the Call stops the request on the client only; a request already sent may
         * still take effect on the server.
         */
        @FormUrlEncoded
        @POST("deleteOrder")
        Call<ResponseBody> deleteOrder(@FieldMap Map<String, String> params);
    }

    /** 兑换优惠券 */
    interface ExchangeCoupon {
        /**
         * Values are URL-encoded on the way out, so the caller passes them raw.
         */
        @FormUrlEncoded
        @POST("exchangeCoupon")
        Call<ResponseBody> exchangeCoupon(@FieldMap Map<String, String> params);
    }

    /** 获取最新的软件版本 */
    interface GetAppVersion {
        /**
         * Returns the raw body, so the caller parses the version data itself.
         */
        @FormUrlEncoded
        @POST("getAppVersion")
        Call<ResponseBody> getAppVersion(@FieldMap Map<String, String> params);
    }

    /** 被护理人列表 */
    interface GetBeCaredList {
        /**
         * A list endpoint like the others: one form POST, with the body returned unparsed.
         */
        @FormUrlEncoded
        @POST("getBeCaredList")
        Call<ResponseBody> getBeCaredList(@FieldMap Map<String, String> params);
    }

    /** 服务地址详情 */
    interface GetCareAppointmentAddressDetail {
        /**
         * Form POST; the caller's map chooses which fields the server receives.
         */
        @FormUrlEncoded
        @POST("getCareAppointmentAddressDetail")
        Call<ResponseBody> getCareAppointmentAddressDetail(@FieldMap Map<String, String> params);
    }

    /** 服务地址列表 */
    interface GetCareAppointmentAddressList {
        /**
         * The same Call object cannot be re-enqueued, for example for pull-to-refresh; clone it or
         * call again.
         */
        @FormUrlEncoded
        @POST("getCareAppointmentAddressList")
        Call<ResponseBody> getCareAppointmentAddressList(@FieldMap Map<String, String> params);
    }

    /** 护理预约详情 */
    interface GetCareAppointmentDetail {
        /**
         * Detail endpoint; the caller's map must carry whatever the server needs to pick the
         * record.
         */
        @FormUrlEncoded
        @POST("getCareAppointmentDetail")
        Call<ResponseBody> getCareAppointmentDetail(@FieldMap Map<String, String> params);
    }

    /** 预约表单的基础数据（服务类型、价格、加价系数） */
    interface GetCareAppointmentFormData {
        /**
         * The response is raw, so prices and coefficients arrive as whatever text the server
         * sends.
         */
        @FormUrlEncoded
        @POST("getCareAppointmentFormData")
        Call<ResponseBody> getCareAppointmentFormData(@FieldMap Map<String, String> params);
    }

    /** 我的护理列表 */
    interface GetCareAppointmentList {
        /**
         * Same pattern; the map entries become URL-encoded form fields.
         */
        @FormUrlEncoded
        @POST("getCareAppointmentList")
        Call<ResponseBody> getCareAppointmentList(@FieldMap Map<String, String> params);
    }

    /** 护工的评价列表 */
    interface GetCareCommentList {
        /**
         * Form POST whose body is returned to the caller unparsed.
         */
        @FormUrlEncoded
        @POST("getCareCommentList")
        Call<ResponseBody> getCareCommentList(@FieldMap Map<String, String> params);
    }

    /** 护理首页数据 */
    interface GetCareHomePageData {
        /**
         * Blocking execute() must run off the main thread; enqueue() is the usual choice.
         */
        @FormUrlEncoded
        @POST("getCareHomePageData")
        Call<ResponseBody> getCareHomePageData(@FieldMap Map<String, String> params);
    }

    /** 护理记录的日期列表 */
    interface GetCareRecordsDateList {
        /**
         * Same form pattern as GetCareRecordsList, but a different path.
         */
        @FormUrlEncoded
        @POST("getCareRecordsDateList")
        Call<ResponseBody> getCareRecordsDateList(@FieldMap Map<String, String> params);
    }

    /** 某天的护理记录 */
    interface GetCareRecordsList {
        /**
         * The map passed here decides which day's records the server is asked for.
         */
        @FormUrlEncoded
        @POST("getCareRecordsList")
        Call<ResponseBody> getCareRecordsList(@FieldMap Map<String, String> params);
    }

    /** 护工详情 */
    interface GetCareWorkerDetail {
        /**
         * Same form-POST shape; only the path differs from GetCareWorkerList.
         */
        @FormUrlEncoded
        @POST("getCareWorkerDetail")
        Call<ResponseBody> getCareWorkerDetail(@FieldMap Map<String, String> params);
    }

    /** 护工列表（带筛选） */
    interface GetCareWorkerList {
        /**
         * Filters travel only as map fields; null values in the map make Retrofit throw.
         */
        @FormUrlEncoded
        @POST("getCareWorkerList")
        Call<ResponseBody> getCareWorkerList(@FieldMap Map<String, String> params);
    }

    /** 获取短信验证码 */
    interface GetCode {
        /**
         * Sends a single field named mobile; a null number omits the field rather than sending an
         * empty value.
         */
        @FormUrlEncoded
        @POST("getCode")
        Call<ResponseBody> getCode(@Field("mobile") String mobile);
    }

    /** 配置信息（客服电话等） */
    interface GetConfigUrlsByType {
        /**
         * Same form-POST shape as GetConfigUrlsByTypeSecond, at a different path.
         */
        @FormUrlEncoded
        @POST("getConfigUrlsByType")
        Call<ResponseBody> getConfigUrlsByType(@FieldMap Map<String, String> params);
    }

    /** 配置信息（用户协议等），不需登录 */
    interface GetConfigUrlsByTypeSecond {
        /**
         * Parameters are form fields built from the caller's map.
         */
        @FormUrlEncoded
        @POST("getConfigUrlsByTypeSecond")
        Call<ResponseBody> getConfigUrlsByTypeSecond(@FieldMap Map<String, String> params);
    }

    /** 护理公司的评价列表 */
    interface GetHospitalCompanyCommentList {
        /**
         * The response body stays raw and must be closed after reading.
         */
        @FormUrlEncoded
        @POST("getHospitalCompanyCommentList")
        Call<ResponseBody> getHospitalCompanyCommentList(@FieldMap Map<String, String> params);
    }

    /** 护理公司详情 */
    interface GetHospitalCompanyDetail {
        /**
         * Form POST; an empty map sends no fields at all.
         */
        @FormUrlEncoded
        @POST("getHospitalCompanyDetail")
        Call<ResponseBody> getHospitalCompanyDetail(@FieldMap Map<String, String> params);
    }

    /** 就诊卡列表 */
    interface GetMedicalCardList {
        /**
         * The same form-POST pattern as the other list endpoints.
         */
        @FormUrlEncoded
        @POST("getMedicalCardList")
        Call<ResponseBody> getMedicalCardList(@FieldMap Map<String, String> params);
    }

    /** 系统消息列表 */
    interface GetMessageList {
        /**
         * Unsuccessful HTTP statuses arrive as responses, not exceptions.
         */
        @FormUrlEncoded
        @POST("getMessageList")
        Call<ResponseBody> getMessageList(@FieldMap Map<String, String> params);
    }

    /** 附近的护理公司 */
    interface GetNearHospitalCompanyList {
        /**
         * Any values put in the map are sent as form text after URL-encoding.
         */
        @FormUrlEncoded
        @POST("getNearHospitalCompanyList")
        Call<ResponseBody> getNearHospitalCompanyList(@FieldMap Map<String, String> params);
    }

    /** 按类型取字典（护理类型） */
    interface GetOrderDictListByType {
        /**
         * The raw body is returned; parsing is left to the caller.
         */
        @FormUrlEncoded
        @POST("getOrderDictListByType")
        Call<ResponseBody> getOrderDictListByType(@FieldMap Map<String, String> params);
    }

    /** 查询订单支付状态 */
    interface GetOrderStatus {
        /**
         * Each call builds a new request; polling needs a new Call every time.
         */
        @FormUrlEncoded
        @POST("getOrderStatus")
        Call<ResponseBody> getOrderStatus(@FieldMap Map<String, String> params);
    }

    /** 个人信息（账户管理） */
    interface GetPatientInfo {
        /**
         * Same form-POST shape as GetPatientInfoSecond, at a different path.
         */
        @FormUrlEncoded
        @POST("getPatientInfo")
        Call<ResponseBody> getPatientInfo(@FieldMap Map<String, String> params);
    }

    /** 个人信息（我的） */
    interface GetPatientInfoSecond {
        /**
         * Form POST whose fields come from the caller's map.
         */
        @FormUrlEncoded
        @POST("getPatientInfoSecond")
        Call<ResponseBody> getPatientInfoSecond(@FieldMap Map<String, String> params);
    }

    /** 获取支付的预支付信息 */
    interface GetPrepareIdForPay {
        /**
         * The response is returned raw, so the caller reads the payment data from the body text.
         */
        @FormUrlEncoded
        @POST("getPrepareIdForPay")
        Call<ResponseBody> getPrepareIdForPay(@FieldMap Map<String, String> params);
    }

    /** 快速预约表单的基础数据 */
    interface GetQuickApplyFormBaseData {
        /**
         * Same form-POST pattern as GetQuickApplyFormBaseData's peer endpoints.
         */
        @FormUrlEncoded
        @POST("getQuickApplyFormBaseData")
        Call<ResponseBody> getQuickApplyFormBaseData(@FieldMap Map<String, String> params);
    }

    /** 服务类别列表 */
    interface GetServiceCategoryList {
        /**
         * Same form-POST shape as GetServiceCategoryListSecond, at a different path.
         */
        @FormUrlEncoded
        @POST("getServiceCategoryList")
        Call<ResponseBody> getServiceCategoryList(@FieldMap Map<String, String> params);
    }

    /** 服务类别列表（备用） */
    interface GetServiceCategoryListSecond {
        /**
         * Map entries become form fields; null keys or values throw in Retrofit.
         */
        @FormUrlEncoded
        @POST("getServiceCategoryListSecond")
        Call<ResponseBody> getServiceCategoryListSecond(@FieldMap Map<String, String> params);
    }

    /** 特色中医页面数据 */
    interface GetSpecialDoctorPageData {
        /**
         * Form POST returning the unparsed body.
         */
        @FormUrlEncoded
        @POST("getSpecialDoctorPageData")
        Call<ResponseBody> getSpecialDoctorPageData(@FieldMap Map<String, String> params);
    }

    /** 用户的优惠券列表 */
    interface GetUserCouponList {
        /**
         * Same form-POST pattern as the other list endpoints.
         */
        @FormUrlEncoded
        @POST("getUserCouponList")
        Call<ResponseBody> getUserCouponList(@FieldMap Map<String, String> params);
    }

    /** 主页数据 */
    interface GetUserHomePageData {
        /**
         * The body must be consumed or closed to free the connection.
         */
        @FormUrlEncoded
        @POST("getUserHomePageData")
        Call<ResponseBody> getUserHomePageData(@FieldMap Map<String, String> params);
    }

    /** 订单详情 */
    interface GetUserOrderDetail {
        /**
         * Form POST; the map passed in must identify the order.
         */
        @FormUrlEncoded
        @POST("getUserOrderDetail")
        Call<ResponseBody> getUserOrderDetail(@FieldMap Map<String, String> params);
    }

    /** 我的订单列表 */
    interface GetUserOrderList {
        /**
         * Same form-POST pattern as GetUserOrderDetail, at a different path.
         */
        @FormUrlEncoded
        @POST("getUserOrderList")
        Call<ResponseBody> getUserOrderList(@FieldMap Map<String, String> params);
    }

    /** 我的膏方列表 */
    interface GetUserRegBookList {
        /**
         * GetUserRegBookList, its Second and its Third variant differ only in path.
         */
        @FormUrlEncoded
        @POST("getUserRegBookList")
        Call<ResponseBody> getUserRegBookList(@FieldMap Map<String, String> params);
    }

    /** 历史预约列表 */
    interface GetUserRegBookListSecond {
        /**
         * Form POST returning the unparsed body.
         */
        @FormUrlEncoded
        @POST("getUserRegBookListSecond")
        Call<ResponseBody> getUserRegBookListSecond(@FieldMap Map<String, String> params);
    }

    /** 当前预约挂号列表 */
    interface GetUserRegBookListThird {
        /**
         * The same form-POST pattern as its two sibling variants.
         */
        @FormUrlEncoded
        @POST("getUserRegBookListThird")
        Call<ResponseBody> getUserRegBookListThird(@FieldMap Map<String, String> params);
    }

    /** 账号密码登录 */
    interface LoginForPatient {
        /**
         * Map values are URL-encoded before sending, so the caller passes plain text.
         */
        @FormUrlEncoded
        @POST("loginForPatient")
        Call<ResponseBody> loginForPatient(@FieldMap Map<String, String> params);
    }

    /** 手机号验证码登录 */
    interface LoginForPatientSecond {
        /**
         * Same form-POST shape as LoginForPatient, at a different path.
         */
        @FormUrlEncoded
        @POST("loginForPatientSecond")
        Call<ResponseBody> loginForPatientSecond(@FieldMap Map<String, String> params);
    }

    /** 上报支付失败 */
    interface PayCareAppointmentFail {
        /**
         * Failure is reported only if this call is actually executed or enqueued.
         */
        @FormUrlEncoded
        @POST("payCareAppointmentFail")
        Call<ResponseBody> payCareAppointmentFail(@FieldMap Map<String, String> params);
    }

    /** 手机号注册 */
    interface RegisterForPatient {
        /**
         * Form POST; an HTTP error status comes back as an unsuccessful response.
         */
        @FormUrlEncoded
        @POST("registerForPatient")
        Call<ResponseBody> registerForPatient(@FieldMap Map<String, String> params);
    }

    /** 系统催单 */
    interface ReminderCareAppointment {
        /**
         * Same form-POST pattern; the body is returned raw.
         */
        @FormUrlEncoded
        @POST("reminderCareAppointment")
        Call<ResponseBody> reminderCareAppointment(@FieldMap Map<String, String> params);
    }

    /** 保存护理预约并生成订单 */
    interface SaveCareAppointmentAndOrder {
        /**
         * Form POST; all the order data the server needs must be put in the map.
         */
        @FormUrlEncoded
        @POST("saveCareAppointmentAndOrder")
        Call<ResponseBody> saveCareAppointmentAndOrder(@FieldMap Map<String, String> params);
    }

    /** 修改被护理人 */
    interface UpdateBeCaredPeople {
        /**
         * Same form-POST pattern as AddBeCaredPeople, at a different path.
         */
        @FormUrlEncoded
        @POST("updateBeCaredPeople")
        Call<ResponseBody> updateBeCaredPeople(@FieldMap Map<String, String> params);
    }

    /** 修改服务地址 */
    interface UpdateCareAppointmentAddress {
        /**
         * Form POST whose fields all come from the caller's map.
         */
        @FormUrlEncoded
        @POST("updateCareAppointmentAddress")
        Call<ResponseBody> updateCareAppointmentAddress(@FieldMap Map<String, String> params);
    }

    /** 修改身份证号 */
    interface UpdateIdCard {
        /**
         * Values are URL-encoded form fields in the request body.
         */
        @FormUrlEncoded
        @POST("updateIdCard")
        Call<ResponseBody> updateIdCard(@FieldMap Map<String, String> params);
    }

    /** 更换手机号第二步：绑定新手机号 */
    interface UpdateMobile {
        /**
         * Form POST; the map carries the fields the server checks.
         */
        @FormUrlEncoded
        @POST("updateMobile")
        Call<ResponseBody> updateMobile(@FieldMap Map<String, String> params);
    }

    /** 修改密码第二步：设置新密码 */
    interface UpdatePasswordByMobile {
        /**
         * Form POST returning the unparsed body.
         */
        @FormUrlEncoded
        @POST("updatePasswordByMobile")
        Call<ResponseBody> updatePasswordByMobile(@FieldMap Map<String, String> params);
    }

    /** 忘记密码：用验证码重设密码 */
    interface UpdatePasswordByMobileSecond {
        /**
         * Same form-POST shape as UpdatePasswordByMobile, at a different path.
         */
        @FormUrlEncoded
        @POST("updatePasswordByMobileSecond")
        Call<ResponseBody> updatePasswordByMobileSecond(@FieldMap Map<String, String> params);
    }

    /** 修改个人信息（昵称、姓名、性别），新值也在参数里 */
    interface UpdateUserInfo {
        /**
         * Multipart request: the part named value carries the RequestBody, while params go into
         * the URL query string, not the body.
         */
        @Multipart
        @POST("updateUserInfo")
        Call<ResponseBody> updateUserInfo(@Part("value") RequestBody value, @QueryMap Map<String, String> params);
    }

    /** 上传头像 */
    interface UploadUserPhoto {
        @Multipart
        @POST("uploadUserPhoto")
        Call<ResponseBody> uploadUserPhoto(@Part MultipartBody.Part file, @QueryMap Map<String, String> params);
    }
}
