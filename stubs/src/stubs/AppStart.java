/*
 * The start: runs the app under Robolectric, which stands in for the Android device, from the
 * manifest's launcher activity, with the POS and VIP stand-ins on this machine, and prints each
 * screen that opens (activity and visible texts) until the app rests.
 * Run with: mvn -q test -Dtest=AppStart   (the POS port is -Dpos.port=..., default 2000)
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvotro.pda.net.ClientSocket;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final long REST_MS = 4000, LIMIT_MS = 90000;

    @Test
    public void start() throws Exception {
        int port = Integer.getInteger("pos.port", ClientSocket.DEFAULT_PORT);
        try (PosServer pos = new PosServer(new File("stubs/pos-data.json"), port)) {
            Application app = RuntimeEnvironment.getApplication();
            Device.prepare(app, pos.getPort());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity top = null;
            String shown = "";
            long begin = System.currentTimeMillis(), changed = begin;
            while (System.currentTimeMillis() - changed < REST_MS && System.currentTimeMillis() - begin < LIMIT_MS) {
                if (intent != null)
                    top = open(intent);
                shadowOf(Looper.getMainLooper()).idle();
                String screen = describe(top);
                if (!screen.equals(shown)) {
                    System.out.println(screen);
                    shown = screen;
                    changed = System.currentTimeMillis();
                }
                intent = shadowOf(app).getNextStartedActivity();
                Thread.sleep(50);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The activity's name, the texts it shows, and the latest toast. */
    private static String describe(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The window is measured and laid out at a fixed 480 by 800 pixels, whereas on a device it
        // takes the real screen size, so the texts collected reflect that size only.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName());
        texts(decor, sb);
        if (ShadowToast.getTextOfLatestToast() != null)
            sb.append("\n   toast: ").append(ShadowToast.getTextOfLatestToast());
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append("\n   ").append(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
