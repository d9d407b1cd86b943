/*
 * Reads each line that is neither blank nor a # comment, splits it at the first space into a call
 * name and an argument, and sends it to IAPManager, WeldevelPlugin, ImmersiveMode or
 * BillingClient. After each call it idles the main looper for 700 ms, then reports the overlay,
 * the system UI flags and any activity started. Every call shares one focused activity, registered
 * as the package's launcher, and one instance of each plug-in. BillingClient's static store and
 * the static view field carry state from one line to the next.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.iap.IAPManager;
import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.WebViewPlugin;
import com.weldevel.plugin.WeldevelPlugin;
import com.zennenex.unityplugins.ImmersiveMode;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays Unity's part under Robolectric. It runs the calls file named by -Dcalls, one call
 * a line as the game's C# scripts make them, and prints every callback and what each call left.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /** The overlay last seen, so that what CloseWebview leaves is printed too. */
    private static WebViewPlugin view;

    @Test
    public void run() throws Exception {
        // Focus is given up front because ImmersiveMode only applies its flags to a focused
        // window, as ImmersiveModeTest shows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        UnityPlayer.currentActivity = activity;
        // The game's manifest makes its activity the package's launcher.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers the activity itself as launcher so that WeldevelPlugin.Restart finds a launch
        // intent.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(activity.getComponentName());
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(activity.getComponentName(), launcher);

        WeldevelPlugin web = new WeldevelPlugin();
        IAPManager iap = new IAPManager(activity, new IAPManager.PurchaseListener() {
            public void onBillingReady(boolean isReady, String message) { say("onBillingReady " + isReady + " " + message); }
            public void onPurchase(String id, String token, int state) { say("onPurchase " + id + " " + token + " " + state); }
            public void onPurchaseFailed(int code, String message) { say("onPurchaseFailed " + code + " " + message); }
            public void onProductDetailsLoaded(String json) { say("onProductDetailsLoaded " + json); }
            public void onProductDetailsFailed(String error) { say("onProductDetailsFailed " + error); }
        });

        // Without -Dcalls the default calls file is used.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "src/test/java/example/calls.txt")))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String call = line.split(" ", 2)[0];
            // "IAPManager.setUserId u 1" gives the call IAPManager.setUserId and the argument "u
            // 1"; a line with no space gives an empty argument.
            String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
            try {
                switch (call) {
                    case "BillingClient.addProduct":
                        // Limit -1 keeps trailing empty fields, so a line ending in ";" still
                        // yields six entries and p[5] exists; fewer fields, or a non-number in
                        // p[4], throw, and the catch below prints the exception.
                        String[] p = arg.split(";", -1);
                        BillingClient.addProduct(p[0], p[1], p[2], p[3], Long.parseLong(p[4]), p[5]);
                        break;
                    case "IAPManager.startConnection": iap.startConnection(); break;
                    // Ids are split on commas with no trimming, so a space after a comma becomes
                    // part of the next id.
                    case "IAPManager.queryProductDetails": iap.queryProductDetails(Arrays.asList(arg.split(","))); break;
                    case "IAPManager.setUserId": iap.setUserId(arg); break;
                    case "IAPManager.purchaseItem": iap.purchaseItem(arg); break;
                    case "IAPManager.queryPurchases": iap.queryPurchases(); break;
                    case "WeldevelPlugin.OpenWebview": web.OpenWebview(arg); break;
                    case "WeldevelPlugin.CloseWebview": web.CloseWebview(arg); break;
                    case "WeldevelPlugin.Restart": restart(web, arg); break;
                    case "ImmersiveMode.Apply": ImmersiveMode.Apply(); break;
                    case "ImmersiveMode.ResetVisibility": ImmersiveMode.ResetVisibility(); break;
                    default: say("unknown call " + call);
                }
                // 700 ms lets work the plug-ins post to the main looper, including delayed steps,
                // run before the report.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
            } catch (Exception e) {
                say("exception " + e);
            }
            report(web, activity);
        }
    }

    /** Android ends the process on System.exit; here it is caught and printed. */
    private static void restart(WeldevelPlugin web, String arg) {
        SecurityManager old = System.getSecurityManager();
        // Lets every permission check pass but turns System.exit into an exception carrying the
        // status.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("System.exit(" + status + ")"); }
        });
        try {
            web.Restart(arg);
        } catch (SecurityException e) {
            say(e.getMessage() + " caught");
        } finally {
            // Puts back the earlier manager so later calls run without this one.
            System.setSecurityManager(old);
        }
    }

    private static void report(WeldevelPlugin web, Activity activity) {
        // Keeps the last overlay seen, so after CloseWebview clears web.webView the closed view is
        // still reported.
        if (web.webView != null) view = web.webView;
        if (view != null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            say("overlay " + shadowOf(view).getLastLoadedUrl() + " margins l" + lp.leftMargin + " t" + lp.topMargin
                    + " r" + lp.rightMargin + " b" + lp.bottomMargin + " size " + lp.width + "x" + lp.height
                    + (view.getVisibility() == ViewGroup.VISIBLE ? " visible" : " hidden"));
        }
        say("system ui flags " + activity.getWindow().getDecorView().getSystemUiVisibility());
        // getNextStartedActivity takes the intent off the queue, so each start is printed once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) say("started " + started + " flags 0x" + Integer.toHexString(started.getFlags()));
    }

    private static void say(String s) {
        System.out.println("  " + s);
    }
}
