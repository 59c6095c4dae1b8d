package com.lanbevex.sstx;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The activity that every channel's activity extends. Unity calls its public methods; it keeps the
 * role data that the game reports.
 */
public abstract class CommonActivityWithJPush extends UnityPlayerActivity {

	protected String zoneId;
	protected String zoneName;
	protected String roleId;
	protected String roleName;
	protected String roleLevel;
	protected String vip;
	protected String partyName;
	protected boolean isOpenExit = false;// 退出框是否已打开

	public static void Print(String text) {
		Log.d("Unity", text);
	}

	/**
	 * The application's manifest meta-data value of that name, as text (aapt stores "360" as an
	 * Integer), or null.
	 */
	public static String getManifestMeta(Context context, String name) {
		try {
			Object value = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public void Init() {
		U3DInterface.SendMessage(MessageType.ON_INIT, "");
	}

	public abstract void Login();

	public abstract void Pay(String moneyInfo);

	public abstract void Exit();

	public void UpdatePlayerInfo(String roleData) {
		readRole(roleData);
	}

	public void CreateRole(String roleData) {
		readRole(roleData);
	}

	public void UpdateLevel(int newLvl) {
		roleLevel = String.valueOf(newLvl);
	}

	// roleData: zoneId zoneName roleId roleName roleLevel vip partyName ...
	private void readRole(String roleData) {
		String[] roleSplit = roleData.split(" ");
		zoneId = roleSplit[0];
		zoneName = roleSplit[1];
		roleId = roleSplit[2];
		roleName = roleSplit[3];
		roleLevel = roleSplit[4];
		vip = roleSplit[5];
		partyName = roleSplit[6];
	}
}
