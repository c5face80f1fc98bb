/*
 * Tests the user SDK's public static calls against a replacement user server registered under the
 * SDK's host. The calls cover sign-up, login, binds, email, password, profile, levels, ranks,
 * tasks, presents and reports. Every call goes through call, which hands over a Got listener and
 * runs the main looper until its single result arrives, so asynchronous answers are checked in
 * order. setUp registers a fresh server and clears local users before each test, so accounts,
 * tokens and binds never carry over. Result codes are compared as numbers, and cache state is
 * checked through CacheStore.
 */
package com.ellaza.user.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellaza.user.api.model.BindUserModel;
import com.ellaza.user.api.model.EmailModel;
import com.ellaza.user.api.model.LevelModel;
import com.ellaza.user.api.model.PresentExchangeModel;
import com.ellaza.user.api.model.PresentModel;
import com.ellaza.user.api.model.PresentResultModel;
import com.ellaza.user.api.model.RankModel;
import com.ellaza.user.api.model.ReportModel;
import com.ellaza.user.api.model.ReportResultModel;
import com.ellaza.user.api.model.SimpleResultModel;
import com.ellaza.user.api.model.TaskCompleteModel;
import com.ellaza.user.api.model.TaskModel;
import com.ellaza.user.api.model.UserIntegrateModel;
import com.ellaza.user.api.model.UserModel;
import com.ellaza.user.api.model.VertifyUserModel;
import com.ellaza.user.api.model.enumBindStatus;
import com.ellaza.user.api.model.enumBindType;
import com.ellaza.user.api.model.enumReportDescription;
import com.ellaza.user.api.model.enumReportIdentification;
import com.ellaza.user.api.model.enumTaskIdentification;
import com.ellaza.user.internal.CacheStore;
import com.ellaza.user.internal.JsonUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;
import replacement.UserServer;

