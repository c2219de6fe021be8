/*
 * Wraps one OSS SDK client for a fixed bucket and endpoint, offering blocking and asynchronous
 * get, put, append and delete, plus static builders that turn object keys into public URLs. The
 * singleton keeps the Context from its first getInstance call. initClient builds a credential
 * provider once and then builds the client with it; the provider fetches temporary credentials by
 * POSTing the stored user secret to the stored STS URL. openObjectStream, the get and put methods
 * and getOss call initClient first when the client is null. In the blocking paths, service errors
 * are logged and passed to DingHandlerThread.write_file.
 */
package com.brirobex.filemanager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.AppendObjectRequest;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanvavo.college.DingHandlerThread;

import xtom.frame.NetConfig;
import xtom.frame.exception.HttpException;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;

public class OssManager {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static OssManager instance;
	private OSSCredentialProvider credentialProvider;
    private OSS oss;
    private Context context;
	
	/**
	 * Only the first call creates the instance; any context passed on a later call is ignored
	 * because the existing instance is returned.
	 */
	public static OssManager getInstance(Context context){
		  if(instance==null){
			  instance = new OssManager(context);
		  }
		  return instance;
	 }
	
	private OssManager(Context context)
	{
		this.context = context;
		
		//初始化OSSClient
		initClient();
	
	}

