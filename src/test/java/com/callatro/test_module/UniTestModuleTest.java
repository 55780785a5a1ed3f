/*
 * Checks UniTestModule against a fake microphone that Robolectric's ShadowAudioRecord fills with a
 * ramp, so frame k of size n must hold k*n up to k*n+n-1. One callback keeps single replies and
 * streamed frames apart and remembers the streaming thread, so tests can stop the module and join
 * that thread. The ramp counter next is shared by both reads and must be reset before a new stream
 * is expected to begin at zero.
 */
package com.callatro.test_module;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class UniTestModuleTest {
    private final UniTestModule module = new UniTestModule();
    private final List<Object> replies = new ArrayList<>();
    /**
     * Synchronized because frames arrive on the recording thread while the test thread polls the
     * size.
     */
    private final List<Object> frames = Collections.synchronizedList(new ArrayList<>());
    private volatile Thread recorder;
    /**
     * Set when the module builds its AudioRecord, possibly off the test thread.
     */
    private volatile int rate;
    private int next;

    private final UniJSCallback callback = new UniJSCallback() {
        public void invoke(Object data) {
            replies.add(data);
        }

        public void invokeAndKeepAlive(Object data) {
            // Lets tests join the stream's thread and tell a new stream from an old one.
            recorder = Thread.currentThread();
            frames.add(data);
        }
    };

    // The microphone: a ramp, n at sample n.
    private final ShadowAudioRecord.AudioRecordSource signal = new ShadowAudioRecord.AudioRecordSource() {
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            // The second 160-sample read yields 160..319, which matches assertFrame with k=1.
            for (int i = 0; i < size; i++) data[offset + i] = (short) next++;
            return size;
        }

        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // Byte casts wrap, so 200 becomes -56; assertFrame casts the same way.
            for (int i = 0; i < size; i++) data[offset + i] = (byte) next++;
            return size;
        }
    };

    @Before
    public void feedMicrophone() {
        ShadowAudioRecord.setSourceProvider(record -> {
            rate = record.getSampleRate();
            return signal;
        });
    }

    // Stops a stream after two frames and checks them.
    private void assertStopsAfter(int rate, int size, boolean bytes) throws InterruptedException {
        // Waits about ten seconds at most; with fewer than two frames, frames.get(1) throws.
        for (int i = 0; i < 10000 && frames.size() < 2; i++) Thread.sleep(1);
        module.stop();
        // The timed join and the check after it make a thread that keeps running fail the test
        // instead of hanging it.
        recorder.join(5000);
        assertFalse(recorder.isAlive());
        assertEquals(rate, this.rate);
        assertFrame(0, size, bytes, frames.get(0));
        assertFrame(1, size, bytes, frames.get(1));
    }

    // A reply must be frame k of the ramp.
    private static void assertFrame(int k, int size, boolean bytes, Object reply) {
        short[] samples = new short[size];
        byte[] octets = new byte[size];
        // For k=1 and size=160, both arrays hold 160..319, cast alike.
        for (int i = 0; i < size; i++) octets[i] = (byte) (samples[i] = (short) (k * size + i));
        assertEquals(JSON.toJSONString(bytes ? octets : samples), reply);
    }

    @Test
    public void testAsyncFuncRepliesOnce() {
        // A null callback must neither throw nor add a reply.
        module.testAsyncFunc(new JSONObject(), null);
        module.testAsyncFunc(new JSONObject(), callback);
        assertEquals(1, replies.size());
        assertEquals("{\"code\":\"success222\"}", JSON.toJSONString(replies.get(0)));
    }

    @Test
    public void startStreamsSampleFramesUntilStop() throws Exception {
        // Stop with nothing started must not throw.
        module.stop();
        module.start(callback);
        assertStopsAfter(8000, 160, false);
        // A second start ends the first.
        Thread first = recorder;
        module.start(callback);
        while (recorder == first) Thread.sleep(1);
        first = recorder;
        module.start(callback);
        // The third start must end the second stream's thread.
        first.join(5000);
        assertFalse(first.isAlive());
        while (recorder == first) Thread.sleep(1);
        // frames is not cleared, so this rechecks the first stream's frames and that the newest
        // thread stops.
        assertStopsAfter(8000, 160, false);
    }

    @Test
    public void startByteStreamsByteFramesAsInitAudioSets() throws Exception {
        module.startByte(callback);
        // Without initAudio, byte frames are 320 bytes, the same size as 160 samples.
        assertStopsAfter(8000, 320, true);
        frames.clear();
        next = 0;
        module.initAudio(1, 16000, 640);
        module.startByte(callback);
        assertStopsAfter(16000, 640, true);
    }

    @Test
    public void testAudioRepliesWithOneFrame() {
        module.testAudio(callback);
        assertEquals(1, replies.size());
        // One 160-sample frame through invoke, with nothing streamed.
        assertFrame(0, 160, false, replies.get(0));
        assertTrue(frames.isEmpty());
    }
}
