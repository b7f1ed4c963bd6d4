/*
 * Static helpers that send one blocking HTTP request with a fresh client and return the response
 * body as a string. The POST helper form-encodes the pairs as the body; the GET helper appends
 * them to the URL as path segments. Both apply 20 s connect and read timeouts, read the body only
 * on status 200, and shut the client down in finally.
 */
package eltemex.c.app.https;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CustomHttpClient {
	public static final String UTF_8 = "UTF-8";
	private static final String LOG_POST = "PostFromWebByHttpClient";
	private static final String LOG_GET = "GetFromWebByHttpClient";
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 20000;
	private static final int RETRY_TIME = 3;
	
	/**
	 * 向服务器post数据
	 * @param url
	 * @param nameValuePair
	 * @return 服务器返回的值
	 */
	public static String PostFromWebByHttpClient(String url, NameValuePair... nameValuePair) {
		// Stays empty when a caught exception ends the call, so callers get an empty string rather
		// than null on encoding, protocol or I/O failure.
		String re = "";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
			if(nameValuePair!= null && nameValuePair.length>0){
				for(int i=0; i<nameValuePair.length; i++){
					nvps.add(nameValuePair[i]);
				}
			}
			
			HttpPost httpPost = new HttpPost(url);
			// UTF-8 form encoding of the collected pairs; with no pairs the entity is simply
			// empty.
			HttpEntity entity = new UrlEncodedFormEntity(nvps, UTF_8);
			setHttpClienParams(httpClient);
			httpPost.setEntity(entity);
			// 发送请求
			HttpResponse httpResponse = httpClient.execute(httpPost);
			entity = httpResponse.getEntity();
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputStream = entity.getContent();
				InputStreamReader reader = new InputStreamReader(inputStream, UTF_8);
				BufferedReader bufferedReader = new BufferedReader(reader);
				String line = null;
				while((line = bufferedReader.readLine()) != null){
					// Lines are joined without their line breaks, so a multi-line body comes back
					// as one line.
					re += line;
				}
				bufferedReader.close();
				reader.close();
				inputStream.close();
			} else {
				// This RuntimeException is not among the caught types, so a non-200 status
				// propagates to the caller after finally shuts the client down.
				throw new RuntimeException("response error ");
			}
		} catch (UnsupportedEncodingException e) {
			// Listed before the IOException catch because it is a subclass of IOException.
			Log.v(LOG_POST, "UnsupportedEncodingException");
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			Log.v(LOG_POST, "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.v(LOG_POST, "IOException");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return re;
		
	}
	/**
	 * 从服务器端获取数据
	 * @param url
	 * @param nameValuePair
	 * @return 服务器返回的值
	 */
	public static String GetFromWebByHttpClient(String url, NameValuePair... nameValuePair){
		String re = "";
		// 取得HttpClient对象
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Builds url followed by name/value segments, with only values URI-encoded; e.g. url
			// "base/" with (id,"5") and (q,"a b") gives "base/id/5/q/a%20b". Nothing is inserted
			// between url and the first name, so url needs its own trailing slash.
			StringBuilder sb = new StringBuilder();
			sb.append(url);
			if(nameValuePair!=null&&nameValuePair.length>0){
				for(int i=0; i<nameValuePair.length; i++){
					if(i>0)
						sb.append("/");
					sb.append(nameValuePair[i].getName());
					sb.append("/");
					sb.append(Uri.encode(nameValuePair[i].getValue()));
				}
			}
			HttpGet httpGet = new HttpGet(sb.toString());
			setHttpClienParams(httpClient);
			// 请求HTTP
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// 请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得响应信息并转化为字符串
				HttpEntity entity = httpResponse.getEntity();
				InputStream inputStream = entity.getContent();
				InputStreamReader reader = new InputStreamReader(inputStream, UTF_8);
				BufferedReader bufferedReader = new BufferedReader(reader);
				String line = null;
				while((line = bufferedReader.readLine()) != null){
					re += line;
				}
				bufferedReader.close();
				reader.close();
				inputStream.close();
			} else {
				// As in the POST helper, this escapes the catches and reaches the caller.
				throw new RuntimeException("response error ");
			}
		} catch (ClientProtocolException e) {
			Log.v(LOG_GET, "ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.v(LOG_GET, "IOException");
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return re;
	}
	
	public static void PutFromWebByHttpClient(){
		
	}
	
	/**
	 * Sets connect and socket-read timeouts to 20 000 ms each; it must run before execute to
	 * affect the request.
	 */
	public static void setHttpClienParams(HttpClient httpClient){
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);
	}
	
}
