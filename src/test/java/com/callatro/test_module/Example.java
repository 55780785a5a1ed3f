/*
 * Drives UniTestModule through each of its calls in order under Robolectric, acting as the uni-app
 * runtime by printing every reply. A semaphore lets each stream print its first frame before stop
 * is called.
 */
package com.callatro.test_module;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Does the uni-app runtime's part and prints the module's replies.
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Starts with no permits, so each tryAcquire waits for a stream's first frame; its result is
     * ignored, so after ten seconds without a frame run stops anyway.
     */
    private final Semaphore firstFrames = new Semaphore(0);

    @Test
    public void run() throws InterruptedException {
        UniTestModule module = new UniTestModule();
        module.testAsyncFunc(new JSONObject(), reply("testAsyncFunc"));
        module.initAudio(0, 8000, 320);
        module.testAudio(reply("testAudio"));
        module.start(reply("start"));
        firstFrames.tryAcquire(10, TimeUnit.SECONDS);
        module.stop();
        module.startByte(reply("startByte"));
        firstFrames.tryAcquire(10, TimeUnit.SECONDS);
        module.stop();
    }

    private UniJSCallback reply(final String method) {
        return new UniJSCallback() {
            boolean streaming;

            public void invoke(Object data) {
                System.out.println(method + ": " + data);
            }

            public void invokeAndKeepAlive(Object data) {
                // Each reply object has its own flag, so every stream prints and releases only
                // once.
                if (streaming) return;
                streaming = true;
                invoke(data);
                firstFrames.release();
            }
        };
    }
}
