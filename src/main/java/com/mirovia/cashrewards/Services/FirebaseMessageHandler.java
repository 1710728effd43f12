/*
 * Receives Firebase Cloud Messaging pushes and acts only on those whose data payload carries a
 * userId equal to the signed-in user's uid. For such a message it posts a low-importance
 * notification that opens Loading, plays a sound and asks the repository to refresh rewards. New
 * registration tokens are handed to the same repository. The repository is built in onCreate, so
 * both callbacks rely on that having run first. The notification id counter lives in the service
 * instance and starts again at 0 whenever the service is recreated.
 */
package com.mirovia.cashrewards.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mirovia.cashrewards.Activities.Loading;
import com.mirovia.cashrewards.R;
import com.mirovia.cashrewards.Repositories.MainRepository;

public class FirebaseMessageHandler extends FirebaseMessagingService {

    private static final String TAG = FirebaseMessageHandler.class.getName();
    NotificationChannel channel;
    NotificationManagerCompat notificationManager;
    /**
     * Next notification id. The value 0 marks the group summary, so only the first notification
     * posted by this instance becomes the summary, and later ones are posted with ids 1, 2 and so
     * on in the same group.
     */
    int id = 0;
    MainRepository repository;

    @Override
    public void onCreate() {
       super.onCreate();
       repository = new MainRepository(getApplicationContext());

    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // A message is dropped when its userId is missing or differs from the current uid. When no
        // one is signed in, getUid returns null and equals fails, so the message is dropped as
        // well.
        if (remoteMessage.getData().get("userId") != null)
            if (remoteMessage.getData().get("userId").equals(FirebaseAuth.getInstance().getUid()))
            {
                sendNotification(remoteMessage);
                // Asks the repository to reload rewards once the notification has been shown.
                repository.getRewards();
            }

    }

    private void sendNotification(RemoteMessage remoteMessage) {

        Notification.Builder notification;
        // Notification channels exist only from Android O onward. Calling
        // createNotificationChannel again with the same id "0" on each message does not create a
        // duplicate channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager channelManager = getSystemService(NotificationManager.class);
            channel = new NotificationChannel("0", "channel", NotificationManager.IMPORTANCE_LOW);
            channelManager.createNotificationChannel(channel);
            }

        // Title and text are read from the data payload; if a key is absent, that field is set to
        // null.
        notification = new Notification.Builder(getApplicationContext());
        notification.setContentTitle(remoteMessage.getData().get("title"));
        notification.setContentText(remoteMessage.getData().get("message"));
        notification.setSmallIcon(R.drawable.ic_money);
        notification.setColor(getResources().getColor(R.color.colorPrimary));
        notification.setPriority(Notification.PRIORITY_LOW);
        notification.setGroup("com.android.example.WORK_EMAIL");
        // Only the notification with id 0 gets an InboxStyle with one empty line and is flagged as
        // group summary, so the notifications that follow in the same group collapse beneath it.
        if (id == 0)
        {
            notification.setStyle(new Notification.InboxStyle()
                    .addLine(""));
            notification.setGroupSummary(true);
        }

        // The channel field is assigned only on O and later, so these version checks keep
        // channel.getId() from running when the field was never set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notification.setColorized(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notification.setChannelId(channel.getId());



        Intent i = new Intent(this, Loading.class);
        // NEW_TASK together with CLEAR_TASK makes a tap start Loading in a fresh task, discarding
        // any activities already in it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notification.setContentIntent(PendingIntent.getActivity(this,0,i,0));

        notificationManager = NotificationManagerCompat.from(this);
        // Each message is posted under its own id, so a new message does not replace an earlier
        // one. The counter is incremented only after posting.
        notificationManager.notify(id,notification.build());


        id++;

        // A new player is created for each message, and the completion listener releases it once
        // the sound has finished.
        MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(),R.raw.cha_ching);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start();
    }

    @Override
    public void onNewToken(@NonNull String s) {
        // Each new token is logged and passed to the repository.
        Log.e(TAG, "onNewToken: " + s);
        repository.addToken(s);
    }


}
