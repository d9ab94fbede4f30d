package com.rennevan.visit.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy4File;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * It Extends {@link Request} And Rewrite the method of {@link #parseNetworkResponse(NetworkResponse)}
 * to write the response body to a file.
 */
public class DownloadRequest extends Request<File>
{
    /**
     * Overwritten by the constructor; the response body is written to this path.
     */
    private String                 mDownloadPath              = "";                                     //下载文件地址
    private Response.Listener<File> mListener;                                                          //下载回调接口
    public Map<String, String>      mHeaders;

    /**
     * Call before the request is queued; getHeaders returns this map as given.
     */
    public void setHeaders(Map<String, String> headers)
    {
        mHeaders = headers;
    }

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request method to use
     * @param url           URL to fetch the response at
     * @param listener      Listener to receive the {@link File} response
     * @param errorlistener Error listener
     * @param downloadpath  path of the file the response is written to
     */
    public DownloadRequest(int method, String url,
            Response.Listener<File> listener, Response.ErrorListener errorlistener,
            String downloadpath)
    {
        super(method, url, errorlistener);
        this.mDownloadPath = downloadpath;
        mListener = listener;
        // Uses the file-specific retry policy instead of the Volley default.
        setRetryPolicy(new DefaultRetryPolicy4File());  //设置文件类型的重新请求策略
    }

    /**
     * Called on a Volley worker thread. The whole body is already in memory and is written to
     * mDownloadPath, replacing any existing content. Any failure, including a failed close after a
     * complete write, turns into a ParseError.
     */
    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response)
    {
        byte[] data = response.data;
        FileOutputStream outputStream = null;
        File file = null;
        try
        {
            file = new File(mDownloadPath);
            if (!file.exists())
            {
                // The parent directory must already exist; neither this call nor FileOutputStream
                // creates it.
                file.createNewFile();
            }
            outputStream = new FileOutputStream(mDownloadPath, false);  //false means overwrite instead of append
            outputStream.write(data, 0, data.length);
            outputStream.flush();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            return Response.error(new ParseError(response));
        } finally
        {
            try
            {
                if (outputStream != null)
                {
                    outputStream.close();  //一定要记得关闭文件流
                }
            } catch (IOException ioex)
            {
                ioex.printStackTrace();
                return Response.error(new ParseError(response));
            }

        }
        // Reached only when the write and the close both succeeded.
        return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(File response)
    {
        // mListener must be non-null; it receives the written file.
        mListener.onResponse(response);
    }

    private Map<String, String> mRequestBody;

    @Override
    public Map<String, String> getParams() throws AuthFailureError
    {
        return mRequestBody;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        return mHeaders;
    }
}
