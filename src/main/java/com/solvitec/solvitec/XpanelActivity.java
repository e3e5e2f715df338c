/*
 * Full-screen control panel that reads the shared settings, then starts DownloadThread or
 * LocalLoadThread to get a layout, and shows the current page in a landscape or portrait PageView.
 * It implements the MessageSink calls for switching pages, highlighting and clearing cells,
 * playing sounds, writing bytes to controllers and showing debug toasts. Most runtime state sits
 * in the ControlManager singleton: controllers, named systems, sound IDs, page timers and the
 * enabled flag set by checkRegistration. loadGui runs from onStart while started is false, and
 * showScreen, startConnections, startSockets, loadSounds and clearAll all dereference the parsed
 * layout in data, so it must be assigned first.
 */
package com.solvitec.solvitec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.MulticastLock;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.teltator.BitmapCache;
import com.device.DeviceIdentity;
import com.teltator.WakeLocks;
import com.dranoza.HUDView;
import com.net.link.ProtocolThread;
import com.net.link.TcpClientThread;
import com.net.link.TcpConnection;
import com.zendebex.layout.PageData;
import com.zendebex.layout.LayoutParser;
import com.zendebex.layout.SystemData;
import com.player.PageView;
import com.weltero.tpcontrol.net.Bar;
import com.util.DisplayUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.UUID;

