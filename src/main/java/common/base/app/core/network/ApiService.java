package common.base.app.core.network;

import com.taltator.flitrack.vts.models.BranchItem;
import com.taltator.flitrack.vts.models.CompanyItem;
import com.taltator.flitrack.vts.models.LoginDetail;
import com.taltator.flitrack.vts.models.PatrolManReportExceptionFilterItem;
import com.taltator.flitrack.vts.models.PatrolManReportItem;
import com.taltator.flitrack.vts.models.RailwayEmployeeDetailItem;
import com.taltator.flitrack.vts.models.RailwayEmployeeSummaryItem;
import com.taltator.flitrack.vts.models.TemperatureDetailItem;
import com.taltator.flitrack.vts.models.TemperatureDetailSummaryItem;
import com.taltator.flitrack.vts.models.TemperatureSummaryItem;
import com.taltator.flitrack.vts.remote.ApiResponse;
import com.taltator.flitrack.vts.remote.DashboardResponse;

import java.util.ArrayList;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The tracking server's API. Every call posts a form to one endpoint: "action" names the server
 * action, the other fields are named after the method's parameters. Most actions also carry
 * audit fields: the event ("Open", "Reset", "Login", "Update" ...), the screen id, the view
 * ("Overview" or "Detail") and an index.
 */
public interface ApiService {

    String ENDPOINT = "api";

    /** Which tracking server a server name belongs to (SERVERNAME, IPADDRESS, SENDERID, SERVERURL). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<DashboardResponse> request(@Field("action") String action,
                                          @Field("serverName") String serverName);

    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<LoginDetail>>> doLogin(@Field("action") String action,
                                                            @Field("userName") String userName,
                                                            @Field("password") String password,
                                                            @Field("deviceId") String deviceId,
                                                            @Field("imei") String imei,
                                                            @Field("appVersion") String appVersion,
                                                            @Field("packageName") String packageName,
                                                            @Field("platform") String platform,
                                                            @Field("fcmTokenReady") boolean fcmTokenReady,
                                                            @Field("acceptTerms") boolean acceptTerms,
                                                            @Field("event") String event,
                                                            @Field("screenId") String screenId,
                                                            @Field("view") String view,
                                                            @Field("index") int index,
                                                            @Field("subAction") String subAction,
                                                            @Field("projectId") String projectId);

    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> logout(@Field("action") String action,
                                   @Field("userName") String userName,
                                   @Field("source") String source,
                                   @Field("sessionKey") String sessionKey,
                                   @Field("event") String event,
                                   @Field("screenId") String screenId,
                                   @Field("view") String view,
                                   @Field("index") int index,
                                   @Field("authToken") String authToken);

    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> changePassword(@Field("action") String action,
                                           @Field("userName") String userName,
                                           @Field("password") String password,
                                           @Field("oldPassword") String oldPassword,
                                           @Field("newPassword") String newPassword,
                                           @Field("event") String event,
                                           @Field("screenId") String screenId,
                                           @Field("view") String view,
                                           @Field("loginName") String loginName,
                                           @Field("authToken") String authToken);

    /** Stores one mobile setting of the user: "port_info" (status-port order) or "startupscreen". */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> requestMobileSettings(@Field("action") String action,
                                                  @Field("userName") String userName,
                                                  @Field("key") String key,
                                                  @Field("value") String value,
                                                  @Field("event") String event,
                                                  @Field("screenId") String screenId,
                                                  @Field("view") String view,
                                                  @Field("loginName") String loginName,
                                                  @Field("authToken") String authToken);

    /**
     * The dashboard: without a vehicle status, one row of status counts of the user's vehicles
     * (RUNNING, IDLE, STOP, INACTIVE, NODATA, TOTAL, ALERTS); with one, that status's vehicles.
     */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> getDashboardData(@Field("action") String action,
                                             @Field("userId") String userId,
                                             @Field("vehicleStatus") String vehicleStatus,
                                             @Field("detail") boolean detail,
                                             @Field("event") String event,
                                             @Field("projectId") String projectId,
                                             @Field("view") String view,
                                             @Field("index") int index,
                                             @Field("timeZone") String timeZone);

