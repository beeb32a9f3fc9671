// The start: runs the app in Robolectric as its phone, from the manifest's launcher to the home
// screen, against the stand-in server, and prints what the screen shows. Run: mvn -q test -Dtest=StartApp
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.obsalio.chineselisteningpodcast.R;
import com.obsalio.chineselisteningpodcast.adapter.SongPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.server();
        Phone.prepare(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launchActivity(launch);
        Intent[] next = new Intent[1];
        // Robolectric only records the splash screen's startActivity, so this waits for that
        // intent and launchActivity then starts it by hand.
        Phone.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 20000);
        FragmentActivity main = (FragmentActivity) launchActivity(next[0]);

        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.container);
        ViewPager pager = home.getView().findViewById(R.id.pager);
        RecyclerView[] list = new RecyclerView[1];
        Phone.idleUntil(() -> {
            Fragment page = ((SongPagerAdapter) pager.getAdapter()).findPageFragment(pager.getId(), pager.getCurrentItem());
            list[0] = page == null || page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.listView);
            return list[0] != null && list[0].getChildCount() > 0;
        }, 20000);

        Toolbar toolbar = home.getView().findViewById(R.id.toolbar);
        System.out.println("Screen: " + toolbar.getTitle());
        TabLayout tabs = home.getView().findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (shown)" : ""));
        }
        RecyclerView rows = list[0];
        for (int i = 0; rows != null && i < rows.getAdapter().getItemCount(); i++) {
            final int position = i;
            rows.scrollToPosition(position);
            Phone.idleUntil(() -> rows.getLayoutManager().findViewByPosition(position) != null, 5000);
            View row = rows.getLayoutManager().findViewByPosition(position);
            TextView label = row.findViewById(R.id.label);
            if (label != null) {
                System.out.println("Lesson: " + label.getText() + " - " + ((TextView) row.findViewById(R.id.desc)).getText());
            } else {
                System.out.println("Ad: " + ((TextView) row.findViewById(R.id.native_ad_title)).getText());
            }
        }
        View ads = main.findViewById(R.id.adsContainer);
        System.out.println("Banner shown: " + (ads.getVisibility() == View.VISIBLE));
    }

    private static Activity launchActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() does the system's part: it takes the activity through create, start,
        // post-create, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
