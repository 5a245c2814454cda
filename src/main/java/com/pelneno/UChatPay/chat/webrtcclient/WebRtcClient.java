/*
 * Sets up the WebRTC factory and constraints for one call, builds the local audio (and, for video,
 * camera) stream, and drives the offer/answer exchange for either side. A static instance points
 * at the live client so the static MessageHandlerCheck can reach it; queued messages wait until a
 * client exists and start() has built the local stream. The remote-description flag and the shared
 * candidate queue change together under the class lock, so each candidate is either added directly
 * or buffered for addWaitingCandidates. onDestroy releases the connection, video source and
 * factory and clears instance.
 */
package com.pelneno.UChatPay.chat.webrtcclient;

import android.app.Activity;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelneno.UChatPay.chat.activity.BaseActivityChat;
import com.pelneno.UChatPay.chat.activity.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoSource;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * One voice or video call with callerId over a WebRTC peer connection.
 *
 * Signalling goes through the chat websocket as frames {"code":"1","type":"m11","data":{"to",
 * "request","payload","time","video"}}; the server hands each to the other side as the FCM / m11
 * data {"request","caller","video","time","payload"}, which MessagePushNew queues in
 * BaseActivityChat.commandRequestVideo. MessageHandlerCheck() works through that queue:
 * "offer" (payload: the caller's SDP) is answered, "answer" completes the caller's side and
 * "candidate" (payload: label, id, candidate) adds an ICE candidate. Candidates that arrive before
 * the remote description wait in BaseActivityChat.commandCandidate.
 *
 * The caller (BaseActivityChat.videoCallSender) sends the offer from start(); the callee answers
 * the queued offer when start() runs after the user accepts.
 */
public class WebRtcClient {

    private static final String TAG = "WebRtcClient";
    /**
     * The most recently constructed client. Only that client's own onDestroy clears it, so an
     * older client being destroyed leaves a newer one in place.
     */
    private static WebRtcClient instance;

    private PeerConnectionFactory factory;
    private final LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
    private final PeerConnectionParameters pcParams;
    /**
     * The same constraints serve both the peer connection and every offer and answer.
     */
    private final MediaConstraints pcConstraints = new MediaConstraints();
    private final RtcListener mListener;
    private final Activity activity;
    private final String callerId;
    private final boolean isVideo;
    private MediaStream localMS;
    private VideoSource videoSource;
    private VideoCapturerAndroid videoCapturer;
    /**
     * Created by createPeer at most once per client, either in the caller's start() or when an
     * offer arrives.
     */
    private PeerConnection pc;
    private final PcObserver pcObserver = new PcObserver();
    // guarded by WebRtcClient.class together with BaseActivityChat.commandCandidate
    private boolean remoteDescriptionSet = false;

    /**
     * True once the other side has answered or the media connection is up.
     */
    public boolean callAnswered = false;

    /**
     * Implemented by the call screens.
     */
    public interface RtcListener {
        /**
         * Called on the main thread, after the constructor has returned, with this call's
         * callerId.
         */
        void onCallReady(String callId);

        void onStatusChanged(String newStatus);

        void onLocalStream(MediaStream localStream);

        /**
         * This class always passes 1 as endPoint.
         */
        void onAddRemoteStream(MediaStream remoteStream, int endPoint);

        void onRemoveRemoteStream(int endPoint);
    }

    public WebRtcClient(RtcListener listener, PeerConnectionParameters params, EGLContext mEGLcontext,
                        String callerId, Activity activity, boolean isVideo) {
        this.mListener = listener;
        this.pcParams = params;
        this.callerId = callerId;
        this.activity = activity;
        this.isVideo = isVideo;

        // The global initialisation must come before the factory; it enables audio always and
        // video only for a video call, with hardware coding as configured.
        PeerConnectionFactory.initializeAndroidGlobals(activity, true, isVideo,
                params.videoCodecHwAcceleration, mEGLcontext);
        factory = new PeerConnectionFactory();

        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // A voice call sends "false" here, so its offers and answers ask for audio only.
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(isVideo)));
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

        // Set before the posted onCallReady runs, so MessageHandlerCheck can already find this
        // client.
        instance = this;
        // after the constructor returns, so the screen has its client when onCallReady starts it
        new Handler(Looper.getMainLooper()).post(() -> mListener.onCallReady(callerId));
    }

    /**
     * Opens the microphone (and the front camera for a video call), reports the local stream,
     * then sends the offer when this side is calling, or answers the queued offer otherwise.
     */
    public void start(String name) {
        // The local stream must exist first: createPeer adds it to the connection, and
        // MessageHandlerCheck does nothing while it is null.
        setCamera(name);
        if (BaseActivityChat.videoCallSender) {
            createPeer();
            // The offer's SDP is sent from SdpSender.onCreateSuccess once it has been created.
            pc.createOffer(new SdpSender("offer"), pcConstraints);
        } else {
            // If the offer has not been queued yet, a later MessageHandlerCheck call answers it,
            // because localMS now exists.
            MessageHandlerCheck();
        }
    }

    private void setCamera(String name) {
        localMS = factory.createLocalMediaStream("ARDAMS");
        if (isVideo && pcParams.videoCallEnabled) {
            MediaConstraints videoConstraints = new MediaConstraints();
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", Integer.toString(pcParams.videoHeight)));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", Integer.toString(pcParams.videoWidth)));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", Integer.toString(pcParams.videoFps)));
            // Equal minimum and maximum frame rates pin capture to videoFps.
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minFrameRate", Integer.toString(pcParams.videoFps)));

            // Video always starts on the front camera; setCameraChanged switches it afterwards.
            videoCapturer = VideoCapturerAndroid.create(VideoCapturerAndroid.getNameOfFrontFacingDevice(), null);
            videoSource = factory.createVideoSource(videoCapturer, videoConstraints);
            // Track ids are built from name: name + "v0" for video and name + "a0" for audio.
            localMS.addTrack(factory.createVideoTrack(name + "v0", videoSource));
        }
        AudioSource audioSource = factory.createAudioSource(new MediaConstraints());
        localMS.addTrack(factory.createAudioTrack(name + "a0", audioSource));

        mListener.onLocalStream(localMS);
    }

    private void createPeer() {
        // This guard lets both the caller's start() and an incoming offer call createPeer without
        // making a second connection.
        if (pc == null) {
            pc = factory.createPeerConnection(iceServers, pcConstraints, pcObserver);
            pc.addStream(localMS);
        }
    }

    /**
     * Switches between the front and back camera; cameraPositionBackFlag is the side in use now.
     */
    public void setCameraChanged(boolean cameraPositionBackFlag) {
        if (videoCapturer != null) {
            // The switch gets no completion callback; the flag is flipped at once to record the
            // new side, so true (back in use) becomes false.
            videoCapturer.switchCamera(null);
            BaseActivityChat.cameraPositionBackFlag = !cameraPositionBackFlag;
        }
    }

    public void onPause() {
        // Only the camera source is stopped; audio goes on, and a voice call has no video source,
        // so nothing happens.
        if (videoSource != null) {
            videoSource.stop();
        }
    }

    public void onResume() {
        if (videoSource != null) {
            videoSource.restart();
        }
    }

    /**
     * Ends the call and frees the camera, microphone and connection.
     */
    public void onDestroy() {
        if (pc != null) {
            // The connection is disposed first, then the video source, then the factory that
            // created both.
            pc.dispose();
            pc = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        // Checked so that destroying an older client leaves a newer instance in place.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Sends one signalling message to the other side of the call.
     */
    public static void sendMessage(String to, String type, String payload, String time, boolean video) {
        try {
            JSONObject data = new JSONObject();
            data.put("to", to);
            data.put("request", type);
            // The payload is JSON text; the receiving side's payloadOf accepts it either as text
            // or as an object.
            data.put("payload", payload);
            data.put("time", time);
            data.put("video", video);
            JSONObject frame = new JSONObject();
            frame.put("code", "1");
            frame.put("type", "m11");
            frame.put("data", data);
            WebSocket.sendWebsocket(frame.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles, in arrival order, the signalling messages queued for the running call.
     */
    public static void MessageHandlerCheck() {
        // A local copy keeps the same client for the whole loop even if onDestroy clears the field
        // meanwhile.
        WebRtcClient client = instance;
        if (client == null || client.localMS == null) {
            return;
        }
        // Works on a snapshot so commands queued during handling wait for the next call. removeAll
        // drops every queued string equal to one in the snapshot, so an identical duplicate that
        // arrives meanwhile is dropped as well.
        ArrayList<String> commands = new ArrayList<>(BaseActivityChat.commandRequestVideo);
        BaseActivityChat.commandRequestVideo.removeAll(commands);
        for (String command : commands) {
            try {
                JSONObject message = new JSONObject(command);
                String request = message.getString("request");
                JSONObject payload = payloadOf(message);
                // A missing or empty payload skips the command.
                if (payload == null) {
                    continue;
                }
                if (request.equals("offer")) {
                    // The answer itself is created in RemoteSdpObserver once this remote offer has
                    // been set.
                    client.createPeer();
                    client.pc.setRemoteDescription(client.new RemoteSdpObserver(true),
                            new SessionDescription(SessionDescription.Type.OFFER, payload.getString("sdp")));
                } else if (request.equals("answer")) {
                    // Only the caller gets "answer", and its pc was already created in start().
                    client.callAnswered = true;
                    client.pc.setRemoteDescription(client.new RemoteSdpObserver(false),
                            new SessionDescription(SessionDescription.Type.ANSWER, payload.getString("sdp")));
                } else if (request.equals("candidate")) {
                    // The check and the buffering share the lock with addWaitingCandidates, so a
                    // candidate cannot be buffered after the queue has been drained.
                    synchronized (WebRtcClient.class) {
                        if (client.pc == null || !client.remoteDescriptionSet) {
                            BaseActivityChat.commandCandidate.add(payload.toString());
                            // Marks that buffered candidates are waiting; addWaitingCandidates
                            // resets it.
                            BaseActivityChat.commandCandidateFlag = true;
                            continue;
                        }
                    }
                    // Added outside the lock; by now the remote description is set.
                    client.addCandidate(payload);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // the payload arrives as a JSON object or as JSON text; "" means none
    private static JSONObject payloadOf(JSONObject message) throws JSONException {
        // opt gives null for a missing key, which falls through to the null return.
        Object payload = message.opt("payload");
        if (payload instanceof JSONObject) {
            return (JSONObject) payload;
        }
        if (payload instanceof String && ((String) payload).length() > 0) {
            return new JSONObject((String) payload);
        }
        return null;
    }

    private void addCandidate(JSONObject payload) throws JSONException {
        // The keys mirror those sent by onIceCandidate: id is the media id and label is the m-line
        // index.
        pc.addIceCandidate(new IceCandidate(payload.getString("id"), payload.getInt("label"), payload.getString("candidate")));
    }

    private void addWaitingCandidates() {
        ArrayList<String> waiting;
        synchronized (WebRtcClient.class) {
            // The flag is set and the queue drained in one locked step, so any candidate checked
            // after this point is added directly.
            remoteDescriptionSet = true;
            waiting = new ArrayList<>(BaseActivityChat.commandCandidate);
            BaseActivityChat.commandCandidate.clear();
            BaseActivityChat.commandCandidateFlag = false;
        }
        for (String candidate : waiting) {
            try {
                addCandidate(new JSONObject(candidate));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets a freshly created local description and sends it as the given request.
     */
    private class SdpSender implements SdpObserver {
        private final String request;

        SdpSender(String request) {
            this.request = request;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            try {
                JSONObject payload = new JSONObject();
                // canonicalForm yields "offer" or "answer", matching the request sent with it.
                payload.put("type", sdp.type.canonicalForm());
                payload.put("sdp", sdp.description);
                // The description is sent before it is set locally; a failed set is only logged.
                sendMessage(callerId, request, payload.toString(), "", isVideo);
                pc.setLocalDescription(this, sdp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String s) {
            Log.e(TAG, "create " + request + " failed: " + s);
        }

        @Override
        public void onSetFailure(String s) {
            Log.e(TAG, "set local " + request + " failed: " + s);
        }
    }

    /**
     * After the remote description is set: adds the waiting candidates and, for an offer,
     * creates and sends the answer.
     */
    private class RemoteSdpObserver implements SdpObserver {
        private final boolean answerIt;

        RemoteSdpObserver(boolean answerIt) {
            this.answerIt = answerIt;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
            addWaitingCandidates();
            if (answerIt) {
                // The answer can only be created after the remote offer is set, which is why it
                // starts here.
                pc.createAnswer(new SdpSender("answer"), pcConstraints);
            }
        }

        @Override
        public void onCreateFailure(String s) {
        }

        @Override
        public void onSetFailure(String s) {
            Log.e(TAG, "set remote description failed: " + s);
        }
    }

    private class PcObserver implements PeerConnection.Observer {

        @Override
        public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
            // The callee never receives an "answer", so a connected link also marks the call as
            // answered.
            if (iceConnectionState == PeerConnection.IceConnectionState.CONNECTED) {
                callAnswered = true;
            }
            // The screen receives the state's enum name, such as "CONNECTED" or "DISCONNECTED".
            mListener.onStatusChanged(iceConnectionState.toString());
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("label", candidate.sdpMLineIndex);
                payload.put("id", candidate.sdpMid);
                payload.put("candidate", candidate.sdp);
                // Candidates are sent as soon as they are gathered; the other side buffers any
                // that arrive before its remote description.
                sendMessage(callerId, "candidate", payload.toString(), "", isVideo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAddStream(MediaStream mediaStream) {
            mListener.onAddRemoteStream(mediaStream, 1);
        }

        @Override
        public void onRemoveStream(MediaStream mediaStream) {
            mListener.onRemoveRemoteStream(1);
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }
}
