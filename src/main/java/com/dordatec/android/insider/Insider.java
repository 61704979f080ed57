/*
 * Collects device, user, event, sale and push data into SharedPreferences stores and uploads it as
 * one JSON post when the app's last activity stops. Every start call from an activity must be
 * paired with one stop call, because the static activityCounter decides when a session begins,
 * recording created_at, and when it ends: duration computed, data sent, then the event, sale and
 * push-log stores cleared. openSession, getUserAttributes and registerInBackground fill
 * "InsiderMain", tagEvent counts into "InsiderEvent", trackSales writes "InsiderSale", and start
 * copies push campaign ids from "InsiderPush" into "InsiderPushLog". showNotification builds the
 * notification whose intent carries the started_from marker that start checks.
 */
package com.dordatec.android.insider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Insider servisine bağlamak için gerekli olan temel class
 */
public class Insider {

	public final static String TAG = "Insider";
	/**
	 * Sent as sdk_version in every upload.
	 */
	public final static String SDK_VERSION = "2.2";
	public final static String PLATFORM = "Android";
	/**
	 * Number of start calls minus stop calls: a start at 0 opens a session and a stop that brings
	 * it back to 0 closes it; an extra stop makes it negative, and no upload happens until it
	 * returns to 0.
	 */
	public static int activityCounter = 0;
	/**
	 * Holds the last token returned by registerInBackground; gcm is created on first registration
	 * and reused by later calls on the same instance.
	 */
	String regid;
	GoogleCloudMessaging gcm;

	static String getDevice() {
		/*
          Mobilden gelen model datasi
        */
		return Build.MODEL;
	}

	static String getOSVersion() {
		/*
          Mobilin isletim sistemi versiyonu
        */
		return Build.VERSION.RELEASE;
	}

