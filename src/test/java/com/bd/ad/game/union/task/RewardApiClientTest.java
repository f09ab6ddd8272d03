package com.bd.ad.game.union.task;

import android.app.Application;
import android.os.Message;

import com.bd.ad.game.union.AppStart;
import com.bd.ad.game.union.login.request.LoginRequester;
import com.bd.ad.game.union.login.request.model.LoginParams;
import com.bd.ad.game.union.login.request.model.LoginRequestData;
import com.bd.ad.game.union.model2.Account;
import com.bd.ad.game.union.model2.Achievement;
import com.bd.ad.game.union.model2.Banner;
import com.bd.ad.game.union.model2.BaseModel;
import com.bd.ad.game.union.model2.Campaign;
import com.bd.ad.game.union.model2.Detail;
import com.bd.ad.game.union.model2.Notice;
import com.bd.ad.game.union.model2.Prize;
import com.bd.ad.game.union.model2.Result;
import com.bd.ad.game.union.standin.StandInServer;
import com.bd.ad.game.union.task.request.NewTitleRequest;
import com.bd.ad.game.union.task.request.TitleListRequest;
import com.bd.ad.game.union.task.request.UseTitleRequest;
import com.bytedance.common.utility.b.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Every request the app sends to the game-union and account hosts, answered by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RewardApiClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RewardApiClient client = new RewardApiClient(app);
    private StandInServer.User user;
    private d.a callback;
    /**
     * reply is a field because the callback lambda assigns it and a lambda cannot assign a local
     * variable.
     */
    private Message reply;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        user = StandInServer.newUser();
    }

    /** Launches a request, waits for the handler's message, and checks it succeeded. */
    private Object send(Consumer<d> launch) throws Exception {
        // Cleared before each launch, so the wait cannot be met by the previous request's message.
        reply = null;
        // Message.obtain(msg) copies the message, because the one the handler delivers may be
        // recycled once dispatch returns.
        callback = msg -> reply = Message.obtain(msg);
        launch.accept(new d(callback));
        // The reply must arrive within 5000 ms or the test fails here.
        assertTrue(AppStart.settle(() -> reply != null, 5000));
        // A what other than 10 fails here, before the caller reads obj.
        assertEquals(10, reply.what);
        return reply.obj;
    }

    /** The request the server got last for the path, checked for the user's open-id and access-token headers. */
    private Map<String, String> sentWithHeaders(String path) {
        RecordedRequest request = StandInServer.lastRequest(path);
        assertEquals(user.openId, request.getHeader("open-id"));
        assertEquals(user.token, request.getHeader("access-token"));
        // Returns the request's parameters as StandInServer.params parses them, so callers can
        // check single keys.
        return StandInServer.params(request);
    }

    /**
     * Generic so the caller keeps the concrete model type after the user's id and token are set.
     */
    private <T extends BaseModel> T of(T model) {
        model.userId = user.openId;
        model.token = user.token;
        return model;
    }

    @Test
    public void everyTaskFillsItsModelFromTheReplyAndSendsTheUsersHeaders() throws Exception {
        // The user's game open id is sent as uid by the game-scoped requests below and must come
        // back as the game_open_id parameter.
        String game = user.gameOpenId();
        Achievement bonus = of(new Achievement());
        send(h -> client.launchDailyBonusTask(app, h, bonus));
        sentWithHeaders("/bonus");
        assertEquals("Daily reward", bonus.dailyReward.title);
        assertFalse(bonus.dailyReward.drawn);
        assertEquals(2, bonus.randomReward.id);

        Banner boost = of(new Banner());
        boost.uid = game;
        send(h -> client.launchCoinTask(h, boost));
        assertEquals(game, sentWithHeaders("/boost").get("game_open_id"));
        assertEquals(StandInServer.BOOST_COIN, boost.coin);

        Prize prize = of(new Prize());
        prize.uid = game;
        prize.rewardId = 1;
        send(h -> client.launchBonusListTask(app, h, prize));
        // rewardId 1 goes out as bonus_id "1"; parameters are compared as strings.
        assertEquals("1", sentWithHeaders("/receive_bonus").get("bonus_id"));
        assertEquals("U-coins", prize.items.get(0).name);
        assertEquals("20", prize.items.get(0).count);

        Campaign tools = of(new Campaign());
        send(h -> client.launchToolListTask(app, h, tools));
        sentWithHeaders("/tool");
        assertEquals(3, tools.tools.size());
        assertEquals(20, tools.tools.get(0).coin);

        Notice exchange = of(new Notice());
        exchange.uid = game;
        // Uses the first tool's id from the tool list reply above, so this request depends on that
        // one; it must go out as tool_id "11".
        exchange.toolId = tools.tools.get(0).id;
        send(h -> client.launchToolTask(h, exchange));
        assertEquals("11", sentWithHeaders("/exchange_tool").get("tool_id"));

        Account account = of(new Account());
        send(h -> client.launchUserProfileTask(h, account));
        sentWithHeaders("/user");
        // The expected total is written 10 + 20 - 20, matching the 20 U-coins received through
        // /receive_bonus and the 20-coin tool exchanged through /exchange_tool earlier in this
        // test, so those calls must stay before this one.
        assertEquals(10 + 20 - 20, account.coin);
        assertEquals(user.nickname, account.nickname);

        Result accounts = of(new Result());
        send(h -> client.launchAccountListTask(h, accounts));
        sentWithHeaders("/binding_account");
        assertEquals(game, accounts.entries.get(0).uid);

        TitleListRequest titles = of(new TitleListRequest());
        titles.uid = game;
        // The title requests go through the generic client.send and fill their own fields from the
        // reply, like the model tasks above.
        send(h -> client.send(h, titles));
        assertEquals(game, sentWithHeaders("/title").get("game_open_id"));
        assertEquals(3, titles.titles.size());
        assertTrue(titles.titles.get(0).obtained);
        assertEquals("3/10", titles.titles.get(2).progress);

        NewTitleRequest newTitles = of(new NewTitleRequest());
        newTitles.uid = game;
        send(h -> client.send(h, newTitles));
        sentWithHeaders("/new_title");
        assertEquals(30, newTitles.coin);
        assertEquals(2, newTitles.titles.size());

        UseTitleRequest use = of(new UseTitleRequest());
        use.uid = game;
        use.titleId = "2";
        send(h -> client.send(h, use));
        assertEquals("2", sentWithHeaders("/use_title").get("title_id"));

        Detail conf = of(new Detail());
        send(h -> client.launchActivityTask(h, conf));
        sentWithHeaders("/app_conf");
        assertEquals(2, conf.cards.size());
        assertTrue(conf.owner.downloadUrl.endsWith("/download/game.apk"));
    }

    @Test
    public void loginRequestGoesOutWithTheCommonParamsAndCookiesAndFillsTheUser() throws Exception {
        // A CookieManager is installed only when no default handler exists, so one set earlier in
        // the process is kept.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
        // The sid cookie is stored for the server's base URL as if the server had set it, so the
        // login request must send it in its Cookie header.
        CookieHandler.getDefault().put(URI.create(System.getProperty("union.server") + "/"),
                Collections.singletonMap("Set-Cookie", Collections.singletonList("sid=s1; Path=/")));

        // The login result is the obj of the handler's message, cast to LoginRequestData.
        LoginRequestData data = (LoginRequestData) send(h -> new LoginRequester(app)
                .requestLogin(h, "auth-1", LoginParams.LoginType.LOGIN_TYPE_DY));
        RecordedRequest request = StandInServer.lastRequest("/light_game/authorized_login");
        Map<String, String> params = StandInServer.params(request);
        assertEquals("auth-1", params.get("code"));
        assertEquals("DOUYIN_AUTH", params.get("login_type"));
        // client_key, device_platform and aid are not passed by the call, so they must come from
        // the parameters the login path adds to every request.
        assertEquals("YOUR_DOUYIN_CLIENT_KEY", params.get("client_key"));
        assertEquals("android", params.get("device_platform"));
        assertNotNull(params.get("aid"));
        assertTrue(request.getHeader("Cookie").contains("sid=s1"));

        // The token must equal the one the server holds for the returned user id, which shows the
        // user was filled from the reply.
        assertEquals(StandInServer.user(data.user.userId).token, data.user.token);
        assertEquals("DOUYIN_AUTH", data.user.loginType);
    }
}
