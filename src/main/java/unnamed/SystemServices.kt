/*
 * Wraps Android system-service lookups and broadcast-receiver registration so that failures come
 * back as null or as an optional warning instead of an exception. Each of the four getters asks
 * the given Context for one manager and returns null if that lookup throws a RuntimeException.
 * registerReceiverSafely and unregisterReceiverSafely catch SecurityException, RemoteException and
 * IllegalArgumentException and pass each one to the ErrorLogger when one is supplied.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.RemoteException
import android.os.storage.StorageManager

object SystemServices{
    @JvmStatic
    fun getActivityManager(context:Context):ActivityManager?{
        var activityManager:ActivityManager?
        try {
            activityManager=context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        }catch(runtimeException:RuntimeException){
            activityManager=null
        }
        return activityManager
    }

    @JvmStatic
    fun getConnectivityManager(context:Context):ConnectivityManager?{
        var connectivityManager:ConnectivityManager?
        try {
            connectivityManager=context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        }catch(runtimeException:RuntimeException){
            connectivityManager=null
        }
        return connectivityManager
    }

    @JvmStatic
    fun getLocationManager(context:Context):LocationManager?{
        var locationManager:LocationManager?
        try {
            // Looks the service up by its string name instead of a Context constant; the as? cast
            // still yields null on a type mismatch.
            locationManager=context.getSystemService("location") as? LocationManager
        }catch(runtimeException:RuntimeException){
            locationManager=null
        }
        return locationManager
    }

    @JvmStatic
    fun getStorageManager(context:Context):StorageManager?{
        var storageManager:StorageManager?
        try {
            storageManager=context.getSystemService("storage") as? StorageManager
        }catch(runtimeException:RuntimeException){
            storageManager=null
        }
        return storageManager
    }

    @JvmStatic
    fun unregisterReceiverSafely(context:Context,receiver:BroadcastReceiver?,errorLogger:ErrorLogger?){
        try {
            context.unregisterReceiver(receiver)
        }catch(securityException:SecurityException){
            if(errorLogger!=null){
                errorLogger.warn("Failed to register receiver",securityException)
            }
        }catch(remoteException:RemoteException){
            if(errorLogger!=null){
                errorLogger.warn("Failed to register receiver",remoteException)
            }
        }catch(illegalArgumentException:IllegalArgumentException){
            if(errorLogger!=null){
                errorLogger.warn("Failed to register receiver",illegalArgumentException)
            }
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @JvmStatic
    fun registerReceiverSafely(context:Context,receiver:BroadcastReceiver?,intentFilter:IntentFilter?,errorLogger:ErrorLogger?=null):Intent?{
        var registerReceiver:Intent?
        try {
            if(!isUpsideDownCake()){
                registerReceiver=context.registerReceiver(receiver,intentFilter)
            }else{
                // When isUpsideDownCake() is true, the three-argument overload is used and the
                // receiver is registered with RECEIVER_EXPORTED.
                registerReceiver=context.registerReceiver(receiver,intentFilter,Context.RECEIVER_EXPORTED)
            }
        }catch(securityException:SecurityException){
            registerReceiver=null
            if(errorLogger!=null){
                errorLogger.warn("Failed to register receiver",securityException)
            }
        }catch(remoteException:RemoteException){
            registerReceiver=null
            if(errorLogger!=null){
                errorLogger.warn("Failed to register receiver",remoteException)
            }
        }catch(illegalArgumentException:IllegalArgumentException){
            registerReceiver=null
            if(errorLogger!=null){
                errorLogger.warn("Failed to register receiver",illegalArgumentException)
            }
        }
        return registerReceiver
    }
}
