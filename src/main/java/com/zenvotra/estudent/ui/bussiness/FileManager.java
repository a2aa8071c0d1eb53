/*
 * Wraps the folder service calls (listing private or shared folders, creating a folder, sharing
 * one and deleting one) plus file download and opening, all through a single process-wide
 * instance. Each public request first checks the network; when offline it shows a toast and
 * returns without ever calling the listener. Otherwise it registers the caller's listener in a
 * shared list and hands a Runnable to the REST executor, and that Runnable reads the cached login
 * and enqueues a Retrofit call carrying the access token. Listeners are one-shot: each result goes
 * to the oldest waiting listener of the matching interface and file type, whichever request
 * produced it. Downloads bypass the listener list and go straight to a DownloadManager that saves
 * into the received-files directory.
 */
package com.zenvotra.estudent.ui.bussiness;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.enums.FileType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.FoldersResp;
import com.velvatra.common.http.model.IdResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.IntentHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadManager;
import com.velvatra.commonlib.applib.xutils.http.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FileManager {
	/**
	 * Created once by getManager and then reused, so mContext is the context passed by the first
	 * caller.
	 */
	private static FileManager instance;
	private Context mContext;

	/**
	 * Pending one-shot callbacks, added by the public request methods and removed by the notify
	 * methods as each one is answered.
	 */
	private List<FileListener> mFileListeners;

	private FileManager(Context context) {
		mContext = context;
		mFileListeners = new ArrayList<FileListener>();
	}

	/**
	 * Null and duplicates are skipped, so one listener used for two overlapping requests is stored
	 * once, and only the first matching response reaches it.
	 */
	private void addFileListener(FileListener mFileListener) {
		if (mFileListener == null || mFileListeners.contains(mFileListener)) {
			return;
		}
		mFileListeners.add(mFileListener);
	}

	/**
	 * Double-checked creation; once the instance exists, the context argument of later calls is
	 * ignored.
	 */
	public static FileManager getManager(Context context) {
		if (instance == null) {
			synchronized (UserManager.class) {
				if (instance == null) {
					instance = new FileManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Marker type only; the notify methods route results by testing the concrete sub-interface
	 * with instanceof.
	 */
	public interface FileListener {
	}

	/**
	 * 查找我的文件
	 */
	public void findMy(String objectId, FindMyListener mFindMyListener) {
		find(objectId, FileType.PRIVATE, mFindMyListener, null);
	}

	/**
	 * 查找分享的文件
	 */
	public void findShare(FindShareListener mFindShareListener, String accountId) {
		find(null, FileType.PUBLIC, mFindShareListener, accountId);
	}

	public interface FindMyListener extends FileListener {
		public void findMy(List<FoldersResp> folders);
	}

	public interface FindShareListener extends FileListener {
		public void findShare(List<FoldersResp> folders);
	}

	private void find(String objectId, FileType mFileType,
			FileListener mFileListener, String accountId) {
		if (!AppUtil.checkNetState(mContext)) {
			ToastManager.getInstance(mContext).show(
					AppUtil.getNetWorkType(mContext).parse());
			return;
		}
		addFileListener(mFileListener);
		RESTUtil.getRest().executeTask(new FindRunnable(objectId, mFileType,accountId));

	}

	/**
	 * Carries the arguments onto the executor thread and runs reqFindNew, which for shared files
	 * lists the files of accountId.
	 */
	private class FindRunnable implements Runnable {
		private String objectId;
		private FileType mFileType;
		private String accountId;
		private FindRunnable(String objectId, FileType mFileType,String accountId) {
			this.objectId = objectId;
			this.mFileType = mFileType;
			this.accountId = accountId;
		}

		@Override
		public void run() {
			reqFindNew(objectId, mFileType, accountId);
		}
	}

	/**
	 * Listing variant that for PUBLIC queries the class share list and, with no cached login,
	 * returns without notifying any listener.
	 */
	private void reqFind(String objectId, final FileType mFileType) {
		final LoginResp mLoginResp = AppUtil.getCacheResp(mContext,
				LoginResp.class);
		if (mLoginResp == null) {
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getServiceAt8084("cs");
		Call<ListResp<FoldersResp>> mCall = null;
		if (mFileType == FileType.PRIVATE) {
			mCall = mRestService.findMy(objectId, 1,1000,
					mLoginResp.getAccessToken());
		} else if (mFileType == FileType.PUBLIC) {
			mCall = mRestService.findClassShare(1,1000,
					mLoginResp.getAccessToken());
		}
		mCall.enqueue(new Callback<ListResp<FoldersResp>>() {

			@Override
			public void onResponse(Response<ListResp<FoldersResp>> response,
					Retrofit retrofit) {
				List<FoldersResp> mFoldersResps = null;
				if (response.isSuccess()) {
					ListResp<FoldersResp> mListResp = response.body();
					if (mListResp != null) {
						LogUtils.e(mListResp.toString());
						mFoldersResps = mListResp.getRows();
					}
				} else {
					ErrorParseHelper.parseErrorMsg(mContext,
							response.errorBody());
				}
				notifyFind(mFoldersResps, mFileType);
			}

			@Override
			public void onFailure(Throwable throwable) {
				notifyFind(null, mFileType);
				LogUtils.e("onFailure " + throwable.getLocalizedMessage());

			}
		});
	}

	private void reqFindNew(String objectId, final FileType mFileType,String accoutId) {
		final LoginResp mLoginResp = AppUtil.getCacheResp(mContext,
				LoginResp.class);
		// With no cached login no request is made, and the oldest matching listener is handed
		// null on the main thread.
		if (mLoginResp == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyFind(null, mFileType);
				}
			});
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getServiceAt8084("cs");
		Call<ListResp<FoldersResp>> mCall = null;
		// PRIVATE lists the folder given by objectId, which findShare leaves null; PUBLIC lists
		// the shared files of accoutId.
		if (mFileType == FileType.PRIVATE) {
			mCall = mRestService.findMy(objectId, 1,1000,
					mLoginResp.getAccessToken());
		} else if (mFileType == FileType.PUBLIC) {
			mCall = mRestService.findUsersShareFile(accoutId,1,1000,
					mLoginResp.getAccessToken());
		}
		mCall.enqueue(new Callback<ListResp<FoldersResp>>() {

			@Override
			public void onResponse(Response<ListResp<FoldersResp>> response,
					Retrofit retrofit) {
				// Stays null on an HTTP error or an empty body, so listeners receive null as the
				// failure value.
				List<FoldersResp> mFoldersResps = null;
				if (response.isSuccess()) {
					ListResp<FoldersResp> mListResp = response.body();
					if (mListResp != null) {
						LogUtils.e(mListResp.toString());
						mFoldersResps = mListResp.getRows();
					}
				} else {
					ErrorParseHelper.parseErrorMsg(mContext,
							response.errorBody());
				}
				notifyFind(mFoldersResps, mFileType);
			}

			@Override
			public void onFailure(Throwable throwable) {
				notifyFind(null, mFileType);
				LogUtils.e("onFailure " + throwable.getLocalizedMessage());

			}
		});
	}

	/**
	 * Walks the listeners in insertion order, removes and calls only the first one whose interface
	 * matches the file type, then stops. For example, with FindMyListeners A then B registered,
	 * the first PRIVATE result goes to A and the next to B. Removing through the iterator and
	 * breaking right after the call keeps the loop valid even if the callback starts a new request
	 * that adds to the list.
	 */
	private void notifyFind(List<FoldersResp> mFoldersResps, FileType mFileType) {
		Iterator<FileListener> iter = mFileListeners.iterator();
		while (iter.hasNext()) {
			FileListener mFileListener = iter.next();
			if (mFileListener instanceof FindMyListener
					&& mFileType == FileType.PRIVATE) {
				iter.remove();
				((FindMyListener) mFileListener).findMy(mFoldersResps);
				break;
			} else if (mFileListener instanceof FindShareListener
					&& mFileType == FileType.PUBLIC) {
				iter.remove();
				((FindShareListener) mFileListener).findShare(mFoldersResps);
				break;
			}
		}
	}

	/**
	 * 新建文件夹
	 */
	public void createMy(String folderName, CreateMyListener mCreateMyListener) {
		if (!AppUtil.checkNetState(mContext)) {
			ToastManager.getInstance(mContext).show(
					AppUtil.getNetWorkType(mContext).parse());
			return;
		}
		// The listener is registered only after the network check passes, so an offline call
		// leaves nothing in the list.
		addFileListener(mCreateMyListener);
		RESTUtil.getRest().executeTask(
				new CreateMyRunnable(folderName, FileType.PRIVATE));

	}

	private class CreateMyRunnable implements Runnable {
		private String folderName;
		private FileType mFileType;

		private CreateMyRunnable(String folderName, FileType mFileType) {
			this.folderName = folderName;
			this.mFileType = mFileType;
		}

		@Override
		public void run() {
			reqCreateMy(folderName, mFileType);
		}
	}

	public interface CreateMyListener extends FileListener {
		public void createMy(List<FoldersResp> folders);
	}

	/**
	 * Creates a folder with an empty first argument and the given name; the returned folder list
	 * goes to a CreateMyListener, and null is sent when there is no login, on an HTTP error or on
	 * a transport failure.
	 */
	private void reqCreateMy(String folderName, final FileType mFileType) {
		final LoginResp mLoginResp = AppUtil.getCacheResp(mContext,
				LoginResp.class);
		if (mLoginResp == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyCreateMy(null, mFileType);
				}
			});
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getServiceAt8084("cs");
		Call<List<FoldersResp>> mCall = mRestService.createMy("", folderName,
				mLoginResp.getAccessToken());
		mCall.enqueue(new Callback<List<FoldersResp>>() {

			@Override
			public void onResponse(Response<List<FoldersResp>> response,
					Retrofit retrofit) {
				List<FoldersResp> mFoldersResps = null;
				if (response.isSuccess()) {
					mFoldersResps = response.body();
					if (mFoldersResps != null) {
						LogUtils.e(mFoldersResps.toString());
					}
				} else {
					ErrorParseHelper.parseErrorMsg(mContext,
							response.errorBody());
				}
				notifyCreateMy(mFoldersResps, mFileType);
			}

			@Override
			public void onFailure(Throwable throwable) {
				notifyCreateMy(null, mFileType);
				LogUtils.e("onFailure " + throwable.getLocalizedMessage());

			}
		});
	}

	/**
	 * createMy only ever passes PRIVATE, so for calls from this class the type test reduces to the
	 * instanceof check.
	 */
	private <T> void notifyCreateMy(List<FoldersResp> mFoldersResps,
			FileType mFileType) {
		Iterator<FileListener> iter = mFileListeners.iterator();
		while (iter.hasNext()) {
			FileListener mFileListener = iter.next();
			if (mFileListener instanceof CreateMyListener
					&& mFileType == FileType.PRIVATE) {
				iter.remove();
				((CreateMyListener) mFileListener).createMy(mFoldersResps);
				break;
			}
		}
	}

	/**
	 * 分享文件夹
	 */
	public void createShare(String objectId, ViewHolder mHolder,
			CreateShareListener mCreateShareListener) {
		if (!AppUtil.checkNetState(mContext)) {
			ToastManager.getInstance(mContext).show(
					AppUtil.getNetWorkType(mContext).parse());
			return;
		}
		// The view holder travels with the request so the callback can tell which row was shared.
		addFileListener(mCreateShareListener);
		RESTUtil.getRest().executeTask(
				new CreateShareRunnable(objectId, mHolder, FileType.PUBLIC));

	}
	public interface CreateShareListener extends FileListener {
		public void createShare(ViewHolder holder);
	}

	private class CreateShareRunnable implements Runnable {
		private String objectId;
		private FileType mFileType;
		private ViewHolder mHolder;

		private CreateShareRunnable(String objectId, ViewHolder mHolder,
				FileType mFileType) {
			this.objectId = objectId;
			this.mFileType = mFileType;
			this.mHolder = mHolder;
		}

		@Override
		public void run() {
			reqCreateShare(objectId, mHolder, mFileType);
		}
	}

	private void reqCreateShare(String objectId, final ViewHolder mHolder,
			final FileType mFileType) {
		final LoginResp mLoginResp = AppUtil.getCacheResp(mContext,
				LoginResp.class);
		if (mLoginResp == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyCreateShare(null, mFileType);
				}
			});
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getServiceAt8084("cs");
		// The IdResp body is not read; only the HTTP success flag decides the outcome.
		Call<IdResp> mCall = mRestService.createShare(objectId, mLoginResp.getAccessToken());
		mCall.enqueue(new Callback<IdResp>() {

			@Override
			public void onResponse(Response<IdResp> response, Retrofit retrofit) {
				boolean result;
				if (!(result = response.isSuccess())) {
					ErrorParseHelper.parseErrorMsg(mContext,
							response.errorBody());
				}
				// Success is signalled by handing back the same holder and failure by null, so
				// callers must check for null.
				notifyCreateShare(result ? mHolder : null, mFileType);
			}

			@Override
			public void onFailure(Throwable throwable) {
				notifyCreateShare(null, mFileType);
				LogUtils.e("onFailure " + throwable.getLocalizedMessage());

			}
		});
	}

	/**
	 * Delivers to the first waiting CreateShareListener only, removing it before the call.
	 */
	private void notifyCreateShare(ViewHolder mHolder,
			FileType mFileType) {
		Iterator<FileListener> iter = mFileListeners.iterator();
		while (iter.hasNext()) {
			FileListener mFileListener = iter.next();
			if (mFileListener instanceof CreateShareListener && mFileType == FileType.PUBLIC) {
				iter.remove();
				((CreateShareListener) mFileListener).createShare(mHolder);
				break;
			}
		}
	}

	/**
	 * 删除我的文件夹
	 */
	public void deleteMy(String objectId, int position, DeleteMyListener mDeleteMyListener) {
		delete(objectId, FileType.PRIVATE, position, mDeleteMyListener);
	}

	/**
	 * 删除分享的文件夹
	 */
	public void deleteShare(String objectId,int position, DeleteShareListener mDeleteShareListener) {
		delete(objectId, FileType.PUBLIC, position, mDeleteShareListener);
	}

	public interface DeleteMyListener extends FileListener {
		public void deleteMy(boolean result, int position);
	}
	public interface DeleteShareListener extends FileListener {
		public void deleteShare(boolean result, int position);
	}

	/**
	 * The position is passed through unchanged so the callback can update the row at that index;
	 * it plays no part in the request itself.
	 */
	private void delete(String objectId, FileType mFileType, int position,
			FileListener mFileListener) {
		if (!AppUtil.checkNetState(mContext)) {
			ToastManager.getInstance(mContext).show(
					AppUtil.getNetWorkType(mContext).parse());
			return;
		}
		addFileListener(mFileListener);
		RESTUtil.getRest().executeTask(new DeleteRunnable(objectId, mFileType,position));

	}

	private class DeleteRunnable implements Runnable {
		private String objectId;
		private FileType mFileType;
		private int position;
		private DeleteRunnable(String objectId, FileType mFileType,int delPosition) {
			this.objectId = objectId;
			this.mFileType = mFileType;
			this.position = delPosition;
		}

		@Override
		public void run() {
			reqDelete(objectId, mFileType, position);
		}
	}

	/**
	 * The delete result is true only when the HTTP call succeeds and the body reports isResult
	 * true; a missing login, an error response, an empty body or a transport failure all yield
	 * false.
	 */
	private void reqDelete(String objectId, final FileType mFileType, final int position) {
		final LoginResp mLoginResp = AppUtil.getCacheResp(mContext,
				LoginResp.class);
		if (mLoginResp == null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyDelete(false, mFileType, position);
				}
			});
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getServiceAt8084("cs");
		Call<ResultResp> mCall = null;

		if (mFileType == FileType.PRIVATE) {
			mCall = mRestService.deleteMy(objectId, mLoginResp.getAccessToken());
		} else if (mFileType == FileType.PUBLIC) {
			mCall = mRestService.deleteShare(objectId, mLoginResp.getAccessToken());
		}
		mCall.enqueue(new Callback<ResultResp>() {

			@Override
			public void onResponse(Response<ResultResp> response,
					Retrofit retrofit) {
				boolean deleted = false;
				if (response.isSuccess()) {
					ResultResp mResultResp = response.body();
					if (mResultResp != null) {
						LogUtils.e(mResultResp.toString());
						deleted = mResultResp.isResult();
					}
				} else {
					ErrorParseHelper.parseErrorMsg(mContext,
							response.errorBody());
				}
				notifyDelete(deleted, mFileType, position);
			}

			@Override
			public void onFailure(Throwable throwable) {
				notifyDelete(false, mFileType, position);
				LogUtils.e("onFailure " + throwable.getLocalizedMessage());

			}
		});
	}

	/**
	 * Routes the delete result to the first listener matching the file type, passing the original
	 * position back.
	 */
	private void notifyDelete(boolean deleted, FileType mFileType,int position) {
		Iterator<FileListener> iter = mFileListeners.iterator();
		while (iter.hasNext()) {
			FileListener mFileListener = iter.next();
			if (mFileListener instanceof DeleteMyListener
					&& mFileType == FileType.PRIVATE) {
				iter.remove();
				((DeleteMyListener) mFileListener).deleteMy(deleted, position);
				break;
			} else if (mFileListener instanceof DeleteShareListener
					&& mFileType == FileType.PUBLIC) {
				iter.remove();
				((DeleteShareListener) mFileListener).deleteShare(deleted, position);
				break;
			}
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param item
	 * @param mFileType
	 * @param mCallBack
	 */
	public void downloadFile(FoldersResp item, FileType mFileType,
			RequestCallBack<File> mCallBack) {
		final LoginResp mLoginResp = AppUtil.getCacheResp(mContext,
				LoginResp.class);
		if (mLoginResp == null) {
			return;
		}
		DownloadManager mDownloadManager = new DownloadManager(mContext);
		mDownloadManager.addNewDownload(item.getName(), initFile(item.getName())
				.getAbsolutePath(), mLoginResp.getAccessToken(), mFileType,
				item.getObjectId(), mCallBack);

	}
	
	/**
	 * Same flow as downloadFile, but it passes the item's thumbnail value in place of the file
	 * type and object id.
	 */
	public void OfficialdownloadFile(FoldersResp item,
			RequestCallBack<File> mCallBack){
		final LoginResp mLoginResp = AppUtil.getCacheResp(mContext,
				LoginResp.class);
		if (mLoginResp == null) {
			return;
		}
		DownloadManager mDownloadManager = new DownloadManager(mContext);
		mDownloadManager.addOfficialNewDownload(item.getName(),
				initFile(item.getName()).getAbsolutePath(), mLoginResp.getAccessToken(),item.getThumbnail(), mCallBack);
	}

	/**
	 * Keeps only the last path component of fileName, so "a/b/report.pdf" resolves to report.pdf
	 * inside the received-files directory.
	 */
	private File initFile(String fileName) {
		String dir = FileUtil.getReceivedFileDir(mContext);
		return new File(new File(dir), new File(fileName).getName());
	}

	/**
	 * True only when a file of that name already exists in the received-files directory, for
	 * example after a finished download.
	 */
	public boolean canOpenFile(String fileName) {
		return canOpenFile(initFile(fileName));
	}

	public boolean canOpenFile(File mFile) {
		return mFile != null && mFile.exists();
	}

	public boolean openFile(String fileName) {
		return openFile(initFile(fileName));
	}

	/**
	 * Returns false when IntentHelper builds no intent or when startActivity throws.
	 */
	public boolean openFile(File mFile) {
		Intent intent = IntentHelper.openFile(mContext, mFile);
		if (intent == null) {
			return false;
		}
		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 下载文件
	 * 
	 * @param downUrl
	 * @param mCallBack
	 */
	public void downloadFile(String downUrl,
			RequestCallBack<File> mCallBack) {
		DownloadManager mDownloadManager = new DownloadManager(mContext);
		mDownloadManager.addNewDownload(downUrl, "wps_5.8.apk", initFile("wps_5.8.apk")
				.getAbsolutePath(), mCallBack);

	}

}
