/*
 * Builds and posts one system notification from a title, text, an optional large-icon URL,
 * optional big text and an optional extras bundle. Callers construct it, set the optional fields,
 * then call showNotification, which downloads the icon when a URL is present and hands the result
 * to notifyNotification. That method picks the channel from the extras, wires a tap intent that
 * reopens MainActivity with those extras, creates the default channel on Android O and later, and
 * posts under the given id. A static counter hands out ids for notifications that should stack
 * rather than replace each other.
 */
package com.Calnolia.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.Calnolia.R;
import com.Calnolia.activity.start.MainActivity;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper{

    /**
     * Fixed id for chat notifications, so each new post replaces the one before it.
     */
    public static final int ID_LAYER_NOTIFICATION = 114;
    private static final String DEFAULT_CHANNEL = "default";
    /**
     * Shared by all instances and starting at 0, so the first getId call returns 1.
     */
    private static final AtomicInteger ATOMIC_INTEGER = new AtomicInteger(0);
    private Context context;
    private String displayTitle;
    private String imageURL;
    private String bigText;
    private String smallText;
    private Bundle bundle;
    private int idNotification;

    /**
     * imageURL, bigText and bundle stay null until their setters are called.
     */
    public NotificationHelper(Context context,  String displayTitle, String smallText,int idNotification){
        this.context = context;
        this.displayTitle = displayTitle;
        this.smallText = smallText;
        this.idNotification = idNotification;
    }

    public static int getId() {
        // incrementAndGet is atomic, so concurrent callers get distinct ids such as 1, 2 and 3.
        return ATOMIC_INTEGER.incrementAndGet();
    }

    public String getDisplayTitle() {
        return displayTitle;
    }
    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }
    public String getImageURL() {
        return imageURL;
    }
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
    public String getBigText() {
        return bigText;
    }
    public void setBigText(String bigText) {
        this.bigText = bigText;
    }
    public String getSmallText() {
        return smallText;
    }
    public void setSmallText(String smallText) {
        this.smallText = smallText;
    }
    public Bundle getBundle() {
        return bundle;
    }
    public void setBundle(Bundle bundle){
        this.bundle = bundle;
    }

    /**
     * Picasso get() loads synchronously, so this must run off the main thread. If the image load
     * throws IOException, the notification is posted without the large icon.
     */
    public void showNotification(){
        // An empty URL is treated like no URL.
        if(imageURL != null && !imageURL.isEmpty()){
            try {
                this.notifyNotification(Picasso.with(context).load(imageURL).get());
            } catch (IOException e) {
                Log.d("Catch", "\n -----------------  \n");
                Log.d("Catch", "\n IOException -> " + e.toString());
                Log.d("Catch", "\n --------------------- \n");
                e.printStackTrace();
                // After a failed download the notification is still posted, without the large
                // icon.
                this.notifyNotification(null);
            }

        }else{
            this.notifyNotification(null);
        }
    }

    private void notifyNotification(Bitmap bitmap){

        // The channel id comes from the extras' "channel" key; without one the app's default
        // channel is used.
        String channelId = bundle != null ? bundle.getString("channel", DEFAULT_CHANNEL) : DEFAULT_CHANNEL;
        // Priority and the sound and vibrate defaults take effect before Android O; from O on, the
        // channel's importance governs instead.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(displayTitle)
                .setContentText(smallText)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true) //Dismiss after click
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

        if(bitmap != null){
            mBuilder.setLargeIcon(bitmap);
        }
        // None of the shown callers set bigText, so the expanded style is used only when a caller
        // calls setBigText.
        if(bigText != null){
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        }

        Intent resultIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP reuses a running MainActivity by clearing the activities above it, and its
        // onNewIntent then stores this intent.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extras let MainActivity read notificationAction and the other keys from
        // getIntent().getExtras().
        if(bundle != null)
            resultIntent.putExtras(bundle);

        // The notification id is the request code, so FLAG_CANCEL_CURRENT cancels only the tap
        // intent of the notification that this one replaces.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, idNotification, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel must exist before notify on Android O and later; creating it again on
            // every post keeps the existing channel and its user settings.
            mNotifyMgr.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // Builds the notification and issues it.
        mNotifyMgr.notify(idNotification, mBuilder.build());
    }

    private int getNotificationIcon() {
        // From Lollipop on, status-bar icons are drawn as white silhouettes, so a silhouette icon
        // is used there and the launcher icon on older versions.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.icon_silhouette : R.mipmap.ic_launcher;
    }
}
