/*
 * Drives two loaders that work only on local files: binding lookup from a JSON file beside the
 * targets path, and writing an EZP stream into the storage directory. Each test checks the normal
 * result and what happens when the input is absent or broken.
 */
package com.easy.occlient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs that need no server: LoaderLocalEZP.loaderAllTargets and OCUtil.loaderEZP.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalLoadersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loaderAllTargetsReportsEachBindingAndNothingWithoutTheFile() throws IOException {
        LoaderLocalEZP loader = LoaderLocalEZP.getInstent();
        // localBinding.json is looked up in the folder holding the targets path, so the test
        // writes it there.
        File json = new File(new File(loader.getArTagetsFilePath()).getParentFile(), "localBinding.json");
        final List<String> reported = new ArrayList<String>();
        LoaderLocalEZP.LoaderResouceLisener listener = new LoaderLocalEZP.LoaderResouceLisener() {
            @Override
            public void loader(String targetPath, String ezpPath) {
                reported.add(targetPath + "|" + ezpPath);
            }
        };

        // Deleted first so a file left by an earlier run cannot make the no-file case report
        // bindings.
        json.delete();
        loader.loaderAllTargets(listener);
        assertTrue(reported.isEmpty());

        FileWriter writer = new FileWriter(json);
        // Two bindings in array order; the expected output pairs each target with its contentName,
        // one listener call per binding, in that order.
        writer.write("{\"arBindings\": [\n{\"target\": \"t1.jpg\", \"contentName\": \"a.ezp\"},\n"
                + "{\"target\": \"t2.jpg\", \"contentName\": \"b.ezp\"}]}");
        writer.close();
        loader.loaderAllTargets(listener);
        assertEquals("[t1.jpg|a.ezp, t2.jpg|b.ezp]", reported.toString());
    }

    @Test
    public void loaderEZPWritesTheStreamOrFails() throws IOException {
        OCUtil util = OCUtil.getInstent();
        // OCUtil is a shared instance, so its storage directory is pointed at a fresh folder for
        // this test.
        util.storageDirectory = tmp.newFolder("ezp").getPath();
        final String[] result = new String[1];
        LoaderEZPLisener listener = new LoaderEZPLisener() {
            @Override
            public void onSucess(String path) {
                result[0] = path;
            }

            @Override
            public void fail() {
                result[0] = "fail";
            }
        };

        util.loaderEZP("scene.ezp", new ByteArrayInputStream("ezp bytes".getBytes("UTF-8")), listener);
        File written = new File(util.storageDirectory, "scene.ezp");
        // Checked right after the call, which relies on the listener running before loaderEZP
        // returns; the path given is the absolute path of the name inside the storage directory.
        assertEquals(written.getAbsolutePath(), result[0]);
        assertEquals("ezp bytes", new String(Files.readAllBytes(written.toPath()), "UTF-8"));

        result[0] = null;
        // A stream whose first read throws must end in fail rather than onSucess; result was reset
        // above so a stale path cannot pass this check.
        util.loaderEZP("broken.ezp", new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("stream broke");
            }
        }, listener);
        assertEquals("fail", result[0]);
    }
}