/**
 * The user SDK's public calls, as a caller makes them, against the replacement user server.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings({ "rawtypes", "unchecked" })
public class UserApiTest {
    // An account and password that pass the SDK's format checks; malformed ones are refused with
    // 4001 or 4002.
    private static final String MAIL = "li@mail.example";
    private static final String PW = "secret1";

    @Before
    public void setUp() throws IOException {
        // A fresh server knows no accounts or tokens, and it starts user ids again from 1.
        ReplacementServer.register(UserServer.HOST, new UserServer());
        AuthorizeManager.init(RuntimeEnvironment.getApplication());
        // Clears any session cached by an earlier test.
        AuthorizeManager.exitLocalUsers();
    }

    @Test
    public void registerAndLogin() {
        assertEquals(200, call(l -> AuthorizeManager.register(MAIL, PW, 1, l)).code);
        // Registering the same mail again answers 409, and a login with an unregistered phone
        // number answers 1001 and leaves the user logged out.
        assertEquals(409, call(l -> AuthorizeManager.register(MAIL, PW, 1, l)).code);
        assertEquals(1001, call(l -> AuthorizeManager.login("13800000000", PW, 1, l)).code);
        assertFalse(AuthorizeManager.isLogin());
        assertEquals(200, call(l -> AuthorizeManager.login(MAIL, PW, 1, l)).code);
        assertTrue(AuthorizeManager.isLogin());
        // The first account on the fresh server gets user id 1, and that id is also written into
        // the cached token JSON.
        assertEquals("1", AuthorizeManager.getUserId());
        assertEquals(MAIL, AuthorizeManager.getLocalLoginUser().getAccount());
        assertTrue(CacheStore.read(CacheStore.KEY_TOKEN).contains("\"user_id\":\"1\""));
    }

    @Test
    public void logout() {
        login();
        assertEquals(200, call(l -> AuthorizeManager.logout(1, l)).code);
        assertFalse(AuthorizeManager.isLogin());
        assertNull(CacheStore.read(CacheStore.KEY_TOKEN));
        // Once logged out, a call that needs a session answers 4003.
        assertEquals(4003, call(l -> User.getUserInfo(1, l)).code);
    }

    /** Binds made here count as bound; one the server knows from an earlier session as unbound. */
    @Test
    public void bindUnbindAndMyBinds() throws IOException {
        login();
        assertEquals(200, call(l -> AuthorizeManager.bindUser(enumBindType.weibo, "w1", 1, l)).code);
        // Ends the local session and logs in again, so w1 now belongs to an earlier session while
        // only q2 counts as a local bind.
        AuthorizeManager.exitLocalUsers();
        login();
        assertEquals(200, call(l -> AuthorizeManager.bindUser(enumBindType.qq, "q2", 1, l)).code);
        assertEquals(1, AuthorizeManager.getLocalBindUsers().length);
        // The server lists q2, bound in this session, first, followed by w1 from the earlier
        // session.
        List<BindUserModel> binds = call(l -> User.getMyBinds(1, l)).result();
        assertEquals(2, binds.size());
        assertBind(binds.get(0), "q2", enumBindStatus.bind);
        assertBind(binds.get(1), "w1", enumBindStatus.unbind);

        // Unbinding q2 leaves no local binds, yet this session began with a mail login and stays
        // open.
        assertEquals(200, call(l -> AuthorizeManager.unbindUser(enumBindType.qq, "q2", 1, l)).code);
        assertEquals(0, AuthorizeManager.getLocalBindUsers().length);
        binds = call(l -> User.getMyBinds(1, l)).result();
        assertEquals(1, binds.size());
        assertBind(binds.get(0), "w1", enumBindStatus.unbind);
        assertTrue(AuthorizeManager.isLogin());

        // a server that no longer knows the token refuses the unbind, and the caller hears so
        assertEquals(200, call(l -> AuthorizeManager.bindUser(enumBindType.qq, "q3", 1, l)).code);
        // Replacing the server forgets every token it issued, so the next unbind answers 401.
        ReplacementServer.register(UserServer.HOST, new UserServer());
        assertEquals(401, call(l -> AuthorizeManager.unbindUser(enumBindType.qq, "q3", 1, l)).code);
    }

    @Test
    public void bindAloneLogsInAndUnbindLogsOut() {
        // With no prior login, the bind alone opens a session, and unbinding it closes that
        // session.
        assertEquals(200, call(l -> AuthorizeManager.bindUser(enumBindType.qq, "q1", 1, l)).code);
        assertTrue(AuthorizeManager.isLogin());
        assertEquals(200, call(l -> AuthorizeManager.unbindUser(enumBindType.qq, "q1", 1, l)).code);
        assertFalse(AuthorizeManager.isLogin());
    }

    @Test
    public void verifyToken() {
        login();
        // The first verify adds 5; a second one in the same session keeps the streak at 1 and adds
        // 0.
        VertifyUserModel first = call(l -> AuthorizeManager.verifyUser(1, l)).result();
        assertEquals(1, first.getContinuousLanding());
        assertEquals(5, first.getIncreased());
        VertifyUserModel again = call(l -> AuthorizeManager.verifyUser(1, l)).result();
        assertEquals(1, again.getContinuousLanding());
        assertEquals(0, again.getIncreased());
    }

    @Test
    public void emailAndForgottenPassword() {
        login();
        // A malformed address gives 4005, and reading before any address is set gives 1004. A
        // reset to an unactivated address gives 1005.
        assertEquals(4005, call(l -> AuthorizeManager.setVerifyEmailAddress("no-mail", 1, l)).code);
        assertEquals(1004, call(l -> AuthorizeManager.getVerifyEmailAddress(1, l)).code);
        assertEquals(200, call(l -> AuthorizeManager.setVerifyEmailAddress("wang@mail.example", 1, l)).code);
        EmailModel email = call(l -> AuthorizeManager.getVerifyEmailAddress(1, l)).result();
        assertEquals("wang@mail.example", email.getEmail());
        assertFalse(email.isActivated());
        assertEquals(1005, call(l -> AuthorizeManager.getPasswordByEmail("wang@mail.example", 1, l)).code);

        // Sending the verify message activates the address here, after which the reset succeeds;
        // an unknown address gives 1004.
        assertEquals(200, call(l -> AuthorizeManager.sendVerifyEmailMessage(1, l)).code);
        assertTrue(((EmailModel) call(l -> AuthorizeManager.getVerifyEmailAddress(1, l)).result()).isActivated());
        assertEquals(200, call(l -> AuthorizeManager.getPasswordByEmail("wang@mail.example", 1, l)).code);
        assertEquals(1004, call(l -> AuthorizeManager.getPasswordByEmail("zhao@mail.example", 1, l)).code);
    }

    @Test
    public void changePassword() {
        login();
        // Mismatched new passwords give 1003 and a wrong old one gives 1002. Success ends the
        // session, after which only the new password logs in.
        assertEquals(1003, call(l -> AuthorizeManager.setPassword(PW, "newpass1", "newpass2", 1, l)).code);
        assertEquals(1002, call(l -> AuthorizeManager.setPassword("wrongpw", "newpass1", "newpass1", 1, l)).code);
        assertEquals(200, call(l -> AuthorizeManager.setPassword(PW, "newpass1", "newpass1", 1, l)).code);
        assertFalse(AuthorizeManager.isLogin());
        assertEquals(1002, call(l -> AuthorizeManager.login(MAIL, PW, 1, l)).code);
        assertEquals(200, call(l -> AuthorizeManager.login(MAIL, "newpass1", 1, l)).code);
    }

    /** Only the update properties are sent; a profile with a nickname is cached as created. */
    @Test
    public void profileReadAndWrite() {
        login();
        UserModel user = call(l -> User.getUserInfo(1, l)).result();
        assertNull(user.getNickname());
        assertFalse(user.isCreateInfo());
        UserModel change = new UserModel();
        change.setNickname("Li");
        // The balance set here is not sent, so the profile read back still holds 0.
        change.setBalances(999);
        assertEquals(200, call(l -> User.setUserInfo(change, 1, l)).code);
        user = call(l -> User.getUserInfo(1, l)).result();
        assertEquals("Li", user.getNickname());
        assertEquals(0, user.getBalances());
        assertTrue(user.isCreateInfo());
        // The profile read back is cached as JSON under the user id, with the nickname quoted.
        assertTrue(CacheStore.getCache(AuthorizeManager.getUserId(), CacheStore.USER_INFO_KEY).contains("\"Li\""));
    }

    @Test
    public void levelsRankAndTop() {
        login();
        List<LevelModel> levels = call(l -> User.getLevels(1, l)).result();
        assertEquals(3, levels.size());
        assertEquals(2, levels.get(1).getLevel());
        // With no points yet there is no rank (1012); one share task then gives the only user rank
        // 1 and a balance of 5.
        assertEquals(1012, call(l -> User.getMyRank(1, l)).code);
        call(l -> Task.submitTasks(enumTaskIdentification.share, 0, 1, l));
        assertEquals(1, ((RankModel) call(l -> User.getMyRank(1, l)).result()).getRank());
        List<UserIntegrateModel> top = call(l -> User.getTopUsers(1, l)).result();
        assertEquals(1, top.size());
        assertEquals(AuthorizeManager.getUserId(), top.get(0).getUserId());
        assertEquals(5, top.get(0).getBalances());
    }

    @Test
    public void tasks() {
        login();
        List<TaskModel> tasks = call(l -> Task.getTasks(1, l)).result();
        // Index 2 of the task list is the complete-info task; it pays 20 once, and a second submit
        // answers 1041.
        assertEquals(enumTaskIdentification.complete_info, tasks.get(2).getIdentification());
        ReportResultModel done = call(l -> Task.submitTasks(tasks.get(2), 0, 1, l)).result();
        assertEquals(20, done.getBalances());
        assertEquals(1041, call(l -> Task.submitTasks(tasks.get(2), 0, 1, l)).code);
        // A share with count 2 brings the balance to 30, and my tasks then show it at index 1 with
        // that count.
        done = call(l -> Task.submitTasks(enumTaskIdentification.share, 2, 1, l)).result();
        assertEquals(30, done.getBalances());
        List<TaskCompleteModel> mine = call(l -> Task.getMyTasks(1, l)).result();
        assertEquals(2, mine.size());
        assertEquals(enumTaskIdentification.share, mine.get(1).getIdentification());
        assertEquals(2, mine.get(1).getCount());
    }

    /** A session of two hours left in the cache is submitted as two online hours. */
    @Test
    public void onlineTimeTask() {
        login();
        Task.OnlineTaskCache last = new Task.OnlineTaskCache();
        // Writes a session of 125 minutes ending now into the online cache, which counts as 2
        // whole hours.
        last.mLastLoginTime = new Date(System.currentTimeMillis() - 125 * 60000L);
        last.mLastLogoutTime = new Date();
        CacheStore.put(AuthorizeManager.getUserId(), CacheStore.KEY_ONLINE, JsonUtils.toJson(last));

        // openProjectTask takes only the listener. Afterwards the first of my tasks is continuous
        // landing with count 2, matching the cached online hours.
        Got opened = call(l -> Task.openProjectTask(l));
        assertEquals(200, opened.code);
        assertEquals(1, ((VertifyUserModel) opened.result()).getContinuousLanding());
        assertEquals(2, Task.getOnlineProjectTask().getOnlineTime());
        assertEquals(1, Task.getOnlineProjectTask().getContinuedDay());
        List<TaskCompleteModel> mine = call(l -> Task.getMyTasks(1, l)).result();
        assertEquals(enumTaskIdentification.continuous_landing, mine.get(0).getIdentification());
        assertEquals(2, mine.get(0).getCount());
        // Closes the online task that openProjectTask started.
        Task.closeProjectTask();
    }

    @Test
    public void presents() {
        login();
        List<PresentModel> gifts = call(l -> Present.getPresents(1, l)).result();
        PresentModel cup = gifts.get(0), car = gifts.get(1);
        // With no points the cup cannot be drawn (1032). After a share with count 8, one draw wins
        // and leaves 20, and a second cup draw answers 1033. A car draw loses with 1034 yet still
        // returns a balance, 10.
        assertEquals(1032, call(l -> Present.lotteryPresent(cup, 1, l)).code);
        call(l -> Task.submitTasks(enumTaskIdentification.share, 8, 1, l));
        PresentResultModel won = call(l -> Present.lotteryPresent(cup, 1, l)).result();
        assertEquals(20, won.getBalances());
        assertEquals(1033, call(l -> Present.lotteryPresent(cup, 1, l)).code);
        Got lost = call(l -> Present.lotteryPresent(car, 1, l));
        assertEquals(1034, lost.code);
        assertEquals(10, ((PresentResultModel) lost.result()).getBalances());
        List<PresentExchangeModel> mine = call(l -> Present.getMyPresents(1, l)).result();
        // Only the won cup is listed among my presents.
        assertEquals(1, mine.size());
        assertEquals(cup.getId(), mine.get(0).getPresentId());
    }

    @Test
    public void reports() {
        // A report is accepted even before login.
        assertEquals(200, call(l -> Report.submitReport(report(enumReportIdentification.traffic_jam, 39.9), 1, l)).code);
        login();
        // All reports share longitude 116.4 and differ in latitude. The near query at 39.9 with
        // 1000 returns the jams at 39.9 and 39.905, leaving out the accident by kind and the jam
        // at 40.5 by distance.
        ReportModel heavy = report(enumReportIdentification.traffic_jam, 39.905);
        heavy.setDescription(enumReportDescription.heavy);
        assertEquals(2, ((ReportResultModel) call(l -> Report.submitReport(heavy, 1, l)).result()).getBalances());
        call(l -> Report.submitReport(report(enumReportIdentification.accident, 39.9), 1, l));
        call(l -> Report.submitReport(report(enumReportIdentification.traffic_jam, 40.5), 1, l));

        List<ReportModel> near = call(l -> Report.getNearReports(enumReportIdentification.traffic_jam, 116.4, 39.9, 1000, 1, l)).result();
        assertEquals(2, near.size());
        assertEquals(enumReportDescription.unknown, near.get(0).getDescription());
        assertEquals(enumReportDescription.heavy, near.get(1).getDescription());
    }

    /** Format errors are answered later on the main thread, without a request. */
    @Test
    public void invalidAccountOrPasswordRejected() {
        // Got is passed directly rather than through call, so the test can see that no result has
        // arrived before the looper runs.
        Got bad = new Got();
        AuthorizeManager.register("li", PW, 1, (OnResultListener) bad);
        assertFalse(bad.done);
        assertEquals(4001, bad.await().code);
        assertEquals(4002, call(l -> AuthorizeManager.login(MAIL, "12345", 1, l)).code);
        // A 21-character password is also refused with 4002; the account was never registered, so
        // a well-formed login answers 1001.
        assertEquals(4002, call(l -> AuthorizeManager.register("13800000000", "123456789012345678901", 1, l)).code);
        assertEquals(1001, call(l -> AuthorizeManager.login(MAIL, PW, 1, l)).code);
    }

    /** A session restored from the cache whose token the server does not know ends on the 401. */
    @Test
    public void unauthorizedClearsToken() {
        // Written before init, so init restores a session from this token.
        CacheStore.write(CacheStore.KEY_TOKEN, "{\"token\":\"old\",\"user_id\":\"1\"}");
        AuthorizeManager.init(RuntimeEnvironment.getApplication());
        assertTrue(AuthorizeManager.isLogin());
        assertEquals(401, call(l -> AuthorizeManager.verifyUser(1, l)).code);
        assertFalse(AuthorizeManager.isLogin());
        assertNull(CacheStore.read(CacheStore.KEY_TOKEN));
    }

    @Test
    public void resultCodesAndTexts() {
        call(l -> AuthorizeManager.register(MAIL, PW, 1, l));
        // getErrorInfo turns a code into text; a code without its own text, such as 7, gets a
        // fallback containing the number.
        Got wrong = call(l -> AuthorizeManager.login(MAIL, "secret2", 1, l));
        assertEquals(1002, wrong.code);
        assertEquals("密码错误", ((SimpleResultModel) wrong.result()).getMessage());
        assertEquals("未中奖", OnResultListener.getErrorInfo(1034));
        assertEquals("网络异常，请检查网络是否正常", OnResultListener.getErrorInfo(-1));
        assertEquals("未知错误(7)", OnResultListener.getErrorInfo(7));
    }

    @Test
    public void cancelledListenerGetsNoResult() {
        // Cancelled before the looper has run. A later request's full round trip gives the first
        // answer time to arrive, yet done stays false.
        Got cancelled = new Got();
        User.getTopUsers(1, (OnResultListener) cancelled);
        cancelled.setCancel();
        assertEquals(200, call(l -> User.getTopUsers(2, l)).code);
        assertFalse(cancelled.done);
    }

    private static void login() {
        // The register result is ignored, since it may answer 409 when the account already exists;
        // only the login must succeed.
        call(l -> AuthorizeManager.register(MAIL, PW, 1, l));
        assertEquals(200, call(l -> AuthorizeManager.login(MAIL, PW, 1, l)).code);
    }

    private static ReportModel report(enumReportIdentification kind, double lat) {
        ReportModel report = new ReportModel();
        report.setIdentification(kind);
        report.setLat(lat);
        report.setLon(116.4);
        return report;
    }

    private static void assertBind(BindUserModel bind, String id, enumBindStatus status) {
        assertEquals(id, bind.getBindId());
        assertEquals(status, bind.getBindStatus());
    }

    // Lets each test pass an SDK call as a lambda that receives the listener.
    private interface Call {
        void run(OnResultListener l);
    }

    // A fresh Got for each call, so each listener holds exactly one result.
    private static Got call(Call call) {
        Got got = new Got();
        call.run(got);
        return got.await();
    }

    /** Keeps the one result; await runs the main looper until it has come. */
    private static class Got extends OnResultListener<Object> {
        boolean done;
        int code;
        Object result;

        @Override
        public void onResult(int requestCode, int resultCode, Object result) {
            this.done = true;
            this.code = resultCode;
            this.result = result;
        }

        <R> R result() {
            return (R) result;
        }

        Got await() {
            // Gives up with a "no result" failure after 10 s of wall-clock time.
            long end = System.currentTimeMillis() + 10000;
            while (!done) {
                assertTrue("no result", System.currentTimeMillis() < end);
                // Runs pending main-looper work, where results are delivered; the short sleep
                // gives any background thread time to produce the answer.
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return this;
        }
    }
}
