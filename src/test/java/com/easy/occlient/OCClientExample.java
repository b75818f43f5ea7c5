/*
 * Walks an app's usual sequence against a running server: load a start schema, preload its targets
 * and download each target image, then load the AR asset of each binding. Each request gets a Step
 * callback and is awaited before the next one starts, so requests run one at a time and output
 * stays in order. Results are printed, not asserted.
 */
package com.easy.occlient;

import com.easy.occlient.net.AsyncCallback;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's main flow, as an app runs it, against the stand-in server of the README:
 * java stubs/server/OCServer.java 8080 stubs/data demo-key demo-secret &
 * mvn -q test -Dtest=OCClientExample
 * The system properties oc.server, oc.key, oc.secret and oc.schema point it elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class OCClientExample {

    /** Prints a failure and counts the step as done; onSuccess does the step's work. */
    abstract static class Step<T> implements AsyncCallback<T> {
        /**
         * Counted down once by either callback, so await returns on success or failure alike.
         */
        final CountDownLatch done = new CountDownLatch(1);

        abstract void show(T data);

        @Override
        public void onSuccess(T data) {
            show(data);
            done.countDown();
        }

        @Override
        public void onFail(Throwable cause) {
            System.out.println("  failed: " + cause);
            done.countDown();
        }

        @Override
        public void onProgress(String tag, float progress) {
        }

        void await() throws InterruptedException {
            // The timeout result is ignored: a step that never calls back holds the run for 30
            // seconds and the flow goes on.
            done.await(30, TimeUnit.SECONDS);
        }
    }

    private static String size(String path) {
        // A missing file reports 0 bytes, since File.length returns 0 for it.
        return new File(path).length() + " bytes";
    }

    @Test
    public void run() throws InterruptedException {
        // An absolute folder under target, so the cache file and downloads stay there between
        // runs.
        OCUtil.getInstent().supportDirectory = new File("target/occlient-example").getAbsolutePath();
        final OCClient client = new OCClient();
        client.setServerAddress(System.getProperty("oc.server", "http://127.0.0.1:8080/api/v1/"));
        client.setServerAccessKey(System.getProperty("oc.key", "demo-key"), System.getProperty("oc.secret", "demo-secret"));
        String schemaId = System.getProperty("oc.schema", "demo");

        // One-element arrays let the anonymous callbacks hand results back to run; they stay null
        // when a step fails.
        final OCSchema[] schema = new OCSchema[1];
        System.out.println("Start schema " + schemaId + ":");
        Step<OCSchema> schemaStep = new Step<OCSchema>() {
            @Override
            void show(OCSchema data) {
                schema[0] = data;
                System.out.println("  name: " + data.getName());
                for (OCARBinding binding : data.getArBindings()) {
                    System.out.println("  binding: target " + binding.getTarget() + ", content "
                            + binding.getContentName() + " (" + binding.getContentId() + ")");
                }
            }
        };
        client.loadStartSchema(schemaId, schemaStep);
        schemaStep.await();

        System.out.println("Preload targets:");
        final OCPreload[] preload = new OCPreload[1];
        Step<OCPreload> preloadStep = new Step<OCPreload>() {
            @Override
            void show(OCPreload data) {
                preload[0] = data;
            }
        };
        client.preloadForStartSchema(schemaId, preloadStep);
        preloadStep.await();
        // Skipped when the preload failed, so that step prints only its failure.
        if (null != preload[0]) {
            for (OCARTarget target : preload[0].getTargets()) {
                Step<OCARTarget> imageStep = new Step<OCARTarget>() {
                    @Override
                    void show(OCARTarget data) {
                        System.out.println("  target " + data.getTargetId() + ": " + data.getLocalAbsolutePath()
                                + ", image of " + data.getImage().length + " bytes");
                    }
                };
                // Awaited inside the loop, so images download one after another.
                client.downloadImageForARTarget(target, imageStep);
                imageStep.await();
            }
        }

        System.out.println("AR assets:");
        // Bindings come from the first step's schema; if it failed, no asset is loaded.
        if (null != schema[0]) {
            for (OCARBinding binding : schema[0].getArBindings()) {
                Step<OCARAsset> assetStep = new Step<OCARAsset>() {
                    @Override
                    void show(OCARAsset data) {
                        System.out.println("  asset " + data.getContentId() + ": " + data.getLocalAbsolutePath()
                                + ", " + size(data.getLocalAbsolutePath()));
                    }
                };
                client.loadARAsset(binding.getContentId(), assetStep);
                assetStep.await();
            }
        }
    }
}