	static String getCarrier(Context context) {
		/*
          Mobilin baglandigi operator
        */
		TelephonyManager phone_manager = (TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service, or a null or empty operator name, both give "".
		String carrier_name = phone_manager != null ?
				((phone_manager.getNetworkOperatorName())) : "";
		return carrier_name == null || carrier_name.length() == 0 ? "" : carrier_name;
	}

	static String getAppVersion(Context context) {
		/*
          Uygulamanin hangi versiyonda oldugu.
        */
		String version = "1.0";
		try {
			// Stays "1.0" only when the package lookup throws.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return version;
	}

	/**
	 * Instance method, unlike most entry points here, so it needs an Insider object. Its keys go
	 * into "InsiderMain", which the end-of-session reset never clears, so these values are resent
	 * with every later upload.
	 */
	public void openSession(Context context,String partnerName) {
		/*
		 * Uygulama acildiginda android telefonlardan donabilecek datalarin
		 * shared preference kaydi.
		 */
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		addEntryToSharedPreference("platform", PLATFORM , context);
		addEntryToSharedPreference("udid", android_id, context);
		addEntryToSharedPreference("carrier", getCarrier(context), context);
		addEntryToSharedPreference("model", getDevice(), context);
		addEntryToSharedPreference("app_version", getAppVersion(context), context);
		addEntryToSharedPreference("os_version", getOSVersion(), context);
		addEntryToSharedPreference("partner_name",partnerName,context);
	}

	public static void tagEvent(String eventName, final Context context) {
		/*
          Event ekleme kismi. Bu method cagrildiginda parametre olarak eventin adi alinir.
          Bu isim shared preference icine tekrar sayisi ile birlikte kaydedilir.
        */
		String editedEventName = eventName.toLowerCase().replace(" ", "_");
		SharedPreferences InsiderEvent = context.getSharedPreferences("InsiderEvent", 0);
		SharedPreferences.Editor editor = InsiderEvent.edit();
		// Names are normalised before counting, e.g. "Add To Cart" becomes "add_to_cart"; the
		// count starts at 0, so the first call stores 1 and the second 2, and stop sends and then
		// clears these counts.
		int counter = InsiderEvent.getInt(editedEventName, 0);
		editor.putInt(editedEventName, ++counter);
		editor.commit();
	}

	/**
	 * Entries with a null key or value are skipped and the rest are stored with toString; because
	 * they share "InsiderMain" with the device data, a key such as "model" or "udid" overwrites
	 * the value openSession saved.
	 */
	public static void getUserAttributes(Map user, Context context) {
		/*
          Yaptiginiz User login islemi sonucu bu bilgiler ile kullanici bilgileri alinabilir.
          Bu islem gerekli degildir.
        */

		for (Map.Entry<?, ?> entry : ((Map<?, ?>) user).entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				addEntryToSharedPreference(entry.getKey().toString(), entry.getValue().toString(), context);
			}
		}
	}

	static void addEntryToSharedPreference(String key, String value, Context context) {
		/*
          Gerekli datalarin tutuldugu bir shared preference'a kayit yapilir.
        */
		SharedPreferences InsiderMain = context.getSharedPreferences("InsiderMain", 0);
		SharedPreferences.Editor editor = InsiderMain.edit();
		editor.putString(key, value);
		editor.apply();

	}

	public static void start(Context context, Intent intent){
		/*
          Activity basladiginda cagrilan method.
		  Parametre olarak context ve intent almaktadir.
          Ilk activity'de session baslangic zamani kaydedilir.
        */
		if(activityCounter==0){
			// elapsedRealtime counts from boot, so the duration computed in stop doesn't shift
			// when the wall clock is changed.
			SharedPreferences InsiderMain = context.getSharedPreferences("InsiderMain", 0);
			SharedPreferences.Editor editor = InsiderMain.edit();
			editor.putLong("created_at", SystemClock.elapsedRealtime());
			editor.apply();
		}
		activityCounter++;

		// push icin gerekli bilgiler burada kaydediliyor
		String push_campaigns = intent.getStringExtra("started_from");
		// "notification" is the marker showNotification puts on its intent; rewriting it to
		// "notification_session" means calling start again with this same Intent object won't log
		// the push a second time.
		if (push_campaigns != null && push_campaigns.equalsIgnoreCase("notification")) {
			intent.putExtra("started_from","notification_session");
			SharedPreferences InsiderPush = context.getSharedPreferences("InsiderPush", 0);

			SharedPreferences InsiderPushLog= context.getSharedPreferences("InsiderPushLog", 0);
			SharedPreferences.Editor editor = InsiderPushLog.edit();

			// Campaign ids saved by the push receiver are copied to the push log, which stop
			// uploads and then clears; an id that was never saved is copied as "".
			String camp_id =  InsiderPush.getString("camp_id" ,"");
			String camp_type =  InsiderPush.getString("camp_type" ,"");
			String variant_id =  InsiderPush.getString("variant_id" ,"");

			Log.i(TAG, "push'dan uygulama acildi" + "\ngelen started key bu " + push_campaigns + "\n camp_id "+ camp_id + "\n camp_type " + camp_type);

			editor.putString("camp_id", camp_id);
			editor.putString("camp_type", camp_type);
			editor.putString("variant_id", variant_id);
			editor.apply();
		}
	}

	public static void stop(Context context){
		/*
	      Activity durdugunda cagrilan method. Sayac yardimiyla son activity'den
	      cikildigi anlasilir ve tum genel datalar network istegi ile gonderilir.
         */
		activityCounter--;
		if(activityCounter == 0){
			getCurrentTime();
			SharedPreferences InsiderMain = context.getSharedPreferences("InsiderMain", 0);
			SharedPreferences InsiderEvent = context.getSharedPreferences("InsiderEvent", 0);
			SharedPreferences InsiderSale = context.getSharedPreferences("InsiderSale", 0);
			SharedPreferences InsiderPush = context.getSharedPreferences("InsiderPushLog", 0);
			SharedPreferences.Editor editor = InsiderMain.edit();
			// session suresini belirlemek icin.
			long session_duration = getSessionDuration(InsiderMain.getLong("created_at", 0L), SystemClock.elapsedRealtime());
			editor.putString("session_duration", String.valueOf(session_duration));
			editor.apply();

			// xxxSharedPreference adlı tüm map leri aşağıda HashMap e kaydetmek için
			Map<String, ?> mainMap = InsiderMain.getAll();
			Map<String, ?> eventMap = InsiderEvent.getAll();
			Map<String, ?> saleMap = InsiderSale.getAll();
			Map<String, ?> pushMap = InsiderPush.getAll();

			// buna bu HashMaplerden oluşan bir json oluşturacak
			String partnerName=getEntryFromSharedPreference("partner_name",context);
			String email = "android@sdk.example";
			String password = "PASSWORD_PLACEHOLDER";
			// The upload runs on its own thread, so this returns at once and the reset below runs
			// without waiting for the request; "InsiderMain" itself is never cleared.
			sendJson(partnerName,email, password, mainMap, eventMap, saleMap, pushMap);

			// bu session için map lerin son hali sharedPreference'a yazıldı
			// artık diğer session için bu sınıf kullanılmak üere boşaltılabilir.
			resetSharedPreferences(context);

		}
	}

	/**
	 * Only "https" on port 443 is registered, so any other scheme fails when the request is
	 * executed; HTTP/1.1 with expect-continue is set on the client.
	 */
	private HttpClient createHttpClient(){
    /*
      HTTP CLIENT CREATOR !
     */
		final HttpParams HTTP_PARAMS = new BasicHttpParams();
		HttpProtocolParams.setVersion(HTTP_PARAMS, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(HTTP_PARAMS, HTTP.DEFAULT_CONTENT_CHARSET);
		HttpProtocolParams.setUseExpectContinue(HTTP_PARAMS, true);

		final SchemeRegistry SCHEME_REGISTRY = new SchemeRegistry();
		SCHEME_REGISTRY.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		final ClientConnectionManager CCM =
				new ThreadSafeClientConnManager(HTTP_PARAMS, SCHEME_REGISTRY);

		return new DefaultHttpClient(CCM, HTTP_PARAMS);
	}

	protected static void sendJson(final String partnerName,final String email, final String pwd,
								   final Map<String, ?> mainMap,
								   final Map<String, ?> eventMap,
								   final Map<String, ?> saleMap,
								   final Map<String, ?> pushMap) {

		Thread t = new Thread() {
			public void run() {
				Looper.prepare();
				// The same 10-second limit is used for connecting and for waiting on socket data.
				int timeoutSocket = 10000;

				JSONObject json = new JSONObject();
				JSONObject saleJson = new JSONObject();
				JSONObject pushJson = new JSONObject();

				String endpoint = "/interaction/get_user_session";
				String baseUrl = "https://mobile.sdk.example";
				String url = baseUrl + endpoint;

				try {

					// Main entries and event counts go flat at the top level, sale and push-log
					// entries are nested, e.g. {"partner_name":…, "model":…, "add_to_cart":2,
					// "sale":{…}, "push_log":{…}, "app_started_android":1, "sdk_version":"2.2"}; a
					// later put with an existing key replaces the earlier value.
					json.put("partner_name",partnerName);
					HttpClient httpClient = new Insider().createHttpClient();
					HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutSocket);
					HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeoutSocket);
					HttpPost post = new HttpPost(url);

					UsernamePasswordCredentials creds;
					creds = new UsernamePasswordCredentials(email, pwd);
					// Adds a Basic authentication header built from the two credentials, encoded
					// as UTF-8.
					Header bs = BasicScheme.authenticate(creds, "UTF-8", false);
					post.addHeader(bs);

					for (Map.Entry<String, ?> entry : mainMap.entrySet()) {
						String value = entry.getValue().toString();
						// Main entries whose string value is empty are left out of the body.
						if ((value != null) && !value.isEmpty()){
							json.put(entry.getKey(), entry.getValue().toString());
						}
					}

					for (Map.Entry<String, ?> entry : eventMap.entrySet()) {
						// Event counts were stored as ints, so parsing their text works; events
						// with a count of 0 are left out.
						Integer value = Integer.valueOf(entry.getValue().toString());
						if (value != 0){
							json.put(entry.getKey(), value);
						}
					}

					for (Map.Entry<String, ?> entry : saleMap.entrySet()) {
						// The sale amount is stored as a float and sent as its text, e.g. 19.99f
						// becomes "19.99".
						saleJson.put(entry.getKey(), entry.getValue().toString());
					}

					for (Map.Entry<String, ?> entry : pushMap.entrySet()) {
						pushJson.put(entry.getKey(), entry.getValue().toString());
					}

					json.put("sale", saleJson);
					json.put("push_log", pushJson);
					json.put("app_started_android", 1);
					json.put("sdk_version", SDK_VERSION);

					StringEntity strEntity = new StringEntity(json.toString(), "UTF-8");

					strEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
					post.setEntity(strEntity);

					// The response body is consumed to release the connection and the status is
					// not checked; any failure is only printed, and stop clears the event, sale
					// and push-log stores whatever the outcome.
					HttpResponse resp = httpClient.execute(post);
					if(resp != null && resp.getEntity() != null){
						resp.getEntity().consumeContent();
					}
					httpClient.getConnectionManager().shutdown();

				} catch (Exception e) {
					e.printStackTrace();
				}
				Looper.myLooper().quit();
			}
		};
		t.start();
	}

