/*
 * Calls each network request class once through the app's own entry points against the backend
 * that AppRunner starts, and checks the errors that callers branch on. The backend is started once
 * for the class. Each test then swaps RxAndroid's main-thread scheduler for a trampoline,
 * initialises RequestLinkService and clears the access token. Because of that reset, every test
 * begins signed out and must call login first, which stores a token that later requests use.
 * Results are taken synchronously with blockingAwait or blockingGet, and errorOf turns a failing
 * Completable into its message.
 */
package ru.dalviza.sotalcloud.Net;

import android.content.Context;

import io.reactivex.Completable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import ru.dalviza.sotalcloud.AppRunner;
import ru.dalviza.sotalcloud.Login.NarRegistrationRequest;
import ru.dalviza.sotalcloud.Login.NarResetPasswordRequest;
import ru.dalviza.sotalcloud.Menu.Assets.BaseVideoAsset;
import ru.dalviza.sotalcloud.Menu.Assets.Channel;
import ru.dalviza.sotalcloud.Menu.Assets.Movie;
import ru.dalviza.sotalcloud.Menu.Assets.Origin;
import ru.dalviza.sotalcloud.Menu.Assets.Record;
import ru.dalviza.sotalcloud.Menu.Assets.Schedule;
import ru.dalviza.sotalcloud.Menu.Assets.SeriesPackage;
import ru.dalviza.sotalcloud.Menu.Assets.Structure;
import ru.dalviza.sotalcloud.Utility.Data.DataManager;
import ru.dalviza.sotalcloud.Utility.Data.JSON;
import ru.dalviza.sotalcloud.Utility.FilesUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Each request class once against the backend stand-in, through the app's own calls, plus the error
 * paths the callers branch on.
 */
@RunWith(RobolectricTestRunner.class)
public class NetRequestsTest
{
    /**
     * The credentials of an account the backend accepts; login() uses them to get a token.
     */
    private static final String MSISDN = "994501112233", PASSWORD = "secret11";
    /**
     * An absolute login address; RequestUtility.serverUrl redirects its host to the test server
     * and keeps the path.
     */
    private static final String NAR_LOGIN = "https://discovery-ams.example/nar/v1/login";
    private Context context;

    @BeforeClass
    public static void startBackend() throws Exception
    {
        // Started once for all tests in the class instead of before each test.
        AppRunner.startBackend();
    }

    @AfterClass
    public static void stopBackend()
    {
        // Undoes the scheduler override from setUp so it does not leak into other test classes in
        // the same JVM.
        RxAndroidPlugins.reset();
    }

    @Before
    public void setUp()
    {
        // With the trampoline, work aimed at the Android main thread runs at once on the calling
        // thread, so blocking calls return without a looper being drained.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        context = RuntimeEnvironment.getApplication();
        RequestLinkService.instance.initialize(context);
        // Clears any token left by an earlier test; the missing-token check in
        // serverSettingAndErrors depends on this.
        RequestFunction.setAccessToken(null);
    }

    private void login(String msisdn, String password)
    {
        // The operator-list callback is ignored; blockingAwait rethrows the error if the login
        // fails.
        new AuthorizationRequest(context).loginV2NAR(operators -> { }, RequestSource.simple("msisdn", msisdn, "password", password)).blockingAwait();
    }

    private static String errorOf(Completable completable)
    {
        // In RxJava 2, Completable.blockingGet returns the terminating Throwable, or null on
        // success, which the next line rejects.
        Throwable error = completable.blockingGet();
        assertNotNull("expected an error", error);
        return error.getMessage();
    }

