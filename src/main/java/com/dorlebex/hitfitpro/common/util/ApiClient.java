/*
 * Builds JSON request bodies for account, profile, feedback, version, device and firmware calls,
 * and posts them to baseUrl with a time-stamped double-hash signature. Handler-based calls go
 * through sendRequest, which posts with HttpURLConnection on the calling thread and turns the
 * reply into a Message whose what is the caller's response type. Callback-based calls are signed
 * the same way in postFormAsync and queued with OkHttp. Static helpers check connectivity and save
 * a downloaded file into an agps folder, reporting 1 or -1 in arg1. baseUrl is read at call time,
 * so it must hold the server address before any request.
 */
package com.dorlebex.hitfitpro.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.bindingdevice.model.BoundDevice;
import com.dorlebex.hitfitpro.bluetooth.util.StorageUtils;
import com.dorlebex.hitfitpro.common.base.HitFitApplication;
import com.dorlebex.hitfitpro.common.db.HealthDbManager;
import com.dorlebex.hitfitpro.common.model.UserInfo;
import com.dorlebex.hitfitpro.common.session.UserSession;
import com.dorlebex.hitfitpro.device.BindingInfo;
import com.dorlebex.hitfitpro.login.LoginManager;
import com.dorlebex.hitfitpro.weather.model.CityInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiClient {

	/**
	 * Mixed into the plain text of every auth hash, through the signKeyLocal argument of
	 * sendRequest and directly in postFormAsync; the key itself is never put into a request.
	 */
	private final String signKey = "YOUR_SIGN_KEY";

	/**
	 * Public and static, so one value serves every instance; each request method reads it when
	 * called, and while it is null no connection can be opened.
	 */
	public static String baseUrl;
	/**
	 * Evaluated once, when the class is first initialised; the parameter of the same name in
	 * postFormAsync shadows it there.
	 */
	private static final String postUrl = HitFitApplication.getPostUrlV2(Constants.postUrlNormal);
	
	private static ApiClient instance;
	
	public ApiClient() {
		
	}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards. The
	 * request methods reach sendRequest through this instance, but the only instance field is the
	 * constant key, so any instance behaves the same.
	 */
	public static ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();

		}
		return instance;
	}
	
	/**
	 * Posts the lowercased email and the device description as method "send_verify"; the reply
	 * reaches mHandler through sendRequest. A null email throws at toLowerCase inside the try, so
	 * contentJson stays null and neither a request nor a message follows.
	 */
	public void sendVerify(String email, Handler mHandler, int ResponseType) {
		

		JSONObject mJSONObject = new JSONObject();
		JSONArray mJSONArray = new JSONArray();
		
		// The device text joins three build fields with underscores, e.g. brand "A", model "B1",
		// product "c" give "A_B1_c"; OS is built the same way, release "13" giving "android_13".
		String Phone = Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT;
		String OS = "android_" + Build.VERSION.RELEASE;
		String App_name = AppInfo.getInstance().getAppName(HitFitApplication.getInstance());
		String App_ver = AppInfo.getInstance().getAppVersion(HitFitApplication.getInstance());
		
		String contentJson = null;
		try {
            mJSONObject.put("Email", email.toLowerCase());
            mJSONObject.put("Phone", Phone);
            mJSONObject.put("OS", OS);
            mJSONObject.put("App_name", App_name);
            mJSONObject.put("App_ver", App_ver);

            mJSONArray.put(mJSONObject);
            contentJson = mJSONObject.toString();	// json 转换为 String
            
		}catch(Exception e) {
			Log.d("yht1106", "sendVerify exception\t"+e.toString());
		}		
		
		// Only a fully built body is sent; when building failed, the handler gets no message at
		// all, not even the network-error one.
		if (contentJson != null) {
			ApiClient.getInstance().sendRequest("send_verify", contentJson, baseUrl, signKey, mHandler, ResponseType);
		}
		
	}
	
	/**
	 * Same body as sendVerify plus the code as given and the password, which goes through
	 * StringUtils.hash so the plain password is never placed in the request. The reply is routed
	 * by sendRequest under method "register".
	 */
	public void register(String email, String password, String code, Handler mHandler, int ResponseType) {
		
		JSONObject mJSONObject = new JSONObject();
		JSONArray mJSONArray = new JSONArray();
		
		String Phone = Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT;
		String OS = "android_" + Build.VERSION.RELEASE;
		String App_name = AppInfo.getInstance().getAppName(HitFitApplication.getInstance());
		String App_ver = AppInfo.getInstance().getAppVersion(HitFitApplication.getInstance());
		
		String contentJson = null;
		try {
			mJSONObject.put("Email", email.toLowerCase());
			mJSONObject.put("Password", StringUtils.hash(password));
			mJSONObject.put("Code", code);
			mJSONObject.put("Phone", Phone);
			mJSONObject.put("OS", OS);
			mJSONObject.put("App_name", App_name);
			mJSONObject.put("App_ver", App_ver);

			mJSONArray.put(mJSONObject);
			contentJson = mJSONObject.toString();	// json 转换为 String		    
		}catch(Exception e) {
			Log.d("yht1106", "register exception\t"+e.toString());
		}		
		
		if (contentJson != null) {
			ApiClient.getInstance().sendRequest("register", contentJson, baseUrl, signKey, mHandler, ResponseType);
		}
	}
	
	/**
	 * Builds the same fields as register and sends them as method "reset_password".
	 */
	public void resetPassword(String email, String password, String code, Handler mHandler, int ResponseType) {
		
		JSONObject mJSONObject = new JSONObject();
		JSONArray mJSONArray = new JSONArray();
		
		String Phone = Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT;
		String OS = "android_" + Build.VERSION.RELEASE;
		String App_name = AppInfo.getInstance().getAppName(HitFitApplication.getInstance());
		String App_ver = AppInfo.getInstance().getAppVersion(HitFitApplication.getInstance());
		
		String contentJson = null;
		try {
			mJSONObject.put("Email", email.toLowerCase());
			mJSONObject.put("Password", StringUtils.hash(password));
			mJSONObject.put("Code", code);
			mJSONObject.put("Phone", Phone);
			mJSONObject.put("OS", OS);
			mJSONObject.put("App_name", App_name);
			mJSONObject.put("App_ver", App_ver);

			mJSONArray.put(mJSONObject);
			contentJson = mJSONObject.toString();	// json 转换为 String
		    
		}catch(Exception e) {
			Log.d("yht1106", "register exception\t"+e.toString());
		}		
		
		if (contentJson != null) {
			ApiClient.getInstance().sendRequest("reset_password", contentJson, baseUrl, signKey, mHandler, ResponseType);
		}       
	}
	
	/**
	 * Sends the hashed password with loginType and token as Login_type and Third_token. Android's
	 * JSONObject.put drops a key whose value is null, so a null token leaves Third_token out of
	 * the body. A reply carrying Login_token is handed over by sendRequest as the whole JSON
	 * object, with arg2 set to 2.
	 */
	public void login(String email, String password, int loginType, String token, Handler mHandler, int ResponseType) {
		
		JSONObject mJSONObject = new JSONObject();
		JSONArray mJSONArray = new JSONArray();
		
		String Phone = Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT;
		String OS = "android_" + Build.VERSION.RELEASE;
		String App_name = AppInfo.getInstance().getAppName(HitFitApplication.getInstance());
		String App_ver = AppInfo.getInstance().getAppVersion(HitFitApplication.getInstance());
		
		String contentJson = null;
		try {
			mJSONObject.put("Email", email.toLowerCase());
			mJSONObject.put("Password", StringUtils.hash(password));
			mJSONObject.put("Login_type", loginType);
			mJSONObject.put("Third_token", token);
			mJSONObject.put("Phone", Phone);
			mJSONObject.put("OS", OS);
			mJSONObject.put("App_name", App_name);
			mJSONObject.put("App_ver", App_ver);

			mJSONArray.put(mJSONObject);
			contentJson = mJSONObject.toString();	// json 转换为 String
		    
		}catch(Exception e) {
			Log.d("yht1106", "login exception\t"+e.toString());
		}		
		
		if (contentJson != null) {
			ApiClient.getInstance().sendRequest("login", contentJson, baseUrl, signKey, mHandler, ResponseType);
		}       
	}
	
	/**
	 * Sends the login token, login type and third-party token as method "binding"; the first and
	 * last name parameters do not go into the body.
	 */
	public void bindAccount(String loginToken, String userFirstname, String userLastname, int loginType, String token, Handler mHandler, int ResponseType) {
		
		JSONObject mJSONObject = new JSONObject();
		JSONArray mJSONArray = new JSONArray();
		
		String Phone = Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT;
		String OS = "android_" + Build.VERSION.RELEASE;
		String App_name = AppInfo.getInstance().getAppName(HitFitApplication.getInstance());
		String App_ver = AppInfo.getInstance().getAppVersion(HitFitApplication.getInstance());
		
		String contentJson = null;
		try {
			mJSONObject.put("Login_token", loginToken);
			mJSONObject.put("Login_type", loginType);
			mJSONObject.put("Third_token", token);
			mJSONObject.put("Phone", Phone);
			mJSONObject.put("OS", OS);
			mJSONObject.put("App_name", App_name);
			mJSONObject.put("App_ver", App_ver);

			mJSONArray.put(mJSONObject);
			contentJson = mJSONObject.toString();	// json 转换为 String
		    
		}catch(Exception e) {
			Log.d("yht1106", "binding exception\t"+e.toString());
		}		
		
		if (contentJson != null) {
			ApiClient.getInstance().sendRequest("binding", contentJson, baseUrl, signKey, mHandler, ResponseType);
		}       
	}
	
	/**
	 * Gathers the profile from three sources: the current user in HealthDbManager, the session,
	 * and the LoginManager account. These are read before the try block, so if any of them fails
	 * (for example a missing user), the exception goes to the caller and no message is sent.
	 */
	public void updateUserInfo(Handler mHandler, int ResponseType) {
		
		JSONObject mJSONObject = new JSONObject();
		JSONArray mJSONArray = new JSONArray();
		
		String Phone = Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT;
		String OS = "android_" + Build.VERSION.RELEASE;
		String App_name = AppInfo.getInstance().getAppName(HitFitApplication.getInstance());
		String App_ver = AppInfo.getInstance().getAppVersion(HitFitApplication.getInstance());
		
		UserInfo mUserInfo = HealthDbManager.getInstance().loadCurrentUser();
		UserSession mUserSession = HitFitApplication.getInstance().getSession();
		String Login_token = LoginManager.getInstance().getAccount().getLoginToken();
        String First_name = mUserInfo.getFirstName();
        String Last_name = mUserInfo.getLastName();
        String Head_url = mUserSession.getUrl();
        // an empty sex in the session is sent as 1
        int miSex = StringUtils.isEmpty(mUserSession.getSex()) ? 1 : Integer.parseInt(mUserSession.getSex());
		// Formats the birthday as year-month-day with zero padding, e.g. 3 May 1990 becomes
		// "1990-05-03".
		String birth = DateUtils.format(mUserInfo.getBirthday().getTime(), "yyyy-MM-dd");
        float Height = mUserInfo.getHeight();
        float Weight = mUserInfo.getWeight();
        int Max_heart = mUserInfo.getMax_heart();
        int Exercise_type = mUserInfo.getExerciseType();
        
        Log.d("yht0126loginx","updateUserInfo to server sex="+miSex);
        Log.d("yht0126loginx","updateUserInfo to server birth="+birth);
        Log.d("yht0126login","updateUserInfo in session sex="+HitFitApplication.getInstance().getSession().getSex());
		
		String contentJson = null;
		try {
			mJSONObject.put("Login_token", Login_token);
			mJSONObject.put("First_name", First_name);
			mJSONObject.put("Last_name", Last_name);
			mJSONObject.put("Head_url", Head_url);
			mJSONObject.put("Gender", miSex);
			mJSONObject.put("Birth", birth);
			mJSONObject.put("Height", Height);
			mJSONObject.put("Weight", Weight);
			mJSONObject.put("Max_heart", Max_heart);
			mJSONObject.put("Exercise_type", Exercise_type);
			mJSONObject.put("Phone", Phone);
			mJSONObject.put("OS", OS);
			mJSONObject.put("App_name", App_name);
			mJSONObject.put("App_ver", App_ver);

			mJSONArray.put(mJSONObject);
			contentJson = mJSONObject.toString();	// json 转换为 String
			
			Log.d(Constants.tmpTag, "update userinfo contentJson built");
						
		}catch(Exception e) {
			Log.d("yht1106", "userinfo exception\t"+e.toString());
		}		
		
		if (contentJson != null) {
			ApiClient.getInstance().sendRequest("userinfo", contentJson, baseUrl, signKey, mHandler, ResponseType);
		}       
	}
	
	/**
	 * Sends the lowercased email with the device fields as method "check_email" and logs the body
	 * before posting.
	 */
	public void checkEmail(String email, Handler mHandler, int ResponseType) {
		
		JSONObject mJSONObject = new JSONObject();
		JSONArray mJSONArray = new JSONArray();
		
		String Phone = Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT;
		String OS = "android_" + Build.VERSION.RELEASE;
		String App_name = AppInfo.getInstance().getAppName(HitFitApplication.getInstance());
		String App_ver = AppInfo.getInstance().getAppVersion(HitFitApplication.getInstance());
		
		String contentJson = null;
		try {
			mJSONObject.put("Email", email.toLowerCase());
			mJSONObject.put("Phone", Phone);
			mJSONObject.put("OS", OS);
			mJSONObject.put("App_name", App_name);
			mJSONObject.put("App_ver", App_ver);

			mJSONArray.put(mJSONObject);
			contentJson = mJSONObject.toString();	// json 转换为 String
			    						
		}catch(Exception e) {
			Log.d("yht1106", "version exception\t"+e.toString());
		}		
		
		if (contentJson != null) {
			Log.d("yht0226", "check email contentJson="+contentJson);
			ApiClient.getInstance().sendRequest("check_email", contentJson, baseUrl, signKey, mHandler, ResponseType);
		}       
	}
	
	/**
	 * Adds the bound band name, the firmware version of the active device and a country or city to
	 * the usual device fields, then posts them as method "feedback". With no active device,
	 * Firm_ver is the text "no device".
	 */
	public void sendFeedback(String email, String description, Handler mHandler, int ResponseType) {
		
		Log.d("yht1106", "version exception\t"+email+"\t"+description);
		
		JSONObject mJSONObject = new JSONObject();
		JSONArray mJSONArray = new JSONArray();
		
		//get device name
		String Band_name = BindingInfo.getInstance().getBoundDeviceName();
		// loadActiveDevice is called twice, once for the null test and once to read the firmware
		// version.
		String Firm_ver = HealthDbManager.getInstance().loadActiveDevice() != null
				? HealthDbManager.getInstance().loadActiveDevice().getFirmwareVersion() : "no device";
		
		String Phone = Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT;
		String OS = "android_" + Build.VERSION.RELEASE;
		String App_name = AppInfo.getInstance().getAppName(HitFitApplication.getInstance());
		String App_ver = AppInfo.getInstance().getAppVersion(HitFitApplication.getInstance());
		
		String Country;
		
		List<CityInfo> cities = (List<CityInfo>) PreferenceUtils.readObject(HitFitApplication.getInstance(), Constants.weatherData);
		
		// Starts from the locale's country code (e.g. "DE"). If saved weather data holds at least
		// one city, the first city's name replaces it, so Country can carry a city name.
		Country = Locale.getDefault().getCountry();
		if ((null != cities) && (cities.size() > 0)) {
			Country = cities.get(0).getCity();
		}
        
		String contentJson = null;
		try {
			mJSONObject.put("Band_name", Band_name);
			mJSONObject.put("Firm_ver", Firm_ver);
			mJSONObject.put("Email", email.toLowerCase());
			mJSONObject.put("Country", Country);
			mJSONObject.put("Phone", Phone);
			mJSONObject.put("OS", OS);
			mJSONObject.put("App_name", App_name);
			mJSONObject.put("App_ver", App_ver);
			mJSONObject.put("Description", description);

			mJSONArray.put(mJSONObject);
			contentJson = mJSONObject.toString();	// json 转换为 String			
		}catch(Exception e) {
			Log.d("yht1106", "version exception\t"+e.toString());
		}		
		
		if (contentJson != null) {
			Log.d("yht0226", "feedBack contentJson="+contentJson);
			ApiClient.getInstance().sendRequest("feedback", contentJson, baseUrl, signKey, mHandler, ResponseType);
		}       
	}
	
	/**
	 * Blocks the calling thread for the whole exchange: it signs the body, posts it, parses the
	 * reply and sends exactly one Message to the handler. The reply's code goes into arg1, and
	 * arg1 stays 0 when code is absent. The later checks overwrite arg2 and obj, so order decides.
	 * For the reply {"code":0,"reason":"r","data":"d","version":"2"}, the result is arg1 0, arg2
	 * 0, obj "2".
	 */
	public void sendRequest(String method, String contentJson, String urlAddress, String signKeyLocal, Handler handler, int ResponseType) {
		
		try {
			Log.d("yht0226", "\tmethod="+method);
			
			// param: method=method&time=time&auth=auth&content=contentJson
			String contentParam = buildSignedParams(method, contentJson, signKeyLocal);
			String resultContent = postContent(urlAddress, contentParam);
			
			Log.d("yht0226", "\tresponse received="+(resultContent != null));
			
			// A null result from postContent makes this constructor throw, which sends control to
			// the network-error branch below.
			JSONObject jsonParser = new JSONObject(resultContent);
			// The request body is parsed again so its Email can be copied into a login reply that
			// lacks one.
			JSONObject jsonParser2 = new JSONObject(contentJson);
			
			Message msgResponse = Message.obtain();
			msgResponse.what = ResponseType;
			
			if (jsonParser.has("code")) {
				msgResponse.arg1 = jsonParser.getInt("code");				
			}
			
			if (jsonParser.has("reason")) {
				String reason = jsonParser.getString("reason");
				msgResponse.arg2 = 1;
				msgResponse.obj = reason;
			}			
			if (jsonParser.has("data")) {
				// getString turns a nested object or array into its JSON text, so obj is a String
				// in this case whatever the data holds.
				String data = jsonParser.getString("data");
				msgResponse.arg2 = 0;
				msgResponse.obj = data;
			}	
			// Set after reason and data, so a login reply wins over both for arg2. If neither the
			// reply nor the request has Email, obj keeps whatever reason or data put there.
			if (jsonParser.has("Login_token")) {
				msgResponse.arg2 = 2;
				Log.d("yht0327","login token received");
				if (jsonParser.has("Email")) {
					// The reply already has Email, so the whole reply object goes out with that
					// value unchanged.
					jsonParser.put("Email", jsonParser.getString("Email"));
					msgResponse.obj = jsonParser;
					Log.d("yht0327","Email received");
				}
				else if(jsonParser2.has("Email")) {
					// Otherwise the email from the request (lowercased by the builders above) is
					// copied in, so the receiver finds it in the reply object.
					jsonParser.put("Email", jsonParser2.getString("Email"));
					msgResponse.obj = jsonParser;
				}
			}
			// Replaces obj with the version string but leaves arg2 as the earlier checks set it.
			if (jsonParser.has("version")) {
				msgResponse.obj = jsonParser.getString("version");
			}

			// A null handler makes this call throw, and the catch then sends nothing because of
			// its own null check.
			handler.sendMessage(msgResponse);
			}catch(Exception e) { 
			Log.d("yht0226", "\tsendRequest exception ="+e.toString());
			// no reply (network, non-200 status) or an unreadable one: arg1 -1, the reason in obj
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(ResponseType, -1, 1, HitFitApplication.getInstance().getString(R.string.firm_checkNetTip)));
			}
		}	
	}
	
	/**
	 * Builds the form body for the handler path. Example: time 123, method "login" and key K give
	 * the plain text "123|login|K", and auth is hash(hash("123|login|K")). The time is the current
	 * epoch milliseconds, so every call produces a new auth.
	 */
	private String buildSignedParams(String method, String contentJson, String signKeyLocal) {		
		String param = null;
		final long timeStamp = System.currentTimeMillis();
		// auth is the double hash of "time|method|key"
		String plainSign = timeStamp + "|" + method + "|" + signKeyLocal;
		String tmpAuth = StringUtils.hash(StringUtils.hash(plainSign));
		
		// Uri.encode percent-encodes the JSON, so characters such as & and = inside it cannot
		// split the form; {"a":1} becomes %7B%22a%22%3A1%7D. The method names used here contain
		// only letters and underscores, so they go unencoded.
		param = "method=" + method + "&time=" + timeStamp + "&auth=" + tmpAuth +"&content=" + Uri.encode(contentJson);
		
		return param;		
	}	
	
	/**
	 * Returns the body text only for status 200, with a newline after each line; any other status
	 * or any exception gives null, which sendRequest reports as a network error.
	 */
	private String postContent(String urlAddress, String param) {		
		String resultContent = null;		
		try {
			Log.d("yht1106", "\turl="+urlAddress);
			HttpURLConnection con = openPostConnection(urlAddress, param);
			Log.d("yht1106", "\tconnection url="+con.getURL());
			BufferedReader in = null;
			try {
			
			final int resultCode = con.getResponseCode();
			Log.d("yht1106", "\tresultCode="+resultCode);
			if (resultCode == 200) {
				StringBuffer resultBuffer = new StringBuffer();
				in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
				String tmp = null;
				while ((tmp = in.readLine()) != null) {
					resultBuffer.append(tmp).append("\n");
				}					
				// Closed here on success; the finally block closes it again to cover a read that
				// fails midway, and a second close of a BufferedReader has no further effect.
				in.close();
				resultContent = resultBuffer.toString();
			}		        
			} finally {
				con.disconnect();
				if (in != null) {
					in.close();
				}
			}
			} catch (Exception e) {
			Log.d("yht0226", "\tsendPost exception ="+e.toString());			
		}

		return resultContent;
	}
	
	/**
	 * Opens the connection and writes the whole form body before returning; the exchange completes
	 * when postContent asks for the response code. On any failure it logs and returns whatever it
	 * has so far, possibly null, and the resulting throw in postContent ends up as a null result.
	 */
	private HttpURLConnection openPostConnection(String urlAddress, String param) {
		HttpURLConnection con = null;
		try {
			URL url = new URL(urlAddress);
			con = (HttpURLConnection)url.openConnection();
			
			con.setDoOutput(true);
			con.setDoInput(true);
			
			//post method
			con.setRequestMethod("POST");
			con.setRequestProperty("Charset", "UTF-8");
			// Each of connect and read may wait 4 seconds, so an unreachable server holds the
			// calling thread for roughly that long before sendRequest reports failure.
			con.setConnectTimeout(4000);
			con.setReadTimeout(4000);

			// 向网站输出请求参数
			PrintWriter out = new PrintWriter(con.getOutputStream());
			out.print(param);
			out.flush();
			out.close();
            
		}catch (Exception e) {
			Log.d("yht1106", "\tgetHttpConnection exception="+e.toString());
		}
		
		return con;
	}

    // 网络是否可用
	public static boolean isNetworkAvailable(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null) {
	        NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
	        if (netWorkInfo != null && netWorkInfo.isConnected()) {
	            if (netWorkInfo.getState() == NetworkInfo.State.CONNECTED ) {
	                return true;
	            }
	        }
	    }     
	    return false;
	}
	
	/**
	 * Does nothing and sends no message when offline. Otherwise it runs on a new thread. If
	 * gps.dat already exists, it reports 1 without downloading, so the file is fetched only once.
	 * If not, it downloads the file, and saveStream reports the result. Every message keeps what
	 * at 0, so the handler can only tell outcomes apart by arg1.
	 */
	public static void downloadEpo(final Handler epoHandler) {
		if (!isNetworkAvailable(HitFitApplication.getInstance())) {
			return;
		}
		
		new Thread(new Runnable(){
			@Override
			public void run() {
				final String epoPath = "http://epodownload.mediatek.com/EPO_07.DAT";
				// mkdirs creates the agps folder and any missing parents under the storage root
				// before the file path is built.
				File agpsDir = new File(StorageUtils.getRootDir(HitFitApplication.getInstance()), "agps");
				if (!agpsDir.exists()){
					agpsDir.mkdirs();
				}
				File fEpo = new File(agpsDir.getAbsoluteFile(), "gps.dat");
				Message msg = Message.obtain();
				if (null != fEpo) {
				    if (!fEpo.exists()){
						try {
							ApiClient.downloadFile(epoPath, fEpo.getAbsolutePath(), epoHandler);
						}catch (Exception e) {
							if (fEpo.exists()) {
								fEpo.delete();
							}
							msg.arg1 = -1;
							epoHandler.sendMessage(msg);
						}
				    }
				    else{
					    msg.arg1 = 1;
					    epoHandler.sendMessage(msg);
				    }
				}
			}
		}).start();
	}
	
	/**
	 * Performs a plain GET with the platform's default connection settings; no timeouts are set
	 * here. Failures while connecting or opening the stream propagate to the caller, and
	 * saveStream reports its own success or failure.
	 */
	public static void downloadFile(String fileUrl, String filePath, Handler epoHanlder) throws Exception{		
		URL url = new URL(fileUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        InputStream is = conn.getInputStream();
        saveStream(is, filePath, epoHanlder);
        is.close();

	}
	
	/**
	 * Copies the stream into filePath in chunks of up to 1024 bytes, writing only the count each
	 * read returns; a 2500-byte stream is written as 1024, 1024 and 452. On success it sends arg1
	 * 1. On any failure it deletes the target and sends arg1 -1. Both streams are closed in the
	 * finally block.
	 */
	public static void saveStream(InputStream is, String filePath, Handler epoHandler){
		Message msg = Message.obtain();
	    FileOutputStream fos = null;
	    try {
	        File file = new File(filePath);
	        if (file != null) {
	        	// A path with no parent folder makes getParentFile return null and throw, which is
	        	// reported as -1.
	        	file.getParentFile().mkdirs();
	        	file.createNewFile();
	        	// FileOutputStream truncates an existing file, so a stale file at the path is
	        	// overwritten even when createNewFile returns false.
	        	fos = new FileOutputStream(file);
	        	byte bufByte[] = new byte[1024];
	        	int len = 0;
	        	while ((len = is.read(bufByte)) != -1) {
	        		fos.write(bufByte, 0, len);
	        	}
	        	fos.flush();
	        }
	        msg.arg1 = 1;
	        epoHandler.sendMessage(msg);
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    	new File(filePath).delete();
	    	msg.arg1 = -1;
	        epoHandler.sendMessage(msg);
	    }
	    finally {
	        try {
	            if (is != null) {
	            	is.close();
	            }
	            if (fos != null) {
	            	fos.close();
	            }
	        }
	        catch (Exception e){
	        	e.printStackTrace();
	        }
	    }
	}

	/**
	 * Sends only the device fields as method "version"; sendRequest puts the reply's version
	 * string in obj. An error while building the body is swallowed without a log or a message.
	 */
	public void checkVersion(Handler mHandler, int ResponseType){
		JSONObject mJSONObject = new JSONObject();
		JSONArray mJSONArray = new JSONArray();

		String Phone = Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT;
		String OS = "android_" + Build.VERSION.RELEASE;
		String App_name = AppInfo.getInstance().getAppName(HitFitApplication.getInstance());
		String App_ver = AppInfo.getInstance().getAppVersion(HitFitApplication.getInstance());

		String contentJson = null;
		try {
			mJSONObject.put("Phone", Phone);
			mJSONObject.put("OS", OS);
			mJSONObject.put("App_name", App_name);
			mJSONObject.put("App_ver", App_ver);

			mJSONArray.put(mJSONObject);
			contentJson = mJSONObject.toString();	// json 转换为 String

		}catch(Exception e) {
		}

		if (contentJson != null) {
			ApiClient.getInstance().sendRequest("version", contentJson, baseUrl, signKey, mHandler, ResponseType);
		}
	}

	/**
	 * Reads the bound device stored under "DEVICE_INFO" and returns without calling the callback
	 * when there is none. Names containing "019G" or "019Lite2" are sent as "019Gt", e.g.
	 * "019Lite2-AB" becomes "019Gt"; Ver is always 16.
	 */
	public void getWatchfaceList(final Callback callback) {
		JSONObject mJSONObject = new JSONObject();
		JSONArray mJSONArray = new JSONArray();

		String Phone = Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT;
		String OS = "android_" + Build.VERSION.RELEASE;
		String App_name = AppInfo.getInstance().getAppName(HitFitApplication.getInstance());
		String App_ver = AppInfo.getInstance().getAppVersion(HitFitApplication.getInstance());

		String contentJson = null;
		try {
			BoundDevice boundDevice = (BoundDevice) PreferenceUtils.readObject(HitFitApplication.getInstance(), "DEVICE_INFO");
			if (boundDevice == null)
				return;
			String deviceName = boundDevice.getName();
			if (deviceName.contains("019G") || deviceName.contains("019Lite2"))
				deviceName = "019Gt";
			mJSONObject.put("Ver", 16);
			mJSONObject.put("Model", deviceName);
			mJSONObject.put("Phone", Phone);
			mJSONObject.put("OS", OS);
			mJSONObject.put("App_name", App_name);
			mJSONObject.put("App_ver", App_ver);

			mJSONArray.put(mJSONObject);
			contentJson = mJSONObject.toString();	// json 转换为 String
		}catch(Exception e) {
		}

		postFormAsync(baseUrl, "watchface_list",Uri.encode(contentJson), callback);
	}

	/**
	 * Signs with the same time|method|key double hash as buildSignedParams but builds an OkHttp
	 * form, where each field is form-encoded, and posts to the postUrl argument, which shadows the
	 * static field. enqueue returns at once, and the callback runs on an OkHttp worker thread.
	 * OkHttp's default timeouts apply rather than the 4-second limits of the handler path.
	 */
	public void postFormAsync(String postUrl, String method, String contentJson, Callback callback) {
		final long timeStamp = System.currentTimeMillis();
		String plainSign = timeStamp + "|" + method + "|" + signKey;
		String tmpAuth = StringUtils.hash(StringUtils.hash(plainSign));
		FormBody formBody = new FormBody.Builder()
				.add("method", method)
				.add("time", String.valueOf(timeStamp))
				.add("auth", tmpAuth)
				.add("content", contentJson)
				.build();
		Request request = new Request.Builder()
				.url(postUrl)
				.post(formBody)
				.build();
		OkHttpClient client = new OkHttpClient();
		client.newCall(request).enqueue(callback);
	}

	/**
	 * Queues a plain GET on a new client; like postFormAsync, it delivers the result to the
	 * callback off the calling thread.
	 */
	public void getAsync(final String url, final Callback callback) {
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		client.newCall(request).enqueue(callback);
	}
	/**
	 * Only delegates to getAsync with the same arguments.
	 */
	public void fetchAsync(final String url, final Callback callback) {
		getAsync(url, callback);
	}

	/**
	 * Sends a fixed Id of 3 with the device fields as method "device_ver"; the reply comes back
	 * through sendRequest.
	 */
	public void getDeviceVersion(Handler mHandler, int ResponseType){
		JSONObject mJSONObject = new JSONObject();
		JSONArray mJSONArray = new JSONArray();

		String Phone = Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT;
		String OS = "android_" + Build.VERSION.RELEASE;
		String App_name = AppInfo.getInstance().getAppName(HitFitApplication.getInstance());
		String App_ver = AppInfo.getInstance().getAppVersion(HitFitApplication.getInstance());

		String contentJson = null;
		try {
			mJSONObject.put("Id", 3);
			mJSONObject.put("Phone", Phone);
			mJSONObject.put("OS", OS);
			mJSONObject.put("App_name", App_name);
			mJSONObject.put("App_ver", App_ver);

			mJSONArray.put(mJSONObject);
			contentJson = mJSONObject.toString();	// json 转换为 String

		}catch(Exception e) {
		}

		if (contentJson != null) {
			ApiClient.getInstance().sendRequest("device_ver", contentJson, baseUrl, signKey, mHandler, ResponseType);
		}
	}

	/**
	 * The caller's ver goes into the body as Ver, and the request is sent as method "device_list".
	 */
	public void getDeviceList(Handler mHandler, int ResponseType, int ver){
		JSONObject mJSONObject = new JSONObject();
		JSONArray mJSONArray = new JSONArray();

		String Phone = Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT;
		String OS = "android_" + Build.VERSION.RELEASE;
		String App_name = AppInfo.getInstance().getAppName(HitFitApplication.getInstance());
		String App_ver = AppInfo.getInstance().getAppVersion(HitFitApplication.getInstance());

		String contentJson = null;
		try {
			mJSONObject.put("Ver", ver);
			mJSONObject.put("Phone", Phone);
			mJSONObject.put("OS", OS);
			mJSONObject.put("App_name", App_name);
			mJSONObject.put("App_ver", App_ver);

			mJSONArray.put(mJSONObject);
			contentJson = mJSONObject.toString();	// json 转换为 String

		}catch(Exception e) {
		}

		if (contentJson != null) {
			ApiClient.getInstance().sendRequest("device_list", contentJson, baseUrl, signKey, mHandler, ResponseType);
		}
	}

	/**
	 * Posts Ver 2 and the band name from getBandName as method "firmware" through postFormAsync,
	 * passing the JSON without Uri.encode.
	 */
	public void getFirmware(final Callback callback){
		JSONObject mJSONObject = new JSONObject();
		JSONArray mJSONArray = new JSONArray();

		String Phone = Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT;
		String OS = "android_" + Build.VERSION.RELEASE;
		String App_name = AppInfo.getInstance().getAppName(HitFitApplication.getInstance());
		String App_ver = AppInfo.getInstance().getAppVersion(HitFitApplication.getInstance());

		String contentJson = null;
		try {
			mJSONObject.put("Ver", 2);
			mJSONObject.put("Blu_name", getBandName());
			mJSONObject.put("Phone", Phone);
			mJSONObject.put("OS", OS);
			mJSONObject.put("App_name", App_name);
			mJSONObject.put("App_ver", App_ver);

			mJSONArray.put(mJSONObject);
			contentJson = mJSONObject.toString();	// json 转换为 String

		}catch(Exception e) {
		}

		postFormAsync(baseUrl, "firmware", contentJson, callback);
	}

	/**
	 * Keeps the part of the bound device name before the first hyphen: "ABC-1234" gives "ABC",
	 * "A--B" gives "A", and "-X" gives an empty string. Names without a hyphen, and empty or null
	 * names, are returned unchanged.
	 */
	public String getBandName() {
		String banddName = BindingInfo.getInstance().getBoundDeviceName();
		if (!StringUtils.isEmpty(banddName) && banddName.contains("-")) {
			banddName = banddName.split("-")[0];
		}
		return banddName;
	}
}
