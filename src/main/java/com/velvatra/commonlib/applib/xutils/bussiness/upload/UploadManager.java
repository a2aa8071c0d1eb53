/*
 * Manages file uploads to one endpoint and keeps each upload's state in a local SQLite table, so
 * unfinished uploads can be reloaded when a new manager is built. The constructor reloads stored
 * records into the in-memory list uploadInfos, and the add, resume, stop and remove methods change
 * that list together with the database. Each asynchronous upload gets a ManagerCallBack, which
 * copies the handler's state into its UploadInfo and saves it on every event before passing the
 * event on to the caller's callback. The Sync methods skip the list and database and only send the
 * request.
 */
package com.velvatra.commonlib.applib.xutils.bussiness.upload;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.velvatra.common.http.RESTUtil;
import com.velvatra.commonlib.applib.xutils.HttpSyncListener;
import com.velvatra.commonlib.applib.xutils.XHttpUtils;
import com.velvatra.commonlib.applib.xutils.common.LogUtils;
import com.velvatra.commonlib.applib.xutils.db.DbException;
import com.velvatra.commonlib.applib.xutils.db.DbUtils;
import com.velvatra.commonlib.applib.xutils.db.db.converter.ColumnConverter;
import com.velvatra.commonlib.applib.xutils.db.db.converter.ColumnConverterFactory;
import com.velvatra.commonlib.applib.xutils.db.db.sqlite.ColumnDbType;
import com.velvatra.commonlib.applib.xutils.db.db.sqlite.Selector;
import com.velvatra.commonlib.applib.xutils.http.HttpException;
import com.velvatra.commonlib.applib.xutils.http.http.HttpHandler;
import com.velvatra.commonlib.applib.xutils.http.http.RequestParams;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseInfo;
import com.velvatra.commonlib.applib.xutils.http.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文件上传管理类
 */
public class UploadManager {

	/**上传文件信息列表*/
	private List<UploadInfo> uploadInfos;
	/**
	 * Read by every upload call; chosen once in the constructor.
	 */
	private String UPLOAD_URL;// 文件上传URL
	
	/**
	 * Maps the number before the first underscore of a preKey to its UploadInfo; for example
	 * preKey "12_a" is stored under key 12.
	 */
	private SparseArray<UploadInfo> sparseArray = new SparseArray<>();
	
	private DbUtils db;
	
	/**
	 * Zero means no logType body parameter is sent; the value is also copied into each new
	 * UploadInfo.
	 */
	private int logType = 0;