    @Test
    public void serverSettingAndErrors() throws Exception
    {
        // The fixed address is sent to the stand-in; path and query are kept.
        assertEquals("/nar/v1/login", RequestUtility.serverUrl(NAR_LOGIN).encodedPath());
        assertEquals("127.0.0.1", RequestUtility.serverUrl(NAR_LOGIN).host());

        // Wrong password: checkError(false) hands the error body on, the default turns it into the message.
        JSON body = RequestFunction.post(NAR_LOGIN).checkError(false).apply(RequestSource.simple("msisdn", MSISDN, "password", "wrong1"));
        assertEquals("invalid subscriber nar password", body.getJSON("error").getString("message"));
        try
        {
            // With the default checking, the same response is thrown, carrying the server's error
            // message as the exception message.
            RequestFunction.post(NAR_LOGIN).apply(RequestSource.simple("msisdn", MSISDN, "password", "wrong1"));
            fail();
        }
        catch (Exception e)
        {
            assertEquals("invalid subscriber nar password", e.getMessage());
        }
        assertNotNull(errorOf(new AuthorizationRequest(context).loginV2NAR(operators -> { }, RequestSource.simple("msisdn", MSISDN, "password", "wrong1"))));

        // Missing token, then a good login, then an expired token.
        assertNotNull(errorOf(Favorite.update()));
        login(MSISDN, PASSWORD);
        // A successful login stores the token under this key through DataManager.
        assertNotNull(DataManager.loadData(context, "Authorisation token"));
        Favorite.update().blockingAwait();
        // The token is still stored on the client but the server now rejects it, so the same call
        // fails again.
        BackendServer.expireTokens();
        assertNotNull(errorOf(Favorite.update()));
    }

    @Test
    public void contentAfterLogin() throws Exception
    {
        login(MSISDN, PASSWORD);
        // What ModuleController.prepareRequest runs.
        Favorite.update().andThen(CategoryRequest.update()).andThen(Origin.load()).andThen(OperatorInfoRequest.loadAndApply()).blockingAwait();
        Structure structure = Structure.load().blockingGet();
        assertTrue(structure.menuInfoList != null && structure.menuInfoList.length() > 0);
        OperatorInfoRequest.create().saveLanguageToOperatorNar("RU").blockingAwait();
        assertNotNull(FilesUtility.prepareJsonFromUrl(context, "https://sheets.googleapis.com/v4/spreadsheets/SPREADSHEET_ID/values/locale?key=API_KEY", "locale_test.json"));

        List<BaseVideoAsset> channels = AssetRequest.load().type("channel").limit(null).getThreadRequest().blockingGet();
        assertTrue(channels.get(0) instanceof Channel);
        assertFalse(AssetRequest.load().type("movie").getThreadRequest().blockingGet().isEmpty());
        assertFalse(AssetRequest.load().useV2(true).type("channel").orderBy("lcn").limit(null).getThreadRequest().blockingGet().isEmpty());
        assertFalse(CategoryRequest.search("movies").getThreadRequest().blockingGet().isEmpty());
        assertFalse(GenreRequest.all().getThreadRequest().blockingGet().isEmpty());
        BannerRequest.load().getThreadRequest().blockingGet();
        List<Channel> epg = ChannelRequest.load().loadNextPrograms(3).getThreadRequest().blockingGet();
        assertFalse(epg.get(0).scheduleList.isEmpty());
        assertFalse(ChannelRequest.load().useV2(true).loadNextPrograms(3).getThreadRequest().blockingGet().get(0).scheduleList.isEmpty());
        ScheduleRequest.load().loadOldPrograms().catchUpRequired(true).getThreadRequest().blockingGet();
        List<BaseVideoAsset> found = AssetRequest.search().category("movies").limit(2).getThreadRequest().blockingGet();
        // The result must be non-empty and may not exceed the limit of 2.
        assertTrue(!found.isEmpty() && found.size() <= 2);

        // Favourites, bookmarks, purchases.
        Movie movie = (Movie) AssetRequest.load().type("movie").getThreadRequest().blockingGet().get(0);
        // Flips the state, which works whichever state the movie starts in.
        Favorite.change(movie.id, !movie.isFavorite()).blockingAwait();
        // two removals of one favourite in flight both complete
        Favorite.change(movie.id, true).blockingAwait();
        // mergeArray runs both removals at once; the timed blockingAwait returns false instead of
        // hanging if either of them never completes.
        assertTrue(Completable.mergeArray(Favorite.change(movie.id, false), Favorite.change(movie.id, false)).blockingAwait(10, TimeUnit.SECONDS));
        assertFalse(Favorite.isFavorite(movie.id));
        LastWatchedRequest.addBookmark(movie, 10).blockingAwait();
        PurchaseRequest.update(movie).getThreadRequest().blockingGet();

        // Streams: a channel plays; a paid movie gives "no entitlement".
        Channel channel = (Channel) channels.get(0);
        // a mixed list keeps only the asked asset type
        assertEquals(Collections.singletonList(movie), AssetRequest.filterFunction(Movie.class).apply(Arrays.asList(channel, movie)));
        StreamRequest.loadStreamRequest(context, channel).blockingAwait();
        assertNotNull(channel.streamUrl);
        BaseVideoAsset paid = null;
        // Keeps the last non-free movie in the list; if there is none, paid stays null.
        for (BaseVideoAsset asset : AssetRequest.load().type("movie,package").limit(null).getThreadRequest().blockingGet())
            if (asset instanceof Movie && !asset.isFree)
                paid = asset;
        assertTrue(errorOf(StreamRequest.loadStreamRequest(context, paid)).contains("no entitlement"));

        // Series episodes.
        SeriesPackage series = (SeriesPackage) AssetRequest.load().type("series").getThreadRequest().blockingGet().get(0);
        series.loadEpisodesRequest().blockingAwait();
        assertFalse(series.seasonList.get(0).episodeList.isEmpty());

        // Parental control: the wrong pin is the message the caller compares.
        ParentalControlRequest parental = new ParentalControlRequest();
        parental.checkState().blockingGet();
        // ignoreElement drops the success value, so blockingGet yields the error whose message is
        // compared.
        assertEquals("invalid pin", parental.checkPin("9999").ignoreElement().blockingGet().getMessage());

        // Records: record a coming show, see it, delete it.
        assertTrue(RecordRequest.limit().blockingGet() != null);
        Schedule show = null;
        // Keeps the last schedule that has not started yet, since only a coming show is recorded
        // here.
        for (Schedule schedule : epg.get(0).scheduleList)
            if (!schedule.range.isStarted())
                show = schedule;
        assertNotNull(show);
        RecordRequest.recordShow(show).blockingAwait();
        assertTrue(RecordRequest.isRecording(show));
        // Deletes each scheduled record that matches the show, so the check below sees none left.
        for (Record record : RecordRequest.load().scheduled().getThreadRequest().blockingGet())
            if (record.isEquals(show))
                RecordRequest.deleteRecord(record).blockingAwait();
        assertFalse(RecordRequest.isRecording(show));
    }