	/**
	 * 初始化OSSClient
	 */
	public void initClient(){
		// The provider is built once and reused, but every initClient call still replaces the
		// client with a new OSSClient that uses the same provider.
		if(credentialProvider==null){
			credentialProvider = new OSSFederationCredentialProvider() {
				@Override
				public OSSFederationToken getFederationToken() {
					OSSFederationToken token = null;
					try {
						String url = Prefs.get(context, "sts_url");
						String secret = Prefs.get(context, "user_secret");
						HttpURLConnection conn = null;
						URL getUrl = new URL(url);
						conn = (HttpURLConnection) getUrl.openConnection();
						conn.setConnectTimeout(NetConfig.connectTimeout);
						conn.setReadTimeout(NetConfig.connectTimeout);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						conn.setRequestProperty("Charset", NetConfig.encoding);
						conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
						String param = "user_secret="+secret;
	        			byte[] data = param.getBytes(); 
	        			// Content-Length is taken from the same byte array that is written below,
	        			// so the header and the body stay in step.
	        			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
	        			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
	        			dos.write(data);
	        			dos.flush(); 
	        			dos.close(); 

	        			int responseCode = conn.getResponseCode();
	        			if (responseCode == HttpURLConnection.HTTP_OK) {
	        				String result = IOUtils.readStreamAsString(conn.getInputStream(), NetConfig.encoding);
							JSONObject json = new JSONObject(result);
								
							// Expects a body shaped like {infor:[{Credentials:{AccessKeyId,
							// AccessKeySecret, SecurityToken, Expiration}}]}. Only the first array
							// element is read, and a missing field throws into the catch, which
							// leaves token null.
							JSONArray arr = json.getJSONArray("infor");
							JSONObject infor = arr.getJSONObject(0);
							JSONObject creds = infor.getJSONObject("Credentials");
								
							String ak = creds.getString("AccessKeyId");
							String sk = creds.getString("AccessKeySecret");
							String token1 = creds.getString("SecurityToken");
							String expiration = creds.getString("Expiration");
								
							token = new OSSFederationToken(ak, sk, token1, expiration);
	        			}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return token;
				}
			};
		}
		ClientConfiguration conf = new ClientConfiguration();
		// 15 * 1000 gives 15000 ms for both the connect and the socket timeout; the client also
		// allows at most 5 concurrent requests and 2 retries of a failing request.
		conf.setConnectionTimeout(15 * 1000);
		conf.setSocketTimeout(15 * 1000);
		conf.setMaxConcurrentRequest(5);
		conf.setMaxErrorRetry(2);
		
		oss = new OSSClient(context, "https://oss-cn-hangzhou.aliyuncs.com", credentialProvider, conf);
	}
	/**
	 * 获取文件stream
	 * @param key
	 * @return
	 */
	public InputStream openObjectStream(String key,String option){
		InputStream object = null;
		if(oss == null){
			initClient();
		}
		// A key equal to the literal text null skips the request, so the method returns null. A
		// non-empty option is sent as the x-oss-process parameter.
		if(!"null".equals(key)){
			GetObjectRequest get = new GetObjectRequest("dx-dingding", key);
			if(!TextUtils.isEmpty(option)){
				get.setxOssProcess(option);
			}
			try {
				// Blocks the calling thread until the response arrives, and the caller owns the
				// returned stream. On a ClientException or a ServiceException the method returns
				// null.
				GetObjectResult getResult = oss.getObject(get);
	
				object = getResult.getObjectContent();
			} catch (ClientException e) {
				e.printStackTrace();
			} catch (ServiceException e) {
				Log.e("RequestId", e.getRequestId());
				Log.e("ErrorCode", e.getErrorCode());
				Log.e("HostId", e.getHostId());
				Log.e("RawMessage", e.getRawMessage());
				DingHandlerThread.write_file("-- start -- \nErrorCode :"+e.getErrorCode()+"\nRawMessage :"+e.getRawMessage()+"\n");
			}
		}
			
		return object;
	}

	/**
	 * 异步获取文件
	 * @param key
	 * @param callback
	 * @return
	 */
	public OSSAsyncTask getObjectAsync(String key,OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback){
		OSSAsyncTask task = null;
		if(oss == null){
			initClient();
		}
		
		GetObjectRequest get = new GetObjectRequest("dx-dingding", key);
		// For the literal key null, onFailure runs synchronously on the caller's thread with both
		// exceptions null, and the method returns a null task, so callbacks and callers must
		// handle both nulls.
		if("null".equals(key)){
			callback.onFailure(get, null, null);
		}else{
			task = oss.asyncGetObject(get, callback);
		}
		return task;
	}

	/**
	 * 异步上传文件
	 * @param path
	 * @param key
	 * @param callback
	 * @return
	 */
	public OSSAsyncTask putObjectAsync(String path,String key,OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback){
		if(oss == null){
			initClient();
		}
		// 构造上传请求
		PutObjectRequest put = new PutObjectRequest("dx-dingding", key, path);
		
		// Uploads the local file at path to key and returns the SDK's handle for the running
		// request.
		OSSAsyncTask task = oss.asyncPutObject(put, callback);
		
		return task;
	}

	/**
	 * 异步上传文件
	 * @param path
	 * @param key
	 * @param callbackParams
	 * @param callbackVars
	 * @param callback
	 * @param progressCallback
	 * @return
	 */
	public OSSAsyncTask putObjectAsyncWithOptions(String path,String key
			,Map<String,String> callbackParams,Map<String,String> callbackVars
			,OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback
			,OSSProgressCallback<PutObjectRequest> progressCallback
			,ObjectMetadata metadata){
		OSSAsyncTask task = null;
		if(oss == null){
			initClient();
		}
		
		// 构造上传请求
		PutObjectRequest put = new PutObjectRequest("dx-dingding", key, path);
		// The progress callback is set even when it is null. Metadata and the callback maps are
		// applied only when non-null, so otherwise the request keeps its defaults.
		put.setProgressCallback(progressCallback);
		if(metadata != null){
			put.setMetadata(metadata);
		}
				
		if(callbackParams!=null){
			// callbackParams and callbackVars configure the callback that the service makes after
			// it stores the object; the maps are passed on as given.
			put.setCallbackParam(callbackParams);
		}
		if(callbackVars!=null){
			put.setCallbackVars(callbackVars);
		}
		
		task = oss.asyncPutObject(put, callback);
		
		return task;
	}

	/**
	 * 同步上传文件
	 * @param path
	 * @param key
	 * @return
	 * @throws RequestException 
	 * @throws HttpException 
	 */
	public boolean putObject(String path,String key) throws RequestException, HttpException{
		if(oss == null){
			initClient();
		}
		// 构造上传请求
		PutObjectRequest put = new PutObjectRequest("dx-dingding", key, path);

		try {
		    // Blocks until the upload finishes and returns true on success. A ClientException is
		    // rethrown as HttpException, and a ServiceException is logged and rethrown as
		    // RequestException, so the method never returns false.
		    PutObjectResult result = oss.putObject(put);
		    
		    Log.d("PutObject", "UploadSuccess");
		    
		    if(result != null && result.getETag() != null){
		    	Log.d("ETag", result.getETag());
			}
			if(result != null && result.getRequestId() != null){
				Log.d("RequestId", result.getRequestId());
			}
			return true;
		} catch (ClientException e) {
			e.printStackTrace();
			throw new HttpException(e);
		} catch (ServiceException e) {
			Log.e("RequestId", e.getRequestId());
			Log.e("ErrorCode", e.getErrorCode());
			Log.e("HostId", e.getHostId());
			Log.e("RawMessage", e.getRawMessage());
			DingHandlerThread.write_file("-- start -- \nErrorCode :"+e.getErrorCode()+"\nRawMessage :"+e.getRawMessage()+"\n");
			throw new RequestException(e);
		}
	}
	
	/**
	 * 生成文件uri
	 * @param key
	 * @return
	 */
	public static Uri buildFileUri(String key){
		StringBuilder sb = new StringBuilder();
		// The key is appended without encoding; for example, key a/b.jpg yields the bucket's https
		// host followed by /a/b.jpg.
		sb.append("https://").append("dx-dingding").append(".").append("oss-cn-hangzhou").append(".aliyuncs.com/").append(key);
		return Uri.parse(sb.toString());
	}

	/**
	 * 生成文件url
	 * @param key
	 * @return
	 */
	public static String buildFileUrl(String key){
		StringBuilder sb = new StringBuilder();
		// Builds the same text as buildFileUri but returns it as a plain String without parsing.
		sb.append("https://").append("dx-dingding").append(".").append("oss-cn-hangzhou").append(".aliyuncs.com/").append(key);
		return sb.toString();
	}
	/**
	 * 生成处理后的文件url
	 * @param key
	 * @return
	 */
	public static String buildStyledFileUrl(String key){
		StringBuilder sb = new StringBuilder();
		// Builds the same URL as buildFileUrl and appends the query that applies the processing
		// style h5100.
		sb.append("https://").append("dx-dingding").append(".").append("oss-cn-hangzhou").append(".aliyuncs.com/").append(key).append("?x-oss-process=style/h5100");
		return sb.toString();
	}
	
	/**
	 * Exposes the client for requests this class does not wrap, and creates it first if it is
	 * null.
	 */
	public OSS getOss(){
		if(oss == null){
			initClient();
		}
		return oss;
	}

	/**
	 * 异步添加文件
	 * @param data
	 * @param key
	 * @param offset
	 * @param callback
	 */
	public void appendObjectAsync(byte[] data,String key,long offset,OSSCompletedCallback<AppendObjectRequest, AppendObjectResult> callback){
		
		// OSS appends data only at a position equal to the object's current length, so offset must
		// be that length, or 0 for a new object.
		AppendObjectRequest appendCallback = new AppendObjectRequest("dx-dingding", key, data);
		
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentType("application/octet-stream");
		appendCallback.setMetadata(metadata);

		appendCallback.setPosition(offset);
		// Progress is only logged; the caller's callback receives just the completion.
		appendCallback.setProgressCallback(new OSSProgressCallback<AppendObjectRequest>() {
		    @Override
		    public void onProgress(AppendObjectRequest request, long currentSize, long totalSize) {
		        Log.d("AppendObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
		    }
		});

		oss.asyncAppendObject(appendCallback, callback);
	}

	/**
	 * 异步删除文件
	 * @param key
	 * @param callback
	 * @return
	 */
	public OSSAsyncTask deleteObjectAsync(String key,OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> callback) {
		DeleteObjectRequest delete = new DeleteObjectRequest("dx-dingding", key);
		
	    // A null callback is replaced by one that only logs success or the client and service
	    // error details, so the delete still runs when the caller does no handling.
	    OSSAsyncTask task = oss.asyncDeleteObject(delete, callback == null ? new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
	        @Override
	        public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
	            Log.d("asyncCopyAndDelObject", "success!");
	        }

	        @Override
	        public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
	            // 请求异常
	            if (clientException != null) {
	                // 本地异常如网络异常等
	                clientException.printStackTrace();
	            }
	            if (serviceException != null) {
	                // 服务异常
	                Log.e("ErrorCode", serviceException.getErrorCode());
	                Log.e("RequestId", serviceException.getRequestId());
	                Log.e("HostId", serviceException.getHostId());
	                Log.e("RawMessage", serviceException.getRawMessage());
	            }
	        }
	    } : callback);
	    
	    return task;
	}
}
