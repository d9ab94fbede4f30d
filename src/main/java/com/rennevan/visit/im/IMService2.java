/*
 * Keeps one MQTT connection alive for instant messaging and routes chat traffic between the
 * broker, a local cache and the UI. Intents reaching onStartCommand are dispatched by action
 * string to start the login, publish a chat message, create a group topic or edit group members,
 * and every one of these depends on mMqttConfigBean having been set by the start intent.
 * Connection attempts are posted as HANDLE_CONNECT messages to mHandler, which runs
 * handleConnectToServer on a new thread; failures reschedule themselves with a growing delay, and
 * the connectivity receiver and connectionLost post the same message. Incoming payloads pass
 * through messageArrived into handleMessage, which applies topic control messages, caches chat
 * messages in DataCacheManager and posts them on EventBus. Each outgoing tracked message sits in
 * mPendingSendMessages with a delayed timeout, and its echo from the broker cancels the timeout
 * and posts a success event instead of a failure.
 */
package com.rennevan.visit.im;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.rennevan.visit.app.VisitApp;
import com.rennevan.visit.cache.DataCacheManager;
import com.rennevan.visit.eventbus.CheckMqttMessageSendFailEvent;
import com.rennevan.visit.eventbus.CheckMqttMessageSendSuccessEvent;
import com.rennevan.visit.http.responseBean.MQTTConfigInfoInternalResponseBean;
import com.rennevan.visit.ui.PrivateMessageChatUI;
import com.rennevan.visit.util.ToastFactory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The IM service.
 */
public class IMService2 extends Service implements MqttCallback {

    public static final String TAG = "mqtt";

    public static final String APP_ID = "YOUR_APP_ID";

    public static final String APP_KEY = "YOUR_APP_KEY";

    public static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Handler message code that starts a connection attempt; when arg1 equals HANDLER_LOGIN_ARG
     * the attempt is treated as a login.
     */
    public static final int HANDLE_CONNECT = 10001;

    /**
     * Handler message code that is cleared together with HANDLE_CONNECT whenever pending
     * connection work is cancelled.
     */
    public static final int PING = 10002;

    /**
     * Single-thread executor, so read receipts for incoming messages are published one at a time,
     * in arrival order, away from the MQTT callback thread.
     */
    private ExecutorService mUnreadUpdateSingleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Serialises subscribe calls so that overlapping addTopic requests never subscribe
     * concurrently.
     */
    private ExecutorService mAddTopicThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Serialises unsubscribe calls made by deleteTopic.
     */
    private ExecutorService mUnsubscribeThreadExecutor = Executors.newSingleThreadExecutor();

    public static boolean isStart = false;

    private Vibrator mVibrator;

    /**
     * Result codes of a connection attempt; connectToMqttServer returns SUCCESS or FAIL, and
     * handleConnectToServer also handles KICKOUT by cancelling queued connect and ping messages
     * without retrying.
     */
    private static final int INTERNAL_CONNECT_SUCCESS = 0;

    private static final int INTERNAL_CONNECT_FAIL = 1;

    private static final int INTERNAL_CONNECT_KICKOUT = 2;

    /**
     * Created lazily by initMqttClient and null until then; because this service is set as its
     * callback, broker events arrive in connectionLost and messageArrived.
     */
    private MqttClient mMqttClient = null;

    /**
     * Taken from the config bean on the start intent; if it is empty, handleConnectToServer stops
     * the service instead of connecting.
     */
    private String mClientId;

    /**
     * True while a connect thread is running; any HANDLE_CONNECT that arrives in the meantime is
     * dropped rather than queued.
     */
    private boolean mHandleStarting;

    private static final int HANDLER_LOGIN_ARG = 1;

    /**
     * Backoff counter used by getReconnectDelay, in whole seconds of delay; a successful connect
     * resets it to 0.
     */
    private int mCurrentConnectFactor;

    /**
     * Records whether the connectivity receiver last saw a network; it starts true at creation and
     * becomes false on destroy.
     */
    private AtomicBoolean mInternetConnect;

    /**
     * Set true after the first successful connect and also used as the monitor for that check.
     */
    private AtomicBoolean mCheckThreadRunning;

    private ExecutorService mExecutorService;

    /**
     * Refreshed by the connectivity receiver and before each connect attempt; its connected and
     * shouldReconnected flags decide whether the receiver disconnects or reconnects.
     */
    private NetWorkState mNetWorkState;

    /**
     * Broker host, port, topics and credentials, delivered by the start intent and null before it
     * arrives; the send, subscribe and member-edit paths and every publish read topics from it.
     */
    public MQTTConfigInfoInternalResponseBean mMqttConfigBean;

    private Object mDataAccessLock;

    /**
     * How long, in milliseconds, a tracked outgoing message may wait for its broker echo before a
     * send failure is reported.
     */
    private static final long MQTT_SEND_TIMEOUT_TIME = 10000;

    private ConcurrentHashMap<MqttDeliveryToken, MMessage> mTokenMap =
            new ConcurrentHashMap<MqttDeliveryToken, MMessage>();

    /**
     * Outgoing messages waiting for their echo, keyed by msgId; an entry leaves either when the
     * echo arrives in handleMessage or when the timeout fires, whichever comes first.
     */
    private final ConcurrentHashMap<String, MMessage> mPendingSendMessages =
            new ConcurrentHashMap<String, MMessage>();
    // 消息发送检查超时
    private static final int MSG_MQTT_SEND_TIMEOUT = 3;