public class XpanelActivity extends Activity implements MessageSink,
		ShakeListener {

	static {
		// Loaded once when the class is initialised, before any instance can call a native method.
		System.loadLibrary("Bar");
	}

	HUDView hudView = null;
	String guiFilePath = null;
	String rootDir = null;

	/**
	 * Parsed layout with pages, layout names, systems, commands, sounds, devices and styles; it
	 * stays null until assigned.
	 */
	LayoutParser data = null;
	private PageData currentConfig = null;

	private WakeLocks wakeLocks = null;
	private SoundPool soundPool;

	// 检测设备属性的方向更改
	private OrientationEventListener orientationListener;
	private ShakeDetector shaker;

	/**
	 * At most one view per orientation is kept for the current page. activeView is the one on
	 * screen and the only one that receives stop, showCell and hideCell.
	 */
	private PageView landscapeView = null;
	private PageView portraitView = null;
	private PageView activeView = null;

	private SharedPreferences prefs;
	private String ipAddress;
	private String port;
	String guiUrl;
	private boolean reloadGui;
	private String guiAdaptiveList;

	private String currentName = "";
	/**
	 * loaded gates onConfigurationChanged, and started gates the loadGui call in onStart.
	 */
	boolean loaded = false;
	boolean started = false;
	boolean screenShown = false;

	// 当前布局是否同时有横屏和竖屏视图
	boolean hasBothOrientations = false;
	private String licenseKey = "";

	private boolean systemDebug;
	private boolean luaDebug;

	boolean pendingOrientation = false;

	/**
	 * Receives its first message one second after onCreate.
	 */
	Handler clockHandler = new PollHandler(XpanelActivity.this);
	// ui消息处理器
	Handler updateHandler = new UiMessageHandler(XpanelActivity.this);

	// 返回键对话框的点击事件
	private DialogInterface.OnClickListener dialogListener = new ExitDialogListener(
			XpanelActivity.this);

	// 请求网络资源
	private void loadGui(boolean action) {
		// 读取配置信息
		prefs = getSharedPreferences("com.Xpanel_Pro.prefs", MODE_PRIVATE);

		// Save the device ID so the settings page can show it.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("uuid", getUuid());
		// commit() writes synchronously, so the UUID is on disk before the settings screen can
		// read it.
		editor.commit();

		// Defaults to true, so a fresh install takes the download path.
		reloadGui = prefs.getBoolean("reloadGUI", true);

		systemDebug = prefs.getBoolean("system_debug", false);
		luaDebug = prefs.getBoolean("lua_debug", false);

		ipAddress = prefs.getString("ip_address", "");
		port = prefs.getString("port", "");

		guiAdaptiveList = prefs.getString("gui_adaptive_list", "auto");

		guiUrl = "http://" + prefs.getString("gui_url", "") + "/";

		// 获取网络资源
		if (reloadGui) {
			if (prefs.getString("gui_url", "").equals("")) {
				showDialog2("下载失败", "ip地址不能为空,请点击MENU,选择设置->下载:输入ip地址");
			} else {
				// action is true only from the download menu item; the main layout is restored
				// because a page view may have replaced it.
				if (action) {
					// 重新显示主界面
					setContentView(R.layout.main);
					hudView = (HUDView) findViewById(R.id.hubview);
				}
				DownloadThread t = new DownloadThread(XpanelActivity.this);
				t.start();
			}
		} else {
			// A menu reload with downloading switched off only shows a prompt. At startup, the
			// cached GUI file is loaded if it exists.
			if (action) {
				showDialog2("下载失败", "请点击MENU,选择设置->下载项打上勾");
			} else {
				File file = new File(guiFilePath);
				if (file.exists() == false) {
					showDialog2("没有工程", "请点击MENU,选择设置->下载文件地址:输入ip地址");
				} else {
					LocalLoadThread t = new LocalLoadThread(
							XpanelActivity.this);
					t.start();
				}
			}
		}
	}

	@Override
	public final void onShake() {
	}

	@Override
	public final void selectLayout(int id) {
		// layoutNames is keyed by the id as a decimal string, so 3 looks up "3". An unknown id, or
		// the page already shown, does nothing.
		Integer n = id;
		String layout = (String) data.layoutNames.get(n.toString());
		if (layout != null && !layout.equals(currentName)) {
			showPage(layout);
		}
	}

	@Override
	public final void showPage(String name) {
		// 切换页面
		if (ControlManager.getInstance().isEnabled()) {
			activeView.stop();
			ControlManager.getInstance().stopTimers();
			showScreen(name);
		} else {
			// When not enabled, the title and content resource strings are shown instead of the
			// page.
			String message = (String) getResources().getText(R.string.content);
			String title = (String) getResources().getText(R.string.title);
			showDialog2(title, message);
		}
	}

	@Override
	public final void showSystemCommand(String system, String command) {
		if (systemDebug) {
			Toast.makeText(
					getApplicationContext(),
					"SYSTEM:" + system + "\n" + "COMMAND:" + command,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void writeBytes(byte[] data) {
		// 向各个设备写命令
		for (int i = 0; i < ControlManager.getInstance().getControllers().size(); i++) {
			TcpClientThread item = ControlManager.getInstance().getController(i);
			item.write(data);
		}
	}

	/**
	 * 建立系统连接
	 */
	public final void startConnections() {
		List<SystemData> list = data.systems;
		ControlManager.getInstance().setCommandMap(data.commands);
		ControlManager.getInstance().setKeyNames(data.commandSystems);

		for (SystemData t : list) {
			String name = t.getName();
			String heartbeatMode = t.getHeartbeatMode();
			String protocol = t.getProtocol();
			
			// A system gets a TcpConnection only if its protocol is "tcp", its heartbeat mode is
			// not "-1" and its IP is not 127.0.0.1. Every other system, such as one with heartbeat
			// "-1", gets a ProtocolThread that is started here.
			if (!heartbeatMode.equals("-1") && protocol.equals("tcp") && !t.getIp().equals("127.0.0.1")) {
				TcpConnection c = new TcpConnection(updateHandler, t);
				// clearAll later finds each system under this same name in order to stop it.
				ControlManager.getInstance().putSystem(name, c);

			} else {
				ProtocolThread tt = new ProtocolThread(updateHandler, t);
				tt.start();
				ControlManager.getInstance().putSystem(name, tt);
			}
		}
	}

	@Override
	public final void showSubpage(int id) {
		// 按钮高亮显示
		if (ControlManager.getInstance().isEnabled()) {
			if (activeView != null) {
				activeView.showCell(id);
			}
		} else {
			String message = (String) getResources().getText(R.string.content);
			String title = (String) getResources().getText(R.string.title);
			showDialog2(title, message);
		}
	}

	@Override
	public final void playSound(String name) {
		// 按钮音效
		Integer id = ControlManager.getInstance().getSoundId(name);
		// An unknown sound name falls back to the sound registered under "0"; if that is missing
		// too, nothing plays.
		if (id == null) {
			id = ControlManager.getInstance().getSoundId("0");
		}
		if (id != null) {
			// 获取最大音量值
			AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
			float max = (float) mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// 播放按钮音效
			float sound = 1;
			// Arguments are left and right volume 1, priority 1, no loop and normal playback rate.
			soundPool.play(id, sound, sound, 1, 0, 1);
		}
	}

	@Override
	public final void showLuaResult(String info, String name) {
		if (luaDebug) {
			Toast.makeText(getApplicationContext(),
					"Name:" + name + "\n" + "Return:" + info,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 连接各个控制设备
	 */
	public final void startSockets() {
		try {
			if (!ipAddress.equals("") && !port.equals("")) {
				// Both preferences are comma-separated lists paired by index, so "a,b" with
				// "15000,15001" makes two controllers. A missing port entry or a non-numeric port
				// throws, and the catch then ends the loop.
				String[] ipAddrArray = ipAddress.split(",");
				String[] portArray = port.split(",");
				for (int i = 0; i < ipAddrArray.length; i++) {
					String ip = ipAddrArray[i];
					int p = Integer.parseInt(portArray[i]);
					// Entries with an empty IP or a port of zero or less are skipped.
					if (!ip.equals("") && p > 0) {
						TcpClientThread item = new TcpClientThread(
								updateHandler, ip, p);
						item.start();
						ControlManager.getInstance().addController(item);
					}
				}
			} else {
				// Without both preferences, the layout's hostname and command port are used for a
				// single controller.
				if (!data.hostname.equals("") && !data.commandPort.equals("")) {
					int port = Integer.parseInt(data.commandPort);
					TcpClientThread item = new TcpClientThread(updateHandler,
							data.hostname, port);
					item.start();
					ControlManager.getInstance().addController(item);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void hideSubpage(int id) {
		// 系统接收命令后清除按钮高亮显示
		if (activeView != null) {
			activeView.hideCell(id);
		}
	}

	public final void showScreen(String name) {
		currentName = name;
		// The name must be a key of data.layouts, because currentConfig is dereferenced right
		// away.
		currentConfig = (PageData) data.layouts.get(name);

		// The page counts as having both orientations only if both widget lists are non-null.
		if ((currentConfig.getLandscapeWidgets() == null)
				|| (currentConfig.getPortraitWidgets() == null)) {
			hasBothOrientations = false;
		} else {
			hasBothOrientations = true;
		}

		Configuration config = getResources().getConfiguration();
		// Views of the previous page are dropped so they cannot be reattached to the new page on
		// rotation.
		if (landscapeView != null) {
			landscapeView = null;
		}
		if (portraitView != null) {
			portraitView = null;
		}

		// Only the view for the current orientation is built and started. If the page has no
		// widgets for that orientation, the other orientation is requested and no view is shown
		// here.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (currentConfig.getLandscapeWidgets() != null) {
				DisplayUtil mDisplayUtil = new DisplayUtil(this);
				landscapeView = new PageView(this, mDisplayUtil, currentConfig,
						data.styles, rootDir, guiAdaptiveList, false);
				activeView = landscapeView;
				setContentView(landscapeView);
				activeView.start();
				ControlManager.getInstance().startTimers();
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (currentConfig.getPortraitWidgets() != null) {
				DisplayUtil mDisplayUtil = new DisplayUtil(this);
				portraitView = new PageView(this, mDisplayUtil, currentConfig,
						data.styles, rootDir, guiAdaptiveList, true);
				activeView = portraitView;
				setContentView(portraitView);
				activeView.start();
				ControlManager.getInstance().startTimers();
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	public final void showDialog2(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNeutralButton("Ok", new CancelClickListener(
				XpanelActivity.this));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * MD5校验
	 * 
	 * @param buf 待计算的数据
	 * @return 十六进制摘要，失败时为空串
	 */
	private String md5Hex(byte[] buf) {
		String str = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(buf);
			byte[] resBuf = digest.digest();

			StringBuilder sb = new StringBuilder();
			for (byte b : resBuf) {
				// Each byte is masked to 0–255 and printed as two lowercase hex digits, so -1
				// becomes "ff" and the digest becomes 32 characters.
				sb.append(String.format("%02x", b & 0xFF)).append("");
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 判断设备有没有注册
	 */
	public final void checkRegistration() {
		String key2 = (String) getResources().getText(R.string.key);
		// The hashed text is the device UUID, a space, and the natively decoded key resource. Its
		// MD5 is then compared with the layout's entry for this device and with the stored
		// licence.
		String content = getUuid() + " " + Bar.decodeDes(key2);
		// 判断是否授权成功
		String md5 = md5Hex(content.getBytes());

		String key = (String) data.devices.get(getUuid());

		// prefs must already be set by loadGui and data must be parsed before this runs.
		licenseKey = prefs.getString("lincense", "");

		// A match on either source enables ControlManager. YES or NO is stored so the settings
		// screen can show the result.
		if ((key != null && key.equals(md5)) || licenseKey.equals(md5)) {
			ControlManager.getInstance().setEnabled(true);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("registration", "YES");
			editor.commit();

		} else {
			ControlManager.getInstance().setEnabled(false);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("registration", "NO");
			editor.commit();
		}

	}

	public final String getUuid() {
		@SuppressWarnings("unused")
		DeviceIdentity deviceIdentity = new DeviceIdentity(this);

		UUID uuid = DeviceIdentity.getId();
		String code = uuid.toString();
		return code;
	}

	public final void loadSounds() {
		// 加载声音
		Iterator<Entry<String, String>> iterator = data.sounds.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<String, String> e = iterator.next();
			// Paths in the layout are relative to rootDir. The SoundPool load ID, not the file
			// name, is stored under the sound's key for playSound to use.
			int id = soundPool.load(rootDir + e.getValue(), 1);
			ControlManager.getInstance().putSoundId(e.getKey(),
					Integer.valueOf(id));
		}
	}

	// 清除各个设备连接及本地数据
	public final void clearAll() {
		Log.e("clearall", "OK");
		for (int i = 0; i < ControlManager.getInstance().getControllers().size(); i++) {
			Log.e("clear_control_for", "OK");
			TcpClientThread item = ControlManager.getInstance().getController(i);
			// Only running controllers are stopped and closed, but clearControllers empties the
			// list afterwards either way.
			if (item != null && item.isRunning()) {
				item.stop(false);
				item.close();
				Log.e("clear_control", "OK");
			}
		}

		// Systems are looked up by name in ControlManager, so this loop must run before reset(). A
		// ProtocolThread is stopped only while it is running, while a TcpConnection is always
		// stopped and disconnected.
		for (SystemData t : (List<SystemData>) data.systems) {
			Log.e("clear_sysobject", "OK");
			String name = t.getName();
			Object o = ControlManager.getInstance().getSystem(name);
			if (o instanceof ProtocolThread) {
				Log.e("clear_sysocket", "OK");
				ProtocolThread pt = (ProtocolThread) o;
				if (pt != null && pt.isRunning()) {
					pt.stop(false);
					pt.close();
					Log.e("clear_sysocketThread", "OK");
				}
			} else if (o instanceof TcpConnection) {
				Log.e("clear_systemHeartbeatOBJ", "OK");
				TcpConnection tc = (TcpConnection) o;
				if (tc != null) {
					tc.stop(false);
					tc.disconnect();
					Log.e("clear_systemHeartbeat", "OK");
				}
			}
		}

		// 释放连接
		ControlManager.getInstance().clearControllers();
		// 清空BitmapCache
		BitmapCache.getInstance().clear();

		ControlManager.getInstance().reset();

		// 垃圾回收
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Ignored until loaded is true, because currentConfig and data are needed below.
		if (loaded) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// A view kept from an earlier rotation is reattached without start(). Only a newly
				// built view is started, and only then are the timers restarted.
				if (landscapeView != null) {
					activeView = landscapeView;
					setContentView(landscapeView);
				} else {
					if (currentConfig.getLandscapeWidgets() != null) {
						DisplayUtil mDisplayUtil = new DisplayUtil(this);
						landscapeView = new PageView(this, mDisplayUtil,
								currentConfig, data.styles, rootDir,
								guiAdaptiveList, false);
						activeView = landscapeView;
						setContentView(landscapeView);
						activeView.start();
						ControlManager.getInstance().startTimers();
						pendingOrientation = true;
					} else {
						// The page has no landscape widgets, so the activity asks to go back to
						// portrait.
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						pendingOrientation = false;
					}
				}
			} else {
				if (portraitView != null) {
					activeView = portraitView;
					setContentView(portraitView);
					pendingOrientation = false;
				} else {
					if (currentConfig.getPortraitWidgets() != null) {
						DisplayUtil mDisplayUtil = new DisplayUtil(this);
						portraitView = new PageView(this, mDisplayUtil,
								currentConfig, data.styles, rootDir,
								guiAdaptiveList, true);
						activeView = portraitView;
						setContentView(portraitView);
						activeView.start();
						ControlManager.getInstance().startTimers();
						pendingOrientation = false;
					} else {
						// The page has no portrait widgets, so the activity asks to go back to
						// landscape.
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						pendingOrientation = true;
					}
				}

			}
		}
	}

	// 创建时调用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏模式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);

		wakeLocks = new WakeLocks(XpanelActivity.this);
		wakeLocks.acquireLocks();

		// 获取WIFI管理service
		WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		// The multicast lock lets the Wi-Fi interface pass multicast packets to the app; it is
		// acquired here and not released in this class.
		MulticastLock mwiFiLock = mWifiManager.createMulticastLock("multicast.test");
		mwiFiLock.acquire();

		orientationListener = new AutoRotateListener(XpanelActivity.this,
				XpanelActivity.this, SensorManager.SENSOR_DELAY_NORMAL);
		orientationListener.enable();

		// 渲染
		hudView = (HUDView) findViewById(R.id.hubview);
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

		// The singleton keeps this activity as its panel so it can call back into it.
		ControlManager.getInstance().panel = this;
		ControlManager.getInstance();

		// rootDir is the app's files directory plus /xpanel/; the script directory, the sound
		// files and xpanel.gui all live under it.
		rootDir = getFilesDir().toString() + "/xpanel/";
		ControlManager.getInstance().setScriptDir(rootDir);
		File filer = new File(rootDir);
		if (!filer.exists()) {
			filer.mkdir();
		}

		guiFilePath = rootDir + "xpanel.gui";

		// The thread policy logs disk and network access on the main thread. The VM policy kills
		// the process when a leaked SQLite object is found.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build();
		StrictMode.setVmPolicy(vmpolicy);
		clockHandler.sendEmptyMessageDelayed(0, 1000);

		// 检测摇动事件
		shaker = new ShakeDetector(this);
		// Shakes are routed to a MenuOpener; detection is turned on in onResume and off in
		// onPause.
		shaker.setShakeListener(new MenuOpener(this));
	}

	// 创建菜单调用
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// （组别、Id、排序、显示文字）
		menu.add(Menu.NONE, Menu.FIRST + 0, 2, "设置");
		// The item IDs Menu.FIRST + 0 to + 3 are the cases matched in onMenuItemSelected.
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, "下载GUI");
		menu.add(Menu.NONE, Menu.FIRST + 2, 2, "显示分辨率");
		menu.add(Menu.NONE, Menu.FIRST + 3, 2, "退出");
		return super.onCreateOptionsMenu(menu);
	}

	// 选择菜单
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST + 0:
			Intent intent = new Intent(XpanelActivity.this, Settings.class);
			startActivityForResult(intent, 1);
			break;

		case Menu.FIRST + 1:
			// true marks the call as menu-triggered, which restores the main layout before
			// downloading.
			loadGui(true);
			break;
		case Menu.FIRST + 2:
			DisplayUtil mDisplayUtil = new DisplayUtil(this);
			int mWidth = mDisplayUtil.getWidthPixels();
			int mHeight = mDisplayUtil.getHeightPixels();
			String width = "Width:" + String.valueOf(mWidth);
			String hight = "Hight:" + String.valueOf(mHeight);
			showDialog2("这台设备的分辨率", width + "    " + hight);
			break;
		case Menu.FIRST + 3:
			// The wake locks acquired in onCreate are released before System.exit ends the
			// process.
			wakeLocks.releaseLocks();
			System.exit(0);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void openOptionsMenu() {
		super.openOptionsMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.exit(0);
		Log.e("Xpanel Pro", "start onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (activeView != null) {
			activeView.stop();
		}

		// The orientation listener is disabled in both onPause and onStop, and re-enabled in
		// onRestart and onResume.
		orientationListener.disable();
		shaker.disable();
		Log.e("Xpanel Pro", "start onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		orientationListener.enable();
		Log.e("Xpanel Pro", "start onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		orientationListener.enable();
		shaker.enable();
		Log.e("Xpanel Pro", "start onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// loadGui reassigns prefs each time it runs, so prefs is only non-null after a first call.
		// The debug flags are then re-read on every start, which picks up changes made in
		// Settings.
		if (!started) {
			loadGui(false);
		}

		systemDebug = prefs.getBoolean("system_debug", false);
		luaDebug = prefs.getBoolean("lua_debug", false);

		Log.e("Xpanel Pro", "start onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (activeView != null) {
			activeView.stop();
		}

		orientationListener.disable();
		Log.e("Xpanel Pro", "start onStop");
	}

	// 拦截按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows a dialog whose settings and exit buttons share dialogListener; the method
		// returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle("系统提示");
			dialog.setMessage("进入设置页面或者退出软件");
			dialog.setButton("设置页面", dialogListener);
			dialog.setButton2("退出软件", dialogListener);
			dialog.show();
		}
		return false;
	}
}
