/*
 * Hosts the Unity player in a landscape, keep-screen-on activity that implements ISDK: Login,
 * LoginOut, CreateRole, ShowCenter and Pay only log, while Init, Exit, PopupDialog and network
 * tracking do real work. Init must run first. It pushes the current network type and a device info
 * string to Unity through U3DInterface, registers the connectivity receiver and starts
 * PullService. The receiver keeps the last network type in lastType and sends GetNetState again
 * only when that type changes. Lifecycle hooks set PullService.isAppOnBackground and record the
 * last login time, either on the running service or by starting it. Dialogs and clipboard writes
 * are posted to the UI thread with runOnUiThread.
 */
package com.lanbevex.lylx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class CommonBaseActivity extends UnityPlayerActivity implements ISDK 
{
    /**
     * Print writes to the log only while this flag is set.
     */
    private static boolean isDebug = true;
    /**
     * The flag is compared to "true" without regard to case: "TRUE" turns push off and any other
     * string turns it on. Nothing happens if PullService has no instance yet.
     */
    @Override
    public void ShieldPush(String isShield)
    {
    	Print("CommanBaseActivity.ShieldPush: " + isShield);
    	if(PullService.GetInstance() != null){
    		PullService.GetInstance().IsPush(!isShield.equalsIgnoreCase("true"));
    	}
    }
    /**
     * Logs under the tag "lylx", and only while isDebug is true.
     */
    public static void Print(String info)
    {
        if(isDebug)
            Log.d("lylx", info);
    }
    
    /**
     * Set as soon as Exit is called and cleared only by Cancel, so repeated Exit calls never
     * stack dialogs.
     */
    protected boolean isOpenExit = false;
    /**
     * Called when the user confirms the exit dialog, just before the process ends. It may be null.
     */
    public OnSureExitListener  exitListener ;
    public interface OnSureExitListener {
        void onSureExit();
     }
    
    /**
     * setRequestedOrientation is called only when the requested orientation is not already
     * landscape, so an activity declared landscape makes no request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        Print("CommanBaseActivity.onCreate");
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 设置横屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    
    @Override
    protected void onDestroy() 
    {
        // The login time is saved before teardown. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, which is the case
        // when Init never ran.
        SaveLastLoginTime();
        try {
            unregisterReceiver(unityBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Init never registered it
        }
        
        super.onDestroy();
    }
    
    @Override
    public void Init() 
    {
        Print("CommanBaseActivity.Init");
        // Both queries run before the receiver is registered, so Unity gets an initial network
        // state and device info even if no connectivity broadcast ever arrives.
        GetNetState();      //主动查询一下网络状态
        GetMobileInfo();    //获取手机信息
        // 注册广播监听，判断网络连接类型
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(unityBroadcastReceiver, filter);
        //启动推送服务
        Intent i = new Intent(this, PullService.class);
        // getClass() gives the runtime class, so a subclass passes its own name to PullService
        // rather than CommonBaseActivity.
        i.putExtra("mainActivityName",this.getClass().getName());
        startService(i);
    }

    @Override
    public void Login()
    {
        Print("CommanBaseActivity.Login");
    }
    public void Login(String platform)
    {
        Print("CommanBaseActivity.LoginBylatform");
    }
    public void LoginOut()
    {
        Print("CommanBaseActivity.LoginOut");
    }
    public void CreateRole(String roleData)
    {
        Print("CommanBaseActivity.CreateRole--"+roleData);
    }
    public void ShowCenter()
    {
        Print("CommanBaseActivity.ShowCenter");
    }
    
    @Override
    public void Exit()
    {
    	// The flag is set before the dialog is posted, so a second Exit that arrives before the
    	// dialog appears also returns here.
    	if(isOpenExit)
    		return;
    	isOpenExit = true;
    	
        Print("CommanBaseActivity.Exit");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				AlertDialog alert = new AlertDialog.Builder(CommonBaseActivity.this)
						.setTitle("退出")
						.setMessage("确定要退出游戏吗?")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if(exitListener != null){
									exitListener.onSureExit();
									
								}
								dialog.dismiss();
								// After confirming, the listener runs and then the process ends.
								// isOpenExit is reset only on the cancel path.
								System.exit(0);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								// Clearing the flag lets a later Exit open the dialog again.
								isOpenExit = false;
							}
						  }).create();
				  alert.show();
			}
		 });
    }
    @Override
    public void Pay(String payInfo)
    {
        Print("CommanBaseActivity.Pay: "+payInfo);
    }
    /**
     * The posted runnable reads this field when it runs. The field is set to null again when the
     * dialog's button is pressed.
     */
    String dialogData = null;
    @Override
    public void PopupDialog(final String data)
    {
    	dialogData = data;
    	final Activity currentActivity=UnityPlayer.currentActivity;
    	currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The first space-separated word becomes the button label and the second the
				// message. For example, "Retry NetworkLost" gives a "Retry" button and the message
				// "NetworkLost"; words after the second are dropped.
				String[] strings = dialogData.split(" ");
		    	String btnLbl = strings[0];
		    	String content = strings[1];
		    	Print("CommanBaseActivity.PopupDialog: " + btnLbl +"-"+content);
		    	AlertDialog alert = new AlertDialog.Builder(currentActivity)
				.setTitle("提示")
				.setCancelable(false)
				.setMessage(content)
				.setPositiveButton(btnLbl, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Print("CommanBaseActivity.PopupDialog: "+ "onClick");
						dialog.dismiss();
						// Unity learns of the press through ON_CLICK_RETRY with an empty payload.
						U3DInterface.SendMessage(MessageType.ON_CLICK_RETRY,"");
						dialogData = null;
					}
				})
				.create();
				// With the overlay right, the overlay window type lets it appear above other windows;
				// without it the dialog stays in the activity's window.
				if (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(currentActivity)) {
					alert.getWindow().setType(Build.VERSION.SDK_INT >= 26
							? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				}
				alert.show();
			}
    	});
    }
    /**
     * Sends ON_GET_INFO as "model~release~mac~availMB~deviceId", for example
     * "X1~10~0a:1b:2c:3d:4e:5f~1536~null". A null device id is concatenated as the text "null".
     */
    private void GetMobileInfo()
    {
        String machine = Build.MODEL;
        String androidVersion = Build.VERSION.RELEASE;
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);  
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());  
        if (wifiInfo != null) {
            wifiInfo.getMacAddress();
        }
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String macAddress = getWifiMacAddress();
        long availMemory=GetAvailMemory();
        String deviceId = null;
        try {
            // On SecurityException deviceId stays null and reaches the string as "null".
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            // no phone-state right: the device id stays null
        }
        String result = machine+"~"+androidVersion+"~"+macAddress+"~"+availMemory+"~"+deviceId;
        U3DInterface.SendMessage(MessageType.ON_GET_INFO, result);
    }
    /**
     * Only the interface named wlan0 (case ignored) is used. Its bytes become lowercase two-digit
     * hex joined by colons: bytes 0x0A and (byte)0xAB give "0a:ab". The result is "" when there is
     * no such interface, it has no hardware address, or any exception occurs.
     */
    private String getWifiMacAddress() 
    {
        try {
            // 获取所有网络接口
            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections
                    .list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase(interfaceName))
                    continue;
                // 获取按字节表示的MAC地址
                byte[] mac = intf.getHardwareAddress();
                if (mac == null)
                    return "";
                // 转换为十六进制字符串表示的标准格式
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(String.format("%02x:", aMac));
                // 去除尾部的":"字符
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);
                // 拼接结果
                return buf.toString();
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
    
    
    /**
     * -1 stands for no usable network. Starting at -1 means the first broadcast with an active
     * network always triggers GetNetState.
     */
    int lastType=-1;
    private BroadcastReceiver unityBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		    Print("CommanBaseActivity.onReceive" + intent.getAction());
		    ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();
		    // A network counts only when one is active and getBackgroundDataSetting is true;
		    // otherwise the state is treated as offline, and it is reported only if the previous
		    // state was online.
		    if (activeNetwork != null && conManager.getBackgroundDataSetting())
		    {
		        int type = activeNetwork.getType();
		        if (type != lastType)
		        {
		            lastType = type;
		            GetNetState();
		        }
		    } else {
		        if(lastType != -1)
		        {
		            lastType = -1;
		            GetNetState();
		        }
		    }
		}
	};
	
	/**
	 * Returns and sends "wifi", "4g", "3g", "2g" or "null". "null" covers no manager, no active or
	 * connected network, and any type or mobile subtype not listed. For example, a mobile network
	 * with subtype HSDPA gives "3g", while Ethernet gives "null".
	 */
	public String GetNetState()
	{
	    String strNetworkType = "null";
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null)
        {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null)
            {
                if(networkInfo.isConnected()) 
                {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
                    {
                        switch (networkInfo.getType())
                        {
                        case ConnectivityManager.TYPE_MOBILE:
                            switch (networkInfo.getSubtype())
                            {
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                strNetworkType = "3g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                strNetworkType = "4g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                strNetworkType = "2g";
                                break;
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            default:
                                break;
                            }
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            strNetworkType = "wifi";
                            break;
                        case ConnectivityManager.TYPE_DUMMY:
                        case ConnectivityManager.TYPE_BLUETOOTH:
                        case ConnectivityManager.TYPE_ETHERNET:
                        case ConnectivityManager.TYPE_MOBILE_DUN:
                        case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        case ConnectivityManager.TYPE_MOBILE_MMS:
                        case ConnectivityManager.TYPE_MOBILE_SUPL:
                        case ConnectivityManager.TYPE_WIMAX:
                            //Now think  default
                        default:
                            break;
                        }
                    }
                }
            }
        }
        Print("CommanBaseActivity.GetNetState: "+strNetworkType);
        U3DInterface.SendMessage(MessageType.ON_CHANGE_NET_STATE, strNetworkType);
        return strNetworkType;
	}
	
	@Override
	protected void onStop()
	{
	    super.onStop();
	    // onStop marks the app as in the background and onResume clears the mark. PullService
	    // reads this static flag.
	    PullService.isAppOnBackground = true;
	    SaveLastLoginTime();
	}
	
	@Override
	protected void onResume() 
	{
	    super.onResume();
	    PullService.isAppOnBackground = false;
	}
	
	/**保存登录时间*/
	private void SaveLastLoginTime()
	{
	    // A running service saves the time itself. Otherwise the service is started with
	    // lastLoginTime as epoch milliseconds.
	    if(PullService.GetInstance() != null){
	        PullService.GetInstance().SaveLastLoginTime();
	    }else{
	        Intent i = new Intent(this, PullService.class);
	        i.putExtra("lastLoginTime", System.currentTimeMillis());
	        startService(i);
	    }
	}
	
	@SuppressWarnings("unused")
	private long GetTotalMemory()
	{
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] tokens;
        long totalMemory = 0;
        try
        {
            BufferedReader reader = new BufferedReader(
                    new FileReader(memInfoPath), 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
            // The first line of /proc/meminfo holds the total in kB in its second token.
            // "MemTotal: 3887540 kB" gives 3887540 / 1024 = 3796 MB. Any failure leaves the result
            // at 0.
            tokens = firstLine.split("\\s+");
            for (String num : tokens)
            {
                Log.i(firstLine, num + "\t");
            }
            // 获得系统总内存，单位是KB
            totalMemory = Integer.parseInt(tokens[1]) / 1024;// KB转换为MB   
            reader.close();

        } catch (Exception e)
        {
        }
        return  totalMemory;

    }
	
	private long GetAvailMemory()
	{
	    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    am.getMemoryInfo(mi);
	    // availMem is in bytes, and integer division truncates to whole megabytes: 1610612736
	    // bytes gives 1536.
	    return mi.availMem / (1024 * 1024);
	}
	
	/**
	 * Returns the meta-data value's toString, so numbers and booleans come back as text. It
	 * returns null when the key is absent, the bundle is missing, or the package is not found.
	 */
	public static String getManifestMeta(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Object obj = appInfo.metaData == null ? null : appInfo.metaData.get(key);
            if (obj != null) {
                value = obj.toString();
            } else {
                Print("not found meta key = " + key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Print("NameNotFoundException : not found meta key = " + key);
        }
        return value;
    }
	
	@SuppressLint("NewApi")
	protected void setClipboard(final String text) {
		// The copy runs later on the UI thread with the label "data", so the clipboard is not yet
		// set when this method returns.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				ClipboardManager clipboard =(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("data",text);
				clipboard.setPrimaryClip(clip);
			}
	   	});
		
	}
	/**
	 * 读取assets资源文件
	 * @param fileName文件名
	 * @return
	 */
	public String getFromAssets(String fileName){
		// The buffer is sized by available() and filled by one read, then decoded as UTF-8. Any
		// exception is printed and leaves the result "".
		String result = "";
		   try{
		     InputStream in = getResources().getAssets().open(fileName);
		   //获取文件的字节数
		     int length = in.available();
		   //创建byte数组
		     byte[]  buffer = new byte[length];
		   //将文件中的数据读到byte数组中
		     in.read(buffer);
		     in.close();
		   
		   result = new String(buffer,"UTF-8");
         } catch(Exception e){
        	 e.printStackTrace();
         }
		return result;
	}
	
    
}
