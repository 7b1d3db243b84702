/*
 * Turns incoming Firebase Cloud Messaging pushes into local notifications through
 * NotificationHelper. A push with a notification part takes a fresh id from the shared counter and
 * shows its body. A data-only push with a "sendbird" key shows its "message" text under the fixed
 * chat id, so each new chat push replaces the previous one. sendNotification then adds tap extras
 * and a large-icon URL from the data map, and for chat payloads parses the sendbird JSON to find
 * the sender's avatar and marks the tap as a chat action for MainActivity. A push with neither
 * part shows nothing.
 */
package com.Calnolia.service.firebase;

import android.os.Bundle;
import android.util.Log;

import com.Calnolia.R;
import com.Calnolia.activity.start.MainActivity;
import com.Calnolia.utils.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class FFirebaseMessagingService extends FirebaseMessagingService {


    private static final String TAG = "FFirebaseService";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // A notification part takes precedence, so a push carrying both a notification and a
        // "sendbird" key is shown with the notification body and a fresh id.
        if (remoteMessage.getNotification() != null) {
            this.sendNotification(remoteMessage, remoteMessage.getNotification().getBody(),NotificationHelper.getId());
        }else if(remoteMessage.getData().containsKey("sendbird")){
            Log.d(TAG, "Message of SendBird: " + remoteMessage.getData());
            String smallText = remoteMessage.getData().get("message");
            // The fixed id makes each chat push replace the one before it instead of stacking.
            this.sendNotification(remoteMessage, smallText, NotificationHelper.ID_LAYER_NOTIFICATION);
        }


    }

    private void saveRemoteMessage(RemoteMessage remoteMessage) {

    }

    /**
     * The title is always the app name; smallText becomes the notification's content text.
     */
    private void sendNotification(RemoteMessage remoteMessage, String smallText, int id_Notif) {
        NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext(), getString(R.string.app_name), smallText, id_Notif);

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "getData Message data payload: " + remoteMessage.getData());
            // "no_type" is copied even when absent, and is then stored as null.
            if(remoteMessage.getData().containsKey("no_id")) {
                Bundle bundle = new Bundle();
                bundle.putString("no_id", remoteMessage.getData().get("no_id"));
                bundle.putString("no_type", remoteMessage.getData().get("no_type"));
                notificationHelper.setBundle(bundle);
            }
            // When the sendbird block below finds an avatar, it overwrites this URL.
            if(remoteMessage.getData().containsKey("no_image_url")) {
                String imageURL = remoteMessage.getData().get("no_image_url");
                Log.d(TAG, "Image Message data : "+imageURL);
                notificationHelper.setImageURL(imageURL);
            }
            if(remoteMessage.getData().containsKey("sendbird")){

                String data = remoteMessage.getData().get("sendbird");
                ObjectMapper mapperObj = new ObjectMapper();
                try {
                    // The payload is parsed as a JSON object, and its "sender" entry is read as a
                    // nested map to reach profile_url.
                    Map<String,Map> resultMap =  mapperObj.readValue(data, new TypeReference<HashMap<String,Object>>(){});
                    Map sender = resultMap.get("sender");
                    if (sender != null && sender.get("profile_url") != null) {
                        String imageURL = sender.get("profile_url").toString();

                        Log.d(TAG, "Image Message data : "+imageURL);
                        notificationHelper.setImageURL(imageURL);
                    }

                    // This bundle replaces any "no_id" bundle set above, so a chat tap carries
                    // only the action, the message and the raw JSON, and uses the default channel.
                    Bundle bundle = new Bundle();
                    bundle.putString(MainActivity.PARAM_NOTIFICATION_ACTION, MainActivity.ACTION_CHAT);
                    bundle.putString("message", smallText);
                    bundle.putString("sendbird", data);
                    notificationHelper.setBundle(bundle);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // When an image URL is set, this blocks while Picasso downloads it, which relies on this
        // callback running off the main thread.
        notificationHelper.showNotification();

    }
}
