/*
 * Uploads images to the server and reports the outcome through listener callbacks. Most upload
 * methods first make a scaled copy of an image whose size BitmapUtil reports as above
 * HConst.MAX_SIZE or MAX_BG_SIZE. They then try a raw socket upload through sendWithSocket with a
 * per-endpoint type number and fall back to an HTTP POST through HttpUtil when that returns
 * nothing; the multi-file and raw-resource variants post over HTTP only. The JSON reply is checked
 * with ParseResponseHead.parseHead and mapped to an error code or a result object; background and
 * group images then get a second GET that records the returned url. ActionFileUpload and
 * sendDisplayImgUpload queue their work on the parser task manager, the rest run on the calling
 * thread, and each HTTP request takes its headers from ProtocolHead.
 */
package com.soltelor.app.model.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.soltelor.app.config.HConst;
import com.soltelor.app.model.protocol.data.ResponseFileUpload;
import com.soltelor.app.model.protocol.data.ResponseHeadErr;
import com.soltelor.app.model.protocol.data.ResponseHeadOK;
import com.soltelor.app.model.transaction.ITask;
import com.soltelor.app.model.transaction.TaskManagerFactory;
import com.soltelor.app.utils.BitmapUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolFileUpload {
	/**
	 * Receives the result of ActionFileUpload: onFinish gets a ResponseFileUpload, while onError
	 * gets either the server's own error code and description or an HConst network code with an
	 * empty description.
	 */
	public interface FileUploadListener {
		// 成功
		public void onFinish(Serializable resp);

		// 失败
		public void onError(int errCode, String desc);
	}

	/**
	 * Runs on the parser task manager rather than the caller's thread, so listener callbacks
	 * arrive on that worker. Socket type 0 is used. If the HTTP fallback throws, the task reports
	 * 104 to the listener.
	 */
	public static void ActionFileUpload(final Context context,
			final String filePath, final FileUploadListener listener) {
		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {

			// Task-count changes are ignored; only execute does the work.
			@Override
			public void onTaskNumChanged(int count) {

			}

			@Override
			public void execute() {

				// Headers are read once up front and used only by the HTTP fallback; the socket
				// path sends none.
				Map<String, Object> headerMap = ProtocolHead
						.GetProtocolHead(context);

				String tempFilePath = null;

				// Scaling happens only when the reported size exceeds MAX_SIZE; otherwise
				// tempFilePath stays null and the original file is sent.
				if (HConst.MAX_SIZE < BitmapUtil.getBitmapSize(filePath)) {
					tempFilePath = BitmapUtil
							.zoomImage(filePath, HConst.MAX_SIZE);
				}

				String jsonString;

				// An empty tempFilePath means no scaled copy exists, so the original path is used.
				if (TextUtils.isEmpty(tempFilePath)) {
					jsonString = sendWithSocket(filePath, 0);
				} else {
					jsonString = sendWithSocket(tempFilePath, 0);
				}

				// Only the HTTP fallback can throw here, since sendWithSocket turns its own
				// failures into a null result.
				try {

					// fall back to HTTP when the socket upload returned nothing
					if (TextUtils.isEmpty(jsonString)) {

						if (TextUtils.isEmpty(tempFilePath)) {
							jsonString = HttpUtil.requestByPost(context,
									HConst.protocol_url
											.concat("file/uploadFaceImg.do"),
									headerMap, filePath);
						} else {
							jsonString = HttpUtil.requestByPost(context,
									HConst.protocol_url
											.concat("file/uploadFaceImg.do"),
									headerMap, tempFilePath);
						}

					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
					// Returning from the catch still runs the finally block, so the scaled copy is
					// removed on this path as well.
					return;
				} finally {
					// The scaled copy is deleted whether or not the upload worked, before the
					// reply is parsed.
					if (!TextUtils.isEmpty(tempFilePath)) {
						File temFile = new File(tempFilePath);
						if (temFile.exists()) {
							temFile.delete();
						}
					}
				}

				JSONObject rspJsonBody;
				// An empty reply from both the socket and HTTP attempts ends in response_failed in
				// the else branch below.
				if (!TextUtils.isEmpty(jsonString)) {
					rspJsonBody = null;
					try {
						rspJsonBody = new JSONObject(jsonString);
					} catch (JSONException e) {
						if (listener != null) {
							listener.onError(HConst.falg_what_net_work_json_parse_err, "");
						}
						return;
					}

					// A failed head check reports the server's code and description when
					// ResponseHeadErr can read them, and json_parse_err otherwise.
					if (!ParseResponseHead.parseHead(rspJsonBody)) {
						if (listener != null) {

							ResponseHeadErr err = null;

							try {
								err = ResponseHeadErr.getObj(rspJsonBody);
								if (err != null) {
									listener.onError(err.mErrcode, err.mDesc);
								} else {
									listener.onError(HConst.falg_what_net_work_json_parse_err, "");
								}
							} catch (JSONException e) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						if (listener != null) {
							try {
								// On a passing head the whole body goes to ResponseFileUpload; a
								// JSONException while building it is reported as json_parse_err.
								ResponseFileUpload r = ResponseFileUpload
										.getObj(rspJsonBody);
								listener.onFinish(r);
							} catch (JSONException e) {
								listener.onError(HConst.falg_what_net_work_json_parse_err, "");
							}

						}
					}
				} else {
					if (listener != null) {
						listener.onError(HConst.falg_what_net_work_response_failed, "");
					}
				}
			}
		});
	}

	// little-endian 4-byte encoding of an int
	public static byte[] getBytes(int data) {
		byte[] bytes = new byte[4];
		// The low byte goes first: 300 (0x12C) becomes {0x2C, 0x01, 0x00, 0x00}.
		bytes[0] = (byte) (data & 0xff);
		bytes[1] = (byte) ((data & 0xff00) >> 8);
		bytes[2] = (byte) ((data & 0xff0000) >> 16);
		// The shift is arithmetic, but the byte cast keeps only the low 8 bits, so negative values
		// still encode as their two's-complement bytes.
		bytes[3] = (byte) ((data & 0xff000000) >> 24);
		return bytes;
	}

	/**
	 * Sends type, file length and file contents over a socket and returns the
	 * server's reply, or null on failure.
	 */
	public static String sendWithSocket(String filepath, int type) {
		// result stays null unless the whole exchange completes; callers treat null or empty as
		// the cue to retry over HTTP.
		String result = null;
		Socket socket = null;
		OutputStream os = null;
		FileInputStream fin = null;
		InputStream readFromServer = null;
		ByteArrayOutputStream bytestream = null;
		try {

			// Connects to HConst.Socket_Adress on port 8080; a failed connect throws and the
			// method returns null.
			socket = new Socket(HConst.Socket_Adress, 8080);

			if (socket != null && socket.isConnected()
					&& !socket.isOutputShutdown()) {

				os = socket.getOutputStream();
				// The 90-second timeout applies to reads, so a server that never answers makes the
				// reply loop throw and the method return null.
				socket.setSoTimeout(90000);
				if (os != null) {
					// Frame layout: a 4-byte type, a 4-byte length, then the file bytes, with both
					// integers little-endian via getBytes.
					os.write(getBytes(type));

					fin = new FileInputStream(filepath);

					if (fin != null) {
						// The length sent is what available() reports, and that count also sizes
						// the buffer; if it reports 2,000, the server receives 8 header bytes plus
						// 2,000 body bytes, 2,008 in all.
						int bytesLength = fin.available();
						os.write(getBytes(bytesLength));

						byte[] buffer = new byte[bytesLength];
						fin.read(buffer);
						os.write(buffer);
						os.flush();
						// Half-closing the output tells the server the body is complete, while the
						// input side stays open for the reply.
						socket.shutdownOutput();

						readFromServer = socket.getInputStream();

						if (readFromServer != null) {
							bytestream = new ByteArrayOutputStream();
							int ch;
							byte[] b = new byte[1024];
							// Reads 1 KB chunks until the server closes its side; the bytes are
							// collected before decoding so a UTF-8 character split across chunks
							// still decodes correctly.
							while ((ch = readFromServer.read(b)) != -1) {
								bytestream.write(b, 0, ch);
							}
							result = new String(bytestream.toByteArray(),
									"utf-8");
						}
					}
				}

			}
		} catch (Exception e) {
			// Any failure, including the read timeout, discards partial output and yields null.
			result = null;
		} finally {
			// Each close is guarded on its own so that one failure does not skip the rest; the
			// socket is shut down and closed last.
			if (bytestream != null) {
				try {
					bytestream.close();
				} catch (Exception ex) {
				}
			}
			if (readFromServer != null) {
				try {
					readFromServer.close();
				} catch (Exception ex) {
				}
			}
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception ex) {
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception ex) {
				}
			}
			if (socket != null) {
				try {
					socket.shutdownInput();
				} catch (Exception ex) {
				}
				try {
					socket.close();
				} catch (Exception ex) {
				}
			}
		}

		return result;
	}

	/**
	 * Used by the trends and question uploads; onError carries only a code, either the server's or
	 * an HConst network code.
	 */
	public interface UploadTrendsImgListener {
		// 成功
		public void onFinish(UploadTrendsModel resp);

		// 失败
		public void onError(int errCode);
	}

	/**
	 * 发表动态 上传图片
	 * 
	 * @param context
	 * @param filepath
	 * @param listener
	 * @throws IOException
	 * @throws JSONException
	 */
	public static void sendTrendsImgUpload(final Context context,
			final String filepath, final UploadTrendsImgListener listener)
			throws IOException, JSONException {
		// Runs on the calling thread; a reply that is not valid JSON throws JSONException to the
		// caller instead of reaching the listener.
		Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
		String jsonString = null;

		// Starts as an empty string rather than null, so the emptiness checks below can tell a
		// scaled copy from none.
		String tempFilePath = "";
		UploadTrendsModel upt;
		if (!TextUtils.isEmpty(filepath)) {
			if (HConst.MAX_SIZE < BitmapUtil.getBitmapSize(filepath)) {
				tempFilePath = BitmapUtil
						.zoomImage(filepath, HConst.MAX_SIZE);
				// Scaled copies and originals both go out as socket type 1, the same type
				// sendQuestionImgUpload uses.
				jsonString = sendWithSocket(tempFilePath, 1);
			} else {
				jsonString = sendWithSocket(filepath, 1);
			}
			// A socket failure falls back to POST file/uploadImg.do with the same file that was
			// offered to the socket.
			if (TextUtils.isEmpty(jsonString)) {
				if (!TextUtils.isEmpty(tempFilePath)) {
					jsonString = HttpUtil.requestByPost(context,
							HConst.protocol_url.concat("file/uploadImg.do"),
							headerMap, tempFilePath);
				} else {
					jsonString = HttpUtil.requestByPost(context,
							HConst.protocol_url.concat("file/uploadImg.do"),
							headerMap, filepath);
				}
			}
			// zoomImage gives back the original path when it cannot rescale; that file stays.
			if (!TextUtils.isEmpty(tempFilePath) && !TextUtils.equals(tempFilePath, filepath)) {
				File file = new File(tempFilePath);
				if (file.exists()) {
					file.delete();
				}
			}
			// parseHead picks the branch: on failure ResponseHeadErr supplies the code, on success
			// UploadTrendsModel.newInstance builds the result, and a null model counts as
			// json_parse_err.
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject rspJsonBody = new JSONObject(jsonString);
				if (!ParseResponseHead.parseHead(rspJsonBody)) {
					ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
					if (err != null) {
						if (listener != null) {
							listener.onError(err.mErrcode);
						}
					} else {
						listener.onError(HConst.falg_what_net_work_json_parse_err);
					}
				} else {
					upt = UploadTrendsModel.newInstance(rspJsonBody);
					if (null != upt) {
						if (listener != null)
							listener.onFinish(upt);
					} else {
						if (listener != null)
							listener.onError(HConst.falg_what_net_work_json_parse_err);
					}
				}
			} else {
				if (listener != null) {
					listener.onError(HConst.falg_what_net_work_response_failed);
				}
			}

		} else {
			// With an empty or null path nothing is sent, and success is reported with a fresh
			// UploadTrendsModel.
			upt = new UploadTrendsModel();
			if (upt != null && listener != null)
				listener.onFinish(upt);
		}

	}

	/**
	 * 发表动态 上传图片
	 * 
	 * @param context
	 * @param files
	 * @param listener
	 * @throws IOException
	 * @throws JSONException
	 */
	public static void sendTrendsImgUpload(final Context context,
			final ArrayList<String> files, final UploadTrendsImgListener listener)
			throws IOException, JSONException {
		// Sends every path in one POST to file/uploadImg.do over HTTP; no socket attempt is made.
		Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
		String jsonString = null;
		ArrayList<String> tempFiles = new ArrayList<String>();
		UploadTrendsModel upt;
		if (files.size() > 0) {
			// tempFiles is filled in the same order as files, holding either a scaled copy or the
			// original path, so index i in both lists refers to the same image.
			for (int i = 0; i < files.size(); i++) {
				if (HConst.MAX_SIZE < BitmapUtil.getBitmapSize(files.get(i))) {
					tempFiles.add(BitmapUtil.zoomImage(files.get(i),
							HConst.MAX_SIZE));
				} else {
					tempFiles.add(files.get(i));
				}
			}
			if (TextUtils.isEmpty(jsonString)) {

				jsonString = HttpUtil.requestByPost(
						context,
						HConst.protocol_url
								.concat("file/uploadImg.do"),
						headerMap, tempFiles);

			}
			// Only entries that differ from the original at the same index are deleted, which
			// leaves the caller's own files in place.
			for (int i = 0; i < tempFiles.size(); i++) {
				if (!TextUtils.isEmpty(tempFiles.get(i))
						&& !TextUtils.equals(tempFiles.get(i), files.get(i))) {
					new File(tempFiles.get(i)).delete();
				}
			}
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject rspJsonBody = new JSONObject(jsonString);
				if (!ParseResponseHead.parseHead(rspJsonBody)) {
					ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
					if (err != null) {
						if (listener != null) {
							listener.onError(err.mErrcode);
						}
					} else {
						listener.onError(HConst.falg_what_net_work_json_parse_err);
					}
				} else {
					upt = UploadTrendsModel.newInstance(rspJsonBody);
					if (null != upt) {
						if (listener != null)
							listener.onFinish(upt);
					} else {
						if (listener != null)
							listener.onError(HConst.falg_what_net_work_json_parse_err);
					}
				}
			} else {
				if (listener != null) {
					listener.onError(HConst.falg_what_net_work_response_failed);
				}
			}

		} else {
			// An empty list sends nothing and reports success with a blank model.
			upt = new UploadTrendsModel();
			if (upt != null && listener != null)
				listener.onFinish(upt);
		}

	}

	/**
	 * 发表问题 上传图片
	 * 
	 * @param context
	 * @param filePath
	 * @param listener
	 * @throws IOException
	 * @throws JSONException
	 */
	public static void sendQuestionImgUpload(final Context context,
			final String filePath, final UploadTrendsImgListener listener)
			throws IOException, JSONException {
		// Follows the same flow as the single-file trends upload but posts to
		// file/uploadQuestionImg.do; only null skips the upload, so an empty path still goes
		// through the size check and the socket.
		Map<String, Object> headerMap = ProtocolHead.GetProtocolHead(context);
		String jsonString = null;
		String tempFilePath = "";
		UploadTrendsModel upt;
		if (filePath != null) {
			if (HConst.MAX_SIZE < BitmapUtil.getBitmapSize(filePath)) {
				tempFilePath = BitmapUtil
						.zoomImage(filePath, HConst.MAX_SIZE);
				jsonString = sendWithSocket(tempFilePath, 1);
			} else {
				jsonString = sendWithSocket(filePath, 1);
			}
			if (TextUtils.isEmpty(jsonString)) {
				if (!TextUtils.isEmpty(tempFilePath)) {
					jsonString = HttpUtil.requestByPost(context,
							HConst.protocol_url.concat("file/uploadQuestionImg.do"),
							headerMap, tempFilePath);
				} else {
					jsonString = HttpUtil.requestByPost(context,
							HConst.protocol_url.concat("file/uploadQuestionImg.do"),
							headerMap, filePath);
				}
			}
			if (!TextUtils.isEmpty(tempFilePath) && !TextUtils.equals(tempFilePath, filePath)) {
				File file = new File(tempFilePath);
				if (file.exists()) {
					file.delete();
				}
			}
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject rspJsonBody = new JSONObject(jsonString);
				if (!ParseResponseHead.parseHead(rspJsonBody)) {
					ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
					if (err != null) {
						if (listener != null) {
							listener.onError(err.mErrcode);
						}
					} else {
						listener.onError(HConst.falg_what_net_work_json_parse_err);
					}
				} else {
					upt = UploadTrendsModel.newInstance(rspJsonBody);
					if (null != upt) {
						if (listener != null)
							listener.onFinish(upt);
					} else {
						if (listener != null)
							listener.onError(HConst.falg_what_net_work_json_parse_err);
					}
				}
			} else {
				if (listener != null) {
					listener.onError(HConst.falg_what_net_work_response_failed);
				}
			}

		} else {
			// A null path reports success with a fresh model and sends nothing.
			upt = new UploadTrendsModel();
			if (upt != null && listener != null)
				listener.onFinish(upt);
		}

	}

	/**
	 * onFinish receives the url the server stored, not the local path.
	 */
	public interface UploadBgImgListener {
		// 成功
		public void onFinish(String url);

		// 失败
		public void onError(int errCode);
	}

	public static void saveToFile(String filename, InputStream in)
			throws IOException {

		// Copies the stream into filename in 1 KB reads, replacing any existing content of that
		// file.
		int BUFFER_SIZE = 1 * 1024;
		byte[] buf = new byte[BUFFER_SIZE];
		int size = 0;
		BufferedInputStream bis = new BufferedInputStream(in);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filename);
			while ((size = bis.read(buf)) != -1)
				fos.write(buf, 0, size);
		} finally {
			if (fos != null)
				fos.close();
			// Closing the buffered wrapper also closes the wrapped stream, so the caller's
			// InputStream is closed here even when the write fails.
			bis.close();
		}
	}

	/**
	 * 个人中心 上传背景图
	 * 
	 * @param context
	 * @param PicID
	 * @param listener
	 */
	public static void sendBgImgUploadByRes(final Context context, int PicID,
			final UploadBgImgListener listener) {
		// Copies a raw resource into a temp file, posts it to file/uploadBgImg.do, then sends a
		// GET to user/updateBackground.do with the returned url; onFinish fires only after both
		// steps succeed, and any exception is reported as response_failed.
		try {
			Map<String, Object> headerMap = ProtocolHead
					.GetProtocolHead(context);
			File tmp = File.createTempFile("userBg", ".tmp");

			InputStream is = context.getResources().openRawResource(PicID);

			String tempFilePath = tmp.getAbsolutePath();

			LogUtils.d("tempFilePath:" + tempFilePath);
			// saveToFile fills the empty temp file created above and closes the resource stream.
			saveToFile(tempFilePath, is);

			// This variant goes straight to HTTP with no socket attempt.
			String jsonString = HttpUtil.requestByPost(context,
					HConst.protocol_url
							.concat("file/uploadBgImg.do"), headerMap,
					tempFilePath);

			if (!TextUtils.isEmpty(tempFilePath)) {
				File file = new File(tempFilePath);
				if (file.exists()) {
					file.delete();
				}
			}
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject rspJsonBody = new JSONObject(jsonString);
				if (!ParseResponseHead.parseHead(rspJsonBody)) {
					ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
					if (err != null) {
						if (listener != null) {
							listener.onError(err.mErrcode);
						}
					} else {
						if (listener != null)
							listener.onError(HConst.falg_what_net_work_json_parse_err);
					}
				} else {

					// On success the url is read from the reply's file object; if that object is
					// absent, the dereference throws and the outer catch reports response_failed.
					JSONObject JSONObj = rspJsonBody.optJSONObject("file");

					String url = JSONObj.optString("url");

					if (!TextUtils.isEmpty(url)) {

						Map<String, Object> headerMap1 = ProtocolHead
								.GetProtocolHead(context);

						String jsonString1 = HttpUtil.requestByGet(context,
								HConst.protocol_url
										.concat("user/updateBackground.do?url="
												+ url), headerMap1);
						// The second reply decides the outcome: a non-null ResponseHeadOK reports
						// the url, anything else reports response_failed, and a non-JSON reply
						// ends in the catch.
						ResponseHeadOK r = ResponseHeadOK
								.getObj(new JSONObject(jsonString1));

						if (null != r) {
							if (listener != null)
								listener.onFinish(url);
						} else {
							if (listener != null)
								listener.onError(HConst.falg_what_net_work_response_failed);
						}
					} else {
						if (listener != null)
							listener.onError(HConst.falg_what_net_work_response_failed);
					}

				}
			} else {
				if (listener != null)
					listener.onError(HConst.falg_what_net_work_response_failed);
			}
		} catch (Exception e) {
			if (listener != null)
				listener.onError(HConst.falg_what_net_work_response_failed);
		}
	}

	/**
	 * 个人中心 上传背景图
	 * 
	 * @param context
	 * @param filepath
	 * @param listener
	 */
	public static void sendBgImgUpload(final Context context,
			final String filepath, final UploadBgImgListener listener) {
		// Works like the resource variant but starts from a file path, scales against MAX_BG_SIZE
		// and tries the socket with type 2 before posting.
		try {
			Map<String, Object> headerMap = ProtocolHead
					.GetProtocolHead(context);
			String jsonString = null;
			String tempFilePath = "";
			// A null path is reported as response_failed and returns before any network call.
			if (filepath != null) {
				if (HConst.MAX_BG_SIZE < BitmapUtil.getBitmapSize(filepath)) {
					tempFilePath = BitmapUtil
							.zoomImage(filepath, HConst.MAX_BG_SIZE);
					jsonString = sendWithSocket(tempFilePath, 2);
				} else {
					jsonString = sendWithSocket(filepath, 2);
				}
			} else {
				if (listener != null)
					listener.onError(HConst.falg_what_net_work_response_failed);
				return;
			}
			if (TextUtils.isEmpty(jsonString)) {
				if (!TextUtils.isEmpty(tempFilePath)) {
					jsonString = HttpUtil.requestByPost(context,
							HConst.protocol_url
									.concat("file/uploadBgImg.do"), headerMap,
							tempFilePath);
				} else {
					jsonString = HttpUtil.requestByPost(context,
							HConst.protocol_url
									.concat("file/uploadBgImg.do"), headerMap,
							filepath);
				}
			}
			if (!TextUtils.isEmpty(tempFilePath) && !TextUtils.equals(tempFilePath, filepath)) {
				File file = new File(tempFilePath);
				if (file.exists()) {
					file.delete();
				}
			}
			if (!TextUtils.isEmpty(jsonString)) {
				JSONObject rspJsonBody = new JSONObject(jsonString);
				if (!ParseResponseHead.parseHead(rspJsonBody)) {
					ResponseHeadErr err = ResponseHeadErr.getObj(rspJsonBody);
					if (err != null) {
						if (listener != null) {
							listener.onError(err.mErrcode);
						}
					} else {
						if (listener != null)
							listener.onError(HConst.falg_what_net_work_json_parse_err);
					}
				} else {

					JSONObject JSONObj = rspJsonBody.optJSONObject("file");

					String url = JSONObj.optString("url");

					if (!TextUtils.isEmpty(url)) {
						// Headers are fetched again for the second request rather than reusing the
						// upload's map.
						headerMap = ProtocolHead.GetProtocolHead(context);
						jsonString = HttpUtil
								.requestByGet(context, HConst.protocol_url
										.concat("user/updateBackground.do?url="
												+ url), headerMap);
						ResponseHeadOK r = ResponseHeadOK
								.getObj(new JSONObject(jsonString));

						if (null != r) {
							if (listener != null)
								listener.onFinish(url);
						} else {
							if (listener != null)
								listener.onError(HConst.falg_what_net_work_response_failed);
						}
					} else {
						if (listener != null)
							listener.onError(HConst.falg_what_net_work_response_failed);
					}

				}
			} else {
				if (listener != null)
					listener.onError(HConst.falg_what_net_work_response_failed);
			}
		} catch (Exception e) {
			if (listener != null)
				listener.onError(HConst.falg_what_net_work_response_failed);
		}

	}

	/**
	 * onFinish receives the url that was recorded for the group.
	 */
	public interface UploadDisplayImgListener {
		// 成功
		public void onFinish(String url);

		// 失败
		public void onError(int errCode);
	}

	/**
	 * 群组 展示图片
	 * 
	 * @param context
	 * @param gid
	 * @param filepath
	 * @param listener
	 */
	public static void sendDisplayImgUpload(final Context context,
			final int gid, final String filepath,
			final UploadDisplayImgListener listener) {
		// The queued task does all the work, so listener callbacks come from its execution rather
		// than from the calling thread.
		TaskManagerFactory.createParserTaskManager().addTask(new ITask() {

			@Override
			public void onTaskNumChanged(int count) {

			}

			@Override
			public void execute() {
				try {
					Map<String, Object> headerMap = ProtocolHead
							.GetProtocolHead(context);
					String jsonString = null;
					String tempFilePath = "";
					if (filepath != null) {
						// Scales against MAX_BG_SIZE and uses socket type 3, falling back to POST
						// file/uploadShowImg.do.
						if (HConst.MAX_BG_SIZE < BitmapUtil
								.getBitmapSize(filepath)) {
							tempFilePath = BitmapUtil.zoomImage(filepath,
									HConst.MAX_BG_SIZE);
							jsonString = sendWithSocket(tempFilePath, 3);
						} else {
							jsonString = sendWithSocket(filepath, 3);
						}

					} else {
						if (listener != null)
							listener.onError(HConst.falg_what_net_work_response_failed);
						return;
					}
					if (TextUtils.isEmpty(jsonString)) {
						if (!TextUtils.isEmpty(tempFilePath)) {
							jsonString = HttpUtil.requestByPost(context,
									HConst.protocol_url
											.concat("file/uploadShowImg.do"),
									headerMap, tempFilePath);
						} else {
							jsonString = HttpUtil.requestByPost(context,
									HConst.protocol_url
											.concat("file/uploadShowImg.do"),
									headerMap, filepath);
						}
					}
					if (!TextUtils.isEmpty(tempFilePath) && !TextUtils.equals(tempFilePath, filepath)) {
						File file = new File(tempFilePath);
						if (file.exists()) {
							file.delete();
						}
					}
					if (!TextUtils.isEmpty(jsonString)) {
						JSONObject rspJsonBody = new JSONObject(jsonString);
						if (!ParseResponseHead.parseHead(rspJsonBody)) {
							ResponseHeadErr err = ResponseHeadErr
									.getObj(rspJsonBody);
							if (err != null) {
								if (listener != null) {
									listener.onError(err.mErrcode);
								}
							} else {
								if (listener != null)
									listener.onError(HConst.falg_what_net_work_json_parse_err);
							}
						} else {

							JSONObject JSONObj = rspJsonBody
									.optJSONObject("file");

							String url = JSONObj.optString("url");

							if (!TextUtils.isEmpty(url)) {
								headerMap = ProtocolHead
										.GetProtocolHead(context);
								// The second request ties the uploaded url to group gid; for gid 7
								// the query reads gid=7&url= followed by the url.
								jsonString = HttpUtil
										.requestByGet(
												context,
												HConst.protocol_url
														.concat("group/updateShowImg.do?gid="
																+ gid
																+ "&url=" + url),
												headerMap);
								ResponseHeadOK r = ResponseHeadOK
										.getObj(new JSONObject(jsonString));

								if (null != r) {
									if (listener != null)
										listener.onFinish(url);
								} else {
									if (listener != null)
										listener.onError(HConst.falg_what_net_work_response_failed);
								}
							} else {
								if (listener != null)
									listener.onError(HConst.falg_what_net_work_response_failed);
							}

						}
					} else {
						if (listener != null)
							listener.onError(HConst.falg_what_net_work_response_failed);
					}
				} catch (Exception e) {
					if (listener != null)
						listener.onError(HConst.falg_what_net_work_response_failed);
				}
			}

		});
	}

}
