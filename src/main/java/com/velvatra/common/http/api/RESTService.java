/*
 * Declares the app's whole HTTP API as one Retrofit interface. Each abstract method pairs an HTTP
 * verb and a relative path with parameters that Retrofit places in the URL path, the query string,
 * a form-encoded body, a serialized body or request headers. Retrofit builds the implementation at
 * runtime, and calling a method only creates a Call; nothing reaches the network until the caller
 * runs execute() or enqueue() on it, and a Call runs once unless it is cloned. Most methods pass
 * the caller's token in an accessToken header, some add a schoolId header, and the interface keeps
 * no state. Many unrelated methods reuse the same short path, so the resource a method reaches
 * depends on the base URL of the Retrofit instance that created the proxy.
 */
package com.velvatra.common.http.api;

import androidx.annotation.Nullable;

import com.velvatra.common.bean.AddWorkPlanEntity;
import com.velvatra.common.bean.AnnouncementItemBean;
import com.velvatra.common.bean.AppListPhpBase;
import com.velvatra.common.bean.BedroomTabBean;
import com.velvatra.common.bean.ClassAuditBody;
import com.velvatra.common.bean.ErrorKaoQinApprovalBean;
import com.velvatra.common.bean.ErrorKaoQinFlowEntity;
import com.velvatra.common.bean.ErrorKaoQingEntity;
import com.velvatra.common.bean.FinishPlanEntity;
import com.velvatra.common.bean.HeadLinesDetailsEntity;
import com.velvatra.common.bean.HeadLinesSendPostEntity;
import com.velvatra.common.bean.HttpResultBase;
import com.velvatra.common.bean.KaoHeApprovalBean;
import com.velvatra.common.bean.KaoHeDetailsSubmitEntity;
import com.velvatra.common.bean.KaoHeTypeListEntity;
import com.velvatra.common.bean.KaoQinTongJIListDetailsEntity;
import com.velvatra.common.bean.KaoQinTongJIListEntity;
import com.velvatra.common.bean.LikeAndCommentsHLEntity;
import com.velvatra.common.bean.LoginCodeBean;
import com.velvatra.common.bean.ModifyTeachLogInfo;
import com.velvatra.common.bean.MySettingBean;
import com.velvatra.common.bean.NewGroupSimpleInfo;
import com.velvatra.common.bean.PermissionsEntity;
import com.velvatra.common.bean.PostTecheerInfoEntity;
import com.velvatra.common.bean.QianDaoConfigInfoEntity;
import com.velvatra.common.bean.QianDaoPostEntity;
import com.velvatra.common.bean.QiandoRecordEntity;
import com.velvatra.common.bean.RespnseFileEntity;
import com.velvatra.common.bean.SchoolInfoEntity;
import com.velvatra.common.bean.StudentNewEntity;
import com.velvatra.common.bean.StudentPayCostDetailsEntity;
import com.velvatra.common.bean.WifiInfoBean;
import com.velvatra.common.bean.WorkArrangeDetailsEntity;
import com.velvatra.common.bean.WorkArrangeListEntity;
import com.velvatra.common.db.bean.BedRoomsData;
import com.velvatra.common.db.bean.ClassDataChild;
import com.velvatra.common.db.bean.DormsData;
import com.velvatra.common.db.bean.DormsDataChild;
import com.velvatra.common.db.bean.DormsStudentData;
import com.velvatra.common.db.bean.Patrol;
import com.velvatra.common.db.bean.ReferClassRoomData;
import com.velvatra.common.db.bean.StudentData;
import com.velvatra.common.ease.db.LinkManData;
import com.velvatra.common.http.askfor.AskForDetail;
import com.velvatra.common.http.askfor.AskForStudentApproval;
import com.velvatra.common.http.askfor.AskForTeacherApproval;
import com.velvatra.common.http.askfor.AskForTeacherDetail;
import com.velvatra.common.http.askfor.CheckeListInfo;
import com.velvatra.common.http.askfor.NewsNageReasonInfo;
import com.velvatra.common.http.askfor.ResultSize;
import com.velvatra.common.http.askfor.StudentMineAskForInfo;
import com.velvatra.common.http.askfor.TeacherApprovalReasonReq;
import com.velvatra.common.http.askfor.TeacherLeaveApplyReq;
import com.velvatra.common.http.askfor.TeacherMineAskForInfo;
import com.velvatra.common.http.askfor.TecherPriseResp;
import com.velvatra.common.http.attendance.AttendStudentClass;
import com.velvatra.common.http.attendance.AttendStudentData;
import com.velvatra.common.http.attendance.AttendanceSetting;
import com.velvatra.common.http.attendance.CheckingInDetail;
import com.velvatra.common.http.attendance.MyClass;
import com.velvatra.common.http.attendance.MyWeekClass;
import com.velvatra.common.http.attendance.StatusReq;
import com.velvatra.common.http.attendance.TeacherAttendance;
import com.velvatra.common.http.attendance.TeacherAttendanceCensus;
import com.velvatra.common.http.attendance.TeacherAttendanceItem;
import com.velvatra.common.http.attendance.TeacherSign;
import com.velvatra.common.http.attendance.TeacherSignDetail;
import com.velvatra.common.http.conference.AddConferenceRoom;
import com.velvatra.common.http.conference.ConferenceDetail;
import com.velvatra.common.http.conference.MRAApprovalDto;
import com.velvatra.common.http.conference.MRAReleaseDto;
import com.velvatra.common.http.conference.WeeksPlans;
import com.velvatra.common.http.model.AllClassResp;
import com.velvatra.common.http.model.AnnouncementInfo;
import com.velvatra.common.http.model.AreaAndSchoolsResp;
import com.velvatra.common.http.model.AskForHandleDetail;
import com.velvatra.common.http.model.AskForRecordInfo;
import com.velvatra.common.http.model.AskTeacherInfo;
import com.velvatra.common.http.model.AskforAwayResp;
import com.velvatra.common.http.model.AttendanceDto;
import com.velvatra.common.http.model.BatchApprovalReq;
import com.velvatra.common.http.model.CarsouselInfo;
import com.velvatra.common.http.model.Categories;
import com.velvatra.common.http.model.ClassSimpleInfo;
import com.velvatra.common.http.model.CourseDetailResp;
import com.velvatra.common.http.model.CourseInfoResp;
import com.velvatra.common.http.model.CreateOfficialDocResp;
import com.velvatra.common.http.model.DoorkeeperQRCodeResp;
import com.velvatra.common.http.model.DoorkeeperRecordListResp;
import com.velvatra.common.http.model.DormTeacherQRResp;
import com.velvatra.common.http.model.EvduPointResp;
import com.velvatra.common.http.model.Examscore;
import com.velvatra.common.http.model.ExamscoreData;
import com.velvatra.common.http.model.FlowsResp;
import com.velvatra.common.http.model.FoldersResp;
import com.velvatra.common.http.model.GroupSimpleInfo;
import com.velvatra.common.http.model.HomeFunctions;
import com.velvatra.common.http.model.HomeInfo;
import com.velvatra.common.http.model.HomeInfos;
import com.velvatra.common.http.model.IdResp;
import com.velvatra.common.http.model.InformListResp;
import com.velvatra.common.http.model.InformOrganizationResp;
import com.velvatra.common.http.model.InformStatisticsListResp;
import com.velvatra.common.http.model.InformStatisticsSumResp;
import com.velvatra.common.http.model.InformSubmitReq;
import com.velvatra.common.http.model.JobsResp;
import com.velvatra.common.http.model.JobsResultSize;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.MailBoxResp;
import com.velvatra.common.http.model.MineApprovalDto;
import com.velvatra.common.http.model.MyAttenceInfo;
import com.velvatra.common.http.model.MyAttenceRecordInfo;
import com.velvatra.common.http.model.MyAttenceStatusInfo;
import com.velvatra.common.http.model.NewVeduCategoryClassify;
import com.velvatra.common.http.model.NewsInfo;
import com.velvatra.common.http.model.NewstuQrCode;
import com.velvatra.common.http.model.OderBody;
import com.velvatra.common.http.model.OfficialDocCreateReq;
import com.velvatra.common.http.model.PayOderInfo;
import com.velvatra.common.http.model.PriseCommitInfo;
import com.velvatra.common.http.model.PriseInfoResp;
import com.velvatra.common.http.model.RefreshIPTokenResp;
import com.velvatra.common.http.model.ResultIntResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.SchoolInfo;
import com.velvatra.common.http.model.SearchGroupResp;
import com.velvatra.common.http.model.SearchPersonResp;
import com.velvatra.common.http.model.ShareUserResp;
import com.velvatra.common.http.model.StuBackDormRecordResp;
import com.velvatra.common.http.model.StudentAttend;
import com.velvatra.common.http.model.StudentAttendNum;
import com.velvatra.common.http.model.StudentDataReq;
import com.velvatra.common.http.model.StudentDataResp;
import com.velvatra.common.http.model.StudentDetailResp;
import com.velvatra.common.http.model.StudyRemenberResp;
import com.velvatra.common.http.model.SubmitTeachLogInfo;
import com.velvatra.common.http.model.SubmitTeachLogResp;
import com.velvatra.common.http.model.TeachLogDetailResp;
import com.velvatra.common.http.model.TeachLogItemInfo;
import com.velvatra.common.http.model.TeachLogListInfo;
import com.velvatra.common.http.model.TeachLogStatisticsResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.http.model.ValidateResp;
import com.velvatra.common.http.model.VeduCategoryClassify;
import com.velvatra.common.http.model.VeduKeyword;
import com.velvatra.common.http.model.VeduRanks;
import com.velvatra.common.http.model.VeduTags;
import com.velvatra.common.http.model.WageInquiryList;
import com.velvatra.common.http.model.WageInquiryResp;
import com.velvatra.common.http.model.cusattnform.JieciInfo;
import com.velvatra.common.http.model.cusattnform.XunkeRecordInfo;
import com.velvatra.common.http.model.cusattnform.XunkeSubmitInfo;
import com.velvatra.common.http.model.cusattnform.cusAttnForm;
import com.velvatra.common.http.model.dgsx.CompanyInfo;
import com.velvatra.common.http.model.dgsx.DgGqpxInfo;
import com.velvatra.common.http.model.dgsx.DgPJInfo;
import com.velvatra.common.http.model.dgsx.DgReportInfo;
import com.velvatra.common.http.model.dgsx.DgReportTJInfo;
import com.velvatra.common.http.model.dgsx.DgSginDaysInfo;
import com.velvatra.common.http.model.dgsx.DgSginInfo;
import com.velvatra.common.http.model.dgsx.DgSginSubInfo;
import com.velvatra.common.http.model.dgsx.DgSginTeaInfo;
import com.velvatra.common.http.model.dgsx.DgStuInfo;
import com.velvatra.common.http.model.dgsx.DgSubReportInfo;
import com.velvatra.common.http.model.dgsx.MyDgDetailInfo;
import com.velvatra.common.http.model.dgsx.MyDgItemInfo;
import com.velvatra.common.http.model.dgsx.MyDgPeiXunInfo;
import com.velvatra.common.http.model.dgsx.TeacherInfo;
import com.velvatra.common.http.model.jilvmodel.JilvApprovalInfo;
import com.velvatra.common.http.model.jilvmodel.JilvApprovalSubmitInfo;
import com.velvatra.common.http.model.jilvmodel.JilvCommitInfo;
import com.velvatra.common.http.model.jilvmodel.JilvDetailInfo;
import com.velvatra.common.http.model.jilvmodel.JilvInfo;
import com.velvatra.common.http.model.jilvmodel.JilvSubmitInfo;
import com.velvatra.common.http.model.teachevaluate.EvaluateDetailInfo;
import com.velvatra.common.http.model.teachevaluate.EvaluationQuestionInfo;
import com.velvatra.common.http.model.teachevaluate.MyGroupInfo;
import com.velvatra.common.http.model.teachevaluate.SemesterInfo;
import com.velvatra.common.http.model.teachevaluate.StuEvaluateTeacherListResp;
import com.velvatra.common.http.model.teachevaluate.StuEvaluationDetailInfo;
import com.velvatra.common.http.model.teachevaluate.StuSubmitEvaluationReq;
import com.velvatra.common.http.model.teachevaluate.SubmitEvaluationReq;
import com.velvatra.common.http.model.teachevaluate.TeachEvaluateListInfo;
import com.velvatra.common.http.officedoc.CurrentTime;
import com.velvatra.common.http.officedoc.MineApprovalInfoDto;
import com.velvatra.common.http.officedoc.OfficialDocApprovalReasonReq;
import com.velvatra.common.http.officedoc.OfficialDocDetail;
import com.velvatra.common.http.officedoc.OfficialDocSimDto;
import com.velvatra.common.http.officedoc.WeeksPlan;
import com.velvatra.common.http.trainroom.ChooseTrainRoom;
import com.velvatra.common.http.trainroom.DeReApprovalDto;
import com.velvatra.common.http.trainroom.DeReReleaseDto;
import com.velvatra.common.http.trainroom.Equipment;
import com.velvatra.common.http.trainroom.RemarkDetail;
import com.velvatra.common.http.trainroom.RepairDetail;
import com.velvatra.common.http.trainroom.TrainApplyReq;
import com.velvatra.common.http.trainroom.TrainApprovalReasonReq;
import com.velvatra.common.http.trainroom.TrainRepairApplyReq;
import com.velvatra.common.http.trainroom.TrainingRoomApply;
import com.velvatra.common.http.trainroom.TrainingRoomApprove;
import com.velvatra.common.http.trainroom.TrainingRoomDetail;
import com.velvatra.common.http.zone.AddComment;
import com.velvatra.common.http.zone.AddZone;
import com.velvatra.common.http.zone.ImageUploadToken;
import com.velvatra.common.http.zone.TopUser;
import com.velvatra.common.http.zone.ZoneAboutMe;
import com.velvatra.common.http.zone.ZoneCommentList;
import com.velvatra.common.http.zone.ZoneComments;
import com.velvatra.common.http.zone.ZoneCount;
import com.velvatra.common.http.zone.ZoneDataCount;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.http.zone.ZoneZanList;
import com.velvatra.common.http.zone.ZoneZanResp;
import com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface RESTService {

    //-------------------------------------------------------------------------------------------
    // SMS
    @FormUrlEncoded
    @POST("sms/validity")
    Call<ResultResp> validity(@Field("phone") String phone, @Field("code") String code);


    //-------------------------------------------------------------------------------------------
    // FILES
    @FormUrlEncoded
    @POST("files/validity")
    Call<ResultResp> validityMy(@Path("path") String path, @Field("files") String photoPath, @Header("accessToken") String token);


    //-------------------------------------------------------------------------------------------
    // ACCOUNTS
    @POST("register")
    @FormUrlEncoded
    Call<IdResp> register(@Field("account") String account, @Field("password") String password, @Field("type") int type, @Field("phone") String phone);

    /**
     * Sends phone, accountId and key as form fields. Like the other guide and sms calls near it,
     * it has no accessToken header.
     */
    @POST("guide/bundling")
    @FormUrlEncoded
    Call<ResultResp> bundling(@Field("phone") String phone, @Field("accountId") String accountId, @Field("key") String key);

    /**
     * Posts name, no and schoolId as form fields, without a token, and Retrofit converts the reply
     * into a ValidateResp.
     */
    @FormUrlEncoded
    @POST("guide/validate")
    Call<ValidateResp> validate(@Field("name") String name, @Field("no") String no, @Field("schoolId") String schoolId);

    /**
     * This is the first of four methods that post to the same login path. This one sends
     * clientType, account, password, terminalCode and terminalType, and it sends neither checkCode
     * nor pushToken.
     */
    @POST("login")
    @FormUrlEncoded
    Call<LoginResp> login(@Field("clientType") String clientType, @Field("account") String account, @Field("password") String password, @Field("terminalCode") String terminalCode, @Field("terminalType") String terminalType);

    /**
     * Same request as the login above, plus a checkCode field placed between password and
     * terminalCode. Every argument is a String, so a swapped argument still compiles and is sent
     * under the wrong field name; callers must follow the declared order.
     */
    @POST("login")
    @FormUrlEncoded
    Call<LoginResp> login(@Field("clientType") String clientType, @Field("account") String account, @Field("password") String password,
                          @Field("checkCode") String checkCode, @Field("terminalCode") String terminalCode,
                          @Field("terminalType") String terminalType);

    /**
     * A GET that puts the account in the query string and sends no token. Its reply is a
     * LoginCodeBean, while the login posts carry a check code only as a form field.
     */
    @GET("login/code")
    Call<LoginCodeBean> login_code(@Query("account") String account);

    /**
     * Adds a pushToken form field to the login. The argument order is clientType, account,
     * password, pushToken, terminalCode, terminalType.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResp> login_new(@Field("clientType") String clientType, @Field("account") String account, @Field("password") String password,
                              @Field("pushToken") String pushToken, @Field("terminalCode") String terminalCode, @Field("terminalType") String terminalType);
    /**
     * The widest login variant, carrying both checkCode and pushToken. It takes seven String
     * arguments, so the compiler cannot catch a misplaced one, and the field order on the wire
     * follows the parameter order.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResp> login_new(@Field("clientType") String clientType, @Field("account") String account, @Field("password") String password,
                              @Field("checkCode") String checkCode, @Field("pushToken") String pushToken, @Field("terminalCode") String terminalCode,
                              @Field("terminalType") String terminalType);

    /**
     * A GET to loginout that carries only the token header. It has no body and no query
     * parameters.
     */
    @GET("loginout")
    Call<ResultResp> logout(@Header("accessToken") String token);

    /**
     * Same loginout request with pushToken added to the query string. If pushToken is null,
     * Retrofit omits it and the request is the same as logout.
     */
    @GET("loginout")
    Call<ResultResp> logout_new(@Header("accessToken") String token,@Query("pushToken") String pushToken);

    /**
     * The accountId is written into the path and URL-encoded by Retrofit. The old and new
     * passwords travel as form fields in the PUT body.
     */
    @PUT("accounts/{accountId}/pwd")
    @FormUrlEncoded
    Call<ResultResp> resetPwd(@Path("accountId") String accountId, @Field("oldPwd") String oldpwd, @Field("newPwd") String newPwd, @Header("accessToken") String token);

    /**
     * Identifies the account by phone and smsCode instead of an account id and old password. It
     * therefore sends no token and has no path parameter.
     */
    @PUT("accounts/pwd")
    @FormUrlEncoded
    Call<ResultResp> resetCodePwd(@Field("phone") String phone, @Field("smsCode") String smsCode, @Field("newPwd") String newpwd);

    /**
     * A PUT of the new phone and an smsCode as form fields to the account's phone path, with the
     * token in the header.
     */
    @PUT("accounts/{accountId}/phone")
    @FormUrlEncoded
    Call<ResultResp> rebindMobile(@Path("accountId") String accountId, @Field("phone") String phone, @Field("smsCode") String smsCode, @Header("accessToken") String token);

    /**
     * smsType is a boxed Integer. Passing null drops the field from the form body, while any
     * number is sent as its decimal text, e.g. 2 becomes smsType=2.
     */
    @POST("sms")
    @FormUrlEncoded
    Call<ResultResp> getnote(@Field("phone") String phone, @Field("smsType") Integer smsType, @Header("accessToken") String token);

    /**
     * Form-encodes iqId and sends both the accessToken and schoolId headers. The reply is read as
     * a RefreshIPTokenResp.
     */
    @FormUrlEncoded
    @PUT("/v0.1/refresh/iqToken")
    Call<RefreshIPTokenResp> refreshIPToken(@Field("iqId") String iqId, @Header("accessToken") String token, @Header("schoolId") String schoolId);


    //-------------------------------------------------------------------------------------------
    // STUDENT
    @GET("users/{accountId}")
    Call<UserInfo> userInfo(@Path("accountId") String accountId, @Header("accessToken") String token);

    /**
     * Pages one student's teacher contacts. Here the token comes before accountId, and pageSize
     * comes before pageNum, which is the reverse of the VEDU methods further down.
     */
    @GET("students/{accountId}/teachers/contacts")
    Call<ListResp<LinkManData>> getTeacher(@Header("accessToken") String token,@Path("accountId") String accountId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Form PUT of a student's phone and photo. If either argument is null, that field is left out
     * of the body rather than sent empty.
     */
    @FormUrlEncoded
    @PUT("students/{accountId}")
    Call<ResultResp> modifyStudentInfo(@Path("accountId") String accountId, @Field("phone") String phone, @Field("photo") String photo, @Header("accessToken") String token);

    /**
     * Deletes one student by id and sends the schoolId header next to the token.
     */
    @DELETE("students/{studentId}")
    Call<ResultResp> deleteStudentInfo(@Path("studentId") String studentId, @Header("accessToken") String token, @Header("schoolId") String schoolId);

    /**
     * Reads teachers/{accountId}/dorms as a whole list of DormsData, without paging.
     */
    @GET("teachers/{accountId}/dorms")
    Call<List<DormsData>> getdorms(@Header("accessToken") String token, @Path("accountId") String accountId);

    /**
     * Same path as getdorms, but Retrofit converts the reply into BedRoomsData items. The two
     * methods are two typed views of one endpoint.
     */
    @GET("teachers/{accountId}/dorms")
    Call<List<BedRoomsData>> getdormsList(@Header("accessToken") String token, @Path("accountId") String accountId);

    /**
     * Student search filtered by keyword and ril, with pageSize and pageNum both always sent
     * because they are primitives.
     */
    @GET("students")
    Call<ListResp<LinkManData>> searchStudent(@Header("accessToken") String token, @Query("keyword") String keyword, @Query("ril") String ril, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Adds classIds to the search. Retrofit repeats an array query once per element, so {"a","b"}
     * becomes classIds=a&classIds=b, and a null array adds nothing.
     */
    @GET("students")
    Call<ListResp<LinkManData>> searchStudent1(@Header("accessToken") String token, @Query("keyword") String keyword, @Query("classIds") String[] classIds, @Query("ril") String ril, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    //-------------------------------------------------------------------------------------------
    // TEACHER
    @POST("teachers/{accountId}")
    Call<ResultResp> modifyTeacherInfo(@Path("accountId") String accountId, @Body PostTecheerInfoEntity postTecheerInfoEntity, @Header("accessToken") String token);

    /**
     * Deletes one teacher by id. Like deleteStudentInfo, it sends both the accessToken and
     * schoolId headers.
     */
    @DELETE("teachers/{teacherId}")
    Call<ResultResp> deleteTeacherInfo(@Path("teacherId") String teacherId, @Header("accessToken") String token, @Header("schoolId") String schoolId);

    /**
     * Searches teachers with the same keyword, ril and paging parameters that searchStudent uses.
     */
    @GET("teachers")
    Call<ListResp<LinkManData>> searchTeacher(@Header("accessToken") String token, @Query("keyword") String keyword, @Query("ril") String ril, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);


    //-------------------------------------------------------------------------------------------
    // CLASSES
    @GET("teachers/{accountId}/classes")
    Call<ListResp<AllClassResp>> getclass(@Header("accessToken") String token, @Path("accountId") String accountId, @Query("pageSize") int pageSize,
                                          @Query("pageNum") int pageNum);

    /**
     * Pages a class's contacts as LinkManData. This path differs from the
     * classes/{classId}/students path used by the next two methods.
     */
    @GET("classes/{classId}/contacts")
    Call<ListResp<LinkManData>> getclassStudent(@Header("accessToken") String token, @Path("classId") String classId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Pages every student of one class as StudentData records.
     */
    @GET("classes/{classId}/students")
    Call<ListResp<StudentData>> getclassAllStudent(@Header("accessToken") String token, @Path("classId") String classId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Same path as getclass, but each page is converted into ReferClassRoomData instead of
     * AllClassResp.
     */
    @GET("teachers/{accountId}/classes")
    Call<ListResp<ReferClassRoomData>> getreferclass(@Header("accessToken") String token, @Path("accountId") String accountId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * A third typed view of classes/{classId}/students, here converted into
     * ClassSimpleInfo.GroupUserInfo pages.
     */
    @GET("classes/{classId}/students")
    Call<ListResp<ClassSimpleInfo.GroupUserInfo>> getclassStudentNew(@Header("accessToken") String token, @Path("classId") String classId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);
    /**
     * Lists one dormitory's students in a single reply, without paging.
     */
    @GET("dorms/{dormId}/students")
    Call<List<StudentData>> getdormstudent(@Header("accessToken") String token, @Path("dormId") String dormId);

    /**
     * Overload that adds a query parameter whose wire name is id, even though the Java parameter
     * is called classId.
     */
    @GET("dorms/{dormId}/students")
    Call<List<StudentData>> getdormstudent(@Header("accessToken") String token, @Path("dormId") String dormId, @Query("id") String classId);

    /**
     * Pages all classes filtered by an int type. Because type is primitive, it is always present,
     * e.g. type=0.
     */
    @GET("classes")
    Call<ListResp<AllClassResp>> getAllClass(@Header("accessToken") String token, @Query("type") int type, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Adds a keyword to the class listing. A null keyword sends the same request as the overload
     * above.
     */
    @GET("classes")
    Call<ListResp<AllClassResp>> getAllClass(@Header("accessToken") String token, @Query("keyword") String keyword, @Query("type") int type, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Uses the mine segment instead of an account id. The token header is the only thing that
     * identifies the teacher.
     */
    @GET("teachers/mine/classes")
    Call<ListResp<AllClassResp>> getMyClass(@Header("accessToken") String token, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Same teachers/mine/classes request, with pages read as ClassSimpleInfo.
     */
    @GET("teachers/mine/classes")
    Call<ListResp<ClassSimpleInfo>> getClassNew(@Header("accessToken") String token, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * A PUT that carries everything in the query string and has no body. classIds repeats once per
     * array element, next to a single teacherId.
     */
    @PUT("classes/teacher/bind")
    Call<ResultResp> bindClass(@Query("teacherId") String teacherId, @Query("classIds") String[] classIds, @Header("accessToken") String token);

    /**
     * Unbinds through DELETE on the same bind path. It takes a single classId rather than the
     * array used for binding.
     */
    @DELETE("classes/teacher/bind")
    Call<ResultResp> deleteClass(@Query("teacherId") String teacherId, @Query("classId") String classId, @Header("accessToken") String token);

    /**
     * Pages every dorm as DormsData.
     */
    @GET("dorms")
    Call<ListResp<DormsData>> getAlldorms(@Header("accessToken") String token, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Binds dorms to a teacher. dormIds repeats per element, and buildingName and the int type
     * also go into the query string.
     */
    @PUT("dorms/bind")
    Call<ResultResp> bindBedRooms(@Header("accessToken") String token, @Query("teacherId") String teacherId, @Query("dormIds") String[] dormIds, @Query("buildingName") String buildingName, @Query("type") int type);

    //-------------------------------------------------------------------------------------------
    // TEACHING CLASSES
    @GET("teachingClass")
    Call<ListResp<AllClassResp>> getJiaoXueBanDmAllClass(@Header("accessToken") String token, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Filters the teaching-class listing by className. A null className produces the same request
     * as the overload before it.
     */
    @GET("teachingClass")
    Call<ListResp<AllClassResp>> getJiaoXueBanDmAllClass(@Header("accessToken") String token, @Query("className") String className, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Pages the students of one teaching class under the singular teachingClass prefix.
     */
    @GET("teachingClass/{classId}/students")
    Call<ListResp<StudentData>> getJiaoXueBanDmClassAllStudent(@Header("accessToken") String token, @Path("classId") String classId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Uses the plural teachingClasses prefix, unlike its neighbours, and places both classId and
     * date in the path. The date string is inserted as given, URL-encoded.
     */
    @GET("teachingClasses/{classId}/date/{date}")
    Call<List<AttendanceDto>> getJiaoXueBanDmClassReferData(@Header("accessToken") String token, @Path("classId") String classId, @Path("date") String date);

    /**
     * Pages teaching classes under the mine segment, so the token header identifies the teacher.
     */
    @GET("teachingClass/mine/classes")
    Call<ListResp<AllClassResp>> getJiaoXueBanDmMyClass(@Header("accessToken") String token, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * lessonNo is an int written into the path, e.g. 3 gives .../lessons/3. The reply is read as
     * DormsStudentData.
     */
    @GET("teachingClasses/{classId}/date/{date}/lessons/{lessonNo}")
    Call<DormsStudentData> getJiaoXueBanDmStatus(@Header("accessToken") String token, @Path("classId") String classId, @Path("date") String date, @Path("lessonNo") int lessonNo);

    /**
     * Same query-only PUT as bindClass, under the teachingClass prefix.
     */
    @PUT("teachingClass/teacher/bind")
    Call<ResultResp> bindJiaoXueBanDmClass(@Query("teacherId") String teacherId, @Query("classIds") String[] classIds, @Header("accessToken") String token);

    /**
     * Unbinds a single teaching class from a teacher through DELETE on the bind path.
     */
    @DELETE("teachingClass/teacher/bind")
    Call<ResultResp> deleteJiaoXueBanDmClass(@Query("teacherId") String teacherId, @Query("classId") String classId, @Header("accessToken") String token);

    /**
     * Each List field repeats its name once per entry, so late=[s1,s2] yields late=s1&late=s2. An
     * empty or null list sends no field of that name, so the body only carries the categories that
     * have entries.
     */
    @FormUrlEncoded
    @POST("teachingClass/status")
    Call<ResultResp> jiaoXueBanDmstatus(@Header("accessToken") String token, @Field("classId") String classId, @Field("date") String date, @Field("lessonNo") int lessonNo,
                                        @Field("late") List<String> late, @Field("absence") List<String> absence, @Field("leaveEarly") List<String> leaveEarly, @Field("punish") List<String> punish);

    //-------------------------------------------------------------------------------------------
    // WORKMATES
    @GET("teachers/{accountId}/contacts")
    Call<ListResp<LinkManData>> workmate(@Header("accessToken") String token, @Path("accountId") String accountId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    //-------------------------------------------------------------------------------------------
    // ORGANIZATIONS
    @GET("groups/org/simple")
    Call<ListResp<GroupSimpleInfo>> getsimple(@Header("accessToken") String token, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Reads organization users wrapped in an HttpResultBase holding an ArrayList, with only the
     * token header.
     */
    @GET("groups/org/users")
    Call<HttpResultBase<ArrayList<NewGroupSimpleInfo>>> new_getsimple(@Header("accessToken") String accessToken);
    /**
     * Same request plus a keyword query parameter, whose Java name is name.
     */
    @GET("groups/org/users")
    Call<HttpResultBase<ArrayList<NewGroupSimpleInfo>>> new_getsimple(@Header("accessToken") String accessToken, @Query("keyword") String name);

    @POST("teacher/classes")
    Call<HttpResultBase<ArrayList<ClassSimpleInfo>>> new_getclassStudent(@Header("accessToken") String token);

    /**
     * Pages the users of one group, read as GroupSimpleInfo.GroupUserInfo.
     */
    @GET("groups/{groupId}/users")
    Call<ListResp<GroupSimpleInfo.GroupUserInfo>> getsimpleUserinfo(@Header("accessToken") String token, @Path("groupId") String groupId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);


    //-------------------------------------------------------------------------------------------
    // VEDU
    @GET("home/category/all")
    Call<HttpResultBase<List<NewVeduCategoryClassify>>> getVeduCloudClassifyAll(@Header("accessToken") String token, @Header("schoolId") String schoolId);

    /**
     * Filters categories by parentId and an int type. It is overloaded further down by a
     * token-only variant on the same path.
     */
    @GET("home/category")
    Call<List<VeduCategoryClassify>> getVeduCloudClassify(@Header("accessToken") String token, @Query("parentId") String parentId, @Query("type") int type);

    /**
     * Lists categories with no parameter other than the token.
     */
    @GET("home/categories")
    Call<List<Categories>> getVeduCloudList(@Header("accessToken") String token);

    /**
     * Lists the tags of one category. In this section the token is usually the last parameter.
     */
    @GET("tags")
    Call<List<VeduTags>> getTags(@Query("categoryId") String categoryId, @Header("accessToken") String token);

    /**
     * Fetches the rank list with only the token and returns a plain list of VeduRanks.
     */
    @GET("rank")
    Call<List<VeduRanks>> getRanks(@Header("accessToken") String token);

    /**
     * Token-only overload of getVeduCloudClassify. It hits home/category without parentId or type.
     */
    @GET("home/category")
    Call<List<VeduCategoryClassify>> getVeduCloudClassify(@Header("accessToken") String token);

    /**
     * Pages course records. From here on in this section, pageNum comes before pageSize.
     */
    @GET("records")
    Call<StudyRemenberResp> getCourseRcords(@Query("pageNum") int pageNum, @Query("pageSize") int pageSiz, @Header("accessToken") String token);

    /**
     * Deletes by courseId on courses/{courseId}. getCourseDetail reads that same path with GET.
     */
    @DELETE("courses/{courseId}")
    Call<ResultResp> deleteRecord(@Path("courseId") String courseId, @Header("accessToken") String token);

    /**
     * Deletes one share, addressed by the objectId in the path.
     */
    @DELETE("share/{objectId}")
    Call<ResultResp> deleteShare(@Path("objectId") String objectId, @Header("accessToken") String token);

    /**
     * Pages the caller's own shares as FoldersResp.
     */
    @GET("share/my")
    Call<ListResp<FoldersResp>> findShare(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Pages the class shares, read into the same FoldersResp type as findShare.
     */
    @GET("share/classes")
    Call<ListResp<FoldersResp>> findClassShare(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Pages the users who share content, as ShareUserResp.
     */
    @GET("share/users")
    Call<ListResp<ShareUserResp>> findUsersShare(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Overload that filters the sharing users by teacherName. A null teacherName produces the same
     * request as the overload above.
     */
    @GET("share/users")
    Call<ListResp<ShareUserResp>> findUsersShare(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("teacherName") String teacherName, @Header("accessToken") String token);

    /**
     * Pages the shared files of one user, with that user's accountId placed in the path.
     */
    @GET("share/users/{accountId}")
    Call<ListResp<FoldersResp>> findUsersShareFile(@Path("accountId") String accountId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Creates a share with a POST that has no body. The new id comes back in an IdResp.
     */
    @POST("share/{objectId}")
    Call<IdResp> createShare(@Path("objectId") String objectId, @Header("accessToken") String token);

    /**
     * Pages the contents of one private folder identified by objectId.
     */
    @GET("private/{objectId}")
    Call<ListResp<FoldersResp>> findMy(@Path("objectId") String objectId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Deletes one private item by objectId.
     */
    @DELETE("private/{objectId}")
    Call<ResultResp> deleteMy(@Path("objectId") String objectId, @Header("accessToken") String token);

    /**
     * Renames a private item. The new name is sent as the newName form field of a PUT.
     */
    @PUT("private/{objectId}")
    @FormUrlEncoded
    Call<ResultResp> renameMy(@Path("objectId") String objectId, @Field("newName") String newName, @Header("accessToken") String token);

    /**
     * Creates a folder below parentObjectId. The reply is read as a list of FoldersResp rather
     * than a single id.
     */
    @POST("private/{parentObjectId}")
    @FormUrlEncoded
    Call<List<FoldersResp>> createMy(@Path("parentObjectId") String objectId, @Field("folderName") String folderName, @Header("accessToken") String token);

    /**
     * Checks one course against favorites and reads the answer as a ResultIntResp.
     */
    @GET("favorites")
    Call<ResultIntResp> checkVeduFavorite(@Query("courseId") String courseId, @Header("accessToken") String token);

    /**
     * Adds a favorite by form-posting courseId to coll.
     */
    @POST("coll")
    @FormUrlEncoded
    Call<ResultResp> addVeduFavorite(@Field("courseId") String courseId, @Header("accessToken") String token);

    /**
     * Removes favorites in bulk. Each id in the list becomes its own courseId query parameter on
     * the DELETE, e.g. [7,9] gives courseId=7&courseId=9.
     */
    @DELETE("coll")
    Call<ResultResp> deleteVeduFavorite(@Query("courseId") List<String> courseIds, @Header("accessToken") String token);

    /**
     * Pages the favorites stored under coll as CourseInfoResp.
     */
    @GET("coll")
    Call<ListResp<CourseInfoResp>> getVeduFavorites(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Only a token is sent to the bare list path, which several other methods here also use.
     */
    @GET("list")
    Call<ListResp<VeduKeyword>> getHotKeyWord(@Header("accessToken") String token);

    /**
     * columnType, tagId and rankId are primitive ints, so each is always sent, e.g. tagId=0, even
     * when the caller means "no filter".
     */
    @GET("courses")
    Call<ListResp<CourseInfoResp>> getMoreCourseList(@Query("categoryId") String categoryId, @Query("columnType") int columnType, @Query("tagId") int tagId, @Query("rankId") int rankId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Reads one course. The int type and the paging parameters are always sent in the query.
     */
    @GET("courses/{courseId}")
    Call<CourseDetailResp> getCourseDetail(@Path("courseId") String courseId, @Query("type") int type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Search variant of getMoreCourseList. It sends kw in place of tagId, keeps categoryId,
     * columnType and rankId, and a null kw is omitted.
     */
    @GET("courses")
    Call<ListResp<CourseInfoResp>> searchCourseList(@Query("categoryId") String categoryId, @Query("kw") String kw, @Query("columnType") int columnType, @Query("rankId") int rankId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * A PUT to count/{courseId} with no body. The course id is the only data sent besides the
     * token.
     */
    @PUT("count/{courseId}")
    Call<ResultResp> addPlayCount(@Path("courseId") String courseId, @Header("accessToken") String token);

    //视频播放次数
    @POST("count")
    Call<PriseCommitInfo> commitPlayerStopCount(@Body EvduPointResp evduPointResp, @Header("accessToken") String token);

    /**
     * Serializes the TecherPriseResp object as the request body. The reply uses the same
     * PriseCommitInfo type as the count post just above.
     */
    @POST("save")
    Call<PriseCommitInfo> addPriseComments(@Body TecherPriseResp techerPriseResp, @Header("accessToken") String token);


    /**
     * Pages entries for one materialId from the shared list path.
     */
    @GET("list")
    Call<PriseInfoResp> getPriseDetail(@Query("materialId") String materialId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Posts an OderBody object as the body and reads the reply as PayOderInfo.
     */
    @POST("orders/pay")
    Call<PayOderInfo> getOderInfoService(@Body OderBody oderBody, @Header("accessToken") String token);

    //-------------------------------------------------------------------------------------------
    // PATROLS
    @GET("patrol/result/batch")
    Call<List<Patrol>> getAlldormstatus(@Header("accessToken") String token, @Query("roomIds") String roomIds, @Query("date") String date);

    /**
     * Patrol result for one room on one date. The room id goes in the path and the date in the
     * query.
     */
    @GET("patrol/result/roomIds/{roomId}")
    Call<Patrol> getdormstatus(@Header("accessToken") String token, @Path("roomId") String roomId, @Query("date") String date);

    /**
     * Same as getdormstatus but keyed by classId, returning one Patrol.
     */
    @GET("patrol/result/classId/{classId}")
    Call<Patrol> getClassdDormstatus(@Header("accessToken") String token, @Path("classId") String classId, @Query("date") String date);

    /**
     * Per-student detail for a class's patrol on a date, read as DormsStudentData.
     */
    @GET("patrol/resultdetail/classId/{classId}")
    Call<DormsStudentData> getclassdormstudentstatus(@Header("accessToken") String token, @Path("classId") String classId, @Query("date") String date);

    /**
     * Per-student detail for one room on a date.
     */
    @GET("patrol/resultdetail/roomIds/{roomId}")
    Call<DormsStudentData> getdormstudentstatus(@Header("accessToken") String token, @Path("roomId") String roomId, @Query("date") String date);

    /**
     * Overload that adds an id query parameter, filled from the Java dormId argument.
     */
    @GET("patrol/resultdetail/roomIds/{roomId}")
    Call<DormsStudentData> getdormstudentstatus(@Header("accessToken") String token, @Path("roomId") String roomId , @Query("date") String date, @Query("id") String dormId);

    /**
     * classIds is a single String here, not an array, so it is sent as one classIds parameter. Any
     * joining of several ids must be done by the caller.
     */
    @GET("patrol/result/batch/class")
    Call<List<Patrol>> getAllClassdormstatus(@Header("accessToken") String token, @Query("classIds") String classIds, @Query("date") String date);

    /**
     * The whole relative path is the attnId value. The StatusReq object is serialized as the PUT
     * body.
     */
    @PUT("{attnId}")
    Call<ResultResp> updateCunces(@Path("attnId") String attnId, @Body StatusReq req, @Header("accessToken") String accessToken);

    /**
     * Keeps the trailing slash of student/sign/. It sends both headers, paging, and begin and date
     * queries.
     */
    @GET("student/sign/")
    Call<ListResp<QiandoRecordEntity>> students_qiandao_getSignRecord(@Header("accessToken") String accessToken, @Header("schoolId") String schoolId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum, @Query("begin") String begin, @Query("date") String date);

    /**
     * Reads the sign configuration as a plain list, using the accessToken and schoolId headers.
     */
    @GET("student/sign/config")
    Call<List<QianDaoConfigInfoEntity>> students_qiandao_configInfo(@Header("accessToken") String accessToken, @Header("schoolId") String schoolId);

    /**
     * Posts a QianDaoPostEntity body to the same student/sign/ path that
     * students_qiandao_getSignRecord reads with GET.
     */
    @POST("student/sign/")
    Call<ResultResp> students_qiandao_Sign(@Header("accessToken") String accessToken, @Body QianDaoPostEntity qianDaoPostEntity, @Header("schoolId") String schoolId);

    //-------------------------------------------------------------------------------------------
    // LEAVE
    @POST("request")
    @FormUrlEncoded
    Call<IdResp> askForApply(@Header("accessToken") String token, @Field("type") int type, @Field("out") int out, @Field("reason") String reason, @Field("startTime") String startTime, @Field("endTime") String endTime);

    /**
     * leaveId is a boxed Long written into the path, so it must not be null. The attachment id
     * goes in the query, not the body.
     */
    @POST("{leaveId}/attachment")
    Call<ResultResp> submitAskForImg(@Path("leaveId") Long leaveId, @Query("attachment") String imgId, @Header("accessToken") String token);

    //-------------------------------------------------------------------------------------------
    // APPROVAL
    @GET("approval/{type}/record")
    Call<ListResp<AskForRecordInfo>> getAskForRecords(@Path("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Revokes a leave by DELETE on leaveids/{leaveId}. The later revoke methods use this same
     * path.
     */
    @DELETE("leaveids/{leaveId}")
    Call<ResultResp> revokeAskFor(@Path("leaveId") String leaveId, @Header("accessToken") String token);

    /**
     * Reads one leave's handling detail from detailIds/{leaveId}. Three more methods below read
     * this path into other types.
     */
    @GET("detailIds/{leaveId}")
    Call<AskForHandleDetail> getAskForDetail(@Path("leaveId") String leaveId, @Header("accessToken") String token);

    /**
     * Form-posts a reason and an int result to the approval path of one leave.
     */
    @POST("approval/leaveIds/{leaveId}")
    @FormUrlEncoded
    Call<ResultResp> handleAskFor(@Path("leaveId") String leaveId, @Field("reason") String reason, @Field("result") int result, @Header("accessToken") String token);

    /**
     * Lists the next approvers for one leave, read as AskTeacherInfo.
     */
    @GET("{leaveId}/nextApprover")
    Call<List<AskTeacherInfo>> getTeacherAproveList(@Path("leaveId") String leaveId, @Header("accessToken") String token);

    /**
     * Fetches flows with only the token, returned as a paged ListResp.
     */
    @GET("flows")
    Call<ListResp<FlowsResp>> getFlows(@Header("accessToken") String token);

    //-------------------------------------------------------------------------------------------
    // CONFERENCE_ROOM
    @GET("meeting")
    Call<ListResp<ChooseTrainRoom>> getConferenceRoom(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Posts an AddConferenceRoom body to request, a path that several leave and repair submissions
     * also use. The base URL decides which service receives it.
     */
    @POST("request")
    Call<IdResp> addConferenceRoom(@Body AddConferenceRoom arrangeResq, @Header("accessToken") String token);

    /**
     * The path is only the id, so this DELETE targets {base}/{id}.
     */
    @DELETE("{id}")
    Call<ResultResp> DeleteConferenceDetail(@Path("id") String detailId, @Header("accessToken") String token);

    /**
     * Reads one conference detail from the bare {id} path.
     */
    @GET("{id}")
    Call<ConferenceDetail> getConferenceDetail(@Path("id") String detailId, @Header("accessToken") String token);

    /**
     * Week plans for one room between begDate and endDate, both sent as strings in the query.
     */
    @GET("{roomId}/weeks")
    Call<List<WeeksPlans>> getWeeksPlans(@Path("roomId") String roomId, @Query("begDate") String begDate, @Query("endDate") String endDate, @Header("accessToken") String token);

    /**
     * type is a path segment that selects which release list is returned, e.g. type "x" gives
     * mine/x/release.
     */
    @GET("mine/{type}/release")
    Call<ListResp<MRAReleaseDto>> getConferenceRoomReleaseList(@Path("type") String type, @Header("accessToken") String token, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * Totals for the release lists, read as ResultSize.
     */
    @GET("mine/totals/release")
    Call<ResultSize> getConferenceRoomReleaseListTotal(@Header("accessToken") String token);

    /**
     * Same shape as the release list, under the approval segment.
     */
    @GET("mine/{type}/approval")
    Call<ListResp<MRAApprovalDto>> getConferenceRoomApproveList(@Path("type") String type, @Header("accessToken") String token, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * Totals for the approval lists.
     */
    @GET("mine/totals/approval")
    Call<ResultSize> getConferenceRoomApprovalListTotal(@Header("accessToken") String token);

    /**
     * A POST whose reason and result travel in the query string, not a body. result is an int and
     * is always sent.
     */
    @POST("approval/{id}")
    Call<ResultResp> submitConference(@Path("id") String id, @Query("reason") String reason, @Query("result") int result, @Header("accessToken") String token);


// trainroom
    @GET("tr")
    Call<ListResp<ChooseTrainRoom>> getTrainRoom(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Pages the equipment of one training room. The Java traId argument is sent as the id query
     * parameter.
     */
    @GET("td")
    Call<ListResp<Equipment>> getTrainRoomEquipment(@Query("id") String traId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Posts a TrainApplyReq body and returns the new id in IdResp.
     */
    @POST("application")
    Call<IdResp> addTrainRoom(@Body TrainApplyReq trainApplyReq, @Header("accessToken") String token);

    /**
     * Pages applications filtered by an int status, which is always present in the query.
     */
    @GET("application")
    Call<ListResp<TrainingRoomApply>> getTrainRoomList(@Header("accessToken") String token, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("status") int status);

    /**
     * Reads the count at count as a ResultSize.
     */
    @GET("count")
    Call<ResultSize> getTrainRoomListTotal(@Header("accessToken") String token);

    /**
     * Reads one detail from the bare {traId} path. The ril query is filled from the Java accountId
     * argument.
     */
    @GET("{traId}")
    Call<TrainingRoomDetail> getTrainRoomDetail(@Path("traId") String traId, @Header("accessToken") String token, @Query("ril") String accountId);

    /**
     * DELETE on the same bare path that getTrainRoomDetail reads.
     */
    @DELETE("{traId}")
    Call<ResultResp> DeleteTrainRoomDetail(@Path("traId") String traId, @Header("accessToken") String token);

    /**
     * Pages approvals filtered by status, read as TrainingRoomApprove.
     */
    @GET("approval")
    Call<ListResp<TrainingRoomApprove>>  getTrainRoomApprovalList(@Header("accessToken") String token, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("status") int status);

    /**
     * Count of approvals at approval/count.
     */
    @GET("approval/count")
    Call<ResultSize> getTrainRoomApprovelListTotal(@Header("accessToken") String token);

    /**
     * Reads the remark for one item from approval/{traId}.
     */
    @GET("approval/{traId}")
    Call<RemarkDetail> getTrainRemarkDetail(@Path("traId") String traId, @Header("accessToken") String token);

    /**
     * Posts to the same approval/{traId} path with a TrainApprovalReasonReq body, where
     * submitConference used query parameters instead.
     */
    @POST("approval/{traId}")
    Call<ResultResp> submitTrainRoom(@Path("traId") String traId, @Body TrainApprovalReasonReq trainApprovalReasonReq, @Header("accessToken") String token);

    /**
     * Same path shape as getConferenceRoomReleaseList, but pages are read as DeReReleaseDto.
     */
    @GET("mine/{type}/release")
    Call<ListResp<DeReReleaseDto>> getTrainRoomRepairList(@Path("type") String type, @Header("accessToken") String token, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * Same totals path as the conference release totals.
     */
    @GET("mine/totals/release")
    Call<ResultSize> getTrainRoomRepairListTotal(@Header("accessToken") String token);

    /**
     * Pages repair approvals as DeReApprovalDto on mine/{type}/approval.
     */
    @GET("mine/{type}/approval")
    Call<ListResp<DeReApprovalDto>> getTrainRoomRepairApprovalList(@Path("type") String type, @Header("accessToken") String token, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * Totals for the repair approval lists.
     */
    @GET("mine/totals/approval")
    Call<ResultSize> getTrainRoomRepairApprovalListTotal(@Header("accessToken") String token);

    /**
     * Posts a TrainRepairApplyReq to the shared request path and returns an IdResp.
     */
    @POST("request")
    Call<IdResp> addTrainRoomRepair(@Body TrainRepairApplyReq trainRepairApplyReq, @Header("accessToken") String token);

    /**
     * Reads one repair detail from the bare {id} path.
     */
    @GET("{id}")
    Call<RepairDetail> getTrainRepairDetail(@Path("id") String id, @Header("accessToken") String token);

    /**
     * DELETE on the same bare {id} path.
     */
    @DELETE("{id}")
    Call<ResultResp> DeleteTrainRoomRepair(@Path("id") String id, @Header("accessToken") String token);

    /**
     * Same query-string approval as submitConference, targeting approval/{id}.
     */
    @POST("approval/{id}")
    Call<ResultResp> submitTrainRoomRepair(@Path("id") String id, @Query("reason") String reason, @Query("result") int result, @Header("accessToken") String token);

    //-------------------------------------------------------------------------------------------
    // OFFICIALDOC
    @POST("officialdoc")
    Call<CreateOfficialDocResp> createOfficialDoc(@Header("accessToken") String token, @Body OfficialDocCreateReq officialDocCreateReq);

    /**
     * The body is a String the caller has already built. How it is encoded on the wire depends on
     * the converter registered with the Retrofit instance.
     */
    @POST("officialdoc")
    Call<CreateOfficialDocResp> createOfficialDoc_new(@Header("accessToken") String token, @Body String s);

    /**
     * PUT with an OfficialDocApprovalReasonReq body to one node of one document. Both ids are path
     * segments.
     */
    @PUT("{id}/nodes/{nodeId}")
    Call<ResultResp> updateOfficialDoc(@Path("id") String id, @Path("nodeId") String nodeId, @Body OfficialDocApprovalReasonReq officialDocApprovalReasonReq, @Header("accessToken") String token);

    /**
     * Sends nodeId and reason as query parameters on a POST to reject/{id}.
     */
    @POST("reject/{id}")
    Call<ResultResp> cxOfficialDocDetail(@Path("id") String id, @Query("nodeId") String nodeId, @Query("reason") String reason, @Header("accessToken") String token);

    /**
     * Same path as updateOfficialDoc. Only the verb differs: POST here, PUT there.
     */
    @POST("{id}/nodes/{nodeId}")
    Call<ResultResp> submitOfficialDoc(@Path("id") String id, @Path("nodeId") String nodeId, @Body OfficialDocApprovalReasonReq officialDocApprovalReasonReq, @Header("accessToken") String token);

    /**
     * Approval totals filtered by dpType in the query.
     */
    @GET("mine/approval/totals")
    Call<ResultSize> getOfficialDocApprovalTotals(@Query("dpType") String dpType, @Header("accessToken") String token);

    /**
     * Pages approvals. type is a path segment, and dpType and the paging parameters are query
     * parameters.
     */
    @GET("mine/{type}/approval")
    Call<ListResp<MineApprovalInfoDto>> getOfficialDocApprovalList(@Path("type") String type, @Query("dpType") String dpType, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Reads the nodes of one document, filtered by dpType, as an OfficialDocDetail.
     */
    @GET("{id}/nodes")
    Call<OfficialDocDetail> getNodes(@Path("id") String id, @Query("dpType") String dpType, @Header("accessToken") String token);

    /**
     * Same return type as getNodes, read from the bare {id} path.
     */
    @GET("{id}")
    Call<OfficialDocDetail> getOfficialDocDetail(@Path("id") String id, @Query("dpType") String dpType, @Header("accessToken") String token);

    /**
     * Marks nodes read. Each array element becomes its own nodesIds query parameter, and the PUT
     * has no body.
     */
    @PUT("read")
    Call<ResultResp> updateRedStatus(@Query("nodesIds") String[] nodesIds, @Header("accessToken") String token);

    /**
     * DELETE on the bare {id} path with dpType in the query.
     */
    @DELETE("{id}")
    Call<ResultResp> DeleteOfficialDocDetail(@Path("id") String id, @Query("dpType") String dpType, @Header("accessToken") String token);

    /**
     * Totals for the caller's own documents, filtered by dpType.
     */
    @GET("mine/totals")
    Call<ResultSize> getOfficialDocTotals(@Query("dpType") String dpType, @Header("accessToken") String token);

    /**
     * dpType, the paging values and the int type all go in the query. The token header sits
     * between them in the parameter list.
     */
    @GET("mine/release")
    Call<ListResp<OfficialDocSimDto>> getOfficialDocList(@Query("dpType") String dpType, @Header("accessToken") String token, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("type") int type);

    /**
     * Reads the current semester as a list of CurrentTime.
     */
    @GET("semester/current")
    Call<List<CurrentTime>> getTime(@Header("accessToken") String token);

    /**
     * trId is a primitive long, so it is always present in the path. The date range goes in
     * startDate and endDate.
     */
    @GET("{trId}/weeks")
    Call<List<WeeksPlan>> getWeeksPlan(@Path("trId") long traId, @Query("startDate") String startDate, @Query("endDate") String endDate, @Header("accessToken") String token);

    //-------------------------------------------------------------------------------------------
    // ATTENDANCE
    @POST("sign")
    Call<ResultResp> Sign(@Header("accessToken") String token, @Body TeacherSign req);

    /**
     * Reads the remark of one attendance record, parsed into the same TeacherSign type that Sign
     * posts.
     */
    @GET("id/{attnId}/remark")
    Call<TeacherSign> getSign(@Header("accessToken") String token, @Path("attnId") String attnId);

    /**
     * Posts a TeacherSign body to the same path that getSign reads.
     */
    @POST("id/{attnId}/remark")
    Call<ResultResp> cimmitRemark(@Header("accessToken") String token, @Body TeacherSign req, @Path("attnId") String attnId);

    /**
     * teacherId and the date are both path segments, and ril goes in the query.
     */
    @GET("uid/{teacherId}/date/{date}")
    Call<TeacherSignDetail> getTeacherData(@Header("accessToken") String token, @Path("teacherId") String teacherId, @Path("date") String nowDate, @Query("ril") String ril);

    /**
     * Same shape as getJiaoXueBanDmClassReferData, under the classes prefix.
     */
    @GET("classes/{classId}/date/{date}")
    Call<List<AttendanceDto>> getClassReferData(@Header("accessToken") String token, @Path("classId") String classId, @Path("date") String date);

    /**
     * Same shape as getJiaoXueBanDmStatus, under the classes prefix. The int lessonNo is placed in
     * the path.
     */
    @GET("classes/{classId}/date/{date}/lessons/{lessonNo}")
    Call<DormsStudentData> getStatus(@Header("accessToken") String token, @Path("classId") String classId, @Path("date") String date, @Path("lessonNo") int lessonNo);

    /**
     * Authorizes a whole class by classId alone.
     */
    @PUT("classAttendanceStatus/authorization")
    Call<ResultResp> accreditStudent(@Header("accessToken") String token, @Query("classId") String classId);

    /**
     * Overload that narrows the authorization to studentIds, with one query parameter per array
     * element.
     */
    @PUT("classAttendanceStatus/authorization")
    Call<ResultResp> accreditStudent(@Header("accessToken") String token, @Query("classId") String classId, @Query("studentIds") String[] studentIds);

    /**
     * Sends classId twice: the path value comes from classId and the classId query parameter comes
     * from scanId.
     */
    @GET("classAttendanceStatus/authorization/{classId}")
    Call<List<String>> getAccreditedStudent(@Header("accessToken") String token, @Path("classId") String classId, @Query("classId") String scanId);

    /**
     * A token-only GET whose reply is a ResultResp.
     */
    @GET("classAttendanceStatus/authorization/validate")
    Call<ResultResp> validateStudentAccredited(@Header("accessToken") String token);

    /**
     * Same form layout as jiaoXueBanDmstatus, posted to status. Empty lists send no field of that
     * name.
     */
    @POST("status")
    @FormUrlEncoded
    Call<ResultResp> status(@Header("accessToken") String token, @Field("classId") String classId, @Field("date") String date, @Field("lessonNo") int lessonNo,
                            @Field("late") List<String> late, @Field("absence") List<String> absence, @Field("leaveEarly") List<String> leaveEarly, @Field("punish") List<String> punish);

    /**
     * Adds a teacherId form field. Overload resolution picks this version because it takes one
     * more String before the int lessonNo.
     */
    @POST("status")
    @FormUrlEncoded
    Call<ResultResp> status(@Header("accessToken") String token, @Field("classId") String classId, @Field("teacherId") String teacherId, @Field("date") String date, @Field("lessonNo") int lessonNo,
                            @Field("late") List<String> late, @Field("absence") List<String> absence, @Field("leaveEarly") List<String> leaveEarly, @Field("punish") List<String> punish);

    /**
     * Form-posts date, roomId, the absence list and an id to the status path. The reply is a raw
     * HttpResultBase rather than a ResultResp.
     */
    @POST("status")
    @FormUrlEncoded
    Call<HttpResultBase> dormitory(@Header("accessToken") String token, @Field("date") String date, @Field("roomId") String roomId, @Field("absence") List<String> absence, @Field("id") String scanId);

    /**
     * Same post without the id field, read as ResultResp.
     */
    @POST("status")
    @FormUrlEncoded
    Call<ResultResp> dormitory(@Header("accessToken") String token, @Field("date") String date, @Field("roomId") String roomId, @Field("absence") List<String> absence);

    /**
     * Class-level variant on status/class, keyed by classId instead of roomId.
     */
    @POST("status/class")
    @FormUrlEncoded
    Call<ResultResp> classdormitory(@Header("accessToken") String token, @Field("date") String date, @Field("classId") String classId, @Field("absence") List<String> absence);

    /**
     * The user id and date are path segments, and the int status is always sent in the query.
     */
    @GET("stat/uid/{userId}/date/{date}")
    Call<List<CheckingInDetail>> getMyAttenadance(@Header("accessToken") String token, @Path("userId") String userId, @Path("date") String date, @Query("status") int status);

    /**
     * Same path and query as getGroupAttenadance, but the reply is read as a list of
     * TeacherAttendanceItem.
     */
    @GET("stat/gid/{groupId}/date/{date}")
    Call<List<TeacherAttendanceItem>> getGroupAttenadanceItems(@Header("accessToken") String token, @Path("groupId") String groupId, @Path("date") String date, @Query("status") int status);

    /**
     * Reads the same group statistics as TeacherAttendanceCensus items.
     */
    @GET("stat/gid/{groupId}/date/{date}")
    Call<List<TeacherAttendanceCensus>> getGroupAttenadance(@Header("accessToken") String token, @Path("groupId") String groupId, @Path("date") String date, @Query("status") int status);

    /**
     * Overload without status, so the status query parameter is absent.
     */
    @GET("stat/gid/{groupId}/date/{date}")
    Call<List<TeacherAttendanceCensus>> getGroupAttenadance(@Header("accessToken") String token, @Path("groupId") String groupId, @Path("date") String date);

    /**
     * Aggregate attendance for one date, where the date is a path segment.
     */
    @GET("stat/agg/date/{date}")
    Call<TeacherAttendance> getAllAttenadance(@Header("accessToken") String token, @Path("date") String date);

    /**
     * Reads the attendance settings with only the token.
     */
    @GET("cfg")
    Call<AttendanceSetting> getTeacherAttendacnceSetting(@Header("accessToken") String token);

    /**
     * Pages the week's classes between startDate and endDate.
     */
    @GET("ct/week")
    Call<ListResp<MyWeekClass>> getWeekClass(@Header("accessToken") String token, @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * Reads the caller's classes for a month given as the monthDate string.
     */
    @GET("ct/mine")
    Call<MyClass> getMineClass(@Header("accessToken") String token, @Query("monthDate") String monthDate);


    /**
     * Class statistics. type is an int and always sent, and the date range is sent as begDate and
     * endDate.
     */
    @GET("classId/{classId}/statistic")
    Call<List<AttendStudentClass>> getStudentAttenadDetail(@Header("accessToken") String token, @Path("classId") String classId, @Query("type") int type, @Query("begDate") String begDate, @Query("endDate") String enddate);

    /**
     * Same as the statistic call but lists detail rows, with an extra int status filter.
     */
    @GET("classId/{classId}/detail")
    Call<List<AttendStudentData>> getStudentAttenadList(@Header("accessToken") String token, @Path("classId") String classId, @Query("type") int type, @Query("status") int status, @Query("begDate") String begDate, @Query("endDate") String enddate);

    /**
     * status comes first in the path (date/{date}/status/{status}) but is the second Java
     * argument. Retrofit matches by name, so the order is safe.
     */
    @GET("date/{date}/status/{status}")
    Call<List<StudentAttend>> getStudentAttenadance(@Header("accessToken") String token, @Path("status") int status, @Path("date") String date);

    /**
     * Per-date counts taken from the statistic path.
     */
    @GET("statistic")
    Call<List<StudentAttendNum>> getStudentAttenadanceNum(@Header("accessToken") String token, @Query("date") String date);

    //-------------------------------------------------------------------------------------------
    // INFORM
    @POST("appAnnouncements")
    Call<ResultResp> createNewInform(@Header("accessToken") String token, @Header("schoolId") int schoolId, @Body InformSubmitReq req);

    /**
     * The schoolId header is an int here and is sent as its decimal text. The id goes in the path
     * and the InformSubmitReq in the body.
     */
    @POST("updateAppAnnouncements/{id}")
    Call<ResultResp> updateInform(@Header("accessToken") String token, @Header("schoolId") int schoolId, @Path("id") String id, @Body InformSubmitReq req);

    /**
     * Reads received items one page at a time. Only pageNum is sent, with no page size.
     */
    @GET("list")
    Call<InformListResp> getReceivedInform(@Header("accessToken") String token, @Header("schoolId") int schoolId, @Query("pageNum") int pageNum);

    /**
     * Reads the caller's published items, again with only pageNum.
     */
    @GET("getAppAnnouncements")
    Call<InformListResp> getMyPublishInform(@Header("accessToken") String token, @Header("schoolId") int schoolId, @Query("pageNum") int pageNum);

    /**
     * Returns a single InformListResp.RowsBean for one id.
     */
    @GET("announcements/{id}/detail")
    Call<InformListResp.RowsBean> getInformDetail(@Header("accessToken") String token, @Header("schoolId") int schoolId, @Path("id") String id);

    /**
     * Summary statistics for one id.
     */
    @GET("{id}/view/statistic")
    Call<InformStatisticsSumResp> getInformStatisticsSum(@Header("accessToken") String token, @Header("schoolId") int schoolId, @Path("id") String id);

    /**
     * Lists viewers of one id, filtered by an int viewType.
     */
    @GET("{id}/appView")
    Call<InformStatisticsListResp> getInformStatisticsList(@Header("accessToken") String token, @Header("schoolId") int schoolId, @Path("id") String id, @Query("viewType") int viewType, @Query("pageNum") int pageNum);

    /**
     * Deletes one announcement by id and sends the int schoolId header.
     */
    @DELETE("announcements/{id}")
    Call<ResultResp> deleteInform(@Header("accessToken") String token, @Header("schoolId") int schoolId, @Path("id") String id);

    /**
     * Organizations to publish to. The keyword query is filled from the keyList argument.
     */
    @GET("groups/org")
    Call<InformOrganizationResp> getInformPulishOrg(@Header("accessToken") String token, @Header("schoolId") int schoolId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum, @Query("keyword") String keyList);

    /**
     * Same parameters on the groups path, for receiving organizations.
     */
    @GET("groups")
    Call<InformOrganizationResp> getInformReceiveOrg(@Header("accessToken") String token, @Header("schoolId") int schoolId, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum, @Query("keyword") String keyList);

    /**
     * Its path includes announcement/v0.2, and the item comes back wrapped in HttpResultBase.
     */
    @GET("announcement/v0.2/{id}/view/statistic")
    Call<HttpResultBase<AnnouncementItemBean>> getInformItem(@Header("accessToken") String token, @Header("schoolId") int schoolId, @Path("id") String id);

    /**
     * Search over received items. The title query comes from key.
     */
    @GET("likeList")
    Call<InformListResp> searchReceivedInform(@Header("accessToken") String token, @Header("schoolId") int schoolId, @Query("pageNum") int pageNum, @Query("title") String key);

    /**
     * Search over published items with the same title query.
     */
    @GET("announcements")
    Call<InformListResp> searchMyPublishInform(@Header("accessToken") String token, @Header("schoolId") int schoolId, @Query("pageNum") int pageNum, @Query("title") String key);

    //-------------------------------------------------------------------------------------------
    // MAIL
    @POST("mailbox")
    @FormUrlEncoded
    Call<ResultResp> mailbox(@Header("accessToken") String token, @Field("title") String title, @Field("suggestion") String suggestion,@Field("anonymous")  int anonymous, @Field("imgUrl") String imgUrl);

    /**
     * Pages the mailbox list.
     */
    @GET("mailbox")
    Call<ListResp<MailBoxResp>> mailboxList(@Header("accessToken") String accessToken, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Reads one mail's details with the mailId in the path.
     */
    @GET("mailbox/{mailId}/details")
    Call<MailBoxResp> mailboxDetails(@Header("accessToken") String token, @Path("mailId") String mailId);

    /**
     * Overload of mailbox. Its extra mailId path argument turns it into a reply posted to
     * mailbox/{mailId}/response.
     */
    @POST("mailbox/{mailId}/response")
    @FormUrlEncoded
    Call<ResultResp> mailbox(@Header("accessToken") String token, @Path("mailId") String mailId, @Field("response") String response);

    /**
     * Pages mailbox/new with the same paging order as mailboxList.
     */
    @GET("mailbox/new")
    Call<ListResp<MailBoxResp>> mailboxList_new(@Header("accessToken") String accessToken, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Pages mailbox/new/reply.
     */
    @GET("mailbox/new/reply")
    Call<ListResp<MailBoxResp>> mailboxList_reply(@Header("accessToken") String accessToken, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);
    /**
     * Posts a RespnseFileEntity body to the file response path of one mail.
     */
    @POST("mailbox/{mailId}/response/file")
    Call<ResultResp>mailbox_file(@Header("accessToken") String token, @Path("mailId") String mailId, @Body RespnseFileEntity respnseFileEntity);


    //-------------------------------------------------------------------------------------------
    // NEWS
    @GET("check/list")
    Call<ListResp<CheckeListInfo>> getNewsAskForApproval(@Query("checkStatus") int checkStatus, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String token);

    /**
     * Count of check items, read as ResultSize.
     */
    @GET("check/count")
    Call<ResultSize> getNewsResultSize(@Header("accessToken") String token);

    /**
     * Posts a NewsNageReasonInfo body to check/{id}.
     */
    @POST("check/{id}")
    Call<ResultResp> submitNewsCheck(@Path("id") String id, @Body NewsNageReasonInfo reasonInfo, @Header("accessToken") String token);

    /**
     * Same path, but the body is a String the caller has already built.
     */
    @POST("check/{id}")
    Call<ResultResp> submitNewsCheck_new(@Path("id") String id, @Body String s, @Header("accessToken") String token);

    /**
     * Pages news items from the shared list path.
     */
    @GET("list")
    Call<ListResp<NewsInfo>> getNewsInfo(@Header("accessToken") String token, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    //-------------------------------------------------------------------------------------------
    // JOBS
    @GET("m")
    Call<ListResp<JobsResp>> jobsList(@Query("category") int category, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * Form-posts reason, resume and accessoryUrl to the bare {jobId} path. Null fields are left
     * out.
     */
    @FormUrlEncoded
    @POST("{jobId}")
    Call<ResultResp> jobs(@Header("accessToken") String accessToken, @Path("jobId") String jobId, @Field("reason") String reason, @Field("resume") String resume, @Field("accessoryUrl") String accessoryUrl);

    /**
     * Reads one job from the same bare path that jobs posts to.
     */
    @GET("{jobId}")
    Call<JobsResp> jobDetails(@Header("accessToken") String accessToken, @Path("jobId") String jobId);

    /**
     * Job totals, read as JobsResultSize.
     */
    @GET("totals")
    Call<JobsResultSize> jobTotals(@Header("accessToken") String accessToken);


    //------------------------------------------------------------------------------------------
    // UC
    @GET("uc/v0.1/messageCenter/redDot")
    Call<Map<String, String>> getMessageRedList(@Header("accessToken") String token);

    /**
     * A PUT with only a path id and no body.
     */
    @PUT("uc/v0.1/messageCenter/{id}")
    Call<ResultResp> delItemMessageRed(@Header("accessToken") String token, @Path("id") String id);

    /**
     * The reply is a map from String keys to String values, built directly from the response.
     */
    @GET("list/reddot")
    Call<Map<String, String>> getNotifyRedList(@Header("accessToken") String token);

    /**
     * A PUT with only the id in the path.
     */
    @PUT("list/{announcementId}")
    Call<ResultResp> delItemNotifyRed(@Header("accessToken") String token, @Path("announcementId") String id);


    //-------------------------------------------------------------------------------------------
    // SETTING
    @POST("feedback")
    @FormUrlEncoded
    Call<ResultResp> feedback(@Header("accessToken") String token, @Field("suggestion") String sugestion);


    /**
     * Sends clientType, modulesDigest and appVersion in the query string. A null digest or version
     * is omitted.
     */
    @GET("mymodules")
    Call<HomeFunctions> getHomeFunctions(@Query("clientType") int clientType, @Query("modulesDigest") String modulesDigest, @Query("appVersion") String appVersion, @Header("accessToken") String accessToken);

    /**
     * Same as getHomeFunctions plus appId.
     */
    @GET("mymodules")
    Call<HomeFunctions> getHomeFunctionsV4(@Query("clientType") int clientType, @Query("modulesDigest") String modulesDigest, @Query("appVersion") String appVersion, @Query("appId") String appId, @Header("accessToken") String accessToken);


    /**
     * The List of function strings is serialized as the PUT body, and the reply is read back as
     * HomeFunctions.
     */
    @PUT("mymodules")
    Call<HomeFunctions> saveHomeFunctions(@Body List<String> functions, @Header("accessToken") String accessToken);

    /**
     * Reads all with only the token, into HomeInfo.
     */
    @GET("all")
    Call<HomeInfo> getHomeInfos(@Header("accessToken") String accessToken);

    /**
     * Same all path, read into HomeInfos.
     */
    @GET("all")
    Call<HomeInfos> getHomeInfosV2(@Header("accessToken") String accessToken);

    /**
     * A single imId in the path yields a list of UserInfo.
     */
    @GET("im/users/{imId}")
    Call<List<UserInfo>> getUserContent(@Header("accessToken") String accessToken,@Path("imId") String imId);

    /**
     * Returns EaseUser items straight from the reply.
     */
    @GET("im/mine/contacts")
    Call<List<EaseUser>> getContactList(@Header("accessToken") String accessToken);

    /**
     * Group search by name, without paging.
     */
    @GET("im/groups")
    Call<List<SearchGroupResp>> getSearchGroup(@Header("accessToken") String accessToken, @Query("name") String name);

    /**
     * Person search by name. pageSize comes before pageNum.
     */
    @GET("im/users")
    Call<ListResp<SearchPersonResp>> getSearchPerson(@Header("accessToken") String accessToken, @Query("name") String name, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Reads one account's report data.
     */
    @GET("welcome/report/{accountId}")
    Call<StudentDataResp> getStudentData(@Header("accessToken") String accessToken, @Path("accountId") String accountId);

    /**
     * A PUT with a StudentDataReq body and no id in the path. The reply is an IdResp.
     */
    @PUT("welcome/report")
    Call<IdResp> putStudentData(@Header("accessToken") String accessToken, @Body StudentDataReq req);

    /**
     * Reads the mobile report for one account.
     */
    @GET("welcome/report/{accountId}/mobile")
    Call<StudentDetailResp> getStudentReport(@Header("accessToken") String accessToken, @Path("accountId") String accountId);

    /**
     * Token-only GET returning a list of NewstuQrCode.
     */
    @GET("enroll/rq")
    Call<List<NewstuQrCode>> getNewstuQRCode(@Header("accessToken") String accessToken);

    /**
     * Sends the school id twice: the header comes from schoolId and the schoolId query parameter
     * comes from stype.
     */
    @POST("leave/qr/operate")
    Call<DoorkeeperQRCodeResp> getDoorkeeperQRCode(@Header("accessToken") String accessToken, @Header("schoolId") int schoolId, @Query("schoolId") int stype);

    /**
     * Bounds the records by maxDateTime and minDateTime strings and filters by accountId. Only
     * pageNum is sent.
     */
    @GET("getStudent")
    Call<DoorkeeperRecordListResp> getDoorkeeperRecordList(@Header("accessToken") String accessToken, @Header("schoolId") int schoolId, @Query("maxDateTime") String maxDateTime, @Query("minDateTime") String minDateTime, @Query("accountId") String accountId, @Query("pageNum") int pageNum);

    /**
     * Token-only check whose reply is a ResultResp.
     */
    @GET("accessTokens/validity")
    Call<ResultResp> accessTokensValidity(@Header("accessToken") String accessToken);

    /**
     * Token-only fetch of CarsouselInfo items.
     */
    @GET("home/ads")
    Call<List<CarsouselInfo>> getAdWideInfo(@Header("accessToken") String accessToken);

    /**
     * sectionNo, pageNum and pageSize are Strings here rather than ints, so a null value drops
     * that parameter entirely.
     */
    @GET("list")
    Call<ListResp<JieciInfo>> getJieciDatas(@Header("accessToken") String accessToken, @Query("sectionNo") String sectionNo, @Query("pageNum") String pageNum, @Query("pageSize") String pageSize);

    /**
     * Token-only GET read into DormTeacherQRResp.
     */
    @GET("dorm/qr")
    Call<DormTeacherQRResp> dormTecherQRResp(@Header("accessToken") String accessToken);

    /**
     * Sends seven query parameters. The Java applyType argument becomes type, and any null
     * argument is omitted.
     */
    @GET("scan")
    Call<AskforAwayResp> getCusAttnAttence(@Header("accessToken") String accessToken,@Query("name")String name,
                                                   @Query("type")int applyType,@Query("address")String address,
                                                   @Query("timestamp")String timestamp,
                                                   @Query("latitude")String latitude,@Query("longitude")String longitude,
                                                   @Query("rid")String rid);

    /**
     * Reads the form definition as a cusAttnForm.
     */
    @GET("course/form")
    Call<cusAttnForm> getCusAttnForm(@Header("accessToken") String accessToken);

    /**
     * Posts a XunkeSubmitInfo body to course.
     */
    @POST("course")
    Call<ResultResp> submitRecord(@Header("accessToken") String accessToken, @Body XunkeSubmitInfo body);

    /**
     * Same course path, with a body the caller has already built as a String.
     */
    @POST("course")
    Call<ResultResp> submitRecord_new(@Header("accessToken") String accessToken, @Body String body);

    /**
     * Every filter is a nullable String and is omitted when null. page and size are sent as
     * pageNum and pageSize.
     */
    @GET("course/list")
    Call<ListResp<XunkeRecordInfo>> getXunkeRecordList(@Header("accessToken") String accessToken, @Query("courseTeacherId") String courseTeacherId, @Query("patrolTeacherId") String patrolTeacherId, @Query("classId") String classId, @Query("date") String date,@Query("startDate") String startDate,@Query("endDate") String endDate, @Query("pageNum") int page, @Query("pageSize") int size);

    /**
     * Pages the list with pageNum before pageSize.
     */
    @GET("list")
    Call<ListResp<MyAttenceInfo>> getCusAttnList(@Header("accessToken") String accessToken, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * recordId is sent as id and cusAttnStatus as status. Each null filter is left out.
     */
    @GET("record")
    Call<ListResp<MyAttenceRecordInfo>> getCusAttnRecordList(@Header("accessToken") String accessToken, @Query("id")String recordId, @Query("status")String cusAttnStatus, @Query("startTime")String startTime, @Query("endTime")String endTime, @Query("userId")String userId, @Query("classId")String classId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * Uses the same filters as getCusAttnRecordList, but here recordId is a path segment and the
     * reply is not paged.
     */
    @GET("{id}/count")
    Call<List<MyAttenceStatusInfo>> getCusAttnStatusList(@Header("accessToken") String accessToken, @Path("id")String recordId, @Query("status")String cusAttnStatus, @Query("startTime")String startTime, @Query("endTime")String endTime, @Query("userId")String userId, @Query("classId")String classId);

    /**
     * Adds a studentId query to the getStudentAskForAway request. A null studentId makes the two
     * requests identical.
     */
    @GET("appAway/{random}")
    Call<AskforAwayResp> qingjia_getStudentAskForAway(@Path("random") String random, @Query("leaveId") String leaveId, @Header("accessToken") String accessToken, @Query("studentId") String studentId);

    /**
     * random is a path segment, and leaveId goes in the query.
     */
    @GET("appAway/{random}")
    Call<AskforAwayResp> getStudentAskForAway(@Path("random") String random, @Query("leaveId") String leaveId, @Header("accessToken") String accessToken);

    /**
     * Puts the token first, the random value in the path, and leaveId and teacherId in the query.
     */
    @GET("dorm/{random}")
    Call<AskforAwayResp> stuBackDormQRScan(@Header("accessToken") String accessToken, @Path("random") String random, @Query("leaveId") String leaveId, @Query("teacherId") String teacherId);

    /**
     * Reads detailIds/{leaveId} as AskForDetail. Its request is identical to
     * getStudentAskForDetail.
     */
    @GET("detailIds/{leaveId}")
    Call<AskForDetail> qingjia_getStudentAskForDetail(@Path("leaveId") String leaveId, @Header("accessToken") String accessToken);

    /**
     * Same request and same type as qingjia_getStudentAskForDetail.
     */
    @GET("detailIds/{leaveId}")
    Call<AskForDetail> getStudentAskForDetail(@Path("leaveId") String leaveId, @Header("accessToken") String accessToken);

    /**
     * Same path again, read as AskForTeacherDetail.
     */
    @GET("detailIds/{leaveId}")
    Call<AskForTeacherDetail> getTeacherAskForDetail(@Path("leaveId") String leaveId, @Header("accessToken") String accessToken);

    /**
     * type chooses the path segment, e.g. mine/{type}/records, and the pages are read as
     * TeacherMineAskForInfo.
     */
    @GET("mine/{type}/records")
    Call<ListResp<TeacherMineAskForInfo>> getTeacherAskForList(@Path("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * Same path as getAskForRecords, read as AskForStudentApproval pages.
     */
    @GET("approval/{type}/record")
    Call<ListResp<AskForStudentApproval>> getStudentAskForApproval(@Path("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * Pages approved items under the leadnews/v0.1 prefix.
     */
    @GET("leadnews/v0.1/list/approved")
    Call<ListResp<NewsInfo>> getHeadlinesInfo(@Header("accessToken") String accessToken, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Reads one item's detail by id.
     */
    @GET("leadnews/v0.1/{id}/readScLeadNewsDetail")
    Call<HeadLinesDetailsEntity> getHeadlinesDetail(@Header("accessToken") String accessToken, @Path("id") String id);

    /**
     * A body-less POST keyed by id.
     */
    @POST("leadnews/v0.1/{id}/likeScLeadNews")
    Call<ResultResp> headlinesDetail_Dz(@Header("accessToken") String accessToken, @Path("id") String id);

    /**
     * A body-less POST to the matching notlike path.
     */
    @POST("leadnews/v0.1/{id}/notlikeScLeadNews")
    Call<ResultResp> headlinesDetail_QxDz(@Header("accessToken") String accessToken, @Path("id") String id);

    /**
     * Posts a HeadLinesSendPostEntity body.
     */
    @POST("leadnews/v0.1/addComments")
    Call<ResultResp> headlinesDetail_addComments(@Header("accessToken") String accessToken, @Body HeadLinesSendPostEntity headLinesSendPostEntity);

    /**
     * Deletes one comment by id.
     */
    @DELETE("leadnews/v0.1/delComments/{id}")
    Call<ResultResp> headlinesDetail_del(@Header("accessToken") String accessToken, @Path("id") String id);

    /**
     * Pages the caller's liked items.
     */
    @GET("leadnews/v0.1/myLikeScLeadNews")
    Call<ListResp<LikeAndCommentsHLEntity>> getHeadLinesZansList(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * Pages the caller's comments into the same LikeAndCommentsHLEntity type.
     */
    @GET("leadnews/v0.1/myComments")
    Call<ListResp<LikeAndCommentsHLEntity>> getHeadLinesCommentsList(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * Sends the record id twice, as the path segment and as the recordId query. type is always
     * sent, and a null refuseReason is dropped.
     */
    @PUT("teacher/record/{recordId}/confirm")
    Call<ResultResp> confirmEvaluation(@Header("accessToken") String accessToken, @Path("recordId") String recordId, @Query("recordId") String recordIdQuery, @Query("type") int type, @Query("refuseReason") String refuseReason);

    /**
     * Reads fields for one id. The schoolId and accessToken headers both go with the request.
     */
    @GET("uc/maintainfields/{id}")
    Call<StudentNewEntity> getUserDongTaiInfo(@Path("id") String id, @Header("schoolId") String schoolId, @Header("accessToken") String accessToken);

    /**
     * fields is a single form field carrying the String the caller has built, named json in Java.
     */
    @FormUrlEncoded
    @POST("uc/maintainfields/fields/{studentId}")
    Call<ResultResp> modifyDongTaiInfo(@Path("studentId") String studentId, @Header("schoolId") String schoolId, @Field("fields") String json, @Header("accessToken") String accessToken);

    @GET("uc/v0.2/pay/one/{studentId}")
    Call<StudentPayCostDetailsEntity> getStudentPayCostDetails(@Path("studentId") String studentId, @Query("semesterId") String semesterId, @Header("accessToken") String accessToken, @Header("schoolId") @Nullable String schoolId);

    /**
     * Totals read as ResultSize. The path approval/totals is the same one that
     * getTeacherAskForApprovalTotals uses.
     */
    @GET("approval/totals")
    Call<ResultSize> getStudentAskForApprovalTotals(@Header("accessToken") String accessToken);

    /**
     * Filters by date with pageSize before pageNum.
     */
    @GET("dorm/students")
    Call<StuBackDormRecordResp> getStuBackDormRecord(@Header("accessToken") String accessToken, @Query("date") String date, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Same path and type as getStudentAskForList.
     */
    @GET("mine/{type}/records")
    Call<ListResp<StudentMineAskForInfo>> getMineAskForInfos(@Path("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * Here schoolId and clientType travel as form fields, not as headers.
     */
    @FormUrlEncoded
    @POST("schoolphonechange")
    Call<MySettingBean> schoolphonechange(@Header("accessToken") String accessToken, @Field("schoolId") String schoolId, @Field("clientType") String clientType);

    /**
     * Sends no token, only pageSize. pageNum is absent.
     */
    @GET("schools")
    Call<ListResp<SchoolInfo>> getSchools(@Query("pageSize") int pageSize);

    /**
     * Has no parameters at all, not even a token.
     */
    @GET("guide/areaAndSchools")
    Call<List<AreaAndSchoolsResp>> getareaAndSchools();

    /**
     * Reads one school's detail, with schoolId in the path.
     */
    @GET("schools/{schoolId}/detail")
    Call<SchoolInfoEntity> getScoolsDetailInfo(@Path("schoolId") String schoolId, @Header("accessToken") String accessToken);

    /**
     * Token-only fetch of an ImageUploadToken.
     */
    @GET("open/token")
    Call<ImageUploadToken> getQiNiuImageUploadPermission(@Header("accessToken") String accessToken);

    /**
     * Pages announcements from the shared list path.
     */
    @GET("list")
    Call<ListResp<AnnouncementInfo>> getAnnouncementInfo(@Header("accessToken") String accessToken,@Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Unlike getTeacherAproveList, leaveId is a query parameter here, sent with the leave's start
     * and end dates.
     */
    @GET("nextApprover")
    Call<List<AskTeacherInfo>> getTeachersAproveList(@Query("leaveId") String leaveId, @Query("startLeaveDate") String startLeaveDate, @Query("endLeaveDate") String endLeaveDate, @Header("accessToken") String accessToken);

    /**
     * Identical request to getStudentAskForApprovalTotals.
     */
    @GET("approval/totals")
    Call<ResultSize> getTeacherAskForApprovalTotals(@Header("accessToken") String accessToken);

    /**
     * Reads the approval record pages as AskForTeacherApproval.
     */
    @GET("approval/{type}/record")
    Call<ListResp<AskForTeacherApproval>> getTeacherAskForApproval(@Path("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * Posts a TeacherApprovalReasonReq body to the same path that handleAskFor form-posts to.
     */
    @POST("approval/leaveIds/{leaveId}")
    Call<ResultResp> submitTeacherAskForReason(@Path("leaveId") String leaveId, @Body TeacherApprovalReasonReq req, @Header("accessToken") String accessToken);

    /**
     * Form version of the same approval. reason, the int result and approverId are fields, and a
     * null approverId is omitted.
     */
    @FormUrlEncoded
    @POST("approval/leaveIds/{leaveId}")
    Call<ResultResp> submitStudentAskForReason(@Header("accessToken") String accessToken, @Path("leaveId") String leaveId, @Field("reason") String reason, @Field("result") int result, @Field("approverId") String approverId);

    /**
     * Identical request to getStudentAskForTotals.
     */
    @GET("mine/totals")
    Call<ResultSize> getTeacherAskForTotals(@Header("accessToken") String accessToken);

    /**
     * Posts a TeacherLeaveApplyReq body to the shared request path.
     */
    @POST("request")
    Call<IdResp> submitTeacherAskFor(@Header("accessToken") String accessToken, @Body TeacherLeaveApplyReq req);

    /**
     * Same request path with a String body the caller has built.
     */
    @POST("request")
    Call<IdResp> submitTeacherAskFor_new(@Header("accessToken") String accessToken, @Body String req);

    /**
     * Form-posts the leave. type, leaveLocation and out are ints and always sent, and the times
     * are strings.
     */
    @FormUrlEncoded
    @POST("request")
    Call<IdResp> submitStudentAskFor(@Header("accessToken") String accessToken, @Field("type") int type, @Field("leaveLocation") int leaveLocation, @Field("out") int out, @Field("reason") String reason, @Field("startTime") String startTime, @Field("endTime") String endTime);

    /**
     * Same fields as submitStudentAskFor plus studentId. The Java start and end arguments are sent
     * as startTime and endTime.
     */
    @FormUrlEncoded
    @POST("request")
    Call<IdResp> qingjia_submitStudentAskFor(@Header("accessToken") String accessToken, @Field("type")int type, @Field("leaveLocation")int leaveLocation,@Field("out") int out, @Field("reason")String reason, @Field("startTime")String start, @Field("endTime")String  end, @Field("studentId") String studentId);

    /**
     * Totals at mine/totals, identical to getTeacherAskForTotals.
     */
    @GET("mine/totals")
    Call<ResultSize> getStudentAskForTotals(@Header("accessToken") String accessToken);

    /**
     * Pages records for the type segment.
     */
    @GET("mine/{type}/records")
    Call<ListResp<StudentMineAskForInfo>> getStudentAskForList(@Path("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * Adds a studentId query to getStudentAskForList. A null studentId makes the requests
     * identical.
     */
    @GET("mine/{type}/records")
    Call<ListResp<StudentMineAskForInfo>> qingjia_getStudentAskForList(@Path("type")String type, @Query("pageNum")int pageNum, @Query("pageSize")int pageSize, @Header("accessToken")String  accessToken, @Query("studentId") String studentId);

    /**
     * Adds studentId to the totals request.
     */
    @GET("mine/totals")
    Call<ResultSize> qingjia_getStudentAskForTotals(@Header("accessToken")String  accessToken, @Query("studentId") String studentId);

    /**
     * Posts a BatchApprovalReq body to the collection path approval/leaveIds, with no leave id in
     * the path.
     */
    @POST("approval/leaveIds")
    Call<ResultResp> commitBatchApproval(@Header("accessToken") String accessToken, @Body BatchApprovalReq body);

    /**
     * Same DELETE as revokeAskFor.
     */
    @DELETE("leaveids/{leaveId}")
    Call<ResultResp> revokeTeacherAskFor(@Path("leaveId") String leaveId, @Header("accessToken") String accessToken);

    /**
     * Adds a studentId query to the revoke DELETE.
     */
    @DELETE("leaveids/{leaveId}")
    Call<ResultResp> qingjia_revokeStudentAskFor(@Path("leaveId")String leaveId, @Header("accessToken")String accessToken, @Query("studentId") String studentId);

    /**
     * Identical request to revokeTeacherAskFor.
     */
    @DELETE("leaveids/{leaveId}")
    Call<ResultResp> revokeStudentAskFor(@Path("leaveId") String leaveId, @Header("accessToken") String accessToken);

    /**
     * start and end are primitive longs, so each is always written to the query, e.g.
     * start=0&end=0. A null username is omitted.
     */
    @GET("leaveAnalyse/teacherStatistic")
    Call<ListResp<KaoQinTongJIListEntity>> getXiaoLdListData(@Query("name") @Nullable String username,
                                                             @Query("start") @Nullable long start,
                                                             @Query("end") @Nullable long end,
                                                             @Query("pageNum") int pageNum,
                                                             @Query("pageSize") int pageSize,
                                                             @Header("accessToken") String accessToken);
    /**
     * Uses an id query and the same name, start and end filters as getXiaoLdListData.
     */
    @GET("leaveAnalyse/teacherLateDetails")
    Call<ListResp<KaoQinTongJIListDetailsEntity>> getXiaoLdListDetails_cd_Data(@Query("id") String id,
                                                                               @Query("name") @Nullable String name,
                                                                               @Query("start") @Nullable long start,
                                                                               @Query("end") @Nullable long end,
                                                                               @Query("pageNum") int pageNum,
                                                                               @Query("pageSize") int pageSize,
                                                                               @Header("accessToken") String accessToken);

    /**
     * Same parameters as getXiaoLdListDetails_cd_Data on the EarlyDetails path.
     */
    @GET("leaveAnalyse/teacherEarlyDetails")
    Call<ListResp<KaoQinTongJIListDetailsEntity>> getXiaoLdListDetails_zt_Data(@Query("id") String id,
                                                                               @Query("name") @Nullable String name,
                                                                               @Query("start") @Nullable long start,
                                                                               @Query("end") @Nullable long end,
                                                                               @Query("pageNum") int pageNum,
                                                                               @Query("pageSize") int pageSize,
                                                                               @Header("accessToken") String accessToken);
    /**
     * Same parameters on the AbsenseDetails path.
     */
    @GET("leaveAnalyse/teacherAbsenseDetails")
    Call<ListResp<KaoQinTongJIListDetailsEntity>> getXiaoLdListDetails_kg_Data(@Query("id") String id,
                                                                               @Query("name") @Nullable String name,
                                                                               @Query("start") @Nullable long start,
                                                                               @Query("end") @Nullable long end,
                                                                               @Query("pageNum") int pageNum,
                                                                               @Query("pageSize") int pageSize,
                                                                               @Header("accessToken") String accessToken);
    /**
     * Same parameters on the LeaveDetails path.
     */
    @GET("leaveAnalyse/teacherLeaveDetails")
    Call<ListResp<KaoQinTongJIListDetailsEntity>> getXiaoLdListDetails_qj_Data(@Query("id") String id,
                                                                               @Query("name") @Nullable String name,
                                                                               @Query("start") @Nullable long start,
                                                                               @Query("end") @Nullable long end,
                                                                               @Query("pageNum") int pageNum,
                                                                               @Query("pageSize") int pageSize,
                                                                               @Header("accessToken") String accessToken);
    /**
     * Same query layout as getXiaoLdListData, on classStatistic.
     */
    @GET("leaveAnalyse/classStatistic")
    Call<ListResp<KaoQinTongJIListEntity>> getBanZrListData(@Query("name") @Nullable String username,
                                                            @Query("start") @Nullable long start,
                                                            @Query("end") @Nullable long end,
                                                            @Query("pageNum") int pageNum,
                                                            @Query("pageSize") int pageSize,
                                                            @Header("accessToken") String accessToken);

    /**
     * The Java id argument is sent as teacherId here, while the XiaoLd details send it as id.
     */
    @GET("leaveAnalyse/classLateDetails")
    Call<ListResp<KaoQinTongJIListDetailsEntity>> getBanZrListDetails_cd_Data(@Query("teacherId") String id,
                                                                              @Query("name") @Nullable String name,
                                                                              @Query("start") @Nullable long start,
                                                                              @Query("end") @Nullable long end,
                                                                              @Query("pageNum") int pageNum,
                                                                              @Query("pageSize") int pageSize,
                                                                              @Header("accessToken") String accessToken);

    /**
     * Same as getBanZrListDetails_cd_Data on the EarlyDetails path.
     */
    @GET("leaveAnalyse/classEarlyDetails")
    Call<ListResp<KaoQinTongJIListDetailsEntity>> getBanZrListDetails_zt_Data(@Query("teacherId") String id,
                                                                              @Query("name") @Nullable String name,
                                                                              @Query("start") @Nullable long start,
                                                                              @Query("end") @Nullable long end,
                                                                              @Query("pageNum") int pageNum,
                                                                              @Query("pageSize") int pageSize,
                                                                              @Header("accessToken") String accessToken);

    /**
     * Same parameters on the classAbsenseDetails path.
     */
    @GET("leaveAnalyse/classAbsenseDetails")
    Call<ListResp<KaoQinTongJIListDetailsEntity>> getBanZrListDetails_kg_Data(@Query("teacherId") String id,
                                                                              @Query("name") @Nullable String name,
                                                                              @Query("start") @Nullable long start,
                                                                              @Query("end") @Nullable long end,
                                                                              @Query("pageNum") int pageNum,
                                                                              @Query("pageSize") int pageSize,
                                                                              @Header("accessToken") String accessToken);

    /**
     * Same parameters on the classLeaveDetails path.
     */
    @GET("leaveAnalyse/classLeaveDetails")
    Call<ListResp<KaoQinTongJIListDetailsEntity>> getBanZrListDetails_qj_Data(@Query("teacherId") String id,
                                                                              @Query("name") @Nullable String name,
                                                                              @Query("start") @Nullable long start,
                                                                              @Query("end") @Nullable long end,
                                                                              @Query("pageNum") int pageNum,
                                                                              @Query("pageSize") int pageSize,
                                                                              @Header("accessToken") String accessToken);
    /**
     * Reads a plain list of AllClassResp with only the token.
     */
    @GET("teachers/mine/dorm/classes")
    Call<List<AllClassResp>> getClassDuty(@Header("accessToken") String accessToken);

//    生活老师获取宿舍楼信息
    @GET("dorms/buildings")
    Call<List<BedRoomsData>> getBulidList(@Header("accessToken") String accessToken, @Query("teacherId") String teacherId);

//    楼层列表
    @GET("dorms/buildings/single")
    Call<List<BedRoomsData>> getFloorsList(@Header("accessToken") String accessToken, @Query("teacherId") String teacherId, @Query("buildingName") String buildingName, @Query("type") int type);

    /**
     * Filters dorms by buildingName and floor, with pageSize before pageNum.
     */
    @GET("dorms/list")
    Call<ListResp<DormsData>> getRoomFloorFiltertatus(@Header("accessToken") String accessToken, @Query("buildingName") String buildingName, @Query("floor") String floor, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

//     条件方式获取楼栋，楼层信息
    @GET("dorms/condition")
    Call<List<ClassDataChild>> getRoomFloortatus(@Header("accessToken") String accessToken);

//    宿舍列表
    @GET("classes")
    Call<ListResp<DormsDataChild>> getAllClassDorms(@Header("accessToken") String accessToken, @Query("keyword") String keyword, @Query("type") int type, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);

    /**
     * Reads a .json path, and the list comes wrapped in HttpResultBase.
     */
    @GET("dorm/patrol/v0.1/list.json")
    Call<HttpResultBase<List<BedroomTabBean>>> getDormstudentTopTab(@Header("accessToken") String accessToken);

//    待处理审批列表
    @GET("appealFlow/v0.1/list/processing")
    Call<ListResp<ErrorKaoQinApprovalBean>> getErrorKaoQinApprovalList_w(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

//    已处理审批列表
    @GET("appealFlow/v0.1/list/processed")
    Call<ListResp<ErrorKaoQinApprovalBean>> getErrorKaoQinApprovalList_y(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    // 考勤申诉审批
    @PUT("appealFlow/v0.1/approve/{flowId}")
    Call<ResultResp> ErrorkaoHe_qr(@Path("flowId") String flowId, @Query("nextApproverId") @Nullable String nextApproverId,@Query("nextApproverName") @Nullable String nextApproverName,@Query("advise") String advise,@Header("schoolId") String schoolId, @Header("accessToken") String accessToken);

    /**
     * Sends only advise in the query, plus the schoolId header. It takes no next-approver
     * arguments.
     */
    @PUT("appealFlow/v0.1/reject/{flowId}")
    Call<ResultResp> ErrorkaoHe_cx(@Path("flowId") String flowId, @Query("advise") String advise,@Header("schoolId") String schoolId, @Header("accessToken") String accessToken);
    /**
     * Reads one flow's detail by flowId.
     */
    @GET("appealFlow/v0.1/detail/{flowId}")
    Call<ErrorKaoQingEntity> getErrorKaoQinDetail(@Path("flowId") String flowId, @Header("accessToken") String accessToken);
    /**
     * Reads the steps of one flow as a list.
     */
    @GET("appealFlow/v0.1/getStepByFlow/{flowId}")
    Call<List<ErrorKaoQinFlowEntity>> getErrorKaoQinDetail_Flow(@Path("flowId") String flowId,@Header("accessToken") String accessToken);
    /**
     * Uses the same ErrorKaoQingEntity type but looks the item up by bizId. The Java argument is
     * named flowId.
     */
    @GET("appealFlow/v0.1/appeal/{bizId}")
    Call<ErrorKaoQingEntity> getErrorKaoQinDetail_kqjl(@Path("bizId") String flowId, @Header("accessToken") String accessToken);
    /**
     * statuss repeats once per list element. start and end are primitives and always sent.
     */
    @GET("appealFlow/v0.1/qryCreaterFlows")
    Call<ListResp<ErrorKaoQingEntity>> getErrorKaoQinListData(@Query("statuss") List<Integer> statuss, @Query("start") long start, @Query("end") @Nullable long end, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);
    /**
     * Posts the caller's String as the body. The Java name is clazzId.
     */
    @POST("appealFlow/v0.1/addFlow")
    Call<ResultResp> createErrorKaoQinAddFlow(@Header("accessToken") String accessToken,@Body String clazzId);
    /**
     * start and end are always sent. A null name or a null statuss list is omitted, and a non-null
     * list repeats statuss per element.
     */
    @GET("workPlan/v0.1/qryRecvPlans")
    Call<ListResp<WorkArrangeListEntity>> workarrange_qryRecvPlans(@Header("accessToken") String accessToken, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum, @Query("start") @Nullable long start, @Query("end") @Nullable long end, @Query("name") @Nullable String name, @Query("statuss") @Nullable List<Integer> statuss);
    /**
     * Same parameters as workarrange_qryRecvPlans, on qryCreatePlans.
     */
    @GET("workPlan/v0.1/qryCreatePlans")
    Call<ListResp<WorkArrangeListEntity>> workarrange_qryCreatePlans(@Header("accessToken") String accessToken, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum, @Query("start") @Nullable long start, @Query("end") @Nullable long end, @Query("name") @Nullable String name, @Query("statuss") @Nullable List<Integer> statuss);
    /**
     * Reads a detail through POST. The id is only in the path and there is no body.
     */
    @POST("workPlan/v0.1/getPlanDetail/{id}")
    Call<WorkArrangeDetailsEntity> workarrange_details_getPlanDetail(@Header("accessToken") String accessToken, @Path("id") String id);
    /**
     * Same as workarrange_details_getPlanDetail on getMyPlanDetail, also a body-less POST.
     */
    @POST("workPlan/v0.1/getMyPlanDetail/{id}")
    Call<WorkArrangeDetailsEntity>workarrange_details_getMyPlanDetail(@Header("accessToken") String accessToken,@Path("id") String id);
    /**
     * Body-less POST keyed by the plan id.
     */
    @POST("workPlan/v0.1/confirmPlane/{id}")
    Call<ResultResp> workarrange_details_confirmPlane(@Header("accessToken") String accessToken,@Path("id") String id);
    /**
     * Posts a FinishPlanEntity body.
     */
    @POST("workPlan/v0.1/finishPlan")
    Call<ResultResp> workarrange_details_finishPlan(@Header("accessToken") String accessToken, @Body FinishPlanEntity finishPlanEntity);
    /**
     * Posts an AddWorkPlanEntity body.
     */
    @POST("workPlan/v0.1/addWorkPlan")
    Call<ResultResp> workarrange_apply_addWorkPlan(@Header("accessToken") String accessToken, @Body AddWorkPlanEntity addWorkPlanEntity);

    /**
     * Same filters as the XiaoLd details, but the id is sent as accountId.
     */
    @GET("leaveAnalyse/myLeaveDetails")
    Call<ListResp<KaoQinTongJIListDetailsEntity>> getTandSListData_qj_Data(@Query("accountId") String id,
                                                                           @Query("name") @Nullable String name,
                                                                           @Query("start") @Nullable long start,
                                                                           @Query("end") @Nullable long end,
                                                                           @Query("pageNum") int pageNum,
                                                                           @Query("pageSize") int pageSize,
                                                                           @Header("accessToken") String accessToken);

    /**
     * Same parameters on myEarlyDetails.
     */
    @GET("leaveAnalyse/myEarlyDetails")
    Call<ListResp<KaoQinTongJIListDetailsEntity>> getTandSListData_zt_Data(@Query("accountId") String id,
                                                                           @Query("name") @Nullable String name,
                                                                           @Query("start") @Nullable long start,
                                                                           @Query("end") @Nullable long end,
                                                                           @Query("pageNum") int pageNum,
                                                                           @Query("pageSize") int pageSize,
                                                                           @Header("accessToken") String accessToken);

    /**
     * Same parameters on myLateDetails.
     */
    @GET("leaveAnalyse/myLateDetails")
    Call<ListResp<KaoQinTongJIListDetailsEntity>> getTandSListData_cd_Data(@Query("accountId") String id,
                                                                           @Query("name") @Nullable String name,
                                                                           @Query("start") @Nullable long start,
                                                                           @Query("end") @Nullable long end,
                                                                           @Query("pageNum") int pageNum,
                                                                           @Query("pageSize") int pageSize,
                                                                           @Header("accessToken") String accessToken);


    /**
     * Same parameters on myAbsenseDetails.
     */
    @GET("leaveAnalyse/myAbsenseDetails")
    Call<ListResp<KaoQinTongJIListDetailsEntity>> getTandSListData_kg_and_kk_Data(@Query("accountId") String id,
                                                                                  @Query("name") @Nullable String name,
                                                                                  @Query("start") @Nullable long start,
                                                                                  @Query("end") @Nullable long end,
                                                                                  @Query("pageNum") int pageNum,
                                                                                  @Query("pageSize") int pageSize,
                                                                                  @Header("accessToken") String accessToken);

    /**
     * Returns a single KaoQinTongJIListEntity rather than a page, although pageNum and pageSize
     * are still sent.
     */
    @GET("leaveAnalyse/myStatistic")
    Call<KaoQinTongJIListEntity> getTandSListData( @Query("start") long start,
                                                   @Query("end") @Nullable long end,
                                                   @Query("pageNum") int pageNum,
                                                   @Query("pageSize") int pageSize,
                                                   @Header("accessToken") String accessToken);

    /**
     * Sends the int schoolId header, and the list comes wrapped in HttpResultBase.
     */
    @GET("wifi/v0.1/wifiInfo")
    Call<HttpResultBase<List<WifiInfoBean>>> getTeacherWifiInfo(@Header("accessToken") String accessToken, @Header("schoolId") int schoolId);

    /**
     * type is a String query parameter and is omitted when null.
     */
    @GET("class/audit/user/records.json")
    Call<ListResp<KaoHeApprovalBean>> getKaoHeApprovalList(@Query("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);

    /**
     * Reads one record by id from a .json path, with the schoolId header.
     */
    @GET("class/audit/record/{id}.json")
    Call<KaoHeApprovalBean> getKaoHeApprovalDetail(@Path("id") String id, @Header("schoolId") String schoolId, @Header("accessToken") String accessToken);

    /**
     * PUTs a ClassAuditBody to the same path that getKaoHeApprovalDetail reads.
     */
    @PUT("class/audit/record/{id}.json")
    Call<ResultResp> kaoHeOp(@Path("id") String id, @Body ClassAuditBody body, @Header("schoolId") String schoolId, @Header("accessToken") String accessToken);

    /**
     * Posts a KaoHeDetailsSubmitEntity body.
     */
    @POST("class/audit/record.json")
    Call<ResultResp> submitKaoHe(@Header("accessToken") String accessToken, @Body KaoHeDetailsSubmitEntity kaoHeDetailsSubmitEntity);


    /**
     * Form-posts appId, and the reply is wrapped in HttpResultBase.
     */
    @FormUrlEncoded
    @POST("interAuth/uapAllResourceByRole")
    Call<HttpResultBase<PermissionsEntity>> getAppPermissions(@Header("accessToken") String accessToken, @Field("appId")String appId);

    /**
     * The path is a full URL, so Retrofit sends this request to that host and port whatever the
     * base URL is. accessId fills the last segment.
     */
    @GET("http://203.0.113.10:8081/api/getOndutyCount/{accessId}")
    Call<AppListPhpBase> getApprovalsList_php(@Header("accessToken") String accessToken,@Header("schoolId") String schoolId,@Path("accessId") String accessId);

    /**
     * Token-only GET returning a list of MineApprovalDto.
     */
    @GET("mine/approvals")
    Call<List<MineApprovalDto>> getApprovalsList(@Header("accessToken") String accessToken);

    /**
     * Serializes the list of imIds as the body. The reply maps String keys to String values.
     */
    @POST("users/photos/imIds")
    Call<HttpResultBase<Map<String,String>>> getListPhotos(@Body List<String> imIds,@Header("accessToken") String accessToken);
    /**
     * Same as getListPhotos but keyed by userIds on the userIds path.
     */
    @POST("users/photos/userIds")
    Call<HttpResultBase<Map<String,String>>> getListPhotos_user(@Body List<String> userIds,@Header("accessToken") String accessToken);

    //-------------------------------------------------------------------------------------------
    // TEACH LOG
    @GET("jlbf")
    Call<List<TeachLogItemInfo>> getClassStyleList(@Header("accessToken") String accessToken, @Query("clientType") int clientType);
    /**
     * Same shape as getClassStyleList on the jxxgzp path. clientType is always sent.
     */
    @GET("jxxgzp")
    Call<List<TeachLogItemInfo>> getSelfEvaluation(@Header("accessToken") String accessToken, @Query("clientType") int clientType);
    /**
     * Posts a SubmitTeachLogInfo body and reads a SubmitTeachLogResp.
     */
    @POST("log")
    Call<SubmitTeachLogResp> submitTeachLog(@Header("accessToken") String accessToken, @Body SubmitTeachLogInfo info);
    /**
     * PUT with a ModifyTeachLogInfo body to log/{id}, returning the same type as submitTeachLog.
     */
    @PUT("log/{id}")
    Call<SubmitTeachLogResp> modifyTeachLog(@Path("id") String id, @Header("accessToken") String accessToken, @Body ModifyTeachLogInfo info);
    /**
     * Pages logs filtered by a date string. A null date is omitted.
     */
    @GET("log")
    Call<ListResp<TeachLogListInfo>> getTeachLogList(@Header("accessToken") String accessToken, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("date") String date);
    /**
     * Same as getTeachLogList plus a String type filter.
     */
    @GET("log")
    Call<ListResp<TeachLogListInfo>> getTeachAttendanceList(@Header("accessToken") String accessToken, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("date") String date, @Query("type") String type);
    /**
     * Reads one log detail by id.
     */
    @GET("{id}/detail")
    Call<TeachLogDetailResp> getTeachLogDetail(@Header("accessToken") String accessToken, @Path("id") String id);
    /**
     * Paged statistics for a date.
     */
    @GET("statistic")
    Call<ListResp<TeachLogStatisticsResp>> getTeachLogStatistics(@Header("accessToken") String accessToken, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("date") String date);

    /**
     * Reads a .json path with the id in it and the schoolId header.
     */
    @GET("class/audit/type/item/{id}.json")
    Call<List<KaoHeTypeListEntity>> getKaoHeTypeList(@Header("accessToken") String accessToken,@Header("schoolId") String schoolId,@Path("id") String id);

    /**
     * The reply is an HttpResultBase wrapping a String.
     */
    @GET("class/audit/user/permission.json")
    Call<HttpResultBase<String>> getUserPermission(@Header("accessToken") String accessToken,@Header("schoolId") String schoolId);

    //-------------------------------------------------------------------------------------------
    // TEACH EVALUATE
    @GET("semester")
    Call<SemesterInfo> getSemesterInfo(@Header("accessToken") String accessToken);
    /**
     * Token-only GET read into MyGroupInfo.
     */
    @GET("group/judge")
    Call<MyGroupInfo> getMyGroupInfo(@Header("accessToken") String accessToken);
    /**
     * pjType and type are ints and always sent. A null semesterId is omitted.
     */
    @GET("teacher/record")
    Call<ListResp<TeachEvaluateListInfo>> getTeachEvaluateList(@Header("accessToken") String accessToken, @Query("semesterId") String semesterId, @Query("pjType") int pjType, @Query("type") int type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * recordId is in the path, and pjType and type are in the query.
     */
    @GET("teacher/record/{recordId}/detail")
    Call<EvaluateDetailInfo> getEvaluateDetail(@Header("accessToken") String accessToken, @Path("recordId") String recordId, @Query("pjType") int pjType, @Query("type") int type);
    /**
     * Token-only GET of the question set.
     */
    @GET("wj/question/teacher/detail")
    Call<EvaluationQuestionInfo> getEvaluationQuestion(@Header("accessToken") String accessToken);
    /**
     * Posts a SubmitEvaluationReq body to the same teacher/record path that getTeachEvaluateList
     * reads.
     */
    @POST("teacher/record")
    Call<ResultResp> submitEvaluation(@Header("accessToken") String accessToken, @Body SubmitEvaluationReq req);
    /**
     * Filters by an int type with paging.
     */
    @GET("student/teachers")
    Call<StuEvaluateTeacherListResp> getStuEvaluateTeacherList(@Header("accessToken") String accessToken, @Query("type") int type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * teacherId and recordId are both query parameters, and each is dropped when null.
     */
    @GET("student/wj/detail")
    Call<StuEvaluationDetailInfo> getStuEvaluationDetail(@Header("accessToken") String accessToken, @Query("teacherId") String teacherId, @Query("recordId") String recordId);
    /**
     * Posts a StuSubmitEvaluationReq body.
     */
    @POST("student/wj")
    Call<ResultResp> submitStuEvaluation(@Header("accessToken") String accessToken, @Body StuSubmitEvaluationReq req);

    //-------------------------------------------------------------------------------------------
    // DISCIPLINE
    @GET("discipline")
    Call<ListResp<JilvApprovalInfo>> getJilvApprovalList(@Header("accessToken") String accessToken, @Query("approval") int approval, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * The date string filters the list and is omitted when null.
     */
    @GET("discipline/list")
    Call<ListResp<JilvApprovalInfo>> getJilvRecordList(@Header("accessToken") String accessToken, @Query("date") String date, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * Sends the date parameter twice, so date="a" and date2="b" give date=a&date=b. If either is
     * null, only the other is sent.
     */
    @GET("discipline/list")
    Call<ListResp<JilvApprovalInfo>> getJilvRecordList_new(@Header("accessToken") String accessToken, @Query("date") String date, @Query("date") String date2, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * Posts a JilvApprovalSubmitInfo body.
     */
    @POST("discipline/approval")
    Call<ResultResp> submitJilvApproval(@Header("accessToken") String accessToken, @Body JilvApprovalSubmitInfo info);
    /**
     * Posts a JilvCommitInfo body to the discipline path that getJilvApprovalList reads.
     */
    @POST("discipline")
    Call<ResultResp> submitJilvRecord(@Header("accessToken") String accessToken, @Body JilvCommitInfo info);
    /**
     * type and parentId are optional query filters.
     */
    @GET("dic")
    Call<List<JilvInfo>> getLiveList(@Header("accessToken") String accessToken, @Query("type") String type, @Query("parentId") String parentId);
    /**
     * classId, dicId and userId are query filters, and each is omitted when null.
     */
    @GET("hygiene/check")
    Call<JilvDetailInfo> getRecordValue(@Header("accessToken") String accessToken, @Query("classId") String classId, @Query("dicId") String dicId, @Query("userId") String userId);
    /**
     * POST of a JilvSubmitInfo body.
     */
    @POST("hygiene")
    Call<ResultResp> submitLiveRecord(@Header("accessToken") String accessToken, @Body JilvSubmitInfo info);
    /**
     * Same body and path as submitLiveRecord, sent with PUT instead of POST.
     */
    @PUT("hygiene")
    Call<ResultResp> updateLiveRecord(@Header("accessToken") String accessToken, @Body JilvSubmitInfo info);

    //-------------------------------------------------------------------------------------------
    // PRACTICE
    @GET("list")
    Call<ListResp<CompanyInfo>> getCompanyList(@Header("accessToken") String accessToken, @Query("name") String name, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * Pages the caller's items with pageSize before pageNum.
     */
    @GET("practice/list")
    Call<ListResp<MyDgItemInfo>> getDgMyList(@Header("accessToken") String accessToken, @Query("pageSize") int pageSize, @Query("pageNum") int pageNum);
    /**
     * Keyed by companyId and postId in the query.
     */
    @GET("practice/detail")
    Call<MyDgDetailInfo> getDgMyDetail(@Header("accessToken") String accessToken, @Query("companyId") String companyId, @Query("postId") String postId);
    /**
     * Same path as getDgMyDetail with a studentId added.
     */
    @GET("practice/detail")
    Call<MyDgDetailInfo> getDgStuDetail(@Header("accessToken") String accessToken, @Query("studentId") String studentId, @Query("companyId") String companyId, @Query("postId") String postId);
    /**
     * Pages students for a company and post.
     */
    @GET("practice/student")
    Call<ListResp<DgStuInfo>> getStuList(@Header("accessToken") String accessToken, @Query("companyId") String companyId, @Query("postId") String postId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * type is a String filter.
     */
    @GET("guide/student")
    Call<ListResp<MyDgPeiXunInfo>> getDgPeiXunList(@Header("accessToken") String accessToken, @Query("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * Posts a DgGqpxInfo body.
     */
    @POST("train")
    Call<ResultResp> submitDgGqpx(@Header("accessToken") String accessToken, @Body DgGqpxInfo info);
    /**
     * Pages reports filtered by a String type.
     */
    @GET("report")
    Call<ListResp<DgReportInfo>> getDgRepotList(@Header("accessToken") String accessToken, @Query("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * Overload selected by its int status argument. It filters by a time range and type.
     */
    @GET("report")
    Call<ListResp<DgReportInfo>> getStuRepotList(@Header("accessToken") String accessToken, @Query("status") int status, @Query("startTime") String startTime, @Query("endTime") String endTime, @Query("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * Overload selected by a String studentId where the other has the int status. Both send the
     * range and type.
     */
    @GET("report")
    Call<ListResp<DgReportInfo>> getStuRepotList(@Header("accessToken") String accessToken, @Query("studentId") String studentId, @Query("startTime") String startTime, @Query("endTime") String endTime, @Query("type") String type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * POST of a DgSubReportInfo body to report.
     */
    @POST("report")
    Call<ResultResp> submitReport(@Header("accessToken") String accessToken, @Body DgSubReportInfo info);
    /**
     * Same body and path as submitReport, sent with PUT.
     */
    @PUT("report")
    Call<ResultResp> putReport(@Header("accessToken") String accessToken, @Body DgSubReportInfo info);
    /**
     * Token-only count read as DgReportTJInfo.
     */
    @GET("report/count")
    Call<DgReportTJInfo> getReportTJ(@Header("accessToken") String accessToken);
    /**
     * Returns a plain list, although it sends paging and an int type.
     */
    @GET("report/not")
    Call<List<DgSginTeaInfo>> getDisUpList(@Header("accessToken") String accessToken, @Query("startTime") String startTime, @Query("endTime") String endTime, @Query("type") int type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * Pages comments for one reportId.
     */
    @GET("report/comment")
    Call<ListResp<TeacherInfo>> getTeacherPJList(@Header("accessToken") String accessToken, @Query("reportId") String reportId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * Posts a DgPJInfo body to the report/comment path that getTeacherPJList reads.
     */
    @POST("report/comment")
    Call<ResultResp> submitPJ(@Header("accessToken") String accessToken, @Body DgPJInfo info);
    /**
     * Reads the sign record for a day, optionally for one studentId.
     */
    @GET("sign")
    Call<DgSginInfo> getDgSgin(@Header("accessToken") String accessToken, @Query("day") String day, @Query("studentId") String studentId);
    /**
     * POST of a DgSginSubInfo body.
     */
    @POST("sign")
    Call<ResultResp> submitDgSgin(@Header("accessToken") String accessToken, @Body DgSginSubInfo info);
    /**
     * Same body and path as submitDgSgin, sent with PUT.
     */
    @PUT("sign")
    Call<ResultResp> putSgSgin(@Header("accessToken") String accessToken, @Body DgSginSubInfo info);
    /**
     * Lists days around a given day for one student.
     */
    @GET("sign/dist")
    Call<List<DgSginDaysInfo>> getSginDays(@Header("accessToken") String accessToken, @Query("day") String day, @Query("studentId") String studentId);
    /**
     * Paged overload that reads ListResp pages.
     */
    @GET("sign/query")
    Call<ListResp<DgSginTeaInfo>> getSginList(@Header("accessToken") String accessToken, @Query("day") String day, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * Same path with an int type added. The reply is read as a plain list, not a page.
     */
    @GET("sign/query")
    Call<List<DgSginTeaInfo>> getSginList(@Header("accessToken") String accessToken, @Query("day") String day, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Query("type") int type);

    //-------------------------------------------------------------------------------------------
    // SCORES & WAGES
    @GET("users/{userId}")
    Call<ListResp<Examscore>> getExamscoreList(@Path("userId") String userId, @Header("accessToken") String accessToken, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    /**
     * Reads one score detail, with the id in the path and userId in the query.
     */
    @GET("detail/{id}")
    Call<ExamscoreData> getExamscoreData(@Header("accessToken") String accessToken, @Path("id") String id, @Query("userId") String userId);
    /**
     * Same users/{userId} path shape as getExamscoreList, filtered by a month string.
     */
    @GET("users/{userId}")
    Call<ListResp<WageInquiryList>> getWageDataList(@Header("accessToken") String accessToken, @Path("userId") String userId, @Query("month") String month);
    /**
     * Reads one wage detail by wagesId.
     */
    @GET("detail/{wagesId}")
    Call<WageInquiryResp> getWageData(@Header("accessToken") String accessToken, @Path("wagesId") String wagesId);

    //-------------------------------------------------------------------------------------------
    // ZONE
    @GET("profile")
    Call<ZoneSchoolList> getMyDetail(@Header("accessToken") String accessToken);
    /**
     * Overload that adds a userId query. A null userId makes it match the token-only overload.
     */
    @GET("profile")
    Call<ZoneSchoolList> getMyDetail(@Header("accessToken") String accessToken, @Query("userId") String userId);
    /**
     * nickname goes in the query of a PUT that has no body.
     */
    @PUT("profile/nickname")
    Call<ResultResp> Updatenickname(@Query("nickname") String nickname, @Header("accessToken") String accessToken);
    /**
     * Token-only fetch of an ImageUploadToken.
     */
    @GET("token/img")
    Call<ImageUploadToken> getZoneImageUploadPermission(@Header("accessToken") String accessToken);
    /**
     * Posts an AddZone body and returns the new id in IdResp.
     */
    @POST("timelines")
    Call<IdResp> addNewZone(@Body AddZone addZone, @Header("accessToken") String accessToken);
    /**
     * Deletes one timeline by id.
     */
    @DELETE("timelines/{timelineId}")
    Call<ResultResp> DeleteZone(@Path("timelineId") String timelineId, @Header("accessToken") String accessToken);
    /**
     * real and view are ints, so both are always present in the query.
     */
    @GET("timelines/{timelineId}")
    Call<ZoneSchoolList> getZoneDetail(@Path("timelineId") String timelineId, @Query("real") int real, @Query("view") int view, @Header("accessToken") String accessToken);
    /**
     * Sends a timelineId, a size and an int upOrDown. A null timelineId is omitted.
     */
    @GET("timelines/school")
    Call<ListResp<ZoneSchoolList>> getZoneSchoolList(@Query("timelineId") String timelineId, @Query("size") int size, @Query("upOrDown") int upOrDown, @Header("accessToken") String accessToken);
    /**
     * Filters the list by an int type.
     */
    @GET("timelines/hot")
    Call<ListResp<ZoneSchoolList>> getZoneHotList(@Query("type") int type, @Header("accessToken") String accessToken);
    /**
     * Same parameters as getZoneSchoolList on the sday/v0.1 path.
     */
    @GET("sday/v0.1/timelines/school/v0.1")
    Call<ListResp<ZoneSchoolList>> new_getZoneSchoolList(@Query("timelineId") String timelineId, @Query("size") int size, @Query("upOrDown") int upOrDown, @Header("accessToken") String accessToken);
    /**
     * Same parameter as getZoneHotList on the sday/v0.1 path.
     */
    @GET("sday/v0.1/timelines/hot/v0.1")
    Call<ListResp<ZoneSchoolList>> new_getZoneHotList(@Query("type") int type, @Header("accessToken") String accessToken);
    /**
     * Posts a TopUser body.
     */
    @POST("sday/topUser/v0.1")
    Call<ResultResp> pingbiZone(@Body TopUser topUser, @Header("accessToken") String accessToken);
    /**
     * Pages one user's timelines, with userId in the path.
     */
    @GET("timelines/users/{userId}")
    Call<ListResp<ZoneSchoolList>> getZoneUsersList(@Path("userId") String userId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);
    /**
     * Returns a list of ZoneDataCount for one timeline.
     */
    @GET("timelines/count/{timelineId}")
    Call<List<ZoneDataCount>> getZoneItemDetail(@Path("timelineId") String timelineId, @Header("accessToken") String accessToken);
    /**
     * Returns a list of the nested ZoneSchoolList.zoneImages type.
     */
    @GET("timelines/{timelineId}/images/zan")
    Call<List<ZoneSchoolList.zoneImages>> getZoneImages(@Path("timelineId") String timelineId, @Header("accessToken") String accessToken);
    /**
     * Posts a ZoneZanResp body to the timeline's zan path.
     */
    @POST("timelines/{timelineId}/zan")
    Call<ResultResp> Zan(@Path("timelineId") String timelineId, @Body ZoneZanResp zanResp, @Header("accessToken") String accessToken);
    /**
     * DELETE on the same zan path, choosing the target by the resId query.
     */
    @DELETE("timelines/{timelineId}/zan")
    Call<ResultResp> DeleteZan(@Path("timelineId") String timelineId, @Query("resId") String resId, @Header("accessToken") String accessToken);
    /**
     * Pages the zan list of one timeline.
     */
    @GET("timelines/{timelineId}/zan")
    Call<ListResp<ZoneZanList>> getZoneZanList(@Path("timelineId") String timelineId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);
    /**
     * Posts an AddComment body and returns an IdResp.
     */
    @POST("timelines/{timelineId}/comments")
    Call<IdResp> addComments(@Path("timelineId") String timelineId, @Body AddComment addComment, @Header("accessToken") String accessToken);
    /**
     * DELETE on the comments path, with the comment chosen by the commentId query.
     */
    @DELETE("timelines/{timelineId}/comments")
    Call<ResultResp> DeleteZoneComment(@Path("timelineId") String timelineId, @Query("commentId") String commentId, @Header("accessToken") String accessToken);
    /**
     * Pages the comments of one timeline.
     */
    @GET("timelines/{timelineId}/comments")
    Call<ListResp<ZoneComments>> getCommentsList(@Path("timelineId") String timelineId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);
    /**
     * Pages the relatedToMe list.
     */
    @GET("relatedToMe")
    Call<ListResp<ZoneAboutMe>> getZoneAboutMe(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);
    /**
     * Reads the relatedToMe count as a ZoneCount.
     */
    @GET("relatedToMe/count")
    Call<ZoneCount> getZoneCount(@Header("accessToken") String accessToken);
    /**
     * Pages one user's comments, with userId in the path.
     */
    @GET("comments/my/{userId}")
    Call<ListResp<ZoneCommentList>> getZoneCommentsList(@Path("userId") String userId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);
    /**
     * Pages one user's zans, read as ZoneSchoolList items like the timeline lists.
     */
    @GET("zans/my/{userId}")
    Call<ListResp<ZoneSchoolList>> getZoneZansList(@Path("userId") String userId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize, @Header("accessToken") String accessToken);
}
