/*
 * Checks the start path and the main screen against a local API server on port 80, started for
 * every test over a new temporary directory. launch plays the manifest launcher's LoadingActivity
 * through its delay and hands back the intent it started, which the tests compare with the
 * expected screen. tab and shown click a bottom button of MainActivity and return the fragment
 * then visible in the content area. pushed sends a push broadcast and reports the activity it
 * started.
 */
package com.soltelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soltelor.app.bean.Topic;
import com.soltelor.app.control.fragment.dynamic.DynamicListFragment;
import com.soltelor.app.control.fragment.mine.MineAndToolFragment;
import com.soltelor.app.control.fragment.topic.TopicFragment;
import com.soltelor.app.control.kernelcode.TaskFragment;
import com.soltelor.app.model.db.table.UserBase;
import com.soltelor.app.ui.base.BaseFragment;
import com.soltelor.app.ui.base.soltelorApplication;
import com.soltelor.app.ui3.GroupFragment;
import com.soltelor.app.ui3.LetterListActivity;
import com.soltelor.app.ui3.LoadingActivity;
import com.soltelor.app.ui3.MainActivity;
import com.soltelor.app.ui3.ToolFragment;
import com.soltelor.app.ui3.TrendMessageActivity;
import com.soltelor.app.ui3.dietquestionnaire.datacollection.CustomizedSolutionsGuideActivity;
import com.soltelor.app.utils.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import stubserver.ApiServer;

/** The start from the manifest's launcher (and from the older loading screen), and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Each test passes its own newly created temporary directory, so no two tests hand the
        // server the same folder.
        server = ApiServer.start(80, Files.createTempDirectory("start").toFile());
    }

    @After
    public void stopServer() {
        // JUnit runs this even when the test fails, so a failed test still stops its server.
        server.stop();
    }

    /** Starts the launcher the way Android does and returns the screen the splash goes on to. */
    private Intent launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Guards that the manifest launcher is the ui3 LoadingActivity, not the older one in the
        // ui package that is tested separately.
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(LoadingActivity.class, launcher).setup();
        // Five seconds of looper time let the splash's delayed step run. getNextStartedActivity
        // then takes a recorded start off the list, or gives null if there is none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstBootWithoutLoginShowsTheGuide() {
        // No user is set up here, so the splash sees a first boot without a login.
        assertEquals(CustomizedSolutionsGuideActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void olderLoadingScreenTurnedAndLeftInItsDelayOpensNothing() throws Exception {
        ActivityController<com.soltelor.app.ui.LoadingActivity> loading =
                Robolectric.buildActivity(com.soltelor.app.ui.LoadingActivity.class).setup();
        Thread.sleep(500);                     // its loading thread posts the step to the next screen
        loading.recreate();                    // turned: the new one posts its own
        Thread.sleep(500);
        loading.get().finish();                // then left with back, which finishes it
        // After five more seconds of looper time, no activity started by either the first
        // instance's posted step or the recreated one's may be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loggedInUserReachesTheMainScreenAndEachTabOpens() {
        // The account is filled in and saved through updateUser before launch, so the splash reads
        // a logged-in user.
        UserBase user = soltelorApplication.getInstance().getAccountBean();
        user.uid = 42;
        user.token = "t42";
        user.nickname = "小明";
        soltelorApplication.getInstance().updateUser(user);

        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the splash's own intent, so it receives whatever extras the
        // splash put in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof TaskFragment);

        // Each click replaces the content, and shown asserts the new fragment is visible, not just
        // attached.
        assertTrue(tab(main, R.id.vgHome) instanceof DynamicListFragment);
        assertTrue(tab(main, R.id.vgGroup) instanceof GroupFragment);
        assertTrue(tab(main, R.id.vgMessage) instanceof TopicFragment);
        assertTrue(tab(main, R.id.vgTool) instanceof ToolFragment);
        assertTrue(tab(main, R.id.vgMine) instanceof MineAndToolFragment);
    }

    @Test
    public void topicTabsBackToTopButtonGoesWhenTheScreenIsLeft() throws Exception {
        Screens.loginNewUser("13812349999", "话题多的人");
        // Twelve topics are created through the API before the main screen exists, so its first
        // load can list them.
        for (int i = 0; i < 12; i++) {
            Topic topic = new Topic();
            topic.title = "第" + i + "天";
            topic.content = "快走一小时";
            ApiClient.createTopicSync(RuntimeEnvironment.getApplication(), topic, new ArrayList<String>());
        }
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment topics = tab(screen.get(), R.id.vgMessage);
        ListView all = ((PullToRefreshListView) topics.getView().findViewById(R.id.ptTopicAll)).getRefreshableView();
        Screens.waitFor(() -> all.getCount() > 12);
        all.setSelection(8); // scrolled past the fifth row: the back-to-top button shows
        Screens.idle();
        // backFirstPop is a static popup on BaseFragment, so its state is read through the class,
        // not through the fragment.
        assertTrue(BaseFragment.backFirstPop.isShowing());
        // Pausing the activity alone, without stopping or destroying it, must dismiss the popup.
        screen.pause();
        assertFalse(BaseFragment.backFirstPop.isShowing());
    }

    @Test
    public void pushBroadcastOpensItsScreen() {
        // The payload's type field picks the screen: 4 opens the letter list and 2 the trend
        // messages.
        assertEquals(LetterListActivity.class.getName(), pushed("{\"type\":4}"));
        assertEquals(TrendMessageActivity.class.getName(), pushed("{\"type\":2}"));
    }

    /** Delivers a push message as the push service broadcasts it; the screen it opened last. */
    private static String pushed(String payload) {
        Application app = RuntimeEnvironment.getApplication();
        // Earlier starts are cleared so the peeked intent can only come from this broadcast;
        // peeking leaves it in the list.
        shadowOf(app).clearNextStartedActivities();
        // The JSON goes out as bytes in the platform's default charset under the extra named
        // payload.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.soltelor").putExtra("payload", payload.getBytes()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).peekNextStartedActivity().getComponent().getClassName();
    }

    private static Fragment tab(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // Idling lets the fragment transaction started by the click commit before the content area
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shown(main);
    }

    /** The fragment of the content area that is visible. */
    private static Fragment shown(MainActivity main) {
        // Reads whichever fragment currently sits in fm_content; the assertion fails if it is
        // attached but hidden.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.fm_content);
        assertTrue(f.isVisible());
        return f;
    }
}
