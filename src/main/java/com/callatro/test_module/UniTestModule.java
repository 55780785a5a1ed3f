/*
 * Exposes audio capture to uni-app JavaScript. initAudio stores the sample rate and frame size.
 * start and startByte each launch a streaming AudioUtil on a new thread, stop ends the current
 * one, and testAudio reads one frame on the calling thread. The audioUtil field is the only
 * recorder that stop can reach.
 */
package com.callatro.test_module;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class UniTestModule extends UniModule {
    private AudioUtil audioUtil;
    /**
     * Defaults that apply when initAudio is never called are 8000 Hz and 320-byte frames.
     */
    private int sampleRate = 8000;
    private int byteNumber = 320;

    @UniJSMethod(uiThread = false)
    public void testAsyncFunc(JSONObject options, UniJSCallback callback) {
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("code", "success222");
            callback.invoke(data);
        }
    }

    @UniJSMethod(uiThread = false)
    public void initAudio(int dialectId,int sampleRate,int byteNumber) {
        // Only later start, startByte or testAudio calls pick up these values, and a recorder that
        // is already running keeps its own.
        this.sampleRate = sampleRate;
        this.byteNumber = byteNumber;
    }

    @UniJSMethod(uiThread = false)
    public void start(final UniJSCallback callback){
        // Each call stops the recorder before it and replaces audioUtil.
        new Thread(new Runnable() {
            public void run() {
                // 录音循环会阻塞，放在子线程中执行
                stop();
                audioUtil = new AudioUtil(sampleRate, byteNumber);
                audioUtil.startAudio(callback);
            }
        }
        ).start();
    };

    @UniJSMethod(uiThread = false)
    public void startByte(final UniJSCallback callback){
        // Works like start, but it streams byte frames of byteNumber bytes each.
        new Thread(new Runnable() {
            public void run() {
                // 录音循环会阻塞，放在子线程中执行
                stop();
                audioUtil = new AudioUtil(sampleRate, byteNumber);
                audioUtil.startAudioToByte(callback);
            }
        }
        ).start();
    };

    //停止采集
    @UniJSMethod(uiThread = false)
    public void stop(){
        if (null != audioUtil) {
            audioUtil.stopAudio();
        }
    };

    @UniJSMethod(uiThread = false)
    public void testAudio(final UniJSCallback callback){
        // Builds its own AudioUtil, so it neither stops nor replaces audioUtil.
        new AudioUtil(sampleRate, byteNumber).testAudio(callback);
    };
}
