/*
 * Declares the tracking server's calls as a Retrofit interface, so Retrofit builds the requests
 * from the annotations, for example on the client that ApiClient.getInstance makes. The return
 * type decides how a call runs. Observable and Single calls go through the RxJava2 call adapter
 * that ApiClient registers. A Call is run by the caller; if it is enqueued, its callback runs on
 * the main thread because of ApiClient's callback executor. Answers are parsed by the lenient Gson
 * converter into DashboardResponse, ApiResponse or the model types named here. Methods that share
 * a name, such as request, getReportData and getLiveTrackingData, are told apart by their
 * parameter types. Retrofit leaves out a form field whose value is null, which is how the "null:
 * all" filters reach the server as missing fields.
 */
package common.base.app.core.network;

import com.taltator.flitrack.vts.models.AlertDetailItem;
import com.taltator.flitrack.vts.models.BranchItem;
import com.taltator.flitrack.vts.models.CompanyItem;
import com.taltator.flitrack.vts.models.GeofenceDataBean;
import com.taltator.flitrack.vts.models.GeofenceTripSummaryModel;
import com.taltator.flitrack.vts.models.GroupItem;
import com.taltator.flitrack.vts.models.FindNearbyVehicleModel;
import com.taltator.flitrack.vts.models.LiveTrackingItem;
import com.taltator.flitrack.vts.models.LiveTrackingVehicleFind;
import com.taltator.flitrack.vts.models.PoiBean;
import com.taltator.flitrack.vts.models.WayPointItem;
import com.taltator.flitrack.vts.models.TooltipItem;
import com.taltator.flitrack.vts.models.VehicleItem;
import com.taltator.flitrack.vts.models.HistoryBean;
import com.taltator.flitrack.vts.models.LoginDetail;
import com.taltator.flitrack.vts.models.ParkedObjectBean;
import com.taltator.flitrack.vts.models.PatrolManReportExceptionFilterItem;
import com.taltator.flitrack.vts.models.PatrolManReportItem;
import com.taltator.flitrack.vts.models.ProjectFilterItem;
import com.taltator.flitrack.vts.models.RailwayEmployeeDetailItem;
import com.taltator.flitrack.vts.models.RailwayEmployeeSummaryItem;
import com.taltator.flitrack.vts.models.StatusCommandBean;
import com.taltator.flitrack.vts.models.StopReportDetailItem;
import com.taltator.flitrack.vts.models.StoppageSummaryItem;
import com.taltator.flitrack.vts.models.TemperatureDetailItem;
import com.taltator.flitrack.vts.models.TemperatureDetailSummaryItem;
import com.taltator.flitrack.vts.models.TemperatureSummaryItem;
import com.taltator.flitrack.vts.models.TimeZoneBean;
import com.taltator.flitrack.vts.models.TravelSummaryItem;
import com.taltator.flitrack.vts.models.VehicleServiceBean;
import com.taltator.flitrack.vts.remote.ApiResponse;
import com.taltator.flitrack.vts.remote.DashboardResponse;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The tracking server's API. Every call posts a form to one endpoint: "action" names the server
 * action, the other fields are named after the method's parameters. Most actions also carry
 * audit fields: the event ("Open", "Reset", "Login", "Update" ...), the screen id, the view
 * ("Overview" or "Detail") and an index.
 */
public interface ApiService {

    /**
     * A relative path with no leading slash, so Retrofit appends it to the base URL's path.
     * ApiClient.serverUrl always ends the base with "/", so a base of ".../app/" gives
     * ".../app/api". Without that slash, the base's last segment would be replaced. A leading "/"
     * here would drop the base's path altogether.
     */
    String ENDPOINT = "api";

    /** Which tracking server a server name belongs to (SERVERNAME, IPADDRESS, SENDERID, SERVERURL). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<DashboardResponse> request(@Field("action") String action,
                                          @Field("serverName") String serverName);

    /**
     * The two booleans go into the form as the text "true" or "false", and index goes in as a
     * decimal number. A null String parameter, such as an empty projectId, is left out of the form
     * rather than sent empty. The answer is observed, so nothing is sent until the Observable is
     * subscribed to. Each subscription sends the login again.
     */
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

