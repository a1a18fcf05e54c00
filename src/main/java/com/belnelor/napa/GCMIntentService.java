/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification that
 * opens HomeActivity. onMessageReceived takes the text from the notification payload, lets a
 * "message" data value override it, and passes url, menu_id and video_id from the data map to
 * showNotification. showNotification copies those values into the launch intent and wraps it in a
 * PendingIntent. On Android O and later it registers the channel, rebuilds a simpler notification
 * and posts it under an incrementing id; on older versions it uses a fixed id, so each new
 * notification replaces the previous one.
 */
package com.belnelor.napa;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class GCMIntentService extends FirebaseMessagingService {

	  private static final String CHANNEL_ID = "NAPA_AUTOS";
	  private int count = 0;
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);

		  String title = null;
		  String msg = null;
		  if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            msg = remoteMessage.getNotification().getBody();
          }

          //additional data for custom notifications
        Map<String, String> data = remoteMessage.getData();

          // When the data map is present but empty, every lookup returns null, so the notification
          // shows the body from the notification payload.
          if (data != null) {
	    	String message = data.get("message");
	    	String url = data.get("url");
	    	String menu_id = data.get("menu_id");
	    	String vid = data.get("video_id");
	    	// A data "message" wins over the notification body; when both are absent, msg stays
	    	// null and the notification has no text.
	    	msg = message == null ? msg : message;
	    	showNotification(msg, url, menu_id, vid);	    	
	    } else {
          showNotification("Empty Napa Notification!", null, null, null);
        }
	}

  @SuppressLint("WrongConstant")
  private void showNotification(String msg, String url, String menu_id, String vid) {
  // build notification
    NotificationCompat.Builder builder  = new NotificationCompat.Builder(this, CHANNEL_ID)
    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.napaicon))
    .setContentTitle(getResources().getString(R.string.app_name))
    .setContentText(msg);

    // Below Lollipop the full app icon is used as the small icon; from Lollipop on a separate
    // notification drawable is used.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      builder.setSmallIcon(R.drawable.napaicon);
    } else {
	  builder.setSmallIcon(R.drawable.notification);
    }
    builder.setAutoCancel(true);
    Intent intent = new Intent(this, HomeActivity.class);
    // Extras are added only for real values: null, empty strings and the literal text "null" are
    // all treated as missing.
    if (!(url == null || url.equals("") || url.equals("null"))) {
      intent.putExtra("url", url);
    }
    if (!(menu_id == null || menu_id.equals("") || menu_id.equals("null"))) {
      intent.putExtra("menu_id", menu_id);
    }
    if (!(vid == null || vid.equals("") || vid.equals("null"))) {
      intent.putExtra("video_id", vid);
    }
    // With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity is brought to the top and receives
    // the intent through onNewIntent instead of a new instance being started.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    stackBuilder.addNextIntent(intent);
    // Each notification gets its own request code, so tapping an older notification opens
    // with its own message's extras.
    PendingIntent pendingIntent = stackBuilder.getPendingIntent((int) System.currentTimeMillis(), PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(pendingIntent);
    builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    // From O on, a channel must exist before posting. Creating it again with the same id does not
    // reset settings the user has changed for it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            CharSequence name = getResources().getString(R.string.app_name);
            String description = msg;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true); 
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationChannel.setShowBadge(false);
            
            // Register the channel with the system
            notificationManager.createNotificationChannel(notificationChannel);
            // A fresh builder is used here, so this path posts only the small icon, title, text,
            // auto-cancel and content intent set below; sound and vibration come from the channel.
            builder = new NotificationCompat.Builder(this, CHANNEL_ID);
    		builder.setSmallIcon(R.drawable.notification);
    		builder.setContentTitle(getResources().getString(R.string.app_name));
    	    builder.setContentText(msg);
    	    builder.setAutoCancel(true);
    	    builder.setContentIntent(pendingIntent);
    	    notificationManager.notify(count, builder.build()); // count gives each notification its own id
    	    count++;
    	} else {
    		// The fixed id means each new notification below O replaces the one already shown.
    		notificationManager.notify(123654, builder.build());
    	}
   }
}