    // 网络变化时断开，网络恢复且需要重连时重新连接
    private BroadcastReceiver mNetConnReceiver = new BroadcastReceiver() {

        // Runs on each connectivity change: on loss it disconnects, and when the network returns
        // and NetWorkState asks for it, it tears down the old session and reconnects.
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            mNetWorkState.updateCurrentNetWorkState(info);
            if (!mNetWorkState.connected) {
                // disconnect also clears queued HANDLE_CONNECT messages, so no retry fires while
                // there is no network.
                disconnect();
                mInternetConnect.set(false);
            } else {
                mInternetConnect.set(true);
                if (mNetWorkState.shouldReconnected) {
                    disconnect();
                    // A one-second delay lets the new network settle before handleConnectToServer
                    // checks isOnline again.
                    mHandler.sendEmptyMessageDelayed(HANDLE_CONNECT, 1000);
                }
            }
        }
    };

    /**
     * Returns null because the service is only ever started; all requests arrive as start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        VisitApp mApp = (VisitApp) getApplicationContext();

        // Registers this instance with the application object so that other components can reach
        // the running service; onDestroy clears the reference only if it still points here.
        mApp.setRunningIMService(this);

        mCheckThreadRunning = new AtomicBoolean(false);

        mInternetConnect = new AtomicBoolean(false);

        // The network is assumed to be up until the receiver reports otherwise.
        mInternetConnect.set(true);

        mExecutorService = Executors.newFixedThreadPool(1);

        mDataAccessLock = new Object();

        mNetWorkState = new NetWorkState(getApplicationContext());

        // Listens for connectivity broadcasts; onDestroy unregisters the receiver.
        registerReceiver(mNetConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Every path returns START_STICKY, so the system may restart the service with a null intent;
     * that case re-logins with the retained config bean, or stops the service if the bean is gone.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String ACTION = intent.getAction();
            // An intent with no action stops the service.
            if (TextUtils.isEmpty(ACTION)) {
                this.stopSelf();
                System.out.println("[[onStartCommand]] quit the service as the intent action == null");
                return START_STICKY;
            }

            if (ACTION.equals("COM.PHOTO_ME.MOBILE.ANDROID.IM.CLOSE")) {
                this.stopSelf();
                System.out.println("[[onStartCommand]] quit the service as the intent action = COM.PHOTO_ME.MOBILE.ANDROID.IM.CLOSE");
                return START_STICKY;
            } else {
                if (ACTION.equals("COM.PHOTO_ME.MOBILE.ANDROID.IM.START")) {
                    System.out.println("[[onStartCommand]] check the service as the intent action = COM.PHOTO_ME.MOBILE.ANDROID.IM.START");

                    // normal first run, start mqtt service normally
                    mMqttConfigBean = (MQTTConfigInfoInternalResponseBean) intent.getSerializableExtra(
                            "INTENT_DATA_KEY_MQTT_CONFIG");

                    // The start intent must carry the config bean, because its client id is read
                    // without a null check.
                    mClientId = mMqttConfigBean.clientid;
                    // loginMqtt only queues a connect message, so the connection is actually made
                    // later on a worker thread and does not exist yet when this call returns.
                    if (!loginMqtt()) {
                        this.stopSelf();
                    } else {
                        // 第一次设置的时候，需要进行一次
                        if (VisitApp.getInstance().getRunningIMService() == null) {
                            VisitApp.getInstance().setRunningIMService(this);
                        }
                    }
                } else {
                    if (ACTION.equals("COM.PHOTO_ME.MOBILE.ANDROID.IM.SEND")) {
                        System.out.println("[[onStartCommand]] receive the action : " + ACTION);

                        // need to send message
                        if (mMqttClient == null && !initMqttClient(mClientId)) {
                            this.stopSelf();
                            return START_STICKY;
                        } else {
                            MqttMessageRecModel message = (MqttMessageRecModel) intent.getSerializableExtra("message");
                            if (message != null) {
                                // Only conversations whose sid begins with p-, t- or n- are cached
                                // and tracked for a timeout; messages in other conversations are
                                // published without a local echo or failure tracking.
                                if (!TextUtils.isEmpty(message.sid)
                                        && (message.sid.startsWith("p-") || message.sid.startsWith("t-") || message.sid.startsWith("n-"))) {
                                    // 保存缓存中，缓存中查询未发送成功的消息
                                    DataCacheManager.getInstance(VisitApp.getInstance()).save(MqttMessageRecModel.class, message);

                                    // The converted message is posted before publishing so that
                                    // the UI can show it as pending right away.
                                    MMessage mMessage = IMService2.convertToMMessage(message);
                                    // 发送前必须显示UI
                                    EventBus.getDefault().post(mMessage);
                                    // The timeout message carries this exact MMessage object, and
                                    // handleMessage later cancels the timeout by passing that same
                                    // object back to removeMessages.
                                    Message msg = Message.obtain();
                                    msg.what = MSG_MQTT_SEND_TIMEOUT;
                                    msg.obj = mMessage;
                                    // An echo finds its pending entry through msgId, so a message
                                    // with a null msgId stores no entry and its timeout always
                                    // runs out.
                                    if (mMessage.msgId != null) {
                                        mPendingSendMessages.put(mMessage.msgId, mMessage);
                                    }
                                    mHandler.sendMessageDelayed(msg, MQTT_SEND_TIMEOUT_TIME);
                                }
                                // If the client is offline or not connected, sendMessage returns
                                // false without publishing; the result is ignored here, so the
                                // queued timeout is what reports the failure.
                                sendMessage(message, mMqttConfigBean.recptopic);
                            }
                        }

                    } else {
                        // A logout action stops the service, and onDestroy then disconnects it.
                        if (ACTION.equals("COM.APPSURDITY.PM.IM.LOGOUT")) {
                            this.stopSelf();
                            return START_STICKY;
                        } else {
                            // Creates a group: it tells the listed members to subscribe,
                            // subscribes locally, records a local system message and opens the
                            // chat screen.
                            if (ACTION.equals("COM.PHOTO_ME.MOBILE.ANDROID.IM.SUBSCRIBE")) {
                                System.out.println("[[onStartCommand]] receive the action : " + ACTION);

                                if (mMqttClient == null && !initMqttClient(mClientId)) {
                                    this.stopSelf();
                                    return START_STICKY;
                                }

                                if (mMqttConfigBean == null) {
                                    return START_STICKY;
                                }
                                // 取出会话ID,生成本地topic
                                String sid = intent.getStringExtra("INTENT_DATA_KEY_MQTT_SID");
                                // The group topic is the root topic plus the session id; for
                                // example, root topic im and sid t-42 give im/t-42.
                                String topic = mMqttConfigBean.roottopic + "/" + sid;
                                // 取出要被订阅的好友的id,发送消息给对方
                                ArrayList<String> to = intent.getStringArrayListExtra("INTENT_DATA_KEY_MQTT_UIDS");

                                MqttMessageSendGroupTopicModel groupTopicModel = new MqttMessageSendGroupTopicModel();
                                groupTopicModel.to = to;
                                groupTopicModel.m = topic;
                                // Type 801 is the add-topic control message; each receiver whose
                                // uid is in the to list subscribes to the topic carried in m (see
                                // handleMessage).
                                groupTopicModel.tp = 801;
                                // 发送消息
                                sendMessage(groupTopicModel, mMqttConfigBean.recstopic);
                                // 并且自己记录一下占地
                                addTopic(topic);

                                // 设置会话属性
                                String groupname = intent.getStringExtra("INTENT_DATA_KEY_MQTT_GROUP_NAME");
                                ConversationBean conversationBean = new ConversationBean();

                                conversationBean.sid = sid;
                                conversationBean.uid = "";
                                conversationBean.uuid = "";
                                // With no group name given, the UNAMES extra must be present
                                // because the loop iterates it directly; the title joins the
                                // member names with 、 and ends with the current user's name, so A
                                // and B plus Me give A、B、Me.
                                if (TextUtils.isEmpty(groupname)) {
                                    ArrayList<String> mUnames =
                                            intent.getStringArrayListExtra("INTENT_DATA_KEY_MQTT_UNAMES");

                                    StringBuilder name = new StringBuilder();
                                    for (String mUname : mUnames) {
                                        name.append(mUname).append("、");
                                    }
                                    name.append(VisitApp.getUserInfo().getName());

                                    conversationBean.name = name.toString();
                                } else {
                                    conversationBean.name = groupname;
                                }
                                // 保存消息到数据库，并且通知消息列表
                                boolean isPositive = intent.getBooleanExtra(
                                        "INTENT_DATA_KEY_MQTT_GROUP_FLAG_POSITIVE", false);
                                // The system message is only saved and posted locally and is never
                                // published to the broker.
                                MqttMessageRecModel messageSendModel = IMService2.this.createSystemMessage(conversationBean,
                                        "您" + (isPositive ? "加入" : "创建") + "了" + conversationBean.name + "群聊");

                                DataCacheManager.getInstance(VisitApp.getInstance())
                                        .save(MqttMessageRecModel.class, messageSendModel);
                                EventBus.getDefault().post(messageSendModel);

                                // start chat
                                Intent intent1 = new Intent(this, PrivateMessageChatUI.class);
                                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                                // from a Service context and not from an activity.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent1.putExtra("conversation", conversationBean);
                                startActivity(intent1);
                            } else {
                                // Edits a group's members: it publishes a subscribe (801) or
                                // unsubscribe (802) control message to the affected members and
                                // then publishes a system notice to the group.
                                if (ACTION.equals("COM.PHOTO_ME.MOBILE.ANDROID.IM.EDITMEMBER")) {
                                    System.out.println("[[onStartCommand]] receive the action : " + ACTION);

                                    if (mMqttClient == null && !initMqttClient(mClientId)) {
                                        this.stopSelf();
                                        return START_STICKY;
                                    }

                                    if (mMqttConfigBean == null) {
                                        return START_STICKY;
                                    }

                                    String sid = intent.getStringExtra("INTENT_DATA_KEY_MQTT_SID");

                                    String groupname = intent.getStringExtra("INTENT_DATA_KEY_MQTT_GROUP_NAME");
                                    String mValue = intent.getStringExtra("INTENT_DATA_KEY_MQTT_GROUP_EDIT");

                                    String topic = mMqttConfigBean.roottopic + "/" + sid;
                                    ArrayList<String> to = intent.getStringArrayListExtra("INTENT_DATA_KEY_MQTT_UIDS");

                                    MqttMessageSendGroupTopicModel groupTopicModel = new MqttMessageSendGroupTopicModel();
                                    groupTopicModel.to = to;
                                    groupTopicModel.m = topic;
                                    // 发送消息
                                    if ("INTENT_DATA_VALUE_MQTT_GROUP_ADD".equals(mValue)) {
                                        groupTopicModel.tp = 801;
                                    }
                                    if ("INTENT_DATA_VALUE_MQTT_GROUP_DELETE".equals(mValue)) {
                                        groupTopicModel.tp = 802;
                                    }
                                    sendMessage(groupTopicModel, mMqttConfigBean.recstopic);

                                    ArrayList<String> mUnames = intent.getStringArrayListExtra("INTENT_DATA_KEY_MQTT_UNAMES");

                                    StringBuilder name = new StringBuilder();
                                    for (String mUname : mUnames) {
                                        name.append(mUname).append("、");
                                    }
                                    // Removes the trailing separator, so A、B、 becomes A、B; at
                                    // least one name is needed, because with an empty list
                                    // lastIndexOf returns -1 and substring throws.
                                    String mNames =
                                            name.toString().substring(0, name.toString().lastIndexOf("、"));

                                    ConversationBean conversationBean = new ConversationBean();
                                    conversationBean.name = groupname;
                                    conversationBean.sid = sid;
                                    conversationBean.uid = "";
                                    conversationBean.uuid = "";

                                    String content = "";
                                    if ("INTENT_DATA_VALUE_MQTT_GROUP_ADD".equals(mValue)) {
                                        content = "群主将 " + mNames + " 加入了群聊";
                                    }
                                    if ("INTENT_DATA_VALUE_MQTT_GROUP_DELETE".equals(mValue)) {
                                        content = "群主将 " + mNames + " 移除了群聊";
                                    }
                                    // Unlike the group-creation path, this notice is published to
                                    // recptopic, and it is not saved locally here.
                                    sendSystemMessage(conversationBean, content);
                                } else {
                                    // An unknown action is only logged, and the service keeps
                                    // running.
                                    System.out.println("[[onStartCommand]] quit the service as the UNKNOWN intent action = " + ACTION);
                                }
                            }
                        }
                    }
                }
            }
        } else if (mMqttConfigBean == null) {
            this.stopSelf();
        } else {
            if (!loginMqtt()) {
                this.stopSelf();
            }
        }
        System.out.println("[[onStartCommand]] leave <<<<<<<");
        return START_STICKY;
    }

    /**
     * Saves the subscription record for the current user and then resubscribes the whole list
     * (base topics plus every saved group topic), not only this one topic.
     */
    private void addTopic(String topic) {
        MqttMessageSubscribeModel model = new MqttMessageSubscribeModel();
        model.uid = VisitApp.getUserInfo().getUid();
        model.topic = topic;

        DataCacheManager.getInstance(getApplicationContext()).save(MqttMessageSubscribeModel.class, model);
        doSubscribe();
    }


    /**
     * Deletes the saved record so the topic is left out of later subscriptions, then unsubscribes
     * from that single topic.
     */
    private void deleteTopic(String topic) {
        MqttMessageSubscribeModel model = new MqttMessageSubscribeModel();
        model.uid = VisitApp.getUserInfo().getUid();
        model.topic = topic;

        DataCacheManager.getInstance(getApplicationContext()).delete(MqttMessageSubscribeModel.class, model);
        doUnsubscribe(topic);
    }

    /**
     * Runs on its own executor and uses mMqttClient as it stands at run time; a thrown
     * MqttException is only logged.
     */
    private void doUnsubscribe(final String topic) {
        mUnsubscribeThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mMqttClient.unsubscribe(topic);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The topic array is built inside the task, so it reflects the records saved when the task
     * runs; new int[topics.length] holds only zeros, which asks for QoS 0 on every topic.
     */
    public void doSubscribe() {
        mAddTopicThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String[] topics = getSubscribeArray();
                try {
                    mMqttClient.subscribe(topics, new int[topics.length]);
                } catch (MqttException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Teardown order matters: handler messages are cleared first so that no connect attempt or
     * send timeout fires during or after the disconnect, then the receiver is unregistered and the
     * executors stop taking new work.
     */
    @Override
    public void onDestroy() {
        mInternetConnect.set(false);

        // Passing null removes every queued message, so pending send timeouts are dropped without
        // posting failure events.
        mHandler.removeCallbacksAndMessages(null);

        disconnect();

        if (mNetConnReceiver != null) {
            unregisterReceiver(mNetConnReceiver);
            mNetConnReceiver = null;
        }

        mExecutorService.shutdown();
        mUnreadUpdateSingleThreadExecutor.shutdown();
        mAddTopicThreadExecutor.shutdown();
        mUnsubscribeThreadExecutor.shutdown();

        mNetWorkState = null;

        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }

        if (VisitApp.getInstance().getRunningIMService() == this) {
            VisitApp.getInstance().setRunningIMService(null);
        }
        super.onDestroy();
    }

    private boolean initMqttClient(String clientId) {
        try {
            mMqttClient =
                    new MqttClient("tcp://" + mMqttConfigBean.host + ":" + mMqttConfigBean.port, clientId, new MemoryPersistence());
            mMqttClient.setCallback(this);
            return true;
        } catch (MqttException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Topic order is p2p, then system, then the team topic for users of type doc whose team topic
     * is non-empty, then every group topic saved for the current uid.
     */
    public String[] getSubscribeArray() {
        List<String> subscribeList = new ArrayList<String>();

        subscribeList.add(mMqttConfigBean.p2ptopic);
        subscribeList.add(mMqttConfigBean.systopic);

        try {
            if ("doc".equals(VisitApp.getUserInfo().getType()) && !TextUtils.isEmpty(mMqttConfigBean.teamtopic)) {
                subscribeList.add(mMqttConfigBean.teamtopic);
            }
        }catch (Exception e){
            // If reading the user type throws, the user is told the cache is broken and logged
            // out, but the list is still built from the topics already added and the saved
            // records.
            ToastFactory.showToast(getApplicationContext(),"缓存异常，请重新登录");
            VisitApp.getInstance().logOut();
        }

        // 订阅当前用户下的所有群组ID
        List<MqttMessageSubscribeModel> subTopic =
                DataCacheManager.getInstance(getApplicationContext())
                        .selectAllForEq(MqttMessageSubscribeModel.class, "uid", VisitApp
                                .getUserInfo().getUid());
        if (subTopic != null && !subTopic.isEmpty()) {
            for (MqttMessageSubscribeModel messageSubscribeModel : subTopic) {
                subscribeList.add(messageSubscribeModel.topic);
                Log.d("mqtttest", "topic = " + messageSubscribeModel.topic);
            }
        }
        return subscribeList.toArray(new String[subscribeList.size()]);
    }

    /**
     * When already connected it does nothing. Otherwise it resets the session, makes sure a client
     * exists and queues a login-flagged HANDLE_CONNECT; it returns true in every case.
     */
    private boolean loginMqtt() {
        boolean isConnected = isAlreadyConnected();
        if (!isConnected) {
            disconnect();
            if (mMqttClient == null) {
                initMqttClient(mClientId);
            }
            Message message = Message.obtain();
            message.what = HANDLE_CONNECT;
            message.arg1 = HANDLER_LOGIN_ARG;
            mHandler.sendMessage(message);
        }

        return true;
    }

    /**
     * Runs on the worker thread started by mHandler. A true result means connected; on a false
     * result it has usually queued its own retry, except when it is offline, kicked out, or has no
     * client id.
     */
    private boolean handleConnectToServer(boolean isLogin) {
        System.out.println("[[handleConnectToServer]] entry >>>>>>>>>>>");

        if (mNetWorkState != null) {
            // Passing null makes NetWorkState refresh its own view of the current network before
            // the checks below.
            mNetWorkState.updateCurrentNetWorkState(null);
        }

        if (!isOnline()) {
            System.out.println("[[handleConnectToServer]] return as isOnline() == false");
            return false;
        }

        System.out.println("[[handleConnectToServer]] try to connect for user id = " + mClientId);

        try {
            // Without a client id no connection is possible, so pending work is cancelled and the
            // service stops.
            if (TextUtils.isEmpty(mClientId)) {
                mHandler.removeMessages(HANDLE_CONNECT);
                mHandler.removeMessages(PING);
                stopSelf();
                return false;
            }

            if (mMqttClient == null) {
                initMqttClient(mClientId);
                if (mMqttClient == null) {
                    System.out
                            .println("[[handleConnectToServer]] return as create MQTT client error, "
                                    + "will retry to login DELAY 2s");
                    mHandler.removeMessages(HANDLE_CONNECT);
                    // Creating the client failed, so a retry is queued after one second and the
                    // normal backoff is bypassed.
                    mHandler.sendEmptyMessageDelayed(HANDLE_CONNECT, 1000);
                    return false;
                }
            }

            if (isAlreadyConnected()) {
                System.out.println("[[handleConnectToServer]] "
                        + "isAlreadyConnected == true, no need to connect, just return");
                return true;
            }

            if (isOnline()) {
                int result = connectToMqttServer(isLogin);
                switch (result) {
                    case INTERNAL_CONNECT_SUCCESS:
                        // Success resets the backoff, so the next failure starts again at a
                        // one-second delay.
                        mCurrentConnectFactor = 0;

                        synchronized (mCheckThreadRunning) {
                            if (!mCheckThreadRunning.get()) {
                                mCheckThreadRunning.set(true);
                            }
                        }

                        return true;
                    // A failure breaks out to the reschedule code below the try block.
                    case INTERNAL_CONNECT_FAIL:

                        break;
                    case INTERNAL_CONNECT_KICKOUT:
                        mHandler.removeMessages(HANDLE_CONNECT);
                        mHandler.removeMessages(PING);
                        return false;
                    default:
                        break;
                }
            } else {
                System.out.println("[[handleConnectToServer]] "
                        + "isAlreadyConnected == false but isOnline() == false, just return");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears duplicates before queuing exactly one retry; the retry is only queued while a
        // network is available, so a lost network leaves reconnecting to the connectivity
        // receiver.
        mHandler.removeMessages(HANDLE_CONNECT);
        if (isOnline()) {
            int delay = getReconnectDelay();
            mHandler.sendEmptyMessageDelayed(HANDLE_CONNECT, delay);
            System.out.println("[[handleConnectToServer]] login error, will retry to login DELAY "
                    + ((delay) / 1000) + "s");
        } else {
            System.out
                    .println("[[handleConnectToServer]] login error, but network is offline , "
                            + "do not reconnect, waiting for network");
        }

        return false;
    }

    /**
     * Connects with the signed credentials and subscribes to the full topic list. Any exception,
     * including a failed subscribe after a successful connect, counts as FAIL.
     */
    private int connectToMqttServer(boolean isLogin) {
        int result = INTERNAL_CONNECT_SUCCESS;
        // create a client to the MQTT server
        if (mMqttClient == null) {
            initMqttClient(mClientId);
        }

        // create connect options
        MqttConnectOptions connOpts = new MqttConnectOptions();
        try {
            // The password is the signature that MacSignature computes from the group id and the
            // secret key; the access key serves as the user name.
            String sign = MacSignature.macSignature(mMqttConfigBean.groupid, mMqttConfigBean.secrectkey);
            connOpts.setUserName(mMqttConfigBean.accesskey);
            connOpts.setServerURIs(new String[]{"tcp://" + mMqttConfigBean.host + ":" + mMqttConfigBean.port});
            connOpts.setPassword(sign.toCharArray());
            // Clean sessions leave no subscriptions on the broker between connections, which is
            // why the whole topic list is subscribed again after every connect.
            connOpts.setCleanSession(true);
            connOpts.setKeepAliveInterval(mMqttConfigBean.alivetime);

            // connect with the signed credentials
            mMqttClient.connect(connOpts);

            // subscribe default topic
            String[] topics = getSubscribeArray();
            mMqttClient.subscribe(topics, new int[topics.length]);

        } catch (Exception e) {
            // Queued connect and ping messages are cleared here; the caller then queues its own
            // backoff retry.
            mHandler.removeMessages(PING);
            mHandler.removeMessages(HANDLE_CONNECT);

            e.printStackTrace();
            result = INTERNAL_CONNECT_FAIL;
        }

        return result;

    }

    /**
     * Returns the next retry delay in milliseconds. The counter grows by one on each call, giving
     * 1 s, 2 s and so on up to 61 s; the call after that resets it to 0, giving a 0 s delay, and
     * the cycle starts again.
     */
    private int getReconnectDelay() {
        if (mCurrentConnectFactor > 60) {
            mCurrentConnectFactor = 0;
        } else {
            mCurrentConnectFactor++;
        }

        return (mCurrentConnectFactor * 1000);
    }

    /**
     * Publishes a model as UTF-8 JSON and returns true only once publish has returned. It returns
     * false when offline or disconnected, and logs and returns false on any exception.
     */
    public boolean sendMessage(Object messageModel, String topic) {
        String mMsgText = null;

        boolean result = false;

        try {
            if (!isOnline() || !isAlreadyConnected()) {
                return false;
            }

            if (messageModel instanceof MqttMessageRecModel) {
                // Received-message models go through GsonUtils and every other model through a
                // plain Gson instance.
                mMsgText = GsonUtils.toJson(messageModel);
            } else {
                Gson gson = new Gson();
                mMsgText = gson.toJson(messageModel);
            }

            MqttMessage msgSend = new MqttMessage(mMsgText.getBytes("UTF-8"));
            // QoS 0 gives no broker acknowledgement, so the send-success event comes from the
            // message's echo in handleMessage and not from this call.
            msgSend.setQos(0);
            mMqttClient.publish(topic, msgSend);

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean isAlreadyConnected() {
        return ((mMqttClient != null) && mMqttClient.isConnected());
    }

    /**
     * Counts as online only when there is an active network that is both available and connected.
     */
    private boolean isOnline() {
        NetworkInfo info = null;
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            info = cm.getActiveNetworkInfo();
        }
        if (info != null && info.isAvailable() && info.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queued connect and ping messages are cancelled first so that a scheduled attempt cannot
     * reconnect straight after the teardown; the full current topic list is unsubscribed before
     * disconnecting, and an MqttException is only logged.
     */
    private void disconnect() {
        try {
            mHandler.removeMessages(HANDLE_CONNECT);
            mHandler.removeMessages(PING);

            if (mMqttClient != null && isAlreadyConnected()) {
                mMqttClient.unsubscribe(getSubscribeArray());
                mMqttClient.disconnect();
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }

    }

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * looper of the thread that creates the service; its code runs there, while the connection
     * work runs on separate threads.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_CONNECT:
                    // arg1 is copied before the thread starts because the Message may be recycled
                    // once handleMessage returns.
                    final int loginAction = msg.arg1;
                    if (!mHandleStarting) {
                        mHandleStarting = true;
                        new Thread(new Runnable() {
                            public void run() {
                                System
                                        .out.println("[[MQTT_handleConnectToServer]] run start");
                                handleConnectToServer(loginAction == HANDLER_LOGIN_ARG);
                                // The application's offline-message fetch runs after every
                                // attempt, whether or not the connection succeeded; the guard flag
                                // is cleared only after that fetch.
                                VisitApp.getInstance().getIMOffLineMessage();
                                mHandleStarting = false;
                            }

                        }, "MQTT_handleConnectToServer").start();

                    }
                    break;
                // Reached only when no echo cancelled the timeout first: the entry is dropped from
                // the pending map and a failure event is posted.
                case MSG_MQTT_SEND_TIMEOUT:
                    // 发送超时，通知发送失败
                    MMessage sendMsg = (MMessage) msg.obj;
                    if (sendMsg.msgId != null) {
                        mPendingSendMessages.remove(sendMsg.msgId);
                    }
                    CheckMqttMessageSendFailEvent sendFail = new CheckMqttMessageSendFailEvent();
                    sendFail.message = sendMsg;
                    EventBus.getDefault().post(sendFail);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * A lost connection retries after one second through the same guarded HANDLE_CONNECT path.
     */
    @Override
    public void connectionLost(Throwable cause) {
        mHandler.sendEmptyMessageDelayed(HANDLE_CONNECT, 1000);

    }

    /**
     * Left empty: with QoS 0 publishes, delivery confirmation comes from echo matching and not
     * from this callback.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    /**
     * A null payload is ignored; otherwise the payload is decoded as UTF-8 and marked as coming
     * from the network.
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        byte[] data = message.getPayload();
        String content = null;
        if (data != null) {
            content = new String(data, "UTF-8");
            handleMessage(content, true);
        }
    }

    /**
     * Parses one JSON payload and acts on its type and sid prefix. Apart from the control types, a
     * message must carry sid and fr, which are dereferenced without null checks.
     */
    public void handleMessage(String content, boolean isNetwrok) {
        Log.d("mqtttest", content);
        final MqttMessageRecModel msg = GsonUtils.parseAll(content, MqttMessageRecModel.class);

        // Type 999 is the read-receipt model that this service itself publishes, so receipts are
        // discarded.
        if (msg == null || msg.tp == 999) {
            return;
        }

        // Control messages change subscriptions only when the current user's uid appears in their
        // to list and a topic is given; they are never cached or shown.
        if (msg.tp == 801) {
            if (msg.to != null && msg.to.contains(VisitApp.getUserInfo().getUid())
                    && !TextUtils.isEmpty(msg.m)) {
                addTopic(msg.m);
            }
            return;
        } else if (msg.tp == 802) {
            if (msg.to != null && msg.to.contains(VisitApp.getUserInfo().getUid())
                    && !TextUtils.isEmpty(msg.m)) {
                deleteTopic(msg.m);
            }
            return;
        }

        // Chat conversations: messages from other users that arrive over the network get a read
        // receipt published on the executor, and every such message is cached and posted for the
        // message list.
        if (msg.sid.startsWith("p-")
                || msg.sid.startsWith("n-")
                || msg.sid.startsWith("t-")) {
            // 判断是否是自己发的，
            if (!msg.fr.equals(VisitApp.mUserInfo.getUid()) && isNetwrok) {
                // 判断是否是网络
                mUnreadUpdateSingleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        MqttMessageUpdateUnreadModel unreadModel = new MqttMessageUpdateUnreadModel();
                        unreadModel.sid = msg.sid;
                        unreadModel.id = msg.id;
                        unreadModel.tp = 999;
                        unreadModel.uid = VisitApp.getUserInfo().getUid();

                        sendMessage(unreadModel, mMqttConfigBean.recstopic);
                    }
                });
            }

            // 填充消息外的其他字段信息,广播到消息列表，便于UI显示
            msg.currentUid = VisitApp.getUserInfo().getUid();
            // 别人发来的图片消息为接收状态，其余为发送状态
            if (
                    (!VisitApp.getUserInfo().getUid()
                            .equals(msg.fr)) && (msg.tp == 1)) {
                // An image received from someone else gets status 2; every other message gets
                // status 0.
                msg.status = 2;
            } else {
                msg.status = 0;
            }
            // 正在聊天的会话直接标记为已读
            boolean isRead = ChatManager.getChatManager().isChating(msg.sid);
            msg.isRead = isRead ? 1 : 0;
            if (VisitApp.getUserInfo().getUid().equals(msg.fr)) {
                msg.isRead = 1;
            }
            if (msg.oz != null) {
                msg.ozJson = msg.oz.toString();
            }
            // 保存缓存中，缓存中查询未发送成功的消息
            DataCacheManager.getInstance(VisitApp.getInstance()).save(MqttMessageRecModel.class, msg);
            // 正常的消息，需要存储到IM数据库中，并且需要刷新消息列表
            EventBus.getDefault().post(msg);
        } else if (msg.sid.startsWith("o-")) {
            msg.isRead = 1;
            if (msg.oz != null) {
                msg.ozJson = msg.oz.toString();
            }
            if (msg.fr.equals(VisitApp.mUserInfo.getUid())) {
                return;
            }
        }

        // Conversations with any other sid prefix reach this point without being cached.
        MMessage mMessage = convertToMMessage(msg);
        // An echo of the user's own non-system message confirms the send. The timeout is removed
        // using the stored pending object, because removeMessages matches by object identity and
        // this freshly converted message is a different object.
        if (msg.fr.equals(VisitApp.mUserInfo.getUid()) && msg.tp != -1) {
            // 无论是不是自己发的，都需要告诉UI层
            MMessage pending = mMessage.msgId == null ? null : mPendingSendMessages.remove(mMessage.msgId);
            if (pending != null) {
                mHandler.removeMessages(MSG_MQTT_SEND_TIMEOUT, pending);
            }
            CheckMqttMessageSendSuccessEvent successEvent = new CheckMqttMessageSendSuccessEvent();
            successEvent.message = mMessage;
            EventBus.getDefault().post(successEvent);
        } else {
            EventBus.getDefault().post(mMessage);
        }
    }

    /**
     * Static mapper from the wire model to the UI model. The receiver is always the current user,
     * and an o- sid gives oid, so o-123 yields 123. Types other than -1, 0, 1 and 2 leave content
     * and msgtype unset.
     */
    public static MMessage convertToMMessage(MqttMessageRecModel msg) {
        MMessage m = new MMessage();
        m.reciver = VisitApp.mUserInfo.getUid();
        m.sender = msg.fr;
        m.stype = "PT_CONSULT";
        if (msg.sid != null && msg.sid.length() > 2
                && msg.sid.startsWith("o-")) {
            m.oid = msg.sid.substring(2);
        }
        m.sid = msg.sid;
        m.ctime = msg.ts;
        m.msgId = msg.msgid;
        m.status = msg.status;
        Gson gson = new Gson();
        switch (msg.tp) {
            case -1:
                // 系统消息，用户提示
                m.content = msg.m;
                m.msgtype = -1;
                break;
            case 0:
                m.content = msg.m;
                m.msgtype = 0;
                break;

            case 2:
                m.content = msg.m;
                m.msgtype = 2;
                MVoiceModel voiceModel = null;
                // Gson returns null for a null ozJson string, so the voice length is copied only
                // when ozJson is present.
                if ((voiceModel = gson.fromJson(msg.ozJson, MVoiceModel.class)) != null) {
                    m.vlength = voiceModel.voicetime;
                }

                String voicePath = "";

                // The local file path comes from the voice cache entry with the same msgid, and is
                // an empty string when none exists.
                List<MqttMessageVoiceCacheModel> caches =
                        DataCacheManager.getInstance(VisitApp.getInstance())
                                .selectAllForEq(MqttMessageVoiceCacheModel.class, "msgid", m.msgId);
                if (caches != null && !caches.isEmpty()) {
                    voicePath = caches.get(0).path;
                }
                m.localpath = voicePath;
                break;

            case 1:
                m.content = msg.m;
                m.msgtype = 1;
                MImageModel imageModel = null;
                // Image height and width come from ozJson when it parses; the local path comes
                // from the image cache keyed by msgid.
                if ((imageModel = gson.fromJson(msg.ozJson, MImageModel.class)) != null) {
                    m.h = imageModel.h;
                    m.w = imageModel.w;
                }

                String localImagePath = "";
                List<MqttMessageImageCacheModel> caches2 =
                        DataCacheManager.getInstance(VisitApp.getInstance())
                                .selectAllForEq(MqttMessageImageCacheModel.class, "msgid", m.msgId);
                if (caches2 != null && !caches2.isEmpty()) {
                    localImagePath = caches2.get(0).path;
                }
                m.localimagepath = localImagePath;
                break;
            default:
                break;
        }
        return m;
    }

    /**
     * Fills the sender from the global user and the target from the conversation, with the current
     * timestamp and the message already marked read. The msgid is the hex MD5 of uid plus current
     * millis (32 hex characters), so two calls by one user within the same millisecond produce the
     * same id.
     */
    public static MqttMessageRecModel createNewMqttMessageWithBaseInfo(
            ConversationBean conversationBean, int status) {
        MqttMessageRecModel messageModel = new MqttMessageRecModel();
        messageModel.fr = VisitApp.mUserInfo.getUid();
        messageModel.fn = VisitApp.mUserInfo.getName();

        messageModel.fruuid = VisitApp.mUserInfo.getUuid();
        messageModel.sid = conversationBean.sid;
        messageModel.cuid = conversationBean.uid;
        messageModel.cname = conversationBean.name;
        messageModel.touuid = conversationBean.uuid;
        messageModel.ts = System.currentTimeMillis();
        messageModel.status = status;
        messageModel.currentUid = VisitApp.getUserInfo().getUid();
        messageModel.isRead = 1;
        if (messageModel.oz != null) {
            messageModel.ozJson = messageModel.oz.toString();
        }
        // 这个消息体需要在发送的之前，确定好
        messageModel.msgid = new String(
                Hex.encodeHex(DigestUtils.md5(VisitApp.mUserInfo.getUid() + System.currentTimeMillis())));
        return messageModel;
    }

    /**
     * Builds a type -1 system notice with status 0 for the given conversation.
     */
    private MqttMessageRecModel createSystemMessage(ConversationBean c, String m) {
        MqttMessageRecModel messageSendModel =
                IMService2.createNewMqttMessageWithBaseInfo(c,
                        0);
        messageSendModel.tp = -1;
        messageSendModel.m = m;
        return messageSendModel;
    }

    /**
     * Publishes a system notice to recptopic without caching it; mMqttConfigBean must already be
     * set.
     */
    public void sendSystemMessage(ConversationBean c, String m) {
        MqttMessageRecModel messageSendModel = createSystemMessage(c, m);
        sendMessage(messageSendModel, mMqttConfigBean.recptopic);
    }
}