    /**
     * Returns a plain Call, so the caller chooses whether to run it with execute on its own thread
     * or enqueue it with a callback on the main thread. A Call can be run only once; to log out
     * again, a new Call is needed from this method. Both sessionKey and authToken are sent, and a
     * null one is omitted from the form.
     */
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

    /**
     * The form carries password, oldPassword and newPassword together, plus loginName next to
     * userName. Unlike doLogin and logout, it has no index field, so the server receives no index
     * for this event. It returns a Call, which is run once, like logout.
     */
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

    /** getDashboardData with a vehicle status, its vehicles typed (the nearby map's vehicle search). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<FindNearbyVehicleModel>>> getDashboardVehicles(@Field("action") String action,
                                                                                  @Field("userId") String userId,
                                                                                  @Field("vehicleStatus") String vehicleStatus,
                                                                                  @Field("detail") boolean detail,
                                                                                  @Field("event") String event,
                                                                                  @Field("projectId") String projectId,
                                                                                  @Field("view") String view,
                                                                                  @Field("index") int index,
                                                                                  @Field("timeZone") String timeZone);

    /** The user's vehicles whose last point lies within the radius (km) of the vehicle's, with the distance. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<LiveTrackingItem>>> getFindNearByData(@Field("action") String action,
                                                                           @Field("userId") String userId,
                                                                           @Field("vehicleId") int vehicleId,
                                                                           @Field("radius") int radius);

    /** The points of interest of the user's companies within the radius (km) of the point. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<PoiBean>>> getPoiInRange(@Field("action") String action,
                                                              @Field("userId") String userId,
                                                              @Field("lat") double lat,
                                                              @Field("lon") double lon,
                                                              @Field("radius") int radius);

    /** A driving route between two "lat,lng" points, from the route service (BuildConfig.DIRECTIONS_URL). */
    @GET("json")
    Observable<WayPointItem> getDirections(@Query("origin") String origin,
                                           @Query("destination") String destination,
                                           @Query("sensor") String sensor,
                                           @Query("mode") String mode,
                                           @Query("alternatives") String alternatives,
                                           @Query("key") String key);

    /** The alerts of the user's vehicles in the server's alert window (the dashboards' ALERTS), newest first. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<AlertDetailItem>>> getAlertData(@Field("action") String action,
                                                                     @Field("userId") String userId,
                                                                     @Field("timeZone") String timeZone);

    /** The vehicle's immobilizer and security relay: current state and the last command's progress. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Single<ApiResponse<StatusCommandBean>> getCommandStatus(@Field("action") String action,
                                                            @Field("userId") String userId,
                                                            @Field("vehicleId") String vehicleId);

    /** The commands sent to the vehicle's immobilizer ("I") or security relay ("S"), newest first. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Single<ApiResponse<ArrayList<HistoryBean>>> getHistory(@Field("action") String action,
                                                           @Field("userId") String userId,
                                                           @Field("vehicleId") String vehicleId,
                                                           @Field("type") String type);

    /**
     * A device command "<imei>,<I|S>,<ON|OFF>,<source>,<userId>", posted to the device-command port
     * (a client of its own, see ImmobilizeActivity); the answer is the plain word "ok" or "fail".
     */
    @FormUrlEncoded
    @POST("command")
    Single<String> sendCommand(@Field("command") String command);

    // ---- GPS devices ----

    /** The user's projects (PROJECTID, PROJECTNAME). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<ProjectFilterItem>>> getVtsProjectData(@Field("action") String action,
                                                                            @Field("userId") String userId);

    /** The user's GPS devices with their vehicles; only the project's when a project is given. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> getGpsDeviceData(@Field("action") String action,
                                             @Field("userId") String userId,
                                             @Field("event") String event,
                                             @Field("screenId") String screenId,
                                             @Field("view") String view,
                                             @Field("index") int index,
                                             @Field("projectId") String projectId);

    /**
     * What a new device can be given, in one row: the reseller's device models (DEVICEMODELDATA),
     * the resellers the user sees (RESELLERDATA), the vehicle models (VEHICLEMODELDATA) and the
     * reseller's companies the user sees (COMPANYDATA).
     */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<DashboardResponse> getResellerDeviceModelVehicleModel(@Field("action") String action,
                                                                     @Field("userId") String userId,
                                                                     @Field("resellerId") String resellerId,
                                                                     @Field("event") String event,
                                                                     @Field("screenId") String screenId,
                                                                     @Field("view") String view,
                                                                     @Field("index") int index,
                                                                     @Field("language") String language);

