/*
 * Non-cancelable progress dialog that runs one HTTP request on a background task, lets a
 * ResultHandler turn the body into a result code, and reports the outcome. requestUrl stores the
 * handler, starts the task, then shows the dialog and speaks the progress text. The background
 * step applies timeouts and headers, gets either the OK code or the server's code, and asks the
 * handler to parse the body; an exception yields 1001. On completion the dialog is dismissed
 * unless cancelled, the handler may report the outcome itself, and otherwise a message is spoken
 * and toasted.
 */
package app.ui.dialog;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import app.support.util.http.HttpRequest;
import app.util.SpeechUtil;
import app.util.DebugLog;

import com.elvator.common.ToastUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class HttpRequestDialog extends BaseProgressDialog {
  /**
   * Sent with, and logged for, every request this dialog makes.
   */
  final Map<String, String> headers = new HashMap<String, String>();
  /**
   * Milliseconds, used for both the connect and the read timeout.
   */
  protected int timeout = 10000;
  private ResultHandler resultHandler;

  private boolean showMessage = true;

  public HttpRequestDialog(Activity activity, String title, String message) {
    super(activity, title, message);
    this.setCancelable(false);
  }

  protected int performRequest(HttpRequest request) {
    DebugLog.debug("[网络]请求URL  "+request.getConnection().getURL().toString());
    logRequestHeaders(headers);
    // A failing request returns the server's code and skips the response header log.
    if (!request.isOk()) {
      return request.getCode();
    }
    logResponseHeaders(request);
    return HttpURLConnection.HTTP_OK;
  }

  protected String getErrorMessage(int resultCode) {
    switch (resultCode) {
    // Any code not listed, including HTTP codes such as 404, gives the generic "网络请求失败".
    case 1000:
      return "和服务器通讯时发生异常";
    case 1001:
      return "无法连接服务器,或者服务器返回超时";
    case 1002:
      return "服务器返回数据格式错误";
    case 1004:
      return "用户取消";
    default:
      return "网络请求失败";
    }
  }

  public interface ResultHandler {

    /**
     * Parses the response body.
     *
     * @param json response body
     * 
     * @return result code
     */
    public int parseResponse(String json);

    public boolean onSuccess();

    public boolean onFailure();

  }

  public void requestUrl(String url, ResultHandler handler) {
    this.resultHandler = handler;
    HttpRequest request = HttpRequest.create(url);

    AsyncTask<String, Integer, Integer> task = new RequestTask(request);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      // A new cached pool for each request lets requests run alongside other AsyncTasks instead of
      // queueing on the default serial executor.
      task.executeOnExecutor(Executors.newCachedThreadPool(), url);
    } else {
      task.execute(url);
    }
    // Shown after the task starts, and speech follows only when progressText is non-empty and
    // showMessage is set.
    this.show();
    if (!SpeechUtil.isEmpty(this.progressText) && showMessage == true) {
      SpeechUtil.speakIfEnabled("正在" + this.progressText);
    }
    
  }

  public class RequestTask extends AsyncTask<String, Integer, Integer> {
    private final HttpRequest request;

    public RequestTask(HttpRequest request) {
      this.request = request;
    }

    @Override
    protected Integer doInBackground(String... s) {
      try {
        request.setConnectTimeout(timeout);
        request.setReadTimeout(timeout);
        request.setHeaders(headers);
        int code = performRequest(request);
        if (code == HttpURLConnection.HTTP_OK) {
          String json = request.getBody();
          if (json != null) {
            // resultHandler is set by requestUrl before the task starts.
            code = resultHandler.parseResponse(json);
          } else {
            code = 1002;// 数据格式错误
          }
        }
        return code;
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Reached only when an exception was caught above.
      return 1001;// 连接服务器失败
    }

    @Override
    protected void onPostExecute(Integer resultCode) {
      // After a cancel the dialog is neither dismissed here nor reported.
      if (cancelled) {
        return; // 不用了,已经取消了
      }
      dismissOnUiThread();
      if (resultHandler == null) {
        return;
      }
      String message;
      if (resultCode == HttpURLConnection.HTTP_OK) {
        // A true return from onSuccess or onFailure means the handler reported the outcome itself.
        // Otherwise, e.g. with progressText "登录" and code 1002, "登录失败 :服务器返回数据格式错误" is spoken and
        // toasted.
        if (resultHandler.onSuccess()) {
          return;
        }
        message = progressText + "成功";
      } else {
        if (resultHandler.onFailure()) {
          return;
        }
        message = progressText + "失败 :" + getErrorMessage(resultCode);
      }
      SpeechUtil.speak(message);
      ToastUtil.show(activity, message);
    }
  }

  void logRequestHeaders(Map<String, String> headers) {
    for (Map.Entry<String, String> entry : headers.entrySet()) {
      DebugLog.debug("[网络]HEAD  " + entry.getKey() + ":" + entry.getValue());
    }
  }

  void logResponseHeaders(HttpRequest request) {
    // A header can carry several values; each is logged on its own line.
    for (Map.Entry<String, List<String>> entry : request.getResponseHeaders().entrySet()) {
      String key = entry.getKey();
      for (String value : entry.getValue()) {
        DebugLog.debug("[网络]HEAD  " + key + ":" + value);
      }
    }
  }

}
