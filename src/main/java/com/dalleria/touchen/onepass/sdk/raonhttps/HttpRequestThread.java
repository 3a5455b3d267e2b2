/*
 * Performs one HTTP or HTTPS request on a background thread and reports the outcome to a Handler
 * as a Message. The message's Bundle carries RESULT and the COMMAND_ID the thread was started
 * with. run opens the connection, installing an SSLContext from RaonHttpConfig for https hosts
 * when one is returned, applies the shared timeouts, writes the request body, then reads the
 * reply. A 200 or 201 with a non-empty body yields RESULT true with DATA. An empty body, any other
 * status or an exception yields RESULT false, and the last two also carry ERRORCODE and ERRORMSG.
 */
package com.dalleria.touchen.onepass.sdk.raonhttps;

import com.dalleria.common.json.TraceLogger;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.touchen.onepass.sdk.common.ByteArrayUtil;
import com.dalleria.touchen.onepass.sdk.m.OnePassException;
import com.dalleria.touchen.onepass.sdk.OPAuthentication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import com.dalleria.touchen.onepass.sdk.common.RaonResultCode;

/**
 * All inputs are final and fixed at construction. Messages are processed on the thread of the
 * handler's Looper, not on this thread.
 */
final class HttpRequestThread extends Thread {
	final String url;          
	/**
	 * Echoed into every message sent, so the receiver can match a reply to its request.
	 */
	final String commandId;    
	final String requestBody;  
	/**
	 * Used only to look up the SSL context for https hosts.
	 */
	final Context context;      
	final Handler handler;      
	
	HttpRequestThread(String url, String commandId, String requestBody, Context context, Handler handler) {
		this.url = url;
		this.commandId = commandId;
		this.requestBody = requestBody;
		this.context = context;
		this.handler = handler;
	}