    /**
     * The reseller's companies the user sees (COMPANYID, COMPANYNAME), as Add Device reads them
     * (getCompany itself answers the screens that read CompanyItems).
     */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> getResellerCompanies(@Field("action") String action,
                                                 @Field("userId") String userId,
                                                 @Field("resellerId") String resellerId);

    /** The device models the reseller sells (DEVICEMODELID, DEVICEMODEL). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> getGpsDeviceModels(@Field("action") String action,
                                               @Field("resellerId") String resellerId);

    /** The reseller's themes (THEMEID, THEMENAME). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> getThemes(@Field("action") String action,
                                      @Field("resellerId") String resellerId);

    /** The company's branches (LOCATIONID, LOCATIONNAME). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> getLocations(@Field("action") String action,
                                         @Field("companyId") int companyId);

    /** The users of the company, of the branch when one is given (USERID, USERNAME). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> getUsers(@Field("action") String action,
                                     @Field("resellerId") String resellerId,
                                     @Field("companyId") int companyId,
                                     @Field("branchId") int branchId);

    /**
     * The properties of a device model (MODELPORTSPECIFICATIONID, PROPERTYNAME, PROPERTYCATEGORY)
     * with the ports each may be put on (PORTALLOCATIONDATA: PORTALLOCATIONID, PORTNAME).
     */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> getPortSpecification(@Field("action") String action,
                                                 @Field("deviceModelId") String deviceModelId);

    /** The time zones a device can be set to. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Single<ApiResponse<ArrayList<TimeZoneBean>>> getTimeZoneData(@Field("action") String action);

    /**
     * Adds a GPS device and its vehicle. A company or branch id 0 with a name adds that company or
     * branch; a login id adds a user for the vehicle; portData is {"port_data":[...]}.
     */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> addDevice(@Field("action") String action,
                                      @Field("resellerId") String resellerId,
                                      @Field("companyId") int companyId,
                                      @Field("companyName") String companyName,
                                      @Field("branchId") int branchId,
                                      @Field("branchName") String branchName,
                                      @Field("userId") int userId,
                                      @Field("loginId") String loginId,
                                      @Field("password") String password,
                                      @Field("mobileNumber") String mobileNumber,
                                      @Field("themeId") int themeId,
                                      @Field("userGroupId") int userGroupId,
                                      @Field("vehicleNumber") String vehicleNumber,
                                      @Field("vehicleModelId") int vehicleModelId,
                                      @Field("simNumber") String simNumber,
                                      @Field("imei") String imei,
                                      @Field("deviceModelId") int deviceModelId,
                                      @Field("projectId") String projectId,
                                      @Field("expireDate") String expireDate,
                                      @Field("portData") String portData,
                                      @Field("timeZoneId") String timeZoneId,
                                      @Field("event") String event,
                                      @Field("screenId") String screenId,
                                      @Field("view") String view,
                                      @Field("index") int index,
                                      @Field("language") String language);

    /**
     * Changes a GPS device of the user: vehicle number, SIM, IMEI, licence expiry (null: none),
     * time zone and the port changes in portData (MODE I, U or D).
     */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> editDevice(@Field("action") String action,
                                       @Field("userId") String userId,
                                       @Field("gpsDeviceId") String gpsDeviceId,
                                       @Field("vehicleNumber") String vehicleNumber,
                                       @Field("simNumber") String simNumber,
                                       @Field("imei") String imei,
                                       @Field("expireDate") String expireDate,
                                       @Field("portData") String portData,
                                       @Field("timeZoneId") String timeZoneId,
                                       @Field("event") String event,
                                       @Field("screenId") String screenId,
                                       @Field("view") String view,
                                       @Field("index") int index,
                                       @Field("language") String language);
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

