/*
 * Application object that starts the push, video and SIP libraries when the process launches and
 * serves as a shared helper for the rest of the app. It stores the logged-in User, a phone number
 * and a camera area in the private preferences file "base64", each as Base64 text of a
 * Java-serialized object; each read method reverses the same encoding and returns null when the
 * key is absent or decoding fails. initParams copies a User's SIP account into the doubango
 * configuration, and the connect methods then register or unregister, with the register paths
 * writing the resulting state back into the stored User. Other helpers downsample images, send the
 * push token to the server and open a share dialog. getInstance only returns this object once
 * onCreate has run.
 */
package com.welleno.community.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.hik.mcrsdk.MCRSDK;
import com.hik.mcrsdk.rtsp.RtspClient;
import com.hikvision.sdk.VMSNetSDK;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.User;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.ImageUploadUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Header;
import org.doubango.imsdroid.Engine;
import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnSipSession;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnStringUtils;
import org.doubango.tinyWRAP.SipStack;
import org.json.JSONObject;

/**
 * 
 * Save User's information to phone
 * 
 */
public class MyApp extends NgnApplication {
	/**
	 * Lower-cased device model; onCreate logs it at startup.
	 */
	static final String sBuildModel = Build.MODEL.toLowerCase();
	static final String[] sSLEs2FriendlyBuildModels = { "galaxy nexus","gt-i9100",
			"gt-s5570i","xt890", "lg-p970" };
	static final String[] sSLEs2UnFriendlyBuildModels = { "gt-s5360" };
	static final String[] sSetModeFriendlyBuildModels = { "gt-s5570i" };

	private static String sPackageName;
	private static MyApp sInstance;
	private static SensorManager sSensorManager;
	private static PackageManager sPackageManager;
	private static ConnectivityManager sConnectivityManager;
	private static AudioManager sAudioManager;
	private static KeyguardManager sKeyguardManager;
	private static PowerManager sPowerManager;
	private static PowerManager.WakeLock sPowerManagerLock;

	private static String sDeviceIMEI;
	private static String sDeviceURN;
	private static int sSdkVersion;
	private static int sVersionCode;
	private static int sGlEsVersion;
	private static MyApp mInstance;
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Ad image URLs, replaced as a whole by setAds.
	 */
	private List<String> mImageUrl = new ArrayList<String>();

	public String serverVersion;

	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	/**
	 * Returns the field assigned in onCreate, so it is null before the application is created,
	 * even though the constructor has already set sInstance.
	 */
	public static MyApp getInstance() {
		return mInstance;
	}

	public void setAds(List<String> ads) {
		// removeAll empties the previous list object in place before the reference is replaced, so
		// a list obtained earlier from getAds is left empty. The new list is kept by reference,
		// not copied.
		this.mImageUrl.removeAll(this.mImageUrl);
		this.mImageUrl = ads;
	}

	public List<String> getAds() {
		return this.mImageUrl;
	}

	public final String PREF_USERNAME = "username";
	public static String MY_LOG = "myapplication";
	public static String currentUserNick = "";
	/**
	 * Log lines from this class are tagged with NgnApplication's canonical name rather than this
	 * class's name.
	 */
	private static final String TAG = NgnApplication.class.getCanonicalName();

	public MyApp() {
		super();
		// Assigned here so that onCreate can already use sInstance for the package lookups below.
		sInstance = this;
	}
	
    @Override  
    public void onCreate() {  
        super.onCreate();  
        mInstance = this;  
        // Push initialization runs first, before the package lookups and the video library setup.
        PushManager.getInstance().initialize(this.getApplicationContext());
		
		// First off get package manager and package name
		sPackageManager = sInstance.getPackageManager();
		sPackageName = sInstance.getPackageName();
		
		// MCRSDK is initialised before its RTSP client library and its print setting, and
		// VMSNetSDK then receives this application as its context.
		MCRSDK.init();
        RtspClient.initLib();
        MCRSDK.setPrint(1, null);
        VMSNetSDK.init(this);
		
		Log.d(TAG, "Build.MODEL=" + MyApp.sBuildModel);
		Log.d(TAG, "Build.VERSION.SDK=" + Build.VERSION.SDK);
		
    }  
  
