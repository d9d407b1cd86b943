/*
 * Keeps the window in immersive full-screen by reapplying one system UI flag set every 600 ms
 * until the decor view reports exactly those flags. Apply starts the loop and, on its first call
 * that passes its checks, registers a listener that clears needResetVisibility once the flags
 * match, which stops ResetVisibility from rescheduling itself. All state is static, and the
 * handler is bound to the looper of the thread that loads the class.
 */
package com.zennenex.unityplugins;

import android.os.Handler;
import android.view.View;

public class ImmersiveMode 
{
	private static Handler handler = new Handler();
	private static boolean needResetVisibility = false;
	private static boolean needRegisterListener = true;

	public static void Apply()
	{
		if( Helper.GetContext() == null )
			return;
		
		// Without window focus the call is ignored and no loop starts.
		if( !Helper.GetContext().hasWindowFocus() )
			return;
		
		needResetVisibility = true;
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				ResetVisibility();
			}
		}, 600);

		if( needRegisterListener )
		{
			needRegisterListener = false;
			Helper.GetContext().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() 
				{
					@Override
					public void onSystemUiVisibilityChange(int visibility)
					{
						// Any other visibility change leaves the flag set, so the loop keeps
						// reapplying.
						if( Helper.GetContext().getWindow().getDecorView().getSystemUiVisibility() == 5894 )
							needResetVisibility = false;
					}
				});
		}
	}
	
	public static void ResetVisibility()
	{
		// Ends the self-rescheduling loop once the listener has cleared the flag.
		if( !needResetVisibility )
			return;
		
		// 5894: immersive sticky, fullscreen, hidden navigation, stable layout
		Helper.GetContext().getWindow().getDecorView().setSystemUiVisibility(5894);
		handler.postDelayed(new Runnable() 
		{
			public void run() 
			{
				ResetVisibility();
			}
		}, 600);
	}
}
