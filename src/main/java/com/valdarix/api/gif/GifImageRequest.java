/*
 * Fetches a URL through Volley and hands the raw response bytes to a listener, undecoded.
 * parseNetworkResponse runs first and stores the Content-Type and a file name cut from
 * Content-Disposition in fields. deliverResponse then passes the bytes on. Both getters return
 * null until a response has been parsed.
 */
package com.valdarix.api.gif;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class GifImageRequest extends Request<byte[]> {

	private Response.Listener<byte[]> mListener;

	private String mContentType;
	private String mFileName;

	public GifImageRequest(int method, String url,
			Response.Listener<byte[]> listener, Response.ErrorListener errorlistener) {
		super(method, url, errorlistener);
		mListener = listener;
	}

	public GifImageRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorlistener){
		this(Method.GET, url, listener, errorlistener);
	}


	public String getContentType() {
		return mContentType;
	}

	public String getFileName() {
		return mFileName;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		byte[] data = response.data;
		Map<String, String> headers = response.headers;
		mContentType = headers.get("Content-Type");
		String serverFileName = headers.get("Content-Disposition");
		// Drops a fixed 22-character prefix and then the last character. For attachment;filename
		// ="872300.js" the value starts at index 22, giving 872300.js". Trimming the last
		// character leaves 872300.js. The 23-character minimum keeps substring(22) in range,
		// though a header of exactly 23 characters yields an empty name.
		if(serverFileName!=null && serverFileName.length()>=23) {
			mFileName = headers.get("Content-Disposition").substring(22);
			// ex: attachment;filename ="872300.js"
			mFileName = mFileName.substring(0, mFileName.length() - 1);
		}else
			mFileName=null;
		return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}
}
