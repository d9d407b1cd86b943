/*
 * Hands plug-in code the Activity stored in UnityPlayer.currentActivity, through one static call.
 */
package com.zennenex.unityplugins;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class Helper 
{
	/**
	 * The Activity the game runs in, as Unity sets it.
	 */
	public static Activity GetContext()
	{
		return UnityPlayer.currentActivity;
	}
}
