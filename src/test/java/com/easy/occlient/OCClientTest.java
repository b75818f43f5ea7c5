/*
 * Starts an OCServer on a temporary data folder before each test, writes schema, preload and asset
 * records and served files into it, and points OCUtil's support directory at a fresh folder so
 * each test begins with no cache or downloads. Tests drive OCClient through Result callbacks and
 * check the returned objects, the files written under the support directory, and the fallback to
 * saved records when the server refuses the signature or is stopped. Rewriting a record between
 * calls is how a test changes what the server returns.
 */
package com.easy.occlient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.easy.occlient.net.AsyncCallback;
import com.easy.occlient.net.Downloader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.OCServer;

/**
 * OCClient's jobs against the stand-in content server, on records that each test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class OCClientTest {
    /**
     * Template for one binding: %1$s fills arbindingId b-%1$s, name, contentName %1$s.ezp,
     * targetName and target, and %2$s fills contentId. format(BINDING, "poster", "c1") gives
     * target poster, contentName poster.ezp and contentId c1.
     */
    private static final String BINDING = "{'arbindingId':'b-%1$s','contentUrl':'','crsId':'crs','name':'%1$s',"
            + "'targetType':'image','contentName':'%1$s.ezp','contentId':'%2$s','created':1,'targetModified':1,"
            + "'modified':1,'targetUrl':'','active':'1','contentModified':1,'targetName':'%1$s','target':'%1$s'}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File dataDir;
    private OCServer server;

    @Before
    public void setUp() throws IOException {
        dataDir = tmp.newFolder("data");
        // OCUtil is shared across tests, so this reset keeps one test's cache file and downloads
        // from reaching the next.
        OCUtil.getInstent().supportDirectory = tmp.newFolder("support").getPath();
        // Schema s1 binds poster to content c1 and door to content c2; only c1 gets an asset
        // record below.
        write("startschema/s1.json", "{'startSchemaId':'s1','name':'Lobby','crsIdToStart':'[]','created':1,'modified':1,"
                + "'active':'1','loadTargets':'true','loadARBindings':'true','arbindingArray':'[]','arBindings':["
                + String.format(BINDING, "poster", "c1") + "," + String.format(BINDING, "door", "c2") + "]}");
        write("preload/s1.json", "{'startSchemaId':'s1','name':'Lobby','created':1,'modified':1,'active':'1',"
                + "'loadTargets':'true','loadARBindings':'true','crsIdToStart':'[]','arbindingArray':'[]',"
                + "'targets':[{'targetId':'t1','image':'${base}/files/t1.jpg'},{'targetId':'t2','image':'${base}/files/t2.jpg'}]}");
        writeAsset(1);
        write("files/t1.jpg", "image of t1");
        write("files/c1.ezp", "scene one");
        // 0 is passed as the port; clients read the port in use from getPort.
        server = startServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private OCServer startServer(int port) throws IOException {
        // Accepts key k with secret s; a client built with another secret, such as wrong, is
        // refused.
        OCServer started = new OCServer(port, dataDir, "k", "s");
        started.start();
        return started;
    }

    private void write(String name, String content) throws IOException {
        File file = new File(dataDir, name);
        file.getParentFile().mkdirs();
        // Every single quote becomes a double quote, so records need no escaping but content can
        // hold no literal single quote.
        Files.write(file.toPath(), content.replace('\'', '"').getBytes("UTF-8"));
    }

    private void writeAsset(long modified) throws IOException {
        write("assetslibrary/c1.json", "{'resourceUrl':'${base}/files/c1.ezp','created':1,'modified':" + modified
                + ",'contentId':'c1','fileType':'ezp','fileSize':9,'key':'c1.ezp','active':'1'}");
    }

    private OCClient client(String secret) {
        OCClient client = new OCClient();
        client.setServerAddress("http://127.0.0.1:" + server.getPort() + "/api/v1/");
        // The key stays k; only the secret varies, which is how the refused case is made.
        client.setServerAccessKey("k", secret);
        return client;
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    /** Waits for one callback; data is what onSuccess gave, cause what onFail gave. */
    static class Result<T> implements AsyncCallback<T> {
        final CountDownLatch done = new CountDownLatch(1);
        T data;
        Throwable cause;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done.countDown();
        }

        @Override
        public void onFail(Throwable cause) {
            this.cause = cause;
            done.countDown();
        }

        @Override
        public void onProgress(String tag, float progress) {
        }

        Result<T> await() throws InterruptedException {
            // Fails the test after 20 seconds without a callback instead of hanging; returns this
            // so callers read data or cause in one expression.
            assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    private Result<OCSchema> loadSchema(OCClient client, String id) throws InterruptedException {
        Result<OCSchema> result = new Result<OCSchema>();
        client.loadStartSchema(id, result);
        return result.await();
    }

    private Result<OCPreload> preload(OCClient client, String id) throws InterruptedException {
        Result<OCPreload> result = new Result<OCPreload>();
        client.preloadForStartSchema(id, result);
        return result.await();
    }

    private Result<OCARAsset> loadAsset(OCClient client, String id) throws InterruptedException {
        Result<OCARAsset> result = new Result<OCARAsset>();
        client.loadARAsset(id, result);
        return result.await();
    }

    @Test
    public void loadStartSchemaGivesTheSchemaAndItsBindings() throws Exception {
        OCSchema schema = loadSchema(client("s"), "s1").data;
        assertEquals("Lobby", schema.getName());
        assertEquals(2, schema.getArBindings().size());
        assertEquals("poster", schema.getArBindings().get(0).getTarget());
        assertEquals("c1", schema.getArBindings().get(0).getContentId());
        assertEquals("door", schema.getArBindings().get(1).getTarget());
        assertEquals("c2", schema.getArBindings().get(1).getContentId());
    }

    @Test
    public void preloadAndTargetImageDownload() throws Exception {
        OCClient client = client("s");
        OCPreload preload = preload(client, "s1").data;
        assertEquals(2, preload.getTargets().size());
        OCARTarget target = preload.getTargets().get(0);
        assertEquals("t1", target.getTargetId());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/t1.jpg", target.getImageUrl());

        Result<OCARTarget> downloaded = new Result<OCARTarget>();
        client.downloadImageForARTarget(target, downloaded);
        // The downloaded target carries the file's bytes as its image, and the same bytes sit at
        // its local path, named by targetId.
        assertEquals("image of t1", new String(downloaded.await().data.getImage(), "UTF-8"));
        assertEquals("image of t1", read(target.getLocalAbsolutePath()));

        OCARTarget missing = preload.getTargets().get(1);
        Result<OCARTarget> failed = new Result<OCARTarget>();
        client.downloadImageForARTarget(missing, failed);
        // t2.jpg was never written, so the download fails and no file is left at t2's path.
        assertTrue(failed.await().cause != null);
        assertFalse(new File(missing.getLocalAbsolutePath()).exists());
    }

    @Test
    public void loadARAssetDownloadsOnlyWhenModifiedChanges() throws Exception {
        OCClient client = client("s");
        OCARAsset asset = loadAsset(client, "c1").data;
        assertEquals("scene one", read(asset.getLocalAbsolutePath()));

        // The served file changes but the record still says modified 1, so the copy already on
        // disk must stay.
        write("files/c1.ezp", "scene two");
        loadAsset(client, "c1");
        assertEquals("scene one", read(asset.getLocalAbsolutePath()));

        // Raising modified to 2 is what triggers a new download; getModified returns the value as
        // a string.
        writeAsset(2);
        assertEquals("2", loadAsset(client, "c1").data.getModified());
        assertEquals("scene two", read(asset.getLocalAbsolutePath()));
    }

    @Test
    public void refusedOrStoppedServerFallsBackOnTheSavedCache() throws Exception {
        // The good client fills the cache file; the refused and offline clients are new instances
        // that can answer only from that file.
        OCClient good = client("s");
        loadSchema(good, "s1");
        preload(good, "s1");
        loadAsset(good, "c1");

        OCClient refused = client("wrong");
        assertEquals("Lobby", loadSchema(refused, "s1").data.getName());
        assertEquals("t1", preload(refused, "s1").data.getTargets().get(0).getTargetId());
        assertEquals("c1", loadAsset(refused, "c1").data.getContentId());
        // s2 was never cached, so the refusal surfaces as a failure whose message contains auth
        // has error.
        assertTrue(loadSchema(refused, "s2").cause.getMessage().contains("auth has error"));

        server.stop();
        OCClient offline = client("s");
        assertEquals("Lobby", loadSchema(offline, "s1").data.getName());
        assertEquals("t1", preload(offline, "s1").data.getTargets().get(0).getTargetId());
        assertEquals("c1", loadAsset(offline, "c1").data.getContentId());
        // c2 was never loaded, so with the server down there is nothing to fall back on.
        assertTrue(loadAsset(offline, "c2").cause != null);
        // Restarted so tearDown has a running server to stop.
        server = startServer(0);
    }

    @Test
    public void unknownIdFails() throws Exception {
        // An id with no record file ends in onFail with a message containing not found.
        assertTrue(loadSchema(client("s"), "nope").cause.getMessage().contains("not found"));
    }

    @Test
    public void clearCacheDropsDownloadsAndSavedRecords() throws Exception {
        OCClient client = client("s");
        loadSchema(client, "s1");
        OCARTarget target = preload(client, "s1").data.getTargets().get(0);
        Result<OCARTarget> downloaded = new Result<OCARTarget>();
        client.downloadImageForARTarget(target, downloaded);
        downloaded.await();
        loadAsset(client, "c1");

        // After clearing, the asset and target folders and the cache file are gone, and a refused
        // client no longer has a saved s1 to fall back on.
        client.clearCache();
        assertFalse(new File(Downloader.assetsFullPath()).exists());
        assertFalse(new File(Downloader.targetsFullPath()).exists());
        assertFalse(new File(OCUtil.getInstent().getSupportDirectory(), "occache.json").exists());
        assertTrue(loadSchema(client("wrong"), "s1").cause != null);
    }
}