    /** getDashboardData, observed. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<DashboardResponse> request(@Field("action") String action,
                                          @Field("userId") String userId,
                                          @Field("vehicleStatus") String vehicleStatus,
                                          @Field("detail") boolean detail,
                                          @Field("event") String event,
                                          @Field("projectId") String projectId,
                                          @Field("view") String view,
                                          @Field("index") int index,
                                          @Field("timeZone") String timeZone);

    // ---- master reports ----

    /** The user's companies (COMPANYID, COMPANYNAME); a reseller id narrows them to its own. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<CompanyItem>>> getCompany(@Field("action") String action,
                                                               @Field("userId") String userId,
                                                               @Field("resellerId") String resellerId);

    /** The branches of the companies (comma-separated ids; "0" stands for all). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<BranchItem>>> getBranch(@Field("action") String action,
                                                             @Field("userId") String userId,
                                                             @Field("companyId") String companyId);

    /** The speed, trip and km choices of the patrolman report. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<PatrolManReportExceptionFilterItem>> getPatrolmanExceptionalFilter(
            @Field("action") String action);

    /** One row per patrolman for one day (dd-MM-yyyy), narrowed by company, branch and the exception filters. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<PatrolManReportItem>>> getPatrolmanReport(@Field("action") String action,
                                                                              @Field("userId") String userId,
                                                                              @Field("reportType") String reportType,
                                                                              @Field("date") String date,
                                                                              @Field("companyId") String companyId,
                                                                              @Field("branchId") String branchId,
                                                                              @Field("speed") String speed,
                                                                              @Field("trips") String trips,
                                                                              @Field("km") String km,
                                                                              @Field("event") String event,
                                                                              @Field("screenId") String screenId,
                                                                              @Field("view") String view,
                                                                              @Field("projectId") String projectId,
                                                                              @Field("index") int index);

    /** A report over a range (dd-MM-yyyy HH:mm:ss), narrowed by company and branch: getRailwayEmployeeSummary. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<RailwayEmployeeSummaryItem>>> getReportData(@Field("action") String action,
                                                                                @Field("userId") String userId,
                                                                                @Field("fromDate") String fromDate,
                                                                                @Field("toDate") String toDate,
                                                                                @Field("companyId") String companyId,
                                                                                @Field("branchId") String branchId,
                                                                                @Field("event") String event,
                                                                                @Field("screenId") String screenId,
                                                                                @Field("view") String view,
                                                                                @Field("reportParameter") String reportParameter,
                                                                                @Field("index") int index);

    /** The stops of one railway employee's device over a range. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<RailwayEmployeeDetailItem>>> getRailwayEmployeeDetail(@Field("action") String action,
                                                                                          @Field("userId") String userId,
                                                                                          @Field("vehicleId") int vehicleId,
                                                                                          @Field("fromDate") String fromDate,
                                                                                          @Field("toDate") String toDate,
                                                                                          @Field("event") String event,
                                                                                          @Field("screenId") String screenId,
                                                                                          @Field("view") String view,
                                                                                          @Field("index") int index);

    /** One row per object and temperature port over a range: readings and distance. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<TemperatureSummaryItem>>> getTemperatureSummary(@Field("action") String action,
                                                                                    @Field("userId") String userId,
                                                                                    @Field("fromDate") String fromDate,
                                                                                    @Field("toDate") String toDate,
                                                                                    @Field("propertyCategory") String propertyCategory,
                                                                                    @Field("objectId") String objectId,
                                                                                    @Field("event") String event,
                                                                                    @Field("screenId") String screenId,
                                                                                    @Field("view") String view,
                                                                                    @Field("index") int index,
                                                                                    @Field("projectId") String projectId);

    /** One row per day of one object's temperature port over a range. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<TemperatureDetailItem>>> getTemperatureDetail(@Field("action") String action,
                                                                                  @Field("userId") String userId,
                                                                                  @Field("objectId") String objectId,
                                                                                  @Field("portId") int portId,
                                                                                  @Field("fromDate") String fromDate,
                                                                                  @Field("toDate") String toDate,
                                                                                  @Field("event") String event,
                                                                                  @Field("screenId") String screenId,
                                                                                  @Field("view") String view,
                                                                                  @Field("index") int index,
                                                                                  @Field("language") String language);

    /** Every reading of one object's temperature port in a range (one day), with the vehicle's state then. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<TemperatureDetailSummaryItem>>> getTemperatureDetailSummary(@Field("action") String action,
                                                                                                @Field("userId") String userId,
                                                                                                @Field("objectId") String objectId,
                                                                                                @Field("portId") int portId,
                                                                                                @Field("fromDate") String fromDate,
                                                                                                @Field("toDate") String toDate,
                                                                                                @Field("event") String event,
                                                                                                @Field("screenId") String screenId,
                                                                                                @Field("view") String view,
                                                                                                @Field("index") int index,
                                                                                                @Field("language") String language);
}
