/*
 * Where a call takes an argument, the engine passes it as one string.
 */
package com.lanbevex.lylx;

/**
 * The calls the Unity engine makes on the game activity.
 */
public interface ISDK {
	void Init();
	void Login();
	void Exit();
	void Pay(String payInfo);
	void PopupDialog(String data);
	void ShieldPush(String isShield);
}
