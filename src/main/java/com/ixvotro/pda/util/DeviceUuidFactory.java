/*
 * Produces one device identifier per process and saves it in shared preferences so later runs
 * reuse it. The first constructor call loads the saved value or derives one; every instance then
 * reads the same static field.
 */
package com.ixvotro.pda.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 功能:得到设备的唯一标识
 */
public class DeviceUuidFactory
{
    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    /**
     * volatile with the double check below lets threads skip the lock once the value is set.
     */
    public static volatile String uuid;

    public DeviceUuidFactory(Context context){
        if(uuid == null){
            synchronized(DeviceUuidFactory.class){
                if(uuid == null){
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if(id != null){
                        uuid = id;
                    }else{
                        String androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                        Log.d("pos", "ANDROID_ID:"+androidId);
                        try{
                            // A null ANDROID_ID or this one fixed value falls back to the
                            // telephony device ID.
                            if(androidId == null ||"9774d56d682e549c".equals(androidId)){
                                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                String deviceId = tm.getDeviceId();
                                Log.d("pos", "getDeviceId:"+deviceId);
                                // The result is the 32-bit hashCode as eight uppercase hex digits:
                                // hash 255 gives "000000FF".
                                uuid = String.format("%08X", deviceId.hashCode());
                            }else
                                uuid = String.format("%08X", androidId.hashCode());
                        }catch(Exception e){
                        }
                        // If deriving failed, uuid stays null, nothing is saved, and the next
                        // construction tries again.
                        if(uuid != null)
                            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    public String getDeviceUuid(){
        return uuid;
    }

}