	/**
	 * A null or empty url falls back to the upload URL from RESTUtil's REST config.
	 */
	public UploadManager(Context cxt,String url) {
		if(!TextUtils.isEmpty(url))
			UPLOAD_URL = url;
		else
			UPLOAD_URL = RESTUtil.getRest().getUploadUrl();
		LogUtils.e("上传地址："+UPLOAD_URL);
		// Registered before the database is opened and queried so that the state column of
		// UploadInfo is read and written as an integer.
		ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, new HttpHandlerStateConverter());
		db = DbUtils.create(cxt, "lhzd_d_u");
		try {
			// maxRetry counts failures (onFailure adds one), so this reloads records that have
			// failed at most five times and whose state value is below SUCCESS.
			Selector selector = Selector.from(UploadInfo.class)
					.where("maxRetry", "<=", 5)
					.and("state", "<", HttpHandler.State.SUCCESS);
			uploadInfos = db.findAll(selector);
			// A null result becomes an empty list so later methods can iterate and add without
			// null checks.
			if (uploadInfos == null){
				uploadInfos = new ArrayList<UploadInfo>();
			}
			for (UploadInfo uploadInfo : uploadInfos){
				if (!TextUtils.isEmpty(uploadInfo.getPreKey()))
					sparseArray.put(Integer.parseInt(uploadInfo.getPreKey().split("_")[0]), uploadInfo);
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * 获取上传列表的数量
	 * @return
	 */
	public int getUploadInfoListCount(){
		return uploadInfos.size();
	}
	
	/**
	 * 获取上传列表中的一项
	 * @param pos
	 * @return
	 */
	public UploadInfo getUploadInfo(int pos){
		// An empty list gives null; otherwise pos must be a valid index into uploadInfos.
		if (uploadInfos.isEmpty()){
			return null;
		}
		else
			return uploadInfos.get(pos);
	}
	
	/**
	 * 根据本地文件路径判断是否已上传完成
	 * @param localefilepath
	 * @return
	 */
	public boolean isUploadFinished(String localefilepath){
		// Looks up the first stored record whose filePath equals the argument exactly; a
		// multi-file record stores "[a, b]", so one path from it does not match. A missing record
		// or a database error gives false.
		try {
			Selector selector = Selector.from(UploadInfo.class).where("filePath", "=", localefilepath);
			UploadInfo uploadInfo = db.findFirst(selector);
			if (null!=uploadInfo && uploadInfo.getState()==HttpHandler.State.SUCCESS)
				return true;
		}catch (DbException e){
			return false;
		}
		return false;
	}

	/**
	 * Synchronous single-file upload that is not added to uploadInfos or the database, so it is
	 * neither retried nor resumed.
	 */
	public void addNewSyncUpload(File file, String token, HttpSyncListener callback) {
		RequestParams requestParams  = getUploadParams(token);
		String target = UPLOAD_URL;
		XHttpUtils.getInstance().uploadSyncFile(target, requestParams,file,callback );
	}

	/**
	 * Returns the live list, so changes made by the caller change the manager's list.
	 */
	public List<UploadInfo> getUploadInfos() {
		return this.uploadInfos;
	}


	/**
	 * Synchronous form of the multi-file upload; like addNewSyncUpload it keeps no record.
	 */
	public void addNewSyncMultiUpload(List<File> filesQueue, String token, HttpSyncListener callback){
		RequestParams requestParams  = getUploadParams(token);
		String target = UPLOAD_URL;
		XHttpUtils.getInstance().uploadSyncMultiFile(target, requestParams,filesQueue,callback );
	}

	/**
	 * 添加新的上传
	 * @param file
	 * @param token
	 * @param callback 可与null
	 */
	public void addNewUpload(File file, String token, RequestCallBack<String> callback) {
		try {
			// 以文件路径为filePath 为防止用户多次点击 进行判断比对
			String filePath = file.getAbsolutePath();
			// Guards against repeated taps: if a listed entry has the same absolute path and a
			// state value below FAILURE's, no new upload starts and the callback is not called.
			for (UploadInfo uploadInfo: uploadInfos) {
				// 如果已有则直接返回
				if (uploadInfo.getFilePath().contentEquals(filePath) && uploadInfo.getState().value() < HttpHandler.State.FAILURE.value()) {
					return;
				}
			}
			UploadInfo uploadInfo = new UploadInfo();
			uploadInfo.setAccessToken(token);
			uploadInfo.setLogType(getLogType());
			// The failure counter starts at zero for a new record.
			uploadInfo.setMaxRetry(0);
			uploadInfo.setFilePath(filePath);
			// The request starts before the handler is attached, which is why ManagerCallBack
			// checks for a null handler before reading its state.
			HttpHandler<String> handler = upload(uploadInfo, file, callback);
			uploadInfo.setHandler(handler);
			uploadInfo.setState(handler.getState());
			uploadInfos.add(uploadInfo);
			// Inserts the new row and binds its generated id to the object, so later saveOrUpdate
			// calls update this row.
			db.saveBindingId(uploadInfo);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	
	/**
	 * 添加新的上传
	 * @param file
	 * @param token
	 * @param preKey 上传前缀
	 */
	@Deprecated
	public void addNewUpload(File file, String token, String preKey, RequestCallBack<String> callback) {
		// Same flow as the three-argument addNewUpload, but it also stores preKey and indexes it
		// in sparseArray.
		try {
			// 以文件路径为filePath 为防止用户多次点击 进行判断比对
			String filePath = file.getAbsolutePath();
			for (UploadInfo uploadInfo: uploadInfos) {
				// 如果已有则直接返回
				if (uploadInfo.getFilePath().contentEquals(filePath) && uploadInfo.getState().value() < HttpHandler.State.FAILURE.value()) {
					return;
				}
			}
			UploadInfo uploadInfo = new UploadInfo();
			uploadInfo.setAccessToken(token);
			uploadInfo.setLogType(getLogType());
			uploadInfo.setPreKey(preKey);
			uploadInfo.setMaxRetry(0);
			uploadInfo.setFilePath(filePath);
			HttpHandler<String> handler = upload(uploadInfo, file, callback);
			uploadInfo.setHandler(handler);
			uploadInfo.setState(handler.getState());
			uploadInfos.add(uploadInfo);
			// The part before the first underscore must parse as an int; for example "7_photo"
			// goes under key 7.
			if(!TextUtils.isEmpty(preKey))
			    sparseArray.put(Integer.parseInt(preKey.split("_")[0]), uploadInfo);
			db.saveBindingId(uploadInfo);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	/**
	 * 添加多文件
	 */
	public void addNewMultiUpload(List<File> files,String token,RequestCallBack<String> callback) {
		try {
			// Unlike the single-file add, there is no duplicate check here.
			UploadInfo uploadInfo = new UploadInfo();
			uploadInfo.setAccessToken(token);
			uploadInfo.setLogType(getLogType());
			uploadInfo.setMaxRetry(0);
			List<String> list = new ArrayList<>();
			for(File file : files){
				list.add(file.getAbsolutePath());
			}
			// Arrays.toString joins the paths, for example /a/x.jpg and /a/y.jpg become
			// "[/a/x.jpg, /a/y.jpg]"; resumeUpload parses this form back.
			uploadInfo.setFilePath(Arrays.toString(list.toArray(new String[list.size()])));
			LogUtils.e(uploadInfo.getFilePath());
			HttpHandler<String> handler = uploadMulti(uploadInfo, files,callback);
			uploadInfo.setHandler(handler);
			uploadInfo.setState(handler.getState());
			uploadInfos.add(uploadInfo);
			db.saveBindingId(uploadInfo);
		} catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
		}
    }

	/**
	 * Sends the token as the accessToken header and adds logType as a body parameter only when it
	 * is nonzero, for example logType 3 gives logType=3.
	 */
	private RequestParams getUploadParams(String token){
		RequestParams requestParams = new RequestParams();
		requestParams.addHeader("accessToken",token);
		if(getLogType() != 0)
			requestParams.addBodyParameter("logType", String.valueOf(getLogType()));
		return requestParams;
	}

	public int getLogType() {
		return logType;
	}

	/**
	 * getUploadParams reads the manager's value on each request, so resumed uploads also use the
	 * current value, not the one stored in the record.
	 */
	public void setLogType(int logType) {
		this.logType = logType;
	}

	/**
	 * 上传单文件 保存上传状态
	 * @param uploadInfo
	 * @param file
	 * @param callback
	 * @return
	 */
	private HttpHandler<String> upload(UploadInfo uploadInfo, File file, RequestCallBack<String> callback) {

		// Uses the token stored in the record, so a resumed upload sends its original token.
		RequestParams requestParams = getUploadParams(uploadInfo.getAccessToken())	;

		return XHttpUtils.getInstance().uploadFile(UPLOAD_URL, requestParams, file, new ManagerCallBack(uploadInfo, callback));
	}
	
	/**
	 * 上传多文件 保存上传状态
	 * @param uploadInfo
	 * @param files
	 * @param callback
	 * @return
	 */
	private HttpHandler<String> uploadMulti(UploadInfo uploadInfo, List<File> files, RequestCallBack<String> callback) {

		RequestParams requestParams = getUploadParams(uploadInfo.getAccessToken());

		return XHttpUtils.getInstance().uploadMultiFile(UPLOAD_URL, requestParams, files, new ManagerCallBack(uploadInfo, callback));
	}

	/**
	 * 继续所有上传
	 * @param callback
	 */
	public void resumeAllUpload(RequestCallBack<String> callback) {
		// Iterates over a copy because removeUpload removes entries from uploadInfos inside this
		// loop.
		for (UploadInfo uploadInfo : new ArrayList<UploadInfo>(uploadInfos)) {
			// 上传失败超过5次，删除上传记录
			if(uploadInfo.getMaxRetry()>5){
				removeUpload(uploadInfo);
				continue;
			}
			// 如果处于暂停或失败状态 重新开始
			if (uploadInfo.getState() == HttpHandler.State.CANCELLED || uploadInfo.getState() == HttpHandler.State.FAILURE) {
				resumeUpload(uploadInfo, callback);
			}
		}
	}

	/**
	 * 恢复文件上传
	 * @param uploadInfo
	 * @param callback
	 */
	public void resumeUpload(UploadInfo uploadInfo, RequestCallBack<String> callback) {
		try {
			// 分割字符串
			String pathString = uploadInfo.getFilePath();
			// 多文件路径以 "[a, b]" 形式保存
			if (pathString.startsWith("[") && pathString.endsWith("]")) {
				// Strips the brackets written by addNewMultiUpload; "[/a/x.jpg, /a/y.jpg]" then
				// splits on commas and trims to two files, while a plain path gives one file.
				pathString = pathString.substring(1, pathString.length() - 1);
			}
			List<String> paths = Arrays.asList(pathString.split(","));
			List<File> files = new ArrayList<File>();
			for (String path : paths) {
				File file = new File(path.trim());
				files.add(file);
			}
			
			HttpHandler<String> handler;
			// 如果只有一个文件 则为普通上传 否则为多文件上传
			if(files.size() == 1) {
				 handler = upload(uploadInfo, files.get(0), callback);
			} else {
				 handler = uploadMulti(uploadInfo, files, callback);
			}
			// The new handler replaces the old one, and because the record already has an id,
			// saveOrUpdate updates its row.
			uploadInfo.setHandler(handler);
			uploadInfo.setState(handler.getState());
			db.saveOrUpdate(uploadInfo);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * 删除上传文件
	 * @param uploadInfo
	 */
	public void removeUpload(UploadInfo uploadInfo) {
		try {
			HttpHandler<String> handler = uploadInfo.getHandler();
			// Cancels a running request first so it stops before the record is removed from the
			// list and the database.
			if (handler != null && !handler.isCancelled()) {
				handler.cancel();
			}
			uploadInfos.remove(uploadInfo);
			db.delete(uploadInfo);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * 暂停上传
	 * @param uploadInfo
	 */
	public void stopUpload(UploadInfo uploadInfo) {
		try {
			HttpHandler<String> handler = uploadInfo.getHandler();
			// A running handler is cancelled and its state is saved later by
			// ManagerCallBack.onCancelled; with no live handler the record is marked CANCELLED
			// directly so resumeAllUpload will restart it.
			if (handler != null && !handler.isCancelled()) {
				handler.cancel();
			} else {
				uploadInfo.setState(HttpHandler.State.CANCELLED);
			}
			db.saveOrUpdate(uploadInfo);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	/** 停止所有上传 */
	public void stopAllUpload() {
		// Same rule as stopUpload applied to every entry, followed by one batch save.
		try {
			for (UploadInfo uploadInfo : uploadInfos) {
				HttpHandler<String> handler = uploadInfo.getHandler();
				if (handler != null && !handler.isCancelled()) {
					handler.cancel();
				} else {
					uploadInfo.setState(HttpHandler.State.CANCELLED);
				}
			}
			db.saveOrUpdateAll(uploadInfos);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	/**
	 * 删除已上传成功的记录并清空上传列表
	 */
	public void removeAllUpload(){
		// Deletes only SUCCESS rows from the database but clears the whole in-memory list, so
		// unfinished rows stay stored and come back when a new manager is built.
		try {
			Selector selector = Selector.from(UploadInfo.class).where("state", "=",HttpHandler.State.SUCCESS);
			List<UploadInfo> infoList = db.findAll(selector);
			if (infoList != null)
			for(UploadInfo uploadInfo : infoList){
				db.delete(uploadInfo);
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}

		if(uploadInfos != null){
			uploadInfos.clear();
		}
	}

	/**
	 *  备份正在上传的文件信息
	 */
	public void backupUploadInfoList() {
		try {
			for (UploadInfo uploadInfo : uploadInfos) {
				// Copies each live handler's current state into its record; entries without a
				// handler keep their current state.
				HttpHandler<String> handler = uploadInfo.getHandler();
				if (handler != null) {
					uploadInfo.setState(handler.getState());
				}
			}
			db.saveOrUpdateAll(uploadInfos);
		} catch (DbException e) {
            // Errors are only printed, and no record is updated.
            e.printStackTrace();
		}
	}


	/**
	 * Stores State as its integer value() in an INTEGER column and reads it back with
	 * State.valueOf(int); the string form goes through State.valueOf(String), with null giving
	 * null.
	 */
	private class HttpHandlerStateConverter implements ColumnConverter<HttpHandler.State> {

		@Override
		public HttpHandler.State getFieldValue(Cursor cursor, int index) {
			return HttpHandler.State.valueOf(cursor.getInt(index));
		}

		@Override
		public HttpHandler.State getFieldValue(String fieldStringValue) {
			if (fieldStringValue == null)
				return null;
			return HttpHandler.State.valueOf(fieldStringValue);
		}

		@Override
		public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
			return fieldValue.value();
		}

		@Override
		public ColumnDbType getColumnDbType() {
			return ColumnDbType.INTEGER;
		}
	}
	
	/**
	 * Wraps the caller's callback, which may be null: each event first copies the handler's state
	 * into uploadInfo, saves the record, and then forwards the event. With a null base, getUserTag
	 * returns null and setUserTag does nothing.
	 */
	public class ManagerCallBack extends RequestCallBack<String> {
		
		private RequestCallBack<String> baseCallBack;
		
		private UploadInfo uploadInfo;

		public RequestCallBack<String> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<String> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}
		
		public ManagerCallBack(UploadInfo uploadInfo, RequestCallBack<String> baseCallBack) {
			this.uploadInfo = uploadInfo;
			this.baseCallBack = baseCallBack;
		}

		@Override
		public Object getUserTag() {
			if (baseCallBack == null)
				return null;
			return baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack == null)
				return;
			baseCallBack.setUserTag(userTag);
		}

		@Override
		public void onStart() {
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null){
				uploadInfo.setState(handler.getState());
			}
			try {
				db.saveOrUpdate(uploadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null)
				baseCallBack.onStart();
		}

		@Override
		public void onCancelled() {
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null){
				uploadInfo.setState(handler.getState());
			}
			try {
				db.saveOrUpdate(uploadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null)
				baseCallBack.onCancelled();
		}
		
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null){
				uploadInfo.setState(handler.getState());
			}
			// The state has already been copied, but for a negative total or current nothing is
			// saved and the base callback is not told.
			if (total < 0 || current < 0) {
				return;
			}
			uploadInfo.setFileLength(total);
			uploadInfo.setProgress(current);
			try {
				db.saveOrUpdate(uploadInfo);
			} catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
			if (baseCallBack != null)
				baseCallBack.onLoading(total, current, isUploading);
		}

		@Override
		public void onFileExists(String path) {
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null){
				uploadInfo.setState(handler.getState());
			}
			try {
				db.saveOrUpdate(uploadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null)
				baseCallBack.onFileExists(path);
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null){
				uploadInfo.setState(handler.getState());
			}
			try {
				db.saveOrUpdate(uploadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null)
				baseCallBack.onSuccess(responseInfo);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null){
				uploadInfo.setState(handler.getState());
			}
			try {
				// Raises the failure counter before saving; the constructor and resumeAllUpload
				// compare it with 5, so after the sixth failure maxRetry is 6 and the next
				// resumeAllUpload deletes the record.
				uploadInfo.setMaxRetry(uploadInfo.getMaxRetry()+1);
				db.saveOrUpdate(uploadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null)
				baseCallBack.onFailure(error, msg);
		}
		
	}
}