	public void run()
	{
		OnePassLogger.d("RaonHTTPRequest", OPAuthentication.decodeXor(""), OnePassException.decodeString(""));
		
		OnePassLogger.i("RaonHTTPRequest", OPAuthentication.decodeXor(""), 
	            OnePassException.decodeString("") + url);
	
	    OnePassLogger.i("RaonHTTPRequest", OPAuthentication.decodeXor(""), 
	               OnePassException.decodeString("") + commandId);
	
	    OnePassLogger.i("RaonHTTPRequest", OPAuthentication.decodeXor(""), 
	               OnePassException.decodeString("") + requestBody);
	
	    StringBuilder stringBuilder = new StringBuilder();
        URL url=null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String traceMessage;
        OutputStream outputStream = null;

	    HttpsURLConnection httpsUrlConnection = null;
	    HttpURLConnection httpUrlConnection = null;

	    traceMessage=OPAuthentication.decodeXor("")+commandId+OnePassException.decodeString("");
	    // A trace started here is ended only on the 200/201 path.
	    TraceLogger.start(traceMessage);

		try {
			// This is a static shared field, so when several requests run at once it holds
			// whichever URL was written last.
			RaonHttpConfig.requestUrl = this.url;
	        url = new URL(this.url);
	        
	        OnePassLogger.i("RaonHTTPRequest", OPAuthentication.decodeXor(""), OnePassException.decodeString(""));
	        
	        // Any scheme other than https takes the plain branch. If that connection is not an
	        // HttpURLConnection, the cast fails and the catch block reports it as a network error.
	        if ("https".equalsIgnoreCase(url.getProtocol())) {
	        	SSLContext sslContext = RaonHttpConfig.getSSLContext(context, url.getHost());
	        	
	        	OnePassLogger.i("RaonHTTPRequest", OPAuthentication.decodeXor(""), OnePassException.decodeString(""));
				
	        	httpsUrlConnection = (HttpsURLConnection)url.openConnection();
	            
	            // When no SSLContext is returned, the platform's default socket factory stays in
	            // place.
	            if (sslContext != null) {
	            	httpsUrlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
				} 
	        	
		    } else {
		    	OnePassLogger.i("RaonHTTPRequest", OPAuthentication.decodeXor(""), OnePassException.decodeString(""));
		    	
		    	httpUrlConnection = (HttpURLConnection) url.openConnection();
		    }
		    
		    HttpURLConnection httpUrlConn;
	        if (httpsUrlConnection != null) {
	        	httpUrlConn = httpsUrlConnection;
			} else if (httpUrlConnection != null) {
				httpUrlConn = httpUrlConnection;
			} else {
				
				// Returns without sending any message to the handler; the finally block still
				// runs.
				httpUrlConn = null;
				
				OnePassLogger.d("RaonHTTPRequest", OnePassException.decodeString(""), OPAuthentication.decodeXor(""));
				return;
			}
	        
	        // Timeouts come from shared static settings on RaonHttpConfig, in milliseconds as
	        // HttpURLConnection expects.
	        httpUrlConn.setConnectTimeout(RaonHttpConfig.connectTimeout);
	        httpUrlConn.setReadTimeout(RaonHttpConfig.readTimeout);
	        httpUrlConn.setRequestMethod(OPAuthentication.decodeXor(""));
	        httpUrlConn.setDoInput(true);
	        // Output must be enabled before getOutputStream can be used to send the body.
	        httpUrlConn.setDoOutput(true);
	        httpUrlConn.setUseCaches(false);
	        httpUrlConn.setDefaultUseCaches(false);
	        
	        OnePassLogger.i("RaonHTTPRequest", OnePassException.decodeString(""), 
	            OPAuthentication.decodeXor(""));
	        outputStream = httpUrlConn.getOutputStream();
	        // The body is sent in the platform default charset, while the reply is decoded as
	        // UTF-8.
	        outputStream.write(this.requestBody.toString().getBytes());
           
	        outputStream.flush();
	        outputStream.close();

	        OnePassLogger.i("RaonHTTPRequest", OnePassException.decodeString(""), 
	               OPAuthentication.decodeXor(""));
	        
	        // getResponseCode completes the exchange and blocks until the status line arrives or
	        // the read timeout expires.
	        int responseCode = httpUrlConn.getResponseCode();
	        OnePassLogger.i("RaonHTTPRequest", OnePassException.decodeString(""), 
	               OPAuthentication.decodeXor("") + responseCode);
	        
	        Bundle bundle = new Bundle();
            Message msg = new Message();
            
	        // Only 200 and 201 count as success. A 204 or 302, for example, goes to the error
	        // branch with that code as ERRORCODE.
	        if (responseCode == 200 || responseCode == 201) {
	        	
	        	OnePassLogger.i("RaonHTTPRequest", OnePassException.decodeString(""), 
	                   OPAuthentication.decodeXor(""));
	        	inputStream = httpUrlConn.getInputStream();
	        	inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
	        	
	        	OnePassLogger.i("RaonHTTPRequest", OnePassException.decodeString(""), 
	                   OPAuthentication.decodeXor(""));
	        	
	            bufferedReader = new BufferedReader(inputStreamReader);
	            
	            String readLine;
	            // readLine strips line terminators, so the body is rebuilt line by line in the
	            // builder.
	            while ((readLine = bufferedReader.readLine()) != null) {
	                stringBuilder.append(readLine + OnePassException.decodeString(""));
	        	}
	            bufferedReader.close();
	            
	            OnePassLogger.i("RaonHTTPRequest", OPAuthentication.decodeXor(""), 
	                   OnePassException.decodeString(""));
	            
	        
	        	OnePassLogger.i("RaonHTTPRequest", OPAuthentication.decodeXor(""), 
	                   OnePassException.decodeString(""));
	        	
	        	OnePassLogger.i("RaonHTTPRequest", OPAuthentication.decodeXor(""), 
	                   OnePassException.decodeString(""));
				
	        	// This header is read before disconnect releases the connection, and it is passed
	        	// along only with a non-empty body.
	        	String headerField = httpUrlConn.getHeaderField(OPAuthentication.decodeXor(""));
				
				
	        	httpUrlConn.disconnect();

				TraceLogger.end(OnePassException.decodeString("") + commandId + OPAuthentication.decodeXor(""));

	        	// An empty body counts as failure: RESULT false with no ERRORCODE or ERRORMSG.
	        	if (stringBuilder.toString() != null && !stringBuilder.toString().equals("")) {
	        		OnePassLogger.i("RaonHTTPRequest", OnePassException.decodeString(""),
	                       OPAuthentication.decodeXor("") + stringBuilder.toString());	                
	                
	                bundle.putBoolean("RESULT", true);
	                bundle.putString("COMMAND_ID", this.commandId);
	                bundle.putString("DATA", stringBuilder.toString());
	                bundle.putString("", headerField); 				
	                msg.setData(bundle);
	                stringBuilder.setLength(0);
	                this.handler.sendMessage(msg);
	                
	        	} else {
	        		OnePassLogger.i("RaonHTTPRequest", OnePassException.decodeString(""), 
	                       OPAuthentication.decodeXor(""));
	                
	                bundle.putBoolean("RESULT", false);
	                bundle.putString("COMMAND_ID", this.commandId);
	                msg.setData(bundle);
	                stringBuilder.setLength(0);
	                this.handler.sendMessage(msg);
	        	}
	        } else {
	        	OnePassLogger.i("RaonHTTPRequest", OnePassException.decodeString(""), 
	                   OPAuthentication.decodeXor(""));
	        	
	        	String responseMessage = httpUrlConn.getResponseMessage();
	        	OnePassLogger.i("RaonHTTPRequest", OnePassException.decodeString(""), 
	                   OPAuthentication.decodeXor("") + responseMessage);
	        	
	        	bundle.putBoolean("RESULT", false);
	 	        bundle.putString("COMMAND_ID", this.commandId);
                bundle.putInt("ERRORCODE", responseCode);
	 	        bundle.putString("ERRORMSG", responseMessage);
	 	        msg.setData(bundle);
	 	        stringBuilder.setLength(0);
	 	        this.handler.sendMessage(msg);
                
	        }
	    } catch (Exception e) {
	    	OnePassLogger.e("RaonHTTPRequest", OnePassException.decodeString(""), 
	               OPAuthentication.decodeXor("") + e.getMessage());
	    	
	    	// Any failure from URL parsing through reading the reply lands here. It is reported as
	    	// ERROR_NETWORK_EXCEPTION with the exception's message, which may be null.
	    	Message errMsg = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putBoolean("RESULT", false);
	        bundle.putString("COMMAND_ID", this.commandId);
	        bundle.putInt("ERRORCODE", RaonResultCode.ERROR_NETWORK_EXCEPTION);
	        bundle.putString("ERRORMSG", e.getMessage());
	        errMsg.setData(bundle);
			handler.sendMessage(errMsg);
	    } finally {
	    	// Close errors are swallowed so cleanup cannot throw after a message has been sent.
	    	// Closing the reader again after the success path already closed it has no further
	    	// effect.
	    	if (bufferedReader != null) {
	    		try {
	    			bufferedReader.close();
				} catch (Exception e) {
				}
			}
	    	if (inputStreamReader != null) {
	    		try {
	    			inputStreamReader.close();
				} catch (Exception e2) {
				}
			}
	    	if (outputStream != null) {
	    		try {
	    			outputStream.close();
				} catch (Exception e2) {
				}
			}
		}
        OnePassLogger.d("RaonHTTPRequest", OnePassException.decodeString(""), OPAuthentication.decodeXor(""));
	}
	
}
