/*
 * Walks through the app's start: Welcome is launched by the package's launch intent, and the
 * activity it starts next builds MainTabs. Each of the four tabs is then opened after selecting
 * its radio button. For each screen, show renders the window's decor view into a PNG under
 * target/screens and prints the visible texts. GraphicsMode NATIVE is what lets view.draw produce
 * real pixels. The run checks nothing and fails only if a step throws.
 */
package valmefen.babystory.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ikij.yvc.kpqvop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in its host (mvn -Pstart test): the launcher activity, its countdown into
 * MainTabs, and the four tabs opened as MainTabs' TabHost would, each written to
 * target/screens/ as a PNG with its visible texts printed. The app's own classes do the rest;
 * this asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        AppHost.setUp();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = Robolectric.buildActivity(Welcome.class, launch).setup().visible().get();
        show("1-splash", welcome);

        // A one-element array lets the lambda keep the intent it polls for, since a lambda cannot
        // assign a local.
        Intent[] next = new Intent[1];
        AppHost.waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        MainTabs tabs = Robolectric.buildActivity(MainTabs.class, next[0]).setup().visible().get();
        // Waits for MainTabs to show a dialog. The dialog is printed and dismissed after the
        // screenshot so it does not cover later screens; if none came, nothing is dismissed.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        show("2-maintabs", tabs);
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("== dialog on MainTabs: " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
            ShadowDialog.getLatestDialog().dismiss();
        }

        TabPlaying playing = AppHost.openTab(tabs, "TabPlaying", TabPlaying.class);
        ListView playlist = (ListView) playing.findViewById(R.id.listView1);
        // Waits until the playlist has more than one entry and the banner is shown, so the
        // screenshot has both.
        AppHost.waitFor(() -> playlist.getCount() > 1 && playing.findViewById(R.id.linearBanner).isShown());
        show("3-playing", playing);

        tabs.selectTab(R.id.radio_category);
        TabCategory category = AppHost.openTab(tabs, "TabCategory", TabCategory.class);
        GridView grid = (GridView) category.findViewById(R.id.gridView1);
        AppHost.waitFor(() -> grid.getCount() > 0);
        show("4-category", category);

        tabs.selectTab(R.id.radio_favorite);
        show("5-favorite", AppHost.openTab(tabs, "TabFavorite", TabFavorite.class));

        tabs.selectTab(R.id.radio_setting);
        show("6-setting", AppHost.openTab(tabs, "TabSetting", TabSetting.class));
    }

    /** Writes the screen to target/screens/NAME.png and prints its visible texts. */
    private static void show(String name, Activity activity) throws IOException {
        AppHost.waitFor(() -> true);
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + "): " + texts(view));
    }

    /**
     * Collects texts depth first and skips any view that is not shown, together with all its
     * children. Each non-empty TextView adds "[text] ", so two labels give "[a] [b] ". Buttons
     * count too, since they are TextViews.
     */
    private static String texts(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof ViewGroup) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
            return sb.toString();
        }
        return view instanceof TextView && ((TextView) view).getText().length() > 0 ? "[" + ((TextView) view).getText() + "] " : "";
    }
}