    /* 读取登录后保存的用户信息    * */  
    public User readLoginUser(){  
        // A missing "user" key yields the empty default, and the method then returns null without
        // decoding anything.
        SharedPreferences sp = this.getSharedPreferences("base64", MODE_PRIVATE);  
        String productBase64 = sp.getString("user", "");  
        User user = null;  
        if(productBase64 == ""){  
            return user;  
        }  
          
        // Reverses saveUserInfo: Base64 text becomes bytes, and those bytes become a User through
        // ObjectInputStream. Any failure, including a class mismatch, is printed and null is
        // returned.
        byte[] base64 = Base64.decodeBase64(productBase64.getBytes());  
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);  
        try {  
            ObjectInputStream bis = new ObjectInputStream(bais);  
            try {  
                user = (User)bis.readObject();  
            } catch (ClassNotFoundException e) {  
                e.printStackTrace();  
                return user;  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
            return user;  
        }  
         
        return user;  
    }  
      
    /* 保存用户信息    * */  
    public void saveUserInfo( User user){  
        // Java serialization requires User to implement Serializable. Otherwise writeObject throws
        // NotSerializableException, an IOException caught below, and nothing is stored.
        SharedPreferences sp = this.getSharedPreferences("base64", MODE_PRIVATE);  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();ObjectOutputStream oos;  
        try {  
            oos = new ObjectOutputStream(baos);  
            oos.writeObject(user);  
            String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));  
            //save product_base64 to sharedpreferences   
            SharedPreferences.Editor editor = sp.edit();   
            editor.putString("user", productBase64);    
            // commit writes synchronously and overwrites any earlier "user" value in the same
            // file.
            editor.commit();      
        } catch (IOException e1) {  
            e1.printStackTrace();  

        }  
    }  
    
    /**
     * Gives the package's versionName, or the empty string when the package lookup fails.
     */
    public String getVesion(){
    	PackageManager manager;  
		String versionName = "";
		
		try {  
			manager = this.getPackageManager();  
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);  
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		
		return versionName;
    }
    
    public void savePhone(String phone){  
    	// The phone is written as a serialized String under the key "phone", in the same file and
    	// with the same encoding as the user.
    	SharedPreferences sp = this.getSharedPreferences("base64", MODE_PRIVATE);  
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();ObjectOutputStream oos;  
    	try {  
    		oos = new ObjectOutputStream(baos);  
    		oos.writeObject(phone);  
    		String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));  
    		//save product_base64 to sharedpreferences   
    		SharedPreferences.Editor editor = sp.edit();   
    		editor.putString("phone", productBase64);    
    		editor.commit();      
    	} catch (IOException e1) {  
    		e1.printStackTrace();  
    		
    	}  
    }  
    
    public String readPhone(){  
    	SharedPreferences sp = this.getSharedPreferences("base64", MODE_PRIVATE);  
    	String productBase64 = sp.getString("phone", "");  
    	String phone = null;  
    	if(productBase64 == ""){  
    		return phone;  
    	}  
    	
    	byte[] base64 = Base64.decodeBase64(productBase64.getBytes());  
    	ByteArrayInputStream bais = new ByteArrayInputStream(base64);  
    	try {  
    		ObjectInputStream bis = new ObjectInputStream(bais);  
    		try {  
    			// String.valueOf turns a stored null object into the text "null" instead of
    			// returning null.
    			phone = String.valueOf(bis.readObject());  
    		} catch (ClassNotFoundException e) {  
    			e.printStackTrace();  
    			return phone;  
    		}  
    	} catch (Exception e) {  
    		e.printStackTrace();  
    		return phone;  
    	}  
    	
    	return phone;  
    }  
    
    /* 保存拍照区域    * */  
    public void saveAreaInfo( Camera.Area area){  
        SharedPreferences sp = this.getSharedPreferences("base64", MODE_PRIVATE);  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();ObjectOutputStream oos;  
        try {  
            oos = new ObjectOutputStream(baos);  
            // Camera.Area is not serializable: its rectangle and weight are written instead.
            oos.writeObject(new int[] { area.rect.left, area.rect.top, area.rect.right, area.rect.bottom, area.weight });  
            // The array order is left, top, right, bottom, weight, and readAreaInfo depends on it.
            // For example, a rect (100,200,300,400) with weight 1000 is stored as
            // [100,200,300,400,1000].
            String productBase64 = new String(Base64.encodeBase64(baos.toByteArray()));  
            //save product_base64 to sharedpreferences   
            SharedPreferences.Editor editor = sp.edit();   
            editor.putString("area", productBase64);    
            editor.commit();      
        } catch (IOException e1) {  
            e1.printStackTrace();  

        }  
    }  
    
    /* 读取保存的拍照区域信息    * */  
    public Camera.Area readAreaInfo(){  
        SharedPreferences sp = this.getSharedPreferences("base64", MODE_PRIVATE);  
        String productBase64 = sp.getString("area", "");  
        Camera.Area area = null;  
        if(productBase64 == ""){  
            return area;  
        }  
          
        byte[] base64 = Base64.decodeBase64(productBase64.getBytes());  
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);  
        try {  
            ObjectInputStream bis = new ObjectInputStream(bais);  
            try {  
                // A stored value that is not an int[] makes the cast throw ClassCastException. An
                // array shorter than five elements throws an index exception. Both are caught by
                // the outer catch, and the method returns null.
                int[] saved = (int[]) bis.readObject();  
                area = new Camera.Area(new Rect(saved[0], saved[1], saved[2], saved[3]), saved[4]);  
            } catch (ClassNotFoundException e) {  
                e.printStackTrace();  
                return area;  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
            return area;  
        }  
         
        return area;  
    }  
	
	
	/**
	 * Uses android.util.Base64 with DEFAULT flags instead of commons-codec, so the text must be
	 * read back by String2SceneList, which decodes with the same flags. Every element of the list
	 * must be Serializable for writeObject to succeed.
	 */
	public static String SceneList2String(List SceneList)
			throws IOException {  
        // 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节。  
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
        // 然后将得到的字符数据装载到ObjectOutputStream  
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(  
                byteArrayOutputStream);  
        // writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它 
        objectOutputStream.writeObject(SceneList);  
        // 最后，用Base64.encode将字节文件转换成Base64编码保存在String中  
        String SceneListString = new String(android.util.Base64.encode(  
                byteArrayOutputStream.toByteArray(), android.util.Base64.DEFAULT));  
        // 关闭objectOutputStream  
        objectOutputStream.close();  
       
        return SceneListString;  
    }  
   
    public static List String2SceneList(String SceneListString)  
            throws StreamCorruptedException, IOException,  
            ClassNotFoundException {
        
        // Exceptions are passed to the caller instead of being caught. The result is a raw List
        // holding whatever element types were written.
        byte[] mobileBytes = android.util.Base64.decode(SceneListString.getBytes(),  
                android.util.Base64.DEFAULT);  
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(  
                mobileBytes);  
        ObjectInputStream objectInputStream = new ObjectInputStream(  
                byteArrayInputStream);
        
        List SceneList = (List) objectInputStream.readObject();  
        
        objectInputStream.close();  
     
        return SceneList;  
    }  
	
	@SuppressLint("ShowToast")
	public void updatePushToken( Integer userId, String token, String pushToken ) {
        final RequestParams params = new RequestParams();

        params.put("userId", userId);
        params.put("token", token);
        params.put("pushToken", pushToken);

        // The post is asynchronous: the method returns at once, and one of the handlers below runs
        // when the response arrives.
        ManGoHttpClient.post(Constants.ServerURL.updpushToken, params, new JsonHttpResponseHandler() {

            @SuppressLint("ShowToast")
			@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // The response is parsed again from its text as a fastjson object. A false
                // "success" shows the server's "info" message, and a true one shows nothing.
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
                        .toString());

                if (!result.getBoolean("success")) {
					Toast.makeText(getApplicationContext(), result.getString("info"), Toast.LENGTH_SHORT).show();
				}
            }

            // This overload receives failures whose body is plain text, and the next one receives
            // a JSON error body. Both show a toast before passing the failure to the parent
            // handler.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
            	Toast.makeText(getApplicationContext(), "更改推送token失败", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
            	Toast.makeText(getApplicationContext(), "更改推送token失败,请检查网络", Toast.LENGTH_SHORT).show();
                super.onFailure(statusCode, headers, throwable,
                        errorResponse);
            }
        });
    }
	
	/**
	 * 用登录用户的SIP信息写入SIP配置
	 */
	public void initParams(User baseLoginUser) {
		// The configuration service is taken from the doubango Engine singleton, so these values
		// are shared by every part of the app that uses that engine.
		INgnConfigurationService mConfigurationService = ((Engine) Engine.getInstance()).getConfigurationService();
		String displayName = "John Doe";
		String publicIdentity = "sip:" + baseLoginUser.getSipact() + "@" + baseLoginUser.getSipserver();
		String privateIdentity = baseLoginUser.getSipact();
		String pwd = baseLoginUser.getSippwd();
		String realm = baseLoginUser.getSipserver();
		boolean isCbEarlyIMS = false;
		String proxyHost = baseLoginUser.getSipserver();
		String proxyPort = baseLoginUser.getSipport();
		String transport = "UDP";
		String pcscf = "None";
		String rbipv4 = "ipv4";
		boolean isEnable234G = true;
		boolean isEnableWifi = true;
		boolean isCbSigComp = false;
		String hostName = baseLoginUser.getStunserver();
		String port = baseLoginUser.getStunport();

		// The default codec set is stored in the configuration and is also applied directly to the
		// SIP stack.
		mConfigurationService.putInt(NgnConfigurationEntry.MEDIA_CODECS, NgnConfigurationEntry.DEFAULT_MEDIA_CODECS);
		SipStack.setCodecs_2(NgnConfigurationEntry.DEFAULT_MEDIA_CODECS);

		mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, displayName);
		mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPU, publicIdentity);
		mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_IMPI, privateIdentity);
		mConfigurationService.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, pwd);
		mConfigurationService.putString(NgnConfigurationEntry.NETWORK_REALM, realm);
		mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_EARLY_IMS, isCbEarlyIMS);
		mConfigurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, proxyHost);
		// The port text is parsed with 5060 given as the fallback value.
		mConfigurationService.putInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, NgnStringUtils.parseInt(proxyPort, 5060));
		mConfigurationService.putString(NgnConfigurationEntry.NETWORK_TRANSPORT, transport);
		mConfigurationService.putString(NgnConfigurationEntry.NETWORK_PCSCF_DISCOVERY, pcscf);
		mConfigurationService.putString(NgnConfigurationEntry.NETWORK_IP_VERSION, rbipv4);
		mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_3G, isEnable234G);
		mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_WIFI, isEnableWifi);
		mConfigurationService.putBoolean(NgnConfigurationEntry.NETWORK_USE_SIGCOMP, isCbSigComp);
		mConfigurationService.putString(NgnConfigurationEntry.NATT_STUN_SERVER, hostName);
		mConfigurationService.putString(NgnConfigurationEntry.NATT_STUN_PORT, port);

		// A failed commit is only logged, and the method still returns normally.
		if (!mConfigurationService.commit()) {
			Log.e(TAG, "Failed to Commit() configuration");
		}
	}
	
	/**
	 * 重新注册SIP，并保存注册状态
	 */
	public void reConnectSip() {
		// register is followed at once by isRegistered, and the stored state becomes 1 when
		// registered and 0 otherwise.
		INgnSipService mSipService = ((Engine) Engine.getInstance()).getSipService();
		mSipService.register(this);
		User user = getInstance().readLoginUser();
		if (user != null) {
			if (!mSipService.isRegistered()) {
				user.setSipState(0);
			} else {
				user.setSipState(1);
			}
		}
		// The user is written back so that a later readLoginUser sees the recorded SIP state.
		getInstance().saveUserInfo(user);
	}
	
	/**
	 * 未注册时先断开再重新注册SIP
	 */
	public void tryAgainConnectSip() {
		Log.e("tryAgainConnectSip", "tryAgainConnectSip: " + System.currentTimeMillis());
		INgnSipService mSipService = ((Engine) Engine.getInstance()).getSipService();
		// Does nothing while already registered. Otherwise it first runs disConnectSip, which
		// unregisters or stops the stack depending on the current state, and then registers again.
		if (!mSipService.isRegistered()) {
			disConnectSip();
			mSipService.register(this);
			User user = getInstance().readLoginUser();
			if (user != null) {
				if (!mSipService.isRegistered()) {
					user.setSipState(0);
				} else {
					user.setSipState(1);
				}
			}
			getInstance().saveUserInfo(user);
		}
	}
	
	/**
	 * 连接SIP，正在连接或断开中时停止协议栈
	 */
	public void connectSip() {
		INgnSipService mSipService = ((Engine) Engine.getInstance()).getSipService();
		// Registers only when the state is neither CONNECTING nor TERMINATING. During those two
		// states the stack is stopped instead, and no user state is saved.
		if (mSipService.getRegistrationState() != NgnSipSession.ConnectionState.CONNECTING
				&& mSipService.getRegistrationState() != NgnSipSession.ConnectionState.TERMINATING) {
			mSipService.register(this);
			User user = getInstance().readLoginUser();
			if (user != null) {
				if (mSipService.isRegistered()) {
					user.setSipState(1);
				} else {
					user.setSipState(0);
				}
			}
			getInstance().saveUserInfo(user);
		} else {
			mSipService.stopStack();
		}
	}
	
	/**
	 * 断开SIP，正在连接或断开中时停止协议栈
	 */
	public void disConnectSip() {
		INgnSipService mSipService = ((Engine) Engine.getInstance()).getSipService();
		// Uses the same state gate as connectSip: it unregisters in other states and stops the
		// stack during a transition. No user state is written here.
		if (mSipService.getRegistrationState() != NgnSipSession.ConnectionState.CONNECTING
				&& mSipService.getRegistrationState() != NgnSipSession.ConnectionState.TERMINATING) {
			mSipService.unRegister();
		} else {
			mSipService.stopStack();
		}
	}
	
	/**
	 * 压缩拍照得到的图片并保存回原文件
	 */
	public void paizhaocreateImagefile(File imageFile){
		// A null file only produces a toast, and nothing is decoded.
		if( imageFile == null ){
			Toast.makeText(this.getApplicationContext(), "imageFile为空1", Toast.LENGTH_SHORT).show();
		} else {
			Uri imageUri = Uri.fromFile(imageFile);
			try {
				BitmapFactory.Options factory = new BitmapFactory.Options();
				factory.inJustDecodeBounds = false;
				//按1/4的尺寸读取图片
				factory.inSampleSize = 4;
				// For example, a 4000x3000 photo decodes to about 1000x750, and saveImage writes
				// it back over the same file. A missing file is only printed.
				Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null,factory);
				ImageUploadUtil.saveImage(bmp, imageFile);
			} catch (FileNotFoundException e) {e.printStackTrace();}
		}
	}
	
	/**
	 * 创建图片文件
	 */
	public File createimagefile(Uri imageUri,int vmWidth, int vmHeight){
		File resImagefile = null;
		BitmapFactory.Options factory = new BitmapFactory.Options();
		String photoUrl_photoPath = null;
		// When the resolver returns no cursor, the URI's path is used directly as a file path, and
		// that file must exist.
		Cursor cursor = getContentResolver().query(imageUri, null, null, null, null);
		if (cursor != null) {
			// The first row's DATA column supplies the file path. No row, no such column, a missing
			// path, or the literal text "null", ends the method with null.
			boolean hasRow = cursor.moveToFirst();
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (hasRow && column_index >= 0) {
				photoUrl_photoPath = cursor.getString(column_index);
			}
			cursor.close();
			if (photoUrl_photoPath == null || photoUrl_photoPath.equals("null") ) {
				Toast.makeText(this, "无法获取该图片的路径1", Toast.LENGTH_SHORT).show();
				return resImagefile;
			}
			resImagefile = new File(photoUrl_photoPath);
		} else {
			resImagefile = new File(imageUri.getPath());
			if (!resImagefile.exists()) {
				Toast.makeText(this, "无法获取该图片的路径2", Toast.LENGTH_SHORT).show();
				return null;
			}
			resImagefile = new File(resImagefile.getAbsolutePath());
		}
		//将图片文件大小与预设的值进行比较
		long filelength = resImagefile.length();
		if (filelength > ImageUploadUtil.MIN_IMAGE_SIZE) {
			try {
				String saveFileName = ImageUploadUtil.createImageName();
				//设置转存到本地的路径
				resImagefile = ImageUploadUtil.createImageFile(ImageUploadUtil.CAMERA_SAVEDIR, saveFileName);
				//先设置inJustDecodeBounds=true来预先读取图片的尺寸大小
				factory.inJustDecodeBounds = true;
				// A bounds-only decode fills outWidth and outHeight without allocating pixels.
				BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, factory);
				//宽、高
				int bmpWdith = factory.outWidth;
				int bmpHeight = factory.outHeight;
				//按超出显示区域比例较大的一边计算inSampleSize
				if (bmpWdith*vmHeight>vmWidth*bmpHeight && bmpWdith>vmWidth) {
					factory.inSampleSize = bmpWdith/ vmWidth;
				}
				if (bmpWdith*vmHeight<=vmWidth*bmpHeight && bmpHeight>vmHeight) {
					factory.inSampleSize = bmpHeight/ vmHeight;
				}
				// The full decode still reads from imageUri, not from the new file. A null bitmap
				// makes the method return null.
				factory.inJustDecodeBounds = false;
				Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null,factory);
				if( bmp == null ){
					Toast.makeText(this, "无法获取该图片的路径3", Toast.LENGTH_SHORT).show();
					resImagefile = null;
				} else { ImageUploadUtil.saveImage(bmp, resImagefile); }
			} catch (FileNotFoundException e) {e.printStackTrace();}
		}
		// After a FileNotFoundException, only the stack trace is printed, and the file reference
		// chosen so far is returned.
		return resImagefile;
	}
	
    /**
     * Builds a one-key share dialog in which the title link, the URL and the site URL all point to
     * the same link built from the user and the referenced item.
     */
    public void showShare(String content,  int userId, int referType, Integer referId, String photoUrl, String referName) {
		OnekeyShare oks = new OnekeyShare();
		String Url = Constants.Share;

		// The share SDK is initialised on every call before the dialog is configured.
		ShareSDK.initSDK(this);
		oks.disableSSOWhenAuthorize();

		oks.setTitle(referName + "-超能Lu分享" );
		// Example: userId 7, referType 2 and referId 15 append "7&referType=2&referId=15" to
		// Constants.Share.
		oks.setTitleUrl( Url + userId + "&referType=" + referType + "&referId=" + referId ); // 最上方的链接
		oks.setText( content ); // 分享内容
		// When photoUrl is exactly the bare image-host prefix with no file name, a fixed logo
		// image is shared instead.
		if ("http://img.sharehost.example/".equals(photoUrl)) {
			oks.setImageUrl( "http://img.sharehost.example/logo.png" );
		} else{
			oks.setImageUrl(photoUrl);
		}
		
		oks.setUrl( Url + userId + "&referType=" + referType + "&referId=" + referId ); // 分享的地址
		// 评论文本
		oks.setComment( "评论文本" );
		// site是分享此内容的网站名称
		oks.setSite( getString( R.string.app_name ) );
		oks.setSiteUrl( Url + userId + "&referType=" + referType + "&referId=" + referId );
		// 启动分享GUI
		oks.show(this);
    }
}
