/*
 * Shows a recording screen that starts capturing audio as soon as its view is built, by binding to
 * RecorderService with the target file path, and stops by unbinding. The service reports through a
 * listener. A tag of 1 starts a one-second Handler tick that updates the time label, negative tags
 * show their message as a toast, and decibel readings swap the microphone image among six levels.
 * The host activity must implement OnRecordAudioListener. It is handed the file path when the
 * countdown reaches zero, when recordAudio runs while bound, and on detach. The bind flag is
 * shared by all these paths, and unbinding happens only while it is set.
 */
package com.cloud.classroom.pad.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.classroom.audiorecord.RecorderService;
import com.cyrevel.math.utils.CommonUtils;
import com.cyrevel.pad.schooladmission.R;

public class RecordAudioFragment extends BaseFragment implements Handler.Callback {
    private OnRecordAudioListener listener;
    private TextView audioRecordTime;
    private ImageView audioRecord;
    /**
     * Set true as soon as binding is requested, not when the connection arrives, so
     * unBindRecorderService can release a pending bind; cleared on unbind or when the service
     * disconnects.
     */
    private boolean bind = false;

    /**
     * Uses this fragment as its callback; message code 0 is the one-second tick handled by
     * handleMessage.
     */
    private Handler mUpdateHandler = new Handler(this);
    private String audioFilePath = "";
    /**
     * Stays -1 until onCreate reads the argument; a positive value makes the timer count down from
     * it.
     */
    private int recordMaxTime = -1;
    /**
     * Value shown on the label, moved by 1000 per one-second tick.
     */
    private int recordDuration = -1;

    /**
     * Values go into the arguments Bundle so they survive fragment recreation; onCreate reads them
     * back under the same keys.
     */
    public static RecordAudioFragment newInstance(String audioFilePath,
                                                  int maxTime) {
        RecordAudioFragment f = new RecordAudioFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("recordMaxTime", maxTime);
        bundle.putString("audioFilePath", audioFilePath);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails at attach time, so later listener calls need no type checks.
            listener = (OnRecordAudioListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnRecordAudioListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            audioFilePath = bundle.getString("audioFilePath");
            recordMaxTime = bundle.getInt("recordMaxTime");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_record_audio_by_text, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        audioRecordTime = (TextView) rootView.findViewById(R.id.record_audio_time);
        audioRecordTime
                .setText(CommonUtils.stringFormatterTime(recordMaxTime));
        audioRecord = (ImageView) rootView.findViewById(R.id.attachment_audio);
        // With a limit of 60000 the label starts at 60000 and counts down; with 0 or a negative
        // limit it starts at 0 and counts up.
        if (recordMaxTime > 0)
            recordDuration = recordMaxTime;
        else
            recordDuration = 0;

        // bind is still false here, so this call binds and recording begins as soon as the view is
        // created.
        recordAudio();
    }

    @Override
    public void fragmentVisiable() {


    }

    @Override
    public void fragmentInVisiable() {

    }

    @Override
    public void onReceiver(Intent intent) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unbinds first and then hands the recorded path to the host.
        unBindRecorderService();
        if (listener != null) {
            listener.onStopRecord(audioFilePath);
        }
    }

    @Override
    public void onDestroy() {
        // If onDetach already unbound, bind is false and this call does nothing.
        unBindRecorderService();
        super.onDestroy();
    }

    public interface OnRecordAudioListener {
        public void onStopRecord(String path);

        public void onRecordAudioClose();

    }

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bind = false;
            // Dropping the pending tick freezes the timer once the service is gone.
            mUpdateHandler.removeMessages(0);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RecorderService mRecorderService = ((RecorderService.RecorderServiceBinder) service).getService();
            // Sets the flag again, because onServiceDisconnected may have cleared it after the
            // bind request.
            bind = true;
            mRecorderService.setOnProgressListener(
                    new RecorderService.onRecordMessageListener() {

                        @Override
                        public void Message(int tag, String msg) {
                            // Tag 1 sends the first tick, and handleMessage then reschedules
                            // itself every second; negative tags carry an error text for the
                            // toast.
                            if (tag == 1) {
                                mUpdateHandler.sendEmptyMessage(0);
                            } else if (tag < 0) {
                                CommonUtils.showShortToast(getActivity(), msg);
                            }
                        }

                        @Override
                        public void OnDecibel(double decibel) {
                            // Thresholds step by 10: a reading of 25 picks image 3, 50 picks image
                            // 5, and anything above 50 picks image 6.
                            if (decibel <= 10) {
                                audioRecord
                                        .setImageResource(R.drawable.record_voice_decibe1);
                            } else if (decibel <= 20) {
                                audioRecord
                                        .setImageResource(R.drawable.record_voice_decibe2);
                            } else if (decibel <= 30) {
                                audioRecord
                                        .setImageResource(R.drawable.record_voice_decibe3);
                            } else if (decibel <= 40) {
                                audioRecord
                                        .setImageResource(R.drawable.record_voice_decibe4);
                            } else if (decibel <= 50) {
                                audioRecord
                                        .setImageResource(R.drawable.record_voice_decibe5);
                            } else {
                                audioRecord
                                        .setImageResource(R.drawable.record_voice_decibe6);
                            }
                        }
                    }, audioFilePath);

        }
    };

    /**
     * The flag is set before bindService, so a second recordAudio call made before the connection
     * arrives unbinds instead of binding twice.
     */
    private void bindRecorderService() {
        bind = true;
        Intent it = new Intent(getActivity(), RecorderService.class);
        it.putExtra("filePath", audioFilePath);
        getActivity().bindService(it, conn,
                Context.BIND_AUTO_CREATE);
    }

    private void unBindRecorderService() {
        // The guard makes repeated calls, such as onDetach followed by onDestroy, do nothing after
        // the first.
        if (bind) {
            bind = false;
            getActivity().unbindService(conn);
            mUpdateHandler.removeMessages(0);
        }
    }

    /**
     * Acts as a toggle: while bound it stops, cancels the timer and reports the path; otherwise it
     * starts a new binding.
     */
    private void recordAudio() {
        if (bind) {
            unBindRecorderService();
            mUpdateHandler.removeMessages(0);
            if (listener != null) {
                listener.onStopRecord(audioFilePath);
            }
        } else {
            bindRecorderService();
        }
    }

    /**
     * Each tick moves recordDuration by 1000 and redraws the label. With a limit of 3000 the label
     * shows 2000, 1000, then 0, and at 0 the chain stops and the host gets the path. Returning
     * false lets Handler run its own handleMessage as well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // counts down when a maximum time is set, otherwise counts up
        if (recordMaxTime > 0)
            recordDuration -= 1000;
        else
            recordDuration += 1000;
        audioRecordTime.setText(CommonUtils
                .stringFormatterTime(recordDuration));
        if (recordDuration == 0) {
            mUpdateHandler.removeMessages(0);
            if (listener != null) {
                listener.onStopRecord(audioFilePath);
            }
        } else
            mUpdateHandler.sendEmptyMessageDelayed(0, 1000);

        return false;
    }
}