    /** The trips of the user's vehicles from one geofence to the next over a range. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<GeofenceTripSummaryModel>>> getGeofenceTripSummary(@Field("action") String action,
                                                                                        @Field("userId") String userId,
                                                                                        @Field("fromDate") String fromDate,
                                                                                        @Field("toDate") String toDate);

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

    // ---- reports (stoppage, travel, vehicle info, RFID) ----

    /** One row per vehicle (narrowed by comma-separated branch ids) over a range: its stops and their total time. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Single<ApiResponse<ArrayList<StoppageSummaryItem>>> getStoppageSummary(@Field("action") String action,
                                                                         @Field("userId") String userId,
                                                                         @Field("fromDate") String fromDate,
                                                                         @Field("toDate") String toDate,
                                                                         @Field("branchId") String branchId,
                                                                         @Field("event") String event,
                                                                         @Field("screenId") String screenId,
                                                                         @Field("view") String view,
                                                                         @Field("index") int index,
                                                                         @Field("projectId") String projectId);

    /** The stops of one vehicle over a range (dd-MM-yyyy HH:mm:ss). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Single<ApiResponse<ArrayList<StopReportDetailItem>>> getStopDetailSummary(@Field("action") String action,
                                                                            @Field("userId") String userId,
                                                                            @Field("vehicleId") int vehicleId,
                                                                            @Field("fromDate") String fromDate,
                                                                            @Field("toDate") String toDate,
                                                                            @Field("event") String event,
                                                                            @Field("screenId") String screenId,
                                                                            @Field("view") String view,
                                                                            @Field("index") int index,
                                                                            @Field("projectId") String projectId);

    /** One row per vehicle (narrowed by comma-separated branch ids) over a range: distance, running time, speeds. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Single<ApiResponse<ArrayList<TravelSummaryItem>>> getTravelSummary(@Field("action") String action,
                                                                     @Field("userId") String userId,
                                                                     @Field("fromDate") String fromDate,
                                                                     @Field("toDate") String toDate,
                                                                     @Field("branchId") String branchId,
                                                                     @Field("event") String event,
                                                                     @Field("screenId") String screenId,
                                                                     @Field("view") String view,
                                                                     @Field("index") int index,
                                                                     @Field("projectId") String projectId);

    /** One row per day of one vehicle's travel over a range: getTravelDetailSummary. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> getDetailReport(@Field("action") String action,
                                            @Field("userId") String userId,
                                            @Field("vehicleId") int vehicleId,
                                            @Field("fromDate") String fromDate,
                                            @Field("toDate") String toDate,
                                            @Field("event") String event,
                                            @Field("screenId") String screenId,
                                            @Field("view") String view,
                                            @Field("index") int index,
                                            @Field("projectId") String projectId);

    /** A report over a range without company or branch: getRFIDData. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> getReportData(@Field("action") String action,
                                          @Field("userId") String userId,
                                          @Field("fromDate") String fromDate,
                                          @Field("toDate") String toDate,
                                          @Field("event") String event,
                                          @Field("screenId") String screenId,
                                          @Field("view") String view,
                                          @Field("index") int index,
                                          @Field("projectId") String projectId);

    /** The user's vehicles with their driver, company, branch and tracking device. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<VehicleServiceBean>>> getVehicleServices(@Field("action") String action,
                                                                            @Field("userId") String userId);

    /**
     * Of the watched vehicles (parkingObjectData: a JSON array of {object_id, lat, lon, imei_no},
     * lat/lon where each was parked), those that have moved away from there.
     */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<ParkedObjectBean>>> requestData(@Field("action") String action,
                                                                    @Field("userId") String userId,
                                                                    @Field("parkingObjectData") String parkingObjectData,
                                                                    @Field("event") String event,
                                                                    @Field("screenId") String screenId,
                                                                    @Field("view") String view,
                                                                    @Field("index") Integer index,
                                                                    @Field("language") String language);

    // ---- playback ----

    /**
     * One vehicle's route from..to ("dd-MM-yyyy HH:mm:ss" in the user's zone): one row with PATH,
     * STOPPAGE, VECHICLEINFO, speed_limit, vehicle_type, speed_unit and, for a patrolman's device,
     * patrol_poi (its beat's points). Rows read raw.
     */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> getPlayBackData(@Field("action") String action,
                                            @Field("userId") String userId,
                                            @Field("vehicleId") int vehicleId,
                                            @Field("fromDate") String fromDate,
                                            @Field("toDate") String toDate,
                                            @Field("isFromPatrolMan") boolean isFromPatrolMan);