    @Test
    public void registrationAndPasswordReset() throws Exception
    {
        final String msisdn = "994505556677";
        JSONObject user = new JSONObject().put("msisdn", msisdn).put("password", "first123").put("language", "EN");
        NarRegistrationRequest registration = new NarRegistrationRequest(context);
        // The callback answers the SMS-code prompt; a fixed code that was never issued must be
        // refused with this message.
        assertEquals("invalid registration code", errorOf(registration.startRegister(RequestSource.single("user", user), emitter -> emitter.onSuccess("000000"))));
        registration.startRegister(RequestSource.single("user", user), emitter -> emitter.onSuccess(BackendServer.lastSmsCode(msisdn))).blockingAwait();
        login(msisdn, "first123");

        // The callback answers the prompt with the code the backend recorded for this number and
        // the new password.
        new NarResetPasswordRequest(context).startResetPassword(RequestSource.single("user", new JSONObject().put("msisdn", msisdn)), emitter -> {
            NarResetPasswordRequest.SMSCodeAndNewPassword answer = new NarResetPasswordRequest.SMSCodeAndNewPassword();
            answer.smscode = BackendServer.lastSmsCode(msisdn);
            answer.password = "second123";
            emitter.onSuccess(answer);
        }).blockingAwait();
        // Succeeds only if the new password is now the one in force, because login rethrows a
        // rejected attempt.
        login(msisdn, "second123");
    }
}