	/**
	 * Returns true only when availability is SUCCESS; recoverable and unrecoverable errors both
	 * give false.
	 */
	private boolean checkPlayServices(Context context) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

			} else {
				return false;
			}
			return false;
		}
		return true;
	}

	/**
	 * Does nothing at all when Play Services is unavailable; otherwise registration runs on an
	 * AsyncTask and the token is saved as device_token in "InsiderMain", going out with the next
	 * upload. An IOException leaves no token saved.
	 */
	public void registerInBackground(final Context context, final String SENDER_ID) {
       /*
          GCM kaydi arka planda yapilir ve alinan id device_token olarak kaydedilir.
        */
		if (checkPlayServices(context)) {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... params) {
					String msg = "";
					try {
						if (gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(context);
						}
						regid = gcm.register(SENDER_ID);
						msg = "from Insider package Device registered, registration ID=" + regid;
						Log.i(TAG, msg);
						addEntryToSharedPreference("device_token", regid, context);
					} catch (IOException ex) {
						msg = "Error :" + ex.getMessage();
					}
					return msg;
				}

				@Override
				protected void onPostExecute(String msg) {

				}

			}.execute(null, null, null);
		}
	}

	/**
	 * Keys are fixed, so only the last sale recorded in a session is sent.
	 */
	public static void trackSales(Context context, String transaction_id, Float amount) {
		/*
          Satis islemi yapildiginda satis id'si ve tutari kaydedilir.
        */

		SharedPreferences InsiderSale = context.getSharedPreferences("InsiderSale", 0);
		SharedPreferences.Editor editor = InsiderSale.edit();
		editor.putString("sale_id", transaction_id);
		editor.putFloat("sale_amount", amount);
		editor.apply();
	}

	public static void showNotification(Context context, String message, String title, Class landingActivity, int iconID, String imageURL) {

		Bitmap bitmap = null;
        
		// A null or empty message posts nothing.
		if(message !=null && !message.isEmpty()){
			// activity için intent oluşturuldu ve tıklandığında intent gönderilmek üzere pendingIntent oluşturuldu.
			Intent intent = new Intent(context,landingActivity);
			// start looks for this value to tell that the app was opened from the push.
			intent.putExtra("started_from","notification");
			PendingIntent pendingIntent;
			pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

			NotificationCompat.Builder b;
            
			// resim bu thread'de indirilecegi icin StrictMode gevsetiliyor.
			StrictMode.ThreadPolicy policy = new
					StrictMode.ThreadPolicy.Builder().permitAll().build();
			// The image below is fetched on the calling thread; the relaxed policy stays on that
			// thread after the method returns.
			StrictMode.setThreadPolicy(policy);

			// bildirim ayarları
			if (imageURL != null && !imageURL.isEmpty()) {
				try {
					URL url = new URL(imageURL);
					// A failed download or an undecodable image leaves bitmap null, and the plain
					// text style below is used.
					InputStream content = (InputStream) url.getContent();
					try {
						bitmap = BitmapFactory.decodeStream(content);
					} finally {
						content.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// With an image the message becomes the big-picture summary; otherwise the long text
			// style shows the whole message.
			if(bitmap != null) {
					b = new NotificationCompat.Builder(context)
							.setSmallIcon(iconID)
							.setContentTitle(title)
							.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setBigContentTitle(title).setSummaryText(message))
							.setContentText(message);// required
					b.setContentIntent(pendingIntent);
					b.setDefaults(Notification.DEFAULT_SOUND);
					NotificationManager notification = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
					b.setAutoCancel(true);
					// Every notification uses id 1, so a new push replaces the one already shown
					// instead of adding another.
					notification.notify(1, b.build());
			} else {
				b = new NotificationCompat.Builder(context)
						.setSmallIcon(iconID)
						.setContentTitle(title)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
						.setContentText(message);// required
				b.setContentIntent(pendingIntent);
				b.setDefaults(Notification.DEFAULT_SOUND);
				NotificationManager notification = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
				b.setAutoCancel(true);
				notification.notify(1, b.build());
			}
		}
	}

	/**
	 * The push receiver reads this icon, falling back to the app icon when none was stored.
	 */
	public static void setNotificationIcon(int iconId, Context context){
		/*
          Bu method ile bildirimin ikonu belirlenmiş olur.
        */
		SharedPreferences InsiderPush = context.getSharedPreferences("InsiderPush", 0);
		SharedPreferences.Editor editor = InsiderPush.edit();
		editor.putInt("pushIcon", iconId);
		editor.apply();
	}
	/**
	 * The fully qualified class name is saved so the push receiver can load it again with
	 * Class.forName.
	 */
	public static void setLandingActivity(Class someClass, Context context){
		/*
          Bu method tıklandıgında acılacak activity ici belirlemek icin.
        */
		String activityName = someClass.getName();

		SharedPreferences InsiderPush = context.getSharedPreferences("InsiderPush", 0);
		SharedPreferences.Editor editor = InsiderPush.edit();
		editor.putString("landingClassPath", activityName) ;
		editor.apply();
		
	}

	/**
	 * "InsiderMain" and "InsiderPush" are not cleared, so device data, user attributes, the token
	 * and deep-link values carry over to the next session.
	 */
	private static void resetSharedPreferences(Context context) {
		SharedPreferences InsiderEvent = context.getSharedPreferences("InsiderEvent", 0);
		SharedPreferences InsiderSale = context.getSharedPreferences("InsiderSale", 0);
		SharedPreferences InsiderPush = context.getSharedPreferences("InsiderPushLog", 0);
		SharedPreferences.Editor editorEvent = InsiderEvent.edit();
		SharedPreferences.Editor editorSale = InsiderSale.edit();
		SharedPreferences.Editor editorPush = InsiderPush.edit();

		editorEvent.clear();
		editorEvent.apply();
		editorSale.clear();
		editorSale.apply();
		editorPush.clear();
		editorPush.apply();

	}

	private static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Whole hours are dropped and only minutes and seconds are returned in seconds, e.g. 3,725,000
	 * ms (1 h 2 min 5 s) gives hours 1, remainder 125,000, minutes 2, seconds 5, and a result of
	 * 125.
	 */
	private static int getSessionDuration(final long previousTime, final long currentTime){
		// saat kismi atilarak kalan dakika ve saniyeler saniye cinsinden donulur.
		long difference = currentTime- previousTime;
		int hours = (int) (difference / (1000 * 60 * 60));
		long remainder = difference - (1000 * 60 * 60 * hours);
		int minutes = (int) remainder / (1000 * 60);
		int seconds = (int) (remainder - (1000 * 60 * minutes)) / 1000;
		return minutes*60 + seconds;
	}

	private static String getEntryFromSharedPreference(String key, Context context){
		SharedPreferences InsiderMain = context.getSharedPreferences("InsiderMain", 0);
		// Returns "" when the key was never stored.
		return InsiderMain.getString(key,"");
	}

	/**
	 * Reads the custom extras the push receiver saved; the same store also holds the campaign ids
	 * and settings, and the end-of-session reset never clears it. Returns "" when the key is
	 * absent.
	 */
	public static String getDeepLinkData(Context context, String key){
		SharedPreferences InsiderPush = context.getSharedPreferences("InsiderPush", 0);
		return InsiderPush.getString(key,"");
	}

	/**
	 * Stored deep-link values stay in place; only started_from on this intent changes, so a later
	 * start with it isn't treated as a notification launch.
	 */
	public static void removeDeepLinkData(Intent intent){
		intent.putExtra("started_from","used_deep_link");
	}

	/**
	 * Downloads on the calling thread and closes the stream and connection in finally; gives null
	 * on an IOException or when the data can't be decoded.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				try {
					return BitmapFactory.decodeStream(input);
				} finally {
					input.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Works like getBitmapFromURL, returning null on a bad URL, a read error or undecodable data.
	 */
	public static Bitmap drawableFromUrl(String url){
		try {
			URL newurl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection)newurl.openConnection();
			try {
				connection.connect();
				InputStream input = connection.getInputStream();
				try {
					return BitmapFactory.decodeStream(input);
				} finally {
					input.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