    // ---- live tracking ----

    /** The vehicle groups of the companies that have vehicles in the branches (null: any branch). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<GroupItem>>> getGroup(@Field("action") String action,
                                                           @Field("userId") String userId,
                                                           @Field("companyId") String companyId,
                                                           @Field("branchId") String branchId);

    /** The user's vehicles in the companies, groups and branches (comma-separated ids, null: all). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<VehicleItem>>> getAllVehicle(@Field("action") String action,
                                                                  @Field("userId") String userId,
                                                                  @Field("companyId") String companyId,
                                                                  @Field("groupId") String groupId,
                                                                  @Field("branchId") String branchId);

    /** The user's geofences (geotype, region, geoname, geopoint). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<GeofenceDataBean>>> getGeofenceData(@Field("action") String action,
                                                                         @Field("userId") String userId,
                                                                         @Field("event") String event,
                                                                         @Field("serverName") String serverName,
                                                                         @Field("view") String view,
                                                                         @Field("index") int index,
                                                                         @Field("sessionToken") String sessionToken);

    /**
     * The last position of each of the user's vehicles that reported one, narrowed by companies,
     * groups, vehicles and branches (comma-separated ids, null: all). The event "Filter" marks the
     * first request after the filter changed.
     */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<LiveTrackingItem>>> getLiveTrackingData(@Field("action") String action,
                                                                             @Field("userId") String userId,
                                                                             @Field("companyId") String companyId,
                                                                             @Field("groupId") String groupId,
                                                                             @Field("vehicleId") String vehicleId,
                                                                             @Field("branchId") String branchId,
                                                                             @Field("event") String event,
                                                                             @Field("serverName") String serverName,
                                                                             @Field("view") String view,
                                                                             @Field("index") String index,
                                                                             @Field("sessionToken") String sessionToken);

    /** getLiveTrackingData for every vehicle of the user, as the find-my-vehicle search lists them. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<LiveTrackingVehicleFind>>> getLiveTrackingData(@Field("action") String action,
                                                                                    @Field("userId") String userId,
                                                                                    @Field("event") String event,
                                                                                    @Field("screenId") String screenId,
                                                                                    @Field("view") String view,
                                                                                    @Field("index") int index,
                                                                                    @Field("sessionToken") String sessionToken);

    /** getLiveTrackingData with its rows read raw (VEHICLE_ID, VEHICLE_NUMBER, LAT, LON ...). */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Call<DashboardResponse> getLiveTracking(@Field("action") String action,
                                            @Field("userId") String userId,
                                            @Field("companyId") String companyId,
                                            @Field("groupId") String groupId,
                                            @Field("vehicleId") String vehicleId,
                                            @Field("branchId") String branchId,
                                            @Field("event") String event,
                                            @Field("serverName") String serverName,
                                            @Field("view") String view,
                                            @Field("index") String index,
                                            @Field("sessionToken") String sessionToken);

    /** Whether the user's maps show the geofences. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<DashboardResponse> setGeofenceTooltip(@Field("action") String action,
                                                     @Field("userId") String userId,
                                                     @Field("geofence") boolean geofence);

    /**
     * One vehicle's tooltip: where it is and today's travel; the type is the app's ("VTS") or the
     * weapon map's ("WEAPON", which adds the soldiers in DRIVER_INFO). Rows read raw.
     */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Single<DashboardResponse> getToolTipData(@Field("action") String action,
                                             @Field("userId") String userId,
                                             @Field("vehicleId") String vehicleId,
                                             @Field("type") String type);

    /** getToolTipData, observed and typed. */
    @FormUrlEncoded
    @POST(ENDPOINT)
    Observable<ApiResponse<ArrayList<TooltipItem>>> getTooltipData(@Field("action") String action,
                                                                   @Field("userId") String userId,
                                                                   @Field("vehicleId") String vehicleId,
                                                                   @Field("type") String type);
}
