/*
 * Downloads one URL through HttpURLConnection into a file in the download directory, named by
 * MD5Util.md5To16 of the path, and reports progress and errors to a Handler as Messages. execute
 * opens the connection, follows one redirect for 301, 302, 303 or 307, and hands the connection to
 * getBody, which pre-sizes the file, reopens the connection with a Range starting at done, and
 * copies the body in 10 KB chunks. pause, resume, stop and remove only set volatile flags, which
 * the copy loop polls on the downloading thread.
 */
package com.soltelor.app.model.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.HttpUtil;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.utils.MD5Util;
import com.soltelor.app.utils.SdcardUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public class DownloadTask implements ITask
{
	private Context  mContext = null;
	private Handler  mHandler = null;
	private String   path	  = null;

	/**
	 * Outcome of the copy loop; only flag_error leads to a message after the loop, and other
	 * values end the task without one.
	 */
	private int      flag    = HConst.flag_success;	
	private int      done;         // 当前长度
	private int      oldLength;    // 上次赋值长度
	/**
	 * Bytes between progress messages, one twentieth of the length: 1,000,000 bytes gives 50,000,
	 * so about 20 updates per file.
	 */
	private int      stepLength = 0;// 单次进度
	/**
	 * -1 when the server sends no length, as returned by getContentLength.
	 */
	private int      fileLen;      // 文件总长

	/**
	 * Volatile because a caller thread sets these flags while the copy loop reads them on the
	 * download thread.
	 */
	private volatile boolean isPause  = false;
	private volatile boolean isRemove = false;
	private volatile boolean isStop   = false;

	/**
	 * Rejects a null context, handler or path before anything else, so later code can use them
	 * without null checks.
	 */
	public DownloadTask(Context context, Handler handler, String path)
	{
		if(context == null || handler == null || path == null)
		{
			throw new IllegalArgumentException("参数不能为空");
		}
		mContext = context;
		mHandler = handler;
		this.path = path;
	}

	@Override
	public void execute()
	{
		// Declared outside the try so the finally block can tell whether this task set the proxy.
		boolean isCMWAP = false;
		try
		{
            Log.e("jlb","download start1---path:"+path);
			URL url = new URL(path);
			HttpURLConnection connection = null;
			int responseCode;
			final String TAG = "jlb";
			isCMWAP = HttpUtil.isCMWAP(mContext);
			// System properties are JVM-wide, so this proxy applies to every connection in the
			// process until this download ends.
			if(isCMWAP)
			{
				Properties prop = System.getProperties();
				prop.setProperty("http.proxyHost", "10.0.0.172");
				prop.setProperty("http.proxyPort", "80");
			}
			
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(20 * 1000);
			// 30 * 1000 ms is 30 seconds.
			connection.setReadTimeout(30 * 1000);
			// getResponseCode sends the request and blocks until the status line arrives or a
			// timeout fires.
			responseCode = connection.getResponseCode();

			Log.i(TAG, "getResponseCode:" + responseCode);
			
			switch(responseCode)
			{
				case 200:
					getBody(url, connection);
					break;
				// Follows one redirect hop to the Location header; the new connection gets a 5
				// second connect timeout and goes to getBody directly.
				case 301:
				case 302:
				case 303:
				case 307:
					String tempPath = connection.getHeaderField("Location");
					Log.e(TAG, "download Redirect---path:"+tempPath);
					URL url1 = new URL(tempPath);
					connection.disconnect();
					connection = (HttpURLConnection)url1.openConnection();
					connection.setConnectTimeout(1000 * 5);
					responseCode = connection.getResponseCode();
					Log.i(TAG, "Redirect path getResponseCode:" + responseCode);
					getBody(url1, connection);
					break;
				// A 404 and every other status end the task with an error message whose length and
				// done fields are 0.
				case 404:
					Log.e(TAG, "download error---error 404 path:"+path);
					sendMessage(true, "server 404 err~", path, 0, 0);
					break;
				default:
					Log.e(TAG, "download error---error code :"+responseCode);
					sendMessage(true, "download error:"+responseCode, path, 0, 0);
			}

		} catch(Exception ex)
		{
			sendMessage(true, "download exception", path, 0, 0);
			ex.printStackTrace();
		}
		finally
		{
			// Clears the proxy properties only when this task set them.
			if(isCMWAP)
			{
				Properties prop = System.getProperties();
				prop.remove("http.proxyHost");
				prop.remove("http.proxyPort");
			}
		}
	}

	private void getBody(URL url, HttpURLConnection connection)
	{
		InputStream is = null;
		RandomAccessFile fos = null;
		
		try
		{
			try
			{
				fileLen = connection.getContentLength();
				// Whole mebibytes, rounded down: 5,500,000 bytes gives 5, and an unknown length of
				// -1 gives 0.
				int filesize = fileLen / 1024 / 1024;
				stepLength = fileLen / 20;
				if(!SdcardUtil.isAvaiableSpace(HConst.DOWNLOAD_PATH, filesize))
				{
					sendMessage(true, "no more space on sd", this.path, 0, 0);
					return;
				}
				
				// The same path always maps to the same file, so the file can be reused when the
				// download restarts.
				String fileName = MD5Util.md5To16(path);
				File f = new File(new File(HConst.DOWNLOAD_PATH), fileName);
				
				if (!f.exists())
				{
					f.createNewFile();
				}
				
				// Pre-sizes the file to the full length when it is known. "rws" writes content and
				// metadata synchronously on every write.
				fos = new RandomAccessFile(f, "rws");
				if(fileLen >= 0)
					fos.setLength(fileLen);
				fos.close();
				
				// Resumes after the bytes already counted. With done 4096 and fileLen 10000, the
				// header is "bytes=4096-9999". A fresh connection carries the ranged request when
				// the length is known.
				int start = this.done;
				int end = this.fileLen-1;
				// The first connection only supplied the length; the body is read from the
				// reopened one.
				connection.disconnect();
				connection = (HttpURLConnection)url.openConnection();
				connection.setReadTimeout(30 * 1000);
				
				String range = "bytes=" + start + "-" + end;
				// When the length is 0 or unknown, no Range is sent and the server returns the
				// whole body.
				if(fileLen > 0)
					connection.setRequestProperty("Range", range);
				
				fos = new RandomAccessFile(f, "rws");
				// Writes start at offset done, matching the start of the requested range.
				fos.seek(start);

				is = connection.getInputStream();
				byte buff[] = new byte[1024*10];

				while (true)
				{
					// A paused download reads nothing until it is resumed, removed or stopped.
					while (isPause && !isRemove && !isStop)
					{
						Thread.sleep(100);
					}
					int len = is.read(buff);
					if (len == -1)
					{
						// Without a known length, the end of the stream is the full length.
						if(fileLen < 0)
							sendMessage(false, null, this.path, done, done);
						break;
					}
					// These flags are checked after a read, so when remove or stop arrives one
					// more chunk is read but not written; removal also deletes the file.
					if(isRemove)
					{
						f.delete();
						flag = HConst.flag_remove;
						break;
					}
					if(isStop)
					{
						flag = HConst.flag_stop;
						break;
					}
					fos.write(buff, 0, len);
					done += len;
					// A done beyond the declared length means the server sent more than it
					// announced; the partial file is deleted and the loop ends with flag_error.
					if(fileLen >= 0 && done > fileLen)
					{
						f.delete();
						flag = HConst.flag_error;
						break;
					}
					// With stepLength 50,000 and oldLength 0, messages go out once done reaches
					// 50,000, then 100,000, and so on; a step of 0 (a file under 20 bytes or an
					// unknown length) sends one message per chunk.
					if(stepLength <= (done - oldLength))
					{
						oldLength = done;
                        sendMessage(false, null, this.path, fileLen, done);
					}
					// Reports completion when done equals the known length; the next read then
					// returns -1 and ends the loop.
					if((fileLen == done))
					{
						sendMessage(false, null, this.path, fileLen, done);
					}
				}
				
				
				// Remove, stop and a normal end return quietly; only flag_error reaches the
				// listener from here.
				switch(flag)
				{
					case HConst.flag_error:
						sendMessage(true, "download err", this.path, 0, 0);
						break;
					default:
						return;
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				sendMessage(true, "download err", this.path, 0, 0);
			}
		}
		finally
		{
			if(connection != null)
			{
				connection.disconnect();
			}

			if(is != null)
			{
				try
				{
					is.close();
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			if(fos != null)
			{
				try
				{
					fos.close();
				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
	}

	@Override
	public void onTaskNumChanged(int taskNum)
	{

	}

	/**
	 * obtainMessage binds the Message to mHandler, so sendMessage queues it for that handler's
	 * thread; errors carry error_msg, progress carries file_len and file_done, and both carry
	 * file_path.
	 */
	private void sendMessage(boolean err, String errMessage, String path, int fileLen, int done)
	{
		if(mHandler != null)
		{
			Message msg = mHandler.obtainMessage();
			if(err)
			{
				msg.what = HConst.flag_what_download_error;
				msg.getData().putString("error_msg", errMessage);
			}
			else
			{
				msg.what = HConst.flag_what_download_pro;
				msg.getData().putInt("file_len", fileLen);
				msg.getData().putInt("file_done", done);
			}
			msg.getData().putString("file_path", path);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Sets the flag only; the copy loop in getBody acts on it at its next check.
	 */
	public void pause()
	{
		this.isPause = true;
	}
	
	public boolean isPause()
	{
		return isPause;
	}
	
	public void stop()
	{
		this.isStop = true;
	}
	
	public void resume()
	{
		this.isPause = false;
	}
	
	public void remove()
	{
		this.isRemove = true;
	}
	
	public String getPath()
	{
		return path;
	}
}
