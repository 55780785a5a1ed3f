/*
 * Records mono 16-bit PCM from the voice-communication microphone and passes it to a uni-app
 * JavaScript callback as JSON arrays. The constructor creates the AudioRecord, then startAudio or
 * startAudioToByte loops on the calling thread, one frame per callback, until stopAudio from
 * another thread clears the volatile isRecord flag. testAudio reports a single frame instead.
 */
package com.callatro.test_module;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alibaba.fastjson.JSON;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class AudioUtil {

    //音频源：语音通话用麦克风输入
    private final static int AUDIO_INPUT = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    //采样率
    private int frequency = 8000;
    //单声道
    private int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
    //音频的数据格式
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    //缓冲区字节大小
    private int recBufSize = 0;
    /**
     * With 16-bit samples, 320 bytes is 160 samples.
     */
    private int byteNumber;
    //录音对象
    private AudioRecord audioRecord;
    //录音状态
    private volatile boolean isRecord=false;


    public AudioUtil(int frequency, int byteNumber){
        this.frequency = frequency;
        this.byteNumber = byteNumber;
        recBufSize =  AudioRecord.getMinBufferSize(frequency,channelConfiguration,audioEncoding);

        // Four times the minimum buffer leaves room for samples that arrive while the callback
        // runs.
        audioRecord = new AudioRecord(
                AUDIO_INPUT,
                frequency,
                channelConfiguration,
                audioEncoding,
                recBufSize * 4);//recBufSize的4倍
    }

    public void startAudio(UniJSCallback callback) {
        isRecord = true;
        audioRecord.startRecording();
        // 160 samples is 20 ms at 8000 Hz but only 10 ms at 16000 Hz, because the size stays fixed
        // whatever the frequency.
        short[] audiodata = new short[160]; //frequency / 50

        // The flag is checked only between reads, so a stop takes effect after the current read
        // returns.
        while (isRecord) {
            //读取音频数据，返回读取的short个数
            int len = audioRecord.read(audiodata, 0, 160);
            //将录制的数据通过回调返回
            if (len > 0) {
                callback.invokeAndKeepAlive(
                        JSON.toJSONString(audiodata));
            }
        }
    }

    public void testAudio(UniJSCallback callback) {
        audioRecord.startRecording();
        short[] audiodata = new short[160];
        audioRecord.read(audiodata, 0, 160);
        stopAudio();
        // Uses invoke, not invokeAndKeepAlive, so this callback fires once.
        callback.invoke(JSON.toJSONString(audiodata));
    }

    public void startAudioToByte(UniJSCallback callback) {
        isRecord = true;
        audioRecord.startRecording();
        // byteNumber bytes a frame, as initAudio set it.
        byte[] audiodata = new byte[byteNumber];

        while (isRecord) {
            //读取音频数据，返回读取的字节数
            int len = audioRecord.read(audiodata, 0, byteNumber);
            //将录制的数据通过回调返回
            if (len > 0) {
                callback.invokeAndKeepAlive(
                        JSON.toJSONString(audiodata));
            }
        }
    }





    public void stopAudio(){
        isRecord=false;
        if (null != audioRecord) {
            audioRecord.stop();
        }
    }

}
